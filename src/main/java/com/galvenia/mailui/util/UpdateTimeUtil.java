package com.galvenia.mailui.util;

import android.content.Context;

import com.galvenia.mailui.MailUIManager;
import com.galvenia.mailui.R;
import com.galvenia.mailui.sp.AppSpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto refresh interval, stored as a 1-based level by AppSpUtil (default 5 = every 5 minutes).
 * Level 1 turns auto refresh off.
 */
public class UpdateTimeUtil {
    // minutes of each level; -1 = off
    private static final int[] MINUTES = {-1, 1, 2, 3, 5, 10, 30};

    private static int index() {
        int level = AppSpUtil.getInstance(MailUIManager.context).getUpdateTime();
        return Math.max(1, Math.min(level, MINUTES.length)) - 1;
    }

    /**
     * @return the interval in ms, negative when auto refresh is off
     */
    public static long getLevelTime() {
        int minutes = MINUTES[index()];
        return minutes < 0 ? -1 : minutes * 60000L;
    }

    public static String getLevelText() {
        return getAllLevelTexts().get(index());
    }

    public static List<String> getAllLevelTexts() {
        Context context = MailUIManager.context;
        List<String> texts = new ArrayList<>();
        for (int minutes : MINUTES) {
            texts.add(minutes < 0 ? context.getString(R.string.mailui_update_time_off)
                    : context.getString(R.string.mailui_update_time_minutes, minutes));
        }
        return texts;
    }

    public static void setLevel(int level) {
        AppSpUtil.getInstance(MailUIManager.context).setUpdateTime(level);
    }
}
