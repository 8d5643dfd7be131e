/*
 * Stateless static helpers for device identification, focus styling, hashing, component switching
 * and debug detection. getUniqueId chooses between the telephony device id and the Android ID
 * according to the kernel version parsed from /proc/version. md5 returns a lowercase hex hash of
 * the text with SALT appended, or an empty string for empty input. updateComponentState, for one
 * specific channel type, enables a channel-specific component of this package and disables the
 * given one; for other channel types it changes nothing.
 */
package com.mj.tv.appstore.support;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.mj.tv.appstore.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint({ "NewApi" })
public class DeviceUtil {

	private static final String SALT = "YOUR_MD5_SALT";

	public static String getUniqueId(Context context) {
		String id = getKernelVersion();
		// Kernel versions beginning with "2", such as "2.6.35", use the telephony device id; null
		// and any other version, such as "4.9.1", fall back to the Android ID.
		if (id != null && id.startsWith("2")) {
			return getDeviceId(context);
		} else {
			return getAndroidId(context);
		}
	}

	public static String getKernelVersion() {
		String version = "";
		String str = "";

		try {
			Process process = Runtime.getRuntime().exec("cat /proc/version");
			// 获取返回结果
			InputStream inputStream = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(inputStream);
			BufferedReader input = new BufferedReader(isr, 8192);

			// All output lines are joined without separators before parsing, so the version comes
			// from the first "version " occurrence.
			while ((str = input.readLine()) != null) {
				version += str;
			}
			if (version != "") {
				// Takes the text after "version " up to the next space: "Linux version 4.9.1-g12
				// (gcc ...)" yields "4.9.1-g12".
				version = version.substring(version.indexOf("version ") + "version ".length());
				version = version.substring(0, version.indexOf(" "));
			} else {
				version = null;
			}
		} catch (IOException ex) {
			// 赋予默认值
			ex.printStackTrace();
			version = null;
		}
		return version;
	}

	/**
	 * 返回设备唯一标识码
	 */
	@SuppressLint({ "HardwareIds", "MissingPermission" })
	public static String getDeviceId(Context context) {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}

	/**
	 * 系统 Android ID 唯一标识
	 */
	public static String getAndroidId(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	public static void setFocusBackground(Context context, View view, boolean hasFocus) {
		int paddingLeft = view.getPaddingLeft();
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();
		if (hasFocus) {
			// Padding is captured before and restored after because setting a background resource
			// can replace the view's padding with the drawable's own.
			view.setBackgroundResource(R.drawable.app_focus_circle_white);
		} else {
			view.setBackgroundResource(0);
		}
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * 获取字符串的md5值
	 *
	 * @param text 需要加密的字符串
	 * @return md5加密后的字符串
	 */
	public static String md5(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		StringBuilder hexString = new StringBuilder();
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			// String.getBytes uses the platform default charset, which is UTF-8 on Android.
			byte[] md5byte = digest.digest((text + SALT).getBytes());
			for (byte b : md5byte) {
				// Masking with 0xFF maps negative bytes into 0 to 255, and single digits are
				// zero-padded, so each byte gives exactly two hex chars: byte -1 becomes "ff" and
				// byte 10 becomes "0a".
				String hexchar = Integer.toHexString(b & 0xFF);
				if (hexchar.length() == 1) {
					hexchar = "0" + hexchar;
				}
				hexString.append(hexchar);
			}
		} catch (NoSuchAlgorithmException e) {
			// If MD5 were unavailable, nothing is appended and the result is an empty string.
			e.printStackTrace();
		}
		return hexString.toString();
	}

	public static void updateComponentState(Context context, ComponentName componentName, String channelType) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		if (TextUtils.equals("DangBei_YunOS", channelType)) {
			enableComponent(pm, new ComponentName(context, packageName + ".dangbei_yunos"));
			disableComponent(pm, componentName);
		}
	}

	private static void enableComponent(PackageManager pm, ComponentName componentName) {
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	private static void disableComponent(PackageManager pm, ComponentName componentName) {
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	public static boolean isDebuggable(Context context) {
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			// FLAG_DEBUGGABLE mirrors the manifest's android:debuggable attribute.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
