/*
 * Date and time helpers that turn the current time, epoch milliseconds or millisecond durations
 * into display strings and parse the full date-time format back. Two thread-local formatters back
 * parseDate and getFriendlyTime; every other method builds a fresh SimpleDateFormat per call. All
 * results use the default time zone and locale. getFriendlyTime depends on parseDate and turns the
 * gap from now into minutes, hours, day words or a plain date.
 */
package com.mj.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread gets its
     * own instance on first get.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateTimeFormat();
        }

        protected SimpleDateFormat createDateTimeFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * The date-only format lets getFriendlyTime compare calendar days by string equality.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 获取明天日期
     *
     * @return
     */
    public static String getTomorrow() {
        // Date.setDate normalises overflow, so the last day of a month plus one rolls over to day
        // 1 of the next month. The result carries no year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        Date date = new Date();
        date.setDate(date.getDate() + 1);
        String strDate = dateFormat.format(date);
        return strDate;
    }

    /**
     * 获取后天的日期
     *
     * @return
     */
    public static String getDayAfterTomorrow() {
        // Same as getTomorrow, but with two days added.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        Date date = new Date();
        date.setDate(date.getDate() + 2);
        String strDate = dateFormat.format(date);
        return strDate;
    }

    /**
     * 获取3天后的日期
     *
     * @return
     */
    public static String getDateAfter3Days() {
        // Adds three days, with the same month rollover as getTomorrow.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        Date date = new Date();
        date.setDate(date.getDate() + 3);
        String strDate = dateFormat.format(date);
        return strDate;
    }

    /**
     * 获取4天后的日期
     *
     * @return
     */
    public static String getDateAfter4Days() {
        // Adds four days, with the same month rollover as getTomorrow.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        Date date = new Date();
        date.setDate(date.getDate() + 4);
        String strDate = dateFormat.format(date);
        return strDate;
    }


    /**
     * 获取5天后的日期
     *
     * @return
     */
    public static String getDateAfter5Days() {
        // Unlike the other day-offset helpers, this pattern includes the year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date();
        date.setDate(date.getDate() + 5);
        String strDate = dateFormat.format(date);
        return strDate;
    }


    /**
     * Uses a 24-hour clock in the default zone.
     */
    public static String getCurrentDateTime() {
        Date date = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String strDate = dateFormat.format(date);
        return strDate;
    }


    /**
     * 将毫秒格式化为 分:秒
     *
     * @param ms 毫秒
     * @return
     */
    public static String formatDuration(int ms) {
        // Hours stay in the minutes: 3723000 ms is 3723 s, 62 min, shown as "62:03".
        int totalSeconds = ms / 1000;
        // Integer division drops partial seconds: 59999 ms gives 59 s and 0 min, shown as "00:59".
        int totalMinutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", totalMinutes, seconds);
    }

    /**
     * Converts epoch milliseconds to local "yyyy-MM-dd HH:mm:ss". The calendar round trip returns
     * the same instant it was given.
     */
    public static String formatDateTime(long time) {
        Date date = new Date(time);
        GregorianCalendar gl = new GregorianCalendar();
        gl.setTime(date);

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String strDate = dateFormat.format(gl.getTime());
        return strDate;
    }

    /**
     * 以友好的方式显示时间
     *
     * @param sdate
     * @return
     * @throws Exception
     */
    public static String getFriendlyTime(String sdate) throws Exception {
        // The input must match "yyyy-MM-dd HH:mm:ss"; anything parseDate rejects returns
        // "Unknown".
        Date time = parseDate(sdate);
        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        // 判断是否是同一天
        String curDate = DATE_FORMAT.get().format(cal.getTime());
        String paramDate = DATE_FORMAT.get().format(time);
        // On the same calendar day, elapsed hours are truncated. Under an hour shows minutes, with
        // a floor of 1: 30 s ago gives "1分钟前", 90 min ago gives "1小时前".
        if (curDate.equals(paramDate)) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0) {
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            } else {
                ftime = hour + "小时前";
            }
            return ftime;
        }

        // Epoch milliseconds plus the zone's offset, divided by 86400000, count local days.
        long timeDays = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
        long currentDays = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000;
        // One local day back gives 1 ("昨天"), two gives "前天", 3 to 10 give "N天前", and more than 10
        // shows the plain date.
        int days = (int) (currentDays - timeDays);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0) {
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + "分钟前";
            } else {
                ftime = hour + "小时前";
            }
        } else if (days == 1) {
            ftime = "昨天";
        } else if (days == 2) {
            ftime = "前天";
        } else if (days > 2 && days <= 10) {
            ftime = days + "天前";
        } else if (days > 10) {
            ftime = DATE_FORMAT.get().format(time);
        }
        // A time on a later day than today gives a negative days value, which matches no branch
        // and returns the empty string.
        return ftime;
    }

    /**
     * 字符串转换到时间格式
     *
     * @param dateStr 需要转换的字符串
     * @return Date 时间格式  
     * @throws Exception 
     */
    public static Date parseDate(String dateStr) throws Exception {
        Date date = null;
        try {
            // A ParseException is turned into a null return rather than passed to the caller.
            date = DATE_TIME_FORMAT.get().parse(dateStr);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * 取得当前时间
     *
     * @param formatStr 时间模式 "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String formatCurrentTime(String formatStr) {
        // The caller supplies the pattern; the SimpleDateFormat constructor throws
        // IllegalArgumentException for an invalid one.
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    public static String formatClockTime(long time) {
        Date date = new Date(time);
        GregorianCalendar gl = new GregorianCalendar();
        gl.setTime(date);

        // "hh" is the 12-hour clock with no AM/PM marker, so 13:05:00 shows as "01:05:00".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
        String strDate = dateFormat.format(gl.getTime());
        return strDate;
    }

    //格式化为秒
    public static String formatSeconds(long time) {
        Date date = new Date(time);
        GregorianCalendar gl = new GregorianCalendar();
        gl.setTime(date);

        // "s" gives the seconds field of the local clock time, not a total: 125000 gives "5", not
        // "125".
        SimpleDateFormat dateFormat = new SimpleDateFormat("s");
        String strDate = dateFormat.format(gl.getTime());
        return strDate;
    }


    /**
     * 计算两个日期之间相差的天数
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int daysBetween(Date date1, Date date2) {
        // 获取两个日期的差距  
        Calendar cal = new GregorianCalendar();
        cal.setTime(date1);
        Calendar cal2 = new GregorianCalendar();
        cal2.setTime(date2);
        // Starts with the day-of-year difference and adds (or subtracts) each whole year's length
        // until the years match.
        int days = cal2.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
        // Prints the day-of-year difference to standard output on every call.
        System.out.println("days=" + days);
        int y2 = cal2.get(Calendar.YEAR);
        if (cal.get(Calendar.YEAR) < y2) {
            do {
                // Reads the length (365 or 366) of the year cal currently holds, before moving it
                // forward one year.
                days += cal.getActualMaximum(Calendar.DAY_OF_YEAR);//得到当年的实际天数  
                cal.add(Calendar.YEAR, 1);
            } while (cal.get(Calendar.YEAR) != y2);
        }
        // date1 in a later year: subtract each whole year's length going back.
        while (cal.get(Calendar.YEAR) > y2) {
            cal.add(Calendar.YEAR, -1);
            days -= cal.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        // Time of day is ignored, and the result is positive when date2 is later. Example: date1
        // on day 365 of a 365-day year, date2 on day 1 of the next year: 1 - 365 = -364, plus 365
        // gives 1.
        return days;
    }
}
