/*
 * Checks that this package's Trace, run under Robolectric, reports sections where ShadowTrace sees
 * them: an open section is on top of the current stack, and ending it moves it to the finished
 * list.
 */
package com.open.leanback.trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {

    @Test
    public void beginsAndEndsSections() {
        Trace.beginSection("grid-layout");
        assertEquals("grid-layout", ShadowTrace.getCurrentSections().peek());
        Trace.endSection();
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        assertTrue(ShadowTrace.getPreviousSections().contains("grid-layout"));
    }
}
