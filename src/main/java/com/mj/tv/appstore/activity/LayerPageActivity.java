/*
 * Shows one topic as a row of title radio buttons above a ViewPager of TwoPageFragment pages,
 * steered by remote-control keys. onCreate reads the topic id and codes from the intent and starts
 * LoadThread, which fetches the topic groups off the main thread and passes the raw JSON to
 * TopicsHandler as message 200. The handler parses it into ztGroups and calls showTopics, which
 * sets the background and then runs initTitle before setupPager; that order matters because
 * setupPager builds one page per entry of titleButtons. Title clicks, title focus, page swipes and
 * an up-key return from a page all end in selectTitle, which keeps the checked button, current
 * page and title scroll position in step.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.fragment.TwoPageFragment;
import com.mj.tv.appstore.adapter.CourseListAdapter;
import com.mj.tv.appstore.adapter.PageFragmentAdapter;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.TopicsRes;
import com.mj.tv.appstore.pojo.Ztgroup;
import com.mj.tv.appstore.support.AppManager;
import com.mj.tv.appstore.view.StrokeTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LayerPageActivity extends BaseActivity implements CourseListAdapter.FirstItemFocusListener {

    /**
     * Static, so it is shared by every instance of this activity; onDestroy empties it and sets it
     * back to null.
     */
    public static RadioGroup titleRadioGroup;
    /**
     * Built by initTitle with one button per entry of ztGroups; index i of this array, of ztGroups
     * and of the pager pages all refer to the same group.
     */
    public RadioButton[] titleButtons;
    public ViewPager viewPager;
    private HorizontalScrollView titleScroll;
    private StrokeTextView titleView;
    private LinearLayout rootLayout;
    private List<Fragment> fragments = new ArrayList<>();
    private List<Class> fragmentClasses;//Fragment Class集合
    private List<Bundle> pageArgs;
    private List<Ztgroup> ztGroups;
    private TopicsHandler topicsHandler;
    private PageFragmentAdapter pageAdapter;
    private LoadThread loadThread;
    /**
     * Written by LoadThread on its own thread and then handed to the handler inside the message,
     * so the handler reads the message rather than this field.
     */
    private String result;
    private String ztId;
    private Intent intent;

    //取title里面水平滚动条左边滚出屏幕外的宽度
    private int offset = 0;
    //标题水平滚动条可见宽度，单位是像素
    private int viewportWidth = 0;
    //grade code
    private String gradeCode;
    //stage code
    private String stageCode;
    private int currentIndex = 0;
    /**
     * True after DPAD_UP goes down and cleared by left, right or down, so onFirstItemFocused only
     * switches the title when focus came up from a page.
     */
    private boolean upKeyPressed = false;
    private int pendingIndex = 0;
    private TopicsRes topicsRes;
    private String otherApkType;
    private String apkType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_two_page);
        AppManager.getInstance().addActivity(new SoftReference<>(this));
        if (channelType.contains("kuyu")) {
        }

        // May be null when the caller sends no "topics" extra; setupPager then passes a null
        // gradeId.
        topicsRes = (TopicsRes) getIntent().getSerializableExtra("topics");
        otherApkType = getIntent().getStringExtra("otherApkType");
        apkType = (String) PreferenceStore.get(getApplication(), "apk_type", "");
        viewPager = (ViewPager) findViewById(R.id.vp_course_datails_viewpager);
        titleView = (StrokeTextView) findViewById(R.id.tv_Course_Datails_Title);
        rootLayout = (LinearLayout) findViewById(R.id.ll_course_datails_activity);
        titleRadioGroup = (RadioGroup) findViewById(R.id.rg_course_datails_title);
        titleScroll = (HorizontalScrollView) findViewById(R.id.hs_course_title_h_sv);
        // 焦点只给标题，不给滚动条本身
        titleScroll.setFocusable(false);

        gradeCode = getIntent().getStringExtra("gradeCode");
        stageCode = getIntent().getStringExtra("stageCode");
        // Both are made on the main thread, so the Handler binds to the main looper and
        // handleMessage, with all its view work, runs on the UI thread.
        topicsHandler = new TopicsHandler();
        loadThread = new LoadThread();
        startTopicLoad();
    }

    /**
     * Runs only from onCreate, so the thread is started at most once; with an empty "ztid" nothing
     * is loaded and the screen stays without titles.
     */
    private void startTopicLoad() {
        intent = getIntent();
        ztId = intent.getStringExtra("ztid");
        if (TextUtils.isEmpty(ztId)) {
            System.out.println("专题id：为空");
            return;
        }
        loadThread.start();
    }

    /**
     * Needs at least one parsed group; otherwise it hides the heading and shows the no-data toast.
     * The heading always shows the group_title of the first group.
     */
    private void showTopics() {
        if (ztGroups != null && ztGroups.size() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ztGroups.get(0).getGroup_title());
            // The background is decoded as RGB_565 and kept out of both the memory and the disk
            // cache, so every call decodes it again.
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                    .asDrawable().apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)).load(R.drawable.app_new_bg).skipMemoryCache(true);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget() {
                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    applyBackground((Drawable) resource, transition);
                }

                public void applyBackground(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    // setBackground exists only from API 16; older devices fall back to
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.setBackground(drawable);
                    } else {
                        rootLayout.setBackgroundDrawable(drawable);
                    }
                }
            });
            initTitle();
            setupPager();
        } else {
            titleView.setVisibility(View.GONE);
            Toast.makeText(this, R.string._data_is_null, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ViewPager
     */
    private void setupPager() {
        // The list is created only when absent, and a new list is already empty, so calling this a
        // second time would append a second set of bundles.
        if (pageArgs == null) {
            pageArgs = new ArrayList<>();
            pageArgs.clear();
        }
        // Sized by titleButtons, which initTitle built from ztGroups, so ztGroups.get(i) stays in
        // range.
        for (int i = 0; i < titleButtons.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            bundle.putSerializable("ztgroup", ztGroups.get(i));
            // gradeId comes from the topics extra; authority and channel_type are read again here
            // for each page.
            bundle.putString("gradeId", topicsRes != null ? topicsRes.getGrades().getId() : null);
            bundle.putString("authority", dataManager.getAuthority());
            bundle.putSerializable("apkType", apkType);
            bundle.putString("gradeCode", gradeCode);
            bundle.putString("stageCode", stageCode);
            bundle.putSerializable("channelType", (String) PreferenceStore.get(getApplication(), "channel_type", ""));
            pageArgs.add(bundle);
        }
        // FragmentStatePagerAdapter can drop and recreate page fragments, so each page is rebuilt
        // from its bundle in pageArgs; getItem returns null if reflective construction fails.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                try {
                    SoftReference<TwoPageFragment> softReference = new SoftReference<>((TwoPageFragment.class).newInstance());
                    softReference.get().setArguments(pageArgs.get(position));
                    return softReference.get();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public int getCount() {
                return pageArgs.size();
            }
        });
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        // Opens on the group whose zhztinfoid matches the requested ztid; this overrides the
        // default check on button 0 set by initTitle.
        for (int i = 0; i < ztGroups.size(); i++) {
            if (ztGroups.get(i).getZhztinfoid().equals(ztId)) {
                titleButtons[i].setChecked(true);
                titleButtons[i].requestFocus();
                viewPager.setCurrentItem(i);
                RadioButton radioButton = titleButtons[i];
                viewportWidth = titleScroll.getWidth();
                // Same scroll rule as selectTitle: offset tracks how far the strip has scrolled,
                // and the strip moves just enough to bring the button fully into view.
                if (viewportWidth + offset < radioButton.getRight()) {
                    titleScroll.smoothScrollBy(radioButton.getRight() - (viewportWidth + offset), 0);
                    offset += radioButton.getRight() - (viewportWidth + offset);
                }
                if (offset > radioButton.getLeft()) {
                    titleScroll.smoothScrollBy(radioButton.getLeft() - offset, 0);
                    offset += (radioButton.getLeft() - offset);
                }
            } else {
                titleButtons[i].setChecked(false);
            }
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // Each button gets the fixed base id 559240 plus its index, so ids are unique and
        // consecutive, and later loops find a button's index by comparing ids.
        titleButtons = new RadioButton[ztGroups.size()];
        for (int i = 0; i < ztGroups.size(); i++) {
            titleButtons[i] = (RadioButton) LayoutInflater.from(getApplicationContext()).inflate(R.layout.radio_button_course, null);
            titleButtons[i].setId(559240 + i);
            titleButtons[i].setText(ztGroups.get(i).getZhztinfo_title());
            // 下：本页的第一节课（第 0 行是分类行）
            titleButtons[i].setNextFocusDownId(i * 1000 + 1639);
            // Converts the w_32 size from pixels into units independent of density before
            // setTextSize, which takes sp; for example 48 px at densityDpi 240 gives 48 * 160 /
            // 240 = 32.
            titleButtons[i].setTextSize(getResources().getDimension(R.dimen.w_32) * DisplayMetrics.DENSITY_DEFAULT / densityDpi);
            // This listener is replaced a few lines below, because a View keeps only the last
            // OnFocusChangeListener that was set.
            titleButtons[i].setOnFocusChangeListener(new TitleFocusListener());
            titleButtons[i].setOnClickListener(new TitleClickListener(i));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 30, 0);
            // States are matched in the order they are added and the first match wins: any focused
            // button uses head_title_radio_bg, a checked but unfocused one uses
            // head_title_choose_bg_2, and every other button uses head_title_choose_bg_current.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_focused,
                            android.R.attr.state_checked},
                    getResources().getDrawable(R.drawable.head_title_radio_bg));
            stateListDrawable.addState(new int[]{android.
                    R.attr.state_focused}, getResources().getDrawable(R.drawable.head_title_radio_bg));
            stateListDrawable.addState(new int[]{-android.R.attr.state_focused,
                            android.R.attr.state_checked},
                    getResources().getDrawable(R.drawable.head_title_choose_bg_2));
            stateListDrawable.addState(new int[]{android
                    .R.attr.state_checked}, getResources().getDrawable(R.drawable.head_title_choose_bg_2));
            stateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.head_title_choose_bg_current));

            // The second call replaces the empty bitmap background, so only the state list is
            // shown.
            titleButtons[i].setBackgroundDrawable(new BitmapDrawable((Bitmap) null));
            titleButtons[i].setBackgroundDrawable(stateListDrawable);

            // The listener that stays in effect: unlike TitleFocusListener it acts only when focus
            // arrives, so losing focus does not move the page.
            titleButtons[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (titleButtons != null && hasFocus) {
                        for (int i = 0; i < ztGroups.size(); i++) {
                            if (titleButtons[i].getId() == v.getId()) {
                                selectTitle(titleButtons[i]);
                            }
                        }
                    }
                }
            });

            titleRadioGroup.addView(titleButtons[i], params);
        }

        // Default selection before setupPager looks for the group requested by ztid.
        titleButtons[0].setChecked(true);
        titleButtons[0].setFocusable(true);
    }

    /**
     * Checks the given button, unchecks every other one and moves the pager to that index, then
     * scrolls the strip so the button is fully visible. Example: viewport 800, offset 0, button
     * right edge 1000 scrolls by 200 and sets offset to 200; a later button with left edge 150
     * then scrolls by -50 and sets offset to 150.
     */
    public void selectTitle(RadioButton radioButton) {
        for (int i = 0; i < titleButtons.length; i++) {
            if (titleButtons[i].getId() == radioButton.getId()) {
                titleButtons[i].requestFocus();
                // setCurrentItem fires onPageSelected, which calls back into this method for the
                // same button; with the same index it only checks it again and scrolls by zero.
                viewPager.setCurrentItem(i);
                titleButtons[i].setChecked(true);
                RadioButton radio = titleButtons[i];
                viewportWidth = titleScroll.getWidth();
                if (viewportWidth + offset < radio.getRight()) {
                    titleScroll.smoothScrollBy(radio.getRight() - (viewportWidth + offset), 0);
                    offset += radio.getRight() - (viewportWidth + offset);
                }
                if (offset > radio.getLeft()) {
                    titleScroll.smoothScrollBy(radio.getLeft() - offset, 0);
                    offset += (radio.getLeft() - offset);
                }
            } else {
                titleButtons[i].setChecked(false);
            }
        }
    }

    @Override
    public void onFirstItemFocused(int pos) {
        if (upKeyPressed) {
            selectTitle(titleButtons[pos]);
        }
    }

    /**
     * Remembers the index given when the button was built, so a click goes straight to that title
     * without searching by id.
     */
    private class TitleClickListener implements View.OnClickListener {
        private int index;

        public TitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            selectTitle(titleButtons[index]);
        }
    }

    private class TitleFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            for (int i = 0; i < titleButtons.length; i++) {
                if (titleButtons[i].getId() == view.getId()) {
                    selectTitle(titleButtons[i]);
                }
            }
        }
    }

    /**
     * Releasing left or right also clears the up flag, so a sideways move between pages does not
     * count as coming up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                upKeyPressed = false;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                upKeyPressed = false;
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                upKeyPressed = false;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                upKeyPressed = false;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                upKeyPressed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down clears the up flag for each repeat of a held key; the empty block that
                // checks the titles has no effect.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (titleButtons != null && titleButtons.length > 0) {
                    }
                    upKeyPressed = false;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // With "extern" set, Back opens MainActivity with the caller's channel, apk type and free
        // flag instead of only closing this screen.
        if (getIntent().getBooleanExtra("extern", false)) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("channelType", getIntent().getStringExtra("channelType"));
            intent.putExtra("apkType", getIntent().getStringExtra("apkType"));
            intent.putExtra("isFree", getIntent().getBooleanExtra("isFree", false));
            intent.putExtra("packageName", getPackageName());
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background is cleared by both calls, so the drawable from showTopics is released on
        // every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(null);
        }
        rootLayout.setBackgroundResource(0);
        if (titleButtons != null) {
            titleButtons = null;
        }
        if (titleRadioGroup != null) {
            titleRadioGroup.removeAllViews();
            titleRadioGroup = null;
        }
        if (ztGroups != null) {
            ztGroups.clear();
            ztGroups = null;
        }

        if (pageArgs != null) {
            pageArgs.clear();
            pageArgs = null;
        }
        if (fragmentClasses != null) {
            fragmentClasses.clear();
            fragmentClasses = null;
        }
        // Drops any pending message 200, so a reply that arrives after this point is never
        // handled.
        if (topicsHandler != null) {
            topicsHandler.removeCallbacksAndMessages(null);
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        // Only drops the reference; a request already running keeps running and still posts its
        // result.
        if (loadThread != null) {
            loadThread = null;
        }
        if (channelType.contains("kuyu")) {
        }
    }

    @Override
    public void onPause() {
        if (channelType.contains("kuyu")) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (channelType.contains("kuyu")) {
        }
        super.onResume();
    }

    private long lastKeyTime;

    /**
     * Throttles key presses: a key-down within 200 ms of the last accepted one is consumed and
     * never dispatched, while key-ups always pass. Example: downs at 0, 150 and 250 ms give 0
     * accepted, 150 dropped and 250 accepted, since a dropped press does not reset lastKeyTime.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        long currentKeyTime = System.currentTimeMillis();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentKeyTime - lastKeyTime <= 200) {
                return true;
            } else {
                lastKeyTime = currentKeyTime;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private class TopicsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only code 200 with a non-empty body is parsed, and not once the activity is destroyed
            // (an answer that comes after Back). The literal text "null" counts as no data.
            if (msg.what == 200 && !isDestroyed() && !TextUtils.isEmpty((String) msg.obj) && !"null".equals(msg.obj)) {
                try {
                    // Each array element is parsed on its own into a Ztgroup; a JSONException
                    // anywhere drops the whole reply and showTopics is not called.
                    JSONArray array = new JSONArray((String) msg.obj);
                    ztGroups = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        ztGroups.add(JsonParser.fromJson(array.getString(i), Ztgroup.class));
                    }
                    showTopics();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 多线程下载专题
     */
    private class LoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            result = ApiRequests.getTopicGroups(ztId, otherApkType, dataManager.getAuthority());
            topicsHandler.obtainMessage(200, result).sendToTarget();
        }
    }

    /**
     * Keeps the title row in step with swipes by selecting the button at the new page index; the
     * scroll callbacks need no handling.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < titleButtons.length; i++) {
                if (position == i) {
                    selectTitle(titleButtons[i]);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
