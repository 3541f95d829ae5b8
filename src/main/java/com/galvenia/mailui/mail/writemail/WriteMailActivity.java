/*
 * Composes, sends and saves mail in one of five modes chosen by the intent's type extra: new,
 * reply, reply-all, forward or draft edit. Every mode except new reads its source mail from
 * MailUIManager.currentMail, so a caller must set that before starting the screen. onCreate builds
 * the views, and then initMailData fills recipients, subject, body and attachments from that mail.
 * Token listeners keep the tos, ccs and bccs lists in step with the three address fields, and the
 * editor's text listener keeps new_content current. The send button, back press and draft dialog
 * pass these lists and new_content to the selected account manager, whose callbacks switch to the
 * UI thread before touching views.
 */
package com.galvenia.mailui.mail.writemail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.listener.DownloadAttachmentListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.manager.RelationManager;
import com.galvenia.maillibrary.model.entity.AccountSignature;
import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailAttachment;
import com.galvenia.maillibrary.utils.AssetsUtil;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.FileIOUtils;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.maillibrary.utils.MailDirUtils;
import com.galvenia.maillibrary.utils.SignatureUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.contacts.SelectContactsActivity;
import com.galvenia.mailui.fileexplorer.FileExplorerActivity;
import com.galvenia.mailui.fileexplorer.entity.FileInfo;
import com.galvenia.mailui.gallery.PhotoFolderActivity;
import com.galvenia.mailui.gallery.entity.PhotoInfo;
import com.galvenia.mailui.gallery.utils.GalleryUtils;
import com.galvenia.mailui.util.KeyboardHideUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.util.ValidateUtil;
import com.galvenia.mailui.util.img.Compressor;
import com.galvenia.mailui.widget.GridViewForScrollView;
import com.galvenia.mailui.widget.dialog.ActionDialog;
import com.galvenia.mailui.widget.dialog.ErrorMailAddressesDialog;
import com.galvenia.mailui.widget.dialog.LoadingDialog;
import com.galvenia.mailui.widget.dialog.SelectAttachmentsDialog;
import com.suke.widget.SwitchButton;
import com.tokenautocomplete.TokenCompleteTextView;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Background work, such as attachment downloads and inline picture compression, runs on
 * CachedThreadPoolUtils. Its results are posted back with runOnUiThread before the editors,
 * adapters or attachment lists are changed.
 */
public class WriteMailActivity extends BaseTopbarActivity {

    private TextView tv_title;
    private View tv_cancel;
    private View tv_send;

    private View v_encrypted;
    private View rl_encrypted;
    private SwitchButton sb_encrypted;
    /**
     * Token fields for the three recipient lists. initView binds each field to its list, and all
     * three share one MailAddressAdapter for suggestions.
     */
    private MailAddressCompletionView et_tos;
    private ImageView iv_add_mailaddress_tos;
    private TextView tv_ccbcc;
    private View ll_ccbcc;
    private MailAddressCompletionView et_ccs;
    private ImageView iv_add_mailaddress_ccs;
    private MailAddressCompletionView et_bccs;
    private ImageView iv_add_mailaddress_bccs;
    private EditText et_subject;
    private ImageView iv_attachment;
    private TextView tv_attachment;
    /**
     * Editable body, whose HTML is mirrored into new_content. old_editor shows the quoted source
     * mail and signature_editor the account signature; initView disables input on both.
     */
    private RichEditor new_editor;
    private RichEditor old_editor;
    private RichEditor signature_editor;

    private GridViewForScrollView gv_attachment;

    private LoadingDialog loadingDialog;

    private View ll_show_old;
    private ImageView iv_arrow;
    private TextView tv_arrow;
    private TextView tv_old_mail;

    /**
     * Intent extra that selects the compose mode. onCreate falls back to TYPE_WRITE when the extra
     * is absent.
     */
    private static final String KEY_TYPE = "type";
    private static final int TYPE_WRITE = 1;
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_REPLY_ALL = 3;
    private static final int TYPE_FORWARD = 4;
    private static final int TYPE_EDIT = 5;
    /**
     * Picker request codes for inline pictures and recipient lists. They must stay distinct from
     * the attachment request codes 1000, 1001, 1002 and 2000 handled in onActivityResult.
     */
    private static final int REQUEST_CODE_PICS = 18792;
    private static final int REQUEST_CODE_TOS = 18793;
    private static final int REQUEST_CODE_CCS = 18794;
    private static final int REQUEST_CODE_BCCS = 18795;
    /**
     * Compose mode, read once in onCreate and never reassigned afterwards. isChange, initMailData,
     * sendMail, addMailToDraft and the draft dialog all branch on it.
     */
    private int type;

    /**
     * Live recipient lists. They are changed only by the token listeners in initView, and those
     * same list objects are handed to the address views and passed as they stand to the send and
     * draft calls.
     */
    private List<MailAddress> tos;
    private List<MailAddress> ccs;
    private List<MailAddress> bccs;
    private MailAddressAdapter mailAddressAdapter;

    private SelectAttachmentsDialog selectAttachmentsDialog;
    /**
     * Regular attachments shown in the grid through attachmentsAdapter. inlineAttachments holds
     * the compressed pictures embedded in the body and is never given to the grid adapter.
     */
    private List<MailAttachment> mailAttachments;
    private List<MailAttachment> inlineAttachments;
    private AttachmentsAdapter attachmentsAdapter;

    private View ll_input_tools;
    private ImageView iv_font;
    private ImageView iv_keyboard;
    private ImageView iv_pics;

    /**
     * Latest body HTML reported by new_editor's text listener, or the draft body set in
     * initMailData. It starts empty, so isChange sees no content on a fresh screen.
     */
    private String new_content = "";

    /**
     * Shown in place of new_editor while the source attachments download.
     */
    private TextView tv_editor_tips;

    private TextView tv_font_size_small;
    private TextView tv_font_size_default;
    private TextView tv_font_size_big;
    private View fl_font_black;
    private ImageView iv_font_black_selected;
    private View fl_font_red;
    private ImageView iv_font_red_selected;
    private View fl_font_blue;
    private ImageView iv_font_blue_selected;
    private View fl_font_green;
    private ImageView iv_font_green_selected;
    private View fl_font_bold;
    private ImageView iv_font_bold_selected;
    private View fl_font_italic;
    private ImageView iv_font_italic_selected;
    private View fl_font_underline;
    private ImageView iv_font_underline_selected;
    private View fl_font_left;
    private ImageView iv_font_left_selected;
    private View fl_font_middle;
    private ImageView iv_font_middle_selected;
    private View ll_fonts;

    /**
     * Soft keyboard height in pixels, measured on the first body focus. The value 0 means not yet
     * measured and triggers a new measurement on the next focus.
     */
    private int keyboardHeight = 0;

    private static final String KEY_DECRYPTED = "decrypted";

    /**
     * No decrypted extra is added here, so onCreate reads false for it.
     */
    public static Intent getWriteIntent(Context context) {
        Intent intent = new Intent(context, WriteMailActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_WRITE);
        return intent;
    }

