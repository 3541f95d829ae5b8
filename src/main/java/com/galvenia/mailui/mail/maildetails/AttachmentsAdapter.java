/*
 * Builds one list row per mail attachment and decides for each row whether the attachment is
 * already on disk. Rows without a local file show a download icon and open
 * DownloadAttachmentActivity with the row position. Rows with a local file either show an image or
 * video thumbnail through Glide or show a type icon, and open the file through FilePreviewUtil.
 * The row position is the only link to the download screen, which looks the attachment up again by
 * index in MailUIManager.currentMail, so this list has to follow the same order as that mail's
 * attachment list.
 */
package com.galvenia.mailui.mail.maildetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.mailui.R;
import com.galvenia.mailui.fileexplorer.utils.FileIconUtil;
import com.galvenia.mailui.util.FilePreviewUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AttachmentsAdapter extends BaseAdapter {
    /**
     * Used both for inflating rows and for starting activities; the preview click casts it to
     * Activity, so a context that is not an Activity fails at that cast.
     */
    private Context context;
    private List<MailAttachment> mailAttachments ;

    public AttachmentsAdapter(Context context, List<MailAttachment> mailAttachments){
        this.context = context;
        this.mailAttachments = mailAttachments;
    }

    @Override
    public int getCount() {
        return mailAttachments.size();
    }

    @Override
    public Object getItem(int i) {
        return mailAttachments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A new row is inflated on every call and the recycled view argument is not used, so each
     * branch below sets the visibility of both containers itself.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View root = LayoutInflater.from(context).inflate(R.layout.mailui_item_attachment,null,false);
        View contentLayout = root.findViewById(R.id.ll_content);
        ImageView iv_icon = (ImageView) root.findViewById(R.id.iv_icon);
        TextView tv_name = (TextView) root.findViewById(R.id.tv_name);
        TextView tv_size = (TextView) root.findViewById(R.id.tv_size);

        View photoLayout = root.findViewById(R.id.ll_photo);
        ImageView iv_photo = (ImageView) root.findViewById(R.id.iv_photo);
        TextView tv_photo_size = (TextView) root.findViewById(R.id.tv_photo_size);
        ImageView iv_video = (ImageView) root.findViewById(R.id.iv_video);

        final MailAttachment mailAttachment = mailAttachments.get(position);
        final String path = mailAttachment.getFilePath();
        // An empty path and a path whose file is missing both count as not downloaded; the size
        // then comes from the attachment record because there is no file to measure.
        if(TextUtils.isEmpty(path)||!FileUtils.isFileExists(path)){
            contentLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
            tv_name.setText(mailAttachment.getName());
            tv_size.setText(FileUtils.byte2FitMemorySize(mailAttachment.getSize()));
            iv_icon.setImageResource(R.drawable.mailui_icon_download);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position, not the attachment, so the download screen resolves the
                    // attachment itself from MailUIManager.currentMail.
                    Intent intent = DownloadAttachmentActivity.getIntent(context,position);
                    context.startActivity(intent);
                }
            });
        }else{
            int fileType = FileIconUtil.getFileType(FileIconUtil.getFileSuffix(path));
            // 3: image, 4: video; both are shown as a preview
            if(fileType==FileIconUtil.TYPE_IMAGE||fileType==FileIconUtil.TYPE_VIDEO){
                contentLayout.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                Glide.with(context).load(path).into(iv_photo);
                // In this branch the size is read from the file on disk, while the other two
                // branches use the size stored on the attachment record.
                tv_photo_size.setText(FileUtils.byte2FitMemorySize(FileUtils.getFileLength(path)));
                if(fileType==FileIconUtil.TYPE_IMAGE){
                    iv_video.setVisibility(View.GONE);
                } else{
                    iv_video.setVisibility(View.VISIBLE);
                }
            }else{
                contentLayout.setVisibility(View.VISIBLE);
                photoLayout.setVisibility(View.GONE);
                iv_icon.setImageResource(FileIconUtil.getFileIconResId(path));
                tv_name.setText(mailAttachment.getName());
                tv_size.setText(FileUtils.byte2FitMemorySize(mailAttachment.getSize()));
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilePreviewUtil.openFiles(path,((Activity)context));
                }
            });
        }
        AutoUtils.auto(root);
        return root;
    }
}
