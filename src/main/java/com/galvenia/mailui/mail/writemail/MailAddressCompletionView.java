/*
 * Token entry field where each token is a MailAddress chip. Typed text becomes an address through
 * defaultObject. getViewForObject draws each chip with an error background when its mailbox is
 * empty or fails ValidateUtil.isEmail. shouldIgnoreToken rejects a token whose mailbox already
 * appears in the list given to setMailAddresses, so the caller must supply that list for duplicate
 * checks to happen.
 */
package com.galvenia.mailui.mail.writemail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.mailui.R;
import com.galvenia.mailui.util.ValidateUtil;
import com.tokenautocomplete.TokenCompleteTextView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Iterator;
import java.util.List;

public class MailAddressCompletionView extends TokenCompleteTextView<MailAddress> {
    /**
     * Addresses used for the duplicate check; until setMailAddresses is called it is null and
     * every token is accepted.
     */
    private List<MailAddress> mailAddresses;

    public MailAddressCompletionView(Context context) {
        super(context);
    }

    public MailAddressCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailAddressCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMailAddresses(List<MailAddress> mailAddresses) {
        this.mailAddresses = mailAddresses;
    }

    @Override
    protected View getViewForObject(MailAddress mailAddress) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout parameters; the chip is not attached to it.
        View view = l.inflate(R.layout.mailui_layout_mailadress, (ViewGroup) getParent(), false);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_address.setText(mailAddress.getShowName());
        //设置错误背景
        if (TextUtils.isEmpty(mailAddress.getMailbox())) {
            tv_address.setBackgroundResource(R.drawable.mailui_selector_bg_mailaddress_error);

        } else if (ValidateUtil.isEmail(mailAddress.getMailbox())) {
            tv_address.setBackgroundResource(R.drawable.mailui_selector_bg_mailaddress);
        } else {
            tv_address.setBackgroundResource(R.drawable.mailui_selector_bg_mailaddress_error);
        }
        AutoUtils.auto(view);
        return view;
    }

    @Override
    protected MailAddress defaultObject(String completionText) {
        // Text containing '@' is taken as the mailbox, otherwise as the display name
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new MailAddress("", completionText);
        } else {
            return new MailAddress(completionText, "");
        }
    }

    @Override
    public boolean shouldIgnoreToken(MailAddress token) {
        if (mailAddresses == null) {
            return false;
        }
        // Tokens with no mailbox are never treated as duplicates, so several name-only tokens can
        // be added.
        if (TextUtils.isEmpty(token.getMailbox())) {
            return false;
        }
//        不添加重复的邮箱
        for (MailAddress mailAddress : mailAddresses) {
            if (mailAddress.getMailbox().equals(token.getMailbox())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addObjectAsync(MailAddress object) {
        // Only delegates to the base class; adding happens asynchronously there.
        super.addObjectAsync(object);
    }
}