    /**
     * isDecrypted tells initMailData whether it may quote the body of an encrypted source mail.
     * When it is false, a placeholder from the assets is quoted instead.
     */
    public static Intent getReplyIntent(Context context,boolean isDecrypted) {
        Intent intent = new Intent(context, WriteMailActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_REPLY);
        intent.putExtra(KEY_DECRYPTED, isDecrypted);
        return intent;
    }

    public static Intent getReplyAllIntent(Context context,boolean isDecrypted) {
        Intent intent = new Intent(context, WriteMailActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_REPLY_ALL);
        intent.putExtra(KEY_DECRYPTED, isDecrypted);
        return intent;
    }

    public static Intent getForwardIntent(Context context,boolean isDecrypted) {
        Intent intent = new Intent(context, WriteMailActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_FORWARD);
        intent.putExtra(KEY_DECRYPTED, isDecrypted);
        return intent;
    }

    /**
     * The draft to edit is not carried in the intent; initMailData reads it from
     * MailUIManager.currentMail.
     */
    public static Intent getEditIntent(Context context) {
        Intent intent = new Intent(context, WriteMailActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_EDIT);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. The recipient lists must exist before initView binds them to the
        // address views, and initView must find the views and create the attachment lists before
        // initMailData fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_write_mail);
        loadingDialog = new LoadingDialog(this);
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_WRITE);
        isDecrypted = getIntent().getBooleanExtra(KEY_DECRYPTED,false);
        tos = new ArrayList<>();
        ccs = new ArrayList<>();
        bccs = new ArrayList<>();
        initView();
        initMailData();

