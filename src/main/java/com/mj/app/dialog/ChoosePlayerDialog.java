/*
 * Dialog with three player buttons, where a subclass decides what each choice does by implementing
 * the three onSelectLine methods. The constructor's flag indexes the button list, so 1 marks the
 * second button. A flag outside 0 to 2 marks no button and leaves focus where the layout puts it.
 */
package com.mj.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mj.app.player.R;

/**
 * 选择播放器（播放器一/二/三）；flag 是当前播放器的线路 0/1/2，它的按钮标黄并先得焦点
 */
public abstract class ChoosePlayerDialog extends Dialog implements View.OnClickListener {

    private int flag;

    public ChoosePlayerDialog(Context context, int flag) {
        super(context);
        this.flag = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_player);
        int[] ids = {R.id.btn_line1, R.id.btn_line2, R.id.btn_line3};
        for (int i = 0; i < ids.length; i++) {
            TextView line = (TextView) findViewById(ids[i]);
            line.setOnClickListener(this);
            if (i == flag) {
                line.setTextColor(Color.YELLOW);
                line.requestFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is gone whatever the callback then does, even if it
        // throws.
        dismiss();
        if (v.getId() == R.id.btn_line1) {
            onSelectLine1();
        } else if (v.getId() == R.id.btn_line2) {
            onSelectLine2();
        } else if (v.getId() == R.id.btn_line3) {
            onSelectLine3();
        }
    }

    public abstract void onSelectLine1();

    public abstract void onSelectLine2();

    public abstract void onSelectLine3();
}
