/*
 * Builds HTTP requests for a client SDK and returns each server reply as a raw string. Nearly
 * every method joins an ApiConfig base URL with fixed path text and caller values, fills a HashMap
 * of named parameters (often including a "Cookie" entry), and hands both to HttpUtils.request with
 * a charset name. Any exception from the request is caught, and the method returns null. Several
 * methods first check their arguments with TextUtils.isEmpty and return null without any network
 * call, so a caller cannot tell a rejected argument from a failed request. The methods share no
 * mutable state and need no call order. The exceptions are getAppVersionCode, which reads the
 * package version, and requestWithParams, which goes through HttpUtils.requestWithHeaders.
 */
package com.mj.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.mj.sdk.net.ApiConfig;
import com.mj.sdk.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and every method is independent, so calls can be made from any thread in
 * any order; only getAppVersionCode takes a lock. The public KEY_ constants are parameter names
 * for callers; the methods below write their keys as string literals.
 */
public class ApiRequests {
    public static final String KEY_URL = "url";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_PARTNER_IDS = "partnerIDs";
    public static final String KEY_NOTIFY_URL = "notifyUrl";
    public static final String KEY_URL_VER = "urlver";
    public static final String KEY_SDK_CHANNEL = "sdkChannel";
    public static final String KEY_EXT_RESERVED = "extReserved";
    public static final String KEY_RESERVED_INFOR = "reservedInfor";
    public static final String KEY_SERVICE_CATALOG = "serviceCatalog";
    public static final String KEY_VALID_TIME = "validTime";
    public static final String KEY_EXPIRE_TIME = "expireTime";
    public static final String KEY_SITE_ID = "siteId";
    public static final String KEY_GFT_AMT = "gftAmt";
    public static final String KEY_INGFT_AMT = "ingftAmt";
    public static final String KEY_IN_SIGN = "inSign";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_TRADE_TYPE = "tradeType";
    public static final String KEY_PRODUCT_NO = "productNo";
    public static final String KEY_SIGN_TYPE = "signType";
    public static final String KEY_MERCHANT_ID = "merchantId";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_MERCHANT_NAME = "merchantName";
    public static final String KEY_APPLICATION_ID = "applicationID";
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String KEY_PRODUCT_DESC = "productDesc";
    public static final String KEY_REQUEST_ID = "requestId";

    /**
     * Holds no state, so an instance adds nothing over calling the static methods directly.
     */
    public ApiRequests() {
    }

