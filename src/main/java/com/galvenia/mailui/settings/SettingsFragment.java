/*
 * Main settings tab. init binds each row to its action: opening the account list, other settings,
 * QR, app lock or about screens; showing an in-preparation toast; or confirming and then deleting
 * the cached mail files. initData adds up the sizes of the four mail cache directories into
 * tv_clear and shows or hides the QR row from a channel flag. It runs on every resume and whenever
 * the fragment becomes visible again. The gesture-lock row and a test-mode long-press readout
 * depend on static flags that are read once, in init.
 */
package com.galvenia.mailui.settings;

import android.view.View;
import android.widget.TextView;

import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.utils.ChannelUtil;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.maillibrary.utils.MailDirUtils;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.AccountListActivity;
import com.galvenia.mailui.applock.ApplockActivity;
import com.galvenia.mailui.base.BaseFragment;
import com.galvenia.mailui.qrcode.QRCodeResultActivity;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.widget.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment {

    private View ll_mailbox;// 邮箱设置
    private View ll_other;// 其他设置
    private View ll_qrcode;// 扫码二维码
    private View ll_protect;// 手势密码
    private View ll_language;// 语言设置
    private View ll_clear;// 清空缓存
    private View ll_update;// 版本更新
    private View ll_feedback;// 问题反馈
    private View ll_about;// 关于
    private TextView tv_clear;
    private View v_space_2;

    @Override
    public int getContentViewID() {
        return R.layout.mailui_fragment_settings;
    }

    @Override
    public void init() {
        ll_mailbox = rootView.findViewById(R.id.ll_mailbox);
        ll_mailbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(AccountListActivity.getIntent(activity));
            }
        });

        ll_other = rootView.findViewById(R.id.ll_other);
        ll_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(OtherSettingsActivity.getIntent(activity));
            }
        });

        ll_qrcode = rootView.findViewById(R.id.ll_qrcode);
        ll_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QRCodeResultActivity is started only when UiUtil.transferToKey returns false.
                if (!UiUtil.transferToKey(activity)) {
                    startActivity(QRCodeResultActivity.getIntent(activity));
                }
            }
        });

        ll_protect = rootView.findViewById(R.id.ll_protect);
        ll_protect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ApplockActivity.getIntent(activity));
            }
        });

        ll_language = rootView.findViewById(R.id.ll_language);
        ll_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showLongToast("该功能准备中...");
            }
        });

        ll_clear = rootView.findViewById(R.id.ll_clear);
        ll_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers a single action, so position 0 is the only choice that clears
                // anything.
                List<String> actions = new ArrayList<>();
                actions.add(getResources().getString(R.string.mailui_settings_clear));
                new ActionDialog.Build(activity)
                        .setDatas(actions)
                        .setDeleteAction(true)
                        .setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int pos, String action) {
                                if (pos == 0) {
                                    // Empties the same four directories that initData measures; a
                                    // new cache directory has to be added to both places or the
                                    // size shown and the data cleared will disagree.
                                    FileUtils.deleteAllInDir(MailDirUtils.getMailContentPath(activity));
                                    FileUtils.deleteAllInDir(MailDirUtils.getMailAttachmentPath(activity));
                                    FileUtils.deleteAllInDir(MailDirUtils.getMailEncryptedPath(activity));
                                    FileUtils.deleteAllInDir(MailDirUtils.getMailInlineAttachmentPath(activity));
                                    // The label is set to zero directly instead of measuring the
                                    // directories again; initData replaces it with a measured
                                    // value on the next refresh.
                                    tv_clear.setText("0.00B");
                                }
                            }
                        }).build().show(rootView.findViewById(R.id.main));
            }
        });

        ll_update = rootView.findViewById(R.id.ll_update);
        ll_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showLongToast("该功能准备中...");
            }
        });

        ll_feedback = rootView.findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showLongToast("该功能准备中...");
            }
        });

        ll_about = rootView.findViewById(R.id.ll_about);
        ll_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AboutActivity.getIntent(activity));
            }
        });

        tv_clear = (TextView) rootView.findViewById(R.id.tv_clear);
        v_space_2 = rootView.findViewById(R.id.v_space_2);

        // The gesture-lock row is hidden once, here, and stays hidden. The QR row is different:
        // initData checks its flag again on every refresh.
        if (!ChannelUtil.GESTURE_PROTECT) {
            ll_protect.setVisibility(View.GONE);
        }

        // Only in test mode, a long press on the other-settings row shows the account's key type
        // and sign settings in a toast. Returning true consumes the long press, and a normal tap
        // still opens the screen.
        if (MailUIManager.testMode) {
            ll_other.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AccountInfo accountInfo = MailUIManager.getSelectedAccountManager().getAccountInfo();
                    ToastUtils.showLongToast("keyType: " + accountInfo.getKeyType()
                            + " signScan: " + accountInfo.getSignScan()
                            + " signServer: " + accountInfo.getSignServer());
                    return true;
                }
            });
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onResume does not run when a fragment is only hidden and shown again, so this refresh
        // keeps the cache size and QR row current each time the tab returns.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // Adds up the raw byte counts of the four directories: for example 1024 + 0 + 2048 + 0 =
        // 3072 bytes, which byte2FitMemorySize then formats for display.
        long size = FileUtils.getDirLength(MailDirUtils.getMailContentPath(activity))
                + FileUtils.getDirLength(MailDirUtils.getMailInlineAttachmentPath(activity))
                + FileUtils.getDirLength(MailDirUtils.getMailAttachmentPath(activity))
                + FileUtils.getDirLength(MailDirUtils.getMailEncryptedPath(activity));

        tv_clear.setText(FileUtils.byte2FitMemorySize(size));

        if (ChannelUtil.QRCODE) {
            ll_qrcode.setVisibility(View.VISIBLE);
        } else {
            ll_qrcode.setVisibility(View.GONE);
        }
    }
}
