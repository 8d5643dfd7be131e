/*
 * The base for the home pages. Subclasses add tabs in onCreate, call loadContent, and render the
 * fetched string in showContent. loadContent fetches on a worker thread and posts to the handler,
 * which calls showContent when the reply is non-empty and then adds the user centre tab, so that
 * tab always comes last in the row. Tabs and ViewPager pages share one index, shifted by one when
 * a home tab shows the activity's own view.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.fragment.UserCenterFragment;
import com.mj.tv.appstore.adapter.PageFragmentAdapter;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.support.AppManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 四个首页共用的外壳：一排页签（第 i 个的 id 是 69905+i，页面里的内容按这个 id 把焦点交回页签）和页签对应的
 * ViewPager。返回键打开退出页：退出页回 RESULT_CANCELED 时关闭应用，RESULT_OK 时留下。
 */
public abstract class HomePageActivity extends BaseActivity {
    public static final int TAB_ID = 69905;
    private static final int EXIT_REQUEST = 1001;

    /** ViewPager 的页面，顺序同页签（排在首页页签之后） */
    public static List<Fragment> fragments = new ArrayList<>();

    protected String packageName;
    protected String sessionId;
    protected int days;
    protected LinearLayout tabLayout;
    protected ViewPager viewPager;
    protected PageFragmentAdapter pageAdapter;
    /** 首页页签显示的、不在 ViewPager 里的内容；没有首页页签时为 null */
    private View homeContent;
    private UserCenterFragment userCenter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed or empty fetch skips showContent but still adds the user centre tab.
            if (msg.what == 200 && !TextUtils.isEmpty((String) msg.obj)) {
                showContent((String) msg.obj);
            }
            addUserCenterTab();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Registered through a SoftReference, so the registry does not hold a strong reference to
        // the page.
        AppManager.getInstance().addActivity(new SoftReference<Activity>(this));
        packageName = (String) PreferenceStore.get(this, "packageName", "");
        days = (Integer) PreferenceStore.get(this, "days", 0);
        sessionId = dataManager.getAuthority();
        tabLayout = (LinearLayout) findViewById(R.id.ll_home_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_home);
        fragments = new ArrayList<>();
        pageAdapter = new PageFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
    }

    /**
     * 在工作线程上取首页内容，取到了就在界面线程上交给 showContent
     */
    protected void loadContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(200, fetchContent()).sendToTarget();
            }
        }).start();
    }

    /**
     * 渠道配置：按 apkType 的页签或内容行
     */
    protected String fetchContent() {
        return ApiRequests.fetchChannelConfig(apkType, channelType, channelType, apkType, sessionId, this,
                (String) PreferenceStore.get(this, "app_version_code_center", ""));
    }

    protected abstract void showContent(String result);

    /**
     * 加一个页签，返回它的序号；页签获得焦点时显示它的内容，第一个页签先显示并得到焦点
     */
    protected int addTab(String title) {
        // The child count before adding is the new tab's index, and its id is TAB_ID + index, for
        // example 69907 for the third tab.
        final int index = tabLayout.getChildCount();
        TextView tab = new TextView(this);
        tab.setId(TAB_ID + index);
        tab.setText(title);
        tab.setTextSize(20);
        tab.setTextColor(Color.WHITE);
        tab.setPadding(24, 8, 24, 8);
        tab.setFocusable(true);
        tab.setClickable(true);
        tab.setFocusableInTouchMode(true); // a tap on a phone selects it too
        tab.setBackgroundResource(R.drawable.home_tab_bg);
        tab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    selectTab(index);
                }
            }
        });
        tabLayout.addView(tab);
        // Only the first tab takes focus on creation; later tabs leave focus where it is.
        if (index == 0) {
            tab.requestFocus();
            selectTab(0);
        }
        return index;
    }

    /**
     * 首页页签：它的内容是活动自己的视图，排在 ViewPager 的页面前面
     */
    protected void addHomeTab(String title, View content) {
        homeContent = content;
        addTab(title);
    }

    /**
     * 加一个页签和它在 ViewPager 里的页面
     */
    protected void addPage(String title, Fragment fragment) {
        // The page is added and the adapter notified before addTab, because adding the first tab
        // calls selectTab, which moves the pager to that page.
        fragments.add(fragment);
        pageAdapter.notifyDataSetChanged();
        addTab(title);
    }

    /**
     * 个人中心页签，排在内容页签之后，只加一次
     */
    private void addUserCenterTab() {
        if (userCenter != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("JSESSIONID", sessionId);
        args.putString("apkType", apkType);
        args.putString("channelType", channelType);
        args.putInt("days", days);
        // This is the child count before addPage, which equals the index this tab will get.
        args.putInt("position", tabLayout.getChildCount());
        userCenter = new UserCenterFragment();
        userCenter.setArguments(args);
        addPage("个人中心", userCenter);
    }

    protected void selectTab(int index) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == index);
        }
        // Example: with a home tab, index 0 shows the home view and hides the pager, and index 2
        // shows pager page 1. Without one, the tab index and the page index match.
        int homeTabs = homeContent == null ? 0 : 1;
        if (homeContent != null) {
            homeContent.setVisibility(index < homeTabs ? View.VISIBLE : View.GONE);
        }
        viewPager.setVisibility(index < homeTabs ? View.GONE : View.VISIBLE);
        if (index >= homeTabs) {
            viewPager.setCurrentItem(index - homeTabs);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close this page directly; the exit page's result decides.
        startActivityForResult(new Intent(this, ExitActivity.class), EXIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here.
        if (requestCode == EXIT_REQUEST && resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
