package host;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for video: what a device's media framework and window would do. */
public final class Video {

    private Video() {
    }

    /** Every media source lasts the given time; players act as a device's do in a wrong state (error, no crash). */
    public static void media(final int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** The window creates the SurfaceView's surface (Robolectric doesn't). */
    public static void surfaceCreated(SurfaceView view) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }
}
