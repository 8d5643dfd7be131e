/*
 * Static helpers that read device facts from Android system services, Build constants, resource
 * configuration, sysfs and procfs files, and java.net interfaces. getTerminalType combines the UI
 * mode, the telephony feature and isPad's screen-size test. Several identifier lookups fall back
 * to the current milliseconds plus three random digits when no hardware value is found.
 * getDeviceId tries the eth0 sysfs address, then wlan0, then an interface scan, in that order.
 * Many methods catch exceptions and return a default such as "", null, 0 or "TV" instead of
 * throwing, and none keeps state between calls.
 */
package com.mj.tv.appstore.support;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * DeviceInfo是一个实用程序类, 主要功用返回设备的信息,如终端类型、MAC地址、屏幕等..
 *
 */
public class DeviceInfo {
   /**
     * 获取设备终端类型 （主要是区分TV与MOBILE）
     */
    public static String getTerminalType(Context ctx) {
        // "TV" is also the result when UiModeManager is unavailable or any lookup below throws.
        String terminal = "TV";
        try {
            UiModeManager uiMode = (UiModeManager)ctx.getSystemService(Context.UI_MODE_SERVICE);
            if (uiMode == null) {
                return terminal;
            }
            if (uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                terminal = "TV";
            } else if(!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                terminal = "TV";
            } else {
                // 区分手机或者平板 （根据屏幕尺寸区分）
                terminal = isPad(ctx) ? "PAD" : "PHONE";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return terminal;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本名称
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty version name gives "", and an exception does too, because
            // versionName is still "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 判断是否是平板
     */
    public static boolean isPad(Context ctx) {
        // Keeps only the screen-size bits of screenLayout; LARGE and XLARGE count as a pad because
        // the size constants rise from SMALL to XLARGE.
        return (ctx.getResources().getConfiguration().screenLayout  &Configuration.SCREENLAYOUT_SIZE_MASK)  >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取设备类型,平板还是手机
     */
    public static String getDeviceKind(Context ctx) {
        // Unlike getTerminalType, this never returns "TV"; any device that is not large or
        // extra-large is "PHONE".
        return isPad(ctx)?"PAD":"PHONE";
    }

    /**
     * 返回默认语言代码
     *
     * @return 语言代码 (小写)，查看{@link Locale#getLanguage()}查看更多
     */
    public static String getLanguage() {
        return (Locale.getDefault()).getLanguage();
    }

    /**
     * 返回所有可用的语言环境
     *
     * @see Locale#getAvailableLocales()
     */
    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    /**
     * 返回设备的OS(操作系统)的版本号
     *
     * @return OS版本号(如"4.0.3")
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 设备品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 设备IMEI, 获取不到时用时间戳加随机数代替
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context ctx) {
        String imei = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // getDeviceId needs READ_PHONE_STATE; the annotation only silences the lint check, and
            // AppEnterService.enterApp checks the permission before calling this method.
            imei = tm.getDeviceId();
        }
        // Both null and empty results are replaced by a time-based value, so the result is never
        // empty.
        if (imei == null || TextUtils.isEmpty(imei)) {
            imei = System.currentTimeMillis() + randomDigits(3);
        }
        return imei;
    }
    
    /**
     * Returns digits random decimal characters, each 0–9; 0 gives "".
     */
    public static String randomDigits(int digits) {
        String d = "";
        for (int i = 0; i < digits; i++) {
            double random = Math.random();
            int value = (int)(random * 10);
            d += String.valueOf(value);
        }
        return d;
    }
    /**
     * 返回设备指纹 (Build.FINGERPRINT)
     */
    public static String getFingerprint() {
        String version = "";
        try {
            // If reading the field throws, the method returns "".
            version = android.os.Build.FINGERPRINT;
        } catch (Exception e) {}
        return version;
    }

    public static String getSerialNumber() {
		return Build.SERIAL;
	}
    /**
     * 获取渠道的展示名称
     * @param channel 渠道
     */
    public static String channelDisplayName(String channel) {
        // Null or empty input gives null, and unknown codes are returned unchanged, so any
        // non-empty input gives a non-empty result.
        if (TextUtils.isEmpty(channel)) {
            return null;
        } else if (channel.equals("DangBei")) {
            return "当贝市场";
        } else if (channel.equals("DangBei_YunOS")) {
            return "阿里云";
        } else if (channel.equals("ShaFa")) {
        return "沙发管家";
        	} else if(channel.equals("doMyBox")){
        		return "大麦盒子";        	
        } else if (channel.equals("XiaoMi")) {
            return "小米";
		} else if (channel.equals("MJ_BeeMK")) {
			return "蜜蜂市场";
        } else if (channel.equals("MJ_7PO")) {
            return "奇珀市场";
        } else if (channel.equals("PPTV")) {
            return "PPTV";
        } else if (channel.equals("MJ_Whaley")) {
            return "微鲸应用商店";
        } else if (channel.equals("MJ_CAN")) {
            return "看尚";
        } else if (channel.equals("MJ_DuoLe")) {
            return "多乐";
        } else if (channel.equals("MJ_ZEASN")) {
            return "智象";
        } else if (channel.equals("HuanW")) {
	        return "欢网";
	    } else if (channel.equals("Fun")) {
            return "风行TV";
        } else {
            return channel;
        }
    }
// 读取 /proc/cpuinfo 第一行中冒号后的值
	public static String getCpuSerial() {
        try {
			FileReader cpuinfo = new FileReader("/proc/cpuinfo");
            // Splits on the first colon plus whitespace into at most two parts. Only file open and
            // read errors are caught and turned into null; a first line without that separator
            // makes arr[1] throw out of this method.
            String[] arr = new BufferedReader(cpuinfo).readLine().split(":\\s+", 2);
            for(int i=0;i<arr.length ; i++){}
            cpuinfo.close();
            return arr[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
    }
    
    /**
     * 获得Mac地址
     */
    public static String getMacAddress() {
        String strMacAddr = null;
        try {
            // Looks up the interface that owns the address from getLocalInetAddress; if there is
            // none, the resulting exception is caught and null is returned.
            NetworkInterface net = NetworkInterface
                    .getByInetAddress(getLocalInetAddress());
            byte[] addr = net.getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < addr.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                // Masking with 0xFF reads the byte as unsigned. A single hex digit gets a leading
                // zero through string concatenation, so 0x0A gives "a", then "0a", and finally
                // "0A" after upper-casing.
                String s = Integer.toHexString(addr[i] & 0xFF);
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            strMacAddr = buf.toString();
            strMacAddr = strMacAddr.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String mac = getMacFromInterfaces();
        System.out.println(mac + ":---mac");
        System.out.println(strMacAddr + ":---strMacAddr");
        return strMacAddr;
    }


    /**
     * 获得一个本地的非回环IPv4地址
     */
    protected static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface
                    .getNetworkInterfaces();

            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    // Returns the first address, in interface order, that is not loopback and has
                    // no colon, which rules out IPv6. A rejected address resets ip to null, so a
                    // rejected value never carries over to the next interface.
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }
    // 根据Java 获取mac地址
    public static String getMacFromInterfaces() {
        byte[] mac = null;
        try {
            Enumeration<NetworkInterface> interfaceList = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaceList.hasMoreElements()) {
                NetworkInterface netInterface = interfaceList.nextElement();

                Enumeration<InetAddress> addrList = netInterface.getInetAddresses();
                while (addrList.hasMoreElements()) {
                    InetAddress address = addrList.nextElement();
                    // Only non-wildcard, non-loopback IPv4 addresses count. A site-local match
                    // records the MAC and keeps scanning; other non-link-local matches record it
                    // and leave only the inner loop, so a later interface can still replace mac.
                    if (!address.isAnyLocalAddress()
                            && address instanceof Inet4Address
                            && !address.isLoopbackAddress()) {
                        if (address.isSiteLocalAddress()) {
                            mac = netInterface.getHardwareAddress();
                        } else if (!address.isLinkLocalAddress()) {
                            mac = netInterface.getHardwareAddress();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( mac != null) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                byte b = mac[i];
                buf.append(toMacByteString(b));
            }
            // Each byte adds three characters ending in ':', and the substring drops the final
            // colon.
            return buf.substring(0 , buf.length() - 1);
        }
        return null;
    }

    // 对字节进行加工，返回两位十六进制加冒号的3字符字符串
    private static String toMacByteString(byte b) {
        // toHexString sign-extends negative bytes: (byte)0xAB gives "ffffffab", and the last three
        // characters of "00ffffffab:" are "ab:". For 0x05 the result is "005:", which becomes
        // "05:".
        String s = "00" + Integer.toHexString(b) + ":";
        return s.substring(s.length() - 3);
    }

    /**
     * 获取设备标识
     */
    public static String getDeviceId(Context ctx) {
        String deviceId = null;
        // The eth0 file comes first and wlan0 second. The interface scan is tried only when both
        // file reads return empty, and the time-based id is used only if the scan finds nothing.
        deviceId = readEthMacAddress();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = readWlanMacAddress();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = DeviceInfo.getMacFromInterfaces();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return System.currentTimeMillis() + randomDigits(3);
    }

    public static String generateTimestampId() {
        return System.currentTimeMillis() + randomDigits(3);
    }

    /**
     * 读取以太网Mac地址
     *
     * @return 读取失败时返回空字符串
     */
    public static String readEthMacAddress() {
        BufferedReader reader = null;
        StringBuilder out = new StringBuilder(12);
        try {
            // The sysfs file holds the address as text with a trailing newline, which the final
            // trim removes.
            reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));

            char[] buf = new char[24];
            int n;
            while ((n = reader.read(buf)) > 0) {
                out.append(buf, 0, n);
            }
        } catch (Exception e) {
            Log.e("agetLocalEthMacAddress", e.getMessage() + "--");
            e.printStackTrace();
            // Any failure returns "", so getDeviceId moves on to the next source.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toString().trim();
    }

    /**
     * 读取Wlan0的Mac地址.
     *
     * @return 读取失败时返回已读取到的内容
     */
    public static String readWlanMacAddress() {
        BufferedReader reader = null;
        StringBuilder out = new StringBuilder(12);
        try {
            reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));

            char[] buf = new char[24];
            int n;
            while ((n = reader.read(buf)) > 0) {
                out.append(buf, 0, n);
            }
        } catch (Exception e) {
            // There is no early return here: content read before the failure is returned, and ""
            // if the file could not be opened.
            Log.e("agetLocalWlanMacAddress", e.getMessage() + "--");
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toString().trim();
    }

    private static String getWlan0Mac() {
        String netWork = "";
        try {
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            Log.e("aaaaaaaaaaaaa", " " + interfaces.size() + " =============");
            for (NetworkInterface intf : interfaces) {
                // Formats only the interface named wlan0. The result is "" when no such interface
                // exists, when it has no hardware address, or when enumeration throws.
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = intf.getHardwareAddress();
                    if (macBytes == null) {
                        Log.e("aaaaaaaaaaaaa", "macBytes == null");
                        return netWork;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints each byte as two upper-case hex digits with a colon; the
                        // colon after the last byte is deleted below.
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            Log.e("agetMacFromHardware", e.getMessage());
            e.printStackTrace();
            return netWork;
        }
        return netWork;
    }


    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    public static int getScreenHeight(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Logs the resolution, density and smallest screen width in dp, and returns densityDpi.
     */
    public static int logScreenInfo(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        int smallestWidthDp = ctx.getResources().getConfiguration().smallestScreenWidthDp;
        Log.e("aaaaaa", "屏幕分辨率:" + widthPixels + "*" + heightPixels + ",dpi:" + dm.densityDpi + "," +
                "sw:" + smallestWidthDp);
        return dm.densityDpi;
    }

    public static int dipToPx(Context context, float dipValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.0, so the result is 17.
        return (int)(dipValue * scale + 0.5F);
    }

    /**
     * Returns 0 when the package info cannot be read; synchronized locks on the DeviceInfo class.
     */
    public static synchronized int getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
