/*
 * Frame layout that plays one media source through a swappable MediaDecoder and draws into a
 * RenderView that is created on each prepare and removed on release. togglePlayback drives the
 * state: idle, completed or error opens the decoder and moves to preparing; playing pauses; paused
 * resumes. Decoder callbacks then move it to playing, completed or error. Every state change goes
 * through postStatus, which applies it on the main thread and notifies the PlayerEventDispatcher
 * only on a real change. Numbered events such as 10, 12 or 16 go straight out on the calling
 * thread. The usual entry point is setVideoPath: it releases, picks a decoder from PlayerConfig,
 * applies the aspect ratio, sets the URL and plays.
 */
package com.minetro.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.minetro.player.decoder.AlternateDecoder;
import com.minetro.player.decoder.BaseDecoder;
import com.minetro.player.decoder.DecoderListener;
import com.minetro.player.decoder.DefaultDecoder;
import com.minetro.player.decoder.MediaDecoder;
import com.minetro.player.decoder.SegmentDecoder;
import com.minetro.player.renderview.RenderView;
import com.minetro.player.renderview.SurfaceRenderView;

import java.util.List;
import java.util.Map;

public class TVVideoView extends FrameLayout implements DecoderListener, PlayerControl {

    protected String url;
    protected Map<String, String> headers;
    protected List<SegmentDecoder.Segment> mediaSegments;
    /**
     * Stored so that a RenderView created later in attachRenderView gets the last ratio set.
     */
    protected int aspectRatio;
    // 0 idle, 1 preparing, 2 playing, 4 paused, 5 completed, 6 error
    protected int state = 0;
    /**
     * Each postStatus call here passes this field back unchanged, so this class never alters it
     * after initialization.
     */
    protected int mode = 100;

    private MediaDecoder decoder;
    private FrameLayout renderContainer;
    private RenderView renderView;

    private PlayerConfig playerConfig;
    /**
     * Last size reported by onVideoSizeChanged; resetSize zeroes it on release.
     */
    private int width;
    private int height;

    protected PlayerEventDispatcher eventDispatcher;

    public TVVideoView(Context context) {
        this(context, null);
    }

