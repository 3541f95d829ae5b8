/*
 * Decides whether a click follows the previous one too closely, across the whole app.
 */
package com.galvenia.mailui.aop;

public class ClickUtil {

    private static final int SPACE_TIME = 300;
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long nowTime = System.currentTimeMillis();
        // Calls 300 ms or less apart count as fast, and the timestamp updates even on fast calls,
        // so steady rapid tapping keeps being suppressed.
        boolean isFast = (nowTime - lastClickTime) <= SPACE_TIME;
        lastClickTime = nowTime;
        return isFast;
    }
}
