package com.galvenia.mailui.util;

import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;

public class MailFolderUtil {

    /**
     * Orders 1 to 6 map to built-in folders with localized names; any other order keeps the
     * folder's own name. This order-to-folder mapping must stay in step with getIcon.
     */
    public static String getName(MailFolder folder) {
        String name;
        switch (folder.getOrder()) {
            case 1:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_inbox);
                break;
            case 2:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_flagged);
                break;
            case 3:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_sent);
                break;
            case 4:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_draft);
                break;
            case 5:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_junk);
                break;
            case 6:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_delete);
                break;
            default:
                name = folder.getName();
                break;
        }
        return name;
    }

    /**
     * Uses the same order values as getName; unknown orders get the default folder icon, so a
     * drawable is always returned.
     */
    public static int getIcon(MailFolder folder) {
        int icon;
        switch (folder.getOrder()) {
            case 1:
                icon = R.drawable.mailui_icon_folder_inbox;
                break;
            case 2:
                icon = R.drawable.mailui_icon_folder_flags;
                break;
            case 3:
                icon = R.drawable.mailui_icon_folder_sent;
                break;
            case 4:
                icon = R.drawable.mailui_icon_folder_draft;
                break;
            case 5:
                icon = R.drawable.mailui_icon_folder_junk;
                break;
            case 6:
                icon = R.drawable.mailui_icon_folder_delete;
                break;
            default:
                icon = R.drawable.mailui_icon_folder_default;
                break;
        }
        return icon;
    }

}
