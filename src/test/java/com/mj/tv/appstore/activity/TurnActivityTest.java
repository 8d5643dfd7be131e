/*
 * Tests two screens against the stub server: TurnActivity's draw button and result text up to the
 * end of the allowed draws, and ADActivity showing a picture from a URL extra and closing on back.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TurnActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
    }

    @Test
    public void drawsShowThePrizeOrTheMessageUntilTheDrawsAreUsed() throws Exception {
        // A u_code new to each run, so the three allowed draws checked below start from a code not
        // used before.
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "u_code", "U" + System.nanoTime());
        TurnActivity activity = Robolectric.buildActivity(TurnActivity.class).setup().get();
        final View draw = activity.findViewById(R.id.btn_turn_draw);
        final TextView result = activity.findViewById(R.id.tv_turn_result);
        final ImageView qr = activity.findViewById(R.id.iv_turn_qr);
        // The draw button becomes visible only once the screen has finished loading, so clicking
        // earlier would test nothing.
        Host.idleUntil(() -> draw.getVisibility() == View.VISIBLE, 20000);
        assertEquals("新年抽奖", ((TextView) activity.findViewById(R.id.tv_turn_title)).getText().toString());

        for (int i = 0; i < 3; i++) {
            // Clearing the result first lets the idle below notice the next reply's text.
            result.setText("");
            draw.performClick();
            Host.idleUntil(() -> result.length() > 0, 20000);
            String shown = result.getText().toString();
            assertTrue(shown, Arrays.asList("恭喜您抽中：会员一个月", "恭喜您抽中：学习卡", "谢谢参与").contains(shown));
            // A prize also loads a QR image, which the test waits for before the next draw.
            if (shown.startsWith("恭喜")) {
                Host.idleUntil(() -> qr.getDrawable() != null, 20000);
            }
        }
        result.setText("");
        // A fourth draw, after three have been used, must get the used-up message.
        draw.performClick();
        Host.idleUntil(() -> result.length() > 0, 20000);
        assertEquals("您的抽奖次数已用完", result.getText().toString());
    }

    @Test
    public void adPageShowsThePictureAndBackCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class)
                .putExtra("relationPic", StubServer.shared().img("orange.png"));
        ADActivity activity = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
        final ImageView picture = activity.findViewById(R.id.iv_ad);
        Host.idleUntil(() -> picture.getDrawable() != null, 20000);
        assertNotNull(picture.getDrawable());
        activity.onBackPressed();
        // Back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
