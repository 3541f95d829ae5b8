/*
 * Adds or edits a contact, depending on the type extra set by the intent builders; without that
 * extra it adds. In add mode the form may be filled in from a MailAddress extra. In edit mode the
 * form loads MailUIManager.currentContact, and a save changes that object in place. Text watchers
 * copy the name and mailbox into fields that checkInput uses to enable saving. A save validates
 * the mailbox, rejects a mailbox already used by another contact, derives the spelling fields,
 * stores the contact and returns RESULT_CODE_EDIT. Delete is shown only in edit mode and returns
 * RESULT_CODE_DELETE.
 */
package com.galvenia.mailui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.CharacterParserUtil;
import com.galvenia.mailui.util.PingYinUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.ValidateUtil;
import com.galvenia.mailui.widget.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditContactActivity extends BaseTopbarActivity {

    private TextView tv_save, tv_title,tv_delete;
    private EditText et_name, et_company, et_department, et_job, et_mailbox, et_phone, et_extras;
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";
    private static final int TYPE_ADD = 1;
    private static final int TYPE_EDIT = 2;
    /**
     * The details screen reads these codes: the edit code makes it redraw and the delete code
     * makes it close.
     */
    public static final int RESULT_CODE_EDIT = 300;
    public static final int RESULT_CODE_DELETE = 301;
    private int type;
    /**
     * Hold the raw, untrimmed text of the name and mailbox fields, kept up to date by the watchers
     * and by initData.
     */
    private String name;
    private String mailbox;
    private MailAddress mailAddress;
    /**
     * Null in add mode until a save creates it. In edit mode it is the shared current contact,
     * which is changed in place.
     */
    private Contact contact;

    /**
     * Opens add mode with the name and mailbox filled in from the given address, which travels in
     * the intent as a Parcelable.
     */
    public static Intent getAddFromMailaddressIntent(Context context, MailAddress mailAddress) {
        Intent intent = new Intent(context, EditContactActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_ADD);
        intent.putExtra(KEY_DATA, mailAddress);
        return intent;
    }

    public static Intent getAddIntent(Context context) {
        Intent intent = new Intent(context, EditContactActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_ADD);
        return intent;
    }

    public static Intent getEditIntent(Context context) {
        Intent intent = new Intent(context, EditContactActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_EDIT);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mailui_activity_edit_contact);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing type falls back to add, and the address stays null unless the intent carried
        // one.
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_ADD);
        mailAddress = getIntent().getParcelableExtra(KEY_DATA);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the mode check, so an invalid mailbox is rejected in both modes.
                if (!ValidateUtil.isEmail(mailbox)) {
                    ToastUtils.showShortToast(R.string.mailui_toast_mailbox_error);
                    return;
                }
                if (type == TYPE_ADD) {
                    // A mailbox that already belongs to a contact is rejected; an edit may keep
                    // its own.
                    if (MailUIManager.getSelectedAccountManager().getContact(mailbox) != null) {
                        ToastUtils.showShortToast(R.string.mailui_toast_contact_exist);
                        return;
                    }
                    contact = new Contact();
                    contact.setHeadColor(HeadUtil.getRandomHeadColor());
                    contact.setId(UUID.randomUUID().toString());
                } else if (!mailbox.equals(contact.getMailbox()) && MailUIManager.getSelectedAccountManager().getContact(mailbox) != null) {
                    ToastUtils.showShortToast(R.string.mailui_toast_contact_exist);
                    return;
                }
                // The full spelling is derived from the name, and its first letter becomes the
                // contact's section letter in the contacts list.
                String wholeSpell = CharacterParserUtil.getInstance().getSpellingWithPolyphone(name);
                String headFirstLetter = PingYinUtil.getFirstLetter(wholeSpell);
                String simpleSpell = CharacterParserUtil.getInstance().getSimpleSpellingPolyphone(name);
                // The name and mailbox are stored as typed, while the other fields are trimmed
                // first.
                contact.setName(name);
                contact.setFirstLetter(headFirstLetter);
                contact.setWholeSpell(wholeSpell);
                contact.setSimpleSpell(simpleSpell);
                contact.setCompany(et_company.getText().toString().trim());
                contact.setDepartment(et_department.getText().toString().trim());
                contact.setJob(et_job.getText().toString().trim());
                contact.setMailbox(mailbox);
                contact.setPhones(et_phone.getText().toString().trim());
                contact.setExtras(et_extras.getText().toString().trim());
                // A new contact is added to the account manager, while an edited one is passed
                // back to it as an update.
                if (type == TYPE_ADD) {
                    MailUIManager.getSelectedAccountManager().addContact(contact);
                } else {
                    MailUIManager.getSelectedAccountManager().updateContact(contact);
                }
                setResult(RESULT_CODE_EDIT);
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_company = (EditText) findViewById(R.id.et_company);
        et_department = (EditText) findViewById(R.id.et_department);
        et_job = (EditText) findViewById(R.id.et_job);
        et_mailbox = (EditText) findViewById(R.id.et_mailbox);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_extras = (EditText) findViewById(R.id.et_extras);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        // Runs after every view is found, because it writes into them. Its setText calls happen
        // before the watchers exist, which is why it also sets name and mailbox directly.
        initData();
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers a single delete item, so clicking any item deletes the
                // contact.
                List<String> datas = new ArrayList<>();
                datas.add(getResources().getString(R.string.mailui_delete_contact));
                new ActionDialog.Build(EditContactActivity.this)
                        .setDeleteAction(true)
                        .setDatas(datas)
                        .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, String data) {
                                // contact is set only in edit mode, which is the only mode where
                                // this button is visible.
                                MailUIManager.getSelectedAccountManager().deleteContact(contact);
                                setResult(RESULT_CODE_DELETE);
                                finish();
                            }
                        }).build().show(findViewById(R.id.main));
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change stores the new text and refreshes whether the save button is
                // enabled.
                name = s.toString();
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_mailbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mailbox = s.toString();
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the first enabled state from any filled-in name and mailbox, so an empty add form
        // starts with save disabled.
        checkInput();
    }

    private void initData() {
        if (type == TYPE_ADD) {
            tv_title.setText(R.string.mailui_add_contact);
            tv_delete.setVisibility(View.GONE);
            if (mailAddress != null) {
                et_name.setText(mailAddress.getShowName());
                name = mailAddress.getShowName();
                et_mailbox.setText(mailAddress.getMailbox());
                mailbox = mailAddress.getMailbox();
            }
        } else {
            contact = MailUIManager.currentContact;
            tv_title.setText(R.string.mailui_edit_contact);
            tv_delete.setVisibility(View.VISIBLE);
            et_name.setText(contact.getName());
            name = contact.getName();
            et_company.setText(contact.getCompany());
            et_department.setText(contact.getDepartment());
            et_job.setText(contact.getJob());
            et_mailbox.setText(contact.getMailbox());
            mailbox = contact.getMailbox();
            et_phone.setText(contact.getPhones());
            et_extras.setText(contact.getExtras());
        }
    }

    /**
     * Only emptiness is checked here; the mailbox format and duplicates are checked when saving.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mailbox)) {
            tv_save.setEnabled(false);
        } else {
            tv_save.setEnabled(true);
        }
    }
}
