/*
 * Lists the user-created mail folders of one account and lets the user add, rename and delete
 * them. onCreate resolves the AccountManager from the mailbox extra, wires the add button and a
 * two-item swipe menu, and then filters the account's folders into datas, the list that backs
 * FolderManagerAdapter. Add and rename first check the name with checkFolderName; all three
 * operations show the shared loading dialog and call the account manager. On success they update
 * datas and refresh the adapter, and on failure they hide the dialog and show the error string for
 * the code. The listeners read datas and adapter, which are assigned at the end of onCreate,
 * before any click can arrive.
 */
package com.galvenia.mailui.mail.mailfolder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.galvenia.maillibrary.listener.CreateMailFolderListener;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.maillibrary.utils.ErrorCodeUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.util.ToastUtils;
import com.galvenia.mailui.widget.dialog.ActionDialog;
import com.galvenia.mailui.widget.dialog.InputDialog;
import com.galvenia.mailui.widget.dialog.LoadingDialog;
import com.galvenia.mailui.widget.dialog.SimpleDialogClickListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderManagerActivity extends BaseTopbarActivity {
    private SwipeMenuListView listView;
    private FolderManagerAdapter adapter;

    /**
     * One dialog instance shared by create, rename and delete; every success and failure path
     * hides it again.
     */
    private LoadingDialog loadingDialog;

    /**
     * Holds only the folders that pass the order filter in onCreate; checkFolderName also compares
     * names against this list alone.
     */
    private List<MailFolder> datas;

    private AccountManager accountManager;

    private final static String KEY_MAILBOX = "mailbox";
    /**
     * The account string is resolved with MailUIManager.getAccountManager in onCreate.
     */
    public static Intent getIntent(Context context, String account){
        Intent intent = new Intent(context,FolderManagerActivity.class);
        intent.putExtra(KEY_MAILBOX,account);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_folder_manager);

        accountManager = MailUIManager.getAccountManager(getIntent().getStringExtra(KEY_MAILBOX));
        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adding a folder: the dialog starts empty with a 10-character limit, and the confirm
        // callback below does all the validation.
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InputDialog.Build(FolderManagerActivity.this)
                        .setContentLimit(10)
                        .setContent("")
                        .setTitle(getResources().getString(R.string.mailui_input_folder_name))
                        .setDialogClickListener(new SimpleDialogClickListener(){
                            @Override
                            public void onRightButtonClickFromEdit(Dialog dialog, String content) {
                                super.onRightButtonClickFromEdit(dialog, content);
                                // Empty input is ignored without a message; a duplicate or
                                // reserved name is rejected by checkFolderName, which shows its
                                // own toast, before any call to the account manager.
                                if(!TextUtils.isEmpty(content)){
                                    if(!checkFolderName(content)){
                                        return;
                                    }
                                    loadingDialog.show();
                                    // The success path updates the list and adapter directly,
                                    // while the failure path goes through runOnUiThread first.
                                    accountManager.createMailFolder(content, new CreateMailFolderListener(){

                                        @Override
                                        public void onSuccess(MailFolder mailFolder) {
                                            loadingDialog.hide();
                                            // The new folder is appended at the end of the list,
                                            // whatever its name.
                                            datas.add(mailFolder);
                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFail(int errorCode) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingDialog.hide();
                                                    ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(FolderManagerActivity.this,errorCode));
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }).build().show();
            }
        });
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        // Every row gets the same two items: index 0 is edit and index 1 is delete, which is what
        // pos is compared against in the click listener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Item widths go through AutoUtils.getPercentWidthSize, so the buttons scale with the
            // screen like the rows scaled by AutoUtils.auto.
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(
                        FolderManagerActivity.this);
                // set item background
                editItem.setBackground(new ColorDrawable(Color.parseColor("#C7C7CC")));
                // set item width
                editItem.setWidth(AutoUtils.getPercentWidthSize(136));
                editItem.setTitle(R.string.mailui_edit);
                editItem.setTitleColor(Color.WHITE);
                // set item title fontsize
                editItem.setTitleSize(16);
                // add to menu
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        FolderManagerActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FE3B30")));
                // set item width
                deleteItem.setWidth(AutoUtils.getPercentWidthSize(121));
                // set item title
                deleteItem.setTitle(R.string.mailui_delete);
                // set item title color and fontsize
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int i, SwipeMenu swipeMenu, int pos) {
                // i is the row in datas and pos is the index of the tapped menu item; the folder
                // is captured as final so the dialog and the callbacks act on this object.
                final MailFolder mailFolder = datas.get(i);
                if(pos==0){
                    // Rename reuses the add dialog, which also starts empty instead of showing the
                    // current name.
                    new InputDialog.Build(FolderManagerActivity.this)
                            .setContentLimit(10)
                            .setContent("")
                            .setTitle(getResources().getString(R.string.mailui_input_folder_name))
                            .setDialogClickListener(new SimpleDialogClickListener(){
                                @Override
                                public void onRightButtonClickFromEdit(Dialog dialog, String content) {
                                    super.onRightButtonClickFromEdit(dialog, content);
                                    if(!TextUtils.isEmpty(content)){
                                        if(!checkFolderName(content)){
                                            return;
                                        }
                                        loadingDialog.show();
                                        accountManager.renameFolder(mailFolder, content, new MailOperationListener(){

                                            @Override
                                            public void onSuccess() {
                                                loadingDialog.hide();
                                                // No entry in datas is replaced; the row is redrawn
                                                // from the same MailFolder object that was passed to
                                                // renameFolder.
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFail(int errorCode) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingDialog.hide();
                                                        ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(FolderManagerActivity.this,errorCode));
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }).build().show();
                } else if(pos==1){
                    // Delete first opens an action dialog, shown against the main view, with two
                    // choices in this order.
                    List<String> actionTexts = new ArrayList<>();
                    actionTexts.add(getResources().getString(R.string.mailui_delete_folder_with_mails));
                    actionTexts.add(getResources().getString(R.string.mailui_delete_folder));
                    new ActionDialog.Build(FolderManagerActivity.this)
                            .setDatas(actionTexts)
                            .setAllDelete(true)
                            .setOnItemClickListener(new ActionDialog.OnItemClickListener(){

                                @Override
                                public void onItemClick(int position, String text) {
                                    // Position 0 is the first text added above and deletes with
                                    // toTrash true; any other position passes false.
                                    final boolean toTrash = position==0;
                                    loadingDialog.show();
                                    // The loading dialog stays up until one of the two callbacks
                                    // runs.
                                    accountManager.deleteFolder(mailFolder,toTrash ,new MailOperationListener(){

                                        @Override
                                        public void onSuccess() {
                                            // Both delete callbacks post to the main thread before
                                            // touching views, unlike the create and rename success
                                            // paths.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingDialog.hide();
                                                    // Removal is by object, not by index, so it still
                                                    // removes the right entry if other rows were added
                                                    // or removed while the call ran.
                                                    datas.remove(mailFolder);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(int errorCode) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingDialog.hide();
                                                    ToastUtils.showShortToast(ErrorCodeUtil.getErrorString(FolderManagerActivity.this,errorCode));
                                                }
                                            });
                                        }

                                    });
                                }
                            }).build().show(findViewById(R.id.main));
                }
                return false;
            }
        });
        // datas is filled after the listeners are set and before the adapter is created, so the
        // first draw already has the rows.
        datas = new ArrayList<>();
        List<MailFolder> mailFolders = accountManager.getMailFolderList();
        // only folders with these order values are listed for editing
        for(MailFolder mailFolder:mailFolders){
            // The POP or IMAP check is made per folder against the account's server config; on an
            // IMAP account a folder whose order is ORDER_OTHER_POP is skipped, and the reverse
            // holds on a POP account.
            if(accountManager.getMailServerConfig().isUsePop()){
                if(mailFolder.getOrder()==MailFolder.ORDER_OTHER_POP){
                    datas.add(mailFolder);
                }
            } else{
                if(mailFolder.getOrder()==MailFolder.ORDER_OTHER_IMAP){
                    datas.add(mailFolder);
                }
            }
        }
        adapter = new FolderManagerAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Returns false and shows a toast if the name is already used or reserved.
     */
    private boolean checkFolderName(String newName){
        // The comparison uses equals, so it is exact and case-sensitive: "Work" passes if only
        // "work" exists. Only names in datas are checked, not the folders that the filter in
        // onCreate left out.
        for(MailFolder mailFolder:datas){
            if(mailFolder.getName().equals(newName)){
                ToastUtils.showShortToast(R.string.mailui_tips_folder_name_exists);
                return false;
            }
        }
        // Reserved names are the six system folder labels read from string resources, so the
        // blocked set follows the resources in use.
        if(newName.equals(getResources().getString(R.string.mailui_folder_inbox))
                ||newName.equals(getResources().getString(R.string.mailui_folder_flagged))
                ||newName.equals(getResources().getString(R.string.mailui_folder_sent))
                ||newName.equals(getResources().getString(R.string.mailui_folder_draft))
                ||newName.equals(getResources().getString(R.string.mailui_folder_junk))
                ||newName.equals(getResources().getString(R.string.mailui_folder_delete))){
            ToastUtils.showShortToast(R.string.mailui_tips_folder_name_exists);
            return false;
        }
        return true;
    }

    /**
     * Reads datas directly from the outer activity, so every change to that list has to be
     * followed by notifyDataSetChanged.
     */
    private class FolderManagerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows are recycled: inflation, view lookup and AutoUtils scaling happen once per new
            // view, and reused views get their holder back from the tag.
            if(view==null){
                view = LayoutInflater.from(FolderManagerActivity.this).inflate(R.layout.mailui_item_mailfolder,null,false);
                holder = new ViewHolder();
                holder.initView(view);
                AutoUtils.auto(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            holder.initData(datas.get(i));
            return view;
        }

        /**
         * Holds the two views found once per inflated row, so binding does not search the row
         * again.
         */
        private class ViewHolder{
            ImageView iv_icon;
            TextView tv_name;
            public void initView(View convertView){
                iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            }

            public void initData(MailFolder mailFolder){
                // No image is set here, so every row shows the icon that the layout defines.
                iv_icon.setVisibility(View.VISIBLE);
                tv_name.setText(mailFolder.getName());
            }
        }
    }
}
