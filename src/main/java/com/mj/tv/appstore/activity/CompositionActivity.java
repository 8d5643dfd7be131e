/*
 * Shows a composition passed in the intent. When a voice URL is given, it prepares the audio
 * asynchronously and starts playing as soon as it is ready.
 */
package com.mj.tv.appstore.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.mj.tv.appstore.R;

/**
 * 作文：标题、作者、正文，并播放朗读
 */
public class CompositionActivity extends BaseActivity {

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composition);
        ((TextView) findViewById(R.id.tv_composition_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_composition_author)).setText(getIntent().getStringExtra("author"));
        // The HTML-formatted text wins; the plain content is shown only when format_content is
        // null or empty.
        String formatContent = getIntent().getStringExtra("format_content");
        ((TextView) findViewById(R.id.tv_composition_content)).setText(TextUtils.isEmpty(formatContent)
                ? getIntent().getStringExtra("content") : Html.fromHtml(formatContent));

        String voice = getIntent().getStringExtra("voice");
        // With no voice URL no player is created, and onDestroy then skips the release.
        if (!TextUtils.isEmpty(voice)) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // A bad data source is only logged; the text stays on screen without sound.
            try {
                mediaPlayer.setDataSource(voice);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super so playback stops and its resources are freed with the page;
        // setting the field to null guards against a repeat release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
