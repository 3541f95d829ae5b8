/*
 * Lists every stored mail account plus a trailing "add mailbox" row, and works in one of two modes
 * chosen by the to_main extra. In settings mode the back button closes the screen, and tapping an
 * account opens AccountInfoActivity for it. In to_main mode the back button is hidden and accounts
 * that need a key but have none are marked. Tapping an account there either opens key download or
 * switches to that account and goes to the main screen, and the list closes in both cases. The
 * adapter builds its rows from the datas list fetched in onCreate and redraws them on each
 * onResume.
 */
package com.galvenia.mailui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.key.KeyActivity;
import com.galvenia.mailui.util.UiUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class AccountListActivity extends BaseTopbarActivity {
    private static final String KEY_TO_MAIN = "to_main"; //是否转到主界面
    /**
     * Mailbox addresses in adapter order, fetched once in onCreate; row i shows datas.get(i).
     */
    private List<String> datas;
    private ListView listView;
    private AccountAdapter adapter;
    /**
     * Read once in onCreate; it decides whether the back button shows, how rows are labelled and
     * what a row tap does.
     */
    private boolean toMain = false;

    /**
     * 选择账号后跳转到主界面
     */
    public static Intent getToMainIntent(Context context) {
        Intent intent = new Intent(context, AccountListActivity.class);
        intent.putExtra(KEY_TO_MAIN, true);
        return intent;
    }

    /**
     * 跳转到设置页面
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, AccountListActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_account_list);
        toMain = getIntent().getBooleanExtra(KEY_TO_MAIN, false);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.mailui_settings_mailbox);
        View iv_back = findViewById(R.id.iv_back);
        // In to_main mode there is no back path, so the user must pick an account or add one.
        if(toMain) {
            iv_back.setVisibility(View.GONE);
        } else {
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountListActivity.this.finish();
                }
            });
        }
        listView = (ListView) findViewById(R.id.listview);
        datas = MailUIManager.getAccounts();
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row, and getView queries each account's key status again, so the
        // missing-key marker reflects any change made on another screen.
        adapter.notifyDataSetChanged();
    }

    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row more than the accounts, for the add-mailbox entry; for example, 2 accounts
            // give 3 rows, positions 0 and 1 for the accounts and 2 for the add row; with no
            // accounts only the add row shows.
            return datas.size()+1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from datas in getView, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused, so each row's
            // text, color, arrow and listener are all set from scratch below.
            convertView = LayoutInflater.from(AccountListActivity.this).inflate(R.layout.mailui_item_account, null,false);
            AutoUtils.auto(convertView);
            TextView tv_mailbox = (TextView) convertView.findViewById(R.id.tv_mailbox);
            ImageView iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            // A position equal to datas.size() is the trailing add row.
            if(position == datas.size()) {
                tv_mailbox.setText(R.string.mailui_add_mailbox);
                tv_mailbox.setTextColor(getResources().getColor(R.color.mailui_main_color_blue));
                iv_arrow.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.transferToLogin(AccountListActivity.this);
                        // Login is started first; in to_main mode this list then closes, while in
                        // settings mode it stays underneath.
                        if(toMain) {
                            AccountListActivity.this.finish();
                        }
                    }
                });
            } else {
                if(toMain) {
                    AccountManager accountManager = MailUIManager.getAccountManager(datas.get(position));
                    // An account is marked as missing its key when its server config forces a key
                    // or requires reinforced auth and its key status is KEY_STATUS_NULL; the tap
                    // handler below uses the same test, so the two must change together.
                    if((accountManager.getMailServerConfig().isForceKey() || accountManager.getMailServerConfig().isReinforceAuth())
                            && accountManager.getKeyStatus() == AccountManager.KEY_STATUS_NULL) {
                        tv_mailbox.setText(datas.get(position) + getResources().getString(R.string.mailui_key_null));
                    } else {
                        tv_mailbox.setText(datas.get(position));
                    }
                } else {
                    tv_mailbox.setText(datas.get(position));
                }
                tv_mailbox.setTextColor(getResources().getColor(R.color.mailui_tv_color_deep));
                iv_arrow.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(toMain) {
                            // position is final and captured, so the tap looks up whichever
                            // account is at that index in datas when the tap happens.
                            AccountManager accountManager = MailUIManager.getAccountManager(datas.get(position));
                            if((accountManager.getMailServerConfig().isForceKey() || accountManager.getMailServerConfig().isReinforceAuth())
                                    && accountManager.getKeyStatus() == AccountManager.KEY_STATUS_NULL) {
                                // 跳转到下载密钥界面
                                startActivity(KeyActivity.getDownloadToMainIntent(AccountListActivity.this, datas.get(position)));
                            } else {
                                // 跳转到主页
                                MailUIManager.changeAccount(datas.get(position));
                                // changeAccount is called before transferToMain, so the switch is
                                // made before the main screen is started.
                                UiUtil.transferToMain(AccountListActivity.this);
                            }
                            // Finishing in both branches removes this list from the back stack
                            // once a choice is made in to_main mode.
                            AccountListActivity.this.finish();
                        } else {
                            // 跳转到账号管理设置页面
                            startActivity(AccountInfoActivity.getIntent(AccountListActivity.this, datas.get(position)));
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
