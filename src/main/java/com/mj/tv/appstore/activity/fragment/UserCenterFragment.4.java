package com.mj.tv.appstore.activity.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.app.common.DateUtils;
import com.mj.payment.pojo.SetPriceApk;
import com.mj.payment.pojo.SetPriceRes;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.ChangeGradeActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.pojo.User;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, com.e.a.a.d.d {
    private TextView messageView1;
    private TextView messageView2;
    private ImageView firstPicView;
    private ImageView ivPlan2;


    private ImageView codeImage;
    private ImageView codeLoginImage;


    private TimerTask timerTask;
    private Timer timer;

    private Integer days = 0;
    private Integer pollCount = 0;
    private Dialog mDialog;
    private AlertDialog alertDialog;
    private String channelType;
    private String apkType;
    private String jsessionId;
    private String codeCallBackId;
    private String userId = "";

    /**
     * Shared by LoginStatusPoller and CodePoller. Each loop runs only while this field holds its
     * own thread, so starting a new poller thread or calling stop() ends the one running before
     * it.
     */
    private static Thread pollThread;
    private LoginStatusPoller priceRefreshTask = new LoginStatusPoller();

    private String gradeCode = "";
    private String bindPhone = "";
    private String expireDate = "";
    private String payApkName = "";
    private String bindPhoneIconUrl = "";//二维码Url
    private int gradeType = 0;
    private String currentGrade;//用户当前等级

    /**
     * Reloads the user on a background thread and posts each response, which may be null, to the
     * handler as message 200.
     */
    public class LoginStatusPoller implements Runnable {

        /**
         * Clearing the static field lets the loop exit once its current request returns. It also
         * stops a running CodePoller, since both check the same field.
         */
        public void stop() {

            pollThread = null;
        }

        @Override
        public void run() {

            Thread thisThread = Thread.currentThread();
            // Requests repeat back to back, with no delay, for as long as this thread owns
            // pollThread.
            while (pollThread == thisThread) {

                String zipCode = null;
                zipCode = ApiRequests.fetchUserReload(apkType, channelType, "" + String.valueOf(pollCount), jsessionId);

                handler.obtainMessage(200, zipCode).sendToTarget();
            }

        }
    }


    /**
     * Handles a response whose JSON carries "resultMsg". Empty input does nothing, and JSON errors
     * are ignored.
     */
    private void handleUpgradeResult(String mZipCode) {
        JSONObject result;
        try {
            if (!TextUtils.isEmpty(mZipCode)) {
                result = new JSONObject(mZipCode);

                restartPolling();
                Toast.makeText(mActivity, result.getString("resultMsg"), Toast.LENGTH_LONG).show();

                if (gradeType == 2) {
                    messageView2.setText(result.getString("resultMsg"));
                } else {
                    messageView1.setText(result.getString("resultMsg"));
                }
                restartPolling();
                // After 1.5 s, dialogs are closed and scanning is re-enabled on the UI thread.
                // Success is detected only by "成功" appearing in resultMsg.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                canScan = true;
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                    alertDialog = null;
                                }
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }

                                try {
                                    //首次绑定手机授权成功之后，弹出绑定手机提示框
                                    if (gradeType == 0 && focusHandled) {
                                        if (result.getString("resultMsg").contains("成功")) {
                                            showBindPhoneDialog(2);
                                        }

                                    }

                                    if (gradeType == 2 && focusHandled) {
                                        if (result.getString("resultMsg").contains("成功")) {
                                            // Cleared before starting ChangeGradeActivity, so a
                                            // later success does not open it a second time until
                                            // focusHandled is set again.
                                            focusHandled = false;
                                            Intent intent = new Intent(mActivity, ChangeGradeActivity.class);
                                            intent.putExtra("apkType", apkType);
                                            intent.putExtra("oldObjId", currentGrade);
                                            intent.putExtra("grade1", getDicCodeByGrade(1));
                                            intent.putExtra("grade2", getDicCodeByGrade(2));
                                            intent.putExtra("grade3", getDicCodeByGrade(3));
                                            intent.putExtra("grade4", getDicCodeByGrade(4));
                                            intent.putExtra("grade5", getDicCodeByGrade(5));
                                            intent.putExtra("grade6", getDicCodeByGrade(6));

                                            intent.putExtra("name1", getSpecialRule(1));
                                            intent.putExtra("name2", getSpecialRule(2));
                                            intent.putExtra("name3", getSpecialRule(3));
                                            intent.putExtra("name4", getSpecialRule(4));
                                            intent.putExtra("name5", getSpecialRule(5));
                                            intent.putExtra("name6", getSpecialRule(6));

                                            intent.putExtra("JSESSIONID", jsessionId);
                                            startActivity(intent);

                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                }, 1500);


            }
        } catch (Exception e) {
        }

    }

    /**
     * Shows resultMsg without starting a poll. Empty or malformed input is ignored.
     */
    private void showResultToast(String mZipCode) {
        JSONObject result;
        try {
            if (!TextUtils.isEmpty(mZipCode)) {
                result = new JSONObject(mZipCode);
                Toast.makeText(mActivity, result.getString("resultMsg"), Toast.LENGTH_SHORT).show();
                if (gradeType == 2) {
                    messageView2.setText(result.getString("resultMsg"));
                } else {
                    messageView1.setText(result.getString("resultMsg"));
                }
            }
        } catch (Exception e) {

        }

    }


    public com.obrilor.sdk.a.a_2 funSdkHelper;

    private String callbackData = "";


    public boolean funLoggedIn = false;
    private boolean funDebug = false;

    private boolean canScan = true;
    private boolean focusHandled = false;


    /**
     * funLoggedIn changes only through these callbacks. A failure while setting up the helper is
     * logged and leaves funLoggedIn unchanged.
     */
    public void initFunSdk() {
        try {
            funSdkHelper = com.obrilor.sdk.a.a_2.eO();
            funSdkHelper.u(funDebug);
            funSdkHelper.a(mActivity, new com.obrilor.sdk.a.a.a_2() {
                @Override
                public void aL(String s) {
                    funLoggedIn = true;
                }

                @Override
                public void e(int code, String errorMsg) {
                    funLoggedIn = false;
                    Log.e("funsdkhelper", code + " " + errorMsg);
                }
            });
        } catch (Exception e) {
            Log.e("aaaaaaaaaaaaa", e.getMessage());
        }
    }


    /**
     * The request runs off the UI thread. Its result, possibly null, reaches showSetPriceApks
     * through message 100.
     */
    private void fetchSetPrices() {
        new Thread(new Runnable() {
            public void run() {
                String zipCode = null;
                zipCode = ApiRequests.fetchProductDetail(apkType, channelType);

                Message msg = handler.obtainMessage(100, zipCode);
                handler.sendMessage(msg);
            }
        }).start();

    }

    private void showSetPriceApks(String zipCode) {
        if (!TextUtils.isEmpty(zipCode)) {
            try {
                SetPriceRes res = (SetPriceRes) JsonParser.parse(zipCode, SetPriceRes.class);
                //处理数据  回显到界面

                for (int i = 0; i < res.getResult().size(); i++) {
                    // Only result indexes 0 and 1 are bound to firstPicView and ivPlan2. For the
                    // XiaoMi channel, entries with deadline "365" are skipped when days is 32 to
                    // 365, and every entry is skipped when days is over 365. For example, with
                    // XiaoMi, days = 100 and deadline "365", the entry is skipped; with days = 20
                    // it is shown. A skipped index-0 entry leaves firstPicView unbound. The
                    // index-1 entry still goes to ivPlan2.
                    SetPriceApk apk = (SetPriceApk) res.getResult().get(i);
                    //小米版过滤展示年版本
                    if (!TextUtils.equals("XiaoMi", channelType) || days <= 31
                            || 31 < days && days <= 365 && !TextUtils.equals("365", apk.getDeadline())) {
                        if (i == 0) {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                // Disk and memory caching are both off, so each load fetches the
                                // picture again.
                                Glide.with(mActivity).load(apk.getV3_setprice_apk_user_center_picture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(firstPicView);
                            }


                            firstPicView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean hasFocus) {
                                    if (hasFocus) {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(apk.getV3_setprice_apk_user_center_picture_focus()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(firstPicView);
                                        }

                                    } else {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(apk.getV3_setprice_apk_user_center_picture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(firstPicView);
                                        }

                                    }
                                }
                            });


                            firstPicView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The argument is the list index whose entry this view shows.
                                    startPayment(0);

                                }
                            });
                        } else if (i == 1) {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Glide.with(mActivity).load(apk.getV3_setprice_apk_user_center_picture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivPlan2);
                            }

                            ivPlan2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean hasFocus) {
                                    if (hasFocus) {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(apk.getV3_setprice_apk_user_center_picture_focus()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivPlan2);
                                        }

                                    } else {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(apk.getV3_setprice_apk_user_center_picture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivPlan2);
                                        }

                                    }
                                }
                            });


                            ivPlan2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    startPayment(1);

                                }
                            });
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Starts a poller thread, blocks the calling thread for 500 ms, then stops it. The requests
     * sent in that window each post a message 200. handleUserInfo calls this on a fresh thread so
     * its own thread does not wait.
     */
    public void restartPolling() {

        pollThread = new Thread(priceRefreshTask);
        pollThread.start();
        try {
            Thread.sleep(500);
            priceRefreshTask.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the last non-null string. A null value leaves the previous one in place.
     */
    @Override
    public void e(String s, byte[] bytes) {
        if (s != null) {
            callbackData = s;
        }
    }

    /**
     * The code is exchanged off the UI thread. The token is posted as message 10090 and may be
     * null.
     */
    @Override
    public void a(com.e.a.a.d.c_2 status, String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = ApiRequests.fetchWeChatOAuthToken(code);
                Log.e("aaaaaaaaaaaaa", token);
                handler.sendMessage(handler.obtainMessage(10090, token));
            }
        }).start();
    }

    /**
     * Parses the user JSON, stores its fields in preferences and updates the display state. Any
     * exception restarts polling on a new thread, and pollCount stays unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void handleUserInfo(String jsonUser) {
        try {
            if (!TextUtils.isEmpty(jsonUser)) {

                JSONObject jsonObject = new JSONObject(jsonUser);

                // The "unlogined" key means no user yet, so polling restarts and nothing is
                // stored.
                if (jsonObject.has("unlogined")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("TAG", "unlogined");
                            restartPolling();
                        }
                    }).start();
                    return;
                }
                User user = (User) JsonParser.parse(jsonUser, User.class);

                if (user != null) {

                    String terminal_type = DeviceInfo.getTerminalType(mActivity);
                    // The update time is stored under a key chosen by terminal type. Any other
                    // terminal type stores no time.
                    PreferenceStore.put(mActivity, "ID", user.getUserId());
                    if (TextUtils.equals("TV", terminal_type)) {
                        PreferenceStore.put(mActivity, "UPDATETIMETV", new Date().getTime());
                    } else if (TextUtils.equals("PHONE", terminal_type)) {
                        PreferenceStore.put(mActivity, "UPDATETIMEPHONE", new Date().getTime());
                    } else if (TextUtils.equals("PAD", terminal_type)) {
                        PreferenceStore.put(mActivity, "UPDATETIMEPAD", new Date().getTime());
                    }
                    // Stored only when present, so an earlier stored phone survives an empty
                    // value.
                    if (!TextUtils.isEmpty(user.getuPhoneNum())) {
                        PreferenceStore.put(mActivity, "PHONE", user.getuPhoneNum());

                    }
                    bindPhoneIconUrl = user.getBindPhoneImageUrl();
                    codeCallBackId=user.getCodeCallBackId();
                    userId = user.getuCode();

                    if (codeImage != null && codeLoginImage != null && !TextUtils.isEmpty(bindPhoneIconUrl)) {
                        loadImage(codeImage, bindPhoneIconUrl);
                        loadImage(codeLoginImage, bindPhoneIconUrl);
                    }
                    currentGrade = user.getpGrade();

                    // historyPage is updated only when a grade exists, but userGrade is cleared
                    // when it is empty.
                    if (!TextUtils.isEmpty(currentGrade)) {
                        PreferenceStore.put(mActivity, "userGrade", currentGrade);
                        int page = getGradeFromCode(currentGrade);
                        PreferenceStore.put(mActivity, "historyPage", page);
                    } else {
                        PreferenceStore.put(mActivity, "userGrade", "");
                    }

                    if (!TextUtils.isEmpty(user.getpName())) {
                        PreferenceStore.put(mActivity, "setPriceApkName", user.getpName());
                    } else {
                        PreferenceStore.put(mActivity, "setPriceApkName", "");
                    }
                }


                // The user-code text is built only on the first response that gets past the parse.
                // pollCount is incremented at the end, so a failure here leaves it at 0 and the
                // text is built on the next response.
                if (pollCount == 0) {
                    if (user != null) {

                        String userCode = user.getuCode();

                        if (!TextUtils.isEmpty(userCode)) {
                            if (channelType.equals("BH_PHONE_DLS")) {
                                //合作版的用户编号需要过滤字符串 只展示数字
                                String codeName_01 = getString(R.string.user_center_userId_tv_name_01);
                                // The remainder after stripping the prefix must be an integer. For
                                // example, "AGENT0042" becomes 42, since leading zeros drop out.
                                // Anything else throws, and the outer catch handles it.
                                int number_quantity = Integer.parseInt(userCode.replace("AGENT", ""));
                                String codeNumber = "<font color=\"#ffff00\">" + number_quantity + "</font>";
                                String codeName_02 = getString(R.string.user_center_userId_tv_name_02);
                                gradeCode = codeName_01 + codeNumber + codeName_02;

                            } else if (userCode.contains("YH")) {
                                String codeName_01 = getString(R.string.user_center_userId_tv_name_01);
                                // For example, "YH00123" becomes 123.
                                int number_quantity = Integer.parseInt(userCode.replace("YH", ""));
                                String codeNumber = "<font color=\"#ffff00\">" + number_quantity + "</font>";
                                String codeName_02 = getString(R.string.user_center_userId_tv_name_02);
                                gradeCode = codeName_01 + codeNumber + codeName_02;
                            } else {
                                String codeName_01 = getString(R.string.user_center_userId_tv_name_01);
                                // Codes without the "BH_PHONE_DLS" channel or "YH" are expected to
                                // carry "MJ".
                                int number_quantity = Integer.parseInt(userCode.replace("MJ", ""));
                                String codeNumber = "<font color=\"#ffff00\">" + number_quantity + "</font>";
                                String codeName_02 = getString(R.string.user_center_userId_tv_name_02);
                                gradeCode = codeName_01 + codeNumber + codeName_02;
                            }


                        } else {
                            gradeCode = getString(R.string.user_center_userId_tv_name_01) + "    " + getString(R.string.user_center_userId_tv_name_02);
                        }

                    }

                }
                String phone = "";
                String expire = "";
                String name = "";
                if (user != null) {
                    name = user.getpName();
                    expire = user.getpEndTime();
                    expireDate = expire;
                    phone = user.getuPhoneNum();
                    bindPhone = phone;
                    payApkName = name;
                }
                // days is the count from today to pEndTime. If the date fails to parse, both the
                // field and the stored value keep their previous values.
                if (!TextUtils.isEmpty(expire)) {//有充值
                    try {
                        Date today = new Date();
                        Date dayOfExpire = DateUtils.parseDate(expire);

                        days = DateUtils.daysBetween(today, dayOfExpire);
                        PreferenceStore.put(mActivity, "days", days);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // No end time counts as 0 days, which onClick treats as not recharged.
                    days = 0;
                    PreferenceStore.put(mActivity, "days", days);
                }

                bindPhone = phone;
                // The bind-phone QR URL is kept only while no phone is bound.
                if (TextUtils.isEmpty(phone)) {
                    bindPhoneIconUrl = user.getBindPhoneImageUrl();

                } else {
                    bindPhoneIconUrl = "";
                }

                pollCount++;
            }
        } catch (Exception e) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("TAG", "error");
                    restartPolling();
                }
            }).start();
        }

    }

    /**
     * Same ownership rule as LoginStatusPoller. It queries the callback for codeCallBackId and
     * posts each response as message 900.
     */
    public class CodePoller implements Runnable {

        public void stop() {

            pollThread = null;
        }

        @Override
        public void run() {

            Thread thisThread = Thread.currentThread();
            while (pollThread == thisThread) {

                String zipCode = null;
                zipCode = ApiRequests.findCodeCallBackById(codeCallBackId);
                handler.obtainMessage(900, zipCode).sendToTarget();
            }

        }
    }
    /**
     * Posts message 300 every 10 s, starting 10 s from now. It shares timerTask with
     * startFastRefreshTimer, so starting either one cancels the other's pending task.
     */
    public void startRefreshTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }

        timer = new Timer();
        timer.purge();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 300;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 10000, 10000);

    }

    /**
     * Posts message 800 every 3 s, starting 3 s from now.
     */
    public void startFastRefreshTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }

        timer = new Timer();
        timer.purge();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 800;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 3000, 3000);


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_center_v3_imgBtn_fun_login) {
            // No action for the Fun login button.
        } else if (id == R.id.user_center_v3_imgBtn_kf) {
            showDialog(1, R.layout.user_center_v3_kf_dialog);
        } else if (id == R.id.user_center_v3_imgBtn_change_code) {
            showDialog(2, R.layout.user_center_v3_activity_dialog);
        } else if (id == R.id.user_center_v3_imgBtn_safety) {

            // This reads the persisted day count, not the field. The local variable hides the
            // field of the same name.
            Integer days = (Integer) PreferenceStore.get(getActivity(), "days", 0);
            if (days > 0 && TextUtils.isEmpty(bindPhone)) {

                showBindPhoneDialog(1);

            } else if (days > 0 && !TextUtils.isEmpty(bindPhone)) {//添加提示（已经绑定了手机号码）
                // Branch order matters. A bound phone with remaining days gets the longer hint
                // about recovering access by phone login.
                Toast toast = Toast.makeText(mActivity, "您已经绑定了手机，请去客服中心查看!!!权限丢失，可用手机号码登录找回权限。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (!TextUtils.isEmpty(bindPhone)) {
                Toast toast = Toast.makeText(mActivity, "您已经绑定了手机，请去客服中心查看!!!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // No days left and no phone bound leads to the first-binding dialog, type 2.
                showBindPhoneDialog(2);
            }
        } else if (id == R.id.user_center_v3_imgBtn_setting) {
            showDialog(4, R.layout.user_center_v3_setting_dialog);
        }
    }

    /**
     * Flags 1, 2, 4, 5 and 6 pick a dialog. Any other flag builds the view but shows nothing.
     */
    public void showDialog(Integer flag, int layout) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        View view = View.inflate(mActivity, layout, null);
        if (flag == 1) {
            showKfDialog(view, mBuilder);
        } else if (flag == 2) {
            showWechatDialog(view, mBuilder);
        } else if (flag == 4) {
            showSettingDialog(view, mBuilder);
        } else if (flag == 5) {
            showPrivacyDialog(view, mBuilder);
        } else if (flag == 6) {
            showAgreement(view, mBuilder);
        }
    }
}
