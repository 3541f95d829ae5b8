/*
 * Navigation helpers that choose which screen to start from the selected account's state. The
 * three transferToKey methods read the key status. For the two statuses that need key setup, they
 * start a download or login flow matched to where the user goes afterwards and return true. Any
 * other status returns false and starts nothing, leaving navigation to the caller. The other
 * methods open the main screen, the add-account screen, or a details screen for an address.
 */
package com.galvenia.mailui.util;

import android.app.Activity;
import android.content.Context;

import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.account.AccountListActivity;
import com.galvenia.mailui.account.AddAccountActivity;
import com.galvenia.mailui.contacts.ContactDetailsActivity;
import com.galvenia.mailui.contacts.MailAddressDetailsActivity;
import com.galvenia.mailui.key.KeyActivity;
import com.galvenia.mailui.test.MainActivity;

public class UiUtil {

    // Key status 2: the key still has to be downloaded; 3: the key needs a login.

    public static boolean transferToKeyChangeAccount(Activity activity) {
        int keyStatus = MailUIManager.getSelectedAccountManager().getKeyStatus();
        if (keyStatus == AccountManager.KEY_STATUS_NULL) {
            activity.startActivity(KeyActivity.getDownloadChangeAccountIntent(activity));
            return true;
        } else if (keyStatus == AccountManager.KEY_STATUS_PRE) {
            activity.startActivity(KeyActivity.getLoginChangeAccountIntent(activity));
            return true;
        }
        return false;
    }

    /**
     * Unlike the other two methods, a missing key leads to the account list rather than a key
     * download. A key that needs a login opens the login-to-main key screen.
     */
    public static boolean transferToKeyMain(Activity activity) {
        int keyStatus = MailUIManager.getSelectedAccountManager().getKeyStatus();
        if (keyStatus == AccountManager.KEY_STATUS_NULL) {
            activity.startActivity(AccountListActivity.getToMainIntent(activity));
            return true;
        } else if (keyStatus == AccountManager.KEY_STATUS_PRE) {
            activity.startActivity(KeyActivity.getLoginToMainIntent(activity));
            return true;
        }
        return false;
    }

    /**
     * Plain variant: the download and login KeyActivity intents, with no follow-on target.
     */
    public static boolean transferToKey(Activity activity) {
        int keyStatus = MailUIManager.getSelectedAccountManager().getKeyStatus();
        if (keyStatus == AccountManager.KEY_STATUS_NULL) {
            activity.startActivity(KeyActivity.getDownloadIntent(activity));
            return true;
        } else if (keyStatus == AccountManager.KEY_STATUS_PRE) {
            activity.startActivity(KeyActivity.getLoginIntent(activity));
            return true;
        }
        return false;
    }

    public static void transferToMain(Activity activity) {
        if (MailUIManager.getSelectedAccountManager().getMailServerConfig().isUsePop()) {
            activity.startActivity(MainActivity.getIntent(activity));
        } else {
            activity.startActivity(MainActivity.getIntent(activity));
        }
    }

    public static void transferToLogin(Context activity) {
        activity.startActivity(AddAccountActivity.getIntent(activity));
    }

    /**
     * Uses the same contact lookup as NicknameUtil.getShowName, so the screen opened matches the
     * name shown. A matching contact is handed over through the static
     * MailUIManager.currentContact, set before the start. Otherwise the MailAddress itself goes to
     * MailAddressDetailsActivity.getIntent.
     */
    public static void transferToMailaddressDetails(Activity activity, MailAddress mailAddress) {
        Contact contact = MailUIManager.getSelectedAccountManager().getContact(mailAddress.getMailbox());
        if (contact != null) {
            MailUIManager.currentContact = contact;
            activity.startActivity(ContactDetailsActivity.getIntent(activity));
        } else {
            activity.startActivity(MailAddressDetailsActivity.getIntent(activity, mailAddress));
        }
    }
}
