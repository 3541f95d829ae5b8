/*
 * Shows one mail taken from the shared MailUIManager.currentMail: its header (subject, sender
 * avatar, recipients, times, attachment and flag marks), its HTML body in a read-only RichEditor,
 * an attachment grid and footer actions for marking, moving, replying or forwarding, and deleting.
 * onCreate reads the shared mail and hands it to the selected account manager. It then calls
 * initView, which wires every listener and marks the mail read, and initHeaderData, which fills
 * the header and chooses the encrypted or the plain body path. Content, inline attachments and
 * decryption all arrive through asynchronous MailOperationListener callbacks. The isDecrypted flag
 * ties the decrypt paths to the reply and forward choices, and previous/next navigation works by
 * rewriting currentMail and restarting this activity.
 */
package com.galvenia.mailui.mail.maildetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.contacts.EditContactActivity;
import com.galvenia.mailui.mail.mailfolder.SelectMailFolderActivity;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.mailui.util.DateUtil;
import com.galvenia.mailui.util.NicknameUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.widget.LoadingButton;
import com.galvenia.mailui.widget.dialog.ActionDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * 邮件详情Activity
 *
 */
public class MailDetailActivity extends BaseTopbarActivity {
    /**
     * Builds an Intent with no extras; the mail to show travels through the static
     * MailUIManager.currentMail, so callers set that field before starting this activity.
     */
    public final static Intent getIntent(Context context) {
        return new Intent(context, MailDetailActivity.class);
    }

    // 返回
    private ImageView iv_back;
    // 字体大小
    private ImageView iv_textsize;
    // 主题
    private TextView tv_subject;
    // 头像
    private TextView tv_head;
    private ImageView iv_head;
    // 发件人
    private TextView tv_from;
    // 时间
    private TextView tv_time;
    // 附件标识
    private ImageView iv_attachment;
    // 是否是标识邮件
    private ImageView iv_flagged;

    //----------------------邮件头
    // 收件人
    private View ll_to;
    private TextView tv_to;
    // 简略
    private LinearLayout tv_to_details;
    // 展开
    private RelativeLayout tv_cc_parent;//总父布局
    private RelativeLayout tv_bcc_parent;//总父布局
    /**
     * Collapsed-state toggle: clicking it reveals ll_header_details and hides itself and the short
     * recipient row, and tv_header_hide reverses all three visibilities.
     */
    private TextView tv_header_details;
    private View ll_header_details;
    private LinearLayout tv_cc;
    private LinearLayout tv_bcc;
    private TextView tv_full_time;
    private TextView tv_attachment;
    private TextView tv_header_hide;

    //----------------footer
    private View v_flagged;
    private View v_move;
    private View v_reply;
    private View v_delete;
    //-------------------正文
    //待解密
    private View ll_encrypted;
    /**
     * Becomes true only after a successful manual or forced decryption or an auto-decrypted mail;
     * it decides whether forward is offered and is handed to every reply and forward intent.
     */
    private boolean isDecrypted = false;
    /**
     * Button for manual decryption; it shows a loading state from the click until the decrypt
     * callback stops it on success or failure.
     */
    private LoadingButton tv_decrypted;
    // 正文
    private View ll_normal;
    // 附件
    private View ll_attachments;
    private GridView gv_attachment;
    //邮件展示
    private RichEditor webView;
    //上下封邮件
    private ImageView iv_next,iv_previous;

