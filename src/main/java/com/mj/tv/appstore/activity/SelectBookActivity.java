/*
 * Fetches a grade's knowledge tree on a worker thread and passes the JSON through a Handler to the
 * UI thread, where the first tree level becomes a row of book buttons. Clicking a book rebuilds
 * the unit row and the pager. Each second-level node under that book gets a tab and a fragment,
 * and the fragment receives the path of a matching third-level node. Focusing or clicking a unit
 * tab moves the pager to that tab's page.
 */
package com.mj.tv.appstore.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.fragment.EnglishWordFragment;
import com.mj.tv.appstore.activity.fragment.WordAndSentenceFragment;
import com.mj.tv.appstore.adapter.PageFragmentAdapter;
import com.mj.tv.appstore.pojo.CompositionSortBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课本和单元：年级（grade）的课本一行，选中课本的单元标签一行（id 39064 + i，WordAdapter 的第一行向上到这里），
 * 下面每个单元一页：英语课本是 EnglishWordFragment，语文课本是 WordAndSentenceFragment。
 * 课本来自年级的知识树（fetchKnowledgeTree(grade)）：第一级课本，第二级单元，第三级是单元的 path
 */
public class SelectBookActivity extends BaseActivity {

    /**
     * Ids restart from this base each time a book is picked, so the same ids are reused across
     * books.
     */
    public static final int UNIT_TAB_ID = 39064;

    private LinearLayout bookLayout;
    private LinearLayout unitLayout;
    private ViewPager viewPager;
    private TextView tipView;
    private CompositionSortBean tree;

    /**
     * Created while the activity is constructed on the main thread, so showBooks runs on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker always sends code 200, so whatever the request returns, even null,
            // reaches showBooks.
            if (msg.what == 200) {
                showBooks((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_book);
        bookLayout = (LinearLayout) findViewById(R.id.lin_books);
        unitLayout = (LinearLayout) findViewById(R.id.lin_units);
        viewPager = (ViewPager) findViewById(R.id.vp_units);
        tipView = (TextView) findViewById(R.id.tv_tip);
        final String grade = getIntent().getStringExtra("grade");
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(200, ApiRequests.fetchKnowledgeTree(grade)).sendToTarget();
            }
        }).start();
    }

    private void showBooks(String result) {
        CompositionSortBean bean = null;
        try {
            // A parse exception leaves bean null, so bad JSON shows the tip just like an empty
            // book list.
            bean = TextUtils.isEmpty(result) ? null : JsonParser.fromJson(result, CompositionSortBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean == null || bean.getFirtTreeList() == null || bean.getFirtTreeList().isEmpty()) {
            tipView.setVisibility(View.VISIBLE);
            return;
        }
        // tree is assigned only after the check passes, and book buttons exist only after that, so
        // selectBook and pathOf always see a non-null tree.
        tree = bean;
        for (final CompositionSortBean.FirtTreeListBean book : bean.getFirtTreeList()) {
            Button button = tabButton(book.getTree_name());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBook(book);
                }
            });
            bookLayout.addView(button);
        }
        // Only focus moves here. The unit row and pager stay empty until a book is clicked.
        bookLayout.getChildAt(0).requestFocus();
    }

    private void selectBook(CompositionSortBean.FirtTreeListBean book) {
        unitLayout.removeAllViews();
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (CompositionSortBean.SecondTreeListBean unit : tree.getSecondTreeList()) {
            // Keeps only the units under this book, in their order in the second-level list.
            if (unit.getParent_id() != book.getTree_id()) {
                continue;
            }
            // page counts the units already added, so the tab id, "num" and pager position line
            // up. The third matching unit is page 2 with id 39066.
            final int page = fragments.size();
            Button tab = tabButton(unit.getTree_name());
            tab.setId(UNIT_TAB_ID + page);
            tab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewPager.setCurrentItem(page);
                    }
                }
            });
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            unitLayout.addView(tab);

            Bundle args = new Bundle();
            args.putInt("num", page);
            args.putString("path", pathOf(unit));
            Fragment fragment;
            // Books of type "yy" get EnglishWordFragment with the unit name. Any other type,
            // including null, gets WordAndSentenceFragment with the type passed on.
            if ("yy".equals(book.getType())) {
                args.putString("unit_name", unit.getTree_name());
                fragment = new EnglishWordFragment();
            } else {
                args.putString("type", book.getType());
                fragment = new WordAndSentenceFragment();
            }
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // A new adapter replaces the previous book's pages on every selection.
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments));
        if (unitLayout.getChildCount() > 0) {
            unitLayout.getChildAt(0).requestFocus();
        }
    }

    /**
     * Returns the path of the first third-level node whose parent is this unit, or null when none
     * matches, in which case "path" is stored as null.
     */
    private String pathOf(CompositionSortBean.SecondTreeListBean unit) {
        for (CompositionSortBean.ThirdTreeListBean third : tree.getThirdTreeList()) {
            if (third.getParent_id() == unit.getTree_id()) {
                return third.getPath();
            }
        }
        return null;
    }

    /**
     * Shared by book and unit tabs. The margins are raw pixels.
     */
    private Button tabButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.word_button_bg);
        button.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        button.setLayoutParams(params);
        return button;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a fetch result still queued, so showBooks does not run after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
