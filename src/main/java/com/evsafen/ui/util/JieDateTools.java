/*
 * Static helpers convert between Date objects, epoch milliseconds and formatted strings, shift a
 * date by days, hours, minutes or seconds, compare two date strings, and measure how far a time is
 * from now. The overloads without a format use the pattern yyyy/MM/dd HH:mm:ss. Formatting and
 * parsing use the default locale unless a locale is passed. Each method builds its own
 * SimpleDateFormat or Calendar, so the class keeps no state between calls.
 */
package com.evsafen.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JieDateTools {

    public static String getTodayString() {
        // The one-argument overloads all use this pattern, and JieUIUpdateTimerStatusFooter parses
        // its last update time with the same one.
        return getTodayString("yyyy/MM/dd HH:mm:ss");
    }

    public static String getTodayString(String format) {
        // A new formatter is made on each call because SimpleDateFormat instances are not safe to
        // share across threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    public static String getTodayString(String format, Locale locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        return simpleDateFormat.format(new Date());
    }

    public static String getStringFromDate(Date date) {
        return getStringFromDate(date, "yyyy/MM/dd HH:mm:ss");
    }

    public static String getStringFromDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static Date getDateFromString(String string, String format) {
        // Returns null when the text cannot be parsed, after printing the stack trace, so callers
        // must check for null. Parsing starts at the beginning of the text and may stop before the
        // end, so extra trailing characters are accepted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());

        Date date = null;
        try {
            date = simpleDateFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static Date getDateFromTime(long timeInMillis) {
        Date date = new Date();
        // Gives the same result as new Date(timeInMillis).
        date.setTime(timeInMillis);
        return date;
    }

    public static String getDateStringFromTime(long timeInMillis) {
        return getDateStringFromTime(timeInMillis, "yyyy/MM/dd HH:mm:ss");
    }

    public static String getDateStringFromTime(long timeInMillis, String format) {
        Date date = new Date();
        date.setTime(timeInMillis);
        return getStringFromDate(date, format);
    }

    /**
     * 從今天開始，取得 n 天後格式化過的日期字串。
     */
    public static String getDateFromToday(int dayAddition, String format) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so an out-of-range day of year rolls into the next or
        // previous year. For example, day 364 plus 5 in a 365-day year becomes day 4 of the next
        // year. The time of day is kept.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + dayAddition);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(c.getTime());
    }

    public static Date addHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // add carries overflow into the larger fields, so adding 3 hours to 23:00 gives 02:00 on
        // the next day.
        calendar.add(Calendar.HOUR, hour);
        return calendar.getTime();
    }

    public static Date addMinute(Date date, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    public static Date addSecond(Date date, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.add(Calendar.SECOND, second);
        return calendar.getTime();
    }

    /**
     * 輸入兩個時間字串和格式，比較日期大小。
     * 回傳如果1 > 2則1，1 < 2則-1，相同或無法解析則回傳0。
     */
    public static int compareDate(String time1, String time2, String format) {
        // Both strings are parsed with the same format. A parse failure on either string is caught
        // and returns 0, the same value as equal times, so callers cannot tell the two cases
        // apart.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            Date date1 = simpleDateFormat.parse(time1);
            Date date2 = simpleDateFormat.parse(time2);
            if (date1 != null && date2 != null) {
                return Long.compare(date1.getTime(), date2.getTime());
            } else {
                JiePrint.print("日期轉換格式錯誤！");
            }
        } catch (ParseException e) {
            JiePrint.print(e);
        }
        return 0;
    }

    /**
     * 開始時間到現在時間差幾秒鐘。
     */
    public static int timeIntervalSinceNowSecond(Date start) {
        // Computes start minus now, so a start in the past gives a negative result. Long division
        // truncates toward zero: a start 90,500 ms ago gives -90.
        long timeDiff = start.getTime() - System.currentTimeMillis();
        return (int) (timeDiff / 1000);
    }

    public static int timeIntervalSinceNowSecond(long start) {
        long timeDiff = start - System.currentTimeMillis();
        return (int) (timeDiff / 1000);
    }

    /**
     * 開始時間到現在時間差幾分鐘。
     */
    public static int timeIntervalSinceNowMinute(Date start) {
        long timeDiff = start.getTime() - System.currentTimeMillis();
        // Truncates toward zero at each division: a start 150,000 ms ago gives -150 seconds and
        // then -2 minutes.
        return (int) (timeDiff / 1000 / 60);
    }

    public static int timeIntervalSinceNowMinute(long start) {
        long timeDiff = start - System.currentTimeMillis();
        return (int) (timeDiff / 1000 / 60);
    }

    /**
     * 開始時間到現在時間差幾小時。
     */
    public static int timeIntervalSinceNowHour(Date start) {
        long timeDiff = start.getTime() - System.currentTimeMillis();
        return (int) (timeDiff / 1000 / 60 / 60);
    }

    public static int timeIntervalSinceNowDate(Date start) {
        long timeDiff = start.getTime() - System.currentTimeMillis();
        // Counts whole days, truncated: a start 36 hours ahead gives 1.
        return (int) (timeDiff / 1000 / 60 / 60 / 24);
    }

    public static int timeIntervalSinceNowHour(long start) {
        long timeDiff = start - System.currentTimeMillis();
        return (int) (timeDiff / 1000 / 60 / 60);
    }

    public static long getTime() {
        return new Date().getTime();
    }
}
