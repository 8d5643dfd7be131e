/*
 * Checks that VodTokenStore keeps its token in PreferenceStore under "VOD_Token", so a direct read
 * there with an empty default returns the same value.
 */
package com.lenovo.tvcustom.vod;

import android.content.Context;

import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VodTokenStoreTest {

    @Test
    public void tokenIsKeptInTheOneStore() {
        Context context = RuntimeEnvironment.getApplication();
        VodTokenStore.setToken(context, "vod-1");
        assertEquals("vod-1", VodTokenStore.getToken(context));
        assertEquals("vod-1", PreferenceStore.get(context, "VOD_Token", ""));
    }
}
