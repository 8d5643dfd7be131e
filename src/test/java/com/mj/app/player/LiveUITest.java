/*
 * Runs LiveUI and IjkPlayerActivity under Robolectric on a stub clip of 60000 ms. The first test
 * plays until the clock moves, shows the pause icon on the centre key, stays in state 2 after a
 * click on the video, and sends Back to the exit menu, whose answer starts PlayerActivity. The
 * second hands IjkPlayerActivity's CrashHandler a crash and checks that playback restarts in
 * PlayerActivity with every extra. setUp saves the default uncaught-exception handler and tearDown
 * puts it back, because IjkPlayerActivity replaces it.
 */
package com.mj.app.player;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.minetro.player.TVVideoView;
import com.mj.app.common.CrashHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import host.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveUITest {

    private static final String URL = "http://127.0.0.1/img/clip.wav";
    private Application app;
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // 60000 ms is one minute, which the total time shows as "01:00".
        Video.media(60000);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void playsPausesByCenterAndBackOpensTheExitMenuOnItsLine() throws Exception {
        final LiveUI live = Robolectric.buildActivity(LiveUI.class,
                new Intent(app, LiveUI.class).putExtra("playerURL", URL)).setup().get();
        final TVVideoView video = (TVVideoView) live.findViewById(R.id.live_video_view);
        final TextView time = (TextView) live.findViewById(R.id.live_play_time);
        // Both conditions are needed, because the playing state alone can be reached before the
        // clock text first leaves "00:00".
        Host.idleUntil(() -> video.getCurrentState() == 2 && !"00:00".equals(time.getText().toString()), 15000);
        assertEquals("01:00", ((TextView) live.findViewById(R.id.live_total_time)).getText().toString());

        live.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_pause_icon).getVisibility());
        video.performClick();
        assertEquals(2, video.getCurrentState());

        live.onBackPressed();
        // LiveUI marks its exit menu with flag 2, while PlayerActivity's carries 1.
        Intent exit = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(2, exit.getIntExtra("flag", 0));
        // This acts as if the exit menu returned 321; LiveUI answers by starting PlayerActivity.
        shadowOf(live).receiveResult(exit, 321, null);
        assertEquals(PlayerActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashInTheIjkPlayerRestartsPlaybackInPlayerActivity() {
        Intent intent = new Intent(app, IjkPlayerActivity.class).putExtra("playerURL", URL).putExtra("gradeid", "3")
                .putExtra("oppo_album_id", "a1").putExtra("oppo_album_title", "专题").putExtra("oppo_poster", "p.png")
                .putExtra("oppo_video_title", "第1讲").putExtra("oppo_video_id", "v1");
        IjkPlayerActivity ijk = Robolectric.buildActivity(IjkPlayerActivity.class, intent).setup().get();
        // Setting up the activity installed CrashHandler as the default handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // handleCrash is called directly instead of through an uncaught throw, so no thread dies.
        assertTrue(CrashHandler.getInstance().handleCrash(new IllegalStateException("decoder")));
        Intent restart = shadowOf(ijk).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(URL, restart.getStringExtra("playerURL"));
        assertEquals("3", restart.getStringExtra("gradeid"));
        assertEquals("a1", restart.getStringExtra("oppo_album_id"));
        assertEquals("专题", restart.getStringExtra("oppo_album_title"));
        assertEquals("p.png", restart.getStringExtra("oppo_poster"));
        assertEquals("第1讲", restart.getStringExtra("oppo_video_title"));
        assertEquals("v1", restart.getStringExtra("oppo_video_id"));
        // After starting PlayerActivity, the crashed player finishes itself.
        assertTrue(ijk.isFinishing());
    }
}
