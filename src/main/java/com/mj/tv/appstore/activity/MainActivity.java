package com.mj.tv.appstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.support.AppManager;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.support.DeviceUtil;
import com.mj.tv.appstore.support.LoginTask;
import com.mj.tv.appstore.support.PermissionUtils;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MainActivity extends BaseActivity {

    private String apkType;
    private String dangbeiAdAppKey;
    private String dangbeiAdAppSecret;
    private String appKey;
    private String deviceId;
    private String deviceModel;
    private String osVersion;
    private String appVersionName;
    private String channelType = "";
    private Boolean isFree = false;
    private boolean firstStart = true;
    boolean autoLogin = false;

    private String companyName = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    startDataSync();
                    break;
                case 3:
                    if (dialog != null) {

                        dialog.dismiss();
                        dialog = null;
                    }
                    authorityEndTime = System.currentTimeMillis();
                    Log.e("aaaaaaaaaaaaaa", "authority访问时间=" + (authorityEndTime - authorityStartTime));
                    findMyStartTime = System.currentTimeMillis();
                    fetchAuthInfo();
                    break;
                case 4:
                    findMyEndTime = System.currentTimeMillis();
                    Log.e("aaaaaaaaaaaaaa", "findMyTime=" + (findMyEndTime - findMyStartTime));
                    String result = (String) msg.obj;
                    launchHomePage(result);
                    break;
                case 1234:
                    String message = (String) msg.obj;
                    Log.e("aaaaaaa", message);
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
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_layer_page);

        AppManager.getInstance().addActivity(new SoftReference<>(this));
        channelType = getIntent().getStringExtra("channelType");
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
        PreferenceStore.put(this, "channelTypeTemp", channelType);
        isFree = getIntent().getBooleanExtra("isFree", false);
        packageName = getIntent().getStringExtra("packageName");
        PreferenceStore.put(this, "app_version_code_center", "" + DeviceInfo.getVersionCode(MainActivity.this));
        PreferenceStore.put(this, "apk_type_product_center", apkType);
        dangbeiAdAppKey = getIntent().getStringExtra("dangbei_ad_appkey");
        dangbeiAdAppSecret = getIntent().getStringExtra("dangbei_ad_appsecret");
        appKey = getIntent().getStringExtra("dangbei_update_appkey");
        PreferenceStore.put(this, "channel_type", channelType);
        PreferenceStore.put(this, "apk_type", apkType);
        PreferenceStore.put(this, "isFree", isFree);
        PreferenceStore.put(this, "packageName", packageName);
        /*获取设备信息*/
        deviceId = DeviceInfo.getBrand();
        deviceModel = DeviceInfo.getModel();
        osVersion = DeviceInfo.getOsVersion();
        appVersionName = DeviceInfo.getAppVersionName(MainActivity.this);
        boolean isPad = DeviceInfo.isPad(this);
        String imeisOrTimestamp = "";
        String deviceIdOnly = "";
        boolean canReadPhoneState = PermissionUtils.checkPermission(this, "android.permission.READ_PHONE_STATE");
        if (!isPad) {
            if (canReadPhoneState)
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
        StringBuilder deviceIdForSave = new StringBuilder();
        deviceIdForSave.append("Android_").append(osVersion).append("#").append(deviceId).append("#").
                append(deviceModel).append("#").append(appVersionName).append("#").append(imeisOrTimestamp)
                .append("#").append(deviceIdOnly);
        PreferenceStore.put(MainActivity.this, "DEVICEMESSAGE", deviceIdForSave.toString());
        if (channelType.equals("BH_PHONE_DLS")) {
            boolean autoLogin = (Boolean) PreferenceStore.get(MainActivity.this, "autoLogin", false);
            if (autoLogin) {
                String account = (String)PreferenceStore.get(this, "account", "");
                String password = (String)PreferenceStore.get(this, "password", "");
                login(account, password);
            } else {
                showLoginDialog();
            }
        } else {
            startDataSync();
        }
    }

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

    public static String buildHmacAuth(String source, String accessKey, String secretKey, String dateValue) {
        String auth = null;
        try {
            String signingString = "x-date: " + dateValue + '\n' +
                    "x-source: " + source;

            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKey sks = new SecretKeySpec(secretKey.getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(sks);
            String sig = Base64.encodeToString(mac.doFinal(signingString.getBytes("UTF-8")), Base64.DEFAULT);

            auth = "hmac id=\"" + accessKey + "\", algorithm=\"hmac-sha1\", headers=\"x-date x-source\", signature=\"" + sig + "\"";
        } catch (Exception ignored) {
        }

        return auth;
    }

    AlertDialog dialog = null;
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
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            edtLoginPhone.setText(account);
            edtLoginPwd.setText(password);
        }

        autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoLogin = isChecked;
            }
        });

        Button backButton = (Button) view.findViewById(R.id.btn_back);
        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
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
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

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
        final LoginTask loginTask = new LoginTask(MainActivity.this, account, password);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = loginTask.doLogin();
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

    public void showDialog(Integer position, int layoutId) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.user_center_v3_dialog_no_bg);
        View view = View.inflate(MainActivity.this, layoutId, null);


        if (position == 5) {

            showPrivacyPolicy(view, alertDialog);

        } else if (position == 6) {
            showUserAgreement(view, alertDialog);
        } else if (position == 7) {
            setupAgreementDialog(view, alertDialog);
        }
    }

    private void setupAgreementDialog(View view, AlertDialog.Builder alertDialog) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_agree);
        final TextView privacyPolicyView = (TextView) view.findViewById(R.id.tv_privacy_policy);
        final TextView userAgreementView = (TextView) view.findViewById(R.id.tv_user_agreement);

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
        confirmButton.requestFocus();
        final AlertDialog dialog = alertDialog.create();
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreePrivacy = isChecked;
            }
        });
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

}
