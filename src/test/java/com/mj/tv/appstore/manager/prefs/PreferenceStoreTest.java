/*
 * A single test that writes a string, a boolean, an int and a long with PreferenceStore.put and
 * reads them back through PrefsStore and the storage package's PreferenceStore, which shows that
 * all three classes share the same stored values. Reading a value as the wrong type gives back the
 * default, and putting null makes the next read return the default.
 */
package com.mj.tv.appstore.manager.prefs;

import android.content.Context;

import com.mj.payment.manager.prefs.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void typedPutAndGetThroughEveryName() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceStore.put(ctx, "u_code", "U1");
        PreferenceStore.put(ctx, "autoLogin", true);
        PreferenceStore.put(ctx, "days", 12);
        PreferenceStore.put(ctx, "UPDATETIMETV", 1700000000000L);
        assertEquals("U1", PrefsStore.get(ctx, "u_code", ""));
        assertEquals(true, com.mj.tv.appstore.manager.storage.PreferenceStore.get(ctx, "autoLogin", false));
        assertEquals(12, PrefsStore.get(ctx, "days", 0));
        // stored as Long, read as String: the default comes back
        assertEquals("", PreferenceStore.get(ctx, "UPDATETIMETV", ""));
        // After null is put, reading the name gives back the default passed to get.
        PreferenceStore.put(ctx, "u_code", null);
        assertEquals("none", PreferenceStore.get(ctx, "u_code", "none"));
    }
}
