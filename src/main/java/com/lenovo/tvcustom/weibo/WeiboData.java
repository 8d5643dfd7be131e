/*
 * Holder for parsed third-party account fields; each one defaults to "" rather than null.
 */
package com.lenovo.tvcustom.weibo;

/**
 * 第三方接口需要的信息
 */
public class WeiboData {
    public String thirdSiteName = "";
    public String accessToken = "";
    public String tokenSecret = "";
    public String uidIn3rd = "";
    public String screenName = "";
}
