/*
 * Registers the device with the server on a background thread and hands the resulting session id
 * to the hosting activity on the thread that built the task. startAgentLoginAsync runs
 * requestAgentLogin off the calling thread, then posts its return value through handler to
 * showResult. showResult casts the activity to BaseActivity and calls onLoginResult, so the
 * activity passed in must be a BaseActivity. requestAgentLogin builds a device identifier and
 * posts form fields to a URL made from that identifier plus the stored channel and apk types,
 * replacing the stored session id when the response sets a JSESSIONID cookie.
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

public class AgentLoginTask {

	private Activity activity;

	/**
	 * Read from sessionStore at the start of each request and overwritten by any JSESSIONID cookie
	 * from a 200 response; this is the value requestAgentLogin returns.
	 */
	private String sessionId;
	private CookieStore sessionStore;

	public AgentLoginTask(Activity activity) {
		this.activity = activity;
		sessionStore = new CookieStore(activity);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			showResult((String) msg.obj);
		}
	};

	private boolean running = false;

	public void startAgentLoginAsync() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String data = requestAgentLogin();
				Message msg = new Message();
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}.start();

	}

	public void showResult(String res) {
		((BaseActivity) activity).onLoginResult(res);
	}

	public String requestAgentLogin() {
		sessionId = sessionStore.getAuthority();
		String channelType = (String) PreferenceStore.get(activity, "channel_type", "");
		String apkType = (String) PreferenceStore.get(activity, "apk_type", "");
		String brand = DeviceInfo.getBrand();
		String model = DeviceInfo.getModel();
		String agentString = brand + "#" + model;
		String uniqueStrMac = "";
		String uniqueStr = "";
		// Non-pad devices use the IMEI value as identifier; pads use an md5 of the device id
		// joined to "brand#model", which is also sent as uniqueStr_mac.
		if (!DeviceInfo.isPad(activity)) {
			uniqueStr = DeviceInfo.getIMEI(activity);
		} else {
			uniqueStrMac = DeviceUtil.md5(DeviceInfo.getDeviceId(activity) + "#" + agentString);
			Log.e("aaaaaaaaaaaaaaaaaaaaa", brand + " -- " + model + " -- " + DeviceInfo.getDeviceId(activity) + " -- " + uniqueStrMac);

			uniqueStr = uniqueStrMac;
		}
		HttpClient httpClient = new DefaultHttpClient();
		// Identifier, channel type and apk type become path segments; with both stored types empty
		// and identifier "abc", the URL is AUTHORITY + "/abc//".
		String strUrl = ApiConfig.AUTHORITY + "/" + uniqueStr + "/" + channelType + "/" + apkType;

		HttpPost post = new HttpPost(strUrl);
		List<NameValuePair> lst = new ArrayList<>();
		lst.add(new BasicNameValuePair("deviceName", DeviceInfo.getDeviceKind(activity)));
		lst.add(new BasicNameValuePair("deviceMessage", (String) PreferenceStore.get(activity, "DEVICEMESSAGE", "")));
		// 仅在按设备信息生成标识时附带
		if (!TextUtils.isEmpty(uniqueStrMac)) {
			lst.add(new BasicNameValuePair("uniqueStr_mac", uniqueStrMac));
		}

		try {
			post.setEntity(new UrlEncodedFormEntity(lst, HTTP.UTF_8));
			// A saved session id is sent back as a cookie; with none saved the request goes
			// without one.
			if (!TextUtils.isEmpty(sessionId)) {
				post.setHeader("Cookie", "JSESSIONID =" + sessionId);
			}
			HttpResponse httpResponse = httpClient.execute(post);
			// Only a 200 status updates the session; other statuses and any exception leave
			// sessionId at whatever the store returned, and that is what the method returns.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				List<Cookie> lstCookies = ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
				for (int i = 0; i < lstCookies.size(); i++) {
					if ("JSESSIONID".equals(lstCookies.get(i).getName())) {
						sessionId = lstCookies.get(i).getValue();
						sessionStore.saveAuthority(sessionId, channelType);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sessionId;
	}
}
