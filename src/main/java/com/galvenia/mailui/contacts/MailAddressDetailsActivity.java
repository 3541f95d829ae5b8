/*
 * Shows the details of one MailAddress passed in the launching Intent and offers to save it as a
 * contact. getIntent packs the address under KEY_DATA, and onCreate reads it back, chooses between
 * a text avatar and an icon from HeadUtil's head content, and fills in name and mailbox. The add
 * button starts EditContactActivity for a result, and onActivityResult replaces this screen once
 * that editor reports RESULT_CODE_EDIT.
 */
package com.galvenia.mailui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.widget.CircleTextView;

public class MailAddressDetailsActivity extends BaseTopbarActivity {

    private static final String KEY_DATA = "data";

    /**
     * Ties the add-contact launch to its answer; onActivityResult acts only when this code comes
     * back together with EditContactActivity.RESULT_CODE_EDIT.
     */
    private static final int REQUEST_CODE_ADD = 411;

    private MailAddress mailAddress;

    /**
     * Callers should build the launch Intent here so that the KEY_DATA extra which onCreate reads
     * is present.
     */
    public static Intent getIntent(Context context, MailAddress mailAddress) {
        Intent intent = new Intent(context, MailAddressDetailsActivity.class);
        intent.putExtra(KEY_DATA, mailAddress);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_mailaddress_details);
        mailAddress = getIntent().getParcelableExtra(KEY_DATA);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mailui_contact_details);

        CircleTextView circleTextView = findViewById(R.id.tv_head);
        ImageView iv_icon = findViewById(R.id.iv_head);

        String s = HeadUtil.getHeadContentForMailAddress(mailAddress);

        // TextUtils.isEmpty treats null and zero length alike, so either case falls back to the
        // plain icon; otherwise the text circle is filled with the colour HeadUtil maps from the
        // address's stored head colour.
        if (TextUtils.isEmpty(s)) {
            circleTextView.setVisibility(View.GONE);
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            circleTextView.setVisibility(View.VISIBLE);
            iv_icon.setVisibility(View.GONE);
            circleTextView.setBackgroundColor(ContextCompat.getColor(this, HeadUtil.getHeadColor(mailAddress.getHeadColor())));
            circleTextView.setText(s);
        }
        ((TextView) findViewById(R.id.tv_name)).setText(mailAddress.getShowName());
        ((TextView) findViewById(R.id.tv_mailbox)).setText(mailAddress.getMailbox());

        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(EditContactActivity.getAddFromMailaddressIntent(MailAddressDetailsActivity.this, mailAddress), REQUEST_CODE_ADD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD && resultCode == EditContactActivity.RESULT_CODE_EDIT) {
            // After a save, the same address is handed to UiUtil.transferToMailaddressDetails and
            // this screen finishes, so it is replaced rather than left showing the state from
            // before the save.
            UiUtil.transferToMailaddressDetails(this, mailAddress);
            finish();
        }
    }
}
