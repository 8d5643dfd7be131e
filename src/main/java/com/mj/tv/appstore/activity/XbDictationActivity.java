/*
 * Runs a dictation. A worker thread loads the lesson's words, asks the speech service for each
 * word's audio, and keeps only words that have audio; message 200 then starts a playlist on the
 * main thread. The player reads each clip LOOP_COUNT times with INTERVAL ms between and reports
 * progress per item; when the playlist ends, the answer list is shown. words and speeches grow
 * together, so index i of one matches index i of the other.
 */
package com.mj.tv.appstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.pojo.EngWordBean;
import com.mj.tv.appstore.pojo.WordAndSentenceBean;
import com.mj.tv.appstore.support.SpeechUtils;
import com.mj.tv.appstore.view.PlaylistPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 一课词语的听写：每个词读 LOOP_COUNT 遍，间隔 INTERVAL 毫秒，读完显示答案
 */
public class XbDictationActivity extends BaseActivity implements PlaylistPlayer.PlaylistListener {

    /**
     * Handed to the player in startDictation.
     */
    static final int LOOP_COUNT = 2;
    static final int INTERVAL = 3000;

    /** 有读音、要听写的词，和它们的读音地址一一对应 */
    private List<String> words = new ArrayList<String>();
    private List<String> speeches = new ArrayList<String>();
    private PlaylistPlayer player = new PlaylistPlayer();
    private TextView progressView;
    private TextView answerView;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                startDictation();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation);
        ((TextView) findViewById(R.id.tv_title)).setText(dictationTitle());
        progressView = (TextView) findViewById(R.id.tv_progress);
        answerView = (TextView) findViewById(R.id.tv_answer);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A word whose reply lacks audio is skipped. A thrown exception ends
                    // collection, and dictation starts with the words gathered so far.
                    for (String word : loadWords()) {
                        String json = SpeechUtils.requestSpeech(speechType(), word);
                        EngWordBean bean = TextUtils.isEmpty(json) ? null : JsonParser.fromJson(json, EngWordBean.class);
                        if (bean != null && "0".equals(bean.getErrorCode()) && bean.getBasic() != null
                                && !TextUtils.isEmpty(bean.getBasic().getUsspeech())) {
                            words.add(word);
                            speeches.add(bean.getBasic().getUsspeech());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after failures too; an empty list then shows the no-content text.
                handler.sendEmptyMessage(200);
            }
        }).start();
    }

    protected String dictationTitle() {
        return getIntent().getStringExtra("title");
    }

    /**
     * Uses the same speech type as WordActivity's default lookup.
     */
    protected int speechType() {
        return 2;
    }

    /**
     * 在工作线程上取要听写的词
     */
    protected List<String> loadWords() throws Exception {
        List<String> list = new ArrayList<String>();
        // Words come from the title and data intent extras; the reply's groups are flattened into
        // one list in order.
        String json = ApiRequests.fetchWordByTextName(getIntent().getStringExtra("title"), getIntent().getStringExtra("data"));
        WordAndSentenceBean bean = JsonParser.fromJson(json, WordAndSentenceBean.class);
        for (List<WordAndSentenceBean.WordAndSentencesBean> group : bean.getWordAndSentences()) {
            for (WordAndSentenceBean.WordAndSentencesBean word : group) {
                list.add(word.getWord());
            }
        }
        return list;
    }

    private void startDictation() {
        // Checking speeches is enough because both lists are filled together.
        if (speeches.isEmpty()) {
            progressView.setText("暂无听写内容");
            return;
        }
        player.setListener(this);
        player.setLoopCount(LOOP_COUNT);
        player.setInterval(INTERVAL);
        player.play(speeches);
    }

    @Override
    public void onItemChanged(int index) {
        // index is zero-based, so the first clip shows as 第 1 个.
        progressView.setText("第 " + (index + 1) + " 个，共 " + speeches.size() + " 个");
    }

    @Override
    public void onPlaylistEnded() {
        progressView.setText("听写结束");
        // Answers are joined with two spaces, in the order they were read.
        answerView.setText(TextUtils.join("  ", words));
        answerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        player.releasePlayer();
    }
}
