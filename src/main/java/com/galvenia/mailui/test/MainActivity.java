/*
 * Hosts three tab fragments, mail, contacts and settings, in one container, switching them by hide
 * and show so each keeps its state. onCreate records whether it is being restored, builds or
 * recovers the fragments by tag, wires the tab buttons, opens the mail tab and registers for local
 * account broadcasts, which onDestroy unregisters. The mail fragment's edit mode hides the tab bar
 * and makes back close edit mode. Account change, add and delete broadcasts refresh the mail and
 * contacts fragments, and deleting the last account sends the user to login.
 */
package com.galvenia.mailui.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.galvenia.maillibrary.utils.LogUtil;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseFragment;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.contacts.ContactsFragment;
import com.galvenia.mailui.mail.MailFragment;
import com.galvenia.mailui.settings.SettingsFragment;
import com.galvenia.mailui.util.LocalBroadcastUtil;
import com.galvenia.mailui.util.UiUtil;

public class MainActivity extends BaseTopbarActivity {

    /**
     * True when onCreate got a saved state, meaning the fragment manager may already hold
     * fragments from before.
     */
    private boolean isMemoryReset= false;
    private View v_tabbar_line;
    private View ll_tabbar;
    private BaseFragment lastFragment;
    private MailFragment mailFragment;
    private View ll_main_mail;
    private ContactsFragment contactsFragment;
    private View ll_main_contacts;
    private SettingsFragment settingsFragment;
    private View ll_main_settings;
    private static final String TAG_MAIL="tag_mail";
    private static final String TAG_CONTACTS="tag_contacts";
    private static final String TAG_SETTINGS="tag_settings";

    private boolean isEditMode = false;

