/*
 * Inflated view that shows a sender's or recipient's display name and mailbox; setMailAddress
 * fills the two text views, and getMailAddress builds a new MailAddress from whatever text they
 * currently show.
 */
package com.galvenia.mailui.mail.maildetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.mailui.R;

public class MailAddressView extends LinearLayout {
    private TextView aliasTextView;
    private TextView mailTextView;

    public MailAddressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mailui_layout_detail_mail, this);
        this.aliasTextView = (TextView) findViewById(R.id.detail_alais_textview);
        this.mailTextView = (TextView) findViewById(R.id.detail_mail_textview);
    }

    /**
     * A null address leaves the previous text in place.
     */
    public void setMailAddress(MailAddress mailAddress) {
        if(mailAddress!=null){
            aliasTextView.setText(mailAddress.getShowName());
            mailTextView.setText(mailAddress.getMailbox());
        }
    }

    public MailAddress getMailAddress(){
        MailAddress mailAddress = new MailAddress();
        // The alias text came from getShowName and is written back as the display name, so the
        // result can differ from the address that was set.
        mailAddress.setDisplayName(aliasTextView.getText().toString());
        mailAddress.setMailbox(mailTextView.getText().toString());
        return mailAddress;
    }
}
