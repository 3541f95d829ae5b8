/*
 * Shows the mail list for the selected account's current folder, with a side drawer of accounts
 * and folders, pull-to-refresh, a filter header and an edit mode for batch mark, move and delete.
 * init finds the views and ends with changeAccount, which resets the folder path, fills in the
 * account and folder, and then either loads folder data at once or leaves it for onResume when the
 * server config asks for reinforced auth. Work is sent to the selected account manager from
 * MailUIManager, and most of its callbacks post their view updates through a main-looper handler.
 * checkCount is shared by the edit-mode methods, checkMail and the bottom bar, and
 * currentFolderPath with currentMailFolder decides which folder every load, refresh and search
 * uses.
 */
package com.galvenia.mailui.mail;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.galvenia.maillibrary.listener.GetMailsListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.model.entity.AccountInfo;
import com.galvenia.maillibrary.model.entity.Mail;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.ChannelUtil;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseFragment;
import com.galvenia.mailui.mail.mailfolder.SelectMailFolderActivity;
import com.galvenia.mailui.mail.writemail.WriteMailActivity;
import com.galvenia.mailui.qrcode.QRCodeResultActivity;
import com.galvenia.mailui.search.SearchMailsActivity;
import com.galvenia.mailui.util.MailFolderUtil;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.util.UiUtil;
import com.galvenia.mailui.util.UpdateTimeUtil;
import com.galvenia.mailui.widget.dialog.ActionDialog;
import com.galvenia.mailui.widget.dialog.LoadingDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class MailFragment extends BaseFragment {

    /**
     * View references found once in init and then toggled by the click handler, the drawer
     * listener and the edit and filter mode methods.
     */
    private View iv_menu_open, v_bottom_line, v_bottom, iv_qrcode, iv_filter, iv_search, iv_write_mail, iv_menu_close,
            ll_top_editmode, ll_top_menu_open, ll_top_menu_close;
    private TextView tv_all_selected, tv_cancel, tv_selected_count, tv_folder, tv_mailbox;
    private RelativeLayout v_flagged, v_move, v_reply, v_delete;
    private MailAdapter mailAdapter;
    /**
     * Mailbox of the account last shown; onResume only refreshes anything when this still equals
     * the selected account's mailbox.
     */
    private String currentMailbox;
    private MenuAdapter menuAdapter;
    private DrawerLayout drawer_layout;
    private ListView left_drawer, listview;
    private PullRefreshLayout pullrefreshlayout;
    private View emptyView;
    private MailFolder currentMailFolder;
    /**
     * Path of the folder on screen; null or empty makes setFolderInfo fall back to the first
     * folder of the account's list.
     */
    public String currentFolderPath;
    /**
     * Number of checked mails in edit mode: openEditMode sets 1, checkMail moves it by one,
     * select-all sets it to the full list size and closeEditMode resets it to 0.
     */
    private int checkCount = 0;
    /**
     * Bound to the main looper so listener callbacks, which may arrive on other threads, can post
     * their view changes to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while the filter header is attached to the list; closeFilterMode checks it so the
     * header is only removed after openFilterMode added it.
     */
    private boolean filterMode = false;
    /**
     * Set by changeAccount when the server config requires reinforced auth; onResume consumes it
     * once to run the full folder update instead of a plain refresh.
     */
    private boolean needUpdateForReinforceAuth = false;
    private LoadingDialog loadingDialog;
    private View filterView;
    private View tv_filter_unread;
    private View tv_filter_flagged;
    private View tv_filter_attachment;

    /**
     * Values handed to MailAdapter.setFilterMode; FILTER_MODE_NULL clears the filter, the other
     * three are set by the filter header buttons.
     */
    public static final int FILTER_MODE_NULL = -1;
    public static final int FILTER_MODE_UNREAD = 1;
    public static final int FILTER_MODE_FLAGGED = 2;
    public static final int FILTER_MODE_ATTACHMENT = 3;


    /**
     * openEditMode and closeEditMode call this without a null check, so it has to be set before
     * edit mode is ever toggled.
     */
    private OnEditModeChangeListener onEditModeChangeListener;

    public void setOnEditModeChangeListener(OnEditModeChangeListener onEditModeChangeListener) {
        this.onEditModeChangeListener = onEditModeChangeListener;
    }

    public interface OnEditModeChangeListener {
        void onChange(boolean editMode);
    }

    @Override
    public int getContentViewID() {
        return R.layout.mailui_fragment_mail;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is refreshed if the selected account changed since this fragment last ran
        // changeAccount.
        if (currentMailbox.equals(MailUIManager.getSelectedAccountManager().getAccountInfo().getMailbox())) {
            if (!TextUtils.isEmpty(currentFolderPath)) {
                MailFolder folderForPath = MailUIManager.getSelectedAccountManager().getMailFolderForPath(currentFolderPath);
                // The stored path no longer resolves to a folder, so the path is cleared and the
                // first folder is picked and loaded again.
                if (folderForPath == null) {
                    // 当前文件夹已不存在，重新取默认文件夹
                    currentFolderPath = null;
                    setFolderInfo();
                    setFolderDatas();
                } else {
                    // Folder still exists; redraw so changes made on other screens to its mails
                    // show up.
                    if (mailAdapter != null)
                        mailAdapter.notifyDataSetChanged();
                }
            }
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }

            // A load left pending by changeAccount runs here once: the flag is cleared first, then
            // folders and their mails are fetched.
            if (needUpdateForReinforceAuth) {
                needUpdateForReinforceAuth = false;
                updateAndSetFoldersDatas();
            } else {
                // Usual case on return: just refresh the current folder from the server.
                updateFolder();
            }
        }
    }

    @Override
    public void init() {
        // The loading dialog is created before anything else because changeAccount at the end of
        // init shows it straight away.
        loadingDialog = new LoadingDialog(getActivity());
        ll_top_menu_open = rootView.findViewById(R.id.ll_top_menu_open);
        ll_top_menu_close = rootView.findViewById(R.id.ll_top_menu_close);
        ll_top_editmode = rootView.findViewById(R.id.ll_top_editmode);
        tv_all_selected = (TextView) rootView.findViewById(R.id.tv_all_selected);
        tv_selected_count = (TextView) rootView.findViewById(R.id.tv_selected_count);
        tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        v_bottom_line = rootView.findViewById(R.id.v_bottom_line);
        v_bottom = rootView.findViewById(R.id.v_bottom);
        v_flagged = rootView.findViewById(R.id.v_flagged);
        v_move = rootView.findViewById(R.id.v_move);
        v_reply = rootView.findViewById(R.id.v_reply);
        v_delete = rootView.findViewById(R.id.v_delete);
        v_flagged.setOnClickListener(onClickListener);
        v_move.setOnClickListener(onClickListener);
        v_reply.setOnClickListener(onClickListener);
        v_delete.setOnClickListener(onClickListener);
        // The reply action is hidden in the batch bar, so only flag, move and delete are offered.
        v_reply.setVisibility(View.GONE);
        drawer_layout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        iv_menu_open = rootView.findViewById(R.id.iv_menu_open);
        tv_folder = (TextView) rootView.findViewById(R.id.tv_folder);
        tv_mailbox = (TextView) rootView.findViewById(R.id.tv_mailbox);

        iv_qrcode = rootView.findViewById(R.id.iv_qrcode);
        iv_filter = rootView.findViewById(R.id.iv_filter);
        iv_search = rootView.findViewById(R.id.iv_search);
        iv_write_mail = rootView.findViewById(R.id.iv_write_mail);

        left_drawer = (ListView) rootView.findViewById(R.id.left_drawer);
        pullrefreshlayout = (PullRefreshLayout) rootView.findViewById(R.id.pullrefreshlayout);
        listview = (ListView) rootView.findViewById(R.id.listview);
        // The drawer width is replaced with a size scaled by AutoUtils from the value 600.
        DrawerLayout.LayoutParams param = (DrawerLayout.LayoutParams) left_drawer.getLayoutParams();  //取侧边栏当前的布局参数
        param.width = AutoUtils.getPercentWidthSizeBigger(600);
        left_drawer.setLayoutParams(param);
        iv_menu_close = rootView.findViewById(R.id.iv_menu_close);
        iv_menu_open.setOnClickListener(onClickListener);
        iv_qrcode.setOnClickListener(onClickListener);
        iv_filter.setOnClickListener(onClickListener);
        iv_search.setOnClickListener(onClickListener);
        iv_write_mail.setOnClickListener(onClickListener);
        iv_menu_close.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        tv_all_selected.setOnClickListener(onClickListener);
        // updateFolder ends the refresh spinner on every path, either before returning early or in
        // its success and fail callbacks.
        pullrefreshlayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                updateFolder();
            }
        });


        // Keeps the two top bars in step with the drawer: the open-state bar while the drawer is
        // open, the closed-state bar while it is closed.
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                ll_top_menu_close.setVisibility(View.GONE);
                ll_top_menu_open.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                ll_top_menu_close.setVisibility(View.VISIBLE);
                ll_top_menu_open.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Cross-fades the bars while dragging, e.g. offset 0.3 gives the open bar alpha
                // 0.3 and the closed bar 0.7; both stay visible mid-slide and one is hidden again
                // at exactly 0 or 1.
                ll_top_menu_open.setAlpha(slideOffset);
                ll_top_menu_close.setAlpha(1 - slideOffset);
                ll_top_menu_close.setVisibility(View.VISIBLE);
                ll_top_menu_open.setVisibility(View.VISIBLE);
                if (slideOffset == 0) {
                    ll_top_menu_open.setVisibility(View.GONE);
                } else if (slideOffset == 1) {
                    ll_top_menu_close.setVisibility(View.GONE);
                }
            }
        });

        emptyView = rootView.findViewById(R.id.ll_null);
        // Tapping the empty placeholder retries loading the current folder.
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFolderDatas();
            }
        });
        if (ChannelUtil.QRCODE) {
            iv_qrcode.setVisibility(View.VISIBLE);
        } else {
            iv_qrcode.setVisibility(View.GONE);
        }

        iv_qrcode.setVisibility(View.GONE);
        // Loads the selected account the first time, which needs every view above to be found
        // already.
        changeAccount();
    }

    /**
     * One listener serves every top-bar and bottom-bar button and dispatches on the clicked view's
     * id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_menu_open) {
                // Both bars are visible only while the drawer is mid-slide, so the drawer is
                // opened only when it is resting.
                if (ll_top_menu_open.getVisibility() != View.VISIBLE || ll_top_menu_close.getVisibility() != View.VISIBLE)
                    drawer_layout.openDrawer(left_drawer);
            } else if (id == R.id.iv_filter) {
                if (filterMode) {
                    closeFilterMode();
                } else {
                    openFilterMode();
                }
            } else if (id == R.id.iv_qrcode) {
                if (!UiUtil.transferToKey(activity))
                    startActivity(QRCodeResultActivity.getIntent(activity));
            } else if (id == R.id.iv_search) {
                // Search is scoped to the folder now on screen.
                startActivity(SearchMailsActivity.getIntent(activity, currentFolderPath));
            } else if (id == R.id.iv_write_mail) {
                startActivity(WriteMailActivity.getWriteIntent(activity));
            } else if (id == R.id.iv_menu_close) {
                if (ll_top_menu_open.getVisibility() != View.VISIBLE || ll_top_menu_close.getVisibility() != View.VISIBLE)
                    drawer_layout.closeDrawers();
            } else if (id == R.id.tv_all_selected) {
                // Select-all checks every mail in the folder's list and sets the count to its full
                // size, whatever filter the adapter shows.
                List<Mail> mailList = currentMailFolder.getMailList();
                for (Mail mail : mailList) {
                    mail.setCheck(true);
                    mailAdapter.notifyDataSetChanged();
                }
                checkCount = currentMailFolder.getMailList().size();
                showCheckCountText();
            } else if (id == R.id.tv_cancel) {
                // Cancel clears every check before leaving edit mode, so no mail stays checked for
                // the next edit session.
                List<Mail> mailList = currentMailFolder.getMailList();
                for (Mail mail : mailList) {
                    mail.setCheck(false);
                }
                closeEditMode();
            } else if (id == R.id.v_flagged) {
                // Checked mails are gathered and unchecked, and their states choose the two dialog
                // entries: any unread gives "mark read" else "mark unread", any unflagged gives
                // "mark flagged" else "mark unflagged". For one read flagged mail and one unread
                // flagged mail the dialog offers mark read and mark unflagged.
                final List<Mail> selected = new ArrayList<Mail>();
                boolean hasUnread = false, hasUnflagged = false;
                List<Mail> mailList = currentMailFolder.getMailList();
                for (Mail mail : mailList) {
                    if (mail.isCheck()) {
                        mail.setCheck(false);
                        selected.add(mail);
                        if (!mail.isReaded())
                            hasUnread = true;
                        if (!mail.isFlagged())
                            hasUnflagged = true;
                    }
                }
                List<String> datas = new ArrayList<String>();
                if (hasUnread) {
                    datas.add(getResources().getString(R.string.mailui_mark_read));
                } else {
                    datas.add(getResources().getString(R.string.mailui_mark_unread));
                }
                if (hasUnflagged) {
                    datas.add(getResources().getString(R.string.mailui_mark_flagged));
                } else {
                    datas.add(getResources().getString(R.string.mailui_mark_unflagged));
                }

                new ActionDialog.Build(getActivity()).setDatas(datas).setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String data) {
                        // The chosen entry is matched by comparing its text with the same string
                        // resources used to build the list, and edit mode closes after any choice.
                        if (data.equals(getResources().getString(R.string.mailui_mark_read)))
                            MailUIManager.getSelectedAccountManager().markMailReaded(selected, mailOperationListener);
                        else if (data.equals(getResources().getString(R.string.mailui_mark_unread)))
                            MailUIManager.getSelectedAccountManager().markMailUnread(selected, mailOperationListener);
                        else if (data.equals(getResources().getString(R.string.mailui_mark_flagged)))
                            MailUIManager.getSelectedAccountManager().markMailFlagged(selected, mailOperationListener);
                        else if (data.equals(getResources().getString(R.string.mailui_mark_unflagged)))
                            MailUIManager.getSelectedAccountManager().markMailUnFlagged(selected, mailOperationListener);

                        closeEditMode();
                    }
                }).build().show(rootView.findViewById(R.id.main));
            } else if (id == R.id.v_move) {
                // Only the first checked mail is stored in MailUIManager.currentMail, and checks
                // are left set here, unlike flag and delete, before the folder picker starts.
                List<Mail> mailList = currentMailFolder.getMailList();
                for (Mail mail : mailList) {
                    if (mail.isCheck()) {
                        MailUIManager.currentMail = mail;
                        break;
                    }
                }

                startActivity(SelectMailFolderActivity.getMultiIntent(getActivity()));
                closeEditMode();
            } else if (id == R.id.v_delete) {
                // Checked mails are collected and unchecked before the delete request is sent.
                final List<Mail> selected = new ArrayList<Mail>();
                List<Mail> mailList = currentMailFolder.getMailList();
                for (Mail mail : mailList) {
                    if (mail.isCheck()) {
                        mail.setCheck(false);
                        selected.add(mail);
                    }
                }
                // 这两类文件夹中的邮件需确认后彻底删除
                if (currentMailFolder.getOrder() == MailFolder.ORDER_DRAFTS || currentMailFolder.getOrder() == MailFolder.ORDER_DELETED) {
                    List<String> datas = new ArrayList<String>();
                    datas.add(getResources().getString(R.string.mailui_sure_delete));
                    new ActionDialog.Build(getActivity()).setDatas(datas).setDeleteAction(true).setOnItemClickListener(new ActionDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, String data) {
                            loadingDialog.show();
                            MailUIManager.getSelectedAccountManager().realDeleteMail(selected, mailOperationListener);
                        }
                    }).build().show(rootView.findViewById(R.id.main));
                } else {
                    loadingDialog.show();
                    MailUIManager.getSelectedAccountManager().deleteMail(selected, mailOperationListener);
                }
                // Edit mode closes straight away, even while the confirmation dialog is still
                // open.
                closeEditMode();
            }
        }
    };

    /**
     * Shared listener for batch mark and delete and for auto loading: both results hide the
     * loading dialog and redraw the list on the main thread, and a failure also shows a toast with
     * the text ErrorCodeUtil gives for the code.
     */
    private MailOperationListener mailOperationListener = new MailOperationListener() {

        @Override
        public void onSuccess() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadingDialog.hide();
                    mailAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public void onFail(final int code) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadingDialog.hide();
                    ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(getContext(), code));
                    mailAdapter.notifyDataSetChanged();
                }
            });

        }
    };

    @Override
    public void destroy() {
        // Stops the account manager's periodic loading when the fragment is destroyed, if an
        // account is selected.
        if (MailUIManager.getSelectedAccountManager() != null)
            MailUIManager.getSelectedAccountManager().closeAutoLoading();
    }

    private void updateFolder() {
        // No server refresh for the flagged folder path, nor for a POP account outside its inbox;
        // e.g. a POP account showing Sent just stops the spinner and returns.
        if (currentFolderPath.equals(MailFolder.FLAGGED_FOLDER_PATH)) {
            pullrefreshlayout.setRefreshing(false);
            return;
        } else if (MailUIManager.getSelectedAccountManager().getMailServerConfig().isUsePop() && !currentFolderPath.equals(MailFolder.INBOX_FOLDER_PATH)) {
            pullrefreshlayout.setRefreshing(false);
            return;
        }

        // On success the list is redrawn and the spinner stopped; on failure only the spinner is
        // stopped and the cached mails stay.
        MailUIManager.getSelectedAccountManager().updateFolderMails(currentMailFolder, new MailOperationListener() {

            @Override
            public void onSuccess() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mailAdapter.notifyDataSetChanged();
                        pullrefreshlayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onFail(int code) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        pullrefreshlayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void setAccountInfo() {
        AccountInfo accountInfo = MailUIManager.getSelectedAccountManager().getAccountInfo();
        // With no account info the previous mailbox text and currentMailbox are kept.
        if (accountInfo != null) {
            currentMailbox = accountInfo.getMailbox();
            tv_mailbox.setText(currentMailbox);
        }
    }

    private void setMenu() {
        // The drawer menu is rebuilt from all accounts and the selected account's folder list; it
        // is only created once updateFolders returns, so menuAdapter can be null before that.
        menuAdapter = new MenuAdapter(this, MailUIManager.getAccounts(), MailUIManager.getSelectedAccountManager().getMailFolderList());
        left_drawer.setAdapter(menuAdapter);
    }

    private void setFolderInfo() {
        if (TextUtils.isEmpty(currentFolderPath)) {
            // Empty path picks the first folder, so the account's folder list must not be empty
            // here.
            currentMailFolder = MailUIManager.getSelectedAccountManager().getMailFolderList().get(0);
            currentFolderPath = currentMailFolder.getPath();
        } else {
            // Lookup by path can return null; onResume checks for that before calling in.
            currentMailFolder = MailUIManager.getSelectedAccountManager().getMailFolderForPath(currentFolderPath);
        }
        tv_folder.setText(MailFolderUtil.getName(currentMailFolder));
        // A new adapter is made for each folder, reading that folder's own mail list so redraws
        // pick up whatever the account manager puts into it.
        mailAdapter = new MailAdapter(this, currentMailFolder, currentMailFolder.getMailList());
        listview.setAdapter(mailAdapter);
    }


    private void setFolderDatas() {
        // An empty folder first asks for a batch of mails; the server refresh then runs in every
        // case, subject to the skips in updateFolder.
        if (currentMailFolder.getMailList().isEmpty()) {
            getMoreDatas();
        }
        updateFolder();
    }

    private void showBottomBar() {
        // Flag and move are disabled in drafts or when nothing is checked, delete only when
        // nothing is checked; a disabled button is also set selected and an enabled one
        // unselected.
        if (currentMailFolder.getOrder() == MailFolder.ORDER_DRAFTS || checkCount == 0) {
            v_flagged.setEnabled(false);
            v_flagged.setSelected(true);
            v_move.setEnabled(false);
            v_move.setSelected(true);
        } else {
            v_flagged.setEnabled(true);
            v_flagged.setSelected(false);
            v_move.setEnabled(true);
            v_move.setSelected(false);
        }
        if (checkCount == 0) {
            v_delete.setEnabled(false);
            v_delete.setSelected(true);
        } else {
            v_delete.setEnabled(true);
            v_delete.setSelected(false);
        }
    }

    public void changeAccount() {
        LogUtil.i("------changeAccount-----");
        // Clearing the path makes setFolderInfo below fall back to the new account's first folder.
        currentFolderPath = null;
        drawer_layout.closeDrawers();
        closeFilterMode();
        // The dialog stays up until updateAndSetFoldersDatas gets its result, which with
        // reinforced auth only starts from the next onResume.
        loadingDialog.show();
        setAccountInfo();
        setFolderInfo();
        if (MailUIManager.getSelectedAccountManager().getMailServerConfig().isReinforceAuth()) {
            needUpdateForReinforceAuth = true;
        } else {
            updateAndSetFoldersDatas();
            needUpdateForReinforceAuth = false;
        }
    }

    private void updateAndSetFoldersDatas() {
        LogUtil.i("-------updateAndSetFoldersDatas----");
        // Cached mails are shown first, then the folder list is refreshed from the server.
        setFolderDatas();
        MailUIManager.getSelectedAccountManager().updateFolders(new MailOperationListener() {

            // Success and failure do the same work: start auto loading with the interval from
            // UpdateTimeUtil, hide the loading dialog, reload folder data and build the drawer
            // menu.
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MailUIManager.getSelectedAccountManager().openAutoLoading(mailOperationListener, UpdateTimeUtil.getLevelTime());
                        loadingDialog.hide();
                        setFolderDatas();
                        setMenu();
                    }
                });

            }

            @Override
            public void onFail(int code) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MailUIManager.getSelectedAccountManager().openAutoLoading(mailOperationListener, UpdateTimeUtil.getLevelTime());
                        loadingDialog.hide();
                        setFolderDatas();
                        setMenu();
                    }
                });

            }
        });
    }

    public void changeFolder(String path) {
        // Choosing the folder already shown does nothing, not even closing the drawer;
        // currentFolderPath must be non-null here, which setFolderInfo ensures.
        if (currentFolderPath.equals(path)) {
            return;
        }
        drawer_layout.closeDrawers();
        currentFolderPath = path;
        setFolderInfo();
        setFolderDatas();
        // The filter is closed after the new adapter is set, so the reset to FILTER_MODE_NULL goes
        // to the new adapter.
        closeFilterMode();
    }

    public void getMoreDatas() {
        // Unlike the other requests, these callbacks redraw the adapter directly without posting
        // to the handler.
        MailUIManager.getSelectedAccountManager().getMailsForFolder(currentMailFolder, new GetMailsListener() {

            @Override
            public void onSuccess(List<Mail> mails) {
                System.out.println("test flag " + currentMailFolder.getMailList().size());
                mailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code) {
                mailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Edit mode hides both normal top bars, locks the drawer shut, shows the edit bar and bottom
     * bar, and starts the count at one checked mail.
     */
    public void openEditMode() {
        ll_top_menu_open.setVisibility(View.GONE);
        ll_top_menu_close.setVisibility(View.GONE);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ll_top_editmode.setVisibility(View.VISIBLE);
        v_bottom_line.setVisibility(View.VISIBLE);
        v_bottom.setVisibility(View.VISIBLE);
        checkCount = 1;
        showCheckCountText();
        onEditModeChangeListener.onChange(true);
        closeFilterMode();
    }

    /**
     * Restores the closed-drawer top bar, unlocks the drawer, resets the count and takes the
     * adapter out of edit mode; the bottom bar's button states are not recomputed.
     */
    public void closeEditMode() {
        ll_top_menu_open.setVisibility(View.GONE);
        ll_top_menu_close.setVisibility(View.VISIBLE);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ll_top_editmode.setVisibility(View.GONE);
        v_bottom_line.setVisibility(View.GONE);
        v_bottom.setVisibility(View.GONE);
        checkCount = 0;
        mailAdapter.setEditMode(false);
        onEditModeChangeListener.onChange(false);
    }

    /**
     * A new header view is inflated and added on each opening, and its unread button is clicked in
     * code so the list starts filtered to unread mails.
     */
    public void openFilterMode() {
        filterMode = true;
        iv_filter.setSelected(true);
        filterView = LayoutInflater.from(activity).inflate(R.layout.mailui_layout_mail_filter, null, false);
        listview.addHeaderView(filterView);
        tv_filter_unread = filterView.findViewById(R.id.tv_filter_unread);
        tv_filter_flagged = filterView.findViewById(R.id.tv_filter_flagged);
        tv_filter_attachment = filterView.findViewById(R.id.tv_filter_attachment);
        tv_filter_unread.setOnClickListener(filterClickListener);
        tv_filter_flagged.setOnClickListener(filterClickListener);
        tv_filter_attachment.setOnClickListener(filterClickListener);
        tv_filter_unread.performClick();
    }

    public void closeFilterMode() {
        if (filterMode) {
            filterMode = false;
            iv_filter.setSelected(false);
            // Removes the same header instance that openFilterMode added, then clears the
            // adapter's filter.
            listview.removeHeaderView(filterView);
            mailAdapter.setFilterMode(FILTER_MODE_NULL);
        }
    }

    /**
     * The three filter buttons act as a single choice: all are deselected, then only the clicked
     * one is selected and its mode passed to the adapter.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            tv_filter_unread.setSelected(false);
            tv_filter_flagged.setSelected(false);
            tv_filter_attachment.setSelected(false);
            if (id == R.id.tv_filter_unread) {
                tv_filter_unread.setSelected(true);
                mailAdapter.setFilterMode(FILTER_MODE_UNREAD);
            } else if (id == R.id.tv_filter_flagged) {
                tv_filter_flagged.setSelected(true);
                mailAdapter.setFilterMode(FILTER_MODE_FLAGGED);
            } else if (id == R.id.tv_filter_attachment) {
                tv_filter_attachment.setSelected(true);
                mailAdapter.setFilterMode(FILTER_MODE_ATTACHMENT);
            }
        }
    };

    /**
     * Shows or hides the placeholder that invites a reload.
     */
    public void showEmpty(boolean b) {
        if (b) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Adjusts the count by one with no bounds check, e.g. 3 checked and one unchecked gives 2,
     * then refreshes the count text and bottom bar.
     */
    public void checkMail(boolean check) {
        if (check) {
            checkCount++;
        } else {
            checkCount--;
        }
        showCheckCountText();
    }

    /**
     * Restarts auto loading so a newly chosen interval from UpdateTimeUtil takes effect.
     */
    public void changeMailUpdateTime() {
        MailUIManager.getSelectedAccountManager().closeAutoLoading();
        MailUIManager.getSelectedAccountManager().openAutoLoading(mailOperationListener, UpdateTimeUtil.getLevelTime());
    }

    private void showCheckCountText() {
        // Fills the count into the string resource's format, then updates which bottom buttons are
        // enabled for that count.
        String format = String.format(getResources().getString(R.string.mailui_select_mail_count), checkCount);
        tv_selected_count.setText(format);
        showBottomBar();
    }

    public void getMailBodyContent(Mail mailBean) {
        // Asks the account manager for the mail's content; both callbacks only print to standard
        // output and touch no views.
        MailUIManager.getSelectedAccountManager().getMailContent(mailBean, new MailOperationListener() {

            @Override
            public void onSuccess() {
                System.out.println("获取内容完整了");
            }

            @Override
            public void onFail(int code) {
                System.out.println("获取不到内容");
            }
        });
    }

}
