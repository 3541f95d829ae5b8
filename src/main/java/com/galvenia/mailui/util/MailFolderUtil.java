/*
 * Maps a MailFolder to the label and icon shown for it, keyed on its order value. Both methods
 * switch over the same six special orders. Those folders get a string resource or a dedicated
 * drawable, and any other order falls back to the folder's own name or a generic icon. A new
 * special folder needs a case in both switches.
 */
package com.galvenia.mailui.util;

import com.galvenia.maillibrary.model.entity.MailFolder;
import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;

public class MailFolderUtil {

    /**
     * For the six special orders, folder.getName() is ignored, so the label comes from the app's
     * resources through MailUIManager.context whatever the folder is called. The switch requires
     * the MailFolder.ORDER_ values to be compile-time constants.
     */
    public static String getName(MailFolder folder) {
        String name;
        switch (folder.getOrder()) {
            case MailFolder.ORDER_INBOX:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_inbox);
                break;
            case MailFolder.ORDER_FLAGGED:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_flagged);
                break;
            case MailFolder.ORDER_SENT:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_sent);
                break;
            case MailFolder.ORDER_DRAFTS:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_draft);
                break;
            case MailFolder.ORDER_JUNK:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_junk);
                break;
            case MailFolder.ORDER_DELETED:
                name = MailUIManager.context.getResources().getString(R.string.mailui_folder_delete);
                break;
            // Folders without a special order keep exactly the name the folder entity reports.
            default:
                name = folder.getName();
                break;
        }
        return name;
    }

    /**
     * Returns a drawable resource id, not a Drawable, so the caller loads it. The cases mirror
     * getName, and any unmatched order gets the default folder icon.
     */
    public static int getIcon(MailFolder folder) {
        int icon;
        switch (folder.getOrder()) {
            case MailFolder.ORDER_INBOX:
                icon = R.drawable.mailui_icon_folder_inbox;
                break;
            case MailFolder.ORDER_FLAGGED:
                icon = R.drawable.mailui_icon_folder_flags;
                break;
            case MailFolder.ORDER_SENT:
                icon = R.drawable.mailui_icon_folder_sent;
                break;
            case MailFolder.ORDER_DRAFTS:
                icon = R.drawable.mailui_icon_folder_draft;
                break;
            case MailFolder.ORDER_JUNK:
                icon = R.drawable.mailui_icon_folder_junk;
                break;
            case MailFolder.ORDER_DELETED:
                icon = R.drawable.mailui_icon_folder_delete;
                break;
            default:
                icon = R.drawable.mailui_icon_folder_default;
                break;
        }
        return icon;
    }

}
