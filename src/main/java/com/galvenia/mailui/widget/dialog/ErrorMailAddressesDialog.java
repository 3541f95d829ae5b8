/*
 * Shows a set of mail addresses as one line of quoted, comma-separated names with a single confirm
 * button. The builder takes the addresses, inflates the layout full-size with the simple dialog
 * style, joins the names into the content text and closes the dialog when the confirm text is
 * tapped. The back key and outside taps also cancel it.
 */
package com.galvenia.mailui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.mailui.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ErrorMailAddressesDialog extends Dialog {

    public ErrorMailAddressesDialog(@NonNull Context context) {
        super(context);
    }

    public ErrorMailAddressesDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ErrorMailAddressesDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Build{
        private Context context;

        public Build(Context context) {
            this.context = context;
        }

        /**
         * Must be set before build(); the name loop iterates it directly.
         */
        private List<MailAddress> datas;

        public Build setDatas(List<MailAddress> datas) {
            this.datas = datas;
            return this;
        }

        public ErrorMailAddressesDialog build(){

            final ErrorMailAddressesDialog dialog = new ErrorMailAddressesDialog(context, R.style.mailui_simpleDialogStyle);

            View view = LayoutInflater.from(context).inflate(R.layout.mailui_layout_dialog_error_mailaddresses, null);

            AutoUtils.auto(view);

            dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView tvContent = view.findViewById(R.id.tv_content);
            TextView tvSure = view.findViewById(R.id.tv_sure);

            StringBuilder builder = new StringBuilder();
            // Each address adds its show name in quotes followed by a comma, so names Ann and Bo
            // give "Ann","Bo", before the last comma is cut. String concatenation writes a null
            // name as the text null.
            for (MailAddress address : datas) {
                builder.append("\"" + (address.getShowName()) + "\",");
            }

            // An empty list yields an empty string, and the length check then skips the substring
            // call.
            String content = builder.toString();
            // drop the trailing comma
            if (content.length() > 0) {
                content = content.substring(0, content.length() - 1);
            }

            tvContent.setText(content);

            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }
    }
}
