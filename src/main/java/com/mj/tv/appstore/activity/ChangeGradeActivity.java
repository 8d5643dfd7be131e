/*
 * Each child of the grade row becomes a button for one grade: child i takes the extras grade(i+1)
 * and name(i+1), and a click sends the change request on a worker thread. The handler shows the
 * server's resultMsg and closes the page only when that message contains 成功.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;

import org.json.JSONObject;

/**
 * 切换年级：the user centre passes the user's grade (oldObjId), the six grade codes (grade1..6) with their price
 * names (name1..6) and the session; a grade button asks the server to change the user's grade.
 */
public class ChangeGradeActivity extends Activity {

    private TextView tvMsg;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String resultMsg = new JSONObject((String) msg.obj).getString("resultMsg");
                tvMsg.setText(resultMsg);
                Toast.makeText(ChangeGradeActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                // Success is judged by the text, not a code: any message without 成功 keeps the page
                // open for another try.
                if (resultMsg.contains("成功")) {
                    finish();
                }
            } catch (Exception e) {
                // Reached on a null reply, non-JSON text or a missing resultMsg; the message view
                // keeps its old text.
                Toast.makeText(ChangeGradeActivity.this, "切换失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_grade);
        tvMsg = (TextView) findViewById(R.id.tv_change_msg);
        LinearLayout grades = (LinearLayout) findViewById(R.id.lin_grades);
        for (int i = 0; i < grades.getChildCount(); i++) {
            // Example: the third child (i = 2) reads grade3 and name3. A child with no such extra
            // gets null and shows 暂无该年级 when clicked.
            final String grade = getIntent().getStringExtra("grade" + (i + 1));
            final String name = getIntent().getStringExtra("name" + (i + 1));
            grades.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(grade)) {
                        Toast.makeText(ChangeGradeActivity.this, "暂无该年级", Toast.LENGTH_SHORT).show();
                    } else {
                        changeGrade(grade, name);
                    }
                }
            });
        }
    }

    private void changeGrade(final String grade, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // apkType, oldObjId and JSESSIONID come from this page's intent at send time, and
                // the literal "grade" is passed as the type argument.
                String result = ApiRequests.changeObj(getIntent().getStringExtra("apkType"),
                        getIntent().getStringExtra("oldObjId"), grade, "grade",
                        getIntent().getStringExtra("JSESSIONID"), name);
                handler.obtainMessage(0, result).sendToTarget();
            }
        }).start();
    }
}