    public static Intent getIntent(Context context){
        return new Intent(context,MainActivity.class);
    }

    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            isMemoryReset = false;
        } else {
            isMemoryReset = true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_main);
        // Must run before initFragments, which reads isMemoryReset.
        handleSavedInstanceState(savedInstanceState);
        v_tabbar_line = findViewById(R.id.v_tabbar_line);
        ll_tabbar = findViewById(R.id.ll_tabbar);
        ll_main_mail = findViewById(R.id.ll_main_mail);
        ll_main_contacts = findViewById(R.id.ll_main_contacts);
        ll_main_settings = findViewById(R.id.ll_main_settings);
        initFragments();
        ll_main_mail.setOnClickListener(fragmentChangeListener);
        ll_main_contacts.setOnClickListener(fragmentChangeListener);
        ll_main_settings.setOnClickListener(fragmentChangeListener);
        // Opens the mail tab through the same listener path as a tap; lastFragment is still null,
        // so mail is added to the container.
        ll_main_mail.performClick();
        LocalBroadcastUtil.registerAccountBroadcast(this, broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastUtil.unRegisterBroadcast(this, broadcastReceiver);
    }

    private void initFragments(){
        if(!isMemoryReset){
            mailFragment = new MailFragment();
            contactsFragment = new ContactsFragment();
            settingsFragment = new SettingsFragment();
        }else{
            // On restore, fragments are looked up by the tags used when they were added, so new
            // copies are not stacked on top of restored ones; a missing tag falls back to a new
            // instance.
            mailFragment = (MailFragment)getSupportFragmentManager().findFragmentByTag(TAG_MAIL);
            if(mailFragment==null){
                mailFragment = new MailFragment();
            }
            contactsFragment = (ContactsFragment)getSupportFragmentManager().findFragmentByTag(TAG_CONTACTS);
            if(contactsFragment==null){
                contactsFragment = new ContactsFragment();
            }
            settingsFragment = (SettingsFragment)getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS);
            if(settingsFragment==null){
                settingsFragment = new SettingsFragment();
            }
        }
        // Set after either path so this activity instance receives edit-mode changes, hiding the
        // tab bar and its line while editing.
        mailFragment.setOnEditModeChangeListener(new MailFragment.OnEditModeChangeListener() {
            @Override
            public void onChange(boolean isEditMode) {
                if(isEditMode){
                    v_tabbar_line.setVisibility(View.GONE);
                    ll_tabbar.setVisibility(View.GONE);
                }else{
                    v_tabbar_line.setVisibility(View.VISIBLE);
                    ll_tabbar.setVisibility(View.VISIBLE);
                }
                MainActivity.this.isEditMode = isEditMode;
            }
        });
    }

    /**
     * Hides the previously shown fragment, then adds the target with its tag the first time or
     * shows it later, and commits at once. commitNowAllowingStateLoss runs the change
     * synchronously and does not throw if state was already saved.
     */
    private void fragmentChange(BaseFragment fragment,String tag){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Returning here makes a tap on the tab already shown do nothing.
        if(lastFragment == fragment){
            return;
        }
        if (lastFragment!=null && lastFragment != fragment) {
            ft.hide(lastFragment);
        }
        if (fragment == null) {
            return;
        }
        if (!fragment.isAdded()) { // 先判断是否被add过
            ft.add(R.id.main_fragment_content, fragment, tag); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            ft.show(fragment); // 隐藏当前的fragment，显示下一个
        }
        // Recorded before the commit so the next switch knows which fragment to hide.
        lastFragment = fragment;
        ft.commitNowAllowingStateLoss();
    }


    /**
     * All three tabs are deselected first, so only the tapped one ends up marked.
     */
    private View.OnClickListener fragmentChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ll_main_contacts.setSelected(false);
            ll_main_mail.setSelected(false);
            ll_main_settings.setSelected(false);
            int id = v.getId();
            if(id == R.id.ll_main_mail){
                fragmentChange(mailFragment,TAG_MAIL);
                ll_main_mail.setSelected(true);
            }else if(id == R.id.ll_main_contacts){
                fragmentChange(contactsFragment,TAG_CONTACTS);
                ll_main_contacts.setSelected(true);
            }else if(id == R.id.ll_main_settings){
                fragmentChange(settingsFragment,TAG_SETTINGS);
                ll_main_settings.setSelected(true);
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i("------onReceive--- "+action);
            if(action.equals(LocalBroadcastUtil.ACTION_ACCOUNT_CHANGE)){
                mailFragment.changeAccount();
                contactsFragment.initData();
            }else if(action.equals(LocalBroadcastUtil.ACTION_ACCOUNT_DELETE)){
                // If no account is left, the user goes to login and this screen closes. Otherwise
                // the first remaining account is selected, and when its server config reports
                // isForceKey or isReinforceAuth the key change screen is opened as well.
                if(MailUIManager.getAccounts().isEmpty()){
                    UiUtil.transferToLogin(MainActivity.this);
                    finish();
                }else{
                    MailUIManager.changeAccount(MailUIManager.getAccounts().get(0));
                    if(MailUIManager.getSelectedAccountManager().getMailServerConfig().isForceKey()
                            ||MailUIManager.getSelectedAccountManager().getMailServerConfig().isReinforceAuth()){
                        UiUtil.transferToKeyChangeAccount(MainActivity.this);
                    }
                    // Switches back to the mail tab before the fragments reload for the new
                    // account.
                    ll_main_mail.performClick();
                    mailFragment.changeAccount();
                    contactsFragment.initData();
                }
            }else if(action.equals(LocalBroadcastUtil.ACTION_ACCOUNT_ADD)){
                ll_main_mail.performClick();
                mailFragment.changeAccount();
                contactsFragment.initData();
            }else if(action.equals(LocalBroadcastUtil.ACTION_MAIL_UPDATE_TIME_CHANGE)){
                mailFragment.changeMailUpdateTime();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // isEditMode mirrors the mail fragment through its edit-mode listener, so back leaves edit
        // mode first and only closes the activity when not editing.
        if(isEditMode){
            mailFragment.closeEditMode();
        }else{
            super.onBackPressed();
        }
    }
}
