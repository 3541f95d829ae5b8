/*
 * Formats mail dates for display, using a coarser format the further the date lies from now.
 * getShowMailTime tests today, then this week, then this year, each time comparing a fresh
 * Calendar for the date against one for the current moment, and falls back to a full date. The two
 * getFullMailTime methods format without any range check. All formatters are shared static
 * instances built with the default locale and time zone.
 */
package com.galvenia.mailui.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static SimpleDateFormat daySimpleDateFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat weekSimpleDateFormat = new SimpleDateFormat("EEEE");
    private static SimpleDateFormat yearSimpleDateFormat = new SimpleDateFormat("MM/dd");
    private static SimpleDateFormat fullSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private static SimpleDateFormat fullSimpleDateFormat1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm EEEE");
    private static SimpleDateFormat fullSimpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    /**
     * Year, month and day of month must all match the current moment, so the same calendar day in
     * another year is not "today".
     */
    private static boolean isSameDay(Date date) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * getWeekYear is compared instead of YEAR so that a week spanning the turn of the year still
     * counts as one week. Which day starts the week follows the default locale.
     */
    private static boolean isSameWeek(Date date) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getWeekYear() == currentCalendar.getWeekYear()
                && calendar.get(Calendar.WEEK_OF_YEAR) == currentCalendar.get(Calendar.WEEK_OF_YEAR);
    }

    private static boolean isSameYear(Date date) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR);
    }

    /**
     * The order of the checks matters: a date from today also passes the week and year checks.
     * Testing the narrowest range first yields "HH:mm" for today, the weekday name for another day
     * this week, "MM/dd" for this year, and "yyyy/MM/dd" otherwise.
     */
    public static String getShowMailTime(Date date) {
        if (isSameDay(date)) {
            return daySimpleDateFormat.format(date);
        } else if (isSameWeek(date)) {
            return weekSimpleDateFormat.format(date);
        } else if (isSameYear(date)) {
            return yearSimpleDateFormat.format(date);
        } else {
            return fullSimpleDateFormat.format(date);
        }
    }

    /**
     * Produces year, month and day with Chinese unit characters, followed by hour:minute and the
     * weekday name.
     */
    public static String getFullMailTime1(Date date) {
        return fullSimpleDateFormat1.format(date);
    }

    public static String getFullMailTime2(Date date) {
        return fullSimpleDateFormat2.format(date);
    }

}