        /*
         *  软键盘
         */
        final View activityRootView = findViewById(R.id.main);
        // Infers that the keyboard opened or closed from a jump of more than 100 pixels in the
        // root view's bottom edge while the body editor has focus. For example, oldBottom 1800 to
        // bottom 1000 is a drop of 800 and reads as opening. A zero bottom, as on a first layout,
        // is never treated as either.
        activityRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (new_editor.hasFocus()) {
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {
                        // 键盘打开
                        iv_font.setVisibility(View.VISIBLE);
                        iv_keyboard.setVisibility(View.GONE);
                        ll_fonts.setVisibility(View.GONE);
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > 100)) {
                        // 键盘关闭
                        iv_font.setVisibility(View.GONE);
                        iv_keyboard.setVisibility(View.VISIBLE);
                        // isSelfHideKeyboard is true only when the font button caused the close,
                        // and then the font panel takes the keyboard's place. A close caused any
                        // other way leaves the panel hidden. The flag is cleared on every detected
                        // close.
                        if (isSelfHideKeyboard) {
                            ll_fonts.setVisibility(View.VISIBLE);
                        }
                        isSelfHideKeyboard = false;
                    }
                }

            }
        });

    }

    /**
     * Set by the font button just before it hides the keyboard; read and cleared by the layout
     * listener in onCreate.
     */
    private boolean isSelfHideKeyboard = false;
    protected boolean isDecrypted = false;

    /**
     * Compares new_content with the source mail's body text. A non-empty new body that differs
     * counts as a change, but an empty new body never does. Examples: source "Hi" with new ""
     * gives false, source "" with new "Hi" gives true, and source "Hi" with new "Hello" gives
     * true.
     */
    private boolean judgeContentChange(){
        String oldContent = MailUIManager.currentMail.getBodyText();
        String newContent = new_content;
        if (TextUtils.isEmpty(oldContent)){
            if (!TextUtils.isEmpty(newContent)) {
                return true;
            }
        }else {
            if (!TextUtils.isEmpty(newContent)){
                if (!newContent.equals(oldContent)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null old list counts as a change only when the new list has entries. Otherwise the two
     * lists are compared by their toString text, so the result depends on MailAddress.toString and
     * on entry order. news must not be null.
     */
    private boolean judgeAddressesChange(List<MailAddress> olds,List<MailAddress> news){
        if (olds == null){
            if (!news.isEmpty()){
                return true;
            }
        }else {
            if (!olds.toString().equals(news.toString())){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same rule as judgeAddressesChange for attachments: null old with a non-empty new
     * list is a change, and otherwise the toString texts are compared.
     */
    private boolean judgeAttachmentsChange(List<MailAttachment> olds,List<MailAttachment> news){
        if (olds == null){
            if (!news.isEmpty()){
                return true;
            }
        }else {
            if (!olds.toString().equals(news.toString())){
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether leaving needs the draft dialog. Edit mode compares every field with the
     * draft, and new mode treats any entry as a change. Forward compares body and attachments with
     * the source mail but counts any recipient, since initMailData prefills none for it. Replies
     * count only new body text or attachments, because their recipients are prefilled. The subject
     * and inline pictures are checked in no mode.
     */
    private boolean isChange() {
        if (type == TYPE_EDIT) {
            if (judgeAddressesChange(MailUIManager.currentMail.getTo(),tos)){
                return true;
            }
            if (judgeContentChange()){
                return true;
            }
            if (judgeAttachmentsChange(MailUIManager.currentMail.getAttachments(),mailAttachments)){
                return true;
            }
            if (judgeAddressesChange(MailUIManager.currentMail.getCc(),ccs)){
                return true;
            }
            if (judgeAddressesChange(MailUIManager.currentMail.getBcc(),bccs)){
                return true;
            }
        } else if (type == TYPE_WRITE) {
            //写新邮件 收件人
            if (tos != null && !tos.isEmpty()) {
                return true;
            }
            //写新邮件 内容
            if (!TextUtils.isEmpty(new_content)) {
                return true;
            }
            //写新邮件 附件
            if (mailAttachments != null && !mailAttachments.isEmpty()) {
                return true;
            }
            //写新邮件 抄送
            if (ccs != null && !ccs.isEmpty()) {
                return true;
            }
            //写新邮件 密送
            if (bccs != null && !bccs.isEmpty()) {
                return true;
            }
        } else if (type == TYPE_FORWARD) {
            //转发邮件 收件人
            if (tos != null && !tos.isEmpty()) {
                return true;
            }
            //转发邮件 内容
            if (judgeContentChange()) {
                return true;
            }
            //转发邮件 附件
            if (judgeAttachmentsChange(MailUIManager.currentMail.getAttachments(),mailAttachments)) {
                return true;
            }
            //转发邮件 抄送
            if (ccs != null && !ccs.isEmpty()) {
                return true;
            }
            //转发邮件 密送
            if (bccs != null && !bccs.isEmpty()) {
                return true;
            }
        } else if (type == TYPE_REPLY || type == TYPE_REPLY_ALL) {
            //回复邮件 内容
            if (!TextUtils.isEmpty(new_content)) {
                return true;
            }
            //回复邮件 附件
            if (mailAttachments != null && !mailAttachments.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built on first use and then reused. Its option texts depend on type, which is fixed after
     * onCreate, so they stay correct.
     */
    private ActionDialog draftDialog;

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing changed, or while source attachments are still downloading.
        // Otherwise a two-option dialog appears: position 0 discards and closes, and position 1
        // saves.
        if (!isChange() || isDownloadingAttachments) {
            super.onBackPressed();
        } else {
            if (draftDialog == null) {
                List<String> datas = new ArrayList<>();
                // Edit mode offers to give up the changes, while other modes offer to delete the
                // draft. Saving goes through updateDraft in edit mode and through addMailToDraft
                // in all others.
                if (type == TYPE_EDIT) {
                    datas.add(getResources().getString(R.string.mailui_giveup_save));
                    datas.add(getResources().getString(R.string.mailui_save_draft));
                } else {
                    datas.add(getResources().getString(R.string.mailui_delete_draft));
                    datas.add(getResources().getString(R.string.mailui_save_draft));
                }
                draftDialog = new ActionDialog.Build(WriteMailActivity.this)
                        .setDatas(datas)
                        .setDeleteAction(true)
                        .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, String data) {
                                if (type == TYPE_EDIT) {
                                    if (position == 0) {
                                        finish();
                                    } else {
                                        updateDraft();
                                    }
                                } else {
                                    if (position == 0) {
                                        finish();
                                    } else {
                                        addMailToDraft();
                                    }
                                }
                            }
                        }).build();
            }
            draftDialog.show(findViewById(R.id.main));
        }
    }

    /**
     * Refreshes the attachment grid every time the screen returns to the front, for example after
     * a picker closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (attachmentsAdapter != null) {
            attachmentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the three editors and asks the account manager to cancel attachment downloads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        new_editor.destroy();
        old_editor.destroy();
        signature_editor.destroy();
        MailUIManager.getSelectedAccountManager().cancelDownloadAttachment();
    }

    /**
     * Writes the current fields back over MailUIManager.currentMail. The screen closes on both
     * success and failure, and a failure only adds a toast, so the edits are not kept on screen
     * for another try.
     */
    private void updateDraft() {
        loadingDialog.show();
        // The subject is trimmed here, as in the other save and send paths.
        String subject = et_subject.getText().toString().trim();
        MailUIManager.getSelectedAccountManager().updateDraft(MailUIManager.currentMail, tos, ccs, bccs, subject, new_content, mailAttachments, inlineAttachments, new MailOperationListener() {
            @Override
            public void onSuccess() {
                // UI work from the listener is posted to the main thread before the dialog is
                // hidden and the screen finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hide();
                        finish();
                    }
                });

            }

            @Override
            public void onFail(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(R.string.mailui_synserver_fail);
                        loadingDialog.hide();
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Saves the compose state as a new draft. New and edit modes use addMailToDraft, while reply,
     * reply-all and forward use addMailToReplyDraft, which also receives the source mail. Either
     * way the screen closes after the callback with a success or failure toast.
     */
    private void addMailToDraft() {
        loadingDialog.show();
        String subject = et_subject.getText().toString().trim();
        if (type == TYPE_WRITE || type == TYPE_EDIT) {
            MailUIManager.getSelectedAccountManager().addMailToDraft(tos, ccs, bccs, subject, new_content, mailAttachments, inlineAttachments, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            ToastUtils.showShortToast(R.string.mailui_save_drafts_success);
                            finish();
                        }
                    });
                }

                @Override
                public void onFail(int errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            ToastUtils.showShortToastSafe(R.string.mailui_synserver_fail);
                            finish();
                        }
                    });
                }
            });
        } else {
            MailUIManager.getSelectedAccountManager().addMailToReplyDraft(MailUIManager.currentMail, tos, ccs, bccs, subject, new_content, mailAttachments, inlineAttachments, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            ToastUtils.showShortToast(R.string.mailui_save_drafts_success);
                            finish();
                        }
                    });

                }

                @Override
                public void onFail(int errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            ToastUtils.showShortToastSafe(R.string.mailui_synserver_fail);
                            finish();
                        }
                    });


                }
            });
        }
    }

    private boolean checkMailAddresses() {
        List<MailAddress> errors = new ArrayList<>();
        for (MailAddress mailAddress : tos) {
            if (TextUtils.isEmpty(mailAddress.getMailbox())) {
                errors.add(mailAddress);
            } else {
                if (!ValidateUtil.isEmail(mailAddress.getMailbox())) {
                    errors.add(mailAddress);
                }
            }
        }
        for (MailAddress mailAddress : ccs) {
            if (TextUtils.isEmpty(mailAddress.getMailbox())) {
                errors.add(mailAddress);
            } else {
                if (!ValidateUtil.isEmail(mailAddress.getMailbox())) {
                    errors.add(mailAddress);
                }
            }
        }
        for (MailAddress mailAddress : bccs) {
            if (TextUtils.isEmpty(mailAddress.getMailbox())) {
                errors.add(mailAddress);
            } else {
                if (!ValidateUtil.isEmail(mailAddress.getMailbox())) {
                    errors.add(mailAddress);
                }
            }
        }
        if (errors.isEmpty()) {
            return true;
        }
        new ErrorMailAddressesDialog.Build(this)
                .setDatas(errors)
                .build()
                .show();
        return false;
    }

    /**
     * New and edit modes call sendMail, while reply, reply-all and forward call replyMail with the
     * source mail. The flag after the body is true for every mode except edit. On failure the
     * screen stays open with a toast from ErrorCodeUtil, so the user can try again.
     */
    private void sendMail(boolean encrypted) {
        loadingDialog.show();
        String subject = et_subject.getText().toString().trim();
        if (type == TYPE_WRITE || type == TYPE_EDIT) {
            MailUIManager.getSelectedAccountManager().sendMail(tos, ccs, bccs, subject, new_content, type != TYPE_EDIT, mailAttachments, inlineAttachments, encrypted, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    // In edit mode the screen closes once realDeleteMail reports back, whether the
                    // delete succeeded or failed.
                    if (type == TYPE_EDIT) {
                        //删除草稿箱的邮件
                        MailUIManager.getSelectedAccountManager().realDeleteMail(MailUIManager.currentMail, new MailOperationListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFail(int errorCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hide();
                                finish();
                            }
                        });

                    }

                }

                @Override
                public void onFail(int errorCode) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(WriteMailActivity.this, errorCode));
                        }
                    });

                }
            });
        } else {
            MailUIManager.getSelectedAccountManager().replyMail(MailUIManager.currentMail, tos, ccs, bccs, subject, new_content, type != TYPE_EDIT, mailAttachments, inlineAttachments,encrypted, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    if (type == TYPE_EDIT) {
                        //删除草稿箱的邮件
                        MailUIManager.getSelectedAccountManager().realDeleteMail(MailUIManager.currentMail, new MailOperationListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFail(int errorCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        finish();
                                    }
                                });

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.hide();
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                            ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(WriteMailActivity.this, errorCode));
                        }
                    });

                }
            });
        }
    }

    private boolean isRelationshipAccount = false;

    /**
     * Looks up every view and wires its listeners. It relies on type and the three recipient lists
     * set in onCreate, and it creates mailAttachments, inlineAttachments and their adapter, which
     * initMailData, downloadingAttachments and onActivityResult use afterwards.
     */
    private void initView() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_send = findViewById(R.id.tv_send);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keyboards are hidden before the back logic runs, since that logic may show the
                // draft dialog.
                KeyboardHideUtil.hideAllKeyboard(WriteMailActivity.this);
                onBackPressed();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Addresses are validated first. With the encryption switch on, the mail is sent
                // encrypted only when UiUtil.transferToKey returns false; when it returns true,
                // this click sends nothing.
                if (checkMailAddresses()) {
                    if (sb_encrypted.isChecked()) {
                        if (!UiUtil.transferToKey(WriteMailActivity.this)) {
                            sendMail(true);
                        }
                    } else {
                        sendMail(false);
                    }
                }
            }
        });
        // Send starts disabled. The To token listener and the end of an attachment download enable
        // it again, and each of them checks the other condition first.
        tv_send.setEnabled(false);
        switch (type) {
            case TYPE_WRITE:
                tv_title.setText(R.string.mailui_create_new_mail);
                break;
            case TYPE_REPLY:
                tv_title.setText(R.string.mailui_reply);
                break;
            case TYPE_REPLY_ALL:
                tv_title.setText(R.string.mailui_reply_all);
                break;
            case TYPE_FORWARD:
                tv_title.setText(R.string.mailui_forward);
                break;
            case TYPE_EDIT:
                tv_title.setText(R.string.mailui_edit);
                break;
        }

        v_encrypted = findViewById(R.id.v_encrypted);
        rl_encrypted = findViewById(R.id.rl_encrypted);
        sb_encrypted = (SwitchButton) findViewById(R.id.sb_encrypted);
        isRelationshipAccount = RelationManager.getInstance().isInRelationShip(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox());
        // The switch starts from the account's send-encrypted setting and is read only when Send
        // is tapped.
        sb_encrypted.setChecked(MailUIManager.getSelectedAccountManager().getAccountInfo().isSendEncrypted());

        et_tos = (MailAddressCompletionView) findViewById(R.id.et_tos);
        iv_add_mailaddress_tos = (ImageView) findViewById(R.id.iv_add_mailaddress_tos);
        tv_ccbcc = (TextView) findViewById(R.id.tv_ccbcc);
        ll_ccbcc = findViewById(R.id.ll_ccbcc);
        et_ccs = (MailAddressCompletionView) findViewById(R.id.et_ccs);
        iv_add_mailaddress_ccs = (ImageView) findViewById(R.id.iv_add_mailaddress_ccs);
        et_bccs = (MailAddressCompletionView) findViewById(R.id.et_bccs);
        iv_add_mailaddress_bccs = (ImageView) findViewById(R.id.iv_add_mailaddress_bccs);
        // Each contact picker uses its own request code, so onActivityResult can route the chosen
        // contacts to the matching field.
        iv_add_mailaddress_tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(SelectContactsActivity.getIntent(WriteMailActivity.this), REQUEST_CODE_TOS);
            }
        });
        iv_add_mailaddress_ccs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(SelectContactsActivity.getIntent(WriteMailActivity.this), REQUEST_CODE_CCS);
            }
        });
        iv_add_mailaddress_bccs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(SelectContactsActivity.getIntent(WriteMailActivity.this), REQUEST_CODE_BCCS);
            }
        });
        // Expands the Cc and Bcc rows. The To focus listener collapses them back into this toggle
        // whenever both lists are empty.
        tv_ccbcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_ccbcc.setVisibility(View.GONE);
                ll_ccbcc.setVisibility(View.VISIBLE);
            }
        });

        // Binds tos to the field. The token listener below keeps the list in step as tokens are
        // added and removed.
        et_tos.setMailAddresses(tos);
        et_tos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, the Cc and Bcc rows fold away only if neither holds a token.
                // The add-contact icon is shown only while the field has focus.
                if (b) {
                    if (ccs.isEmpty() && bccs.isEmpty()) {
                        ll_ccbcc.setVisibility(View.GONE);
                        tv_ccbcc.setVisibility(View.VISIBLE);
                    }
                    iv_add_mailaddress_tos.setVisibility(View.VISIBLE);
                } else {
                    iv_add_mailaddress_tos.setVisibility(View.GONE);
                }
            }
        });
        et_tos.setTokenListener(new TokenCompleteTextView.TokenListener<MailAddress>() {
            @Override
            public void onTokenAdded(MailAddress mailAddress) {
                tos.add(mailAddress);
                if (!isDownloadingAttachments) {
                    tv_send.setEnabled(true);
                }
            }

            @Override
            public void onTokenRemoved(MailAddress mailAddress) {
                tos.remove(mailAddress);
                if (tos.isEmpty()) {
                    tv_send.setEnabled(false);
                }
            }

            @Override
            public void onTokenIgnored(MailAddress mailAddress) {

            }
        });

        et_ccs.setMailAddresses(ccs);
        et_ccs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    iv_add_mailaddress_ccs.setVisibility(View.VISIBLE);
                } else {
                    iv_add_mailaddress_ccs.setVisibility(View.GONE);
                }
            }
        });
        et_ccs.setTokenListener(new TokenCompleteTextView.TokenListener<MailAddress>() {
            @Override
            public void onTokenAdded(MailAddress mailAddress) {
                ccs.add(mailAddress);
            }

            @Override
            public void onTokenRemoved(MailAddress mailAddress) {
                ccs.remove(mailAddress);
            }

            @Override
            public void onTokenIgnored(MailAddress mailAddress) {

            }
        });


        et_bccs.setMailAddresses(bccs);
        et_bccs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    iv_add_mailaddress_bccs.setVisibility(View.VISIBLE);
                } else {
                    iv_add_mailaddress_bccs.setVisibility(View.GONE);
                }
            }
        });
        et_bccs.setTokenListener(new TokenCompleteTextView.TokenListener<MailAddress>() {
            @Override
            public void onTokenAdded(MailAddress mailAddress) {
                bccs.add(mailAddress);
            }

            @Override
            public void onTokenRemoved(MailAddress mailAddress) {
                bccs.remove(mailAddress);
            }

            @Override
            public void onTokenIgnored(MailAddress mailAddress) {

            }
        });

        et_subject = (EditText) findViewById(R.id.et_subject);
        iv_attachment = (ImageView) findViewById(R.id.iv_attachment);
        tv_attachment = (TextView) findViewById(R.id.tv_attachment);
        iv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardHideUtil.hideAllKeyboard(WriteMailActivity.this);
                showSelectAttachmentsDialog();
            }
        });


        // One suggestion adapter, built from the account's known addresses, serves all three
        // fields.
        mailAddressAdapter = new MailAddressAdapter(this, MailUIManager.getSelectedAccountManager().getAllMailAddress());
        et_tos.setPrefix(getResources().getString(R.string.mailui_mail_to), getResources().getColor(R.color.mailui_tv_color_shadow));
        et_ccs.setPrefix(getResources().getString(R.string.mailui_mail_cc), getResources().getColor(R.color.mailui_tv_color_shadow));
        et_bccs.setPrefix(getResources().getString(R.string.mailui_mail_bcc), getResources().getColor(R.color.mailui_tv_color_shadow));
        // Waits 600 ms so the rows have been measured, then offsets each field's suggestion
        // drop-down by half the gap between the To row and its field, plus 1. For example, a 120
        // px row and an 80 px field give i of 20 and an offset of 21.
        et_tos.postDelayed(new Runnable() {
            @Override
            public void run() {
                int i = (findViewById(R.id.ll_tos).getMeasuredHeight() - et_tos.getMeasuredHeight()) / 2;
                et_tos.setDropDownVerticalOffset(i + 1);
                et_ccs.setDropDownVerticalOffset(i + 1);
                et_bccs.setDropDownVerticalOffset(i + 1);
            }
        }, 600);

        et_tos.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        et_ccs.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        et_bccs.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        et_tos.setAdapter(mailAddressAdapter);
        et_ccs.setAdapter(mailAddressAdapter);
        et_bccs.setAdapter(mailAddressAdapter);

        ll_input_tools = findViewById(R.id.ll_input_tools);
        iv_font = (ImageView) findViewById(R.id.iv_font);
        iv_keyboard = (ImageView) findViewById(R.id.iv_keyboard);
        iv_pics = (ImageView) findViewById(R.id.iv_pics);
        ll_fonts = findViewById(R.id.ll_fonts);
        // Hides the keyboard and marks the hide as self-caused, so the layout listener shows the
        // font panel in its place.
        iv_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardHideUtil.hideKeyboard(WriteMailActivity.this, new_editor);
                isSelfHideKeyboard = true;
            }
        });
        iv_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardHideUtil.hideKeyboard(WriteMailActivity.this, new_editor);
            }
        });

        // Pictures chosen here are embedded in the body rather than attached; the
        // REQUEST_CODE_PICS branch of onActivityResult handles them.
        iv_pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(PhotoFolderActivity.getMailIntent(WriteMailActivity.this), REQUEST_CODE_PICS);
            }
        });

        tv_editor_tips = (TextView) findViewById(R.id.tv_editor_tips);
        new_editor = (RichEditor) findViewById(R.id.new_editor);
        signature_editor = (RichEditor) findViewById(R.id.signature_editor);
        old_editor = (RichEditor) findViewById(R.id.old_editor);
        // The quoted mail and the signature are for display only.
        old_editor.setInputEnabled(false);
        signature_editor.setInputEnabled(false);
        new_editor.setEditorHeight(AutoUtils.getPercentHeightSize(160));
        // new_content is the only body value that send, save and isChange read, so it must follow
        // every edit.
        new_editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                new_content = text;
            }
        });
        new_editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Shows the input tools only while the body has focus and no source attachment is
                // downloading; losing focus hides them.
                if (b && !isDownloadingAttachments) {
                    ll_input_tools.setVisibility(View.VISIBLE);
                    iv_font.setVisibility(View.VISIBLE);
                    iv_keyboard.setVisibility(View.GONE);
                    ll_fonts.setVisibility(View.GONE);
                    // On the first focus, waits 200 ms for the keyboard to appear. It then
                    // measures the keyboard as the screen height minus the visible frame's bottom,
                    // for example 1920 - 1100 = 820. If the keyboard is not up yet, the result is
                    // 0 and the next focus measures again.
                    if (keyboardHeight == 0) {
                        new_editor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //获取当前界面可视部分
                                Rect r = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                                //获取屏幕的高度
                                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                                keyboardHeight = screenHeight - r.bottom;
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_fonts.getLayoutParams();
                                // Sizes the font panel to the keyboard's height so it fills the
                                // space the keyboard leaves. The edited layout params take effect
                                // through the requestLayout that follows.
                                layoutParams.height = keyboardHeight;
                                ll_input_tools.requestLayout();
                                // Applies black and default size as the starting style. The true
                                // flag keeps the just-opened keyboard up.
                                changeFontColor(0, true);
                                changeFontSize(1, true);
                            }
                        }, 200);
                    }

                } else {
                    ll_input_tools.setVisibility(View.GONE);
                }
            }
        });

        old_editor.setEditorHeight(AutoUtils.getPercentHeightSize(160));
        old_editor.setPadding(AutoUtils.getPercentWidthSize(26),
                AutoUtils.getPercentHeightSize(26),
                AutoUtils.getPercentWidthSize(26),
                AutoUtils.getPercentHeightSize(26));
        // The quoted mail gets its own padding and a smaller font size from resources.
        old_editor.setEditorFontSize(getResources().getDimensionPixelSize(R.dimen.mailui_tv_size_mail_old));

        AccountSignature accountSignature = MailUIManager.getSelectedAccountManager().getAccountSignature();
        // The signature is shown in every mode except edit, and only when the account has one
        // switched on. SignatureUtil builds its HTML.
        if (type != TYPE_EDIT && accountSignature != null && accountSignature.isOpen()) {
            signature_editor.setVisibility(View.VISIBLE);
            String signatureHtml = SignatureUtil.getSignatureHtml(this,accountSignature);
            signature_editor.setHtml(signatureHtml);
        } else {
            signature_editor.setVisibility(View.GONE);
        }

        gv_attachment = (GridViewForScrollView) findViewById(R.id.gv_attachment);
        mailAttachments = new ArrayList<>();
        inlineAttachments = new ArrayList<>();
        // The adapter holds the same list object as mailAttachments, so adding to that list and
        // calling notifyDataSetChanged is enough to refresh the grid.
        attachmentsAdapter = new AttachmentsAdapter(this, mailAttachments);
        gv_attachment.setAdapter(attachmentsAdapter);


        ll_show_old = findViewById(R.id.ll_show_old);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        tv_arrow = (TextView) findViewById(R.id.tv_arrow);
        tv_old_mail = (TextView) findViewById(R.id.tv_old_mail);
        ll_show_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the quoted source mail; iv_arrow is selected while the quote is hidden.
                if (old_editor.getVisibility() == View.VISIBLE) {
                    iv_arrow.setSelected(true);
                    tv_arrow.setText(R.string.mailui_show_old);
                    tv_old_mail.setVisibility(View.GONE);
                    old_editor.setVisibility(View.GONE);
                } else {
                    iv_arrow.setSelected(false);
                    tv_arrow.setText(R.string.mailui_hide_old);
                    tv_old_mail.setVisibility(View.VISIBLE);
                    old_editor.setVisibility(View.VISIBLE);
                }

            }
        });


        tv_font_size_small = (TextView) findViewById(R.id.tv_font_size_small);
        tv_font_size_default = (TextView) findViewById(R.id.tv_font_size_default);
        tv_font_size_big = (TextView) findViewById(R.id.tv_font_size_big);
        fl_font_black = findViewById(R.id.fl_font_black);
        iv_font_black_selected = (ImageView) findViewById(R.id.iv_font_black_selected);
        fl_font_red = findViewById(R.id.fl_font_red);
        iv_font_red_selected = (ImageView) findViewById(R.id.iv_font_red_selected);
        fl_font_blue = findViewById(R.id.fl_font_blue);
        iv_font_blue_selected = (ImageView) findViewById(R.id.iv_font_blue_selected);
        fl_font_green = findViewById(R.id.fl_font_green);
        iv_font_green_selected = (ImageView) findViewById(R.id.iv_font_green_selected);
        fl_font_bold = findViewById(R.id.fl_font_bold);
        iv_font_bold_selected = (ImageView) findViewById(R.id.iv_font_bold_selected);
        fl_font_italic = findViewById(R.id.fl_font_italic);
        iv_font_italic_selected = (ImageView) findViewById(R.id.iv_font_italic_selected);
        fl_font_underline = findViewById(R.id.fl_font_underline);
        iv_font_underline_selected = (ImageView) findViewById(R.id.iv_font_underline_selected);
        fl_font_left = findViewById(R.id.fl_font_left);
        iv_font_left_selected = (ImageView) findViewById(R.id.iv_font_left_selected);
        fl_font_middle = findViewById(R.id.fl_font_middle);
        iv_font_middle_selected = (ImageView) findViewById(R.id.iv_font_middle_selected);


        // Size indexes 0, 1 and 2 map to small, default and big in changeFontSize.
        tv_font_size_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontSize(0, false);
            }
        });
        tv_font_size_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontSize(1, false);
            }
        });
        tv_font_size_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontSize(2, false);
            }
        });

        // Color indexes 0 to 3 are black, red, blue and green in changeFontColor.
        fl_font_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontColor(0, false);
            }
        });
        fl_font_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontColor(1, false);
            }
        });
        fl_font_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontColor(2, false);
            }
        });
        fl_font_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontColor(3, false);
            }
        });


        // Style indexes 0 to 4 are bold, italic, underline, align left and align center in
        // changeFontType.
        fl_font_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontType(0);
            }
        });
        fl_font_italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontType(1);
            }
        });
        fl_font_underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontType(2);
            }
        });
        fl_font_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontType(3);
            }
        });
        fl_font_middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontType(4);
            }
        });


    }

    /**
     * Flips the chosen style's check mark on each click and sends the matching command to
     * new_editor; the mark is not read back from the editor. The left and center marks flip
     * independently of each other. Any other index does nothing except hide the keyboard.
     */
    private void changeFontType(int type) {
        switch (type) {
            case 0:
                if (iv_font_bold_selected.getVisibility() == View.VISIBLE) {
                    iv_font_bold_selected.setVisibility(View.GONE);
                } else {
                    iv_font_bold_selected.setVisibility(View.VISIBLE);
                }
                new_editor.setBold();
                break;
            case 1:
                if (iv_font_italic_selected.getVisibility() == View.VISIBLE) {
                    iv_font_italic_selected.setVisibility(View.GONE);
                } else {
                    iv_font_italic_selected.setVisibility(View.VISIBLE);
                }
                new_editor.setItalic();
                break;
            case 2:
                if (iv_font_underline_selected.getVisibility() == View.VISIBLE) {
                    iv_font_underline_selected.setVisibility(View.GONE);
                } else {
                    iv_font_underline_selected.setVisibility(View.VISIBLE);
                }
                new_editor.setUnderline();
                break;
            case 3:
                if (iv_font_left_selected.getVisibility() == View.VISIBLE) {
                    iv_font_left_selected.setVisibility(View.GONE);
                } else {
                    iv_font_left_selected.setVisibility(View.VISIBLE);
                }
                new_editor.setAlignLeft();
                break;
            case 4:
                if (iv_font_middle_selected.getVisibility() == View.VISIBLE) {
                    iv_font_middle_selected.setVisibility(View.GONE);
                } else {
                    iv_font_middle_selected.setVisibility(View.VISIBLE);
                }
                new_editor.setAlignCenter();
                break;
            default:
                break;

        }
        // The keyboard is hidden after every style click.
        KeyboardHideUtil.hideKeyboard(this, new_editor);
    }

    /**
     * Clears all four color marks, then marks the chosen one and sets the editor's text color from
     * resources. An index outside 0 to 3 leaves no mark set and the color unchanged. When
     * isKeyBoardShow is true, as in the first-focus setup, the keyboard is not hidden.
     */
    private void changeFontColor(int type, boolean isKeyBoardShow) {
        iv_font_black_selected.setVisibility(View.GONE);
        iv_font_red_selected.setVisibility(View.GONE);
        iv_font_blue_selected.setVisibility(View.GONE);
        iv_font_green_selected.setVisibility(View.GONE);
        switch (type) {
            case 0:
                iv_font_black_selected.setVisibility(View.VISIBLE);
                new_editor.setTextColor(getResources().getColor(R.color.mailui_font_color_black));
                break;
            case 1:
                iv_font_red_selected.setVisibility(View.VISIBLE);
                new_editor.setTextColor(getResources().getColor(R.color.mailui_font_color_red));
                break;
            case 2:
                iv_font_blue_selected.setVisibility(View.VISIBLE);
                new_editor.setTextColor(getResources().getColor(R.color.mailui_font_color_blue));
                break;
            case 3:
                iv_font_green_selected.setVisibility(View.VISIBLE);
                new_editor.setTextColor(getResources().getColor(R.color.mailui_font_color_green));
                break;
            default:
                break;
        }
        if (isKeyBoardShow)
            return;
        KeyboardHideUtil.hideKeyboard(this, new_editor);
    }

    /**
     * Follows the same pattern for size: index 0, 1 or 2 selects the matching label and passes 1,
     * 3 or 5 to setFontSize, and any other index clears all three labels.
     */
    private void changeFontSize(int type, boolean isKeyBoardShow) {
        tv_font_size_small.setSelected(false);
        tv_font_size_big.setSelected(false);
        tv_font_size_default.setSelected(false);

        switch (type) {
            case 0:
                tv_font_size_small.setSelected(true);
                new_editor.setFontSize(1);
                break;
            case 1:
                tv_font_size_default.setSelected(true);
                new_editor.setFontSize(3);
                break;
            case 2:
                tv_font_size_big.setSelected(true);
                new_editor.setFontSize(5);
                break;
            default:
                break;

        }
        if (isKeyBoardShow)
            return;
        KeyboardHideUtil.hideKeyboard(this, new_editor);
    }

    /**
     * Fills the screen according to the mode. New mode hides the quoted-mail views. Edit mode
     * loads the draft into every field and the body editor. Reply, reply-all and forward set a
     * prefixed subject, fill recipients for replies or fetch source attachments for forwards, and
     * show the source body in old_editor.
     */
    private void initMailData() {
        if (type == TYPE_WRITE) {
            old_editor.setVisibility(View.GONE);
            ll_show_old.setVisibility(View.GONE);
            tv_old_mail.setVisibility(View.GONE);
        } else if (type == TYPE_EDIT) {
            old_editor.setVisibility(View.GONE);
            ll_show_old.setVisibility(View.GONE);
            tv_old_mail.setVisibility(View.GONE);
            final Mail draft = MailUIManager.currentMail;
            // transferToDetailsMail is called before the draft's recipients, subject and body are
            // read.
            MailUIManager.getSelectedAccountManager().transferToDetailsMail(draft);
            List<MailAddress> tos_ = draft.getTo();
            if (tos_ != null) {
                for (MailAddress mailAddress : tos_) {
                    // Tokens are added asynchronously, and tos, ccs and bccs fill through the
                    // token listeners rather than here.
                    et_tos.addObjectAsync(mailAddress);
                }
            }
            List<MailAddress> ccs_ = draft.getCc();
            if (ccs_ != null) {
                for (MailAddress mailAddress : ccs_) {
                    et_ccs.addObjectAsync(mailAddress);
                }
            }
            List<MailAddress> bccs_ = draft.getBcc();
            if (bccs_ != null) {
                for (MailAddress mailAddress : bccs_) {
                    et_bccs.addObjectAsync(mailAddress);
                }
            }
            // Fetches any of the draft's attachments not yet on disk, then appends the draft's
            // attachments to mailAttachments; the editor stays hidden until this finishes.
            downloadingAttachments(draft);
            if (!TextUtils.isEmpty(draft.getSubject())) {
                et_subject.setText(draft.getSubject());
            }
            if (!TextUtils.isEmpty(draft.getBodyText())) {
                // When the body is already loaded, it is shown at once and set again from draft's
                // body text after getMailInlineAttachment succeeds. If the inline fetch fails, the
                // first body stays.
                new_editor.setHtml(draft.getBodyText());
                new_content = draft.getBodyText();
                // This check sees only the To tokens already added, because addObjectAsync fills
                // tos later.
                if (!tos.isEmpty() && !isDownloadingAttachments) {
                    tv_send.setEnabled(true);
                }
                MailUIManager.getSelectedAccountManager().getMailInlineAttachment(draft, new MailOperationListener() {
                    @Override
                    public void onSuccess() {
                        new_editor.setHtml(draft.getBodyText());
                        new_content = draft.getBodyText();
                    }

                    @Override
                    public void onFail(int errorCode) {

                    }
                });
            } else {
                //获取内容
                MailUIManager.getSelectedAccountManager().getMailContent(draft, new MailOperationListener() {
                    @Override
                    public void onSuccess() {
                        // With no body loaded yet, getMailContent runs first and the inline fetch
                        // is chained inside its success. A failed inline step shows a toast, while
                        // a failed content fetch shows nothing.
                        new_editor.setHtml(draft.getBodyText());
                        new_content = draft.getBodyText();
                        if (!tos.isEmpty() && !isDownloadingAttachments) {
                            tv_send.setEnabled(true);
                        }
                        MailUIManager.getSelectedAccountManager().getMailInlineAttachment(draft, new MailOperationListener() {
                            @Override
                            public void onSuccess() {
                                new_editor.setHtml(draft.getBodyText());
                            }

                            @Override
                            public void onFail(int errorCode) {
                                ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(WriteMailActivity.this, errorCode));
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode) {

                    }
                });
            }
        } else {
            // Reply, reply-all and forward all quote MailUIManager.currentMail.
            Mail mail = MailUIManager.currentMail;
            if (type == TYPE_FORWARD) {
                // Forward leaves the recipients empty and prefixes the subject, so "Hello" becomes
                // "Fw:Hello" and an empty subject becomes "Fw:". It also fetches the source
                // attachments to carry them over.
                String subject = mail.getSubject();
                if (TextUtils.isEmpty(subject)) {
                    et_subject.setText("Fw:");
                } else {
                    et_subject.setText("Fw:" + subject);
                }
                downloadingAttachments(mail);
            } else {
                // Replies prefix the subject with "Re:" in the same way.
                String subject = mail.getSubject();
                if (TextUtils.isEmpty(subject)) {
                    et_subject.setText("Re:");
                } else {
                    et_subject.setText("Re:" + subject);
                }
                MailAddress fromAddress = mail.getFrom();
                // When this account sent the source mail, the reply goes to its original To list,
                // and reply-all also copies its Cc and Bcc. Otherwise the sender becomes the To
                // recipient, and reply-all adds the original To list and Cc but no Bcc.
                if (fromAddress.getMailbox().equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())) {
                    if (mail.getTo() != null) {
                        for (MailAddress mailAddress : mail.getTo()) {
                            et_tos.addObjectAsync(mailAddress);
                        }
                    }
                    if (type == TYPE_REPLY_ALL) {
                        if (mail.getCc() != null) {
                            for (MailAddress mailAddress : mail.getCc()) {
                                et_ccs.addObjectAsync(mailAddress);
                            }
                        }
                        if (mail.getBcc() != null) {
                            for (MailAddress mailAddress : mail.getBcc()) {
                                et_bccs.addObjectAsync(mailAddress);
                            }
                        }
                    }
                } else {
                    et_tos.addObjectAsync(fromAddress);
                    if (type == TYPE_REPLY_ALL) {
                        for (MailAddress mailAddress : mail.getTo()) {
                            et_tos.addObjectAsync(mailAddress);
                        }
                        if (mail.getCc() != null) {
                            for (MailAddress mailAddress : mail.getCc()) {
                                et_ccs.addObjectAsync(mailAddress);
                            }
                        }
                    }
                }
            }
            // An encrypted source mail that the caller has not marked as decrypted is quoted with
            // the d_body.html asset instead of its own body.
            if (mail.isEncrypted()&&!isDecrypted){
                byte[] bytes = AssetsUtil.readFile(this,"d_body.html");
                String content = new String(bytes);
                old_editor.setHtml(content);
            }else {
                old_editor.setHtml(mail.getBodyText());
            }
        }
    }

    /**
     * With isDecrypted false, prepends the bracketed marker to the subject. With true, removes
     * every occurrence of the marker, but only when the subject starts with it.
     */
    private void changeSubject(boolean isDecrypted){
        String subject = et_subject.getText().toString();
        if (subject != null) {
            if (isDecrypted){
                if (subject.startsWith("[密]")){
                    subject = subject.replace("[密]","");
                }
            }else {
                subject = "[密]" + subject;
            }
            et_subject.setText(subject);
        }
    }

    /**
     * True from the start of downloadingAttachments until its completion on the UI thread. While
     * it is set, Send stays disabled, the editor tools stay hidden, and back leaves without the
     * draft dialog.
     */
    private boolean isDownloadingAttachments = false;

    /**
     * Returns at once when the mail has no attachments. Otherwise it hides the editor behind a
     * tip, and a pool thread waits until every attachment has reported. A file already on disk
     * reports immediately, and each other attachment reports from its download callback, whether
     * that succeeds or fails.
     */
    private void downloadingAttachments(final Mail mail) {
        final List<MailAttachment> attachments = mail.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        new_editor.setInputEnabled(false);
        new_editor.setVisibility(View.GONE);
        tv_editor_tips.setVisibility(View.VISIBLE);
        isDownloadingAttachments = true;

        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The latch count equals the attachment count, so three attachments need three
                // countDown calls before await returns.
                final CountDownLatch countDownLatch = new CountDownLatch(attachments.size());
                for (final MailAttachment mailAttachment : attachments) {
                    String filePath = mailAttachment.getFilePath();
                    if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                        LogUtil.i("-------path---已经存在-- "+filePath);
                        countDownLatch.countDown();
                    } else {
                        MailUIManager.getSelectedAccountManager().downloadMailAttachment(mail, mailAttachment, new DownloadAttachmentListener() {
                            @Override
                            public void onSuccess(byte[] fileData) {
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onFail(int errorCode) {
                                countDownLatch.countDown();
                                ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(WriteMailActivity.this, errorCode));
                            }

                            @Override
                            public void onProgress(long progress, long max) {

                            }
                        });
                    }

                }
                try {
                    // Only the pool thread blocks here. An interrupt is logged, and the UI is then
                    // restored as if every attachment had finished.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the editor, appends the mail's whole attachment list to
                        // mailAttachments, and enables Send when To tokens exist.
                        new_editor.setInputEnabled(true);
                        new_editor.setVisibility(View.VISIBLE);
                        tv_editor_tips.setVisibility(View.GONE);
                        isDownloadingAttachments = false;
                        mailAttachments.addAll(attachments);
                        updateAttachments();
                        if (!tos.isEmpty()) {
                            tv_send.setEnabled(true);
                        }
                    }
                });

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker changes nothing. File picks
        // become attachments, REQUEST_CODE_PICS pictures are embedded in the body, and contact
        // picks become address tokens.
        if (resultCode == RESULT_OK) {
            // Request code 1000 reads a fixed temp.jpg under the app root path. Codes 1001, 1002
            // and 2000 read the chosen paths from the "result" extra.
            if (requestCode == GalleryUtils.CAMERA_REQUEST_CODE) {
                addAttachments(new File(MailDirUtils.getAppRootPath(WriteMailActivity.this), "temp.jpg").getAbsolutePath());
                updateAttachments();
            } else if (requestCode == GalleryUtils.GALLERY_REQUEST_CODE) {
                // Gallery and video picks share the same parcelable PhotoInfo list, and each path
                // becomes one attachment.
                ArrayList<PhotoInfo> selectPhotoInfos = data.getParcelableArrayListExtra("result");
                for (PhotoInfo photoInfo : selectPhotoInfos) {
                    addAttachments(photoInfo.getPhotoPath());
                }
                updateAttachments();
            } else if (requestCode == GalleryUtils.VIDEO_REQUEST_CODE) {
                ArrayList<PhotoInfo> selectPhotoInfos = data.getParcelableArrayListExtra("result");
                for (PhotoInfo photoInfo : selectPhotoInfos) {
                    addAttachments(photoInfo.getPhotoPath());
                }
                updateAttachments();
            } else if (requestCode == FileExplorerActivity.REQUEST_CODE) {
                ArrayList<FileInfo> selectFileInfos = data.getParcelableArrayListExtra("result");
                for (FileInfo fileInfo : selectFileInfos) {
                    addAttachments(fileInfo.getFilepath());
                }
                updateAttachments();
            } else if (requestCode == REQUEST_CODE_PICS) {
                // Compression and file reads run on a pool thread, so picking several large photos
                // does not stall the UI.
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<PhotoInfo> selectPhotoInfos = data.getParcelableArrayListExtra("result");
                        for (PhotoInfo photoInfo : selectPhotoInfos) {
                            String path = photoInfo.getPhotoPath();
                            File file = new File(path);
                            // Missing files are skipped. Each picture is scaled to at most 960 px
                            // wide and 10000 px tall and saved as a JPEG at quality 75 in the mail
                            // temp directory. It is then read back for both the base64 put into
                            // the body and the inline attachment's data. An IOException skips only
                            // that picture.
                            if (file.exists()) {
                                try {
                                    File tarFile = new Compressor(WriteMailActivity.this)
                                            .setMaxWidth(960)
                                            .setMaxHeight(10000)
                                            .setQuality(75)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                            .setDestinationDirectoryPath(MailDirUtils.getMailTempPath(WriteMailActivity.this))
                                            .compressToFile(file);
                                    byte[] data = FileIOUtils.readFile2BytesByChannel(tarFile);
                                    // NO_WRAP produces base64 with no line breaks.
                                    final String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
                                    final MailAttachment mailAttachment = new MailAttachment();
                                    // Each inline picture gets a fresh random id and carries its
                                    // compressed file's path, bytes and name.
                                    mailAttachment.setId(UUID.randomUUID().toString());
                                    mailAttachment.setFilePath(tarFile.getAbsolutePath());
                                    mailAttachment.setData(data);
                                    mailAttachment.setName(tarFile.getName());
                                    // The editor and the inline list belong to the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new_editor.insertImageBase64(base64, "");
                                            inlineAttachments.add(mailAttachment);
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            } else if (requestCode == REQUEST_CODE_TOS) {
                // Each chosen contact becomes a MailAddress built from its mailbox and name, and
                // the token listener then adds it to tos. Cc and Bcc below work the same way.
                List<Contact> contacts = data.getParcelableArrayListExtra("result");
                for (Contact contact : contacts) {
                    et_tos.addObjectAsync(new MailAddress(contact.getMailbox(), contact.getName()));
                }
            } else if (requestCode == REQUEST_CODE_CCS) {
                List<Contact> contacts = data.getParcelableArrayListExtra("result");
                for (Contact contact : contacts) {
                    et_ccs.addObjectAsync(new MailAddress(contact.getMailbox(), contact.getName()));
                }
            } else if (requestCode == REQUEST_CODE_BCCS) {
                List<Contact> contacts = data.getParcelableArrayListExtra("result");
                for (Contact contact : contacts) {
                    et_bccs.addObjectAsync(new MailAddress(contact.getMailbox(), contact.getName()));
                }
            }
        }
    }

    /**
     * Wraps a file path as an attachment with a random id, the file's name and its length, and
     * appends it. Callers follow with updateAttachments to refresh the grid and the count.
     */
    private void addAttachments(String path) {
        MailAttachment mailAttachment = new MailAttachment();
        mailAttachment.setFilePath(path);
        mailAttachment.setId(UUID.randomUUID() + "");
        mailAttachment.setName(FileUtils.getFileName(path));
        mailAttachment.setSize(FileUtils.getFileLength(path));
        mailAttachments.add(mailAttachment);
    }

    /**
     * Refreshes the grid and the count badge, which is hidden when the list is empty. For example,
     * three attachments show "3".
     */
    private void updateAttachments() {
        attachmentsAdapter.notifyDataSetChanged();
        if (mailAttachments.isEmpty()) {
            tv_attachment.setVisibility(View.GONE);
        } else {
            tv_attachment.setVisibility(View.VISIBLE);
            tv_attachment.setText(mailAttachments.size() + "");
        }
    }


    /**
     * Creates the attachment source dialog on first use and reuses it afterwards, anchored to the
     * main view.
     */
    public void showSelectAttachmentsDialog() {
        if (selectAttachmentsDialog == null) {
            selectAttachmentsDialog = new SelectAttachmentsDialog(this);
        }
        selectAttachmentsDialog.show(findViewById(R.id.main));
    }
}
