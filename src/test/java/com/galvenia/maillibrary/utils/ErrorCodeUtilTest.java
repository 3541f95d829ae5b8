/*
 * Checks what ErrorCodeUtil.getErrorString returns: fixed texts for code 5 and ErrorNoMoreMails,
 * an empty string for ErrorNoTips, and for a code such as -7 a generic text holding the number.
 */
package com.galvenia.maillibrary.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeUtilTest {

    @Test
    public void codesMapToTheStringsOfThePinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Login failed: check address and password", ErrorCodeUtil.getErrorString(context, 5));
        assertEquals("No more mails", ErrorCodeUtil.getErrorString(context, ErrorCodeUtil.ErrorNoMoreMails));
        assertEquals("", ErrorCodeUtil.getErrorString(context, ErrorCodeUtil.ErrorNoTips));
        assertEquals("Error, code: -7", ErrorCodeUtil.getErrorString(context, -7));
    }
}
