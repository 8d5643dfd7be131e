/*
 * Process-wide registry of started activities, held through soft references; exitApp finishes
 * every one still alive. getInstance creates the single instance lazily under the class lock, and
 * the instance methods synchronize on that instance, so adding and exiting do not interleave.
 */
package com.mj.tv.appstore.support;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开过的活动；退出应用时全部关闭
 */
public class AppManager {

    private static AppManager instance;

    /**
     * Entries are removed only by exitApp. If the collector reclaims an activity, its reference
     * returns null and exitApp skips it.
     */
    private final List<SoftReference<Activity>> activities = new ArrayList<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(SoftReference<Activity> activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有还在的活动
     */
    public synchronized void exitApp() {
        for (SoftReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // The isFinishing check skips activities that are already closing, so none is finished
            // twice.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared afterwards so a later exitApp does not walk references to activities already
        // finished.
        activities.clear();
    }
}
