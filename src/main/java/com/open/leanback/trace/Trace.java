/*
 * Forwards trace section begin and end markers to TraceNative on JELLY_BEAN_MR2 and later, and
 * drops them on older releases. The implementation is chosen once in the static initializer, so
 * each static call only delegates to it.
 */
package com.open.leanback.trace;

import android.os.Build;

public final class Trace {
    static TraceImpl implementation;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            implementation = new SystemTrace();
        } else {
            implementation = new NoOpTrace();
        }
    }

    private Trace() {
    }

    public static void beginSection(String sectionName) {
        implementation.beginSection(sectionName);
    }

    public static void endSection() {
        implementation.endSection();
    }

    interface TraceImpl {
        void beginSection(String sectionName);

        void endSection();
    }

    private static final class SystemTrace implements TraceImpl {
        @Override
        public void beginSection(String sectionName) {
            TraceNative.beginSection(sectionName);
        }

        @Override
        public void endSection() {
            TraceNative.endSection();
        }
    }

    /**
     * Used below JELLY_BEAN_MR2 so callers can mark sections without checking the platform
     * version.
     */
    private static final class NoOpTrace implements TraceImpl {
        @Override
        public void beginSection(String sectionName) {
        }

        @Override
        public void endSection() {
        }
    }
}
