/*
 * Builds a message dialog with an optional title, content and up to two buttons. build() inflates
 * the layout, sets back and outside-touch cancelling from one flag, wires both buttons to the
 * listener or hides both when none is set, and fills title and content only when given.
 * Single-choice mode then hides the left button and its divider line. The listener receives the
 * dialog and decides whether to dismiss it.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.zhy.autolayout.utils.AutoUtils;

public class TipsDialog extends Dialog {
    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public TipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Build{
        private Context context;
        private String title;
        private String content;
        /**
         * Default true: both the back key and outside taps cancel the dialog.
         */
        private boolean cancelable = true;
        /**
         * When true, only the right button stays visible.
         */
        private boolean isSingleChoice = false;

        public Build(Context context) {
            this.context = context;
        }

        public Build setTitle(String title) {
            this.title = title;
            return this;
        }

        public Build setContent(String content) {
            this.content = content;
            return this;
        }

        public Build setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Build setSingleChoice(boolean singleChoice) {
            this.isSingleChoice = singleChoice;
            return this;
        }

        private DialogClickListener dialogClickListener;

        public Build setDialogClickListener(DialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        public TipsDialog build(){

            final TipsDialog dialog = new TipsDialog(context, R.style.mailui_simpleDialogStyle);

            View view = LayoutInflater.from(context).inflate(R.layout.mailui_layout_dialog_tips, null);

            AutoUtils.auto(view);

            dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Both cancel switches follow the one flag, so they are always on or off together.
            if (cancelable){
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            }else {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }

            // The right button calls onRightButtonClick, not the edit variant.
            if (dialogClickListener != null){
                TextView tvRight = view.findViewById(R.id.tv_dialog_right_button);
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogClickListener.onRightButtonClick(dialog);
                    }
                });
            }else {
                view.findViewById(R.id.tv_dialog_right_button).setVisibility(View.GONE);
            }

            if (dialogClickListener != null){
                TextView tvLeft = view.findViewById(R.id.tv_dialog_left_button);
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogClickListener.onLeftButtonClick(dialog);
                    }
                });
            }else {
                view.findViewById(R.id.tv_dialog_left_button).setVisibility(View.GONE);
            }

            // Null title or content keeps the layout's own text.
            if (title != null){
                TextView tvTitle = view.findViewById(R.id.tv_dialog_title);
                tvTitle.setText(title);
            }

            if (content != null){
                TextView tvContent = view.findViewById(R.id.tv_dialog_content);
                tvContent.setText(content);
            }

            // Runs after the buttons are wired, so the left button is hidden even with a listener;
            // single choice with a listener leaves only the right button calling
            // onRightButtonClick.
            if (isSingleChoice){
                view.findViewById(R.id.v_line).setVisibility(View.GONE);
                view.findViewById(R.id.tv_dialog_left_button).setVisibility(View.GONE);
            }

            return dialog;
        }
    }
}
