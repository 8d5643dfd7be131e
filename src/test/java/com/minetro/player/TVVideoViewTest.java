/*
 * Plays a stub clip through TVVideoView, with Video.media setting the duration it reports, and
 * records every status and event its listener hears. The test reads the states the view passes
 * through: 1 after the path is set, 2 while playing, 4 when paused and 5 at the end. It then
 * compares the whole ordered trace from the first e10.
 */
package com.minetro.player;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import host.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TVVideoViewTest {

    /** Status changes as "s2", events as "e12[1]". */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void preparesPlaysPausesSeeksAndCompletesWithItsEvents() throws Exception {
        Video.media(3000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TVVideoView view = new TVVideoView(activity);
        activity.setContentView(view);
        view.addPlayListener(new PlayerListener() {
            @Override
            public void onStatusChanged(int status) {
                heard.add("s" + status);
            }

            @Override
            public void onModeChanged(int mode) {
            }

            @Override
            public void dispatchEvent(int event, Integer... args) {
                // dispatchEvent(12, 1) is heard as "e12[1]", and an event with no arguments as
                // "e12".
                heard.add("e" + event + (args.length == 0 ? "" : Arrays.toString(args)));
            }
        });
        view.setVideoPath("http://127.0.0.1/img/clip.wav");
        assertEquals(1, view.getCurrentState());
        // e88 is heard during setVideoPath itself, before e10, so it lies outside the trace
        // compared at the end.
        assertTrue(heard.contains("e88"));
        Host.idleUntil(() -> view.getCurrentState() == 2, 5000);
        assertTrue(view.isPlaying());
        assertEquals(3000, view.getDuration());

        view.pause();
        assertEquals(4, view.getCurrentState());
        assertFalse(view.isPlaying());
        // A seek made while paused shows in the trace as e21[1000], and e20[1000] follows once
        // playing resumes.
        view.seekTo(1000);
        view.play();
        assertEquals(2, view.getCurrentState());
        // From 1000 into a 3000 clip, playback runs on to completion, state 5.
        Host.idleUntil(() -> view.getCurrentState() == 5, 15000);
        assertEquals(Arrays.asList("e10", "s1", "s2", "e11", "e12[1]", "s4", "e13", "e21[1000]", "s2", "e12",
                "e20[1000]", "s5", "e18"), heard.subList(heard.indexOf("e10"), heard.size()));
    }
}
