/*
 * Builds the side menu as one flat list: all account rows first, then a single add-account row,
 * then one row per folder. getTypeForPos maps a position to its row kind and getView offsets into
 * the folder list by accounts.size() + 1. Tapping an account either opens the info screen for the
 * selected account or switches accounts and broadcasts the change; tapping a folder asks the
 * fragment to change folder and redraws so the highlight is recomputed against the fragment's
 * currentFolderPath.
 */
package com.galvenia.mailui.mail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.HeadUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.AccountInfoActivity;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.util.MailFolderUtil;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.widget.CircleTextView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 邮件列表左侧的菜单列表适配器
 */
public class MenuAdapter extends BaseAdapter {

    private List<MailFolder> mailFolders;
    private List<String> accounts;
    private Context context;
    private MailFragment mailFragment;

    public MenuAdapter(MailFragment mailFragment, List<String> accounts, List<MailFolder> folders) {
        this.mailFragment = mailFragment;
        this.accounts = accounts;
        this.context = mailFragment.getContext();
        this.mailFolders = folders;
    }

    @Override
    public int getCount() {
        // Accounts, plus one add-account row, plus folders. Example: 2 accounts and 5 folders give
        // 8 rows, with positions 0–1 accounts, 2 the add row, and 3–7 folders.
        return accounts.size() + mailFolders.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound directly from the two lists, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated each time; rows use three different
        // layouts and no view types are declared, so a reused view could carry the wrong layout.
        View view;
        int type = getTypeForPos(position);
        if (type == TYPE_ACCOUNT) {
            view = LayoutInflater.from(context).inflate(R.layout.mailui_item_menu_account, null, false);
            initAccountView(view, accounts.get(position));
        } else if (type == TYPE_ACCOUNT_ADD) {
            view = LayoutInflater.from(context).inflate(R.layout.mailui_item_menu_add_account, null, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtil.transferToLogin(context);
                }
            });
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.mailui_item_menu_folder, null, false);
            // Folder index is the position minus the account rows and the add row; with 2
            // accounts, position 3 maps to folder 0.
            initFolderView(view, mailFolders.get(position - accounts.size() - 1));
        }
        AutoUtils.auto(view);
        return view;
    }

    /**
     * 初始化邮箱账户Item
     *
     * @param view     ItemView
     * @param mailbox  邮箱地址
     */
    private void initAccountView(View view, final String mailbox) {
        CircleTextView tv_head = (CircleTextView) view.findViewById(R.id.tv_head);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        TextView tv_mailbox = (TextView) view.findViewById(R.id.tv_mailbox);
        ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);

        tv_mailbox.setText(mailbox);
        if (MailUIManager.isSelectedMailbox(mailbox)) {
            iv_selected.setVisibility(View.VISIBLE);
        } else {
            iv_selected.setVisibility(View.GONE);
        }
        // The account's info is read only for its head color; the head text comes from the mailbox
        // string.
        AccountInfo accountInfo = MailUIManager.getAccountManager(mailbox).getAccountInfo();
        String headContent = HeadUtil.getHeadContentForMailbox(mailbox);
        if (TextUtils.isEmpty(headContent)) {
            tv_head.setVisibility(View.GONE);
            iv_head.setVisibility(View.VISIBLE);
        } else {
            tv_head.setVisibility(View.VISIBLE);
            iv_head.setVisibility(View.GONE);
            tv_head.setBackgroundColor(ContextCompat.getColor(context, HeadUtil.getHeadColor(accountInfo.getHeadColor())));
            tv_head.setText(headContent);

        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-selected account opens its info screen; tapping another one
                // switches to it first. The config checks read getSelectedAccountManager after
                // changeAccount, so they apply to the newly chosen account. If it forces a key or
                // reinforced auth, the key screen opens, and the change broadcast is sent in
                // either case.
                if (MailUIManager.isSelectedMailbox(mailbox)) {
                    mailFragment.startActivity(AccountInfoActivity.getIntent(context));
                } else {
                    MailUIManager.changeAccount(mailbox);
                    if (MailUIManager.getSelectedAccountManager().getMailServerConfig().isForceKey() || MailUIManager.getSelectedAccountManager().getMailServerConfig().isReinforceAuth()) {
                        UiUtil.transferToKeyChangeAccount(mailFragment.getActivity());
                    }
                    LocalBroadcastUtil.sendAccountChangeBroadcast();
                }
            }
        });
    }

    /**
     * 初始化邮箱文件夹Item
     *
     * @param view Itemview
     * @param mailFolder 邮箱账户文件夹实体类
     */
    private void initFolderView(View view, final MailFolder mailFolder) {
        View ll_content = view.findViewById(R.id.ll_content);
        ImageView iv_folder_icon = (ImageView) view.findViewById(R.id.iv_folder_icon);
        TextView tv_folder = (TextView) view.findViewById(R.id.tv_folder);

        iv_folder_icon.setImageResource(MailFolderUtil.getIcon(mailFolder));
        tv_folder.setText(MailFolderUtil.getName(mailFolder));
        // The folder is highlighted when its path equals the fragment's currentFolderPath.
        if (mailFolder.getPath().equals(mailFragment.currentFolderPath)) {
            ll_content.setSelected(true);
        } else {
            ll_content.setSelected(false);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the fragment changes folder, the whole menu redraws so the highlight is
                // recomputed for every folder row.
                mailFragment.changeFolder(mailFolder.getPath());
                notifyDataSetChanged();
            }
        });
    }

    private static final int TYPE_ACCOUNT = 0;
    private static final int TYPE_ACCOUNT_ADD = 1;
    private static final int TYPE_FOLDER = 2;
    private static final int TYPE_FOLDER_ADD = 3;

    /**
     * Positions below accounts.size() are accounts, the position equal to it is the add-account
     * row, and every higher position is a folder. With no accounts, position 0 is the add row.
     */
    private int getTypeForPos(int pos) {
        if (pos < accounts.size()) {
            return TYPE_ACCOUNT;
        } else if (pos == accounts.size()) {
            return TYPE_ACCOUNT_ADD;
        } else {
            return TYPE_FOLDER;
        }
    }
}
