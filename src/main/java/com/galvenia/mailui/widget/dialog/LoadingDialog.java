/*
 * A non-cancellable full-size progress dialog whose show() and hide() are guarded by an isShow
 * flag, so repeated calls do nothing. Only the one-argument constructor inflates the layout and
 * stores context and the progress bar. show() casts that context to Activity.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvenia.mailui.R;
import com.zhy.autolayout.utils.AutoUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoadingDialog extends Dialog {

    /**
     * Tracks whether show() has run without a matching hide(), keeping show and dismiss paired.
     */
    private boolean isShow = false;
    private MaterialProgressBar iv_loading;
    private Context context;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.mailui_simpleDialogStyle);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.mailui_layout_dialog_load, null);

        AutoUtils.auto(view);

        setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        iv_loading = view.findViewById(R.id.iv_loading);
    }

    @Override
    public void show() {
        // Skips showing once the host activity is finishing.
        if (((Activity)context).isFinishing()){
            return;
        }

        if (!isShow){
            super.show();
            isShow = true;
            iv_loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide(){

        try {
            if (isShow) {
                isShow = false;

                iv_loading.setVisibility(View.GONE);
                dismiss();
            }
        } catch (Exception e) {
        }
    }
}
