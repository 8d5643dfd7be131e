/*
 * Lists word and sentence groups for the type and path in the arguments, and shows a tip view when
 * there are none. onContentReady attaches a WordGroupAdapter that reports focus and clicks back to
 * this fragment, then starts one fetch on a worker thread. The response returns as message 200 to
 * MessageHandler, which parses it, hands the groups to the adapter and switches between the list
 * and the tip. onWordFocus scrolls the list so that a focused item low on the screen moves up.
 */
package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.WordGroupAdapter;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.pojo.WordAndSentenceBean;
import com.mj.tv.appstore.view.CenterLayoutManagerForTextbook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class WordAndSentenceFragment extends LazyFragment implements WordGroupAdapter.WordFocusListener, WordGroupAdapter.WordClickListener {


    private RecyclerView wordList;
    /**
     * One inner list per group; replaced by the parsed groups when the response arrives.
     */
    private List<List<WordAndSentenceBean.WordAndSentencesBean>> lists = new ArrayList<>();
    private WordGroupAdapter adapter;
    private MessageHandler handler;
    private WordAndSentenceBean bean;
    private String type = "";
    private TextView tipView;
    private int sentenceNum = 0;
    private String path = "";
    private int wordIndex;
    private CenterLayoutManagerForTextbook layoutManager;
    private int lastIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_and_sentence;
    }

    @Override
    protected void onContentReady(View view) {
        if (getArguments() != null) {
            type = getArguments().getString("type");
            sentenceNum = getArguments().getInt("num");
            path = getArguments().getString("path");
        }
        wordList = (RecyclerView) view.findViewById(R.id.rey_word_list);
        layoutManager = new CenterLayoutManagerForTextbook(activityRef.get());
        wordList.setLayoutManager(layoutManager);
        adapter = new WordGroupAdapter(activityRef.get(), lists,this,sentenceNum,this);
        wordList.setAdapter(adapter);
        // The handler is created before loadWordList so the worker thread has a target to post to.
        handler = new MessageHandler(activityRef.get());
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        loadWordList();
    }

    /**
     * Clears the current groups, then requests the list with the fixed first argument 3, the type
     * and the path; the raw response is posted as message 200.
     */
    private void loadWordList() {
        if (lists != null) {
            lists.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchWordList("3", type, path);
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * x and y are not used; the focused view's position on screen decides the scroll. Example: on
     * a 1080-pixel-high screen the midpoint is 540, and a focused item whose top is at 700 with
     * height 150 scrolls the list by 540 - 50 = 490 pixels vertically and by the item's x
     * horizontally. Items whose top is above the midpoint cause no scroll.
     */
    @Override
    public void onWordFocus(int x, int y) {
        View decorView = getActivity().getWindow().getDecorView();
        if (decorView != null) {
            int[] location = new int[2];
            decorView.findFocus().getLocationOnScreen(location);
            int height = DeviceInfo.getScreenHeight(getActivity()) / 2;
            if (location[1] >= height) {
                wordList.scrollBy(location[0], height - (decorView.findFocus().getMeasuredHeight() / 3));
            }
        }
    }

    @Override
    public void onWordSelect(int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onUserHidden() {

    }

    /**
     * Holds the activity weakly and ignores messages once it is gone.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (null != activity) {
                String result = (String) msg.obj;
                switch (msg.what) {
                    case 200:
                        // A non-empty group list shows the list and hides the tip. An empty or
                        // missing list, an empty response or a parse error shows the tip instead,
                        // while a null bean leaves both views as they were.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                bean = JsonParser.fromJson(result, WordAndSentenceBean.class);
                                if (bean != null) {
                                    lists = bean.getWordAndSentences();
                                    adapter.updateLists(lists);
                                    if (lists != null && lists.size() > 0) {
                                        wordList.setVisibility(View.VISIBLE);
                                        tipView.setVisibility(View.GONE);
                                    } else {
                                        wordList.setVisibility(View.GONE);
                                        tipView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                wordList.setVisibility(View.GONE);
                                tipView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            wordList.setVisibility(View.GONE);
                            tipView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }
}
