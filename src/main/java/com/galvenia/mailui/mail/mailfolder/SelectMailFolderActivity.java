/*
 * Lets the user choose a destination folder for moving one or more mails, or create a new folder
 * first. onCreate collects the mails to move. In single mode that is MailUIManager.currentMail; in
 * multi mode it is the checked mails in that mail's folder. It then builds datas from the
 * account's folders, minus the source folder and folders ordered as drafts, flagged or deleted.
 * The inner adapter reads datas directly and adds a trailing "add folder" row. Tapping a folder
 * moves the mails and finishes with RESULT_OK; tapping the add row validates a name with
 * checkFolderName, creates the folder and appends it to datas.
 */
package com.galvenia.mailui.mail.mailfolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.listener.CreateMailFolderListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.MailFolderUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.widget.dialog.InputDialog;
import com.galvenia.mailui.widget.dialog.LoadingDialog;
import com.galvenia.mailui.widget.dialog.SimpleDialogClickListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMailFolderActivity extends BaseTopbarActivity {

    /**
     * Intent extra key: true moves only MailUIManager.currentMail, false moves every checked mail
     * in that mail's folder.
     */
    private static final String KEY_SINGLE = "single";
    private View iv_back;
    private TextView tv_title;
    private ListView listview;

    private LoadingDialog loadingDialog;
    private SelectMailFolderAdapter adapter;

    /**
     * Destination folders, shared by the activity and the adapter. It is filled once in onCreate,
     * and each folder created through the add row is appended to it.
     */
    private List<MailFolder> datas;

    /**
     * Builds an Intent for moving just the mail held in MailUIManager.currentMail, so that field
     * must be set before starting.
     */
    public static Intent getSingleIntent(Context context) {
        Intent intent = new Intent(context, SelectMailFolderActivity.class);
        intent.putExtra(KEY_SINGLE, true);
        return intent;
    }

    /**
     * Builds an Intent for moving the checked mails of the current mail's folder; currentMail
     * still picks which folder is scanned.
     */
    public static Intent getMultiIntent(Context context) {
        Intent intent = new Intent(context, SelectMailFolderActivity.class);
        intent.putExtra(KEY_SINGLE, false);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_select_mailfolder);
        loadingDialog = new LoadingDialog(this);
        iv_back = findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (ListView) findViewById(R.id.listview);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(R.string.mailui_move_to);

        // An Intent without the extra falls back to single mode.
        boolean single = getIntent().getBooleanExtra(KEY_SINGLE, true);

        List<Mail> mails = new ArrayList<>();
        LogUtil.i("-----选择文件夹界面----- " + single);
        if (single) {
            mails.add(MailUIManager.currentMail);
        } else {
            // Multi mode looks up the folder through the current mail's folder path, so
            // currentMail must be non-null here too.
            MailFolder mailFolder = MailUIManager.getSelectedAccountManager().getMailFolderForPath(MailUIManager.currentMail.getFolder());
            LogUtil.i("-----选择文件夹界面---多选-- "+mailFolder.getName());
            for (Mail mail : mailFolder.getMailList()) {
                // Check flags are cleared as mails are collected, so the selection is gone even if
                // the user then backs out without moving.
                if (mail.isCheck()) {
                    mail.setCheck(false);
                    mails.add(mail);
                }
            }
        }

        // Nothing to move closes the screen at once, without setResult, so the caller gets the
        // default RESULT_CANCELED.
        if (mails.isEmpty()) {
            finish();
            return;
        }

        // The first mail's folder is taken as the source for the whole batch.
        String path = mails.get(0).getFolder();

        datas = new ArrayList<>();
        for (MailFolder mailFolder : MailUIManager.getSelectedAccountManager().getMailFolderList()) {
            // Exact path match drops the source folder, so mails can't be "moved" to where they
            // already are.
            if (mailFolder.getPath().equals(path)) {
                continue;
            }

            // special folders that mails can't be moved to
            if (mailFolder.getOrder() == MailFolder.ORDER_DRAFTS
                    || mailFolder.getOrder() == MailFolder.ORDER_FLAGGED
                    || mailFolder.getOrder() == MailFolder.ORDER_DELETED
            ) {
                continue;
            }

            datas.add(mailFolder);
        }


        // The adapter gets the mails to move; it reads the folder list from the outer datas field
        // rather than a copy.
        adapter = new SelectMailFolderAdapter(this, mails);
        listview.setAdapter(adapter);
    }

    /**
     * Returns false and shows a toast when the name is taken. It compares exactly, with case,
     * first against all the account's folders, the source folder included, and then against the
     * localized built-in folder names.
     */
    private boolean checkFolderName(String name) {
        for (MailFolder mailFolder : MailUIManager.getSelectedAccountManager().getMailFolderList()) {
            if (mailFolder.getName() != null && mailFolder.getName().equals(name)) {
                ToastUtils.showShortToast(R.string.mailui_tips_folder_name_exists);
                return false;
            }
        }
        if (name.equals(getResources().getString(R.string.mailui_folder_inbox))
                || name.equals(getResources().getString(R.string.mailui_folder_flagged))
                || name.equals(getResources().getString(R.string.mailui_folder_sent))
                || name.equals(getResources().getString(R.string.mailui_folder_draft))
                || name.equals(getResources().getString(R.string.mailui_folder_junk))
                || name.equals(getResources().getString(R.string.mailui_folder_delete))
        ) {
            ToastUtils.showShortToast(R.string.mailui_tips_folder_name_exists);
            return false;
        }

        return true;
    }

    /**
     * Renders one row per destination folder plus a final "add folder" row; its click handlers
     * start the move or the folder creation.
     */
    private class SelectMailFolderAdapter extends BaseAdapter {
        private Activity context;
        private List<Mail> mails;

        public SelectMailFolderAdapter(Activity context, List<Mail> mails) {
            this.context = context;
            this.mails = mails;
        }

        @Override
        public int getCount() {
            // The extra row is the "add folder" entry. For example, 3 folders give 4 rows:
            // positions 0–2 are folders and position 3 is the add row. An empty datas still shows
            // the add row.
            return datas.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row's
            // listeners capture that call's position.
            View view = LayoutInflater.from(context).inflate(R.layout.mailui_item_mailfolder, null, false);
            AutoUtils.auto(view);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

            // The position just past the last folder is the "add folder" row.
            if (position == datas.size()) {
                tv_name.setText(R.string.mailui_add_folder);
                tv_name.setTextColor(context.getResources().getColor(R.color.mailui_main_color_blue));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The name is limited to 10 characters and the input box starts empty.
                        new InputDialog.Build(context)
                                .setContentLimit(10)
                                .setContent("")
                                .setTitle(context.getResources().getString(R.string.mailui_input_folder_name))
                                .setDialogClickListener(new SimpleDialogClickListener() {
                                    @Override
                                    public void onRightButtonClickFromEdit(Dialog dialog, String text) {
                                        super.onRightButtonClickFromEdit(dialog, text);

                                        // Empty input is dropped silently, with no toast.
                                        if (TextUtils.isEmpty(text)) {
                                            return;
                                        }

                                        // Name clashes are rejected before any request is made;
                                        // checkFolderName shows the toast itself.
                                        if (!checkFolderName(text)) {
                                            return;
                                        }

                                        loadingDialog.show();
                                        // A created folder is appended to the end of datas, so it
                                        // appears just above the add row. Nothing is moved into it
                                        // until the user taps it.
                                        MailUIManager.getSelectedAccountManager().createMailFolder(text, new CreateMailFolderListener() {
                                            @Override
                                            public void onSuccess(MailFolder createdMailFolder) {
                                                loadingDialog.hide();
                                                datas.add(createdMailFolder);
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFail(final int errorCode) {
                                                // Dialog and toast work is posted to the UI thread
                                                // before touching views from the failure callback.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingDialog.hide();
                                                        ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(context, errorCode));
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })
                                .build()
                                .show();

                    }
                });
            } else {
                // The label comes from MailFolderUtil.getName, not directly from the folder's name
                // field.
                tv_name.setText(MailFolderUtil.getName(datas.get(position)));
                tv_name.setTextColor(context.getResources().getColor(R.color.mailui_tv_color_deep));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        // Moves the whole collected mail list to the tapped folder. On success,
                        // RESULT_OK tells the caller to refresh; on failure, the screen stays open
                        // so another folder can be chosen.
                        MailUIManager.getSelectedAccountManager().moveMailToOtherFolder(mails, datas.get(position), new MailOperationListener() {
                            @Override
                            public void onSuccess() {
                                loadingDialog.hide();
                                setResult(Activity.RESULT_OK);
                                context.finish();
                            }

                            @Override
                            public void onFail(final int errorCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.hide();
                                        ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(context, errorCode));
                                    }
                                });
                            }
                        });

                    }
                });
            }

            return view;
        }
    }
}
