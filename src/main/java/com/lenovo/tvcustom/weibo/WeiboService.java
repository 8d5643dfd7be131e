/*
 * Binds, unbinds and checks a third-party weibo account, and mirrors its credentials under the
 * PreferenceStore group "Weibo". bindWeibo2 and unbindWeibo each run on a new thread and call
 * BindCallback from that thread, so callers must switch threads before touching views. checkBind2
 * runs on the caller's thread: it fetches the server's XML, parses it with parseWeiboData, and
 * either saves the result or clears the stored fields. The setters are private, so stored values
 * change only through saveSinaAuth, saveWeiboData and clearWeiboData.
 */
package com.lenovo.tvcustom.weibo;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.c.a.a_2;
import com.c.a.b_2;
import com.c.a.m;
import com.c.a.n;

import com.lenovo.leos.account.ThirdPartyAccountApi;
import com.lenovo.tvcustom.net.NetworkUtil;
import com.lenovo.tvcustom.prefs.PreferenceStore;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 新浪微博认证帮助类
 */
public class WeiboService {

    public static final String LOG_TAG = "WeiboService";

    /**
     * These codes are passed as errMsg to BindCallback.onResult when success is false.
     */
    public static final String ERROR_NETWORK = "NETWORK_ERROR";
    public static final String ERROR_CREDENTIALS = "USERNAME_PASSWORD_ERROR";
    public static final String ERROR_UNKNOWN = "UNKNOWN_ERROR";

    /** 获取用户名 */
    public static String getUserName(Context ctx) {
        return PreferenceStore.getValue(ctx, "Weibo", "UserName");
    }

    /** 获取第三方接口需要的信息 */
    public static String getAccessToken(Context ctx) {
        return PreferenceStore.getValue(ctx, "Weibo", "AccessToken");
    }

    public static String getTokenSecret(Context ctx) {
        return PreferenceStore.getValue(ctx, "Weibo", "TokenSecret");
    }

    public static String getThirdSiteName(Context ctx) {
        return PreferenceStore.getValue(ctx, "Weibo", "ThirdSiteName");
    }

    public static String getUidIn3rd(Context ctx) {
        return PreferenceStore.getValue(ctx, "Weibo", "UIDIn3rd");
    }

    public static String getScreenName(Context ctx) {
        return PreferenceStore.getValue(ctx, "Weibo", "ScreenName");
    }

    private static void setUserName(Context ctx, String userName) {
        PreferenceStore.setValue(ctx, "Weibo", "UserName", userName);
    }

    private static void setAccessToken(Context ctx, String accessToken) {
        PreferenceStore.setValue(ctx, "Weibo", "AccessToken", accessToken);
    }

    private static void setThirdSiteName(Context ctx, String thirdSiteName) {
        PreferenceStore.setValue(ctx, "Weibo", "ThirdSiteName", thirdSiteName);
    }


    private static void setTokenSecret(Context ctx, String tokenSecret) {
        PreferenceStore.setValue(ctx, "Weibo", "TokenSecret", tokenSecret);
    }


    private static void setUidIn3rd(Context ctx, String uidIn3rd) {
        PreferenceStore.setValue(ctx, "Weibo", "UIDIn3rd", uidIn3rd);
    }


    private static void setScreenName(Context ctx, String screenName) {
        PreferenceStore.setValue(ctx, "Weibo", "ScreenName", screenName);
    }

    /** 将第三方需要的信息保存 */
    private static void saveSinaAuth(Context ctx, String username, a_2 auth) {
        // The user name comes from the login form, and the other fields come from the returned
        // a_2.
        setUserName(ctx, username);
        setAccessToken(ctx, auth.getToken());
        setTokenSecret(ctx, auth.yV());
        setUidIn3rd(ctx, auth.getUserId());
        // A null yU() is stored as "", so no null screen name is written. The site name is fixed
        // to "sina".
        if (auth.yU() == null) {
            setScreenName(ctx, "");
        } else {
            setScreenName(ctx, auth.yU());
        }
        setThirdSiteName(ctx, "sina");
    }


