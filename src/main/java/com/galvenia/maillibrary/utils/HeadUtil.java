package com.galvenia.maillibrary.utils;

import com.galvenia.maillibrary.R;
import com.galvenia.maillibrary.model.entity.MailAddress;

import java.util.Random;

/**
 * Avatar text and colours. The stored head colour is an index into COLORS; an empty avatar text
 * means the caller shows the image avatar instead.
 */
public class HeadUtil {
    private static final int[] COLORS = {R.color.maillibrary_head_color_blue, R.color.maillibrary_head_color_green,
            R.color.maillibrary_head_color_red, R.color.maillibrary_head_color_yellow};

    public static int getRandomHeadColor() {
        return new Random().nextInt(COLORS.length);
    }

    /**
     * The colour resource for a stored index.
     */
    public static int getHeadColor(int index) {
        return COLORS[index];
    }

    /**
     * The first character in upper case when it is a letter or digit, else "".
     */
    public static String getHeadContentForName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        String first = name.trim().substring(0, 1);
        return Character.isLetterOrDigit(first.charAt(0)) ? first.toUpperCase() : "";
    }

    public static String getHeadContentForMailbox(String mailbox) {
        return getHeadContentForName(mailbox);
    }

    public static String getHeadContentForMailAddress(MailAddress mailAddress) {
        return mailAddress == null ? "" : getHeadContentForName(mailAddress.getShowName());
    }
}
