/*
 * Registers the app with the server's enter-app endpoint and keeps the session id it gets back.
 * enterApp picks a device identifier from the screen size, the phone-state permission and
 * DeviceInfo lookups. It posts that identifier with stored preference values as a UTF-8 form, then
 * writes the response fields back into PreferenceStore and saves any JSESSIONID cookie through the
 * CookieStore. The sessionId field is reloaded from the CookieStore at the start of each call and
 * is what the method returns, so a failed request returns the previously saved value.
 */
package com.mj.tv.appstore.support;

import android.Manifest;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mj.app.manager.CookieStore;
import com.mj.sdk.api.ApiConfig;
import com.mj.tv.appstore.activity.BaseActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppEnterService {


    private Context context;

    private CookieStore sessionStore;

    private String sessionId;

    private boolean sessionFlag = false;

    public AppEnterService(Context context) {
        this.context = context;
        sessionStore = new CookieStore(context);
    }

    /**
     * Each call starts a new thread that runs enterApp, so the network request does not run on the
     * caller's thread.
     */
    public void fetchSessionInBackground() {

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String session = enterApp();
                Message message = new Message();
                message.obj = session;
            }
        };
        thread.start();
    }
    public void displayMessage(String message){
        // The cast throws ClassCastException unless the context given to the constructor is a
        // BaseActivity.
        BaseActivity baseActivity = (BaseActivity)context ;
        baseActivity.showMessage(message);
    }

    public String enterApp() {
        // Loads the saved session first so it can be sent as a cookie and so it is still returned
        // if the request below fails.
        sessionId = sessionStore.getAuthority();
        String channelType = (String) PreferenceStore.get(context, "channel_type", "");
        String apkType = (String) PreferenceStore.get(context, "apk_type", "");

        boolean isPad = DeviceInfo.isPad(context);
        String uniqueval;
        // Non-pad devices use the IMEI when READ_PHONE_STATE is granted and a generated time-based
        // id otherwise; pads use an MD5 of DeviceInfo.getDeviceId.
        boolean permission = PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE});
        if (!isPad){
            if (!permission) {
                // The generated id is the current milliseconds followed by three random digits,
                // and it is saved under "timestamp".
                uniqueval = DeviceInfo.generateTimestampId();
                PreferenceStore.put(context, "timestamp", uniqueval);
            } else {
                uniqueval = DeviceInfo.getIMEI(context);
            }
        } else {
            if (channelType.contains("Le")) {
                uniqueval = DeviceUtil.md5(DeviceInfo.getDeviceId(context));
            } else {
                uniqueval = DeviceUtil.md5(DeviceInfo.getDeviceId(context));
            }
            // 设备标识取不到时的哈希值，改用时间戳加随机数
            if (uniqueval.equals("5bf960a0a31cdf577d7e2fafe46ed455")) {
                // The replacement has the same milliseconds-plus-three-digits form as the non-pad
                // fallback and is saved under the same "timestamp" key.
                uniqueval = System.currentTimeMillis() + randomDigits(3);
                PreferenceStore.put(context, "timestamp", uniqueval);
            }
        }
        String terminal = DeviceInfo.getTerminalType(context);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String url = ApiConfig.HOST_URL +"/auth/enter-app";
        HttpPost request = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // id and phone hold values saved from earlier successful responses below; they are empty
        // strings before the first success.
        params.add(new BasicNameValuePair("id", (String) PreferenceStore.get(context, "ID", "")));
        params.add(new BasicNameValuePair("phone", (String) PreferenceStore.get(context, "PHONE", "")));
        params.add(new BasicNameValuePair("apkType", apkType));
        params.add(new BasicNameValuePair("channelType", channelType));
        params.add(new BasicNameValuePair("uniqueval", uniqueval));
        params.add(new BasicNameValuePair("terminal", terminal));
        params.add(new BasicNameValuePair("msg", (String) PreferenceStore.get(context,
                "DEVICEMESSAGE", "")));
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            if (!TextUtils.isEmpty(sessionId)) {
                request.setHeader("Cookie", "JSESSIONID =" + sessionId);
            }
            HttpResponse httpResponse = httpClient.execute(request);
            // Only status 200 is parsed; any other code is logged and the old sessionId is
            // returned.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // The client is created fresh for this call, so its cookie store holds only
                // cookies set during this request.
                List<Cookie> sessions = httpClient.getCookieStore().getCookies();
                String s = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                JSONObject jo = new JSONObject(s);
                // getString throws JSONException for a missing key; the catch then skips the
                // remaining steps, while keys already written stay saved.
                PreferenceStore.put(context, "ID", jo.getString("ID"));
                PreferenceStore.put(context, "UPDATETIMETV", jo.getString("updatetimetv"));
                // Only the update time for this device's terminal type is stored, so a TV terminal
                // stores only UPDATETIMETV.
                if (TextUtils.equals("PHONE", terminal)) {
                    PreferenceStore.put(context, "UPDATETIMEPHONE", jo.getString("updatetimephone"));
                } else if (TextUtils.equals("PAD", terminal)) {
                    PreferenceStore.put(context, "UPDATETIMEPAD", jo.getString("updatetimepad"));
                }
                // Ignores empty values and the literal text "null" that JSONObject.getString
                // returns for a JSON null, so a saved phone is not overwritten by them.
                if (jo.getString("phone") != null && !TextUtils.isEmpty(jo.getString("phone")) && !TextUtils.equals("null", jo.getString("phone"))) {
                    PreferenceStore.put(context, "PHONE", jo.getString("phone"));
                }
                boolean sessionFound = false;
                // If several JSESSIONID cookies are present, each is saved in turn and the last
                // one is kept.
                for (int i = 0; i < sessions.size(); i++) {
                    if ("JSESSIONID".equals(sessions.get(i).getName())) {
                        sessionId = sessions.get(i).getValue();
                        sessionStore.saveAuthority(sessionId, channelType);
                        sessionFound = true;
                    }
                }
                if (!sessionFound) {
                    Log.e("gk_zt", "SID=null");
                }
            } else {
                Log.e("gk_zt", "enter app fail");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return sessionId;
    }

    /**
     * Builds nums decimal digits, each taken by truncating Math.random()*10 to 0–9; for example,
     * nums 3 can give "507", and nums 0 gives "".
     */
    private static String randomDigits(int nums) {
        String f = "";
        for (int i = 0; i < nums; i++) {
            double random = Math.random();
            int digit = (int) (random * 10);
            f += String.valueOf(digit);
        }
        return f;
    }
}
