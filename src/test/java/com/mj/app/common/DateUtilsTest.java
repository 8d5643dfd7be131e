/*
 * Checks that daysBetween counts calendar days from its first date to its second, negative when
 * the second is earlier. JUnit fails the test if it runs past 5000 ms.
 */
package com.mj.app.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

    @Test(timeout = 5000)
    public void daysBetweenAcrossYearsBothWaysAndForPastDates() throws Exception {
        // From 10:00 to 09:00 three dates later is only 71 hours, yet it counts as 3: dates are
        // counted, not full 24-hour spans.
        assertEquals(3, DateUtils.daysBetween(DateUtils.parseDate("2025-12-30 10:00:00"), DateUtils.parseDate("2026-01-02 09:00:00")));
        assertEquals(-3, DateUtils.daysBetween(DateUtils.parseDate("2026-01-02 09:00:00"), DateUtils.parseDate("2025-12-30 10:00:00")));
        // Two years back, across one leap year: 365 + 366 gives -731.
        assertEquals(-731, DateUtils.daysBetween(DateUtils.parseDate("2026-01-01 00:00:00"), DateUtils.parseDate("2024-01-01 00:00:00")));
        assertEquals(-10, DateUtils.daysBetween(DateUtils.parseDate("2026-05-20 00:00:00"), DateUtils.parseDate("2026-05-10 00:00:00")));
    }
}