    public TVVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.playerConfig = PlayerConfig.getInstance(context);
        this.eventDispatcher = new PlayerEventDispatcher();
        // The first decoder is always a SegmentDecoder, whatever PlayerConfig says, and this call
        // also registers the view with PlayerManager.
        this.decoder = PlayerManager.getInstance(getContext())
                .createDecoder(this, SegmentDecoder.class);
        // The black container stays behind whichever render view is attached, and it is the only
        // child that detachRenderView clears.
        renderContainer = new FrameLayout(context);
        renderContainer.setBackgroundColor(Color.BLACK);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(renderContainer, layoutParams);
    }

    public void setVideoPath(String url) {
        release();
        // Decode type 1 selects SegmentDecoder, 2 selects AlternateDecoder, and any other value
        // selects DefaultDecoder. The release() above must come first so the outgoing decoder is
        // released before it is replaced.
        switch (this.playerConfig.getDecodeType()){
            case 1:
                setDecodeMedia(SegmentDecoder.class);
                break;
	    case 2:
		setDecodeMedia( AlternateDecoder.class);
		break;
            default:
                setDecodeMedia( DefaultDecoder.class);
                break;
        }
        applyAspectRatio();
        // setUp leaves the state idle (0), so play() reaches prepareMediaPlayer through
        // togglePlayback.
        setUp(url);
        play();
    }

    public void applyAspectRatio(){
        // Maps PlayerConfig aspect types 0 to 4 onto renderer ratios 2, 3, 0, 4 and 5. Any other
        // type keeps the current ratio.
        switch (playerConfig.getAspectType()){
            case 0:
                setAspectRatio(2);
                break;
            case 1:
                setAspectRatio(3);
                break;
            case 2:
                setAspectRatio(0);
                break;
            case 3:
                setAspectRatio(4);
                break;
            case 4:
                setAspectRatio(5);
                break;

        }
    }


    @Override
    public void setDataSource(String url, Map<String, String> headers,
                              List<SegmentDecoder.Segment> mediaSegments) {
        // A player that is not idle is released first, so the new source always starts from idle.
        // Headers and segments reach the decoder only at the next decoder.open.
        if (state != 0) {
            release();
        }
        this.url = url;
        this.headers = headers;
        this.mediaSegments = mediaSegments;
        // When already idle, this changes no state, but setStatusInternal still calls
        // PlayerUtil.onPlayStopped.
        postStatus(0, mode);
    }


    public void setUp(String url) {
        setDataSource(url, null, null);
    }

    @Override
    public void play() {
        // Nothing happens without a URL or while preparing (1), because togglePlayback has no
        // branch for that state.
        if (state != 2) {
            // toggle playback
            togglePlayback();
        }
    }

    @Override
    public void replay() {
        // From completed (5) or error (6), this reopens the decoder from the start rather than
        // seeking.
        play();
    }

    @Override
    public void seekTo(int pos) {
        // Negative positions are dropped. canSeek rules out idle, preparing and error.
        if (canSeek() && pos >= 0) {
            seekInternal(pos);
        }
    }

    @Override
    public void pause() {
        if (state == 2) {
            // toggle playback
            togglePlayback();
        }
    }

    @Override
    public void setPlayListener(final PlayerListener listener) {
        this.eventDispatcher.setPrimaryListener(listener);
        // The current mode and state are replayed to the new listener on the UI thread after this
        // call returns, so it starts in sync.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onModeChanged(mode);
                listener.onStatusChanged(state);
            }
        });
    }

    @Override
    public void addPlayListener(final PlayerListener listener) {
        this.eventDispatcher.addListener(listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onModeChanged(mode);
                listener.onStatusChanged(state);
            }
        });
    }

    @Override
    public void removePlayListener(PlayerListener listener) {
        this.eventDispatcher.removeListener(listener);
    }


    @Override
    public void setAspectRatio(int aspectRatio) {
        // Applied at once if a render view exists, and always stored for the next
        // attachRenderView.
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
        }
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void setDecodeMedia(Class<? extends BaseDecoder> clazz) {
        // Overwrites the current decoder without releasing it, and adds this view to
        // PlayerManager's tracked list again.
        decoder = PlayerManager.getInstance(getContext()).createDecoder(this, clazz);
    }

    @Override
    public boolean isPlaying() {
        return decoder.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return decoder.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return decoder.getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return decoder.getBufferPercentage();
    }

    @Override
    public int getCurrentMode() {
        return mode;
    }

    @Override
    public int getCurrentState() {
        return state;
    }

    @Override
    public Bitmap getCurrentFrame() {
        return renderView == null ? null : renderView.getCurrentFrame();
    }

    @Override
    public void release() {
        // The decoder object is kept, so a later prepare reopens the same instance. The view ends
        // idle with zero size, and event 88 is sent last.
        decoder.release();
        detachRenderView();
        postStatus(0, mode);
        resetSize();
        eventDispatcher.dispatchEvent(88);
    }

    @Override
    public void onPrepared(MediaDecoder mp) {
        PlayerLog.debug("onPrepared");
        // Playback starts as soon as the decoder is prepared. Events 11, then 12 with argument 1,
        // follow the move to playing.
        mp.start();
        postStatus(2, mode);
        this.eventDispatcher.dispatchEvent(11);
        this.eventDispatcher
                .dispatchEvent(12, 1);
    }

    @Override
    public void onCompletion(MediaDecoder mp) {
        PlayerLog.debug("onCompletion");
        postStatus(5, mode);
        this.eventDispatcher.dispatchEvent(18);
    }

    @Override
    public void onSeekComplete(MediaDecoder mp) {
        PlayerLog.debug("onSeekComplete");
        this.eventDispatcher.dispatchEvent(20,
                getCurrentPosition());
    }



    @Override
    public void onInfo(MediaDecoder mp, int what, int extra) {
        PlayerLog.debug("onInfo what:" + what + " extra:" + extra);
        // Audio or video not playing together with an I/O error is routed to onError; the
        // buffering checks below still run afterwards.
        boolean isNotPlaying = what == MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING
                | what == MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING;
        boolean isIoError = extra == MediaPlayer.MEDIA_ERROR_IO;
        if (isNotPlaying & isIoError) {
            onError(mp, what, extra);
        }

        // buffering start
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // The protected hook runs first, then event 14 (start) or 15 (end) is sent with the
            // current position.
            onBufferingChanged(true);
            eventDispatcher.dispatchEvent(
                    14, getCurrentPosition());
        }
        // buffering end
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            onBufferingChanged(false);
            eventDispatcher.dispatchEvent(
                    15, getCurrentPosition());
        }

    }

    @Override
    public void onVideoSizeChanged(MediaDecoder mp, int width, int height) {
        PlayerLog.debug("onVideoSizeChanged width:" + width + " height:" + height);
        // renderView is non-null only between attachRenderView and detachRenderView, so this
        // relies on the size arriving in that window.
        renderView.setVideoSize(width, height);
        this.width = width;
        this.height = height;
        eventDispatcher.dispatchEvent(17, width,
                height);
    }

    @Override
    public void onError(MediaDecoder mp, int what, int extra) {
        PlayerLog.debug("onErrorwhat:" + what + " extra:" + extra);
        // The decoder is released here and the state becomes error (6). The next play or replay
        // reopens it through prepareMediaPlayer.
        mp.release();
        postStatus(6, mode);
        this.eventDispatcher.dispatchEvent(16, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaDecoder mp, float percent) {
        setBufferProgress(percent);
        // The event carries percent × 100, truncated, so 0.425 is sent as 42.
        eventDispatcher.dispatchEvent(19,
                (int) (percent * 100));
    }

    protected void resetSize() {
        width = 0;
        height = 0;
    }

    private void postStatus(final int status, final int mode) {
        // Off the main thread the update is posted to the view's queue, so getCurrentState returns
        // the old value until it runs.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            setStatusInternal(status, mode);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setStatusInternal(status, mode);
                }
            });
        }
    }

    protected void setStatusInternal(int status, int mode) {
        PlayerLog.debug("status:" + status + " mode:" + mode);
        // PlayerUtil is told that playback started for status 2 and stopped for any other status,
        // even when the status is unchanged.
        if (status == 2) {
            PlayerUtil.onPlayStarted(getContext());
        } else {
            PlayerUtil.onPlayStopped(getContext());
        }

        int oldStatus = this.state;
        int oldMode = this.mode;

        this.state = status;
        this.mode = mode;

        // Listeners hear only real changes: 2→4 fires onStatusChanged(4), while 0→0 fires nothing.
        if (oldStatus != status) {
            eventDispatcher.onStatusChanged(status);
        }
        if (oldMode != mode) {
            eventDispatcher.onModeChanged(mode);
        }
    }

    protected void togglePlayback() {
        if (TextUtils.isEmpty(this.url)) {
            return;
        }

        // Preparing (1) matches no branch, so toggling while a prepare is pending is ignored.
        if (state == 0) {
            prepareMediaPlayer();
        } else if (state == 2) {
            this.decoder.pause();
            postStatus(4, mode);
            this.eventDispatcher.dispatchEvent(13);
        } else if (state == 4) {
            this.decoder.start();
            postStatus(2, mode);
            this.eventDispatcher.dispatchEvent(12);
        } else if (state == 5
                || state == 6) {
            prepareMediaPlayer();
        }
    }

    protected void prepareMediaPlayer() {
        PlayerLog.debug("prepareMediaPlayer [" + this.hashCode() + "] ");
        // Any old render view is removed before opening. If open returns false, no view is
        // attached, the state is unchanged and no event is sent.
        detachRenderView();
        if (decoder.open(getContext(), url, headers, mediaSegments)) {
            attachRenderView();
            this.postStatus(1, mode);
            this.eventDispatcher.dispatchEvent(10);
        }
    }

    private void attachRenderView() {
        renderView = PlayerManager.getInstance(getContext()).createRenderView(
                getContext());
        renderView.setRenderCallback(new RenderView.RenderViewCallback() {
            @Override
            public void onSurfaceCreated(RenderView view, int width, int height) {
                // The decoder is bound only once the surface exists. For SurfaceRenderView, the
                // display is cleared when the surface goes away.
                view.bindDecoder(decoder);
            }

            @Override
            public void onSurfaceDestroyed(RenderView view) {
                if (view instanceof SurfaceRenderView) {
                    decoder.setDisplay(null);
                }
            }

            @Override
            public void onSurfaceChanged(RenderView view, int format, int width,
                                          int height) {
            }
        });
        // Restores the ratio stored by setAspectRatio, since this render view is new.
        renderView.setAspectRatio(aspectRatio);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        renderContainer.addView(renderView.get(), layoutParams);
    }

    private void detachRenderView() {
        renderContainer.removeAllViews();
        if (renderView != null) {
            renderView.release();
            renderView = null;
        }
    }

    private void seekInternal(int pos) {
        // Playing or paused gets a plain seek. Completed also restarts playback and moves to
        // playing with event 12. Event 21 with the target is sent in every case.
        if (state == 2
                || state == 4) {
            decoder.seekTo(pos);
        }
        if (state == 5) {
            decoder.seekTo(pos);
            decoder.start();
            postStatus(2, mode);
            this.eventDispatcher.dispatchEvent(12);
        }
        this.eventDispatcher.dispatchEvent(21, pos);
    }

    protected boolean canSeek() {
        // Completed (5) counts as seekable along with playing and paused.
        return state != 0 & state != 1 & state != 6;
    }

    /**
     * Empty hooks for subclasses, called from onInfo and onBufferingUpdate.
     */
    protected void onBufferingChanged(boolean isBuffering) {
    }

    protected void setBufferProgress(float percent) {
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getVideoWidth() {
        // Returns 0 before the first onVideoSizeChanged and after release.
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }


}