    private static void saveWeiboData(Context ctx, WeiboData data) {
        // Server-side data carries no login name, so the stored user name is blanked. The other
        // five keys take the parsed XML values.
        setUserName(ctx, "");
        setAccessToken(ctx, data.accessToken);
        setTokenSecret(ctx, data.tokenSecret);
        setUidIn3rd(ctx, data.uidIn3rd);
        setScreenName(ctx, data.screenName);
        setThirdSiteName(ctx, data.thirdSiteName);
    }


    public static void clearWeiboData(Context ctx) {
        // Writes an empty string to every key the getters read, rather than removing the keys.
        setUserName(ctx, "");
        setAccessToken(ctx, "");
        setTokenSecret(ctx, "");
        setUidIn3rd(ctx, "");
        setScreenName(ctx, "");
        setThirdSiteName(ctx, "");
    }

    /**
     * On failure, errMsg is one of the ERROR_ constants. On bind success it holds the access
     * token, and on unbind success it is "".
     */
    public interface BindCallback {
        void onResult(boolean success, String errMsg);
    }

    /**
     * Only appKey is used in this class, passed through b_2.hd to each ThirdPartyAccountApi call.
     */
    public static String appKey = m.aKR;
    public static String appSecret = m.aKS;


    /**
     * 新浪微博认证
     */
    public static void bindWeibo2(final Context ctx, final String username, final String password,
                                  final BindCallback callback) {

        // All work, and every callback.onResult call, runs on this new thread.
        new Thread() {

            @Override
            public void run() {
                // 第一步，检查网络是否畅通
                try {
                    // The network is checked first, so no login request is made while offline.
                    if (!NetworkUtil.isNetworkAvailable(ctx)) {
                        Log.i(LOG_TAG, "bindWeibo(): Network is null or unavailable");
                        callback.onResult(false, ERROR_NETWORK);
                        return;
                    }
                    m weibo = new m();
                    // 第二步，获取AccessToken
                    a_2 auth = weibo.w(username, password,
                            "client_auth");

                    // A null result and an empty token are both reported as bad credentials, not
                    // as a network fault.
                    if (auth == null) {
                        Log.i(LOG_TAG, "bindWeibo(): AccessToken is null.");
                        callback.onResult(false, ERROR_CREDENTIALS);
                        return;
                    }
                    if (auth.getToken() == null || auth.getToken().equals("")) {
                        Log.i(LOG_TAG, "bindWeibo(): The token in AccessToken is null.");
                        callback.onResult(false, ERROR_CREDENTIALS);
                        return;
                    }

                    Log.i(LOG_TAG, "bindWeibo(): Get AccessToken successfull from Sina");

                    // 第三步，保存信息
                    saveSinaAuth(ctx, username, auth);
                    // 第四步，将绑定信息告知服务器
                    ThirdPartyAccountApi.bindAccount(ctx,
                            auth.getToken(), auth.yV(),
                            auth.getUserId(), "sina", b_2.hd(appKey));
                    // Credentials were saved locally before bindAccount ran. The callback then
                    // reports success with the token.
                    callback.onResult(true, auth.getToken());
                } catch (n e) {
                    Log.i(LOG_TAG, e.getStatusCode() + "");
                    Log.i(LOG_TAG, e.toString());
                    // Status codes are checked in order: 401 or 403 gives credentials; -1 gives
                    // network; any other 4xx (for example 404) gives credentials; anything else
                    // (for example 500) gives unknown. Only n is caught, so another exception ends
                    // the thread without a callback.
                    if (e.getStatusCode() == 401 || e.getStatusCode() == 403) {
                        callback.onResult(false, ERROR_CREDENTIALS);
                    } else if (e.getStatusCode() == -1) {
                        callback.onResult(false, ERROR_NETWORK);
                    } else if (e.getStatusCode() >= 400
                            && e.getStatusCode() <= 499) {
                        callback.onResult(false, ERROR_CREDENTIALS);
                    } else {
                        callback.onResult(false, ERROR_UNKNOWN);
                    }

                }
            }

        }.start();
    }


