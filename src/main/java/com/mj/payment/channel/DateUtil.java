/*
 * Adds whole days to dates through Calendar and formats the result.
 */
package com.mj.payment.channel;

import com.mj.app.common.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算：parseDate、daysBetween 即 DateUtils 的
 */
public class DateUtil extends DateUtils {

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_YEAR rolls over months and years, so 30 December plus 3 days is 2
        // January, and negative days go back.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    public static String formatAfterDays(Date date, int days, String pattern) {
        return new SimpleDateFormat(pattern).format(addDays(date, days));
    }
}
