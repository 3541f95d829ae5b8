/*
 * Builds a text entry dialog with an optional title, prefilled text, a length cap and two buttons
 * routed to a DialogClickListener. build() inflates the layout, applies the length filter, fills
 * the field and wires both buttons only when a listener is set; with no listener both buttons are
 * hidden. The back key and outside taps are disabled, so the dialog closes only when the listener
 * dismisses it. Each button hides the soft keyboard before calling the listener.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.mailui.R;
import com.galvenia.mailui.util.KeyboardHideUtil;
import com.zhy.autolayout.utils.AutoUtils;

public class InputDialog extends Dialog {
    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Build{
        private Context context;
        private String title;
        private String content;

        /**
         * The click handlers read this builder field when clicked, not a copy taken during
         * build().
         */
        private EditText editText;
        /**
         * Default cap of 35 characters, applied as a LengthFilter when build() runs.
         */
        private int limitChar = 35;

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

        private DialogClickListener dialogClickListener;

        public Build setDialogClickListener(DialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }

        /**
         * Only takes effect if called before build(), where the filter is created.
         */
        public Build setContentLimit(int limit){
            this.limitChar = limit;
            return this;
        }

        public InputDialog build(){

            final InputDialog dialog = new InputDialog(context, R.style.mailui_simpleDialogStyle);

            View view = LayoutInflater.from(context).inflate(R.layout.mailui_layout_dialog_input, null);

            AutoUtils.auto(view);

            dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Cancel and outside-touch are both off, so only the button callbacks can end the
            // dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            editText = view.findViewById(R.id.et_dialog_content);

            // TextView applies filters to setText as well, so prefilled content over the limit is
            // cut: 40 characters with the default cap keep the first 35.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitChar)});

            // Puts the cursor after the prefilled text; null content leaves the field empty.
            if (content != null) {
                editText.setText(content);
                editText.setSelection(editText.getText().length());
            }else{
                editText.setText("");
            }

            if (dialogClickListener != null){
                TextView tvRight = view.findViewById(R.id.tv_dialog_right_button);
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden with the field's window token before the listener
                        // runs, while the field is still attached.
                        KeyboardHideUtil.hideKeyboard(context, editText.getWindowToken());
                        // The text is trimmed first, so "  a b " arrives as "a b"; dismissing is
                        // left to the listener.
                        dialogClickListener.onRightButtonClickFromEdit(dialog, editText.getText().toString().trim());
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
                        KeyboardHideUtil.hideKeyboard(context, editText.getWindowToken());
                        dialogClickListener.onLeftButtonClick(dialog);

                    }
                });
            }else {
                view.findViewById(R.id.tv_dialog_left_button).setVisibility(View.GONE);
            }

            // A null title keeps whatever text the layout defines.
            if (title != null){
                TextView tvTitle = view.findViewById(R.id.tv_dialog_title);
                tvTitle.setText(title);
            }

            return dialog;
        }
    }
}
