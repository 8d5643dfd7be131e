/*
 * Plays a list of media sources one after another on a single reused MediaPlayer. Each item
 * repeats loopCount times, with a wait of interval milliseconds between plays. setListener must be
 * called first, because it creates the player; until then setPlaylist and playIndex do nothing.
 * Loading an item stops and resets the player, sets the source, prepares it asynchronously and
 * starts playback once prepared. The completion listener counts plays, advances the index and
 * schedules the next load on a Handler. The paused flag is shared by pause, resume and the
 * completion path.
 */
package com.mj.tv.appstore.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.util.List;

public class PlaylistPlayer {

    /**
     * Created only in setListener and set to null by releasePlayer, after which setListener must
     * run again before anything plays.
     */
    private MediaPlayer player;
    private List<String> playlist;
    private PlaylistListener listener;

    /**
     * Any value of 1 or below advances after every completion, because playCount is at least 1
     * once incremented.
     */
    private int loopCount = 1;
    /**
     * Milliseconds between an item completing and the next load, passed to postDelayed.
     */
    private int interval = 5000;
    private int index = 0;
    /**
     * Completions of the current item so far; reset whenever index advances or a new list is
     * played.
     */
    private int playCount = 0;

    /**
     * While true, completions are ignored and the delayed prepare listener does not start
     * playback.
     */
    private boolean paused = false;

    public interface PlaylistListener {
        void onItemChanged(int index);

        void onPlaylistEnded();
    }

    /**
     * 添加播放完成监听器
     *
     * @param mp
     */
    private void attachCompletionListener(final MediaPlayer mp) {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playlist == null || playlist.size() < 1) {
                    return;
                }
                if (paused) {
                    return;
                }
                // With loopCount 2, the first completion gives playCount 1 and the same index
                // reloads after interval; the second gives 2, so index advances and playCount
                // returns to 0.
                playCount++;

                // move to the next item once the current one has played loopCount times
                if (playCount >= loopCount) {
                    index++;
                    playCount = 0;
                }

                // Once past the last item, the listener is told and nothing more is scheduled;
                // index stays equal to the list size.
                if (index >= playlist.size()) {
                    listener.onPlaylistEnded();
                } else {
                    // The Handler posts to the looper of the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mp != null) {
                                    mp.stop();
                                    mp.reset();
                                    // Index is read when the runnable fires, not when it was
                                    // posted, so a playIndex call during the delay changes which
                                    // item loads.
                                    mp.setDataSource(playlist.get(index));
                                    mp.prepareAsync();     /*
                                                         * 缓存视频文件并播放
                                                         */
                                    listener.onItemChanged(index);
                                    // Unlike the listeners in setPlaylist and playIndex, this one
                                    // also checks paused, so pausing during preparation keeps it
                                    // from starting.
                                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            if (mp != null && !mp.isPlaying() && !paused) {
                                                mp.start();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, interval);
                }

            }
        });
    }

    /**
     * Also creates the player if absent, so this must precede play or setPlaylist.
     */
    public void setListener(PlaylistListener listener) {
        if (player == null) {
            player = new MediaPlayer();
        }
        this.listener = listener;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Restarts from the first item with a fresh repeat count.
     */
    public void play(List<String> playlist) {
        this.index = 0;
        this.playCount = 0;
        setPlaylist(playlist);
    }

    /**
     * Keeps the current index, so it must be valid for the new list. A null or empty list is
     * stored without touching the player.
     */
    public void setPlaylist(List<String> playlist) {

        this.playlist = playlist;
        if (playlist == null || playlist.size() < 1) {
            return;
        }

        try {
            if (player != null) {
                player.stop();
                player.reset();
                player.setDataSource(playlist.get(index));
                player.prepareAsync();
                /*
                 * 缓存视频文件并播放
                 */

                listener.onItemChanged(index);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp != null && !mp.isPlaying()) {
                            mp.start();
                        }
                    }
                });

                // Replaces any completion listener attached earlier.
                attachCompletionListener(player);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves playCount and the listener notification untouched.
     */
    public void playIndex(int index) {
        this.index = index;
        try {
            if (player != null) {
                player.stop();
                player.reset();
                player.setDataSource(playlist.get(this.index));
                player.prepareAsync();
                /*
                 * 缓存视频文件并播放
                 */
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp != null && !mp.isPlaying()) {
                            mp.start();
                        }
                    }
                });

                attachCompletionListener(player);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            paused = true;
        }
    }

    public void resume() {
        paused = false;
        // Reloads the current item from its start rather than continuing from the paused position.
        playIndex(index);
    }

    public void releasePlayer() {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            // Cleared even when no player existed.
            player = null;
        } catch (Exception e) {
            Log.e("aaaaaa", String.valueOf(e.getMessage()));
            e.printStackTrace();
            player.release();
            player = null;
        }
    }
}
