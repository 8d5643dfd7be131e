/*
 * Checks that Logger writes through android.util.Log, as captured by ShadowLog, with a prefix
 * naming the calling method and its line, and that turning debug mode off silences it. tearDown
 * turns debug mode back on because the setting is static.
 */
package com.draralor.log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void tearDown() {
        Logger.setDebugMode(true);
    }

    @Test
    public void writesLinesWithTheCallerPrefix() {
        Logger.d("LoggerTest", "hello");
        Logger.e("LoggerTest", "bad");
        String prefix = "LoggerTest\\.writesLinesWithTheCallerPrefix:\\d+: ";
        assertTrue(ShadowLog.getLogsForTag("LoggerTest").get(0).msg.matches(prefix + "hello"));
        assertTrue(ShadowLog.getLogsForTag("LoggerTest").get(1).msg.matches(prefix + "bad"));
        Logger.setDebugMode(false);
        Logger.w("LoggerTest", "quiet");
        // There are still two lines: the warning sent after setDebugMode(false) was dropped.
        assertEquals(2, ShadowLog.getLogsForTag("LoggerTest").size());
    }
}
