/*
 * Holds shared string constants: service endpoint URLs built from one base URL, and the keys under
 * which playback data is passed between screens.
 */
package com.mj.app.common;

/**
 * 常量类
 */
public class AppConstants
{
    /**
     * Read once when the class loads, with a built-in default; the two URLs below are fixed at
     * that moment, so setting the property later changes nothing.
     */
    public static final String BASE_URL = System.getProperty("ott.base.url", "http://203.0.113.10:8080/ott");
    public static final String COURSE_TOPICS_URL = BASE_URL + "/topics/course";
    public static final String USER_VIDEO_URL = BASE_URL + "/user/video";

    public static final String PLAYER_URL_KEY = "playerURL";

    /**
     * 点播课程播放页ID
     */
    public static final String COURSE_PLAY_VIDEO_ID_KEY = "course_play_video_id";
    /**
     * 点播课程年级ID
     */
    public static final String COURSE_PLAY_GRADE_ID_KEY = "course_play_grade_id";

    /**
     * 用来播放的视频列表
     */
    public static final String PLAY_VIDEO_LIST_COURSE_KEY = "play_video_list_course";

}