    /**
     * The three segments are joined into the path with "/" and are not URL-encoded. A null segment
     * becomes the literal text "null" in the path.
     */
    public static String requestDeviceInfo(String firstSegment, String secondSegment, String thirdSegment, String deviceName, String deviceMessage) {
        // Stays null unless HttpUtils.request returns normally, so an exception makes the method
        // return null, like every other request method here.
        String response = null;

        try {
            Map params = new HashMap();
            // Both device values go in the parameter map, not the path; how the map is sent is up
            // to HttpUtils.request.
            params.put("deviceName", deviceName);
            params.put("deviceMessage", deviceMessage);
            // AUTHORITY, not BASE_URL, is the root here; for example, segments "a", "b", "c" give
            // AUTHORITY/a/b/c.
            response = HttpUtils.request(ApiConfig.AUTHORITY + "/" + firstSegment + "/" + secondSegment + "/" + thirdSegment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            // The failure is only printed, so callers must treat a null return as "no response".
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Requests channel settings at CHANNEL_URL/first/second. The context argument is never read;
     * only the four strings are sent, under the keys channelType, module_3in1, Cookie and
     * versionCode.
     */
    public static String fetchChannelConfig(String firstSegment, String secondSegment, String channelType, String module, String cookie, Context context, String versionCode) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("channelType", channelType);
            params.put("module_3in1", module);
            // The session cookie is just another map entry, as in most methods here. A null cookie
            // is stored as a null value, because HashMap accepts null values, rather than being
            // left out.
            params.put("Cookie", cookie);
            params.put("versionCode", versionCode);
            // For example, ("cfg", "get") gives CHANNEL_URL/cfg/get.
            response = HttpUtils.request(ApiConfig.CHANNEL_URL + "/" + firstSegment + "/" + secondSegment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Same shape as fetchChannelConfig, but under a /v2/ prefix and with no cookie or module
     * entry. Here too the context is not read.
     */
    public static String fetchChannelConfigV2(String firstSegment, String secondSegment, Context context, String channelType, String versionCode) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("versionCode", versionCode);
            params.put("channelType", channelType);
            response = HttpUtils.request(ApiConfig.CHANNEL_URL + "/v2/" + firstSegment + "/" + secondSegment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Reads the versionCode of the calling app's own package. Because the method is synchronized
     * on the class, concurrent callers are serialised. Any failure, including a null context (its
     * NullPointerException is thrown inside the try), yields 0, so 0 means the version is unknown.
     */
    public static synchronized int getAppVersionCode(Context context) {
        int versionCode = 0;

        try {
            // Flag 0 asks the PackageManager for no optional package details; only versionCode is
            // read from the result.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return versionCode;
        }
    }

    /**
     * Looks up package information at APK_URL/segment and sends apkType, channelType and the
     * cookie as parameters.
     */
    public static String fetchApkInfo(String segment, String apkType, String channelType, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("apkType", apkType);
            params.put("channelType", channelType);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.APK_URL + "/" + segment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Fetches groups from GAME_URL/first/second; the only parameter is the cookie.
     */
    public static String getTopicGroups(String firstSegment, String secondSegment, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.GAME_URL + "/" + firstSegment + "/" + secondSegment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * pageSize travels as a map entry here, whereas fetchTestPaper and fetchKnowledgeClause write
     * it into the query string themselves.
     */
    public static String fetchPagedList(String firstSegment, String secondSegment, String pageSize, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("pageSize", pageSize);
            params.put("Cookie", cookie);

            // For example, ("x", "y", "20", c) gives LIST_URL/x/y, with pageSize=20 carried in the
            // map.
            response = HttpUtils.request(ApiConfig.LIST_URL + "/" + firstSegment + "/" + secondSegment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * All five filters are put into the map even when null or empty; nothing is dropped, unlike
     * the optional phoneNum in updatePointCard.
     */
    public static String findTopics(String grade, String subject, String year, String area, String speaker, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("grade", grade);
            params.put("subject", subject);
            params.put("year", year);
            params.put("area", area);
            params.put("speaker", speaker);
            params.put("Cookie", cookie);
            // The path is fixed, so no caller value enters the URL; all filtering rides in the
            // map.
            response = HttpUtils.request(ApiConfig.BASE_URL + "/topics/all/find", "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Passes null instead of a map, so only the two path segments identify the product.
     */
    public static String fetchProduct(String firstSegment, String secondSegment) {
        String response = null;

        try {
            response = HttpUtils.request(ApiConfig.PRODUCT + "/" + firstSegment + "/" + secondSegment, "UTF-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Key spelling matters: this call sends ztId, while fetchPowerInfoV2 sends ztid, and a map key
     * must match exactly what the server reads.
     */
    public static String fetchZtInfo(String firstSegment, String secondSegment, String cookie, String ztId) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            params.put("ztId", ztId);
            response = HttpUtils.request(ApiConfig.POWER_URL + "/" + firstSegment + "/" + secondSegment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * The v2 power lookup goes to POWER_URL/v2/segment and sends the cookie, ztid, vid and the
     * stage, grade and subject filters under snake_case keys.
     */
    public static String fetchPowerInfoV2(String segment, String cookie, String ztId, String vid, String powerStage, String powerGrade, String powerSubject) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            params.put("ztid", ztId);
            params.put("vid", vid);
            params.put("power_stage", powerStage);
            params.put("power_grade", powerGrade);
            params.put("power_subject", powerSubject);
            response = HttpUtils.request(ApiConfig.POWER_URL + "/v2/" + segment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * The simplest power call: only the cookie is sent with POWER_URL/segment.
     */
    public static String fetchPowerInfo(String segment, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.POWER_URL + "/" + segment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * id forms the whole path tail, and nothing is encoded, so an id containing "/" adds further
     * path levels; for example, "a/b" gives DATA_URL/a/b.
     */
    public static String fetchDataById(String id) {
        String response = null;

        try {
            response = HttpUtils.request(ApiConfig.DATA_URL + "/" + id, "utf-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * thread is sent twice: as the last path segment after /user/video/aititi/ and as the thread
     * parameter.
     */
    public static String fetchUserVideo(String thread, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("thread", thread);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/user/video/aititi/" + thread, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * reloadNum is passed as a string, so the caller formats the number before the call.
     */
    public static String fetchUserReload(String firstSegment, String secondSegment, String reloadNum, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("reloadNum", reloadNum);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.USER + "/" + firstSegment + "/" + secondSegment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * The fixed findAd segment sits between AD_URL and the caller's segments; for example, ("x",
     * "y") gives AD_URL/findAd/x/y.
     */
    public static String fetchAd(String firstSegment, String secondSegment, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.AD_URL + "/findAd/" + firstSegment + "/" + secondSegment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Posts a playback or page log entry to LOG_URL/editLogs. All seven values go in the map under
     * a mix of camelCase keys and play_video_ snake_case keys, and each must be spelled exactly as
     * written.
     */
    public static String saveEditLog(String channelType, String apkType, String playVideoLength, String playVideoType, String pageName, String entityId, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("channelType", channelType);
            params.put("apkType", apkType);
            params.put("play_video_length", playVideoLength);
            params.put("play_video_type", playVideoType);
            params.put("pageName", pageName);
            params.put("entityId", entityId);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.LOG_URL + "/editLogs", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Reads point-card data at AD_URL/findPointCard/segment; only the cookie is sent.
     */
    public static String fetchPointCard(String segment, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.AD_URL + "/findPointCard/" + segment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Updates a point card at AD_URL/updatePointCard/segment. The phone number is optional, while
     * the cookie is always added.
     */
    public static String updatePointCard(String segment, String phoneNum, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            // A null or empty phoneNum leaves the key out entirely, so the server never sees an
            // empty phoneNum value.
            if (!TextUtils.isEmpty(phoneNum)) {
                params.put("phoneNum", phoneNum);
            }

            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.AD_URL + "/updatePointCard/" + segment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Uses the same /product/first/second shape as fetchProduct, but is rooted at BASE_URL rather
     * than ApiConfig.PRODUCT and likewise sends no map.
     */
    public static String fetchProductDetail(String firstSegment, String secondSegment) {
        String response = null;

        try {
            response = HttpUtils.request(ApiConfig.BASE_URL + "/product/" + firstSegment + "/" + secondSegment, "UTF-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * A product lookup under /product/v2/ filtered by stage, grade and subject, which are sent as
     * map entries.
     */
    public static String fetchProductV2(String firstSegment, String secondSegment, String powerStage, String powerGrade, String powerSubject) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("power_grade", powerGrade);
            params.put("power_stage", powerStage);
            params.put("power_subject", powerSubject);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/product/v2/" + firstSegment + "/" + secondSegment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Creates a user order. The three path segments locate it and seven map entries describe it:
     * origin, entity, privilege, cookie, order type, product-centre apk type and auto-renew flag.
     * Nothing is checked here, so a null argument becomes a null map value or the text "null" in
     * the path.
     */
    public static String insertOrder(String firstSegment, String secondSegment, String thirdSegment, String orderFrom, String entityId, String privilege, String cookie, String orderType, String apkTypeProductCenter, String autoRenew) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("orderFrom", orderFrom);
            params.put("entityId", entityId);
            params.put("privilege", privilege);
            params.put("Cookie", cookie);
            params.put("orderType", orderType);
            params.put("apkTypeProductCenter", apkTypeProductCenter);
            params.put("autoRenew", autoRenew);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/user/order/insert/" + firstSegment + "/" + secondSegment + "/" + thirdSegment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * orderId and apkType must both be non-empty, otherwise null is returned before any request.
     * thirdSegment is not checked, so a null there becomes "null" in the path.
     */
    public static String createDirectOrder(String orderId, String apkType, String thirdSegment) {
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(apkType)) {
            String url = null;
            Map params = new HashMap();
            // orderId and apkType are sent twice: as map entries here and again as path segments
            // below.
            params.put("orderid", orderId);
            params.put("apkType", apkType);
            // For example, ("42", "tv", "x") gives BASE_URL/direct/create/domy/42/tv/x.
            url = ApiConfig.BASE_URL + "/direct/create/domy/" + orderId + "/" + apkType + "/" + thirdSegment;

            try {
                return HttpUtils.request(url, "UTF-8", params);
            } catch (Exception e) {
                e.printStackTrace();
                // This catch returns null directly, which is the same result the other methods
                // give through their still-null local.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Both segments must be non-empty; otherwise null is returned with no network call, and a
     * caller sees the same null as for a failed request.
     */
    public static String requestWxPay(String firstSegment, String secondSegment) {
        if (!TextUtils.isEmpty(firstSegment) && !TextUtils.isEmpty(secondSegment)) {
            String response = null;

            try {
                response = HttpUtils.request(ApiConfig.BASE_URL + "/direct/wxpay/" + firstSegment + "/" + secondSegment, "UTF-8", null);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        } else {
            return null;
        }
    }

    /**
     * Checks an order's state at BASE_URL/user/order/checkOrderState/segment. Only the request
     * itself is inside the try; building the map sits before it.
     */
    public static String checkOrderState(String segment, String cookie) {
        String response = null;
        Map params = new HashMap();
        params.put("Cookie", cookie);

        try {
            response = HttpUtils.request(ApiConfig.BASE_URL + "/user/order/checkOrderState/" + segment, "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Queries a TV order with no parameter map; both segments go straight into the path after the
     * fixed query prefix.
     */
    public static String queryTvOrder(String firstSegment, String secondSegment) {
        String response = null;

        try {
            response = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay/tv/order/query/" + firstSegment + "/" + secondSegment, "UTF-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Records an order-state change at BASE_URL/logs/editLogs. The id is sent under the upper-case
     * key ID and the state under the lower-case key orderstate.
     */
    public static String editOrderLogs(String id, String channelType, String apkType, String orderState, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("ID", id);
            params.put("channelType", channelType);
            params.put("apkType", apkType);
            params.put("orderstate", orderState);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/logs/editLogs", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * All three segments must be non-empty before a request is made. The cookie is not checked and
     * may be sent as a null value.
     */
    public static String createOneQrCode(String firstSegment, String secondSegment, String thirdSegment, String cookie) {
        if (!TextUtils.isEmpty(firstSegment) && !TextUtils.isEmpty(secondSegment) && !TextUtils.isEmpty(thirdSegment)) {
            String response = null;

            try {
                Map params = new HashMap();
                params.put("Cookie", cookie);
                response = HttpUtils.request(ApiConfig.BASE_URL + "/oneQRPay/createOneQR/" + firstSegment + "/" + secondSegment + "/" + thirdSegment, "utf-8", params);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        } else {
            return null;
        }
    }

    /**
     * The guard and parameters are identical to createOneQrCode and only the createOneQRV2 path
     * differs, so the two methods must be kept in step by hand.
     */
    public static String createOneQrCodeV2(String firstSegment, String secondSegment, String thirdSegment, String cookie) {
        if (!TextUtils.isEmpty(firstSegment) && !TextUtils.isEmpty(secondSegment) && !TextUtils.isEmpty(thirdSegment)) {
            String response = null;

            try {
                Map params = new HashMap();
                params.put("Cookie", cookie);
                response = HttpUtils.request(ApiConfig.BASE_URL + "/oneQRPay/createOneQRV2/" + firstSegment + "/" + secondSegment + "/" + thirdSegment, "utf-8", params);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        } else {
            return null;
        }
    }

    /**
     * An empty segment returns null early. Otherwise an empty map, not null, is passed, unlike
     * queryPayOrderDetail, which passes null.
     */
    public static String  queryPayOrder(String segment) {
        if (TextUtils.isEmpty(segment)) {
            return null;
        } else {
            String response = null;

            try {
                Map params = new HashMap();
                response = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay/queryPayOrder/" + segment, "utf-8", params);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        }
    }

    /**
     * The two-segment form of queryPayOrder on the same base path. Both segments are required, and
     * no parameter map is sent.
     */
    public static String  queryPayOrderDetail(String firstSegment,String secondSegment) {
        if (!TextUtils.isEmpty(firstSegment) && !TextUtils.isEmpty(secondSegment)) {
            String response = null;

            try {
                response = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay/queryPayOrder/" + firstSegment + "/" + secondSegment, "utf-8", null);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        } else {
            return null;
        }
    }

    /**
     * Sends a login id, password, phone number and cookie to /user/u/insert/userFun, under the
     * keys fun_login_id, fun_login_pwd, phoneNumber and Cookie.
     */
    public static String  insertUserFun(String funLoginId, String funLoginPwd, String phoneNumber, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("fun_login_id", funLoginId);
            params.put("fun_login_pwd", funLoginPwd);
            params.put("phoneNumber", phoneNumber);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/user/u/insert/userFun", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Only firstSegment is checked. An empty secondSegment still produces a request: ("a", "")
     * ends in /direct/app/pay/a/, and ("a", null) ends in /direct/app/pay/a/null.
     */
    public static String requestAppPay(String firstSegment, String secondSegment, String payApkType) {
        if (TextUtils.isEmpty(firstSegment)) {
            return null;
        } else {
            String response = null;

            try {
                Map params = new HashMap();
                params.put("payApkType", payApkType);
                response = HttpUtils.request(ApiConfig.BASE_URL + "/direct/app/pay/" + firstSegment + "/" + secondSegment, "UTF-8", params);
            } catch (Exception e) {
                ;
            }

            return response;
        }
    }

    /**
     * Both segments are required; no map is sent, so the path alone selects the free-channel
     * package.
     */
    public static String fetchFreeChannelApk(String firstSegment, String secondSegment) {
        if (!TextUtils.isEmpty(firstSegment) && !TextUtils.isEmpty(secondSegment)) {
            String response = null;

            try {
                response = HttpUtils.request(ApiConfig.BASE_URL + "/free/channel/apk/" + firstSegment + "/" + secondSegment, "UTF-8", null);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        } else {
            return null;
        }
    }

    /**
     * userId, operateType and content must all be non-empty, otherwise null is returned with no
     * request. operateType is sent under the lower-case key operatetype.
     */
    public static String  verifyUser(String userId, String operateType, String content) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(operateType) && !TextUtils.isEmpty(content)) {
            String response = null;
            Map params = new HashMap();
            params.put("userId", userId);
            params.put("operatetype", operateType);
            params.put("content", content);

            try {
                // The path keeps its trailing slash, so the URL is exactly
                // BASE_URL/user/u/verify/.
                response = HttpUtils.request(ApiConfig.BASE_URL + "/user/u/verify/", "UTF-8", params);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        } else {
            return null;
        }
    }

    /**
     * The caller builds the whole parameter map, and it is passed on unchanged; nothing is added
     * or checked here.
     */
    public static String authUser(Map<String, String> params) {
        String result = null;

        try {
            result = HttpUtils.request(ApiConfig.BASE_URL + "/user/u/auth", "UTF-8", params);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Loads game data at LOTTERY_URL/init/gamedata/first/second; isBuy is a string flag sent with
     * the cookie.
     */
    public static String initGameData(String firstSegment, String secondSegment, String isBuy, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("isBuy", isBuy);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.LOTTERY_URL + "/init/gamedata/" + firstSegment + "/" + secondSegment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * A draw request at LOTTERY_URL/lottery/first/second, with only the cookie sent.
     */
    public static String fetchLottery(String firstSegment, String secondSegment, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.LOTTERY_URL + "/lottery/" + firstSegment + "/" + secondSegment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    public static String createQrCode(String actId, String uCode, String extraKey, Integer activityListId, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("actId", actId);
            params.put("uCode", uCode);
            params.put(extraKey, extraKey);
            // Concatenating with "" turns the Integer into text, so a null activityListId is sent
            // as the string "null" rather than as a null value.
            params.put("activityListId", "" + activityListId);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/comm/qr/create", "UTF-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * spec is appended after /dic/ without encoding, so it can hold several path levels. For
     * example, "a/b/c" builds the same URL as fetchDictionaryEntry("a", "b", "c").
     */
    public static String fetchDictionary(String spec) {
        String dictionary = null;

        try {
            dictionary = HttpUtils.request(ApiConfig.BASE_URL + "/dic/" + spec, "UTF-8", null);
            return dictionary;
        } catch (Exception e) {
            e.printStackTrace();
            return dictionary;
        }
    }

    /**
     * A three-segment dictionary lookup: ("a", "b", "c") gives BASE_URL/dic/a/b/c. No map is sent.
     */
    public static String fetchDictionaryEntry(String firstSegment, String secondSegment, String thirdSegment) {
        String response = null;

        try {
            response = HttpUtils.request(ApiConfig.BASE_URL + "/dic/" + firstSegment + "/" + secondSegment + "/" + thirdSegment, "UTF-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * card, passwd and uCode are sent both as path segments after /card/edit/ and as map entries,
     * together with the cookie and apkType.
     */
    public static String editCard(String card, String passwd, String uCode, String cookie, String apkType) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("card", card);
            params.put("passwd", passwd);
            params.put("uCode", uCode);
            params.put("Cookie", cookie);
            params.put("apkType", apkType);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/card/edit/" + card + "/" + passwd + "/" + uCode, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * pageSize is appended as a query string to the URL rather than put in the map. For example,
     * ("a", 3, "20", c) gives BASE_URL/test/a/3?pageSize=20. A null page becomes "null" in the
     * path.
     */
    public static String fetchTestPaper(String segment, Integer page, String pageSize, String cookie) {
        // Stays null if the request throws, and that null is what the caller receives.
        String testPaperStr = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);

            // The map carries only the cookie; page and pageSize are already written into the URL.
            testPaperStr = HttpUtils.request(ApiConfig.BASE_URL + "/test/" + segment + "/" + page + "?pageSize=" + pageSize, "utf-8", params);
            return testPaperStr;
        } catch (Exception e) {
            e.printStackTrace();
            return testPaperStr;
        }
    }

    /**
     * Fixed path for the speaker list; only the cookie is sent.
     */
    public static String fetchSpeakerList(String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/topics/speaker-lists/find", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * subject is sent twice: as the last path segment and as the subject parameter.
     */
    public static String fetchKnowledge(String subject) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("subject", subject);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/knowledge/" + subject, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Builds the whole query string by hand and passes no map. pageSize and type are always
     * present, klg_id_lv2 and year are added only when non-empty, and difficulty is added only
     * when it is not 0, so 0 means no difficulty filter.
     */
    public static String fetchKnowledgeClause(String segment, String klgIdLv2, Integer page, String pageSize, String type, String year, int difficulty) {
        String response = null;

        try {
            // For example, ("s", 2, "10", "t", "k", "", 3) gives
            // BASE_URL/knowledge/klg/s/2?pageSize=10&type=t&klg_id_lv2=k&difficulty=3.
            String url = ApiConfig.BASE_URL + "/knowledge/klg/" + segment + "/" + page + "?" + "pageSize=" + pageSize + "&" + "type=" + type;
            if (!TextUtils.isEmpty(klgIdLv2)) {
                url = url + "&klg_id_lv2=" + klgIdLv2;
            }

            if (!TextUtils.isEmpty(year)) {
                url = url + "&year=" + year;
            }

            // Negative values are still appended; 0 is the only value that is skipped.
            if (0 != difficulty) {
                url = url + "&difficulty=" + difficulty;
            }

            response = HttpUtils.request(url, "utf-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Forwards a caller-built map to the signing endpoint under /payment/notify/pay/ and returns
     * the reply string as received.
     */
    public static String requestHuaweiSign(Map<String, String> params) {
        String signResponse = null;
        try {
            signResponse = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay/huaweiSign", "utf-8", params);
            return signResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return signResponse;
        }
    }


    /**
     * Forwards a caller-built map to the unified-order endpoint under /payment/notify/pay/ and
     * returns the reply string as received.
     */
    public static String requestJmgoOrder(Map<String, String> params) {
        String orderResponse = null;
        try {
            orderResponse = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay/jmgo/unifiedorder", "utf-8", params);
            return orderResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return orderResponse;
        }
    }



    /**
     * The only method that uses HttpUtils.requestWithHeaders. The caller supplies the full URL,
     * the parameters and a separate header map, and no ApiConfig base or charset name is involved.
     */
    public static String requestWithParams(String url, Map<String, String> param, Map<String,String> head) {
        String result = null;

        try {
            result = HttpUtils.requestWithHeaders(url, param, head);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }
    /**
     * type is the only parameter. The Flzw variant below differs only in its path.
     */
    public static String fetchKnowledgeTree(String type) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("type", type);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/knowledgetree/getKnowledgeTreeList", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Same request shape as fetchKnowledgeTree, with getKnowledgeTreeFlzwList as the last path
     * segment.
     */
    public static String fetchKnowledgeTreeFlzw(String type) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("type", type);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/knowledgetree/getKnowledgeTreeFlzwList", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * path is sent as a parameter named path; it is not appended to the URL.
     */
    public static String fetchTextPaperList(String path) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("path", path);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/text/getTextPaperList", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Counterpart of fetchTextPaperList at getTextPaperFlzwList, with the same single path
     * parameter.
     */
    public static String fetchTextPaperFlzw(String path) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("path", path);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/text/getTextPaperFlzwList", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Fetches whatever absolute URL the caller gives, with no map and no ApiConfig base.
     */
    public static String fetchUrl(String url) {
        String response = null;

        try {
            response = HttpUtils.request(url, "utf-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Asks the WeChat API for an application access token with grant_type=client_credential. The
     * appid and secret values are fixed in the string literal, so this method takes no arguments.
     */
    public static String fetchWeChatToken() {
        String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET";
        String response = null;

        try {
            response = HttpUtils.request(url, "utf-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Exchanges an access token for a ticket with type=2. The token is appended without encoding,
     * so it must already be safe to place in a query string.
     */
    public static String fetchWeChatTicket(String accessToken) {
        String url = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + accessToken + "&type=2";
        String response = null;

        try {
            response = HttpUtils.request(url, "utf-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Trades an OAuth authorization code for a user access token. The code is inserted without
     * encoding between the fixed appid and secret values and grant_type=authorization_code.
     */
    public static String fetchWeChatOAuthToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        String response = null;

        try {
            response = HttpUtils.request(url, "utf-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Fetches user information for openId using the OAuth access token. The argument order is
     * (openId, accessToken), while the URL places access_token first.
     */
    public static String fetchWeChatUserInfo(String openId, String accessToken) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        String response = null;

        try {
            response = HttpUtils.request(url, "utf-8", null);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Asks the payment service for a code for an order, sending orderCode, apkType and userId; no
     * cookie is sent.
     */
    public static String fetchPayCode(String orderCode, String apkType, String userId) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("orderCode", orderCode);
            params.put("apkType", apkType);
            params.put("userId", userId);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay/getCode", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Requests payment configuration; apkType is the only parameter, and the path is used exactly
     * as written.
     */
    public static String fetchHuaweiConfig(String apkType) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("apkType", apkType);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay//getHuaweiConfig", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Word list filtered by treeType, type and path, all sent as map entries to
     * /wordAndSentence/getWordList.
     */
    public static String fetchWordList(String treeType, String type, String path) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("type", type);
            params.put("treeType", treeType);
            params.put("path", path);

            response = HttpUtils.request(ApiConfig.BASE_URL + "/wordAndSentence/getWordList", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * The V2 form replaces treeType with unit_name and leaves type and path as they are.
     */
    public static String fetchWordListV2(String unitName, String type, String path) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("type", type);
            params.put("unit_name", unitName);
            params.put("path", path);

            response = HttpUtils.request(ApiConfig.BASE_URL + "/wordAndSentence/getWordListV2", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Looks up words by text name and tree id, sent under the snake_case keys text_name and
     * tree_id.
     */
    public static String fetchWordByTextName(String textName, String treeId) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("text_name", textName);
            params.put("tree_id", treeId);

            response = HttpUtils.request(ApiConfig.BASE_URL + "/wordAndSentence/getWordByTextName", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Sends a single id parameter to /codeCallBack/findById.
     */
    public static String findCodeCallBackById(String id) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("id", id);

            response = HttpUtils.request(ApiConfig.BASE_URL + "/codeCallBack/findById", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * apkType and channelType are path segments under LOTTERY_URL/getActivityData, while hasPaid
     * and the cookie travel in the map.
     */
    public static String getActivityData(String apkType, String channelType, String hasPaid, String cookie) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("hasPaid", hasPaid);
            params.put("Cookie", cookie);
            response = HttpUtils.request(ApiConfig.LOTTERY_URL + "/getActivityData/" + apkType + "/" + channelType, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Sends a swap from oldObjId to newObjId to USER/changeObj, together with the changed object,
     * the price name and the cookie.
     */
    public static String changeObj(String apkType, String oldObjId, String newObjId, String changedObj, String cookie, String priceName) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("apk_ype", apkType);
            params.put("old_obj_id", oldObjId);
            params.put("new_obj_id", newObjId);
            params.put("change_obj", changedObj);
            params.put("Cookie", cookie);
            params.put("price_name", priceName);

            response = HttpUtils.request(ApiConfig.USER + "/changeObj", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * English word list for a path, which is sent as the path parameter rather than in the URL.
     */
    public static String fetchEnglishWordList(String path) {
        String response = null;

        try {
            Map params = new HashMap();
            params.put("path", path);
            response = HttpUtils.request(ApiConfig.BASE_URL + "/word/text/getEnglishWordList", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * spec goes into the path after /dic/V4/, and superDicCode and specialRule are sent as
     * superdiccode and specialrule. Compare fetchDictionary, which sends no map.
     */
    public static String fetchDictionaryV4(String spec, String superDicCode,String specialRule) {
        String dictionary = null;

        try {
            Map params = new HashMap();
            params.put("superdiccode",superDicCode);
            params.put("specialrule",specialRule);
            dictionary = HttpUtils.request(ApiConfig.BASE_URL + "/dic/V4/" + spec, "UTF-8", params);
            return dictionary;
        } catch (Exception e) {
            e.printStackTrace();
            return dictionary;
        }
    }

    /**
     * The context argument is not read.
     */
    public static String fetchTools(String apkType, String zhztInfoId, String platform, Context context,String versionCode) {
        // apkType, zhztinfoid, versionCode and platform are always put into the map, whether null
        // or not.
        String tools = null;

        try {
            Map params = new HashMap();
            params.put("apkType", apkType);
            params.put("zhztinfoid", zhztInfoId);
            params.put("versionCode", versionCode);
            params.put("platform", platform);
            tools = HttpUtils.request(ApiConfig.BASE_URL + "/topics/tools/getTools", "UTF-8", params);
            return tools;
        } catch (Exception e) {
            e.printStackTrace();
            return tools;
        }
    }

    /**
     * param is placed without encoding after /weChat/getSignature/, and an empty map is sent.
     */
    public static String fetchWeChatSignature(String param) {
        String signature = null;

        try {
            Map params = new HashMap();
            signature = HttpUtils.request(ApiConfig.BASE_URL + "/weChat/getSignature/" + param, "utf-8", params);
            return signature;
        } catch (Exception e) {
            e.printStackTrace();
            return signature;
        }
    }

    /**
     * wxType=APP is fixed in the query string and the map stays empty, so every login QR request
     * asks for the APP type.
     */
    public static String fetchWeChatLoginQr(String firstSegment, String secondSegment) {
        String response = null;

        try {
            Map params = new HashMap();
            response = HttpUtils.request(ApiConfig.BASE_URL + "/weChat/loginQR/" + firstSegment + "/" + secondSegment +"?wxType=APP", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * The three segments form the whole path after /weChat/userInfo/; the map is empty.
     */
    public static String fetchWeChatUser(String firstSegment, String secondSegment, String thirdSegment) {
        String response = null;

        try {
            Map params = new HashMap();
            response = HttpUtils.request(ApiConfig.BASE_URL + "/weChat/userInfo/" + firstSegment + "/" + secondSegment +"/" + thirdSegment, "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

    /**
     * Like requestHuaweiSign, forwards a caller-built map unchanged to an endpoint under
     * /payment/notify/pay/ and returns the reply string.
     */
    public static String requestHuaweiApp(Map<String,String> params) {
        String response = null;
        try {
            response = HttpUtils.request(ApiConfig.BASE_URL + "/payment/notify/pay/huaweiForApp", "utf-8", params);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }

}
