/*
 * Shows a unit's word list and speaks a word when it is clicked. onContentReady reads the unit
 * name, position and path from the arguments. It fetches the list on a worker thread and posts the
 * result as message 200 to a ResultHandler on the main thread, which parses it and builds the
 * RecyclerView with a WordAdapter and a centering layout manager. A click runs a speech lookup on
 * another thread and posts message 300, whose parsed US speech URL is played through one reused
 * MediaPlayer. onDestroy drops pending messages and releases the player.
 */
package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.support.SpeechUtils;
import com.mj.tv.appstore.adapter.WordAdapter;
import com.mj.tv.appstore.pojo.EngWordBean;
import com.mj.tv.appstore.pojo.EnglishSententsBean;
import com.mj.tv.appstore.view.CenterLayoutManagerForTextbook;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("InflateParams")
public class EnglishWordFragment extends LazyFragment
    implements WordAdapter.OnWordClickListener {

    /**
     * Read from the "unit_name" argument and passed, with path, to the word-list request.
     */
    private String unitName;
    /**
     * Read from the "num" argument (0 when absent) and handed to the WordAdapter.
     */
    private int position;
    private String path;
    private RecyclerView wordList;
    private WordAdapter wordAdapter;
    private List<EnglishSententsBean.ResultBean> resultList;

    /**
     * One player shared by every click: created in onContentReady, reset for each new clip,
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ResultHandler handler;
    /**
     * Only assigned once the word list has been parsed; onWordFocused scrolls through it.
     */
    private CenterLayoutManagerForTextbook layoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_english_word;
    }

    @Override
    protected void onContentReady(View contentView) {
        if (getArguments() != null) {
            unitName = getArguments().getString("unit_name");
            position = getArguments().getInt("num", 0);
            path = getArguments().getString("path");
        }

        // Created on the main thread during onContentReady, so results posted by worker threads
        // are handled where views may be touched.
        handler = new ResultHandler(activityRef.get());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network call kept off the main thread; its string result, empty or not, is
                // posted as message 200.
                String s = ApiRequests.fetchWordListV2(unitName, "yy_ch", path);
                handler.obtainMessage(200, s).sendToTarget();
            }
        }).start();

        mediaPlayer = new MediaPlayer();

        Toast toast = Toast.makeText(activityRef.get(),
            "按返回键回到顶部，连续按两次返回键退出当前页面", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onWordClicked(final String word) {
        // A null or empty word shows a notice and makes no speech request.
        if (TextUtils.isEmpty(word)) {
            Toast toast = Toast.makeText(activityRef.get(), "抱歉，这个暂时没有读音", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Speech lookup for the clicked word; the raw response is posted as message 300
                // and parsed in parseWordResult.
                String s = SpeechUtils.requestSpeech(1, word);
                handler.obtainMessage(300, s).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onDictationRequested(int position) {
    }

    @Override
    public void onWordFocused(int position) {
        // Keeps the focused word in view using the custom layout manager, with a fresh
        // RecyclerView.State for each call.
        layoutManager.smoothScrollToPosition(wordList, new RecyclerView.State(), position);
    }

    private void parseWordResult(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                EngWordBean bean = JsonParser.fromJson(s, EngWordBean.class);

                // Nothing plays unless errorCode is "0" and the response carries basic data with a
                // US speech URL; any other response is dropped silently.
                if (bean == null || !bean.getErrorCode().equals("0")
                    || bean.getBasic() == null
                    || bean.getBasic().getUsspeech() == null
                    ) {
                    return;
                }
                playAudio(bean.getBasic().getUsspeech());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null bean leaves the list as it was; otherwise the view, adapter and layout manager are
     * all set up again from the new result.
     */
    private void parseSentenceResult(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                EnglishSententsBean bean = JsonParser.fromJson(s, EnglishSententsBean.class);
                if (bean != null) {
                    resultList = bean.getResult();
                    wordList = findViewById(R.id.rey_word_list);
                    wordAdapter = new WordAdapter(activityRef.get(), resultList, this, position);
                    wordList.setAdapter(wordAdapter);
                    layoutManager = new CenterLayoutManagerForTextbook(activityRef.get());
                    wordList.setLayoutManager(layoutManager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onUserHidden() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Null removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void playAudio(String path) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // stop then reset return the player to its initial state, so a new data source can
                // be set even while a clip is playing.
                mediaPlayer.reset();// 重置为初始状态
                mediaPlayer.setDataSource(path);
                // Preparation is asynchronous; playback starts from the listener below, once the
                // source is ready.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Rewinds to the start before playing the newly prepared clip.
                        mp.seekTo(0);
                        startPlayback();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPlayback() {
        // Avoids calling start on a clip that is already playing.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Holds the activity weakly. Results are ignored once the activity has been collected or the
     * fragment is gone (a thread still running at onDestroy posts its result afterwards).
     */
    private class ResultHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        public ResultHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = this.activityRef.get();

            if (activity == null || !isAdded()) {
                return;
            }

            // msg.obj is the worker thread's response string: code 200 builds the word list, 300
            // plays a word, and any other code is ignored.
            String resultStr = (String) msg.obj;
            switch (msg.what) {
                case 200:
                    parseSentenceResult(resultStr);
                    break;
                case 300:
                    parseWordResult(resultStr);
                    break;
            }
        }
    }
}
