/*
 * Shows one contact, which it reads from the shared MailUIManager.currentContact field, so a
 * caller must set that field before starting the screen, as the contacts list does. initData fills
 * in the name, company, department and job, mailbox, phones and extras, and hides each optional
 * row when its text is empty. It then draws either a text avatar or the default head image. The
 * edit button opens the editor for a result: a save result refills the views from the same shared
 * contact, and a delete result closes the screen.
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

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.widget.CircleTextView;

public class ContactDetailsActivity extends BaseTopbarActivity {
    /**
     * Ties the editor's result back to onActivityResult, which ignores any other request code.
     */
    private static final int REQUEST_CODE_EDIT = 1111;

    /**
     * The intent carries no extras, because the contact to show comes from
     * MailUIManager.currentContact.
     */
    public static Intent getIntent(Context context){
        return new Intent(context,ContactDetailsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mailui_activity_contact_details);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result so that onActivityResult learns whether the shared contact
                // was saved or deleted.
                startActivityForResult(EditContactActivity.getEditIntent(ContactDetailsActivity.this),REQUEST_CODE_EDIT);
            }
        });
        initData();
    }

    /**
     * Can run again after an edit because every branch sets both text and visibility, so the new
     * values fully replace the earlier ones.
     */
    private void initData() {
        Contact contact = MailUIManager.currentContact;
        ((TextView)findViewById(R.id.tv_name)).setText(contact.getName());
        TextView tv_company = (TextView) findViewById(R.id.tv_company);
        if(!TextUtils.isEmpty(contact.getCompany())){
            tv_company.setText(contact.getCompany());
            tv_company.setVisibility(View.VISIBLE);
        }else {
            tv_company.setVisibility(View.GONE);
        }
        TextView tv_job = (TextView) findViewById(R.id.tv_job);
        // The row is hidden only when the department and the job are both empty.
        if(TextUtils.isEmpty(contact.getJob()) && TextUtils.isEmpty(contact.getDepartment())){
            tv_job.setVisibility(View.GONE);
        }else {
            // The department comes first and the job is added after two spaces. For example,
            // "Sales" and "Manager" give "Sales  Manager"; without a department only the job shows.
            String text = contact.getDepartment();
            if(TextUtils.isEmpty(text)){
                text = contact.getJob();
            }else if(!TextUtils.isEmpty(contact.getJob())){
                text+="  "+contact.getJob();
            }
            tv_job.setText(text);
            tv_job.setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.tv_mailbox)).setText(contact.getMailbox());
        if(!TextUtils.isEmpty(contact.getPhones())){
            ((TextView)findViewById(R.id.tv_phone)).setText(contact.getPhones());
            findViewById(R.id.ll_phone).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.ll_phone).setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(contact.getExtras())){
            ((TextView)findViewById(R.id.tv_extras)).setText(contact.getExtras());
            findViewById(R.id.ll_extras).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.ll_extras).setVisibility(View.GONE);
        }
        CircleTextView tv_head = (CircleTextView) findViewById(R.id.tv_head);
        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
        // HeadUtil supplies the text for the round avatar; an empty result means the default head
        // image is shown instead.
        String content = HeadUtil.getHeadContentForName(contact.getName());
        if(TextUtils.isEmpty(content)){
            tv_head.setVisibility(View.GONE);
            iv_head.setVisibility(View.VISIBLE);
        }else {
            tv_head.setVisibility(View.VISIBLE);
            iv_head.setVisibility(View.GONE);
            // The stored head color is mapped by HeadUtil.getHeadColor to a color resource, which
            // ContextCompat then resolves to a color value.
            tv_head.setBackgroundColor(ContextCompat.getColor(this,HeadUtil.getHeadColor(contact.getHeadColor())));
            tv_head.setText(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_EDIT){
            // After a save the views are redrawn from currentContact, which the editor changed in
            // place. After a delete there is nothing left to show, so the screen closes. Any other
            // result code, such as a cancel, changes nothing.
            if(resultCode== EditContactActivity.RESULT_CODE_EDIT){
                initData();
            }else if(resultCode == EditContactActivity.RESULT_CODE_DELETE){
                finish();
            }
        }
    }
}
