package com.mj.tv.appstore.pojo;

/**
 * Reply of the activity entry: a state code ("0001".."0005") or any other value when an activity is open.
 */
public class ActivityDataBean {
    private String result;

    public String getResult() {
        return result;
    }
}
