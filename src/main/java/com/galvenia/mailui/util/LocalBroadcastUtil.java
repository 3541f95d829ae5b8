/*
 * Defines in-app broadcast actions and the helpers that register receivers for them and send them,
 * all through LocalBroadcastManager, so the intents stay inside this process. Screens register
 * through one of the register methods and remove the receiver with unRegisterBroadcast. The send
 * methods take their context from MailUIManager.context, so they rely on that being set before any
 * send. Every intent carries only its action and no extras.
 */
package com.galvenia.mailui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvenia.mailui.MailUIManager;

public class LocalBroadcastUtil {

    /**
     * Since no extras are sent, the action string is the only thing that tells events apart. A
     * sender and a filter must therefore use the same constant here.
     */
    public static final String ACTION_ACCOUNT_CHANGE = "action_account_change";
    public static final String ACTION_ACCOUNT_DELETE = "action_account_delete";
    public static final String ACTION_ACCOUNT_ADD = "action_account_add";
    public static final String ACTION_MAIL_UPDATE_TIME_CHANGE = "mail_uodate_time_change";
    public static final String ACTION_CLOSE_LOGIN_UI = "close_login_ui";
    public static final String ACTION_CLOSE_KEY_UI = "close_key_ui";
    public static final String ACTION_CLOSE_CONFIG_UI = "close_config_ui";


    /**
     * A single receiver gets all four account-related actions, including mail update time changes.
     * Its onReceive has to branch on intent.getAction() to react to each one.
     */
    public static void registerAccountBroadcast(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastUtil.ACTION_ACCOUNT_CHANGE);
        intentFilter.addAction(LocalBroadcastUtil.ACTION_ACCOUNT_DELETE);
        intentFilter.addAction(LocalBroadcastUtil.ACTION_ACCOUNT_ADD);
        intentFilter.addAction(LocalBroadcastUtil.ACTION_MAIL_UPDATE_TIME_CHANGE);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Each close action has its own register method with a single-action filter, so a receiver
     * hears only the close request meant for its own screen.
     */
    public static void registerLoginCloseBroadcast(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastUtil.ACTION_CLOSE_LOGIN_UI);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public static void registerConfigCloseBroadcast(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastUtil.ACTION_CLOSE_CONFIG_UI);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public static void registerKeyCloseBroadcast(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastUtil.ACTION_CLOSE_KEY_UI);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Removes the receiver from every action it was registered for with the manager. getInstance
     * returns one manager per application, so any context reaches the same registrations. Without
     * this call the manager keeps a reference to the receiver.
     */
    public static void unRegisterBroadcast(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


    /**
     * sendBroadcast queues the intent: receivers run later on the main thread, not before this
     * method returns.
     */
    public static void sendAccountChangeBroadcast() {
        LocalBroadcastManager.getInstance(MailUIManager.context).sendBroadcast(new Intent(LocalBroadcastUtil.ACTION_ACCOUNT_CHANGE));
    }

    public static void sendAccountDeleteBroadcast() {
        LocalBroadcastManager.getInstance(MailUIManager.context).sendBroadcast(new Intent(LocalBroadcastUtil.ACTION_ACCOUNT_DELETE));
    }

    public static void sendAccountAddBroadcast() {
        LocalBroadcastManager.getInstance(MailUIManager.context).sendBroadcast(new Intent(LocalBroadcastUtil.ACTION_ACCOUNT_ADD));
    }

    public static void sendMailUpdateTimeChange() {
        LocalBroadcastManager.getInstance(MailUIManager.context).sendBroadcast(new Intent(LocalBroadcastUtil.ACTION_MAIL_UPDATE_TIME_CHANGE));
    }

    public static void sendCloseLoginView() {
        LocalBroadcastManager.getInstance(MailUIManager.context).sendBroadcast(new Intent(LocalBroadcastUtil.ACTION_CLOSE_LOGIN_UI));
    }

    public static void sendCloseConfigView() {
        LocalBroadcastManager.getInstance(MailUIManager.context).sendBroadcast(new Intent(LocalBroadcastUtil.ACTION_CLOSE_CONFIG_UI));
    }

    public static void sendCloseKeyView() {
        LocalBroadcastManager.getInstance(MailUIManager.context).sendBroadcast(new Intent(LocalBroadcastUtil.ACTION_CLOSE_KEY_UI));
    }

}
