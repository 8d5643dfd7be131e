/*
 * Logs a user in with name and password on a background thread and reports the outcome to the
 * hosting BaseActivity through onLoginResult, on the thread that created the task. doLogin gathers
 * the stored channel and apk types and device data, derives a device value and posts everything as
 * a UTF-8 form to the enter-app-agent endpoint. On a "0000" result it saves the returned ID,
 * update times, phone and session cookie. startLoginAsync, handler and showResult pass the result
 * string as Message.obj and forward it unchanged.
 */
package com.mj.tv.appstore.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginTask {
	private Activity activity;
	private String loginName;
	private String password;
	/**
	 * Read from sessionStore before each request and replaced by a JSESSIONID cookie only after a
	 * "0000" reply whose fields all parse.
	 */
	private String sessionId;
	private CookieStore sessionStore;

	public LoginTask(Activity activity, String loginName, String password) {
		this.activity = activity;
		this.loginName = loginName;
		this.password = password;
		sessionStore = new CookieStore(activity);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			showResult((String) msg.obj);
		}
	};

	public void startLoginAsync() {

		new Thread() {
			@Override
			public void run() {
				super.run();
				// The posted string may be null, "0000" or an error code joined to its message.
				String result = doLogin();
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void showResult(String res) {
		((BaseActivity) activity).onLoginResult(res);
	}

	private boolean running = false;

	/**
	 * Appends length digits, each from 0 to 9, as text, so leading zeros are kept: length 3 may
	 * give "047".
	 */
	private static String randomDigits(int length) {
		String digits = "";
		for (int i = 0; i < length; i++) {
			digits += String.valueOf((int) (Math.random() * 10));
		}
		return digits;
	}

	public String doLogin() {
		sessionId = sessionStore.getAuthority();
		String channelType = (String) PreferenceStore.get(activity, "channel_type", "");
		String apkType = (String) PreferenceStore.get(activity, "apk_type", "");
		String uniqueval;
		// Non-pad devices send the IMEI value; pads send the md5 of the device id whatever the
		// channel type.
		if (!DeviceInfo.isPad(activity)) {
			uniqueval = DeviceInfo.getIMEI(activity);
		} else {
			if (channelType.contains("Le")) {
				uniqueval = DeviceUtil.md5(DeviceInfo.getDeviceId(activity));
			} else {
				uniqueval = DeviceUtil.md5(DeviceInfo.getDeviceId(activity));
			}
			// When the hash equals this fixed value, it is replaced by current millis followed by
			// three random digits (millis 5000 and digits "047" give "5000047"), and this value is
			// stored under "timestamp"; a new value is made on every call.
			if (uniqueval.equals("5bf960a0a31cdf577d7e2fafe46ed455")) {
				uniqueval = System.currentTimeMillis() + randomDigits(3);
				PreferenceStore.put(activity, "timestamp", uniqueval);
			}
		}
		String terminal = DeviceInfo.getTerminalType(activity);

		HttpClient httpClient = new DefaultHttpClient();
		String strUrl = ApiConfig.BASE_URL + "/auth/enter-app-agent";

		HttpPost post = new HttpPost(strUrl);
		List<NameValuePair> lst = new ArrayList<>();
		lst.add(new BasicNameValuePair("id", (String) PreferenceStore.get(activity, "ID", "")));
		lst.add(new BasicNameValuePair("phone", (String) PreferenceStore.get(activity, "PHONE", "")));
		lst.add(new BasicNameValuePair("apkType", apkType));
		lst.add(new BasicNameValuePair("channelType", channelType));
		lst.add(new BasicNameValuePair("uniqueval", uniqueval));
		lst.add(new BasicNameValuePair("terminal", terminal));
		lst.add(new BasicNameValuePair("msg", (String) PreferenceStore.get(activity, "DEVICEMESSAGE", "")));
		lst.add(new BasicNameValuePair("login_name", loginName));
		lst.add(new BasicNameValuePair("password", password));

		try {
			post.setEntity(new UrlEncodedFormEntity(lst, HTTP.UTF_8));
			// A saved session id is sent back as a cookie; with none saved the request goes
			// without one.
			if (!TextUtils.isEmpty(sessionId)) {
				post.setHeader("Cookie", "JSESSIONID =" + sessionId);
			}
			HttpResponse httpResponse = httpClient.execute(post);
			// Non-200 statuses fall through to return null, and any exception, including a missing
			// JSON key, also returns null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				List<Cookie> lstCookies = ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// An empty body yields null, the same value the caller gets for a network failure.
				if (strResult == null || strResult.equals("")) {
					return null;
				}
				JSONObject jsonData = new JSONObject(strResult);
				// Error replies return the code joined directly to the message: result "1001" and
				// resultMsg "bad password" give "1001bad password".
				if (!"0000".equals(jsonData.getString("result"))) {
					return jsonData.getString("result") + jsonData.getString("resultMsg");
				}
				// getString throws when a key is absent, so a "0000" reply lacking ID or
				// updatetimetv goes to the catch and returns null before the session cookie is
				// saved.
				PreferenceStore.put(activity, "ID", jsonData.getString("ID"));
				PreferenceStore.put(activity, "UPDATETIMETV", jsonData.getString("updatetimetv"));
				Log.e("aaaaaaaaaa", jsonData.getString("updatetimetv"));
				// Only the update-time field matching the terminal type is read and stored;
				// terminal values other than "PHONE" or "PAD" store neither.
				if (TextUtils.equals("PHONE", terminal)) {
					PreferenceStore.put(activity, "UPDATETIMEPHONE", jsonData.getString("updatetimephone"));
				} else if (TextUtils.equals("PAD", terminal)) {
					PreferenceStore.put(activity, "UPDATETIMEPAD", jsonData.getString("updatetimepad"));
				}
				// The phone is stored only when it is non-empty and not the text "null", which
				// org.json's getString returns for a JSON null.
				if (jsonData.getString("phone") != null && !TextUtils.isEmpty(jsonData.getString("phone")) && !TextUtils.equals("null", jsonData.getString("phone"))) {
					PreferenceStore.put(activity, "PHONE", jsonData.getString("phone"));
				}
				// Cookies are read from the client's store after execute, so they include any
				// JSESSIONID set by this response.
				for (int i = 0; i < lstCookies.size(); i++) {
					if ("JSESSIONID".equals(lstCookies.get(i).getName())) {
						sessionId = lstCookies.get(i).getValue();
						sessionStore.saveAuthority(sessionId, channelType);
					}
				}
				// Reaching here means the result was "0000", so the method returns "0000".
				if ("0000".equals(jsonData.getString("result"))) {
					return jsonData.getString("result");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

}