    /**
     * 取消绑定
     */
    public static void unbindWeibo(final Context ctx, final BindCallback callback) {
        new Thread() {

            @Override
            public void run() {
                // Local data is cleared only after the server reports success. A false result
                // keeps it and is reported as ERROR_NETWORK.
                boolean result = ThirdPartyAccountApi
                        .unbindAccount(ctx, b_2.hd(appKey));
                if (result) {
                    Log.i(LOG_TAG, "unbindWeibo: success");
                    // 清除新浪微博数据
                    clearWeiboData(ctx);
                    callback.onResult(true, "");
                } else {
                    Log.i(LOG_TAG, "unbindWeibo: failed");
                    callback.onResult(false, ERROR_NETWORK);
                }

            }

        }.start();
    }


    /**
     * 检查第三方信息
     */
    public static void checkBind2(Context ctx) {
        // Reports nothing back to the caller; its only effect is on the stored values.
        final String result = ThirdPartyAccountApi.getBoundAccount(ctx,
                b_2.hd(appKey));
        // The string "-1" marks a failed request. Stored data is then left untouched, unlike the
        // parse-failure and empty-token cases below, which clear it.
        if (result.equals("-1")) {
            // 通信失败
            Log.i(LOG_TAG, "checkBind(): get weibo data error");
            return;
        }

        WeiboData data = parseWeiboData(result);
        if (data == null) {
            Log.i(LOG_TAG, "checkBind(): parse weibo data exception");
            clearWeiboData(ctx);
            return;
        }

        // An empty accesstoken means the server holds no binding, so local data is wiped to match.
        if (data.accessToken.equals("")) {
            Log.i(LOG_TAG, "checkBind(): acme server have no weibo data");
            clearWeiboData(ctx);
            return;
        }

        Log.i(LOG_TAG, "checkBind(): get weibo data successful from acme server");
        saveWeiboData(ctx, data);
    }


    /**
     * Walks the XML with a pull parser and copies the text of five tags into a new WeiboData. Tags
     * are matched by exact lower-case name at any depth; other tags are ignored and absent ones
     * stay "". Any parse error is logged and gives null. Example:
     * "<r><accesstoken>abc</accesstoken></r>" gives accessToken "abc" and four empty fields.
     */
    public static WeiboData parseWeiboData(String xml) {

        WeiboData data = new WeiboData();
        final StringReader reader = new StringReader(xml);
        final XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(reader);
            int type = parser.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String rspName = parser.getName();

                        if (rspName.equals("thirdsitename")) {
                            // nextText leaves the parser on the matching END_TAG, which the next()
                            // below steps past. If a listed tag holds child elements, nextText
                            // throws and the whole parse returns null.
                            String str = parser.nextText();
                            if (str == null) str = "";
                            data.thirdSiteName = str;
                        } else if (rspName.equals("accesstoken")) {
                            String str = parser.nextText();
                            if (str == null) str = "";
                            data.accessToken = str;
                        } else if (rspName.equals("tokensecret")) {
                            String str = parser.nextText();
                            if (str == null) str = "";
                            data.tokenSecret = str;
                        } else if (rspName.equals("screenname")) {
                            String str = parser.nextText();
                            if (str == null) str = "";
                            data.screenName = str;
                        } else if (rspName.equals("uidin3rd")) {
                            String str = parser.nextText();
                            if (str == null) str = "";
                            data.uidIn3rd = str;
                        }
                        break;
                }

                type = parser.next();
            }

            return data;
        } catch (Exception e) {
            Log.i(LOG_TAG, e.toString());
        }

        return null;
    }

}
