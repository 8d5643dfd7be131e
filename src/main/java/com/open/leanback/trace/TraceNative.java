/*
 * Forwards section begin and end to android.os.Trace, which needs API 18; each endSection must
 * pair with a beginSection on the same thread.
 */
package com.open.leanback.trace;

/**
 * API 18 起的系统 Trace
 */
class TraceNative {
    static void beginSection(String sectionName) {
        android.os.Trace.beginSection(sectionName);
    }

    static void endSection() {
        android.os.Trace.endSection();
    }
}
