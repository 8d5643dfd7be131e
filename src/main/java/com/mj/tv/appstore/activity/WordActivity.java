/*
 * Shows a character's pronunciation and meanings. onCreate starts a worker thread that calls
 * lookUp. The resulting lines, or null after a failure, reach the main thread as message 200 and
 * are shown in a list or replaced by a not-found tip. The default lookup asks the speech service
 * with type 2, puts the phonetic line before the explanations, and keeps the audio URL in
 * speechUrl for the play button; TermsActivity overrides lookUp.
 */
package com.mj.tv.appstore.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.ExplanationAdapter;
import com.mj.tv.appstore.pojo.EngWordBean;
import com.mj.tv.appstore.support.SpeechUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个汉字：读音和释义（词典查询 type 2），点播放听读音
 */
public class WordActivity extends BaseActivity implements ExplanationAdapter.ExplanationListener {

    /**
     * Set from the "word" intent extra before the lookup thread starts, which reads it.
     */
    protected String word;
    /** 查到的读音地址，没有时为 null */
    protected String speechUrl;
    private TextView tipView;
    private RecyclerView explainList;
    private MediaPlayer mediaPlayer;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 200 is handled; its obj is the lookUp result, possibly null.
            if (msg.what == 200) {
                showLines((List<String>) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        word = getIntent().getStringExtra("word");
        ((TextView) findViewById(R.id.tv_word)).setText(word);
        tipView = (TextView) findViewById(R.id.tv_tip);
        explainList = (RecyclerView) findViewById(R.id.rv_explain);
        explainList.setLayoutManager(new LinearLayoutManager(this));
        // Created once, reused by every play click, and released in onDestroy.
        mediaPlayer = new MediaPlayer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if lookUp throws, so the screen shows the not-found tip.
                List<String> lines = null;
                try {
                    lines = lookUp(word);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(200, lines).sendToTarget();
            }
        }).start();
    }

    /**
     * 在工作线程上查词，返回要显示的各行；查不到返回 null
     */
    protected List<String> lookUp(String word) throws Exception {
        return speechLines(2, word);
    }

    /**
     * Returns null for an empty reply, an unparsable one, an errorCode other than "0" or a missing
     * basic block. Otherwise it sets speechUrl and returns a list that may still be empty.
     */
    protected List<String> speechLines(int type, String word) {
        String json = SpeechUtils.requestSpeech(type, word);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        EngWordBean bean = JsonParser.fromJson(json, EngWordBean.class);
        if (bean == null || !"0".equals(bean.getErrorCode()) || bean.getBasic() == null) {
            return null;
        }
        speechUrl = bean.getBasic().getUsspeech();
        List<String> lines = new ArrayList<String>();
        // The phonetic is bracketed, so hǎo shows as [hǎo]; an empty phonetic adds no line.
        if (!TextUtils.isEmpty(bean.getBasic().getPhonetic())) {
            lines.add("[" + bean.getBasic().getPhonetic() + "]");
        }
        if (bean.getBasic().getExplains() != null) {
            lines.addAll(bean.getBasic().getExplains());
        }
        return lines;
    }

    private void showLines(List<String> lines) {
        // Null and an empty list both mean nothing was found.
        if (lines == null || lines.isEmpty()) {
            tipView.setText("没有找到“" + word + "”");
            tipView.setVisibility(View.VISIBLE);
            explainList.setVisibility(View.GONE);
            return;
        }
        tipView.setVisibility(View.GONE);
        explainList.setVisibility(View.VISIBLE);
        explainList.setAdapter(new ExplanationAdapter(this, lines, this));
    }

    @Override
    public void onPlayClicked(String text) {
        // speechUrl stays null when the lookup failed, and also after TermsActivity's idiom path,
        // which never calls speechLines.
        if (TextUtils.isEmpty(speechUrl)) {
            Toast.makeText(this, "抱歉，这个暂时没有读音", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // reset returns the player to idle, so a new source can be set even while an earlier
            // clip is playing or preparing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(speechUrl);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares without blocking; playback starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending message 200 so showLines does not run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }
}
