/*
 * Shows one topic group's courses in a three-column grid, along with a cover panel and a tools
 * grid. onContentReady reads the arguments, builds the views and starts the background requests.
 * Each worker thread posts its raw response to MessageHandler under a code: 201 for a course page,
 * 200 for the cover, 300 for tools. All parsing and view updates then run on the thread that
 * created the handler. Course pages arrive one at a time, and rows from every page accumulate in
 * courseResults, with a header row inserted whenever the kind name changes.
 */
package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.CourseListAdapter;
import com.mj.tv.appstore.adapter.ToolsAdapter;
import com.mj.tv.appstore.activity.LayerPageActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.Course;
import com.mj.tv.appstore.pojo.CourseResultRes;
import com.mj.tv.appstore.pojo.Coursekind;
import com.mj.tv.appstore.pojo.ToolsBean;
import com.mj.tv.appstore.pojo.TopicsRes;
import com.mj.tv.appstore.pojo.Ztgroup;
import com.mj.tv.appstore.support.DeviceUtil;
import com.mj.tv.appstore.view.CenterLayoutManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class TwoPageFragment extends LazyFragment implements CourseListAdapter.PageSelectListener, CourseListAdapter.FirstItemFocusListener {
    public SoftReference<RecyclerView> recyclerRef;
    private int position;
    public CourseListAdapter courseAdapter;
    private CenterLayoutManager layoutManager;
    private MessageHandler handler;
    private String gradeId;
    private Ztgroup ztGroup;
    /**
     * Latest page response. After parsing it also holds the whole accumulated row list, which the
     * span lookup reads, and its hasNext flag drives both paging and the reset in parseCourses.
     */
    private Course course;
    private String extraParam = "";
    public int kindCount = 0;
    // 上一行的分类名，跨页保留，同一分类只插一个标题行
    private String lastKindname = "";
    /**
     * All rows from every page so far, header rows included, in display order.
     */
    private List<CourseResultRes> courseResults = new ArrayList<>();
    private LinearLayout coverLayout;
    private ImageView coverImage;
    private TextView coverTitle;
    private TextView coverSpeaker;
    private TextView coverSpeakerTitle;
    private TextView coverClassHour;
    private TextView coverNote;
    private TopicsRes topics;
    private String authority;
    private RecyclerView toolsRecycler;
    private ToolsAdapter toolsAdapter;
    private List<ToolsBean.ResultBean> toolsList;
    private String apkType;
    String appVersionCode = "";
    private String channelType;
    private String gradeCode;
    private String stageCode;
    /**
     * One entry per element of the latest page's result array, true where that course's isFree is
     * 0; rebuilt for each page.
     */
    private boolean[] isFreeFlags;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_two_page;
    }

    /**
     * Order matters here: arguments and views first, and the handler before any request, since
     * each worker thread posts to it.
     */
    @Override
    protected void onContentReady(View view) {
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            gradeId = getArguments().getString("gradeId");
            ztGroup = (Ztgroup) getArguments().getSerializable("ztgroup");
            authority = getArguments().getString("authority");
            apkType = getArguments().getString("apkType");
            channelType = getArguments().getString("channelType");
            gradeCode = getArguments().getString("gradeCode");
            stageCode = getArguments().getString("stageCode");
        }
        coverLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_course_datails_cover);
        coverImage = (ImageView) view.findViewById(R.id.iv_fragment_course_datails_cover);
        coverTitle = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_title);
        coverSpeaker = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_speaker);
        coverSpeakerTitle = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_speaker_title);
        coverClassHour = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_class_hour);
        coverNote = (TextView) view.findViewById(R.id.tv_fragment_course_datails_cover_note);

        // layoutManager is attached to this grid only in parseCourses, after course has been
        // assigned, so the span lookup below never runs while course is null.
        recyclerRef = new SoftReference<>((RecyclerView) view.findViewById(R.id.recycler));
        layoutManager = new CenterLayoutManager(activityRef.get(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Example: a header row has a null title and takes all 3 spans, so the courses after
            // it start on a fresh line; each course row takes 1 span, three to a line.
            @Override
            public int getSpanSize(int position) {
                // 没有标题的分类行占满整行
                if (course.getResultRes().get(position).getTitle() == null) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        toolsRecycler = (RecyclerView) view.findViewById(R.id.ry_tools);
        toolsAdapter = new ToolsAdapter(getActivity(), toolsList);
        toolsRecycler.setAdapter(toolsAdapter);
        toolsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        handler = new MessageHandler(activityRef.get());
        loadCourses("1", 201);
        loadTools();
    }

    /**
     * Reads the stored app version code, using the activity in activityRef when getActivity() is
     * null; an exception is logged and leaves the empty default. The fetch then runs on a worker
     * thread and posts its raw result as message 300.
     */
    private void loadTools() {
        try {
            if (null == getActivity() && activityRef.get() != null) {
                appVersionCode = (String) PreferenceStore.get(activityRef.get(), "app_version_code_center", "");
            } else {
                appVersionCode = (String) PreferenceStore.get(getActivity(), "app_version_code_center", "");
            }
        } catch (Exception e) {
            Log.e("twoPageFragment", "context 为空" + e.getMessage());
        }
        if (appVersionCode.isEmpty()) {
            appVersionCode = "";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchTools(apkType, ztGroup.getZhztinfoid(), DeviceUtil.getDeviceId(getActivity()), getActivity(), appVersionCode);
                handler.obtainMessage(300, result).sendToTarget();
            }
        }).start();
    }

    public void loadCover(String zhztInfoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchApkInfo(zhztInfoId, apkType, channelType, authority);
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Each call also re-requests the cover, so the cover is fetched once per page. The page
     * request runs on a worker thread and posts its result under the given code, which is 201 in
     * every call here.
     */
    private void loadCourses(final String page, final int what) {
        loadCover(ztGroup.getZhztinfoid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchPagedList(ztGroup.getZhztinfoid(), page, extraParam, authority);
                handler.obtainMessage(what, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Passes the focus-display flag to the current adapter; courseAdapter exists only after the
     * first page with a result array has been parsed.
     */
    public void setEditMode(boolean showFocus) {
        courseAdapter.setShowFocus(showFocus);
    }

    @Override
    public void onPageSelected(int position) {
        layoutManager.smoothScrollToPosition(recyclerRef.get(), new RecyclerView.State(), position);
    }

    @Override
    public void onFirstItemFocused(int position) {
        if (activityRef.get() instanceof LayerPageActivity) {
            ((LayerPageActivity) activityRef.get()).onFirstItemFocused(position);
        }
    }

    private void showTools(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // A response containing the text -100 swaps the tools grid out for the cover note; any
        // other non-empty response shows the grid and hides the note.
        if (result.contains("-100")) {
            toolsRecycler.setVisibility(View.GONE);
            coverNote.setVisibility(View.VISIBLE);
        } else {
            toolsRecycler.setVisibility(View.VISIBLE);
            coverNote.setVisibility(View.GONE);
            try {
                ToolsBean toolsBean = JsonParser.fromJson(result, ToolsBean.class);
                if (toolsBean != null) {
                    toolsList = toolsBean.getResult();
                    toolsAdapter.setTools(toolsList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns one page response into rows, appends them to courseResults and rebuilds the adapter
     * over the full list. An empty response is ignored, and JSON errors are printed and leave the
     * rows unchanged.
     */
    private void parseCourses(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // A response arriving after the last page was parsed (course set, no next page) starts
        // over: rows, header count and last kind name are cleared. On the very first page course
        // is still null, so nothing is cleared.
        if (course != null && !course.isHasNext()) {
            courseResults.clear();
            kindCount = 0;
            lastKindname = "";
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            course = JsonParser.fromJson(result, Course.class);
            // A response without a result key still replaces course, but it adds no rows and
            // leaves the adapter as it was.
            if (jsonObject.has("result")) {
                List<CourseResultRes> tmpResults = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                isFreeFlags = new boolean[jsonArray.length()]; // 初始化数组
                for (int i = 0; i < jsonArray.length(); i++) {
                    CourseResultRes courseResultRes = JsonParser.fromJson(jsonArray.get(i).toString(), CourseResultRes.class);
                    JSONObject json_coursekind = jsonArray.optJSONObject(i).optJSONObject("coursekind");
                    // Header trace: kinds A, A, B on page 1 give rows hA, A1, A2, hB, B1. Kinds B,
                    // C on page 2 then give B2, hC, C1, because lastKindname still holds B.
                    // kindCount ends at 3.
                    if (null != json_coursekind && json_coursekind.has("kindname")) {
                        Coursekind coursekind = JsonParser.fromJson(json_coursekind.toString(), Coursekind.class);
                        if (!courseResultRes.getCoursekind().getKindname().equals(lastKindname)) {
                            kindCount++;
                            CourseResultRes rs = new CourseResultRes();
                            rs.setCoursekind(coursekind);
                            tmpResults.add(rs);
                            lastKindname = courseResultRes.getCoursekind().getKindname();
                        }
                        courseResultRes.setCoursekind(coursekind);
                    }
                    isFreeFlags[i] = courseResultRes.getIsFree() == 0; // 设置isFree标志
                    tmpResults.add(courseResultRes);
                }
                // Rows for this page are collected first and appended in one step, so a JSON error
                // partway through a page appends none of its rows.
                courseResults.addAll(tmpResults);
                course.setResultRes(courseResults);

                // A new adapter is built over the whole accumulated list on every page, and the
                // layout manager is set again after it.
                courseAdapter = new CourseListAdapter(activityRef.get(), gradeId, ztGroup, course, position, kindCount, this, this, gradeCode, stageCode, isFreeFlags); // 传递isFreeFlags
                recyclerRef.get().setAdapter(courseAdapter);
                recyclerRef.get().setLayoutManager(layoutManager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity weakly and drops every message once that activity is gone.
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
                    // Each page whose response reports hasNext asks for course.getNextPage() under
                    // the same code, so pages chain one after another until a page reports none.
                    case 201:
                        parseCourses(result);
                        if (course != null && course.isHasNext()) {
                            loadCourses((course.getNextPage()) + "", 201);
                        }
                        break;
                    // The cover panel is shown and filled only when if_cover is 1; otherwise its
                    // visibility stays as the layout set it.
                    case 200:
                        if (!TextUtils.isEmpty(result)) {
                            topics = JsonParser.fromJson(result, TopicsRes.class);
                            if (topics != null && topics.getIf_cover() == 1) {
                                coverLayout.setVisibility(View.VISIBLE);
                                // Glide loads only while the activity is alive; isDestroyed needs
                                // API 17, hence the version check.
                                if (null != activityRef.get()
                                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                        && !activityRef.get().isFinishing()
                                        && !activityRef.get().isDestroyed()) {
                                    // Skips both disk and memory caching, so the cover image is
                                    // fetched fresh each time; corners are rounded with radius 18.
                                    Glide.with(activityRef.get()).asDrawable().load(topics.getPic_cover()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.bitmapTransform(new RoundedCorners(18))).into(coverImage);
                                }
                                coverTitle.setText(topics.getTitle());
                                coverSpeaker.setText("" + topics.getSpeaker());
                                coverSpeakerTitle.setText("" + topics.getSpeaker_title());
                                coverClassHour.setText("" + topics.getClass_hour());
                                coverNote.setText("" + topics.getNote());
                            }
                        }
                        break;
                    case 300:
                        showTools(result);
                        break;
                }
            }
        }
    }

    @Override
    protected void onUserHidden() {
    }

    /**
     * Does not call super, so nothing is written into outState for this fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Drops pending messages so that no queued response is handled after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
