/*
 * Runs the app's entry screen: it reads launch settings from the starting Intent and saves them,
 * with a device description string, to preferences. It then holds the user at a login dialog or a
 * privacy consent dialog. After that step, background threads enter the app and fetch the user's
 * record, and each hands its result to the main-thread handler as a numbered message. Message 3
 * starts the record fetch, and message 4 saves the user code and remaining days, opens the home
 * page chosen by apkType and finishes this screen. The BH_PHONE_DLS channel skips the enter-app
 * call and sends message 3 straight from a successful login.
 */
package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.mj.app.common.DateUtils;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.sdk.config.ApiConfig;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.support.AppEnterService;
import com.mj.tv.appstore.support.AppManager;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.support.DeviceUtil;
import com.mj.tv.appstore.support.LoginTask;
import com.mj.tv.appstore.support.PermissionUtils;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.User;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Entry activity whose fields hold the launch settings read in onCreate; worker threads report
 * back through the handler below instead of touching views themselves.
 */
public class MainActivity extends BaseActivity {

    private String apkType;
    private String dangbeiAdAppKey;
    private String dangbeiAdAppSecret;
    private String dangbeiUpdateAppKey;
    private String brand;
    private String deviceModel;
    private String osVersion;
    private String appVersionName;
    /**
     * Starts as an empty string but is replaced in onCreate by the channelType extra, which every
     * later branch on channel compares against.
     */
    private String channelType = "";
    private Boolean isFree = false;
    private boolean firstStart = true;
    /**
     * Set only by the login dialog's auto-login checkbox and read on the login worker thread; when
     * it is true after a successful login, the flag, account and password are written to
     * preferences so a later launch can log in without the dialog.
     */
    boolean autoLogin = false;

