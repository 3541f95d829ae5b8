/*
 * Picks the display name for an address: the selected account's contact name when the mailbox
 * matches a contact, otherwise the address's own show name.
 */
package com.galvenia.mailui.util;

import com.galvenia.maillibrary.model.entity.Contact;
import com.galvenia.maillibrary.model.entity.MailAddress;
import com.galvenia.mailui.MailUIManager;

public class NicknameUtil {

    public static String getShowName(MailAddress mailAddress) {
        Contact contact = MailUIManager.getSelectedAccountManager().getContact(mailAddress.getMailbox());
        if (contact != null) {
            return contact.getName();
        }
        return mailAddress.getShowName();
    }
}
