/*
 * Fills four lists step by step. The category tree is fetched on a worker thread, and the first
 * list shows its top level. Each selection in the first or second list posts its id to the
 * handler, which filters the next level of the stored tree by parent_id. Choosing a third-level
 * category fetches that category's compositions on another thread. fetchTree and fetchPapers are
 * the two network hooks, so a subclass can change the data source and keep the rest of the page.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.CompositionAdapter;
import com.mj.tv.appstore.adapter.FirstSortAdapter;
import com.mj.tv.appstore.adapter.SecondSortAdapter;
import com.mj.tv.appstore.adapter.ThirdSortAdapter;
import com.mj.tv.appstore.pojo.CompositionBean;
import com.mj.tv.appstore.pojo.CompositionSortBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 作文分类：三级分类，选中第三级后列出作文
 */
public class CompositionSortActivity extends BaseActivity implements FirstSortAdapter.FirstSortListener,
        SecondSortAdapter.SecondSortListener, ThirdSortAdapter.ThirdSortListener,
        CompositionAdapter.CompositionFocusListener {

    private RecyclerView firstSortView, secondSortView, thirdSortView, compositionView;
    /**
     * Set by message 1; messages 3 and 4 read it, and they only come from adapters created after
     * it is set.
     */
    private CompositionSortBean sortBean;
    private String targetId;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 is the tree JSON, 2 the composition list JSON, 3 a first-level id
            // in arg1, and 4 a second-level id in arg1. Codes 3 and 4 carry no obj, so they return
            // before the empty-result check.
            if (msg.what == 3) {
                List<CompositionSortBean.SecondTreeListBean> seconds = new ArrayList<>();
                for (CompositionSortBean.SecondTreeListBean bean : sortBean.getSecondTreeList()) {
                    if (bean.getParent_id() == msg.arg1) {
                        seconds.add(bean);
                    }
                }
                // Clearing the deeper lists stops a previous branch's categories and compositions
                // from staying on screen under the new selection.
                thirdSortView.setAdapter(null);
                compositionView.setAdapter(null);
                secondSortView.setAdapter(new SecondSortAdapter(CompositionSortActivity.this, seconds, CompositionSortActivity.this, ""));
                return;
            } else if (msg.what == 4) {
                List<CompositionSortBean.ThirdTreeListBean> thirds = new ArrayList<>();
                for (CompositionSortBean.ThirdTreeListBean bean : sortBean.getThirdTreeList()) {
                    if (bean.getParent_id() == msg.arg1) {
                        thirds.add(bean);
                    }
                }
                compositionView.setAdapter(null);
                thirdSortView.setAdapter(new ThirdSortAdapter(CompositionSortActivity.this, thirds, CompositionSortActivity.this, ""));
                return;
            }
            String result = (String) msg.obj;
            // A null or empty reply to message 1 or 2 shows the no-data toast and leaves the lists
            // as they were.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(CompositionSortActivity.this, R.string._data_is_null, Toast.LENGTH_SHORT).show();
                return;
            }
            switch (msg.what) {
                case 1:
                    sortBean = JsonParser.fromJson(result, CompositionSortBean.class);
                    firstSortView.setAdapter(new FirstSortAdapter(CompositionSortActivity.this,
                            sortBean.getFirtTreeList(), CompositionSortActivity.this, targetId));
                    break;
                case 2:
                    CompositionBean compositionBean = JsonParser.fromJson(result, CompositionBean.class);
                    compositionView.setAdapter(new CompositionAdapter(CompositionSortActivity.this,
                            compositionBean.getPapers(), CompositionSortActivity.this));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composition_sort);
        firstSortView = list(R.id.rv_first_sort);
        secondSortView = list(R.id.rv_second_sort);
        thirdSortView = list(R.id.rv_third_sort);
        ((LinearLayoutManager) thirdSortView.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
        // 作文列表按“上”回到第三级分类
        thirdSortView.setId(4660);
        compositionView = list(R.id.rv_composition);

        final String type = getIntent().getStringExtra("type");
        String path = getIntent().getStringExtra("path");
        // 分类列表只认数字的 targetId
        targetId = path != null && TextUtils.isDigitsOnly(path) ? path : "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(1, fetchTree(type)).sendToTarget();
            }
        }).start();
    }

    /**
     * Every list starts vertical; the third one is made horizontal afterwards in onCreate.
     */
    private RecyclerView list(int id) {
        RecyclerView view = (RecyclerView) findViewById(id);
        view.setLayoutManager(new LinearLayoutManager(this));
        return view;
    }

    /**
     * Called on a worker thread; its string becomes message 1.
     */
    protected String fetchTree(String type) {
        return ApiRequests.fetchKnowledgeTree(type);
    }

    /**
     * Called on a worker thread; its string becomes message 2.
     */
    protected String fetchPapers(String path) {
        return ApiRequests.fetchTextPaperList(path);
    }

    /**
     * 分类列表在布局时报告选中项，下一级的列表在这一次布局之后再换
     */
    @Override
    public void onFirstSortSelected(int id) {
        handler.obtainMessage(3, id, 0).sendToTarget();
    }

    @Override
    public void onFirstSortFocused(int id) {
    }

    @Override
    public void onSecondSortSelected(int id) {
        handler.obtainMessage(4, id, 0).sendToTarget();
    }

    @Override
    public void onThirdSortSelected(final String path) {
        // Each third-level selection starts its own request, and the reply replaces the whole
        // composition list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(2, fetchPapers(path)).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onCompositionFocus(int position) {
        // Keeps the focused composition in view as focus moves down the list.
        compositionView.smoothScrollToPosition(position);
    }
}
