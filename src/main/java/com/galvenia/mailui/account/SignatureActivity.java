/*
 * Edits the mail signature of one mailbox, passed as an intent extra. onCreate loads the stored
 * signature, or creates a new one holding the account's mailbox, and fills the fields. It then
 * attaches listeners that copy every edit into the single accountSignature object. Nothing is
 * persisted until Save hands that object to accountManager.setAccountSignature and closes the
 * screen. The avatar comes from the camera or the gallery and passes through ClipPhotoActivity.
 * The cropped file is Base64-encoded into the signature's icon and then deleted.
 */
package com.galvenia.mailui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.manager.DBManager;
import com.galvenia.maillibrary.model.entity.AccountSignature;
import com.galvenia.maillibrary.utils.FileIOUtils;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.maillibrary.utils.MailDirUtils;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.gallery.ClipPhotoActivity;
import com.galvenia.mailui.gallery.PhotoFolderActivity;
import com.galvenia.mailui.gallery.entity.PhotoInfo;
import com.galvenia.mailui.gallery.utils.GalleryUtils;
import com.galvenia.mailui.widget.dialog.ActionDialog;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SignatureActivity extends BaseTopbarActivity
{

    /**
     * Extra name shared by getIntent and onCreate.
     */
    private static final String KEY_MAILBOX = "mailbox";
    private AccountManager accountManager;
    private AccountSignature accountSignature;
    /**
     * Request code for the crop step. It must differ from GalleryUtils.CAMERA_REQUEST_CODE and
     * GALLERY_REQUEST_CODE, because onActivityResult tests those first in its else-if chain and
     * would take the wrong branch.
     */
    private static final int REQUEST_CODE_CLIP = 3456;
    private SwitchButton sb_open;
    private ImageView iv_head;
    private EditText et_name;
    private EditText et_job;
    private EditText et_phone;
    private EditText et_mailbox;
    private EditText et_company;
    private EditText et_address;
    private EditText et_code;
    private EditText et_extra;

    /**
     * Callers should build the intent here so onCreate receives the mailbox it loads the manager
     * and the signature for.
     */
    public static Intent getIntent(Context context, String mailbox)
    {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra(KEY_MAILBOX, mailbox);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_signature);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Writes the in-memory object that the listeners have been updating; this is the
                // only place the signature is persisted.
                accountManager.setAccountSignature(accountSignature);
                finish();
            }
        });
        sb_open = (SwitchButton)findViewById(R.id.sb_open);
        iv_head = (ImageView)findViewById(R.id.iv_head);
        et_name = (EditText)findViewById(R.id.et_name);
        et_job = (EditText)findViewById(R.id.et_job);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_mailbox = (EditText)findViewById(R.id.et_mailbox);
        et_company = (EditText)findViewById(R.id.et_company);
        et_address = (EditText)findViewById(R.id.et_address);
        et_code = (EditText)findViewById(R.id.et_code);
        et_extra = (EditText)findViewById(R.id.et_extra);
        String mailbox = getIntent().getStringExtra(KEY_MAILBOX);
        accountManager = MailUIManager.getAccountManager(mailbox);
        // Read afresh, so edits left with Back never reach the account's signature in use.
        accountSignature = DBManager.getAccountSignatureDao(mailbox).getSignature();
        // A null result means nothing is stored yet, which leads to the else branch.
        if(accountSignature != null)
        {
            sb_open.setChecked(accountSignature.isOpen());
            String iconStr = accountSignature.getIcon();
            // The icon is a Base64 string using NO_WRAP, the same flag onActivityResult uses when
            // encoding, so both sides agree on the format.
            if(!TextUtils.isEmpty(iconStr))
            {
                byte[] decode = Base64.decode(iconStr, Base64.NO_WRAP);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                iv_head.setImageBitmap(bitmap);
            }
            String name = accountSignature.getName();
            // Empty or null values are skipped, leaving the field with the layout's own content.
            // The same holds for each field below.
            if(!TextUtils.isEmpty(name))
            {
                et_name.setText(name);
            }
            String job = accountSignature.getJob();
            if(!TextUtils.isEmpty(job))
            {
                et_job.setText(job);
            }
            String phone = accountSignature.getPhone();
            if(!TextUtils.isEmpty(phone))
            {
                et_phone.setText(phone);
            }
            String signatureMailbox = accountSignature.getMailbox();
            if(!TextUtils.isEmpty(signatureMailbox))
            {
                et_mailbox.setText(signatureMailbox);
            }
            String company = accountSignature.getCompany();
            if(!TextUtils.isEmpty(company))
            {
                et_company.setText(company);
            }
            String address = accountSignature.getAddress();
            if(!TextUtils.isEmpty(address))
            {
                et_address.setText(address);
            }
            String code = accountSignature.getCode();
            if(!TextUtils.isEmpty(code))
            {
                et_code.setText(code);
            }
            String extras = accountSignature.getExtras();
            if(!TextUtils.isEmpty(extras))
            {
                et_extra.setText(extras);
            }
        }
        else
        {
            // The default mailbox is this screen's account.
            accountSignature = new AccountSignature();
            // The text is set before any listener is attached, so it does not reach the object by
            // itself. That is why the mailbox is also set on the signature directly.
            et_mailbox.setText(
                accountManager.getAccountInfo().getMailbox());
            accountSignature.setMailbox(
                accountManager.getAccountInfo().getMailbox());
        }
        // The dialog order fixes the positions: 0 is the camera and 1 is the gallery. Other
        // positions do nothing.
        iv_head.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<String> actions = new ArrayList<>();
                actions.add(getResources().getString(R.string.mailui_photograph));
                actions.add(getResources().getString(R.string.mailui_gallery));

                ActionDialog dialog = new ActionDialog.Build(SignatureActivity.this).setDatas(
                    actions).setOnItemClickListener(new ActionDialog.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(int position, String actionText)
                    {
                        if(position == 0)
                        {
                            // The camera result comes back to onActivityResult as
                            // CAMERA_REQUEST_CODE, which expects the photo at
                            // GalleryUtils.PHOTO_NAME under the app root path.
                            GalleryUtils.takePhoto(SignatureActivity.this);
                        }
                        else if(position == 1)
                        {
                            startActivityForResult(
                                PhotoFolderActivity.getHeadIntent(SignatureActivity.this),
                                GalleryUtils.GALLERY_REQUEST_CODE);
                        }
                    }
                }).build();
                dialog.show(findViewById(R.id.main));
            }
        });
        sb_open.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked)
            {
                // This only changes the in-memory object; the switch state is lost unless Save is
                // pressed.
                accountSignature.setOpen(isChecked);
            }
        });
        // Each listener copies the full current text s, not just the changed range, so the object
        // always mirrors the field. Clearing a field stores an empty string rather than null.
        et_name.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                accountSignature.setName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        et_job.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                accountSignature.setJob(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        et_phone.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                accountSignature.setPhone(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        et_mailbox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Edits here replace the default mailbox set for a new signature, so a user can
                // sign with a different address than the account's own.
                accountSignature.setMailbox(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        et_company.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                accountSignature.setCompany(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        et_address.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                accountSignature.setAddress(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        et_code.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                accountSignature.setCode(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        et_extra.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Like the other fields, extras only reach storage through Save; leaving with Back
                // discards them.
                accountSignature.setExtras(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * The avatar flow has three steps: camera or gallery, then a crop in ClipPhotoActivity, then
     * storage. Any result other than RESULT_OK is ignored, so cancelling any step keeps the
     * previous icon.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            if(requestCode == GalleryUtils.CAMERA_REQUEST_CODE)
            {
                // The camera photo is read from the same fixed path each time, not from the result
                // intent.
                String filePath =
                    new File(MailDirUtils.getAppRootPath(this), GalleryUtils.PHOTO_NAME).getAbsolutePath();
                Intent intent = ClipPhotoActivity.getIntent(this, filePath);
                startActivityForResult(intent, REQUEST_CODE_CLIP);
            }
            else if(requestCode == GalleryUtils.GALLERY_REQUEST_CODE)
            {
                // The gallery returns a list under KEY_RESULT, and only its first entry is
                // cropped.
                ArrayList<PhotoInfo> photoInfos =
                    data.getParcelableArrayListExtra(GalleryUtils.KEY_RESULT);
                PhotoInfo photoInfo = photoInfos.get(0);

                Intent intent = ClipPhotoActivity.getIntent(this, photoInfo.getPhotoPath());
                startActivityForResult(intent, REQUEST_CODE_CLIP);
            }
            else if(requestCode == REQUEST_CODE_CLIP)
            {
                // The cropped image is read from temp.jpg under the app root path.
                File file = new File(MailDirUtils.getAppRootPath(this), "temp.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                iv_head.setImageBitmap(bitmap);
                byte[] bytes = FileIOUtils.readFile2BytesByChannel(file);
                // NO_WRAP matches the decoding in onCreate. The icon stays in memory until Save is
                // pressed.
                String s = Base64.encodeToString(bytes, Base64.NO_WRAP);
                accountSignature.setIcon(s);
                // The temp file is removed once its bytes are held in the signature, so the next
                // crop does not pick up this image.
                FileUtils.deleteFile(file);
            }
        }
    }
}
