/*
 * Shows an exit menu over the player and answers only through its result code, then finishes. Exit
 * returns RESULT_CANCELED, while study and Back return RESULT_OK. Choosing a playback line first
 * stores its type 0, 1 or 2 in the "play_video_line_type" preference, then returns 123, 321 or 789
 * respectively.
 */
package com.mj.app.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mj.app.dialog.ChoosePlayerDialog;
import com.mj.payment.manager.prefs.PrefsStore;

public class VideoExitActivity extends Activity implements View.OnClickListener {

    private TextView choosePlayerButton;
    private TextView exitButton;
    private TextView studyButton;
    private int flag = 0;
    private String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_exit);
        choosePlayerButton = (TextView) findViewById(R.id.btn_choose_player);
        exitButton = (TextView) findViewById(R.id.btn_exit);
        studyButton = (TextView) findViewById(R.id.btn_study);
        choosePlayerButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        studyButton.setOnClickListener(this);
        // The caller's flag is passed unchanged to ChoosePlayerDialog; it defaults to 0 when
        // absent.
        flag = getIntent().getIntExtra("flag", 0);
        videoUrl = getIntent().getStringExtra("videoUrl");
    }


    @Override
    public void onBackPressed() {
        // The result is set before finishing so that the caller receives RESULT_OK, which the
        // player treats as staying.
        setResult(RESULT_OK);
        this.finish();
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_choose_player) {
            new ChoosePlayerDialog(this, flag) {
                @Override
                public void onSelectLine1() {
                    PrefsStore.put(VideoExitActivity.this, "play_video_line_type", 0);
                    VideoExitActivity.this.setResult(123);
                    VideoExitActivity.this.finish();
                }

                @Override
                public void onSelectLine2() {
                    PrefsStore.put(VideoExitActivity.this, "play_video_line_type", 1);
                    VideoExitActivity.this.setResult(321);
                    VideoExitActivity.this.finish();
                }

                @Override
                public void onSelectLine3() {

                    PrefsStore.put(VideoExitActivity.this, "play_video_line_type", 2);
                    VideoExitActivity.this.setResult(789);
                    VideoExitActivity.this.finish();
                }
            }.show();
        } else if (id == R.id.btn_study) {
            // RESULT_OK lets the caller keep playing.
            setResult(RESULT_OK);
            this.finish();
        } else if (id == R.id.btn_exit) {
            // RESULT_CANCELED, which the player treats as exit.
            setResult(RESULT_CANCELED);
            this.finish();
        }
    }
}