    /**
     * Chosen in onCreate from whether channelType contains "BH", then passed into both policy
     * dialogs, where it opens the first sentence.
     */
    private String companyName = "";

    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so it is bound to the main looper and every case below runs there; this is what lets
     * the threads in login, startDataSync and fetchAuthInfo hand results to code that touches
     * views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 3 and 4 form the startup chain: 3 follows the enter-app call or a
            // successful login and starts the record fetch, and that fetch sends 4 with the reply.
            // Message 2 starts data sync and 1234 logs the String in obj.
            switch (msg.what) {
                case 2:
                    startDataSync();
                    break;
                case 3:
                    // The dialog field holds the login dialog on the BH_PHONE_DLS path, so this
                    // closes it once login has succeeded; on the consent path the consent dialog
                    // is a local, so the field is still null here.
                    if (dialog != null) {

                        dialog.dismiss();
                        dialog = null;
                    }
                    // The timestamps around each step feed only these log lines, which show how
                    // long the enter-app call and the record fetch took; the fetch timer starts
                    // here, just before the request thread is launched.
                    authorityEndTime = System.currentTimeMillis();
                    Log.e("aaaaaaaaaaaaaa", "authority访问时间=" + (authorityEndTime - authorityStartTime));
                    findMyStartTime = System.currentTimeMillis();
                    fetchAuthInfo();
                    break;
                case 4:
                    findMyEndTime = System.currentTimeMillis();
                    Log.e("aaaaaaaaaaaaaa", "findMyTime=" + (findMyEndTime - findMyStartTime));
                    // obj carries the raw reply from fetchAuthInfo and may be null or empty;
                    // launchHomePage accepts both and still navigates.
                    launchHomePage((String) msg.obj);
                    break;
                case 1234:
                    Log.e("aaaaaaa", (String) msg.obj);
                    break;
            }
        }
    };
    private String packageName;

    private long authorityStartTime;
    private long authorityEndTime;
    private long findMyStartTime;
    private long findMyEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible, so the screen does not dim while the
        // startup dialogs and network calls run.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_layer_page);

        // Registers this screen in the app-wide activity list through a SoftReference, so being
        // listed does not by itself keep a finished activity from being collected.
        AppManager.getInstance().addActivity(new SoftReference<>(this));
        channelType = getIntent().getStringExtra("channelType");
        // Any channelType that contains "BH", such as BH_PHONE_DLS, gets the first company name;
        // every other channel gets the second.
        if (channelType.contains("BH")) {
            companyName = "示例甲公司";
        } else {
            companyName = "示例乙公司";
        }
        apkType = getIntent().getStringExtra("apkType");
        if ((channelType.equals("XiaoMi") || channelType.equals("BH_TV_XiaoMi")) && !apkType.equals("xx_tb_zw")
                && !apkType.equals("yey_yy") && !apkType.equals("xx_kb_zs") && !apkType.equals("cz_kb_zs")
                && !apkType.equals("xx_sw_as") && !apkType.equals("xx_tb_rjb")) {
            apkType.equals("xx_tb_rjb_dsl");
        }
        // The same channel value is saved under channelTypeTemp here and under channel_type below,
        // so code that reads either key sees it.
        PreferenceStore.put(this, "channelTypeTemp", channelType);
        isFree = getIntent().getBooleanExtra("isFree", false);
        packageName = getIntent().getStringExtra("packageName");
        // The version code is turned into a String by concatenating it with an empty string before
        // it is stored.
        PreferenceStore.put(this, "app_version_code_center", "" + DeviceInfo.getVersionCode(MainActivity.this));
        PreferenceStore.put(this, "apk_type_product_center", apkType);
        dangbeiAdAppKey = getIntent().getStringExtra("dangbei_ad_appkey");
        dangbeiAdAppSecret = getIntent().getStringExtra("dangbei_ad_appsecret");
        dangbeiUpdateAppKey = getIntent().getStringExtra("dangbei_update_appkey");
        // These writes happen before any dialog or network call, so other screens can read the
        // channel, apkType, free flag and package name even if startup stops at login or consent.
        PreferenceStore.put(this, "channel_type", channelType);
        PreferenceStore.put(this, "apk_type", apkType);
        PreferenceStore.put(this, "isFree", isFree);
        PreferenceStore.put(this, "packageName", packageName);
        /*获取设备信息*/
        brand = DeviceInfo.getBrand();
        deviceModel = DeviceInfo.getModel();
        osVersion = DeviceInfo.getOsVersion();
        appVersionName = DeviceInfo.getAppVersionName(MainActivity.this);
        boolean isPad = DeviceInfo.isPad(this);
        // The identifier depends on the device type. On a non-pad device it is the IMEI when
        // READ_PHONE_STATE is granted, and otherwise the stored "timestamp" preference, whose
        // default is an empty string. On a pad it is an MD5 of the device id, and the raw id also
        // goes into deviceIdOnly.
        String imeisOrTimestamp = "";
        String deviceIdOnly = "";
        boolean canReadPhoneState = PermissionUtils.checkPermission(this, "android.permission.READ_PHONE_STATE");
        if (!isPad) {
            if (!canReadPhoneState)
                imeisOrTimestamp = (String) PreferenceStore.get(this, "timestamp", "");
            else
                imeisOrTimestamp = DeviceInfo.getIMEI(MainActivity.this);
        } else {
            if (channelType.contains("Le")) {
                imeisOrTimestamp = DeviceUtil.md5(DeviceInfo.getDeviceId(MainActivity.this));
                deviceIdOnly = DeviceInfo.getDeviceId(MainActivity.this);
            } else {
                imeisOrTimestamp = DeviceUtil.md5(DeviceInfo.getDeviceId(MainActivity.this));
                deviceIdOnly = DeviceInfo.getDeviceId(MainActivity.this);
            }
        }
        // Joins six values with # after an Android_ prefix: for example osVersion 9, brand B,
        // model M1, version 1.2 and IMEI 123 on a non-pad device give "Android_9#B#M1#1.2#123#".
        // The last field stays empty on non-pad devices because deviceIdOnly is set only for pads.
        StringBuilder deviceMessage = new StringBuilder();
        deviceMessage.append("Android_").append(osVersion).append("#").append(brand).append("#").
                append(deviceModel).append("#").append(appVersionName).append("#").append(imeisOrTimestamp)
                .append("#").append(deviceIdOnly);
        PreferenceStore.put(MainActivity.this, "DEVICEMESSAGE", deviceMessage.toString());
        // There are three startup routes. BH_PHONE_DLS logs in, straight from saved credentials
        // when autoLogin was stored and through the login dialog otherwise. Any other channel
        // starts data sync at once if consent was saved earlier, and otherwise shows the consent
        // dialog (type 7), whose confirm button saves consent and then starts the sync.
        if (channelType.equals("BH_PHONE_DLS")) {
            boolean autoLogin = (Boolean) PreferenceStore.get(MainActivity.this, "autoLogin", false);
            if (autoLogin) {
                String account = (String)PreferenceStore.get(this, "account", "");
                String password = (String)PreferenceStore.get(this, "password", "");
                login(account, password);
            } else {
                showLoginDialog();
            }
        } else if ((Boolean) PreferenceStore.get(this, "agree", false)) {
            startDataSync();
        } else {
            showDialog(7, R.layout.privacy_consent_dialog);
        }
    }

    /**
     * Joins each map entry as key=value with & between entries, URL-encoding both sides as UTF-8,
     * so q="a b" and n=1 give "q=a+b&n=1" in the map's iteration order. A pair whose key or value
     * is null throws inside the try, and its key=value text is left out.
     */
    public static String toQueryString(Map<?, ?> data) {
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<?, ?> pair : data.entrySet()) {
            if (queryString.length() > 0) {
                queryString.append("&");
            }
            try {
                queryString.append(String.format("%s=%s", URLEncoder.encode(pair.getKey().toString(), "UTF-8"), URLEncoder.encode(pair.getValue().toString(), "UTF-8")));
            } catch (Exception e) {
            }
        }
        return queryString.toString();
    }

    /**
     * Signs the two lines "x-date: <dateValue>" and "x-source: <source>", joined by a newline,
     * with HMAC-SHA1 keyed by the UTF-8 bytes of secretKey. It then wraps the Base64 signature in
     * a header value that names accessKey and the signed headers. Any exception, for example from
     * a null secretKey, is swallowed and null is returned.
     */
    public static String buildHmacAuth(String source, String accessKey, String secretKey, String dateValue) {
        String auth = null;
        try {
            // The lines must stay in the same order as the headers list written into the result
            // below, which names x-date before x-source.
            String signingString = "x-date: " + dateValue + '\n' +
                    "x-source: " + source;

            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKey sks = new SecretKeySpec(secretKey.getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(sks);
            // NO_WRAP keeps the Base64 signature on one line so it can sit inside the quoted
            // header value.
            String sig = Base64.encodeToString(mac.doFinal(signingString.getBytes("UTF-8")), Base64.NO_WRAP);

            auth = "hmac id=\"" + accessKey + "\", algorithm=\"hmac-sha1\", headers=\"x-date x-source\", signature=\"" + sig + "\"";
        } catch (Exception ignored) {
        }

        return auth;
    }

    /**
     * Set by showLoginDialog and cleared by message 3, by the login back button and in onDestroy.
     */
    AlertDialog dialog = null;
    /**
     * Written by the consent dialog's checkbox and read by its confirm button; it starts false, so
     * confirm only shows a reminder until the box is ticked.
     */
    boolean agreePrivacy = false;

    /**
     * 显示登录框
     */
    private void showLoginDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.user_center_v3_dialog_no_bg);
        View view = View.inflate(MainActivity.this, R.layout.login_dialog, null);
        final EditText edtLoginPhone = (EditText) view.findViewById(R.id.edt_login_phone);
        final EditText edtLoginPwd = (EditText) view.findViewById(R.id.edt_login_pwd);
        CheckBox autoLoginBox = (CheckBox) view.findViewById(R.id.cb_auto_login);
        String account = (String) PreferenceStore.get(this, "account", "");
        String password = (String) PreferenceStore.get(this, "password", "");
        // Saved credentials fill the fields only when both the account and the password are
        // non-empty, so a stored account alone leaves both fields blank.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            edtLoginPhone.setText(account);
            edtLoginPwd.setText(password);
        }

        // The checkbox only sets the autoLogin field; whether anything is saved is decided later,
        // on the login thread, after the server answers.
        autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoLogin = isChecked;
            }
        });

        Button backButton = (Button) view.findViewById(R.id.btn_back);
        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        // Confirm checks the account field first and then the password, stopping at the first
        // empty one with a centered toast. The dialog stays open during login and is closed by
        // message 3, which is sent only after a successful reply.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(edtLoginPhone.getText().toString())) {
                    Toast toast = Toast.makeText(MainActivity.this, "请输入账号", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (TextUtils.isEmpty(edtLoginPwd.getText().toString())) {
                    Toast toast = Toast.makeText(MainActivity.this, "请输入密码", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                login(edtLoginPhone.getText().toString(), edtLoginPwd.getText().toString());
            }
        });
        dialog = alertDialog.create();
        dialog.setView(view);
        // With both cancel paths turned off, Back and outside touches cannot close the dialog, so
        // it only goes away through a successful login or the back button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        // The back button ends the whole process with System.exit(0) rather than finishing the
        // activity, and only when the dialog is still showing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                    System.exit(0);
                }
            }
        });

    }

    private void login(final String account, final String password) {
        // doLogin runs on a new thread so the main thread is not blocked. The thread then uses
        // runOnUiThread for toasts and the handler for the next step, since neither may touch
        // views from a worker thread.
        final LoginTask loginTask = new LoginTask(MainActivity.this, account, password);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = loginTask.doLogin();
                // There are three outcomes. "0000" means success; any other non-empty result is
                // shown to the user as the toast text; a null or empty result shows the generic
                // error toast. Only success sends message 3, so after a failure the login dialog,
                // if one is shown, stays open for another try.
                if (!TextUtils.isEmpty(result)) {
                    if (result.equals("0000")) {
                        if (autoLogin) {
                            PreferenceStore.put(MainActivity.this, "autoLogin", autoLogin);
                            PreferenceStore.put(MainActivity.this, "account", account);
                            PreferenceStore.put(MainActivity.this, "password", password);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast toast = Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        // Sent after the success toast is posted; message 3 closes the login
                        // dialog and starts the record fetch.
                        handler.obtainMessage(3).sendToTarget();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(MainActivity.this, "系统错误！请退出重新尝试", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Inflates layoutId and hands it to one of three builders: 5 shows the privacy policy, 6 the
     * user agreement and 7 the consent dialog. Any other type inflates the layout but shows
     * nothing.
     */
    public void showDialog(Integer dialogType, int layoutId) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.user_center_v3_dialog_no_bg);
        View view = View.inflate(MainActivity.this, layoutId, null);


        if (dialogType == 5) {

            showPrivacyPolicy(view, alertDialog, companyName);

        } else if (dialogType == 6) {
            showUserAgreement(view, alertDialog, companyName);
        } else if (dialogType == 7) {
            setupAgreementDialog(view, alertDialog);
        }
    }

    /**
     * Wires up the consent layout. A checkbox records agreement, two text links open the policy
     * and the agreement over this dialog, back exits the process, and confirm either saves consent
     * and starts data sync or asks for the box to be ticked.
     */
    private void setupAgreementDialog(View view, AlertDialog.Builder alertDialog) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_agree);
        final TextView privacyPolicyView = (TextView) view.findViewById(R.id.tv_privacy_policy);
        final TextView userAgreementView = (TextView) view.findViewById(R.id.tv_user_agreement);

        // Focus turns the link yellow and losing it turns it red again, which shows which link is
        // selected when focus is moved with keys rather than touch.
        privacyPolicyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    privacyPolicyView.setTextColor(Color.YELLOW);
                } else privacyPolicyView.setTextColor(Color.RED);
            }
        });
        userAgreementView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userAgreementView.setTextColor(Color.YELLOW);
                } else userAgreementView.setTextColor(Color.RED);
            }
        });

        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        Button backButton = (Button) view.findViewById(R.id.btn_back);
        // Focus starts on confirm, so pressing select straight away without ticking the box only
        // shows the reminder toast.
        confirmButton.requestFocus();
        // A local dialog, separate from the login dialog field, so message 3 and onDestroy never
        // dismiss or clear it.
        final AlertDialog dialog = alertDialog.create();
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreePrivacy = isChecked;
            }
        });
        // Each link opens its own dialog on top, and the consent dialog stays showing underneath
        // it.
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(5, R.layout.user_center_v3_privacy_prolicy_dialog);
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(6, R.layout.user_center_v3_privacy_prolicy_dialog);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                    System.exit(0);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consent is stored before the sync starts, so onCreate takes the direct path on
                // the next launch and this dialog is not shown again.
                if (agreePrivacy) {
                    PreferenceStore.put(MainActivity.this, "agree", true);
                    dialog.dismiss();
                    startDataSync();
                } else {
                    Toast.makeText(MainActivity.this, "请勾选同意隐私政策和用户协议", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();
    }

    // Fills the given layout with the privacy policy and shows it in a dialog
    public static void showPrivacyPolicy(View layout, AlertDialog.Builder builder, String companyName){
        // The passed layout must contain both ids. If either is missing, findViewById returns null
        // and the setText call that follows throws.
        TextView tvContent = layout.findViewById(R.id.user_center_textView);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        tvTitle.setText("隐私政策");
        // The policy is built as one HTML string: each section is a <p> block, entries within a
        // section are split with <br>, and section headings are wrapped in <strong>. Keep these
        // tags balanced when editing, because each <p> opened in one append is closed in a later
        // one.
        StringBuilder content = new StringBuilder();
        content.append("<p>尊敬的用户：<br>");
        // companyName starts the first sentence right after the greeting's line break, so it
        // should be set before this method runs. If it is still empty, the sentence opens directly
        // with the text that follows.
        content.append(companyName);
        content.append("及其关联公司（以下简称“星河学堂”）及其运营合作单位（以下简称“合作单位”）之间关于星河学堂网站（简称本网站)与星河学堂产品、程序及服务（包括但不限于APP与XH100）所订立的协议。（下文简称“星河学堂”“我们”和“我们的”）");
        content.append("深知隐私对您的重要性，并会尽全力保护您的隐私。请在向星河学堂提交个人或隐私数据之前，阅读、了解并同意本《隐私政策》（下文简称“本政策”）。<br>");
        content.append("我们制定本政策的目的在于帮助您了解以下内容： </p>");
        // These numbered lines form the table of contents and are meant to match the bold section
        // headings further down. When a section is added or renamed, both places need the change.
        content.append("<p>1) 星河学堂会如何使用您的个人数据</p> ");
        content.append("<p>2) 星河学堂会如何使用 Cookie 和同类技术</p> ");
        content.append("<p>3) 星河学堂会如何披露您的个人数据</p> ");
        content.append("<p>4) 如何访问或修改您的个人数据</p> ");
        content.append("<p>5) 星河学堂会如何保护您的个人数据</p> ");
        content.append("<p>6) 星河学堂会如何处理儿童的个人数据</p> ");
        content.append("<p>7) 星河学堂的第三方提供商及其服务</p> ");
        content.append("<p>8) 您的个人数据如何在全球范围转移</p> ");
        content.append("<p>9) 本政策如何更新</p> ");
        content.append("<p>10) 海外用户</p> ");
        content.append("<p>11) 如何联系星河学堂</p> ");
        content.append("<p>请注意，本政策仅适用于星河学堂的消费类电子产品，包括显示或提及本政策的功能手机、智能手机、平板电脑、家用设备、数据卡、计算机应用程序、工具、软件、网站以及服务。<br>本政策阐述了星河学堂如何处理您的个人和隐私数据，并申明了星河学堂对保护隐私的承诺。本政策不涉及所有可能的数据处理情境。有关收集产品或服务特定数据的信息由星河学堂在补充政策中发布。建议您阅读本政策和任何补充政策，充分了解星河学堂特定产品或服务的隐私政策。 </p>");
        content.append("<p><strong>1. 星河学堂会如何使用您的个人数据</strong></p> ");
        content.append("<p>个人数据是指在单独使用或结合其他信息使用时能够确定个人身份的信息。此类数据会在您使用星河学堂产品或服务时被收集，包括姓名、出生日期、地址、身份证号码、电话号码、帐号、照片以及访问产品或服务的位置和日期。星河学堂仅会出于本政策所述目的收集和使用您的个人数据。下文举例说明了我们可能收集的个人数据以及我们如何使用此类数据：<br>");
        content.append("1) 星河学堂收集的个人数据<br>");
        content.append("我们会收集某些个人数据，包括姓名、个人资料照片、电话号码、电子邮件地址、年龄和位置。下文举例说明了我们会收集的个人数据类型。<br>");
        content.append("a. 您直接提交的数据：星河学堂的很多服务会让您创建帐户或个人资料。您可能需要提供帐户信息，例如电子邮件地址、收货地址、电话号码、产品信息、购买时间和付款方式。如果您使用星河学堂服务与朋友共享内容，我们可能需要您提供朋友的联系信息，包括姓名、个人资料照片、电话号码和电子邮件地址。星河学堂的某些服务可让您与他人通信并共享信息。所有此类通信都是安全的。如果您在使用星河学堂设备或应用程序时遇到任何错误，可选择向星河学堂发送错误详情。<br>");
        content.append("b. 服务使用数据：我们会从您的设备收集系统和应用程序数据，包括设备名称、系统和应用程序版本、地区和语言设置、设备版本、设备识别码（IMEI、ESN、MEID 和 SN）、地理位置（例如设备定位所在区域 ID）、服务提供商网络 ID (PLMN)、使用习惯和 IP 地址。我们还会记录服务访问时间、搜索查询词条以及设备上的 Cookie 所保存的数据。<br>");
        content.append("c. 第三方数据：在法律允许的情况下，我们还会从公用和商用来源获取有关您的数据。我们还会从第三方社交网络服务获取有关您的数据，例如您何时使用微信、QQ、 Facebook 或 Twitter 等帐户登录我们的网站。<br>");
        content.append("2) 星河学堂会如何使用您的个人数据<br>");
        content.append("我们会将您的个人数据用于以下目的：<br>");
        content.append("a. 履行订单；交付、激活或验证产品或服务；应您的要求进行变更；以及提供技术支持。<br>");
        content.append("b. 在您明确同意的情况下，与您联系；向您发送有关您可能感兴趣的产品和服务的信息；邀请您参与星河学堂促销活动和市场调查；或向您发送营销信息。如果您不想接收此类信息，则可以随时退订。<br>");
        content.append("c. 向您发送操作系统或应用程序更新和安装的通知。<br>");
        content.append("d. 为您提供个性化用户体验和个性化内容，并激活售后服务。<br>");
        content.append("e. 开展内部审计、数据分析和研究，改善我们的产品和服务。<br>");
        content.append("f. 分析业务运营效率并衡量市场份额。<br>");
        content.append("g. 改善客户通信并确保为客户提供安全优质的服务。<br>");
        content.append("h. 在您选择向我们发送错误详情的情况下排查错误。<br>");
        content.append("i. 同步、共享和存储您上传或下载的数据以及执行上传和下载所需的数据。<br>");
        content.append("j. 改善我们的防损和反欺诈计划。<br>");
        content.append("3) 基于位置的服务<br>");
        content.append("在访问某些基于位置的服务时（例如执行搜索、使用导航软件或查看某个位置的天气），星河学堂会收集、使用并处理您设备的准确位置或模糊位置。星河学堂需要这些位置信息才能提供上述服务。星河学堂会收集您设备的识别码（IMEI、ESN、MEID 和 SN）、设备类型、型号和实时位置数据（通过 GPS、WLAN 和服务提供商的网络 ID 获取）。星河学堂收集位置数据的目的在于提供和改善基于位置的产品和服务。<br>");
        content.append("我们会询问您要为哪些应用程序启用基于位置的服务。您可选择关闭设备上基于位置的服务，拒绝共享您的位置数据。如需详细了解如何禁用基于位置的服务，请联系您的网络运营商。<br>");
        content.append("4) 收集和使用非识别性数据<br>");
        content.append("非识别性数据是指无法用于确定个人身份的数据。例如，星河学堂会收集汇总的统计数据，例如网站访问量。星河学堂收集此数据的目的在于了解用户如何使用自己的网站、产品和服务。借此，星河学堂可以改善自己的服务，更好地满足客户需求。星河学堂可能会自行决定出于其他目的收集、使用、处理、转移或披露非识别性数据。<br>");
        content.append("我们会尽力隔离您的个人数据和非识别性数据，并单独使用这两种数据。如果个人数据掺杂了非识别性数据，依旧会被视作个人数据处理。 </p>");
        content.append("<p><strong>2. 星河学堂会如何使用 Cookie 和同类技术</strong></p> ");
        content.append("<p>1) Cookie<br>");
        content.append("为确保网站正常运转，我们有时会在计算机或移动设备上存储名为 Cookie 的小数据文件。Cookie 是一种网络服务器存储在计算机或移动设备上的纯文本文件。Cookie 的内容只能由创建它的服务器检索或读取。每个 Cookie 对您的网络浏览器或移动应用程序都是唯一的。Cookie 通常包含标识符、站点名称以及一些号码和字符。借助于 Cookie，网站能够存储用户偏好或购物篮内的商品等数据。<br>");
        content.append("大多数大型网站或互联网服务提供商启用 Cookie 的目的在于改善用户体验。借助于 Cookie，网站能够记住用户的单次访问（使用会话 Cookie）或多次访问（使用永久 Cookie）。借助于 Cookie，网站能够保存设置，例如计算机或移动设备的语言、字体大小和其他浏览偏好。这意味着，用户无需在每次访问时重新配置用户偏好设置。如果某个网站不使用 Cookie，那么在用户每一次打开网页时，该网站都会将其视为新访客。例如，如果您登录某个网站后转到另一个网页，该网站就不会识别出您，而您会被再次注销。<br>");
        content.append("星河学堂不会将 Cookie 用于本政策所述目的之外的任何用途。您可根据自己的偏好管理或删除 Cookie。有关详情，请参见 AboutCookies.org。您可以清除计算机上保存的所有 Cookie，大部分网络浏览器都设有阻止 Cookie 的功能。但如果您这么做，则需要在每一次访问我们的网站时亲自更改用户设置。如需详细了解如何更改浏览器设置，请访问以下链接：<internet explorer=\"\\&quot;\\&quot;\">、<google chrome=\"\\&quot;\\&quot;\">、<mozilla firefox=\"\\&quot;\\&quot;\">、<safari> 和 <opera>。<br>");
        content.append("2) 网站信标和像素标签<br>");
        content.append("除 Cookie 外，我们还会在网站上使用网站信标和像素标签等其他同类技术。例如，星河学堂向您发送的电子邮件可能含有链接至星河学堂网站内容的点击 URL。如果您点击该链接，星河学堂则会跟踪此次点击，帮助我们了解您的产品和服务偏好并改善客户服务。网站信标通常是一种嵌入到网站或电子邮件中的透明图像。借助于电子邮件中的像素标签，我们能够获知电子邮件是否被打开。如果您不希望自己的活动以这种方式被追踪，则可以随时从星河学堂的寄信名单中退订。<br>");
        content.append("3) Do Not Track（请勿追踪）<br>");
        content.append("很多网络浏览器均设有 Do Not Track 功能，该功能可向网站发布 Do Not Track 请求。目前，主要互联网标准组织尚未设立相关政策来规定网站应如何应对此类请求。但如果您的浏览器启用了 Do Not Track，那么星河学堂的所有网站都会尊重您的选择。 </opera></safari></mozilla></google></internet></p>");
        content.append("<p><strong>3. 星河学堂会如何披露您的个人数据</strong></p> ");
        content.append("<p>星河学堂不会将您的个人数据出售给第三方。但是，星河学堂会在以下情况下披露您的个人数据：<br>");
        content.append("1) 在获取明确同意的情况下披露：获得您的明确同意后，星河学堂会与其他方共享您的个人数据。<br>");
        content.append("2) 披露给星河学堂的附属公司：您的个人数据可能会与星河学堂的附属公司共享。作为一项政策，我们只会披露必要的数据。<br>");
        content.append("3) 披露给授权合作伙伴（下文简称“我们的合作伙伴”）：星河学堂的某些服务由我们的合作伙伴提供。星河学堂可能会与合作伙伴共享您的某些个人数据，以提供更好的客户服务和用户体验。例如，在您上网购买星河学堂产品时，星河学堂必须与物流服务提供商共享您的个人数据才能安排送货，或者安排合作伙伴提供服务。我们仅会出于特定、明确而合法的目的处理您的个人数据，并且只会披露提供服务所必要的数据。星河学堂的子公司或合作伙伴无权将共享的个人数据用于任何其他用途。<br>");
        content.append("4) 基于法律或合理依据的披露：在法律、法律程序、诉讼或公共和政府主管部门有要求的情况下，星河学堂可能会披露您的个人数据。在某些管辖区，如果星河学堂牵涉到重组、合并或破产和清理诉讼，那么您的个人数据还会披露给交易方。星河学堂还会在存在合理需求的情况下披露您的数据，例如出于执行条款与条件以及保护客户的目的。 </p>");
        content.append("<p><strong>4. 如何访问或修改您的个人数据</strong></p> ");
        content.append("<p>根据星河学堂的条款与条件，您可以随时管理自己的个人数据，例如您的帐户信息。您应确保提交的所有个人数据都准确无误。星河学堂会尽力维护个人数据的准确和完整，并及时更新这些数据。<br>");
        content.append("您有权访问自己的个人数据，某些法律例外情况除外。如果某些管辖区的隐私和信息法有所不同，我们则会遵守这些法律。如果您想行使数据访问权，请联系客服 通知我们。为保障安全，您可能需要提供书面请求。<br>");
        content.append("您还有权删除或修改我们保管的关于您的任何个人信息。星河学堂会应您的要求删除或修改此类信息。要提出此类请求，请联系客服与我们联系。如果我们有合理依据认为这些请求存在欺骗性、无法实行或者如果当地法律未规定访问权，我们则会拒绝处理请求。 </p>");
        content.append("<p><strong>5. 星河学堂会如何保护您的个人数据</strong></p> ");
        content.append("<p>星河学堂重视个人数据的安全。我们采取业内标准做法来保护您的个人数据，防止数据遭到未经授权访问、披露、使用、修改、损坏或丢失。我们会采取一切合理可行的措施，保护您的个人数据。例如，我们会使用加密技术确保数据的机密性；我们会使用受信赖的保护机制防止数据遭到恶意攻击；我们会部署访问控制机制，确保只有授权人员才可访问个人数据；以及我们会举办安全和隐私保护培训课程，加强员工对于保护个人数据重要性的认识。<br>");
        content.append("我们会采取一切合理可行的措施，确保未收集无关的个人数据。我们只会在达成本政策所述目的所需的期限内保留您的个人数据，除非需要延长保留期或受到法律的允许。我们会尽力保护您的个人数据，但是请注意任何安全措施都无法做到无懈可击。 </p>");
        content.append("<p><strong>6. 星河学堂会如何处理儿童的个人数据</strong></p> ");
        content.append("<p>我们的产品、网站和服务主要面向成人。如果没有父母或监护人的同意，儿童不得创建自己的用户帐户。对于经父母同意而收集儿童个人数据的情况，我们只会在受到法律允许、父母或监护人明确同意或者保护儿童所必要的情况下使用或披露此数据。尽管当地法律和习俗对儿童的定义不同，但我们将不满 13 周岁的任何人均视为儿童。<br>");
        content.append("如果星河学堂发现自己在未事先获得可证实的父母同意的情况下收集了儿童的个人数据，则会设法尽快删除相关数据。 </p>");
        content.append("<p><strong>7. 第三方提供商及其服务</strong></p> ");
        content.append("<p>为确保流畅的浏览体验，您可能会收到来自星河学堂及其合作伙伴外部的第三方（下文简称“第三方”）提供的内容或网络链接。星河学堂对此类第三方无控制权。您可选择是否访问第三方提供的链接、内容、产品和服务。<br>");
        content.append("星河学堂无法控制第三方的隐私和数据保护政策，此类第三方不受到本政策的约束。在向第三方提交个人信息之前，请参见这些第三方的隐私保护政策。 </p>");
        content.append("<p><strong>8. 您的个人数据如何在全球范围转移</strong></p> ");
        content.append("<p>星河学堂通过遍布全球的资源和服务器提供产品和服务。这意味着，您的个人数据可能会被转移到您使用产品或服务所在国家/地区境外的其他管辖区，或者受到来自这些管辖区的访问。此类管辖区可能设有不同的数据保护法，甚至未设立相关法律。在此类情况下，星河学堂会确保您的数据得到所有适用法律和法规要求的足够同等保护。例如，星河学堂会请求您对跨境转移个人数据的同意，或者在跨境数据转移之前实施数据匿名等安全举措。</p> ");
        content.append("<p><strong>9. 本政策如何更新</strong></p> ");
        content.append("<p>星河学堂保留不时更新或修改本政策的权利。星河学堂会通过不同渠道向您发送变更通知。对于隐私政策变更，我们会将最新版隐私政策发布在我们的网站上 。我们还会向您发布单独的通知（如电子通知），提醒您隐私政策的任何变更。</p> ");
        content.append("<p><strong>11. 如何联系星河学堂</strong></p> ");
        content.append("<p>如果您有任何疑问、意见或建议，请通过应用内的客服信息与我们联系。</p>");
        content.append("<p><strong>12. 关于APP调用第三方SDK的说明</strong></p>");
        content.append("<p>在某些特定业务场景下，为提升业务处理能力，我们可能会接入由第三方提供的软件开发包（SDK）来为您提供服务。我们接入的部分第三方SDK可能会收集使用您的个人信息，我们会在您授权同意后获取。如您不同意授权将可能无法使用该功能服务。这些SDK包括：<br>");
        content.append("（1）. 小米统计服务SDK：为了更好地分析产品功能等数据，结合AB测试快速开展APP迭代优化相关工作，以便提供更好的体验给用户，为此需要获取您的设备MAC地址、唯一设备标识。<br>");
        content.append("（2）. 友盟SDK：为了更好统计APP使用情况，以便更好地优化APP，我们使用了友盟SDK，并且需要获取您的设备MAC地址和唯一设备标识。<br>");
        content.append("（3）. 微信SDK：为便于您在APP内使用微信支付，我们使用了微信SDK，在取得您授权同意后会调起微信的收银台完成支付跳转，但不会收集您的个人信息。<br>");
        content.append("（4）. 支付宝SDK：为便于您在APP内使用支付宝支付，我们使用了支付宝SDK，在取得您授权同意后会调起支付宝的收银台完成支付跳转，但不会收集您的个人信息。<br>");
        content.append("（5）. 腾讯移动分析Bugly：为了优化APP各项服务功能，我们使用了Bugly以统计APP的报错信息（如APP闪退日志、卡顿日志等），为此需要获取您的唯一设备标识。<br><br><br>");
        content.append("重要提示：鉴于当地法律和语言差异，当地语言版本的《星河学堂隐私政策》可能与本版本有所不同。如果出现任何差异，请以当地语言版本为准。 </p>");
        content.append("<p>最近更新日期：2019 年 7 月</p> ");
        content.append("<p> 版权所有 © 星河学堂终端有限公司 2019。保留一切权利。</p>");
        // The whole policy becomes styled text in one call, so every paragraph, line break and
        // bold heading appended above only shows once this runs. companyName goes into the same
        // markup, so any tags it contains are rendered as formatting rather than shown as text.
        tvContent.setText(Html.fromHtml(content.toString()));
        // The builder only supplies the dialog shell. The filled layout is attached to the created
        // dialog so the title and content set above are what appear.
        AlertDialog dialog = builder.create();
        // setView has to come before show() for the custom layout to replace the default dialog
        // content. The layout must not already be attached to another parent, or adding it to the
        // dialog fails.
        dialog.setView(layout);
        dialog.show();
    }

    // Fills the given layout with the user agreement and shows it in a dialog
    public static void showUserAgreement(View layout, AlertDialog.Builder builder, String companyName){
        // Uses the same two view ids as the privacy policy, so it needs a layout that has both;
        // showDialog passes the same policy layout for type 6.
        TextView tvContent = layout.findViewById(R.id.user_center_textView);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        tvTitle.setText("用户协议");
        // Sections are <p> blocks with <strong> headings, as in the privacy policy. Each append
        // here opens and closes its own paragraph, except the greeting, which spans three appends.
        StringBuilder content = new StringBuilder();
        content.append("<p>尊敬的用户：<br>");
        // companyName begins the opening sentence directly after the greeting's line break.
        content.append(companyName);
        content.append("及其关联公司（以下简称“星河学堂”）与您之间就使用星河学堂产品、程序及服务订立本《用户协议》（下文简称“本协议”）。请在使用前阅读、了解并同意本协议。</p>");
        content.append("<p><strong>1. 帐号与使用</strong></p> ");
        content.append("<p>您应保管好自己的帐号和密码，因帐号被他人使用造成的损失由您自行承担。您不得利用本服务从事违法或侵害他人权益的活动。</p>");
        content.append("<p><strong>2. 会员服务</strong></p> ");
        content.append("<p>部分课程需开通会员后观看，会员的价格、期限以购买页面的说明为准，到期后需续费方可继续使用。</p>");
        content.append("<p><strong>3. 知识产权</strong></p> ");
        content.append("<p>本服务中的课程、图片、文字等内容的知识产权归星河学堂或权利人所有，未经许可不得复制、传播。</p>");
        content.append("<p><strong>4. 隐私保护</strong></p> ");
        content.append("<p>星河学堂按《隐私政策》收集和使用您的个人数据。</p>");
        content.append("<p><strong>5. 协议的变更</strong></p> ");
        content.append("<p>星河学堂可不时修改本协议，修改后的协议在应用内公布后生效。如有疑问，请通过应用内的客服信息与我们联系。</p>");
        // The markup becomes styled text only here, in a single call made after the title has been
        // set.
        tvContent.setText(Html.fromHtml(content.toString()));
        // Each call creates and shows a new dialog from the caller's builder, holding the layout
        // that showDialog has just inflated.
        AlertDialog dialog = builder.create();
        dialog.setView(layout);
        dialog.show();
    }

    private void startDataSync() {
        // For BH_PHONE_DLS the app is not entered and message 3 is never sent.
        if(!channelType.equals("BH_PHONE_DLS")){
            // The service is copied into a final local before the thread starts, so the thread
            // keeps its reference even after onDestroy sets appEnterService to null.
            final AppEnterService service = appEnterService;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The start time is taken before entering, so it also covers the
                    // enter-app call.
                    authorityStartTime = System.currentTimeMillis();
                    service.enterApp();
                    // Sent once enterApp returns, whatever its outcome; message 3 then starts the
                    // record fetch from the main thread.
                    handler.obtainMessage(3).sendToTarget();
                }
            }).start();
        }
    }

    /**
     * Runs the user reload request on a worker thread with the current apkType, channelType and
     * cookieStore's authority, keeping the network call off the main thread.
     */
    private void fetchAuthInfo(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = ApiRequests.fetchUserReload(apkType,channelType,"1",cookieStore.getAuthority());
                // The reply, possibly null or empty, goes back to the UI thread as message 4.
                handler.obtainMessage(4,json).sendToTarget();
            }

        }).start();
    }

    /**
     * Saves what it can from the reply and then opens a home page, even when the reply is empty or
     * parses to null, so a failed fetch still moves past this screen.
     */
    private void launchHomePage(String json) {
        if (!TextUtils.isEmpty(json)) {
            User user = JsonParser.fromJson(json, User.class);
            if (user != null) {
                // The user code is stored whenever a User is parsed. The days value is stored only
                // when pEndTime is non-empty, so an empty end time leaves any earlier days value
                // in place.
                PreferenceStore.put(this, "u_code",user.getuCode());
                String pEndTime = user.getpEndTime();
                if (!TextUtils.isEmpty(pEndTime)) {
                    Integer days = 0;
                    try {
                        // If the end date cannot be parsed, days stays 0 and 0 is still stored,
                        // overwriting any earlier value.
                        days = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceStore.put(this, "days", days);
                }
            }
        }
        // Any apkType not listed below, including null, opens the AoShu home page.
        Class<?> clazz = AoShuHomePageActivity.class;
        // For example, gk_zt selects GkZtHomePageActivity, zhibo_kt selects WMHomePageActivity and
        // yey_yy selects XXKTZSHomePageActivity.
        if(TextUtils.equals("gk_zt",apkType)){
            clazz = GkZtHomePageActivity.class;
        }else if(TextUtils.equals("youliao_kt",apkType)||TextUtils.equals("zhibo_kt",apkType)){
            clazz = WMHomePageActivity.class;
        }else if(TextUtils.equals("xx_kb_zs",apkType)||
                TextUtils.equals("xx_kb_tbx",apkType)||
                TextUtils.equals("cz_kb_zs",apkType)||
                TextUtils.equals("xx_tb_rjb",apkType)||
                TextUtils.equals("mb_xt",apkType)||
                TextUtils.equals("xx_tb_3in1",apkType)||
                TextUtils.equals("xx_sw_as",apkType)||
                TextUtils.equals("xx_tb_zw",apkType)||
                TextUtils.equals("yey_yy",apkType) ||
                TextUtils.equals("jd_gs",apkType)  ||
                TextUtils.equals("xx_tb_rjb_dsl",apkType) ||
                TextUtils.equals("yxp_xx_new",apkType)){
            clazz = XXKTZSHomePageActivity.class;
        }
        // apkType and the dangbei_update_appkey value are passed on so the chosen home page
        // receives them.
        Intent intent = new Intent(getApplicationContext(), clazz);
        intent.putExtra("apkType",apkType);
        intent.putExtra("dangbei_update_appkey", dangbeiUpdateAppKey);
        startActivity(intent);
        // Finished so Back from the home page does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code opens the AoShu home page, whatever resultCode is;
        // apkType is not passed on here.
        if (requestCode == ApiConfig.REQUEST_CODE.intValue()) {

            Intent intent = new Intent(getApplicationContext(), AoShuHomePageActivity.class);
            intent.putExtra("dangbei_update_appkey", dangbeiUpdateAppKey);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog = null;
        if (handler != null) {
            // Drops queued messages 3 and 4 so they are not handled after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        // Threads that have already started keep their own copy of the service, so clearing the
        // field does not stop a call that is in progress.
        appEnterService = null;
    }
}
