package com.galvenia.mailui.util;

import android.text.TextUtils;

public class PingYinUtil {

    /**
     * @param wholeSpell full spelling from CharacterParserUtil
     * @return its first letter in upper case, or "#" when it does not start with a letter
     */
    public static String getFirstLetter(String wholeSpell) {
        if (!TextUtils.isEmpty(wholeSpell)) {
            char c = Character.toUpperCase(wholeSpell.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
