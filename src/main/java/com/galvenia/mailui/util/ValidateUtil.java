/*
 * Checks that the whole string matches Android's Patterns.EMAIL_ADDRESS; null gives false.
 */
package com.galvenia.mailui.util;

import android.util.Patterns;

public class ValidateUtil {

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
