/*
 * Drives PlayerActivity on a stub clip whose length each test sets through Video.media before
 * building it. player() builds the activity, idles briefly and reports its SurfaceView as created.
 * exitMenu presses Back, checks the flag and builds VideoExitActivity from the started intent, and
 * answer passes the exit screen's result code back to the player. Result codes tell the outcomes
 * apart: 10001 for exit, 789 for a chosen line, 666 at the end of the video and 777 after the rest
 * dialog.
 */
package com.mj.app.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mj.app.common.VideoPlayer;
import com.mj.payment.manager.prefs.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import host.Host;
import host.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static final String URL = "http://127.0.0.1/img/clip.wav";
    private Application app;

    /** The Ijk player installs CrashHandler, which ends the process on any uncaught exception: put the old one back. */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The 2000 ms default lets endOfVideoGives666 reach the end quickly; tests that must not
        // end call Video.media again before player().
        Video.media(2000);
    }

    private PlayerActivity player() throws Exception {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("playerURL", URL)).setup().get();
        Host.idleFor(100);
        Video.surfaceCreated((SurfaceView) player.findViewById(R.id.player_sfv_id));
        return player;
    }

    /** Back opens the exit menu; returns it, started as the system would. */
    private VideoExitActivity exitMenu(PlayerActivity player) {
        player.onBackPressed();
        Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
        // This is flag 1, whereas LiveUI opens the same menu with 2.
        assertEquals(1, intent.getIntExtra("flag", 0));
        return Robolectric.buildActivity(VideoExitActivity.class, intent).setup().get();
    }

    private static void answer(PlayerActivity player, Activity exit) {
        // Only the exit screen's result code is passed back, with null data, against a fresh
        // intent naming that screen.
        shadowOf(player).receiveResult(new Intent(player, VideoExitActivity.class), shadowOf(exit).getResultCode(), null);
    }

    @Test
    public void backOpensTheExitMenuWhereStudyResumesAndExitEnds() throws Exception {
        // A minute-long clip means the 2000 ms default cannot end playback mid-test.
        Video.media(60000);
        PlayerActivity player = player();
        VideoExitActivity exit = exitMenu(player);
        exit.findViewById(R.id.btn_study).performClick();
        assertTrue(exit.isFinishing());
        answer(player, exit);
        // Choosing to study on leaves the player running.
        assertFalse(player.isFinishing());

        // paused, then exit: the player is released
        player.findViewById(R.id.iv_play_or_stop).performClick();
        Field field = PlayerActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        // The MediaPlayer is taken by reflection before exit so its state can be checked after the
        // player lets it go.
        MediaPlayer media = (MediaPlayer) field.get(player);
        exit = exitMenu(player);
        exit.findViewById(R.id.btn_exit).performClick();
        answer(player, exit);
        assertTrue(player.isFinishing());
        assertEquals(10001, shadowOf(player).getResultCode());
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    @Test
    public void seekingNearTheEndOfA40MinuteVideoGoesThereAndTheBarStays() throws Exception {
        // 2,400,000 ms is 40 minutes. With the bar counting to 1000, one step right from 949
        // reaches 950, and 950/1000 of 40 minutes is 38:00.
        Video.media(2400000);
        PlayerActivity player = player();
        SeekBar bar = (SeekBar) player.findViewById(R.id.player_seekBar_id);
        // The bar needs focus for the key sent to the window to reach it.
        bar.requestFocus();
        bar.setProgress(949);
        Host.key(player.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("38:00", ((TextView) player.findViewById(R.id.player_play_time_tv_id)).getText().toString());
        // the next progress tick (this player's: the bar is shared with the players of earlier tests)
        Field field = PlayerActivity.class.getDeclaredField("playerController");
        field.setAccessible(true);
        ((VideoPlayer) field.get(player)).progressHandler.handleMessage(new Message());
        assertEquals(950, bar.getProgress());
    }

    @Test
    public void anotherLineIsStoredAndReopensTheVideoInThatPlayer() throws Exception {
        PlayerActivity player = player();
        VideoExitActivity exit = exitMenu(player);
        exit.findViewById(R.id.btn_choose_player).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_line3).performClick();
        assertEquals(2, PrefsStore.get(app, "play_video_line_type", 0));
        // 789 is the exit menu's result after a line is chosen; the player then opens LiveUI with
        // the same URL and finishes.
        assertEquals(789, shadowOf(exit).getResultCode());
        answer(player, exit);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(LiveUI.class.getName(), next.getComponent().getClassName());
        assertEquals(URL, next.getStringExtra("playerURL"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void inPlayerChoosePlayerButtonSwitchesLineToo() throws Exception {
        PlayerActivity player = player();
        // The player's own button opens the same line dialog without going through the exit menu.
        player.findViewById(R.id.btn_choose_player).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_line1).performClick();
        assertEquals(0, PrefsStore.get(app, "play_video_line_type", 1));
        assertEquals(IjkPlayerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void endOfVideoGives666() throws Exception {
        final PlayerActivity player = player();
        Host.idleUntil(player::isFinishing, 15000);
        // The 2000 ms clip has played to its end.
        assertEquals(666, shadowOf(player).getResultCode());
    }

    @Test
    public void usedUpBudgetShowsTheRestDialogAndGives777() throws Exception {
        Video.media(60000);
        // With videoTime stored as 1, the rest dialog shows during a clip too long to end first.
        PrefsStore.put(app, "videoTime", 1);
        final PlayerActivity player = player();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已连续观看半小时了，请休息5分钟后观看", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog finishes the player with 777.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(player::isFinishing, 2000);
        assertEquals(777, shadowOf(player).getResultCode());
    }
}
