package com.mj.tv.appstore.support;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the "get code" button: disabled with the seconds left, then enabled again.
 */
public class CountDownButtonTimer extends CountDownTimer {
    private final Button button;

    public CountDownButtonTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取验证码");
    }
}