    /**
     * The mail on screen, read once from MailUIManager.currentMail in onCreate; every handler
     * reads and changes this same object, including its body text.
     */
    private Mail mail;
    /**
     * Request code for the folder picker started by the move action; onActivityResult compares
     * against it.
     */
    private static final int REQUEST_CODE_MOVE = 0x925;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_maildetails);
        // Must be assigned before initView, which looks up this mail's folder and its position in
        // that folder's list, and before initHeaderData.
        mail = MailUIManager.currentMail;
        MailUIManager.getSelectedAccountManager().transferToDetailsMail(mail);
        initView();
        initHeaderData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after initNormalMail found attachments, so on return from
        // another screen the grid is refreshed only in that case.
        if(attachmentsAdapter != null){
            attachmentsAdapter.notifyDataSetChanged();
        }
        // The sender name is recomputed on every resume rather than only once, so a nickname
        // change made on a screen opened from here shows on return.
        tv_from.setText(NicknameUtil.getShowName(mail.getFrom()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the body text held on the shared Mail object; the next time this mail is opened,
        // initNormalMail finds it empty and fetches it again through getMailContent.
        mail.setBodyText(null);
        webView.destroy();
    }

    private void initView(){
        iv_back = findViewById(R.id.iv_back);
        iv_textsize = findViewById(R.id.iv_textsize);
        iv_previous = findViewById(R.id.iv_previous);
        iv_next = findViewById(R.id.iv_next);
        tv_subject = findViewById(R.id.tv_subject);
        tv_head = findViewById(R.id.tv_head);
        iv_head = findViewById(R.id.iv_head);
        tv_from = findViewById(R.id.tv_from);
        tv_time = findViewById(R.id.tv_time);
        iv_attachment = findViewById(R.id.iv_attachment);
        iv_flagged = findViewById(R.id.iv_flagged);
        ll_to = findViewById(R.id.ll_to);
        tv_to = findViewById(R.id.tv_to);
        tv_to_details = findViewById(R.id.tv_to_details);
        tv_cc_parent = findViewById(R.id.tv_cc_parentLayout);
        tv_bcc_parent = findViewById(R.id.tv_bcc_parentLayout);
        tv_header_details = findViewById(R.id.tv_header_details);
        ll_header_details = findViewById(R.id.ll_header_details);
        tv_cc = findViewById(R.id.tv_cc_layout);
        tv_bcc = findViewById(R.id.tv_bcc_layout);
        tv_full_time = findViewById(R.id.tv_full_time);
        tv_attachment = findViewById(R.id.tv_attachment);
        tv_header_hide = findViewById(R.id.tv_header_hide);
        v_flagged = findViewById(R.id.v_flagged);
        v_move = findViewById(R.id.v_move);
        v_reply = findViewById(R.id.v_reply);
        v_delete = findViewById(R.id.v_delete);
        ll_encrypted = findViewById(R.id.ll_encrypted);
        tv_decrypted = findViewById(R.id.tv_decrypted);
        ll_normal = findViewById(R.id.ll_normal);
        ll_attachments = findViewById(R.id.ll_attachments);
        webView = findViewById(R.id.webView);
        gv_attachment = findViewById(R.id.gv_attachment);


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_textsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setTextZoom();
            }
        });

        // pos is this mail's index in its folder's list, used to disable the arrows at the ends.
        // Example: with three mails and pos 2 only next is disabled; a one-mail list disables both
        // arrows.
        MailFolder mailFolder = MailUIManager.getSelectedAccountManager().getMailFolderForPath(mail.getFolder());
        int pos = mailFolder.getMailList().indexOf(mail);
        if(pos == 0){
            iv_previous.setEnabled(false);
        }
        if(pos ==  mailFolder.getMailList().size() - 1){
            iv_next.setEnabled(false);
        }

        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the pos captured when the view was set up; it points currentMail at the
                // neighbouring mail, starts a fresh instance of this activity for it and finishes
                // this one.
                MailUIManager.currentMail = mailFolder.getMailList().get(pos - 1);
                MailDetailActivity.this.startActivity(MailDetailActivity.getIntent(MailDetailActivity.this));
                finish();
            }
        });
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the previous arrow, taking the mail at pos + 1.
                MailUIManager.currentMail = mailFolder.getMailList().get(pos + 1);
                MailDetailActivity.this.startActivity(MailDetailActivity.getIntent(MailDetailActivity.this));
                finish();
            }
        });



        tv_header_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_header_details.setVisibility(View.VISIBLE);
                tv_header_details.setVisibility(View.GONE);
                ll_to.setVisibility(View.GONE);
            }
        });

        tv_header_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_header_details.setVisibility(View.GONE);
                tv_header_details.setVisibility(View.VISIBLE);
                ll_to.setVisibility(View.VISIBLE);
            }
        });

        v_flagged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always has two entries built from the current state: one read/unread
                // toggle and one flag/unflag toggle.
                List<String> titles = new ArrayList<>();
                if(mail.isReaded()){
                    titles.add(getResources().getString(R.string.mailui_mark_unread));
                }else{
                    titles.add(getResources().getString(R.string.mailui_mark_read));
                }
                if(mail.isFlagged()){
                    titles.add(getResources().getString(R.string.mailui_mark_unflagged));
                }else{
                    titles.add(getResources().getString(R.string.mailui_mark_flagged));
                }


                new ActionDialog.Build(MailDetailActivity.this)
                        .setDatas(titles)
                        .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, String text) {
                        // The choice is matched by its displayed text, so each comparison has to
                        // use the same string resource that was added to the list above; all four
                        // calls share mailOperationListener.
                        if(text.equals(getResources().getString(R.string.mailui_mark_unread))){
                            MailUIManager.getSelectedAccountManager().markMailUnread(mail,mailOperationListener);
                        }else if(text.equals(getResources().getString(R.string.mailui_mark_read))){
                            MailUIManager.getSelectedAccountManager().markMailReaded(mail,mailOperationListener);
                        }else if(text.equals(getResources().getString(R.string.mailui_mark_unflagged))){
                            MailUIManager.getSelectedAccountManager().markMailUnFlagged(mail,mailOperationListener);
                        }else if(text.equals(getResources().getString(R.string.mailui_mark_flagged))){
                            MailUIManager.getSelectedAccountManager().markMailFlagged(mail,mailOperationListener);
                        }
                    }
                }).build().show(MailDetailActivity.this.findViewById(R.id.main));
            }
        });

        v_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SelectMailFolderActivity.getSingleIntent(MailDetailActivity.this);
                startActivityForResult(intent,REQUEST_CODE_MOVE);
            }
        });

        v_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                MailAddress from = mail.getFrom();
                List<MailAddress> toList = mail.getTo();
                List<MailAddress> ccList = mail.getCc();
                // A missing cc list is treated as empty so the size sums below work.
                if(ccList == null){
                    ccList = new ArrayList<>();
                }

                // Reply choices depend on whether the current account sent the mail (exact string
                // match on the mailbox). Own mail: to plus cc of exactly 1 gives only reply,
                // otherwise only reply all. Example: own mail to two people shows reply all alone.
                // Mail from someone else always offers reply, and adds reply all when to plus cc
                // is more than 1.
                if(from.getMailbox().equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())){
                    //发件人是自己时，只有一个收件人显示回复，否则显示全部回复
                    if(toList.size() + ccList.size() == 1){
                        list.add(getResources().getString(R.string.mailui_reply));
                    }else{
                        list.add(getResources().getString(R.string.mailui_reply_all));
                    }
                }else {

                    list.add(getResources().getString(R.string.mailui_reply));
                    if(toList.size() + ccList.size() > 1){
                        list.add(getResources().getString(R.string.mailui_reply_all));
                    }
                }
                // Forward is offered for unencrypted mail, or for encrypted mail once isDecrypted
                // is true.
                if((!mail.isEncrypted()) || isDecrypted){
                    list.add(getResources().getString(R.string.mailui_forward));
                }

                new ActionDialog.Build(MailDetailActivity.this)
                        .setDatas(list)
                        .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int pos, String text) {
                                if(text.equals(getResources().getString(R.string.mailui_reply))){
                                    // Each compose intent receives the current decryption state
                                    // along with the chosen mode.
                                    MailDetailActivity.this.startActivity(WriteMailActivity.getReplyIntent(MailDetailActivity.this,isDecrypted));
                                }else if(text.equals(getResources().getString(R.string.mailui_reply_all))){
                                    MailDetailActivity.this.startActivity(WriteMailActivity.getReplyAllIntent(MailDetailActivity.this,isDecrypted));
                                }else if(text.equals(getResources().getString(R.string.mailui_forward))){
                                    MailDetailActivity.this.startActivity(WriteMailActivity.getForwardIntent(MailDetailActivity.this,isDecrypted));
                                }
                            }
                        }).build().show(MailDetailActivity.this.findViewById(R.id.main));
            }
        });
        v_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder is looked up at click time. In the folder whose order is
                // ORDER_DELETED, a confirmation dialog leads to realDeleteMail; in any other
                // folder deleteMail runs at once. Both close this screen on success and show the
                // error string on failure.
                MailFolder mailFolder = MailUIManager.getSelectedAccountManager().getMailFolderForPath(mail.getFolder());
                //order为6的文件夹彻底删除，需要确认
                if(mailFolder.getOrder() == MailFolder.ORDER_DELETED){
                    List<String> list = new ArrayList<>();
                    list.add(getResources().getString(R.string.mailui_sure_delete));
                    new ActionDialog.Build(MailDetailActivity.this)
                            .setDatas(list)
                            .setDeleteAction(true)
                            .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int pos, String text) {
                                    // The dialog holds a single entry, so any item click counts as
                                    // confirmation.
                                    MailUIManager.getSelectedAccountManager().realDeleteMail(mail,new MailOperationListener() {
                                        @Override
                                        public void onSuccess() {
                                            finish();
                                        }
                                        @Override
                                        public void onFail(int code) {
                                            ToastUtils.showShortToastSafe(ErrorCodeUtil.getErrorString(MailDetailActivity.this,code));
                                        }
                                    });
                                }
                            }).build().show(MailDetailActivity.this.findViewById(R.id.main));
                }else{
                    MailUIManager.getSelectedAccountManager().deleteMail(mail, new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }
                        @Override
                        public void onFail(int code) {
                            ToastUtils.showShortToastSafe(ErrorCodeUtil.getErrorString(MailDetailActivity.this,code));
                        }
                    });
                }

            }
        });

        // Manual decryption, used when the encrypted mail is in the pending-decrypt state shown by
        // initEncryptedMail.
        tv_decrypted.setActionName(R.string.mailui_mail_decrypted);
        tv_decrypted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decryption starts only when UiUtil.transferToKey returns false; when it returns
                // true nothing else happens here.
                if(!UiUtil.transferToKey(MailDetailActivity.this)) {
                    MailDetailActivity.this.tv_decrypted.startLoading();
                    MailUIManager.getSelectedAccountManager().decryptedMail(mail, new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            // The result is posted to the UI thread because it changes isDecrypted
                            // and touches views.
                            MailDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //解密成功
                                    MailDetailActivity.this.isDecrypted = true;
                                    MailDetailActivity.this.tv_decrypted.stopLoading();
                                    // Reuses the plain body path, which hides the encrypted panel
                                    // and shows and loads the body.
                                    initNormalMail();

                                }
                            });
                        }
                        @Override
                        public void onFail(int code) {
                            MailDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //解密失败
                                    MailDetailActivity.this.tv_decrypted.stopLoading();
                                    ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(MailDetailActivity.this,code));
                                }
                            });
                        }
                    });
                }
            }
        });



        //初始化内容的WebView
        webView.setEditorHeight(AutoUtils.getPercentHeightSize(160));
        // The editor is made read-only; it serves only as a display for the HTML body.
        webView.setInputEnabled(false);
        webView.setPadding(10,10,10,10);

        // Opening an unread mail marks it read; the shared listener then refreshes only the flag
        // icon.
        if(!mail.isReaded()){
            MailUIManager.getSelectedAccountManager().markMailReaded(mail,mailOperationListener);
        }
    }

    private void initHeaderData(){
        //主题，无主题的时候显示无标题
        String subject = mail.getSubject();
        // A null or empty subject shows the placeholder string instead.
        if(TextUtils.isEmpty(subject)){
            tv_subject.setText(R.string.mailui_subject_null);
        }else{
            tv_subject.setText(subject);
        }
        //是否存在附件
        if(TextUtils.isEmpty(mail.getAttachmentIds())){
            // The attachment icon is decided by the attachment id string being empty, not by the
            // attachments list used for the grid.
            iv_attachment.setVisibility(View.GONE);
        }else{
            iv_attachment.setVisibility(View.VISIBLE);
        }
        //是否是标识邮件
        if(mail.isFlagged()){
            iv_flagged.setVisibility(View.VISIBLE);
        }else{
            iv_flagged.setVisibility(View.GONE);
        }
        // Final so the avatar click listeners below can capture it.
        final MailAddress from = mail.getFrom();
        //头像
        String headContent = HeadUtil.getHeadContentForMailAddress(from);
        // An empty text avatar means the image avatar is shown; otherwise the text avatar is drawn
        // with a background colour resource chosen by HeadUtil from the address's head colour.
        // Both open the address details for the sender.
        if(TextUtils.isEmpty(headContent)){
            //联系人关系头像
            tv_head.setVisibility(View.GONE);
            iv_head.setVisibility(View.VISIBLE);
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtil.transferToMailaddressDetails(MailDetailActivity.this,from);
                }
            });
        }else{
            //文字头像显示
            tv_head.setVisibility(View.VISIBLE);
            iv_head.setVisibility(View.GONE);
            int color = ContextCompat.getColor(this, HeadUtil.getHeadColor(from.getHeadColor()));
            tv_head.setBackgroundColor(color);
            tv_head.setText(headContent);
            tv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtil.transferToMailaddressDetails(MailDetailActivity.this,from);
                }
            });
        }
        //收件人显示
        List<MailAddress> toList = mail.getTo();
        // Every recipient is added to the expanded list, while the short row prefers the current
        // account: mailboxes are compared case-insensitively and the last match wins. With no
        // match, tv_to is left unchanged. getTo is iterated without a null check.
        String currentMailBox = MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox();
        //显示的收件人地址，优先显示自己
        String toShowString = null;
        for(MailAddress mailAddress : toList){
            if(mailAddress.getMailbox().toLowerCase().equals(currentMailBox.toLowerCase())){
                toShowString = mailAddress.getShowName();
            }
            addAddressSubView(tv_to_details,mailAddress);
        }
        if(!TextUtils.isEmpty(toShowString)){
            tv_to.setText(toShowString);
        }
        //时间显示,显示友好时间
        final Date mailDate = mail.getDate();
        // Short friendly time here; the full form goes to tv_full_time in initDetailsHeaderData.
        tv_time.setText(DateUtil.getShowMailTime(mailDate));
        //邮件头详情部分
        initDetailsHeaderData();
        // All three body sections start hidden and each branch reveals what applies; on the
        // encrypted path they stay hidden until the encrypted details arrive.
        ll_encrypted.setVisibility(View.GONE);
        ll_normal.setVisibility(View.GONE);
        ll_attachments.setVisibility(View.GONE);
        if(mail.isEncrypted()){
            //加密

                initEncryptedMail();

        }else{
            //非加密
            initNormalMail();

        }
    }

    //邮件头详情
    private void initDetailsHeaderData(){
        //cc
        List<MailAddress> ccList = mail.getCc();
        // The cc and bcc rows are hidden when their list is null or empty; otherwise each address
        // is appended as a clickable sub view.
        if(ccList != null && !ccList.isEmpty()){
            tv_cc_parent.setVisibility(View.VISIBLE);
            for(MailAddress mailAddress : ccList){
                addAddressSubView(tv_cc,mailAddress);
            }
        }else{
            tv_cc_parent.setVisibility(View.GONE);
        }
        //密送
        List<MailAddress> bccList = mail.getBcc();
        if(bccList != null  && !bccList.isEmpty()){
            tv_bcc_parent.setVisibility(View.VISIBLE);
            for(MailAddress mailAddress : bccList){
                addAddressSubView(tv_bcc,mailAddress);
            }
        }else{
            tv_bcc_parent.setVisibility(View.GONE);
        }

        //附件
        List attachments = mail.getAttachments();
        if(attachments != null && !attachments.isEmpty()){
            // The attachment count is shown as text, so a null or empty list gives "0".
            tv_attachment.setText("" + attachments.size());
        }else{
            tv_attachment.setText("0");
        }
        //详细时间
        tv_full_time.setText(DateUtil.getFullMailTime1(mail.getDate()));
    }

    /**
     * Each address becomes a MailAddressView. Clicking it reads the address back from the clicked
     * view and opens contact editing prefilled with that address.
     */
    private void addAddressSubView(LinearLayout parentLayout,MailAddress mailAddress){
        MailAddressView mailAddressView = new MailAddressView(getBaseContext());
        mailAddressView.setMailAddress(mailAddress);
        parentLayout.addView(mailAddressView);
        mailAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailAddress mailAddress = ((MailAddressView) v).getMailAddress();
                MailDetailActivity.this.startActivity(EditContactActivity.getAddFromMailaddressIntent(MailDetailActivity.this,mailAddress));
            }
        });
    }

    private void initEncryptedMail(){

        // Loads the encrypted details, then branches on the UI thread. An auto-decrypted mail is
        // marked decrypted and shown. If the server config forces the key, the sections stay
        // hidden and decryption starts at once unless transferToKey returns true. Otherwise the
        // pending-decrypt panel appears for the manual button.
        MailUIManager.getSelectedAccountManager().getEncryptedMailDetail(mail,new MailOperationListener() {
            @Override
            public void onSuccess() {
                MailDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //如果是自动解密
                        if(mail.isAutoDecrypted()){
                            isDecrypted = true;
                            initNormalMail();
                            //如果不是自动解密，需要看是否是强制解密
                        }else if(MailUIManager.getSelectedAccountManager().getMailServerConfig().isForceKey()){
                            ll_encrypted.setVisibility(View.GONE);
                            ll_normal.setVisibility(View.GONE);
                            //强制秘钥
                            if (!UiUtil.transferToKey(MailDetailActivity.this)) {
                                // Forced-key decryption runs without the loading button; failure
                                // leaves all body sections hidden and only shows the error string.
                                MailUIManager.getSelectedAccountManager().decryptedMail(mail, new MailOperationListener() {
                                    @Override
                                    public void onSuccess() {
                                        MailDetailActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //解密成功
                                                MailDetailActivity.this.isDecrypted = true;
                                                initNormalMail();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(int code) {
                                        MailDetailActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //解密失败
                                                ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(MailDetailActivity.this, code));

                                            }
                                        });
                                    }
                                });
                            }
                        }else{
                            //非解密也非强制秘钥为待解密状态
                            ll_encrypted.setVisibility(View.VISIBLE);
                            ll_normal.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code) {
                ToastUtils.showShortToastSafe(ErrorCodeUtil.getErrorString(MailDetailActivity.this,code));
            }
        });

    }

    private AttachmentsAdapter attachmentsAdapter;
    /**
     * Shows the plain body. If body text is already present it is rendered at once; otherwise
     * getMailContent runs first. In both cases inline attachments are then fetched, and the HTML
     * is reloaded through loadDataWithBaseURL once they arrive.
     */
    private void initNormalMail(){
        ll_encrypted.setVisibility(View.GONE);
        ll_normal.setVisibility(View.VISIBLE);
        ll_attachments.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(mail.getBodyText())){
            webView.setHtml(mail.getBodyText());
            // In this branch a failed inline attachment fetch is silent and the first render
            // stays, while the fetched-content branch below shows a toast.
            MailUIManager.getSelectedAccountManager().getMailInlineAttachment(mail, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    //内联附件获取后重新加载正文
                    webView.loadDataWithBaseURL(null, mail.getBodyText(), "text/html", "utf-8", null);
                }

                @Override
                public void onFail(int code) {

                }
            });

        }else{
            //没有内容需要去获取一下
            MailUIManager.getSelectedAccountManager().getMailContent(mail, new MailOperationListener() {
                @Override
                public void onSuccess() {
                    webView.setHtml(mail.getBodyText());
                    MailUIManager.getSelectedAccountManager().getMailInlineAttachment(mail, new MailOperationListener() {
                        @Override
                        public void onSuccess() {
                            //内联附件获取后重新加载正文
                            webView.loadDataWithBaseURL(null, mail.getBodyText(), "text/html", "utf-8", null);
                        }

                        @Override
                        public void onFail(int code) {
                            ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(MailDetailActivity.this,code));
                        }
                    });
                }

                @Override
                public void onFail(int code) {
                    ToastUtils.showShortToastSafe(ErrorCodeUtil.getErrorString(MailDetailActivity.this,code));
                }
            });
        }

        // The attachment grid does not wait for the body: it is built from the current list, and
        // the adapter is kept for the refresh in onResume.
        if( mail.getAttachments() != null && !mail.getAttachments().isEmpty()){
            ll_attachments.setVisibility(View.VISIBLE);
            attachmentsAdapter = new AttachmentsAdapter(this, mail.getAttachments());
            gv_attachment.setAdapter(attachmentsAdapter);
        }
    }


    /**
     * Shared by all read and flag operations; on success it refreshes only the flag icon from
     * mail.isFlagged, and a read-state change causes no visible update here.
     */
    private MailOperationListener mailOperationListener = new MailOperationListener() {
        @Override
        public void onSuccess() {
            //重新设置一下数据
            MailDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mail.isFlagged()){
                        iv_flagged.setVisibility(View.VISIBLE);
                    }else{
                        iv_flagged.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onFail(int code) {
            ToastUtils.showShortToastSafe(ErrorCodeUtil.getErrorString(MailDetailActivity.this,code));
        }
    };




    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the folder picker's result is acted on: RESULT_OK closes this screen, while a
        // cancelled pick or any other request leaves it open.
        if(resultCode ==  Activity.RESULT_OK ){
            if(requestCode == REQUEST_CODE_MOVE){
                finish();
            }
        }
    }
}
