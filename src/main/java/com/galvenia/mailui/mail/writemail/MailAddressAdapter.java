/*
 * Supplies the suggestion list for the address token field. keepObject filters case-insensitively,
 * matching the typed text against the mailbox or the display name. getView shows the display name
 * with the mailbox beneath it, or only the mailbox when there is no name, and reuses rows through
 * a tag-stored holder.
 */
package com.galvenia.mailui.mail.writemail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.mailui.R;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MailAddressAdapter extends FilteredArrayAdapter<MailAddress> {
    public MailAddressAdapter(Context context, List<MailAddress> mailAddresses) {
        super(context, R.layout.mailui_item_mail_address, mailAddresses);

    }

    @Override
    protected boolean keepObject(MailAddress obj, String mask) {
        // Both sides are lowercased, so "Ann" matches the mailbox "anna@…" or the display name
        // "Joanne".
        mask = mask.toLowerCase();

        if (obj.getMailbox().toLowerCase().contains(mask)) {
            return true;
        }

        // Without a display name, only the mailbox could match, and it already failed above.
        if (TextUtils.isEmpty(obj.getDisplayName())) {
            return false;
        }

        return obj.getDisplayName().toLowerCase().contains(mask);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated and scaled only when there is no recycled view; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.mailui_item_mail_address, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.initView(convertView);
            AutoUtils.auto(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.initData(getItem(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_mailbox;

        public void initView(View convertView) {
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_mailbox = convertView.findViewById(R.id.tv_mailbox);
        }

        public void initData(MailAddress mailAddress) {

            // Visibility is set in both branches because a recycled row may carry the other state.
            // With no display name, the mailbox moves into the name line and the second line is
            // hidden.
            if (TextUtils.isEmpty(mailAddress.getDisplayName())) {
                tv_mailbox.setVisibility(View.GONE);
                tv_name.setText(mailAddress.getMailbox());
            } else {
                tv_mailbox.setVisibility(View.VISIBLE);
                tv_name.setText(mailAddress.getDisplayName());
                tv_mailbox.setText(mailAddress.getMailbox());
            }
        }
    }
}
