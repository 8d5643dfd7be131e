/*
 * Takes a word from the edit box and routes the search by the dictionary index. The idiom
 * dictionary queries the local database on a worker thread and lists the matches on this page. The
 * other dictionaries open a word, term or English page instead. Tapping a listed idiom opens its
 * term page.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.ExplanationAdapter;
import com.mj.tv.appstore.dao.IdiomDataBase;
import com.mj.tv.appstore.pojo.IdiomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查字词：index 1 新华字典（汉字），2 成语词典（本地成语库），3 英汉字典
 */
public class FillWordActivity extends BaseActivity implements ExplanationAdapter.ExplanationListener {

    private static final String[] TITLES = {"新华字典", "成语词典", "英汉字典"};

    private int index;
    private EditText wordEdit;
    private TextView tipView;
    private RecyclerView resultList;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                // The worker always posts a list, so words is never null here; a failed query
                // arrives as an empty list.
                showIdioms((List<String>) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_word);
        index = getIntent().getIntExtra("index", 1);
        ((TextView) findViewById(R.id.tv_title)).setText(TITLES[Math.max(0, Math.min(2, index - 1))]);
        wordEdit = (EditText) findViewById(R.id.et_word);
        tipView = (TextView) findViewById(R.id.tv_tip);
        resultList = (RecyclerView) findViewById(R.id.rv_result);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(wordEdit.getText().toString().trim());
            }
        });
    }

    private void search(final String text) {
        // The text is trimmed by the caller, so blank input stops here without a search.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请输入要查的字词", Toast.LENGTH_SHORT).show();
            return;
        }
        if (index == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> words = new ArrayList<String>();
                    // A database error yields an empty list, which the page shows as not found.
                    try {
                        for (IdiomBean idiom : IdiomDataBase.getFilledDao(FillWordActivity.this).searchByWord(text)) {
                            words.add(idiom.getWord());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(200, words).sendToTarget();
                }
            }).start();
            return;
        }
        Intent intent = new Intent();
        if (index == 3) {
            intent.setClass(this, EnglistWordActivity.class);
        } else if (text.length() > 1) {
            intent.setClass(this, TermsActivity.class);
        } else {
            intent.setClass(this, WordActivity.class);
        }
        intent.putExtra("word", text);
        startActivity(intent);
    }

    private void showIdioms(List<String> words) {
        if (words.isEmpty()) {
            // Reads the box again, so the tip shows its current text, which is not the searched
            // word if it was edited in the meantime.
            tipView.setText("没有找到“" + wordEdit.getText().toString().trim() + "”");
            tipView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            return;
        }
        tipView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        resultList.setAdapter(new ExplanationAdapter(this, words, this));
    }

    /**
     * 成语结果的一行：打开这个成语
     */
    @Override
    public void onPlayClicked(String word) {
        Intent intent = new Intent(this, TermsActivity.class);
        intent.putExtra("word", word);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending idiom result, so showIdioms does not run on a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }
}
