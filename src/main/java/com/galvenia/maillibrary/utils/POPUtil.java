/*
 * Returns a new list of the five standard POP folders in fixed order (inbox, sent, drafts, junk,
 * deleted), each paired with its MailFolder order constant. The list is built fresh on each call,
 * so callers may change it.
 */
package com.galvenia.maillibrary.utils;

import com.galvenia.maillibrary.model.entity.MailFolder;

import java.util.ArrayList;
import java.util.List;

public class POPUtil {

    public static List<MailFolder> getDefaultPOPFolders(){
        List<MailFolder> mailFolders = new ArrayList<>();
        MailFolder folder_1 = new MailFolder(MailFolder.INBOX_FOLDER_PATH,MailFolder.ORDER_INBOX);
        MailFolder folder_2 = new MailFolder(MailFolder.SENT_FOLDER_PATH,MailFolder.ORDER_SENT);
        MailFolder folder_3 = new MailFolder(MailFolder.DRAFTS_FOLDER_PATH,MailFolder.ORDER_DRAFTS);
        MailFolder folder_4 = new MailFolder(MailFolder.JUNK_FOLDER_PATH,MailFolder.ORDER_JUNK);
        MailFolder folder_5 = new MailFolder(MailFolder.DELETED_FOLDER_PATH,MailFolder.ORDER_DELETED);
        mailFolders.add(folder_1);
        mailFolders.add(folder_2);
        mailFolders.add(folder_3);
        mailFolders.add(folder_4);
        mailFolders.add(folder_5);
        return mailFolders;
    }
}
