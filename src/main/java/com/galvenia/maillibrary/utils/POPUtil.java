package com.galvenia.maillibrary.utils;

import com.galvenia.maillibrary.model.entity.MailFolder;

import java.util.ArrayList;
import java.util.List;

public class POPUtil {

    /**
     * Returns a new list on each call: five folders in this order, each name kept as given, paired
     * with the number beside it.
     */
    public static List<MailFolder> getDefaultPOPFolders(){
        List<MailFolder> mailFolders = new ArrayList<>();
        MailFolder folder_1 = new MailFolder("$$popInBoX$$",1);
        MailFolder folder_2 = new MailFolder("$$popSeNt$$",3);
        MailFolder folder_3 = new MailFolder("$$popDrAfTs$$",4);
        MailFolder folder_4 = new MailFolder("$$popJuNk$$",5);
        MailFolder folder_5 = new MailFolder("$$popDeLeTeD$$",6);
        mailFolders.add(folder_1);
        mailFolders.add(folder_2);
        mailFolders.add(folder_3);
        mailFolders.add(folder_4);
        mailFolders.add(folder_5);
        return mailFolders;
    }
}
