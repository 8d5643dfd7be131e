/*
 * Tests AuthPageActivity, which, given a video id and a free flag, starts a player screen, starts
 * the payment screen, or shows an error and finishes. gate() opens it with the same order-context
 * extras each time, next() waits for one of those outcomes, and Host.follow runs the screen it
 * started. State carries between gates through PreferenceStore values such as videoTime,
 * videoRestTime, JSESSIONID and play_video_line_type, and through the shared StubServer's users
 * and sessions.
 */
package com.mj.tv.appstore.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minetro.player.TVVideoView;
import com.mj.app.player.IjkPlayerActivity;
import com.mj.app.player.PlayerActivity;
import com.mj.app.player.R;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.Video;
import stub.BootRoutes;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthPageActivityTest {

    private StubServer server;
    private Application app;

    /** The Ijk player installs CrashHandler, which ends the process on any uncaught exception: put the old one back. */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * JUnit builds a new instance per test, so previous is the handler that was in force before
     * this test's player ran.
     */
    @After
    public void restoreUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        Video.media(60000);
    }

    /**
     * setup() takes the gate through create, start and resume. Gates built here are not closed
     * after the test.
     */
    private Activity gate(String videoId, boolean free) {
        Intent intent = new Intent(app, AuthPageActivity.class).putExtra("videoid", videoId).putExtra("IS_FREE", free)
                .putExtra("orderFrom", "topicsPage").putExtra("packageName", "com.mj.tv.appstore")
                .putExtra("gradeCode", "g1").putExtra("stageCode", "s1").putExtra("oppo_video_title", "示例");
        return Robolectric.buildActivity(AuthPageActivity.class, intent).setup().get();
    }

    /** What the gate started, once it started something or gave up (the started lists are the application's). */
    private static Intent next(final Activity gate) throws Exception {
        // peek leaves the start queued so the wait can end on either outcome. The start is taken
        // only when the gate did not finish.
        Host.idleUntil(() -> shadowOf(gate).peekNextStartedActivityForResult() != null || gate.isFinishing(), 10000);
        return gate.isFinishing() ? null : shadowOf(gate).getNextStartedActivityForResult().intent;
    }

    /**
     * With line type 1, the free course must open PlayerActivity with the server's clip and the
     * title carried over, and store a videoTime budget of 1800. The test fires surface creation
     * itself, then waits for the seek bar and time text to move; the total of 01:00 matches the
     * 60000 given in setUp. A click pauses (play icon), centre resumes (stop icon), and a second
     * centre shows the config layout.
     */
    @Test
    public void freeCoursePlaysWithMovingSeekBarAndPausesByClickAndCenter() throws Exception {
        PreferenceStore.put(app, "play_video_line_type", 1);
        Activity gate = gate("v5001", true);
        Intent intent = next(gate);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.img("clip.wav"), intent.getStringExtra("playerURL"));
        assertEquals("示例", intent.getStringExtra("oppo_video_title"));
        assertEquals(1800, PreferenceStore.get(app, "videoTime", 0));

        final Activity player = Host.follow(gate);
        Host.idleFor(100);
        Video.surfaceCreated((SurfaceView) player.findViewById(R.id.player_sfv_id));
        final SeekBar bar = (SeekBar) player.findViewById(R.id.player_seekBar_id);
        final TextView time = (TextView) player.findViewById(R.id.player_play_time_tv_id);
        Host.idleUntil(() -> bar.getProgress() > 0 && !"00:00".equals(time.getText().toString()), 15000);
        assertEquals("01:00", ((TextView) player.findViewById(R.id.player_total_time_tv_id)).getText().toString());

        View toggle = player.findViewById(R.id.iv_play_or_stop);
        toggle.performClick();
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(((android.widget.ImageView) toggle).getDrawable()).getCreatedFromResId());
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(R.drawable.ic_stop_white_24dp, shadowOf(((android.widget.ImageView) toggle).getDrawable()).getCreatedFromResId());
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playcontroller_config_layout).getVisibility());
    }

    /**
     * The payment intent carries the gate's extras under new keys: videoid as entityId, gradeCode
     * as power_grade and stageCode as power_stage.
     */
    @Test
    public void paidCourseGoesToPaymentUntilATestGivesMembership() throws Exception {
        Activity gate = gate("v5002", false);
        Intent pay = next(gate);
        assertEquals("com.mj.payment.activity.Payment_V2_Activity", pay.getComponent().getClassName());
        assertEquals("topicsPage", pay.getStringExtra("orderFrom"));
        assertEquals("com.mj.tv.appstore", pay.getStringExtra("packageName"));
        assertEquals("v5002", pay.getStringExtra("entityId"));
        assertEquals("g1", pay.getStringExtra("power_grade"));
        assertEquals("s1", pay.getStringExtra("power_stage"));
        // back from payment still unpaid: the gate closes instead of playing or asking again
        shadowOf(gate).getNextStartedActivity();
        // A result of 1866 with no data is the unpaid return. The gate must finish and start
        // nothing more.
        shadowOf(gate).receiveResult(pay, 1866, null);
        Host.idleUntil(gate::isFinishing, 10000);
        assertNull(shadowOf(gate).getNextStartedActivity());

        // A user with a session and a far-future membership, whose session id is stored as
        // JSESSIONID, makes the same paid course open IjkPlayerActivity and play.
        JsonObject user = new JsonObject();
        user.addProperty("userId", "t5");
        BootRoutes.USERS.put("t5", user);
        server.sessions.put("session-t5", "t5");
        BootRoutes.setMembership("t5", "2099-12-31 00:00:00");
        PreferenceStore.put(app, "JSESSIONID", "session-t5");
        Activity member = gate("v5002", false);
        assertEquals(IjkPlayerActivity.class.getName(), next(member).getComponent().getClassName());
        final TVVideoView video = (TVVideoView) Host.follow(member).findViewById(R.id.live_video_view);
        Host.idleUntil(video::isPlaying, 10000);
    }

    /**
     * An id the server does not know ends the gate without a start, and the toast is the
     * paly_error_msg string.
     */
    @Test
    public void unknownVideoShowsTheErrorAndCloses() throws Exception {
        assertNull(next(gate("no-such-video", true)));
        assertEquals(app.getString(R.string.paly_error_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A player return with videoTime at -1 leaves the budget spent, so the next gate keeps -1.
     * Only after videoRestTime is set five minutes back does a gate store 1800 again.
     */
    @Test
    public void budgetIsGivenAgainOnlyAfterTheRest() throws Exception {
        Activity gate = gate("v5001", true);
        Intent player = next(gate);
        PreferenceStore.put(app, "videoTime", -1);
        shadowOf(gate).receiveResult(player, 777, null);
        assertTrue(gate.isFinishing());
        next(gate("v5001", true));
        assertEquals(-1, PreferenceStore.get(app, "videoTime", 0));

        PreferenceStore.put(app, "videoRestTime", System.currentTimeMillis() - 5 * 60 * 1000);
        next(gate("v5001", true));
        assertEquals(1800, PreferenceStore.get(app, "videoTime", 0));
    }
}
