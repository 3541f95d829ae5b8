/*
 * A bottom popup offering attachment sources; each row starts an activity for result on the host
 * activity and then dismisses. The photo and video rows use the gallery and video request codes,
 * the file, WeChat and QQ rows share FileExplorerActivity.REQUEST_CODE, and the camera row hands
 * off to GalleryUtils.takePhoto. The constructor sets everything up through init(); show() dims
 * the host window, and the dismiss listener set in init() restores it on every close.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.fileexplorer.FileExplorerActivity;
import com.galvenia.mailui.gallery.PhotoFolderActivity;
import com.galvenia.mailui.gallery.PhotoListActivity;
import com.galvenia.mailui.gallery.utils.GalleryUtils;

public class SelectAttachmentsDialog extends PopupWindow {

    /**
     * Host activity that launches the pickers, receives their results and is dimmed while the
     * popup shows.
     */
    private Activity context;

    public SelectAttachmentsDialog(Activity context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Called once from the constructor; inflates the layout, configures the popup and wires every
     * row.
     */
    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.mailui_layout_select_attachments_dialog, null);

        // Outside-touchable and focusable, with the background set below, let outside taps and the
        // back key close the popup through the dismiss listener.
        setOutsideTouchable(true);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.mailui_action_dialog_anim);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View llPhoto = view.findViewById(R.id.ll_photo);
        llPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is started before dismiss, and dismiss then runs the listener that
                // restores the window.
                context.startActivityForResult(PhotoFolderActivity.getMailIntent(context), GalleryUtils.GALLERY_REQUEST_CODE);
                dismiss();
            }
        });

        View llCamera = view.findViewById(R.id.ll_camera);
        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera flow is handed to GalleryUtils with the host activity; the popup
                // closes right after.
                GalleryUtils.takePhoto(context);
                dismiss();
            }
        });

        View llVideo = view.findViewById(R.id.ll_video);
        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivityForResult(PhotoListActivity.getVideoIntent(context), GalleryUtils.VIDEO_REQUEST_CODE);
                dismiss();
            }
        });

        View llFile = view.findViewById(R.id.ll_file);
        llFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file, WeChat and QQ rows share this request code and differ only in the
                // intent factory used.
                context.startActivityForResult(FileExplorerActivity.getAllIntent(context), FileExplorerActivity.REQUEST_CODE);
                dismiss();
            }
        });

        View llWechat = view.findViewById(R.id.ll_wechat);
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivityForResult(FileExplorerActivity.getWechatIntent(context), FileExplorerActivity.REQUEST_CODE);
                dismiss();
            }
        });

        View llQQ = view.findViewById(R.id.ll_qq);
        llQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivityForResult(FileExplorerActivity.getQQIntent(context), FileExplorerActivity.REQUEST_CODE);
                dismiss();
            }
        });

        // Reverses show(): alpha back to 1 and the dim flag cleared.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                context.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Sets the host window alpha to 0.8 and adds FLAG_DIM_BEHIND, then shows the popup at the
     * bottom of the window holding the given view.
     */
    public void show(View view){
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.8f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);

        showAtLocation(view, Gravity.BOTTOM, 0 , 0);
    }
}
