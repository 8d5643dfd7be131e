package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.payment.channel.JsonParser;
import com.mj.payment.pojo.SetPriceApkV2;
import com.mj.payment.pojo.SetPriceResV2;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.CodeCallBackBean;
import com.mj.tv.appstore.pojo.Dictionary;
import com.mj.tv.appstore.pojo.DictionaryRes;
import com.mj.tv.appstore.support.AgentLoginTask;
import com.vendor.auth.sdk.qrlogin.QrAuthClient;
import com.vendor.auth.sdk.qrlogin.QrAuthError;
import com.vendor.auth.sdk.qrlogin.QrAuthListener;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, QrAuthListener {

    /**
     * Gives 14-digit timestamps, year first and seconds last.
     */
    private static final String DATE_PATTERN = "yyyyMMddHHmmss";
    /**
     * Both pollers share this one static field, so only one can run at a time, across all fragment
     * instances. Calling stop() on either poller clears it and ends whichever loop is running.
     */
    private static Thread pollThread = null;
    private AlertDialog alertDialog;
    private AlertDialog confirmDialog;
    private ImageView changeCodeImage;
    private ImageView codeImage;
    private ImageView codeLoginImage;
    private ImageView funLoginImage;
    private ImageView ivPlan2;
    private ImageView ivPlan3;
    private ImageView ivPlan4;
    private ImageView ivPlan5;
    private ImageView ivPlan6;
    private ImageView ivPlan7;
    private ImageView firstPicView;
    private TextView messageView1;
    private TextView messageView2;
    private LinearLayout kfPicContainer;
    private Bitmap bitmap;
    private AgentLoginTask dataService;
    public com.obrilor.sdk.a.a_2 funSdkHelper;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Days left, checked only by the XiaoMi offer rule. It starts at 0, which shows every offer.
     */
    private Integer days = 0;
    private DictionaryRes dictionaryRes;
    private SetPriceResV2 setPriceRes;
    private String apkType;
    private String channelType;
    private Integer pollCount = 0;
    private String jsessionId;
    private LoginStatusPoller priceRefreshTask = new LoginStatusPoller();
    private CodePoller codeLoop = new CodePoller();
    private String gradeCode = "";
    private String bindPhone = "";
    private String expireDate = "";
    private String payApkName = "";
    private String bindPhoneIconUrl = "";
    private int gradeType = 0;
    private String currentGrade;
    private String userId = "";
    public boolean funLoggedIn = false;
    private boolean funDebug = false;
    final String[] saveImageLabels = {"保存图片"};
    private String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private RadioButton rbGrade1;
    private RadioButton rbGrade2;
    private RadioButton rbGrade3;
    private RadioButton rbGrade4;
    private RadioButton rbGrade5;
    private RadioButton rbGrade6;
    private String callbackData = "";
    ImageView ivQrCode = null;
    private QrAuthClient presenter = null;
    private QrAuthClient wechatScanner;
    private String codeCallBackId;
    /**
     * Guards against repeating the state-1 toast. It is reset when the code callback reports state
     * 2.
     */
    private boolean canScan = true;
    private Dialog mDialog;
    private LinearLayout layoutPlans;
    private String companyName = "";
    private String hasPaid = "false";
    private String power_stage = "";
    private String power_grade = "";
    private String power_subject = "";
    private int position;
    private String powerGradeCode = "";
    private boolean focusHandled = false;
    private int focusUpId;

    private void logScanResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                Log.e("aaaaaaaaaaaaa", result);
            }
        } catch (Exception e) {
        }

    }

    private void handleWechatLogin(final String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                // getString throws when a key is missing. The catch below swallows it, so no user
                // request is made.
                final String openId = resultJson.getString("openid");
                final String accessToken = resultJson.getString("access_token");
                requestUserInfo(openId, accessToken);
            }
        } catch (Exception e) {
        }
    }

    private void requestUserInfo(final String openId, final String accessToken) {
        // Network calls run off the handler thread. Only the result string is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored "u_code" is sent along, with "" when nothing was saved.
                    String code = (String) PreferenceStore.get(getActivity(),
                            "u_code", "");
                    String result = ApiRequests.fetchWeChatUser(openId, accessToken, code);

                    handler.obtainMessage(10096, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This starts the scan chain: message 10094 leads here, auth's result goes to
     * requestScanResult, its reply comes back as 10095 to handleWechatLogin, and that reply
     * returns as 10096 to logScanResult.
     */
    private void requestScanAuth(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                String appId = resultJson.getString("appid");
                String scope = resultJson.getString("scope");
                String noncestr = resultJson.getString("noncestr");
                String timestamp = resultJson.getString("timestamp");
                String signature = resultJson.getString("signature");
                // Without a scanner the auth payload is dropped, and the chain stops with no
                // message.
                if (wechatScanner == null) {
                    return;
                }
                wechatScanner.auth(appId, scope, noncestr, timestamp, signature,
                        new QrAuthListener() {
                            @Override
                            public void onCodeScanned() {
                                Toast.makeText(mActivity, "已扫描二维码", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCallbackData(String s, byte[] bytes) {
                                Log.i("TAG", "=+++++++++++++++++++++++++++++++++++++++++++++=");
                            }

                            @Override
                            public void onRequestFinished(QrAuthError resp, String authCode) {
                                Log.i("TAG", "--------------------------------------");
                                requestScanResult(authCode);
                            }
                        });


            }
        } catch (Exception e) {
        }
    }

    private void requestScanResult(final String authCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiRequests.fetchWeChatLoginQr(authCode, apkType);

                    // An exception here is printed and nothing is posted, so the chain stops at
                    // this step.
                    handler.obtainMessage(10095, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * This Handler binds to the looper of the thread that builds the fragment. Worker threads post
     * their replies here so parsing and UI work run on that thread. Each case passes msg.obj on as
     * a String.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 900:
                    final String codeResult = (String) msg.obj;
                    handleCodeCallBack(codeResult);
                    break;
                case 10094:
                    final String authToken = (String) msg.obj;
                    requestScanAuth(authToken);
                    break;
                case 10095:
                    final String wechatDataStr = (String) msg.obj;
                    handleWechatLogin(wechatDataStr);
                    break;
                case 10096:
                    final String logResultStr = (String) msg.obj;
                    logScanResult(logResultStr);
                    break;
                case 10090:
                    final String codeInfo = (String) msg.obj;
                    handleCodeInfo(codeInfo);
                    break;
                case 10086:
                    final String activityInfo = (String) msg.obj;
                    handleActivityData(activityInfo);
                    break;
                case 10093:
                    final String dictionaryData = (String) msg.obj;
                    parseDictionary(dictionaryData);
                    break;
                case 10092:
                    final String setPriceData = (String) msg.obj;
                    parseSetPrice(setPriceData);
                    break;
                case 10089:
                    final String kfResult = (String) msg.obj;
                    showKfPictures(kfResult);
                    break;
                case 10091:
                    final String loginToken = (String) msg.obj;
                    handleLoginToken(loginToken);
                    break;
                // 800 and 300 are the refresh triggers. The other codes carry a server reply in
                // msg.obj.
                case 800:
                    Log.i("TAG", "3秒刷新一次!");
                    startPolling();
                    break;
                case 300:
                    Log.i("TAG", "10秒刷新一次!");
                    restartPolling();
                    break;
                case 100:
                    final String userInfo = (String) msg.obj;
                    handleUserInfo(userInfo);
                    break;
                case 9999:
                    final String upgradeResult = (String) msg.obj;
                    handleUpgradeResult(upgradeResult);
                    break;
                case 10087:
                    final String ticket = (String) msg.obj;
                    handleTicket(ticket);
                    break;
                case 10088:
                    final String auth = (String) msg.obj;
                    handleAuth(auth);
                    break;
                case 200:
                    final String userInfo2 = (String) msg.obj;
                    handleUserInfo2(userInfo2);
                    break;
                case 400:
                    showResultToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    // Maps a grade dictionary code to its grade number (1-6), or 0 if it is not found.
    private int getGradeByDicCode(String dicCode) {
        if (dictionaryRes != null && dictionaryRes.getResult() != null) {
            for (int i = 0; i < dictionaryRes.getResult().size(); i++) {
                Dictionary dictionary = dictionaryRes.getResult().get(i);
                // Unlike the two lookups below, this one ignores apk_type. A code whose name is
                // not one of the six grades does not stop the search.
                if (dictionary.getDiccode().equals(dicCode)) {
                    if (dictionary.getDicname().equals("一年级")) {
                        return 1;
                    }
                    if (dictionary.getDicname().equals("二年级")) {
                        return 2;
                    }
                    if (dictionary.getDicname().equals("三年级")) {
                        return 3;
                    }
                    if (dictionary.getDicname().equals("四年级")) {
                        return 4;
                    }
                    if (dictionary.getDicname().equals("五年级")) {
                        return 5;
                    }
                    if (dictionary.getDicname().equals("六年级")) {
                        return 6;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    // Special rule of this apk's dictionary entry for the given grade (1-6), or "" if none.
    private String getSpecialRuleByGrade(int grade) {
        if (dictionaryRes != null && dictionaryRes.getResult() != null) {
            for (int i = 0; i < dictionaryRes.getResult().size(); i++) {
                Dictionary dictionary = dictionaryRes.getResult().get(i);
                // Only entries for the current apkType count. The first entry with the matching
                // grade name wins.
                if (dictionary.getApk_type() != null && dictionary.getApk_type().equals(apkType)) {
                    if (grade == 1 && dictionary.getDicname().equals("一年级")
                            || grade == 2 && dictionary.getDicname().equals("二年级")
                            || grade == 3 && dictionary.getDicname().equals("三年级")
                            || grade == 4 && dictionary.getDicname().equals("四年级")
                            || grade == 5 && dictionary.getDicname().equals("五年级")
                            || grade == 6 && dictionary.getDicname().equals("六年级")) {
                        return dictionary.getSpecialrule();
                    }
                }
            }
            return "";
        }
        return "";
    }

    // Dictionary code of this apk's entry for the given grade (1-6), or "" if none.
    private String getDicCodeByGrade(int grade) {
        if (dictionaryRes != null && dictionaryRes.getResult() != null) {
            for (int i = 0; i < dictionaryRes.getResult().size(); i++) {
                Dictionary dictionary = dictionaryRes.getResult().get(i);
                if (dictionary.getApk_type() != null && dictionary.getApk_type().equals(apkType)) {
                    if (grade == 1 && dictionary.getDicname().equals("一年级")
                            || grade == 2 && dictionary.getDicname().equals("二年级")
                            || grade == 3 && dictionary.getDicname().equals("三年级")
                            || grade == 4 && dictionary.getDicname().equals("四年级")
                            || grade == 5 && dictionary.getDicname().equals("五年级")
                            || grade == 6 && dictionary.getDicname().equals("六年级")) {
                        return dictionary.getDiccode();
                    }
                }
            }
            return "";
        }
        return "";
    }

    private void parseDictionary(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                // Any parse failure is printed and leaves the previous dictionaryRes,
                // powerGradeCode and screen as they were.
                dictionaryRes = JsonParser.fromJson(data,
                        DictionaryRes.class);
                // Grade 1 is the default grade. fetchCodeInfo is still called when no grade-1 code
                // exists, with "".
                powerGradeCode = getDicCodeByGrade(1);
                fetchCodeInfo(powerGradeCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The first offer matching the current grade goes to the first picture, every later match to the second.
    private void showPriceOptions() {
        // -1 means no offer has taken the first picture yet.
        int firstIndex = -1;
        try {
            for (int i = 0; i < setPriceRes.getResult().size(); i++) {
                final SetPriceApkV2 bean = setPriceRes.getResult().get(i);
                // On XiaoMi, users with more than 31 days left only see offers other than the 365-day one,
                // and those with more than 365 days left see none.
                if (!TextUtils.equals("XiaoMi", channelType) || days <= 31 || 31 < days && days <= 365 &&
                        !TextUtils.equals("365", bean.getDeadline())) {
                    // powerGradeCode is the grade-1 code set in parseDictionary. It is "" when the
                    // dictionary has no grade-1 entry for this apk. A null power_grade throws
                    // here, and the catch below then drops all remaining offers.
                    if (bean.getPower_grade().equals(powerGradeCode)) {
                        if (firstIndex == -1) {
                            firstPicView.setNextFocusUpId(focusUpId);
                            // Glide.with throws for a destroyed activity, so every load checks
                            // that mActivity is still alive.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Glide.with(mActivity).load(bean
                                        .getV3_setprice_apk_user_center_picture()).diskCacheStrategy(DiskCacheStrategy
                                        .NONE).skipMemoryCache(true).into(firstPicView);
                            }
                            firstPicView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(bean
                                                    .getV3_setprice_apk_user_center_picture_focus()).diskCacheStrategy
                                                    (DiskCacheStrategy
                                                            .NONE).skipMemoryCache(true).into(firstPicView);
                                        }
                                        // Focus records the focused offer so later payment code
                                        // sees its grade, stage and subject. Click sets them again
                                        // because a click can arrive without a focus change.
                                        power_grade = bean.getPower_grade();
                                        power_stage = bean.getPower_stage();
                                        power_subject = bean.getPower_subject();
                                    } else {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(bean
                                                    .getV3_setprice_apk_user_center_picture()).diskCacheStrategy
                                                    (DiskCacheStrategy
                                                            .NONE).skipMemoryCache(true).into(firstPicView);
                                        }
                                    }
                                }
                            });
                            firstPicView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    power_grade = bean.getPower_grade();
                                    power_stage = bean.getPower_stage();
                                    power_subject = bean.getPower_subject();
                                    // The index tells startPayment which slot was chosen: 0 for
                                    // the first picture, 1 for ivPlan2.
                                    startPayment(0);
                                }
                            });
                            firstIndex = i;
                        } else {
                            ivPlan2.setNextFocusUpId(focusUpId);
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Glide.with(mActivity).load(bean
                                        .getV3_setprice_apk_user_center_picture()).diskCacheStrategy(DiskCacheStrategy
                                        .NONE).skipMemoryCache(true).into(ivPlan2);
                            }
                            ivPlan2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(bean
                                                    .getV3_setprice_apk_user_center_picture_focus()).diskCacheStrategy
                                                    (DiskCacheStrategy
                                                            .NONE).skipMemoryCache(true).into(ivPlan2);
                                        }
                                        power_grade = bean.getPower_grade();
                                        power_stage = bean.getPower_stage();
                                        power_subject = bean.getPower_subject();
                                    } else {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Glide.with(mActivity).load(bean
                                                    .getV3_setprice_apk_user_center_picture()).diskCacheStrategy
                                                    (DiskCacheStrategy
                                                            .NONE).skipMemoryCache(true).into(ivPlan2);
                                        }
                                    }
                                }
                            });
                            ivPlan2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    power_grade = bean.getPower_grade();
                                    power_stage = bean.getPower_stage();
                                    power_subject = bean.getPower_subject();
                                    startPayment(1);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseSetPrice(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                // A failed parse keeps the older setPriceRes, and no offers are redrawn.
                setPriceRes = JsonParser.fromJson(data, SetPriceResV2.class);
                showPriceOptions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleCodeCallBack(final String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                CodeCallBackBean codeCallBackBean = JsonParser.fromJson(data, CodeCallBackBean.class);
                if (codeCallBackBean != null) {
                    // State 1 only shows its toast while canScan is true, so repeated state-1
                    // replies toast once. State 2 sets canScan back to true. Other states are
                    // ignored.
                    if (codeCallBackBean.getState() == 1 && canScan) {
                        canScan = false;
                        Toast.makeText(mActivity, "扫码成功，请在手机端进行操作", Toast.LENGTH_LONG).show();
                    } else if (codeCallBackBean.getState() == 2) {
                        canScan = true;
                        // State 2 ends the scan: polling restarts as for message 300, the dialog
                        // closes and the timer stops.
                        restartPolling();
                        Toast.makeText(mActivity, codeCallBackBean.getResult_msg(), Toast.LENGTH_LONG).show();
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (timer != null) {
                            // The timer is set to null after cancel, so later checks skip a
                            // cancelled Timer, which cannot be scheduled again.
                            timer.purge();
                            timer.cancel();
                            timer = null;
                        }

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // Keeps requesting the user reload data while it is the current poll thread.
    public class LoginStatusPoller implements Runnable {
        /**
         * This clears the shared static field, so it also stops a CodePoller that is running.
         */
        public void stop() {
            pollThread = null;
        }

        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            // The loop has no pause. Each pass sends one request, posts the reply and starts the
            // next. It ends only when pollThread is set to null or to another thread, for example
            // when a newer poller thread is assigned.
            while (pollThread == thisThread) {
                // pollCount is sent as its decimal text, for example 0 becomes "0".
                String body = ApiRequests.fetchUserReload(apkType, channelType, "" + String.valueOf(pollCount),
                        jsessionId);

                handler.obtainMessage(200, body).sendToTarget();
            }
        }
    }

    // Keeps requesting the code callback state while it is the current poll thread.
    public class CodePoller implements Runnable {
        public void stop() {
            pollThread = null;
        }

        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            // This loop follows the same rule as LoginStatusPoller's: it runs only while
            // pollThread is still this thread.
            while (pollThread == thisThread) {
                String codeCallBackData = ApiRequests.findCodeCallBackById(codeCallBackId);

                handler.obtainMessage(900, codeCallBackData).sendToTarget();
            }
        }
    }
}
