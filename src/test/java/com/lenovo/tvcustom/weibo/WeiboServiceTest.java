/*
 * Tests WeiboService's stored values, its calls to an account service the test cannot reach, and
 * its reply parser. Asynchronous results arrive through BindCallback: into folds success and
 * errMsg into one string in an AtomicReference, and result runs the host loop until that string is
 * set.
 */
package com.lenovo.tvcustom.weibo;

import android.content.Context;

import com.lenovo.tvcustom.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WeiboServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String result(final AtomicReference<String> ref) throws Exception {
        // Null means no callback has come yet, so any onResult ends the wait.
        Host.idleUntil(() -> ref.get() != null, 5000);
        return ref.get();
    }

    private WeiboService.BindCallback into(final AtomicReference<String> ref) {
        return new WeiboService.BindCallback() {
            @Override
            public void onResult(boolean success, String errMsg) {
                // For example, onResult(false, "NETWORK_ERROR") gives "false NETWORK_ERROR", and a
                // null errMsg gives "true null" or "false null".
                ref.set(success + " " + errMsg);
            }
        };
    }

    @Test
    public void storesReadsAndClearsItsValues() throws Exception {
        // Values are written straight into the preference file the service reads, so the getters
        // are checked apart from any sign-in.
        PreferenceStore.setValue(context, "Weibo", "AccessToken", "token-1");
        PreferenceStore.setValue(context, "Weibo", "ScreenName", "小明");
        assertEquals("token-1", WeiboService.getAccessToken(context));
        assertEquals("小明", WeiboService.getScreenName(context));

        // the account service can't be reached: a check keeps the values, an unbind fails and keeps them
        WeiboService.checkBind2(context);
        AtomicReference<String> unbind = new AtomicReference<String>();
        WeiboService.unbindWeibo(context, into(unbind));
        assertEquals("false NETWORK_ERROR", result(unbind));
        assertEquals("token-1", WeiboService.getAccessToken(context));

        WeiboService.clearWeiboData(context);
        // These are empty strings, not null: cleared values read back as "", while a token that
        // was never set reads as null in the bind test.
        assertEquals("", WeiboService.getAccessToken(context));
        assertEquals("", WeiboService.getScreenName(context));
    }

    @Test
    public void bindEndsOnTheSignInError() throws Exception {
        AtomicReference<String> bind = new AtomicReference<String>();
        WeiboService.bindWeibo2(context, "user", "secret", into(bind));
        assertEquals("false NETWORK_ERROR", result(bind));
        // A failed bind leaves no token behind.
        assertNull(WeiboService.getAccessToken(context));
    }

    @Test
    public void parsesTheAccountReply() {
        // Tags are read by name: the unknown other tag is skipped, and the absent screen name
        // reads as "".
        WeiboData data = WeiboService.parseWeiboData("<account><thirdsitename>sina</thirdsitename>"
                + "<accesstoken>t</accesstoken><uidin3rd>42</uidin3rd><other>x</other></account>");
        assertEquals("sina", data.thirdSiteName);
        assertEquals("t", data.accessToken);
        assertEquals("42", data.uidIn3rd);
        assertEquals("", data.screenName);
        // An unclosed tag yields null rather than a partly filled WeiboData.
        assertNull(WeiboService.parseWeiboData("<account><accesstoken>t</account>"));
    }
}
