/*
 * Plain data holder for one video's identifier, playback URL, length and size text, plus two
 * further URL strings. Each value is exposed through a getter and setter with no validation or
 * conversion.
 */
package com.mj.app.model;

public class VideoInfo
{
    /**
     * All values are kept as strings, so length and size hold whatever text was set; this class
     * implies no unit.
     */
    private String source_video_id;

    /**
     * 视频地址
     *
     */
    private String videoUrl;

    /**
     * videoLength 视频时长
     */
    private String video_length;

    /**
     * videoSize 视频大小
     */
    private String video_size;

    /**
     * Two further URL strings stored alongside videoUrl; nothing in this class chooses between
     * them.
     */
    private String qcloud_video_url_01;

    private String qcloud_video_url_05;

    public String getSource_video_id() {
        return source_video_id;
    }

    public void setSource_video_id(String source_video_id) {
        this.source_video_id = source_video_id;
    }

    /**
     * @return videoUrl
     */
    public String getVideoUrl()
    {
        return videoUrl;
    }

    /**
     * @param videoUrl 要设置的 videoUrl
     */
    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public String getVideo_length() {
        return video_length;
    }

    public void setVideo_length(String video_length) {
        this.video_length = video_length;
    }

    public String getVideo_size() {
        return video_size;
    }

    public void setVideo_size(String video_size) {
        this.video_size = video_size;
    }

    public String getQcloud_video_url_01() {
        return qcloud_video_url_01;
    }

    public void setQcloud_video_url_01(String qcloud_video_url_01) {
        this.qcloud_video_url_01 = qcloud_video_url_01;
    }

    public String getQcloud_video_url_05() {
        return qcloud_video_url_05;
    }

    public void setQcloud_video_url_05(String qcloud_video_url_05) {
        this.qcloud_video_url_05 = qcloud_video_url_05;
    }
}
