/*
 * User-centre page of the app: it shows up to two paid offers for the user's grade and entries for
 * customer service, activities, phone binding and settings, and keeps the account state current by
 * polling the server. Every network call runs on its own background thread and posts the raw reply
 * string to handler under a numeric code. handleMessage sends each code to a parser that updates
 * fields and views on the main thread. onContentReady reads the arguments, wires the views, starts
 * the grade-dictionary load (which leads on to the offer load), the 10 s refresh timer and the
 * WeChat signature request, and creates the WeChat OAuth object last. The static pollThread acts
 * as a stop flag shared by LoginStatusPoller and CodePoller, so starting either poller ends the
 * other.
 */
package com.mj.tv.appstore.activity.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.app.common.DateUtils;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.payment.channel.JsonParser;
import com.mj.payment.pojo.SetPriceApk;
import com.mj.payment.pojo.SetPriceApkV2;
import com.mj.payment.pojo.SetPriceRes;
import com.mj.payment.pojo.SetPriceResV2;
import com.mj.sdk.api.ApiRequests;
import com.mj.sdk.config.ApiConfig;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.ChangeCodeActivity;
import com.mj.tv.appstore.activity.ChangeGradeActivity;
import com.mj.tv.appstore.activity.MainActivity;
import com.mj.tv.appstore.activity.TurnActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.ActivityDataBean;
import com.mj.tv.appstore.pojo.CodeCallBackBean;
import com.mj.tv.appstore.pojo.Dictionary;
import com.mj.tv.appstore.pojo.DictionaryRes;
import com.mj.tv.appstore.pojo.User;
import com.mj.tv.appstore.pojo.WeChatQrCodeAuth2;
import com.mj.tv.appstore.pojo.WechatQRCodeLoginToken;
import com.mj.tv.appstore.pojo.WechatQRCodeTicket;
import com.mj.tv.appstore.pojo.WechatQrCodeUserInfo;
import com.mj.tv.appstore.support.AgentLoginTask;
import com.mj.tv.appstore.support.AppEnterService;
import com.mj.tv.appstore.support.CountDownButtonTimer;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.support.DeviceUtil;
import com.mj.tv.appstore.support.PermissionUtils;
import com.mj.tv.appstore.support.SignUtils;
import com.obrilor.sdk.pay.PayManager;
import com.obrilor.sdk.pay.callback.PayResultListener;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/*
 * 用户中心
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, OAuthListener {

    private static final String DATE_PATTERN = "yyyyMMddHHmmss";
    /**
     * Stop flag shared by both pollers: a poller keeps looping only while this equals its own
     * thread, so assigning a new thread or null ends the previous loop at its next check. Because
     * the field is static, it is shared by every instance of this fragment, not just this one.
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
    private ImageView kfImage;
    private ImageView ivPlan5;
    private ImageView safetyImage;
    private ImageView settingImage;
    private ImageView firstPicView;
    private TextView messageView1;
    private TextView messageView2;
    private LinearLayout kfPicContainer;
    private Bitmap bitmap;
    private AgentLoginTask dataService;
    public PayManager funSdkHelper;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Days of membership left. It starts from the "days" argument and is recomputed from the
     * expiry time on each user reply. The XiaoMi offer filter, the bind-dialog tabs and the
     * payment intent all read it.
     */
    private Integer days = 0;
    private DictionaryRes dictionaryRes;
    private SetPriceResV2 setPriceRes;
    private String apkType;
    private String channelType;
    /**
     * Number of user replies fully handled since the last reset to 0 in onPause, onDestroy or the
     * safety dialog. It is sent with every reload request, and the user-code text is built only
     * while it is 0.
     */
    private Integer pollCount = 0;
    private String jsessionId;
    /**
     * One runnable instance, reused by every restartPolling call. Each call wraps it in a new
     * thread and makes that thread the current poller.
     */
    private LoginStatusPoller priceRefreshTask = new LoginStatusPoller();
    private CodePoller codePoller = new CodePoller();
    private String userCodeText = "";
    private String bindPhone = "";
    private String expireDate = "";
    private String payApkName = "";
    private String bindPhoneIconUrl = "";
    /**
     * Selected bind-dialog tab: 1 register, 2 login, 3 forgot password, or 0 if no tab has been
     * applied yet in this instance. It decides which form confirm submits, which operate type the
     * code request sends, and which message view shows server replies.
     */
    private int bindPhoneTab = 0;
    private String currentGrade;
    private String userId = "";
    public boolean funLoggedIn = false;
    private boolean funDebug = false;
    /**
     * Single entry of the long-press menu on a support picture. Choice index 0 is the save action.
     */
    final String[] saveImageLabels = {"保存图片"};
    /**
     * Requested with request code 100 before saving a picture on Android M and later.
     * onRequestPermissionsResult finishes the save.
     */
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
    private IDiffDevOAuth diffDevOAuth = null;
    private IDiffDevOAuth wechatScanner;
    private String codeCallBackId;
    /**
     * Lets the "scanned, continue on your phone" toast appear only once per scan. It is cleared on
     * the first state-1 callback and set again on state 2, on the dialog's back button and after
     * an auth reply.
     */
    private boolean canScan = true;
    private Dialog mDialog;
    private LinearLayout layoutPlans;
    private String companyName = "";
    /**
     * Sent unchanged as the paid flag of the activity-data request.
     */
    private String hasPaid = "false";
    /**
     * The three power fields hold the grade, stage and subject of the offer that last took focus
     * or was clicked. startPayment passes them to the payment screen.
     */
    private String power_stage = "";
    private String power_grade = "";
    private String power_subject = "";
    private int position;
    /**
     * Dictionary code of this apk's grade-one entry. The offer request uses it, and
     * showPriceOptions places only offers whose power_grade equals it.
     */
    private String powerGradeCode = "";
    /**
     * Set by the change-grade button before the bind dialog opens. A successful sign-in on the
     * login tab clears it and opens ChangeGradeActivity.
     */
    private boolean changeGradePending = false;
    /**
     * Id that both offer pictures move to on D-pad up. initData computes it as position plus the
     * same base value used in onContentReady.
     */
    private int focusUpId;

    /**
     * Handles message 10096, the reply of the WeChat user request. A non-empty reply is written to
     * the error log and nothing else is done with it.
     */
    private void logScanResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                Log.e("aaaaaaaaaaaaa", result);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles message 10095. It reads openid and access_token from the login reply. A missing key
     * or bad JSON throws, the catch swallows it, and no user request is made.
     */
    private void handleWechatLogin(final String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                final String openId = resultJson.getString("openid");
                final String accessToken = resultJson.getString("access_token");
                requestUserInfo(openId, accessToken);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the openid, the access token and the stored "u_code" preference to the WeChat user
     * endpoint off the main thread. The reply arrives back as message 10096.
     */
    private void requestUserInfo(final String openId, final String accessToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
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
     * Handles message 10094, the signature reply. It reads appid, scope, noncestr, timestamp and
     * signature, then starts scan authorisation. If wechatScanner has not been assigned yet, it
     * returns silently. A missing key ends in the silent catch.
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
                if (wechatScanner == null) {
                    return;
                }
                // wechatScanner is the same object as diffDevOAuth, so this listener and the
                // fragment's own listener belong to one OAuth instance. onAuthFinish passes
                // authCode on whatever the error code is.
                wechatScanner.auth(appId, scope, noncestr, timestamp, signature,
                        new OAuthListener() {
                            @Override
                            public void onQrcodeScanned() {
                                Toast.makeText(mActivity, "已扫描二维码", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAuthGotQrcode(String s, byte[] bytes) {
                                Log.i("TAG", "=+++++++++++++++++++++++++++++++++++++++++++++=");
                            }

                            @Override
                            public void onAuthFinish(OAuthErrCode resp, String authCode) {
                                Log.i("TAG", "--------------------------------------");
                                requestScanResult(authCode);
                            }
                        });


            }
        } catch (Exception e) {
        }
    }

    /**
     * Exchanges the scan auth code, together with apkType, for a login result off the main thread.
     * It posts the result as 10095, which handleWechatLogin parses.
     */
    private void requestScanResult(final String authCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ApiRequests.fetchWeChatLoginQr(authCode, apkType);

                    handler.obtainMessage(10095, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Single main-thread dispatcher for every background reply. Each message's obj is the raw
     * response string, or null, and the parser chosen by msg.what turns it into field and view
     * updates.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            // Pollers still running when the page goes post here after onDestroy; a detached tab
            // would fail on every reply and restart polling for good.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // 900 carries each CodePoller reply.
                case 900:
                    handleCodeCallBack((String) msg.obj);
                    break;
                case 10094:
                    requestScanAuth((String) msg.obj);
                    break;
                case 10095:
                    handleWechatLogin((String) msg.obj);
                    break;
                case 10096:
                    logScanResult((String) msg.obj);
                    break;
                // The 10088, 10089, 10090 and 10091 codes form one chain: token, then SDK ticket,
                // then OAuth auth via requestAuthorization, then the code-to-token exchange, then
                // user info.
                case 10090:
                    handleAuth((String) msg.obj);
                    break;
                case 10086:
                    showResultToast((String) msg.obj);
                    break;
                case 10093:
                    parseDictionary((String) msg.obj);
                    break;
                // 10092 carries the grade offers requested by fetchCodeInfo. showPriceOptions
                // places them.
                case 10092:
                    final String setPriceData = (String) msg.obj;
                    parseSetPrice(setPriceData);
                    break;
                case 10089:
                    handleTicket((String) msg.obj);
                    break;
                case 10091:
                    handleWechatUserInfo((String) msg.obj);
                    break;
                // 800 is the 3 s tick of the timer started when the bind dialog opens. Each tick
                // runs a short CodePoller round.
                case 800:
                    Log.i("TAG", "3秒刷新一次!");
                    startCodePolling();
                    break;
                // 300 is the 10 s tick of the refresh timer. Each tick runs a short
                // LoginStatusPoller round.
                case 300:
                    Log.i("TAG", "10秒刷新一次!");
                    restartPolling();
                    break;
                // 100 carries the product list from fetchSetPrices. It fills the same two pictures
                // that showPriceOptions fills, so whichever reply is handled later wins.
                case 100:
                    final String userInfo = (String) msg.obj;
                    showSetPriceApks(userInfo);
                    break;
                case 9999:
                    handleActivityData((String) msg.obj);
                    break;
                case 10087:
                    handleAuthResult((String) msg.obj);
                    break;
                case 10088:
                    handleLoginToken((String) msg.obj);
                    break;
                // 200 carries each LoginStatusPoller reply, so one 500 ms round can deliver
                // several of them.
                case 200:
                    final String userInfo2 = (String) msg.obj;
                    handleUserInfo(userInfo2);
                    break;
                case 400:
                    showKfPictures((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    // Maps a grade dictionary code to its grade number (1-6), or 0 if it is not found.
    private int getGradeByDicCode(String dicCode) {
        // Unlike the two grade lookups below, this scans entries of every apk type. The first
        // entry whose code matches and whose name is one of the six grade names decides the
        // result. For example, a match named for grade two returns 2. A matching entry with any
        // other name does not stop the scan.
        if (dictionaryRes != null && dictionaryRes.getResult() != null) {
            for (int i = 0; i < dictionaryRes.getResult().size(); i++) {
                Dictionary dictionary = dictionaryRes.getResult().get(i);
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
        // Only entries of this apk type count, and the first whose name matches the requested
        // grade wins. If the dictionary is not loaded yet or no entry matches, the result is
        // empty. The change-grade intent passes the result as nameN.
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
        // Same filter as getSpecialRuleByGrade, but it returns the code. parseDictionary and the
        // change-grade intent both depend on it. Any grade outside 1 to 6 matches nothing and
        // gives "".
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

    /**
     * Handles 10093. It stores the grade dictionary, then requests offers only for this apk's
     * grade-one code. A parse failure is printed and leaves the previous dictionary and offers in
     * place.
     */
    private void parseDictionary(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                dictionaryRes = JsonParser.fromJson(data,
                        DictionaryRes.class);
                // If this apk has no grade-one entry, the code is "" and offers are requested with
                // an empty grade.
                powerGradeCode = getDicCodeByGrade(1);
                fetchCodeInfo(powerGradeCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The first offer matching the current grade goes to the first picture, every later match to the second.
    private void showPriceOptions() {
        // Stays -1 until the first matching offer has been placed, and later matches test it to
        // decide which picture they go to.
        int firstIndex = -1;
        try {
            for (int i = 0; i < setPriceRes.getResult().size(); i++) {
                final SetPriceApkV2 bean = setPriceRes.getResult().get(i);
                // On XiaoMi, users with more than 31 days left only see offers other than the 365-day one,
                // and those with more than 365 days left see none.
                if (!TextUtils.equals("XiaoMi", channelType) || days <= 31 || 31 < days && days <= 365 &&
                        !TextUtils.equals("365", bean.getDeadline())) {
                    // Offers are kept or skipped by power_grade alone, so entries for other grades
                    // are skipped even when they pass the channel filter.
                    if (bean.getPower_grade().equals(powerGradeCode)) {
                        if (firstIndex == -1) {
                            firstPicView.setNextFocusUpId(focusUpId);
                            if (mActivity != null && !mActivity.isFinishing()) {
                                // Glide is told to skip both the disk and the memory cache, so
                                // each focus change loads the picture again. The finishing check
                                // avoids a load once the activity is closing.
                                Glide.with(mActivity).load(bean
                                        .getV3_setprice_apk_user_center_picture()).diskCacheStrategy(DiskCacheStrategy
                                        .NONE).skipMemoryCache(true).into(firstPicView);
                            }
                            // Focus swaps to the highlighted picture and records this offer's
                            // power fields, so pressing OK after only moving focus still pays for
                            // the right grade, stage and subject.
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
                                    // The argument is the picture slot, 0 or 1, which is passed to
                                    // the payment screen as "number".
                                    startPayment(0);
                                }
                            });
                            firstIndex = i;
                        } else {
                            // Every match after the first rebinds this second picture. With three
                            // matching offers, the third replaces the second's picture and
                            // listeners.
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

    /**
     * Handles 10092. It stores the parsed offers in setPriceRes and places them at once.
     */
    private void parseSetPrice(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                setPriceRes = JsonParser.fromJson(data, SetPriceResV2.class);
                showPriceOptions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles 900. State 1 shows the scanned toast once, guarded by canScan. State 2 restarts user
     * polling, shows the server message, closes the bind dialog and stops the current timer. Any
     * other state, or a parse failure, does nothing.
     */
    private void handleCodeCallBack(final String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                CodeCallBackBean codeCallBackBean = JsonParser.fromJson(data, CodeCallBackBean.class);
                if (codeCallBackBean != null) {
                    if (codeCallBackBean.getState() == 1 && canScan) {
                        canScan = false;
                        Toast.makeText(mActivity, "扫码成功，请在手机端进行操作", Toast.LENGTH_LONG).show();
                    } else if (codeCallBackBean.getState() == 2) {
                        canScan = true;
                        restartPolling();
                        Toast.makeText(mActivity, codeCallBackBean.getResult_msg(), Toast.LENGTH_LONG).show();
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // timer and timerTask are the single shared pair, so this stops whichever
                        // timer is current. Nothing here starts the 10 s refresh again.
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (timer != null) {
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
        public void stop() {
            // Clearing the shared field also stops a running CodePoller, since both loops test the
            // same static.
            pollThread = null;
        }

        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            while (pollThread == thisThread) {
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
            while (pollThread == thisThread) {
                String codeCallBackData = ApiRequests.findCodeCallBackById(codeCallBackId);

                handler.obtainMessage(900, codeCallBackData).sendToTarget();
            }
        }
    }

    /**
     * A second thread clears pollThread after 500 ms, so polling lasts about half a second and the
     * calling thread does not wait.
     */
    private void startCodePolling(){
        // Starting here replaces any running LoginStatusPoller, because both pollers test the same
        // static field.
        pollThread = new Thread(codePoller);
        pollThread.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    codePoller.stop();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    private void handleWechatUserInfo(String content) {
        if (!TextUtils.isEmpty(content)) {
            WechatQrCodeUserInfo weChatQrCodeUserInfo = JsonParser.fromJson(content, WechatQrCodeUserInfo.class);
        }
    }

    /**
     * Handles 10090, the token reply for the OAuth code. If parsing gives no object it stops.
     * Otherwise it asks for user info with the openid and access token.
     */
    private void handleAuth(String content) {
        if (!TextUtils.isEmpty(content)) {
            WeChatQrCodeAuth2 weChatQrCodeAuth = JsonParser.fromJson(content, WeChatQrCodeAuth2.class);
            if (weChatQrCodeAuth == null) return;
            fetchUserInfo(weChatQrCodeAuth.getOpenid(), weChatQrCodeAuth.getAccess_token());
        }
    }

    /**
     * Fetches WeChat user info off the main thread and posts it as 10091.
     */
    private void fetchUserInfo(final String openId, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchWeChatUserInfo(openId, token);
                handler.sendMessage( handler.obtainMessage(10091,result));
            }
        }).start();
    }

    /**
     * Handles 10089. It goes on only when the ticket reply has errcode 0 and errmsg "ok", then
     * signs a request and starts OAuth with this fragment as listener.
     */
    private void handleTicket(String content) {
        if (!TextUtils.isEmpty(content)) {
            WechatQRCodeTicket weChatQRCodeTicket = JsonParser.fromJson(content, WechatQRCodeTicket.class);
            if (weChatQRCodeTicket == null || weChatQRCodeTicket.getErrcode() != 0 || !weChatQRCodeTicket.getErrmsg().equals("ok"))
                return;
            /** 微信应用ID */
            String appid = "YOUR_WECHAT_APP_ID";
            /** 随机字符串 */
            String noncestr = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            /** 时间戳 */
            String timestamp = String.format("%010d", System.currentTimeMillis() / 1000);
            // The four fields are joined as name=value pairs with &, keys in alphabetical order.
            // The same nonce and timestamp are then passed to auth together with the signature.
            String s = String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s", appid, noncestr, weChatQRCodeTicket.getTicket(), timestamp);
            String signature = SignUtils.sign(s);
            requestAuthorization(noncestr, timestamp, signature);
        }
    }


    /**
     * diffDevOAuth is assigned at the end of onContentReady and is null before then; this fragment
     * receives the OAuth callbacks.
     */
    private void requestAuthorization(String noncestr, String timestamp, String signature) {
        // Requests the snsapi_userinfo scope. Its QR, scan and finish events come back through
        // this fragment's OAuthListener methods.
        diffDevOAuth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo", noncestr, timestamp, signature, this);
    }

    /**
     * Handles 10088. It passes the login token's access token on to the SDK-ticket request.
     */
    private void handleLoginToken(String content) {
        if (!TextUtils.isEmpty(content)) {
            WechatQRCodeLoginToken weChatQRCodeToken = JsonParser.fromJson(content, WechatQRCodeLoginToken.class);
            if (weChatQRCodeToken != null) {
                fetchWechatTicket(weChatQRCodeToken.getAccess_token());
            }
        }
    }

    /**
     * Requests the WeChat SDK ticket. Its result is posted as message 10089.
     */
    private void fetchWechatTicket(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchWeChatTicket(token);
                Log.e("aaaaaaaaaaaa", "" + result);
                handler.sendMessage( handler.obtainMessage(10089,result));

            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        // The version-three user-centre layout. BaseFragment inflates it and then calls
        // onContentReady with the result.
        return R.layout.fragment_user_center_v3;
    }

    @Override
    protected void onContentReady(View view) {
        // Base added to the page position to form the id that the offer pictures and the support
        // button move to on D-pad up.
        Integer positionId = 69905;
        if (getArguments() != null) {
            // Every later request and branch reads these arguments. apkType and channelType are
            // dereferenced below without null checks, so both must be supplied.
            jsessionId = getArguments().getString("JSESSIONID");
            apkType = getArguments().getString("apkType");
            channelType = getArguments().getString("channelType");
            days = getArguments().getInt("days");
            position = getArguments().getInt("position");
        }

        layoutPlans  = (LinearLayout) view.findViewById(R.id.user_center_v3_main_llayout);
        firstPicView = (ImageView)view.findViewById(R.id.user_center_v3_product_01_iv);
        // Horizontal focus chain: first offer, then second offer, then the support button. The
        // second offer also points back left to the first.
        firstPicView.setNextFocusRightId(R.id.user_center_v3_product_02_iv);
        ivPlan2 = (ImageView)view.findViewById(R.id.user_center_v3_product_02_iv);
        ivPlan2.setNextFocusLeftId(R.id.user_center_v3_product_01_iv);
        ivPlan2.setNextFocusRightId(R.id.user_center_v3_imgBtn_kf);
        funLoginImage = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_fun_login);
        kfImage = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_kf);
        changeCodeImage = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_change_code);
        safetyImage = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_safety);
        settingImage = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_setting);

        funLoginImage.setOnClickListener(this);
        kfImage.setOnClickListener(this);
        changeCodeImage.setOnClickListener(this);
        safetyImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        firstPicView.setNextFocusUpId(position + positionId);
        ivPlan2.setNextFocusUpId(position + positionId);


        // On terminals whose type lacks "TV", the support, safety and change-code buttons get
        // fixed pixel heights. All buttons stop being focusable in touch mode, so a single tap
        // clicks them instead of first taking focus.
        boolean isTV = DeviceInfo.getTerminalType(getActivity()).contains("TV");
        if(!isTV) {
            LinearLayout.LayoutParams kfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 250);
            kfImage.setLayoutParams(kfParams);

            LinearLayout.LayoutParams safetyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 180);
            LinearLayout.LayoutParams changeCodeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);

            safetyImage.setLayoutParams(safetyParams);
            changeCodeImage.setLayoutParams(changeCodeParams);

            firstPicView.setFocusableInTouchMode(false);
            ivPlan2.setFocusableInTouchMode(false);
            funLoginImage.setFocusableInTouchMode(false);
            kfImage.setFocusableInTouchMode(false);
            changeCodeImage.setFocusableInTouchMode(false);
            safetyImage.setFocusableInTouchMode(false);
            settingImage.setFocusableInTouchMode(false);
        }

        // The exact apkType matches are tested before the "kb_zs" substring test, which would also
        // match longer types. Any other type gets the default background.
        if (apkType.equals("yey_yy")){
            layoutPlans.setBackgroundResource(R.drawable.bg_yey);
        }else if (apkType.equals("xx_tb_zw")) {
            layoutPlans.setBackgroundResource(R.drawable.user_center_v3_bg_zw);
        } else if (apkType.equals("xx_sw_as")) {
            layoutPlans.setBackgroundResource(R.drawable.user_center_v3_bg_as);
        } else if (apkType.contains("kb_zs")){
            layoutPlans.setBackgroundResource(R.drawable.user_center_v3_kbzs);
        }else if (apkType.equals("xx_tb_rjb")){
            layoutPlans.setBackgroundResource(R.drawable.user_center_v3_yxp);
        }else{
            layoutPlans.setBackgroundResource(R.drawable.user_center_v3_bg);
        }

        //按渠道设置公司名称
        if(channelType.contains("BH")) {
            companyName = "示例合作方";
        } else {
            companyName = "示例开发商";
        }

        //Fun平台
        if(channelType.contains("Fun")) {
            if(!funLoggedIn)
                initFunSdk();
            funLoginImage.setVisibility(View.GONE);
        }

        kfImage.setNextFocusUpId(position + positionId);
        // initData and fetchSetPrices both end up placing pictures in the same two views. Their
        // replies arrive in no fixed order, so the later reply decides the final pictures and
        // listeners.
        initData();
        fetchSetPrices();

        // This is created last, so any auth request made before this point finds diffDevOAuth null.
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        wechatScanner = diffDevOAuth;
    }

    // Up-focus target of the offers, the grade offers' load, the 10 s user refresh and the QR sign-in.
    private void initData() {
        // Uses the same base as positionId in onContentReady, so offers placed later move up to
        // the same view as those set there.
        focusUpId = position + 69905;
        // Runs in this order: grade dictionary (leading on to offers), then the 10 s timer, then
        // the signature request. The three replies are handled independently, whenever each
        // arrives.
        fetchSetPriceGrade();
        startRefreshTimer();
        fetchWechatSignature();
    }

    /**
     * Requests grade offers for the given dictionary code, passed as the fourth argument, and
     * posts the reply as 10092.
     */
    private void fetchCodeInfo(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchProductV2(apkType, channelType,"", type, "");
                handler.sendMessage( handler.obtainMessage(10092,result));
            }
        }).start();
    }

    /**
     * Starts the WeChat chain: the token reply posts 10088, and handleLoginToken then asks for the
     * SDK ticket.
     */
    private void fetchWechatToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchWeChatToken();
                handler.sendMessage(handler.obtainMessage(10088, result));
            }
        }).start();
    }

    /**
     * Builds and shows the register/login/forgot-password dialog. defaultIndex 1, 2 or 3 picks the
     * first tab, matching bindPhoneTab. Any other value leaves bindPhoneTab unchanged.
     */
    private void showBindPhoneDialog(final int defaultIndex) {
        // Each call builds a new dialog and overwrites mDialog and both message views. Replies
        // handled later update only the latest dialog.
        View view = View.inflate(mActivity, R.layout.bind_phone_dialog, null);
        mDialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        //设置弹框的宽度
        p.width = d.getWidth() * 70 / 100;
        mDialog.getWindow().setAttributes(p);     //设置生效
        mDialog.getWindow().setContentView(view);
        final TextView regTab = (TextView) view.findViewById(R.id.tv_reg);
        final TextView loginTab = (TextView) view.findViewById(R.id.tv_login);
        final TextView forgetPwdTab = (TextView) view.findViewById(R.id.tv_forget_pwd);
        // A paying user with no bound phone sees only the register tab, so binding is the only
        // choice.
        if (days > 0 && TextUtils.isEmpty(bindPhone)) {
            loginTab.setVisibility(View.GONE);
            forgetPwdTab.setVisibility(View.GONE);
        }

        RadioButton rbTip = (RadioButton) view.findViewById(R.id.rb_tip);
        rbTip.setVisibility(View.GONE);
        messageView1 = (TextView) view.findViewById(R.id.tv_tip_back);
        messageView2 = (TextView) view.findViewById(R.id.tv_tip_back_2);
        final TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);
        final LinearLayout linRegPwd = (LinearLayout) view.findViewById(R.id.lin_reg_pwd);
        final LinearLayout linLogin = (LinearLayout) view.findViewById(R.id.lin_login);
        codeImage = (ImageView) view.findViewById(R.id.iv_code);
        final Button btnCode = (Button) view.findViewById(R.id.btn_get_code);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btnBack = (Button) view.findViewById(R.id.btn_back);
        final EditText edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        final EditText edtPwd = (EditText) view.findViewById(R.id.edt_pwd);
        final EditText edtConfirmPwd = (EditText) view.findViewById(R.id.edt_confirm_pwd);
        final EditText edtCode = (EditText) view.findViewById(R.id.edt_code);
        final EditText edtLoginPhone = (EditText) view.findViewById(R.id.edt_login_phone);
        final EditText edtLoginPwd = (EditText) view.findViewById(R.id.edt_login_pwd);
        codeLoginImage = (ImageView) view.findViewById(R.id.iv_code_login);
        final TextView tvForget = (TextView) view.findViewById(R.id.tv_forget);
        // Both forms show the same QR image. handleUserInfo loads it again into these two views
        // when a newer url arrives while the dialog is open.
        loadImage(codeImage, bindPhoneIconUrl);
        loadImage(codeLoginImage, bindPhoneIconUrl);
        final TextView tvSaoMao = (TextView) view.findViewById(R.id.tv_saomao);
        final TextView tvSaoMao2 = (TextView) view.findViewById(R.id.tv_saomao2);
        // With no QR url, for example once a phone is bound, the scan hints are hidden.
        if (TextUtils.isEmpty(bindPhoneIconUrl)) {
            tvSaoMao.setVisibility(View.GONE);
            tvSaoMao2.setVisibility(View.GONE);
        } else {
            tvSaoMao.setVisibility(View.VISIBLE);
            tvSaoMao2.setVisibility(View.VISIBLE);
        }
        // The keyboard is shown as soon as focus arrives. With a remote, focus moves without a
        // tap, so this is what opens input. The same listener is repeated for each of the six edit
        // boxes.
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(v, 0);
                    }
                }
            }
        });
        edtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(v, 0);
                    }
                }
            }
        });
        edtConfirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(v, 0);
                    }
                }
            }
        });
        edtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(v, 0);
                    }
                }
            }
        });
        edtLoginPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(v, 0);
                    }
                }
            }
        });
        edtLoginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(v, 0);
                    }
                }
            }
        });
        tvForget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvForget.setTextColor(Color.RED);
                } else {
                    tvForget.setTextColor(Color.WHITE);
                }
            }
        });
        // The "forgot" link inside the login form switches to the forgot-password form and sets
        // tab 3, just as the tab does.
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTips.setText("忘记密码");
                linRegPwd.setVisibility(View.VISIBLE);
                linLogin.setVisibility(View.GONE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                bindPhoneTab = 3;
            }
        });
        // Tab click listeners exist only on PAD and PHONE terminals. On other terminals the tabs
        // switch only through the focus listeners below, which are set on every terminal.
        if (DeviceInfo.getTerminalType(mActivity).contains("PAD") || DeviceInfo.getTerminalType(mActivity).contains("PHONE")) {
            regTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvTips.setText("请绑定手机以免VIP权限丢失");
                    linRegPwd.setVisibility(View.VISIBLE);
                    linLogin.setVisibility(View.GONE);
                    regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                    loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    bindPhoneTab = 1;
                }
            });
            loginTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linRegPwd.setVisibility(View.GONE);
                    linLogin.setVisibility(View.VISIBLE);
                    regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                    forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    bindPhoneTab = 2;
                }
            });
            forgetPwdTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvTips.setText("忘记密码");
                    linRegPwd.setVisibility(View.VISIBLE);
                    linLogin.setVisibility(View.GONE);
                    regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                    bindPhoneTab = 3;
                }
            });
        }

        // Moving focus alone switches the tab and bindPhoneTab, so passing focus over a tab changes
        // what confirm submits.
        regTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvTips.setText("请绑定手机以免VIP权限丢失");
                    linRegPwd.setVisibility(View.VISIBLE);
                    linLogin.setVisibility(View.GONE);
                    regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                    loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    bindPhoneTab = 1;
                }
            }
        });
        loginTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    linRegPwd.setVisibility(View.GONE);
                    linLogin.setVisibility(View.VISIBLE);
                    regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                    forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    bindPhoneTab = 2;
                }
            }
        });

        forgetPwdTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvTips.setText("忘记密码");
                    linRegPwd.setVisibility(View.VISIBLE);
                    linLogin.setVisibility(View.GONE);
                    regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                    bindPhoneTab = 3;
                    // Only the forgot tab's focus clears the register form's four fields, so
                    // switching to it by focus wipes what was typed there.
                    edtPhone.setText("");
                    edtPwd.setText("");
                    edtConfirmPwd.setText("");
                    edtCode.setText("");
                }
            }
        });
        // PAD and PHONE apply the default tab directly. On other terminals requestFocus fires the
        // focus listener above, which switches the form and sets bindPhoneTab. Any value other
        // than 1, 2 or 3 leaves both untouched.
        if (DeviceInfo.getTerminalType(mActivity).contains("PAD") || DeviceInfo.getTerminalType(mActivity).contains("PHONE")) {
            if (defaultIndex == 1) {
                tvTips.setText("请绑定手机以免VIP权限丢失");
                linRegPwd.setVisibility(View.VISIBLE);
                linLogin.setVisibility(View.GONE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                bindPhoneTab = 1;
            } else if (defaultIndex == 2) {
                linRegPwd.setVisibility(View.GONE);
                linLogin.setVisibility(View.VISIBLE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                bindPhoneTab = 2;
            } else if (defaultIndex == 3) {
                tvTips.setText("忘记密码");
                linRegPwd.setVisibility(View.VISIBLE);
                linLogin.setVisibility(View.GONE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                bindPhoneTab = 3;
            }
        } else {
            if (defaultIndex == 1) {
                regTab.requestFocus();
            } else if (defaultIndex == 2) {
                loginTab.requestFocus();
            } else if (defaultIndex == 3) {
                forgetPwdTab.requestFocus();
            }


        }


        btnCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnCode.setBackgroundResource(R.drawable.dialog_bind_phone_code_focus_bg);
                } else {
                    btnCode.setBackgroundResource(R.drawable.dialog_bind_phone_code_bg);
                }
            }
        });
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored ID, the app re-registers on a background thread, but the code
                // request below still goes ahead using the current userId.
                String id = (String) PreferenceStore.get(getActivity(), "ID", "");
                if (TextUtils.isEmpty(id)) {
                    final AppEnterService appEnterService = new AppEnterService(getActivity());
                    PreferenceStore.remove(getActivity(), "ID");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            appEnterService.enterApp();
                        }
                    });
                    thread.start();
                }
                if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                    Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    edtCode.requestFocus();
                    // Register sends "0", forgot password sends "1", and the login tab sends "".
                    // The reply comes back as 10086 and is shown as a toast and in the form's
                    // message view.
                    final String operateTypeFinal = bindPhoneTab == 1 ? "0" : bindPhoneTab == 3 ? "1" : "";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String verifyUser = ApiRequests.verifyUser(userId, operateTypeFinal, edtPhone.getText().toString());
                            handler.obtainMessage(10086, verifyUser).sendToTarget();
                        }
                    }).start();
                    // The countdown runs for 60 s in 1 s steps on the code button. It starts right
                    // after the request thread, without waiting for the reply.
                    CountDownButtonTimer countDownButtonTimer = new CountDownButtonTimer(btnCode, 60 * 1000L, 1000L);
                    countDownButtonTimer.start();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: password filled, confirmation filled, both 6 to 20
                // characters, both equal, code filled. Only the first failing check shows a toast.
                // For example, "abc12" is 5 characters and gets the length toast even if the
                // confirmation differs.
                if (bindPhoneTab == 1 || bindPhoneTab == 3) {
                    if (TextUtils.isEmpty(edtPwd.getText().toString())) {
                        Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edtConfirmPwd.getText().toString())) {
                        Toast.makeText(mActivity, "请确认密码", Toast.LENGTH_SHORT).show();
                    } else if (edtPwd.getText().toString().length() < 6 || edtPwd.getText().toString().length() > 20 || edtConfirmPwd.getText().toString().length() < 6 || edtConfirmPwd.getText().toString().length() > 20) {
                        Toast.makeText(mActivity, "密码在6位~20位", Toast.LENGTH_SHORT).show();
                    } else if (!edtConfirmPwd.getText().toString().equals(edtPwd.getText().toString())) {
                        Toast.makeText(mActivity, "密码不一致", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edtCode.getText().toString())) {
                        Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", userId);
                        params.put("mobilephone", edtPhone.getText().toString());
                        params.put("password", edtPwd.getText().toString());
                        params.put("verifyCode", edtCode.getText().toString());
                        // Register and forgot both send authType "signup". Only operatetype tells
                        // them apart: "1" for forgot, "0" for register.
                        params.put("operatetype", bindPhoneTab == 3 ? "1" : "0");
                        params.put("apkType", apkType);
                        params.put("channelType", channelType);
                        params.put("authType", "signup");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = ApiRequests.authUser(params);
                                // The reply goes to handleAuthResult, which may reopen this dialog
                                // or open the grade change.
                                handler.obtainMessage(10087, result).sendToTarget();
                            }
                        }).start();
                    }
                } else if (bindPhoneTab == 2) {
                    if (TextUtils.isEmpty(edtLoginPhone.getText().toString())) {
                        Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edtLoginPwd.getText().toString())) {
                        Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else {
                        // Login sends the login form's phone and password with an empty code,
                        // operatetype "0" and authType "signin".
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", userId);
                        params.put("mobilephone", edtLoginPhone.getText().toString());
                        params.put("password", edtLoginPwd.getText().toString());
                        params.put("verifyCode", "");
                        params.put("operatetype", "0");
                        params.put("apkType", apkType);
                        params.put("channelType", channelType);
                        params.put("authType", "signin");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = ApiRequests.authUser(params);
                                handler.obtainMessage(10087, result).sendToTarget();
                            }
                        }).start();
                    }
                }
            }
        });
        mDialog.show();
        // Replaces the 10 s refresh with the 3 s code check, because both timers share timerTask.
        // While the dialog is open, user polling runs only when something else calls
        // restartPolling.
        startFastRefreshTimer();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the dialog and stops the 3 s timer. No refresh timer is started
                // again here.
                canScan = true;
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    /**
     * Requests the scan-login signature for this apk and posts it as 10094 to requestScanAuth.
     */
    private void fetchWechatSignature() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = ApiRequests.fetchWeChatSignature(apkType);
                    handler.obtainMessage(10094, response).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Handles 10087, the register, sign-in or reset reply. It restarts polling, shows resultMsg as
     * a toast and in the matching form's message view, then after 1.5 s closes the dialogs and may
     * open the next step.
     */
    private void handleAuthResult(String response) {
        JSONObject result;
        try {
            if (!TextUtils.isEmpty(response)) {
                result = new JSONObject(response);

                // restartPolling runs both before and after the message views are set. Each call
                // replaces pollThread, so the second call starts a fresh 500 ms round.
                restartPolling();
                Toast.makeText(mActivity, result.getString("resultMsg"), Toast.LENGTH_LONG).show();

                // If no bind dialog has been built, the message views are null. The exception is
                // then swallowed after the toast and the first restart, and the delayed close is
                // never posted.
                if (bindPhoneTab == 2) {
                    messageView2.setText(result.getString("resultMsg"));
                } else {
                    messageView1.setText(result.getString("resultMsg"));
                }
                restartPolling();
                // After 1.5 s, dialogs are closed and scanning is re-enabled on the UI thread.
                // Success is detected only by "成功" appearing in resultMsg.
                // Posted on the fragment's handler, whose callbacks onDestroy drops.
                handler.postDelayed(new Runnable() {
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
                                    if (bindPhoneTab == 0 && changeGradePending) {
                                        if (result.getString("resultMsg").contains("成功")) {
                                            showBindPhoneDialog(2);
                                        }

                                    }

                                    if (bindPhoneTab == 2 && changeGradePending) {
                                        if (result.getString("resultMsg").contains("成功")) {
                                            // Cleared before starting ChangeGradeActivity, so a
                                            // later success does not open it a second time until
                                            // changeGradePending is set again.
                                            changeGradePending = false;
                                            // All six grades are passed as codes and as special
                                            // rules. A grade with no entry for this apk gets "" in
                                            // both, and oldObjId is the grade from the last user
                                            // reply.
                                            Intent intent = new Intent(mActivity, ChangeGradeActivity.class);
                                            intent.putExtra("apkType", apkType);
                                            intent.putExtra("oldObjId", currentGrade);
                                            intent.putExtra("grade1", getDicCodeByGrade(1));
                                            intent.putExtra("grade2", getDicCodeByGrade(2));
                                            intent.putExtra("grade3", getDicCodeByGrade(3));
                                            intent.putExtra("grade4", getDicCodeByGrade(4));
                                            intent.putExtra("grade5", getDicCodeByGrade(5));
                                            intent.putExtra("grade6", getDicCodeByGrade(6));

                                            intent.putExtra("name1", getSpecialRuleByGrade(1));
                                            intent.putExtra("name2", getSpecialRuleByGrade(2));
                                            intent.putExtra("name3", getSpecialRuleByGrade(3));
                                            intent.putExtra("name4", getSpecialRuleByGrade(4));
                                            intent.putExtra("name5", getSpecialRuleByGrade(5));
                                            intent.putExtra("name6", getSpecialRuleByGrade(6));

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
     * Handles 10086, the verify-code reply. It shows resultMsg as a toast and in the current tab's
     * message view. Bad JSON or a missing key is ignored.
     */
    private void showResultToast(String response) {
        JSONObject result;
        try {
            if (!TextUtils.isEmpty(response)) {
                result = new JSONObject(response);
                Toast.makeText(mActivity, result.getString("resultMsg"), Toast.LENGTH_SHORT).show();
                if (bindPhoneTab == 2) {
                    messageView2.setText(result.getString("resultMsg"));
                } else {
                    messageView1.setText(result.getString("resultMsg"));
                }
            }
        } catch (Exception e) {

        }

    }


    public void initFunSdk() {
        try {
            // getInstance returns a single PayManager, and funLoggedIn follows its init callback:
            // true on success, false with a logged code on error. Any exception during setup is
            // only logged.
            funSdkHelper = PayManager.getInstance();
            funSdkHelper.setDebug(funDebug);
            funSdkHelper.init(mActivity, new PayResultListener() {
                @Override
                public void onSuccess(String s) {
                    funLoggedIn = true;
                }

                @Override
                public void onError(int code, String errorMsg) {
                    funLoggedIn = false;
                    Log.e("funsdkhelper", code + " " + errorMsg);
                }
            });
        } catch (Exception e) {
            Log.e("aaaaaaaaaaaaa", e.getMessage());
        }
    }


    /**
     * Fetches the product list for this apk and channel and posts it as 100 to showSetPriceApks.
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

    /**
     * Here the list position picks the picture, not a count of matches. Entry 0 goes to the first
     * picture and entry 1 to the second, and later entries are ignored. An entry removed by the
     * channel filter leaves its picture unchanged. The power fields are not set, so a payment
     * opened from these listeners sends whatever was recorded last.
     */
    private void showSetPriceApks(String zipCode) {
        if (!TextUtils.isEmpty(zipCode)) {
            try {
                SetPriceRes res = (SetPriceRes) JsonParser.parse(zipCode, SetPriceRes.class);
                //处理数据  回显到界面

                for (int i = 0; i < res.getResult().size(); i++) {
                    SetPriceApk apk = (SetPriceApk) res.getResult().get(i);
                    //小米版过滤展示年版本
                    if (!TextUtils.equals("XiaoMi", channelType) || days <= 31
                            || 31 < days && days <= 365 && !TextUtils.equals("365", apk.getDeadline())) {
                        if (i == 0) {
                            if (mActivity != null && !mActivity.isFinishing()) {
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
     * Starts a poller thread and stops it 500 ms later from a second thread, so the calling thread
     * does not wait. The requests sent in that window each post a message 200.
     */
    public void restartPolling() {

        // The previous poller thread sees that the field has changed and exits after its current
        // request. This is called from onResume, the 10 s tick, auth and callback replies,
        // unlogged and failed user replies, and the payment return.
        pollThread = new Thread(priceRefreshTask);
        pollThread.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    priceRefreshTask.stop();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onQrcodeScanned() {
        // Fired by the OAuth object when the login QR has been scanned.
        Toast.makeText(mActivity, "已扫描二维码", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthGotQrcode(String s, byte[] bytes) {
        if (s != null) {
            // Keeps the QR string from the OAuth callback. The image bytes are not used.
            callbackData = s;
        }
    }

    @Override
    public void onAuthFinish(OAuthErrCode status, final String code) {
        // The error code is not checked, so any finish exchanges the code for a token. The token
        // is posted as 10090 to handleAuth.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = ApiRequests.fetchWeChatOAuthToken(code);
                Log.e("aaaaaaaaaaaaa", "" + token);
                handler.sendMessage(handler.obtainMessage(10090, token));
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void handleUserInfo(String jsonUser) {
        try {
            if (!TextUtils.isEmpty(jsonUser)) {

                JSONObject jsonObject = new JSONObject(jsonUser);

                if (jsonObject.has("unlogined")) {
                    // restartPolling itself only starts threads, so calling it from this extra
                    // thread just delays the new round. The return skips the pollCount increment.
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
                    // The update time, in milliseconds, is stored under a key chosen by terminal
                    // type. Any other terminal type stores no time.
                    PreferenceStore.put(mActivity, "ID", user.getUserId());
                    if (TextUtils.equals("TV", terminal_type)) {
                        PreferenceStore.put(mActivity, "UPDATETIMETV", new Date().getTime());
                    } else if (TextUtils.equals("PHONE", terminal_type)) {
                        PreferenceStore.put(mActivity, "UPDATETIMEPHONE", new Date().getTime());
                    } else if (TextUtils.equals("PAD", terminal_type)) {
                        PreferenceStore.put(mActivity, "UPDATETIMEPAD", new Date().getTime());
                    }
                    if (!TextUtils.isEmpty(user.getuPhoneNum())) {
                        PreferenceStore.put(mActivity, "PHONE", user.getuPhoneNum());

                    }
                    bindPhoneIconUrl = user.getBindPhoneImageUrl();
                    // These three values feed later requests: the QR url for the bind dialog, the
                    // callback id polled by CodePoller, and the user code sent with verify and
                    // auth requests.
                    codeCallBackId=user.getCodeCallBackId();
                    userId = user.getuCode();

                    if (codeImage != null && codeLoginImage != null && !TextUtils.isEmpty(bindPhoneIconUrl)) {
                        loadImage(codeImage, bindPhoneIconUrl);
                        loadImage(codeLoginImage, bindPhoneIconUrl);
                    }
                    currentGrade = user.getpGrade();

                    if (!TextUtils.isEmpty(currentGrade)) {
                        PreferenceStore.put(mActivity, "userGrade", currentGrade);
                        // Looked up in the dictionary loaded so far. If the dictionary is not
                        // loaded yet, or the code has no grade entry, historyPage is stored as 0.
                        int page = getGradeByDicCode(currentGrade);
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


                // The user-code text is built only on the first reply since the last reset. Later
                // replies in the same cycle leave it unchanged, even if the code changes.
                if (pollCount == 0) {
                    if (user != null) {

                        String userCode = user.getuCode();

                        if (!TextUtils.isEmpty(userCode)) {
                            if (channelType.equals("BH_PHONE_DLS")) {
                                //合作版的用户编号需要过滤字符串 只展示数字
                                String codeName_01 = getString(R.string.user_center_userId_tv_name_01);
                                // The prefix is stripped and parseInt drops leading zeros. For
                                // example, "AGENT000123" shows 123 in yellow. Html.fromHtml
                                // renders the font tag in the support dialog. A non-numeric
                                // remainder throws, and the outer catch restarts polling.
                                int number_quantity = Integer.parseInt(userCode.replace("AGENT", ""));
                                String codeNumber = "<font color=\"#ffff00\">" + number_quantity + "</font>";
                                String codeName_02 = getString(R.string.user_center_userId_tv_name_02);
                                userCodeText = codeName_01 + codeNumber + codeName_02;

                            } else if (userCode.contains("YH")) {
                                String codeName_01 = getString(R.string.user_center_userId_tv_name_01);
                                // Same as above with the "YH" prefix. For example, "YH0042"
                                // becomes 42.
                                int number_quantity = Integer.parseInt(userCode.replace("YH", ""));
                                String codeNumber = "<font color=\"#ffff00\">" + number_quantity + "</font>";
                                String codeName_02 = getString(R.string.user_center_userId_tv_name_02);
                                userCodeText = codeName_01 + codeNumber + codeName_02;
                            } else {
                                String codeName_01 = getString(R.string.user_center_userId_tv_name_01);
                                int number_quantity = Integer.parseInt(userCode.replace("MJ", ""));
                                String codeNumber = "<font color=\"#ffff00\">" + number_quantity + "</font>";
                                String codeName_02 = getString(R.string.user_center_userId_tv_name_02);
                                userCodeText = codeName_01 + codeNumber + codeName_02;
                            }


                        } else {
                            userCodeText = getString(R.string.user_center_userId_tv_name_01) + "    " + getString(R.string.user_center_userId_tv_name_02);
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
                // days comes from DateUtils.daysBetween(today, expiry) and is stored. If parsing
                // fails, days keeps its previous value. With no expiry, 0 is stored.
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
                    days = 0;
                    PreferenceStore.put(mActivity, "days", days);
                }

                bindPhone = phone;
                // A bound phone clears the QR url, which hides the scan hints the next time the
                // bind dialog opens.
                if (TextUtils.isEmpty(phone)) {
                    bindPhoneIconUrl = user.getBindPhoneImageUrl();

                } else {
                    bindPhoneIconUrl = "";
                }

                // Incremented only after the whole reply has been handled, so the count sent with
                // later requests shows how many replies succeeded.
                pollCount++;
            }
        } catch (Exception e) {
            // Any failure above, such as bad JSON, a missing parse result or a non-numeric user
            // code, starts another polling round.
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
     * Cancels the current task and schedules a new one on a new Timer. The first 300 tick comes
     * after 10 s and then one every 10 s. It replaces the 3 s timer, since both use the same
     * fields.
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
     * Same pattern with a 3 s period, posting 800 so that each tick runs a CodePoller round. The
     * bind dialog starts it when it opens.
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
        // The Fun login button has no action. Support, change code and settings each open a
        // dialog. Safety decides between the bind dialog and a toast.
        int id = v.getId();
        if (id == R.id.user_center_v3_imgBtn_fun_login) {
            // No action for the Fun login button.
        } else if (id == R.id.user_center_v3_imgBtn_kf) {
            showDialog(1, R.layout.user_center_v3_kf_dialog);
        } else if (id == R.id.user_center_v3_imgBtn_change_code) {
            showDialog(2, R.layout.user_center_v3_activity_dialog);
        } else if (id == R.id.user_center_v3_imgBtn_safety) {

            // This local days, read from preferences, hides the field. Four cases follow: paying
            // without a phone opens the register tab, paying with a phone shows the long toast,
            // not paying with a phone shows the short toast, and otherwise the login tab opens.
            Integer days = (Integer) PreferenceStore.get(getActivity(), "days", 0);
            if (days > 0 && TextUtils.isEmpty(bindPhone)) {

                showBindPhoneDialog(1);

            } else if (days > 0 && !TextUtils.isEmpty(bindPhone)) {//添加提示（已经绑定了手机号码）
                Toast toast = Toast.makeText(mActivity, "您已经绑定了手机，请去客服中心查看!!!权限丢失，可用手机号码登录找回权限。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (!TextUtils.isEmpty(bindPhone)) {
                Toast toast = Toast.makeText(mActivity, "您已经绑定了手机，请去客服中心查看!!!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                showBindPhoneDialog(2);
            }
        } else if (id == R.id.user_center_v3_imgBtn_setting) {
            showDialog(4, R.layout.user_center_v3_setting_dialog);
        }
    }

    // The privacy and agreement dialogs are MainActivity's, with this channel's company name.
    private void showPrivacyDialog(View view, AlertDialog.Builder builder) {
        MainActivity.showPrivacyPolicy(view, builder, companyName);
    }

    private void showAgreement(View view, AlertDialog.Builder builder) {
        MainActivity.showUserAgreement(view, builder, companyName);
    }

    /**
     * Flags 1, 2, 4, 5 and 6 pick the support, activity, settings, privacy and agreement dialogs.
     * Any other flag inflates the layout and does nothing with it.
     */
    public void showDialog(Integer flag, int layout) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        View view = View.inflate(mActivity, layout, null);
        if (flag == 1) {
            showKfDialog(view, mBuilder);
        } else if (flag == 2) {
            showActivityDialog(view, mBuilder);
        } else if (flag == 4) {
            showSettingDialog(view, mBuilder);
        } else if (flag == 5) {
            showPrivacyDialog(view, mBuilder);
        } else if (flag == 6) {
            showAgreement(view, mBuilder);
        }
    }

    /**
     * apk types containing "Le" ask for the entry keyed by apk and channel. All others ask for the
     * whole "kf_qq_v2" dictionary. The reply goes to showKfPictures as 400.
     */
    public void fetchKfQqConfig()
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String s = null;

                //apk类型含Le时按apk类型和渠道获取客服QQ配置
                if (apkType.contains("Le"))
                {
                    s = ApiRequests.fetchDictionaryEntry("kf_qq_v2", apkType, channelType);
                }
                else
                {
                    s = ApiRequests.fetchDictionary("kf_qq_v2");
                }

                handler.obtainMessage(400, s).sendToTarget();
            }
        });
        t.start();
    }

    //图片显示
    public void showKfPictures(String dataJson)
    {
        // An empty reply hides the picture container. A non-empty one shows it when the list has
        // any entries, but adds a picture only for entries of this apk type, so the container can
        // be visible and empty.
        if (!TextUtils.isEmpty(dataJson))
        {
            try
            {
                DictionaryRes res = JsonParser.fromJson(dataJson, DictionaryRes.class);

                // The array is sized to the whole list. Slots for entries of other apk types stay
                // null.
                ImageView[] kfPictures = new ImageView[res.getResult().size()];
                if (res.getResult().size() > 0)
                {
                    kfPicContainer.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < res.getResult().size(); i++)
                {

                    if (res.getResult().get(i).getApk_type() != null && res.getResult().get(i).getApk_type().equals(apkType))
                    {
                        kfPictures[i] = new ImageView(mActivity);
                        kfPictures[i].setScaleType(ImageView.ScaleType.FIT_XY);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_250), (int) getResources().getDimension(R.dimen.h_270));
                        kfPictures[i].setLayoutParams(lp);
                        kfPictures[i].setPadding((int) getResources().getDimension(R.dimen.w_20), 0, 0, 0);

                        // The pictures cannot take focus or clicks, so D-pad navigation passes
                        // over them.
                        kfPictures[i].setFocusable(false);
                        kfPictures[i].setClickable(false);
                        kfPictures[i].setFocusableInTouchMode(false);

                        // jmgo channels load the special rule appended to a fixed image host.
                        // Other channels load the entry's icon URL directly.
                        if (channelType.contains("jmgo"))
                        {
                            Glide.with(getActivity()).asDrawable().load("http://img.appstore.example" + res.getResult().get(i).getSpecialrule()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(kfPictures[i]);
                        }
                        else
                        {
                            Glide.with(getActivity()).asDrawable().load(res.getResult().get(i).getIcon()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(kfPictures[i]);
                        }

                        kfPicContainer.addView(kfPictures[i]);

                        final ImageView imageView = kfPictures[i];
                        // Long-press saving is set up only on PHONE terminals.
                        if ("PHONE".equals(DeviceInfo.getTerminalType(getActivity())))
                        {
                            kfPictures[i].setOnLongClickListener(new View.OnLongClickListener()
                            {
                                @Override
                                public boolean onLongClick(View v)
                                {
                                    // The bitmap is kept in a field so the dialog callback below
                                    // can reach the image that was long-pressed.
                                    // Null until the picture has loaded (or when its load failed).
                                    bitmap = imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    builder.setItems(saveImageLabels, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int choice)
                                        {
                                            if (choice == 0)
                                            {
                                                // On Android M and later, missing storage permission
                                                // starts request 100 and returns.
                                                // onRequestPermissionsResult then saves the bitmap
                                                // field kept from this press.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                        && PermissionUtils.lacksPermissions(getActivity(), storagePermissions))
                                                {
                                                    requestPermissions(storagePermissions, 100);
                                                }
                                                else
                                                {
                                                    if (bitmap != null)
                                                    {
                                                        saveBitmapToGallery(getActivity(), bitmap);
                                                    }
                                                    else
                                                    {
                                                        Log.e("Tag", "bitmap为空");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    builder.show();
                                    return true;
                                }
                            });
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            kfPicContainer.setVisibility(View.GONE);
        }
    }

    public void fetchSetPriceGrade()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String s = ApiRequests.fetchDictionary("setprice_apk_grade");
                handler.obtainMessage(10093, s).sendToTarget();
            }
        }).start();
    }

    /**
     * 将bitmap保存到相册
     */
    public void saveBitmapToGallery(Context context, Bitmap bitmap)
    {
        // The folder is named after the app and sits in external storage. mkdir creates only that
        // one level.
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!dir.exists())
        {
            dir.mkdir();
        }

        // A name such as the app name followed by 1234567890123.jpg. The millisecond suffix keeps
        // repeated saves from overwriting each other.
        String fileName = getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file))
        {
            // Quality 100 is the highest JPEG quality setting. compress reports a failed write by
            // returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
            {
                throw new IOException("compress failed");
            }
            fos.flush();
        }
        catch (Exception e)
        {
            Log.e("111", "" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
            return;
        }
        //保存图片后发送广播通知更新数据库
        String filePath = file.getAbsolutePath();
        // A failed write ends above with its own toast. A failed MediaStore insert is only logged;
        // the scan broadcast and the toast still run afterwards.
        try
        {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
        }
        catch (FileNotFoundException e)
        {
            Log.e("333", e.getMessage());
            e.printStackTrace();
        }
        // Asks the media scanner to index the written file so it shows in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);

        Toast.makeText(context,"保存成功",Toast.LENGTH_LONG).show();

    }

    /**
     * 客服弹窗：显示用户信息、系统信息和客服图片
     */
    public void showKfDialog(final View view, AlertDialog.Builder builder1)
    {
        // Builds its own dialog from the support layout and ignores the view and builder it is
        // given. kfPicContainer is taken from this layout, so the pictures fetched at the end go
        // into this dialog.
        View layout = View.inflate(mActivity, R.layout.user_center_v3_kf_dialog, null);
        final Dialog dialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth() * 60 / 100;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(layout);

        kfPicContainer = (LinearLayout) layout.findViewById(R.id.user_center_kf_dialog_v3_llayout_kf_pic);
        TextView user_center_kf_dialog_v3_tv_user = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_user);
        TextView user_center_kf_dialog_v3_tv_bind_phone = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_bind_phone);
        TextView user_center_kf_dialog_v3_tv_productName = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_productName);
        TextView user_center_kf_dialog_v3_tv_mytime = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_mytime);
        TextView user_center_kf_dialog_v3_tv_msg = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_msg);

        ImageView user_center_v3_kf_dialog_tv_back = (ImageView) layout.findViewById(R.id.user_center_v3_kf_dialog_tv_back);

        TextView tv_kf_phone_tip = (TextView) layout.findViewById(R.id.tv_kf_phone_tip);

        if ("PHONE".equals(DeviceInfo.getTerminalType(getActivity())))
        {
            tv_kf_phone_tip.setVisibility(View.VISIBLE);
        }

        user_center_kf_dialog_v3_tv_user.setText(Html.fromHtml(userCodeText));

        if (!TextUtils.isEmpty(bindPhone))//用户绑定手机号
        {
            user_center_kf_dialog_v3_tv_bind_phone.setVisibility(View.VISIBLE);
            if (bindPhone.length() > 3 && bindPhone.length() <= 11)
            {
                // For an 11-digit number the middle four digits are masked, for example
                // "12345678901" becomes "123****8901". The masked value is written back into
                // bindPhone, and the next user reply replaces it.
                bindPhone = bindPhone.substring(0, 3) + "****" + bindPhone.substring(7, 11);
                user_center_kf_dialog_v3_tv_bind_phone.setText("手机号：" + bindPhone);
            }
            else
            {
                user_center_kf_dialog_v3_tv_bind_phone.setText("");
                user_center_kf_dialog_v3_tv_bind_phone.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(expireDate))//用户有没有购买
        {
            //yyyy-MM-dd HH:mm:ss

            try
            {
                SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date origin = sformat.parse(expireDate);

                SimpleDateFormat sformat2 = new SimpleDateFormat("yyyy-MM-dd");
                // The short date is written back into expireDate. On the next open, parsing it
                // with the long pattern fails, and the catch keeps the short form shown.
                expireDate = sformat2.format(origin);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            user_center_kf_dialog_v3_tv_productName.setVisibility(View.VISIBLE);
            user_center_kf_dialog_v3_tv_mytime.setVisibility(View.VISIBLE);
            user_center_kf_dialog_v3_tv_productName.setText(getString(R.string.user_center_productName_tv) + payApkName);
            user_center_kf_dialog_v3_tv_mytime.setText(getString(R.string.user_center_mytime_tv_name) + expireDate);
        }
        else
        {
            user_center_kf_dialog_v3_tv_productName.setVisibility(View.GONE);
            user_center_kf_dialog_v3_tv_mytime.setVisibility(View.GONE);
        }
        String ip = "";

        String imei = "";
        String mc = "";

        boolean isTvDevice = DeviceInfo.isPad(getActivity());

        String savedChannelType = (String) PreferenceStore.get(getActivity(), "channel_type", "");

        // When isPad returns false, the IMEI is used as both ids, or the stored "timestamp" value
        // if READ_PHONE_STATE is not granted. Otherwise mc is the device id and imei its MD5
        // digest.
        if (!isTvDevice)
        {
            if (PermissionUtils.lacksPermission(mActivity, Manifest.permission.READ_PHONE_STATE))
            {
                imei = (String) PreferenceStore.get(mActivity, "timestamp", "");
            }
            else
            {
                imei = DeviceInfo.getIMEI(mActivity);
            }
            mc = imei;
        }
        else
        {
            if (savedChannelType.contains("Le"))
            {
                ip = DeviceInfo.getDeviceId(getActivity());
                imei = DeviceUtil.md5(ip);

            }
            else
            {
                ip = DeviceInfo.getDeviceId(getActivity());
                imei = DeviceUtil.md5(ip);
            }
            mc = ip;
            // When the digest equals this one fixed value, both ids are replaced by the stored
            // "timestamp" preference.
            if (imei.equals("5bf960a0a31cdf577d7e2fafe46ed455"))
            {
                imei = (String) PreferenceStore.get(getActivity(), "timestamp", "");
                mc = imei;
            }

        }
        //进行拼接;
        String systemInfo = getString(R.string.app_name) + "/" +
                channelType + "/" +
                DeviceInfo.getAppVersionName(mActivity) + "/" +
                DeviceInfo.getOsVersion() + "/" +
                DeviceInfo.getModel() + "/" +
                mc + "/" +
                imei;
        // oppo channels show only app name, version, OS version and imei. All other channels show
        // the full slash-joined string, which also has channel, model and mc.
        user_center_kf_dialog_v3_tv_msg.setText("系统信息：" + (channelType.contains("MJ_oppo") || channelType.contains("BH_QR_oppo") ? getString(R.string.app_name) + "/" + DeviceInfo.getAppVersionName(mActivity) + "/" + DeviceInfo.getOsVersion() + "/" + imei :
                systemInfo));


        dialog.show();
        user_center_v3_kf_dialog_tv_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        //请求qq客服
        fetchKfQqConfig();
    }

    /**
     * 活动弹窗：兑换码入口与活动入口
     */
    public void showActivityDialog(View view, AlertDialog.Builder builder1)
    {
        // Builds its own dialog and ignores the arguments. The first option opens
        // ChangeCodeActivity, and the second requests activity data, handled as 9999.
        View layout = View.inflate(mActivity, R.layout.user_center_v3_activity_dialog, null);
        final Dialog dialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth() * 60 / 100;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(layout);

        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.user_center_v3_dialog_activity_rg);
        RadioButton rbOne = (RadioButton) layout.findViewById(R.id.user_center_v3_dialog_activity_rBtn_01);
        RadioButton rbTwo = (RadioButton) layout.findViewById(R.id.user_center_v3_dialog_activity_rBtn_02);
        Button btnBack = (Button) layout.findViewById(R.id.user_center_v3_dialog_activity_tv_back);

        ivQrCode = (ImageView) layout.findViewById(R.id.iv_wechat_code);
        btnBack.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            }
        });
        rbOne.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            }
        });
        rbTwo.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            }
        });

        rbOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(mActivity, ChangeCodeActivity.class));
            }
        });

        rbTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadActivityData();
            }
        });

        // Focus starts on back, so an OK press right after the dialog opens closes it rather than
        // choosing an option.
        btnBack.requestFocus();
        dialog.show();

        btnBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * 安全弹窗：按需加载绑定手机图片
     */
    public void showSafetyDialog(View view, AlertDialog.Builder builder1)
    {
        // Uses the view and builder it is given. The QR is loaded when no phone is bound, or when
        // the image has nothing loaded yet.
        ImageView bindPhoneIv = (ImageView) view.findViewById(R.id.user_center_v3_dialog_safety_bind_phone_iv);
        ImageButton changeCodeBtn = (ImageButton) view.findViewById(R.id.user_center_v3_safety_dialog_tv_back);

        if (TextUtils.isEmpty(bindPhone) || bindPhoneIv.getDrawable() == null)
        {
            Glide.with(getActivity()).load(bindPhoneIconUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(bindPhoneIv);
        }

        changeCodeBtn.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus == true)
                {
                    v.setBackgroundResource(R.drawable.item_highlight_11);
                }
                else
                {
                    v.setBackgroundResource(0);
                }
            }
        });
        changeCodeBtn.requestFocus();
        final AlertDialog alertDialog = builder1.create();
        alertDialog.setView(view);
        alertDialog.show();

        changeCodeBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (timerTask != null)
                {
                    timerTask.cancel();
                }
                if (timer != null)
                {
                    timer.purge();
                    timer.cancel();// 不再计划新的任务
                    timer = null;
                }
                // Stops the current timer and resets pollCount to 0, so the next user reply builds
                // the user-code text again.
                pollCount = 0;
                alertDialog.dismiss();
            }
        });
    }

    public void showSettingDialog(View view, Builder mBuilder) {
        // Builds its own dialog. It holds the player-line choice, the change-grade button, the
        // privacy and agreement links, and an exit button shown only on the BH_PHONE_DLS channel.
        View parent = View.inflate(mActivity, R.layout.user_center_v3_setting_dialog, null);
        final Dialog dialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth() * 60 / 100;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(parent);

        RadioGroup rg = parent.findViewById(R.id.user_center_v3_dialog_setting_rg);
        RadioButton rb1 = parent.findViewById(R.id.user_center_v3_dialog_setting_rBtn_01);
        RadioButton rb2 = parent.findViewById(R.id.user_center_v3_dialog_setting_rBtn_02);
        RadioButton rb3 = parent.findViewById(R.id.user_center_v3_dialog_setting_rBtn_03);
        final TextView tv1 = parent.findViewById(R.id.tv_1);
        final TextView tv2 = parent.findViewById(R.id.tv_2);
        final TextView tv3 = parent.findViewById(R.id.tv_3);
        Button btn = parent.findViewById(R.id.user_center_v3_setting_dialog_tv_back);
        final TextView tvPrivacyPolicy = parent.findViewById(R.id.tv_privacy_policy);
        final TextView tvUserAgreement = parent.findViewById(R.id.tv_user_agreement);

        final Button changeGradeButton = parent.findViewById(R.id.btn_change_grade);
        String deviceType = DeviceInfo.getTerminalType(getActivity());
        if (!deviceType.contains("TV")) {
            changeGradeButton.setFocusableInTouchMode(false);
        }

        changeGradeButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeGradeButton.setBackgroundResource(R.drawable.item_highlight_11);
                } else {
                    changeGradeButton.setBackgroundResource(R.color.qr_pay_yellow);
                }
            }
        });
        changeGradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing grade first needs a sign-in. With no stored phone, the dialog opens on
                // the register tab. With one, it opens on login, and a successful sign-in there
                // opens ChangeGradeActivity.
                String phone = (String) PreferenceStore.get(mActivity, "PHONE", "");
                if (TextUtils.isEmpty(phone)) {
                    // Both branches mark a grade change as pending before opening the bind-phone dialog.
                    // Mode 1 is used when no phone is stored and mode 2 when one is.
                    changeGradePending = true;
                    Toast.makeText(mActivity, "请先注册登录，然后切换年级", Toast.LENGTH_SHORT).show();
                    showBindPhoneDialog(1);
                } else {
                    Toast.makeText(mActivity, "请先登录，然后切换年级", Toast.LENGTH_SHORT).show();
                    changeGradePending = true;
                    showBindPhoneDialog(2);
                }
            }
        });

        Button btnExit = parent.findViewById(R.id.btn_exit);
        if (channelType.equals("BH_PHONE_DLS")) {
            btnExit.setVisibility(View.VISIBLE);
            btnExit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns off auto-login, then restarts MainActivity with this channel and apk
                    // type, finishing the current activity.
                    PreferenceStore.put(getActivity(), "autoLogin", false);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("channelType", channelType);
                    intent.putExtra("apkType", apkType);
                    intent.putExtra("isFree", false);
                    intent.putExtra("packageName", getActivity().getPackageName());
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
        } else {
            btnExit.setVisibility(View.GONE);
        }

        int lineType = 0;
        // Line type defaults to 1 on "Le" channels and to 0 elsewhere. Only the label of the
        // stored line is shown, in yellow. A stored value outside 0 to 2 leaves all three labels
        // as laid out.
        if (channelType.contains("Le")) {
            lineType = (Integer) PreferenceStore.get(mActivity, "play_video_line_type", 1);
        } else {
            lineType = (Integer) PreferenceStore.get(mActivity, "play_video_line_type", 0);
        }

        if (lineType == 0) {
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
            tv1.setTextColor(Color.YELLOW);
        } else if (lineType == 1) {
            tv2.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
            tv2.setTextColor(Color.YELLOW);
        } else if (lineType == 2) {
            tv3.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            tv3.setTextColor(Color.YELLOW);
        }

        tvPrivacyPolicy.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.item_highlight_11);
                } else {
                    v.setBackgroundResource(0);
                }
            }
        });
        tvUserAgreement.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.item_highlight_11);
                } else {
                    v.setBackgroundResource(0);
                }
            }
        });
        tvPrivacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(5, R.layout.user_center_v3_privacy_prolicy_dialog);

            }
        });

        tvUserAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(6, R.layout.user_center_v3_privacy_prolicy_dialog);
            }
        });
        btn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        rb1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.item_highlight_11);
                } else {
                    v.setBackgroundResource(0);
                }
            }
        });
        rb2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.item_highlight_11);
                } else {
                    v.setBackgroundResource(0);
                }
            }
        });
        rb3.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.item_highlight_11);
                } else {
                    v.setBackgroundResource(0);
                }
            }
        });
        // A tap that changes the checked button runs both this listener and that button's click
        // listener below. Each writes the same preference value and shows its own toast.
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String toastString = "";
                if (checkedId == R.id.user_center_v3_dialog_setting_rBtn_01) {
                    PreferenceStore.put(mActivity, "play_video_line_type", 0);
                    toastString = "播放器一";
                } else if (checkedId == R.id.user_center_v3_dialog_setting_rBtn_02) {
                    PreferenceStore.put(mActivity, "play_video_line_type", 1);
                    toastString = "播放器二";
                } else if (checkedId == R.id.user_center_v3_dialog_setting_rBtn_03) {
                    PreferenceStore.put(mActivity, "play_video_line_type", 2);
                    toastString = "播放器三";
                }
                Toast.makeText(mActivity, "提醒！已切换为：" + toastString, Toast.LENGTH_LONG).show();
            }
        });

        btn.requestFocus();
        dialog.show();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Besides storing the line type, each button's click updates the visible label and the
        // highlight backgrounds. The checked-change listener does neither.
        rb1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.put(mActivity, "play_video_line_type", 0);
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
                tv1.setTextColor(Color.YELLOW);
                rb1.setBackgroundResource(R.drawable.item_highlight_11);
                rb2.setBackgroundResource(0);
                rb3.setBackgroundResource(0);
                Toast.makeText(mActivity, "提醒！已切换为：" + "播放器一", Toast.LENGTH_LONG).show();
            }
        });

        rb2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.put(mActivity, "play_video_line_type", 1);
                tv1.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
                tv2.setVisibility(View.VISIBLE);
                tv2.setTextColor(Color.YELLOW);
                rb2.setBackgroundResource(R.drawable.item_highlight_11);
                rb1.setBackgroundResource(0);
                rb3.setBackgroundResource(0);
                Toast.makeText(mActivity, "提醒！已切换为：" + "播放器二", Toast.LENGTH_LONG).show();
            }
        });

        rb3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.put(mActivity, "play_video_line_type", 2);
                tv1.setVisibility(View.GONE);
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.VISIBLE);
                tv3.setTextColor(Color.YELLOW);
                rb3.setBackgroundResource(R.drawable.item_highlight_11);
                rb1.setBackgroundResource(0);
                rb2.setBackgroundResource(0);
                Toast.makeText(mActivity, "提醒！已切换为：" + "播放器三", Toast.LENGTH_LONG).show();
            }
        });
    }



    public void startPayment(final Integer number) {
        // This local userId, read from the stored "ID" preference, hides the field. Without it,
        // the app re-registers on a background thread and shows the payment-environment help
        // dialog instead of paying.
        String userId = (String) PreferenceStore.get(getActivity(), "ID", "");
        if (TextUtils.isEmpty(userId)) {
            // No user id yet: request one in the background and explain how to fix the payment setup
            final AppEnterService appEnterService = new AppEnterService(getActivity());
            PreferenceStore.remove(getActivity(), "ID");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    appEnterService.enterApp();
                }
            }).start();

            Builder mBuilder = new Builder(getActivity());
            mBuilder.setTitle("提示");
            mBuilder.setMessage("您的支付环境有问题，请尝试以下方法解决：\n" +
                    "1、点击右边按钮【联系客服】，进入后查看是否正常显示：您是NNN位用户。\n" +
                    "2、如果不能正常显示，尝试退出重新进入，再次查看是否能正常显示；\n" +
                    "3、卸载应用，重新安装，再次查看是否能正常显示；\n\n" +
                    "以上方法都无法解决，请联系客服协调解决。");

            mBuilder.setPositiveButton("确定", null);
            mBuilder.show();
            return;
        }

        // The intent carries the slot number, days as text and the power fields from the last
        // focused or clicked offer. The payment screen returns through onActivityResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), Payment_V2_Activity.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", jsessionId);
                intent.putExtra("number", number);
                String packageName = (String) PreferenceStore.get(getActivity(), "packageName", "");
                intent.putExtra("packageName", packageName);
                intent.putExtra("days", "" + days);
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("orderFrom", "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("power_stage", power_stage);
                intent.putExtra("power_grade", power_grade);
                intent.putExtra("power_subject", power_subject);
                startActivityForResult(intent, ApiConfig.PAYMENT_REQUEST_CODE.intValue());
                // Build.VERSION.SDK is the API level as text. The slide-in animation is applied
                // only when it is above 5.
                if (Integer.valueOf(Build.VERSION.SDK).intValue() > 5) {
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }).start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reacts to a payment return with result code 1866, or to any return for request 1000.
        // getInt gives 0 when "back" is absent, so only an explicit -1 stops the timer and
        // restarts polling.
        if ((requestCode == ApiConfig.PAYMENT_REQUEST_CODE.intValue() && resultCode == 1866) || requestCode == 1000) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Integer back = extras.getInt("back");
                    Log.i("TAG", "back:" + back);
                    if (back.intValue() == -1) {
                        if (this.timerTask != null)
                            this.timerTask.cancel();
                        if (this.timer != null) {
                            this.timer.purge();
                            this.timer.cancel();
                            this.timer = null;
                        }
                        Log.i("TAG", "onActivityResult");
                        restartPolling();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the current timer and resets pollCount. A running poller is not stopped, but its
        // round ends within 500 ms on its own.
        if (this.timerTask != null)
            this.timerTask.cancel();
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
        this.pollCount = Integer.valueOf(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued message and the delayed 1.5 s close from handleAuthResult. Replies
        // from threads still running are then discarded by the isAdded check in handleMessage.
        this.handler.removeCallbacksAndMessages(null);
        if (this.timerTask != null)
            this.timerTask.cancel();
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
        if (this.bitmap != null) {
            this.bitmap = null;
        }
        this.pollCount = Integer.valueOf(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 0 is PERMISSION_GRANTED. The save goes ahead when either the first permission was
            // granted or the app can already write settings. An interrupted request gives no
            // results and counts as cancelled.
            if (grantResults.length == 0 || grantResults[0] != 0 && !Settings.System.canWrite(this.getActivity())) {
                Toast.makeText(this.getActivity(), "您取消了授权！！！", Toast.LENGTH_SHORT).show();
            } else {
                if (this.bitmap != null) {
                    saveBitmapToGallery(this.getActivity(), this.bitmap);
                } else {
                    Log.e("Tag", "bitmap为空");
                }
            }
        }
    }

    /**
     * 跳转至微信app。
     */
    @SuppressLint("WrongConstant")
    public static void openWeChat(Context mContext) {
        try {
            // If WeChat is not installed, getLaunchIntentForPackage returns null and putExtra
            // throws. The catch then shows the not-installed toast.
            Intent intent = mContext.getPackageManager()
                    .getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // diffDevOAuth and wechatScanner are one object, so this removes the listeners of both
        // OAuth flows.
        if (diffDevOAuth != null) {
            diffDevOAuth.removeAllListeners();
            diffDevOAuth.detach();
        }
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        // Polling restarts every time the page resumes, before the base class handles the resume.
        restartPolling();
        super.onResume();
    }


    public void loadActivityData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the apk, the channel, hasPaid and the session, and posts the reply as 9999
                // to handleActivityData.
                String responseJson = ApiRequests.getActivityData(apkType, channelType, hasPaid, jsessionId);

                handler.sendMessage(handler.obtainMessage(9999, responseJson));

            }
        }).start();
    }

    public void handleActivityData(String responseJson) {
        if (TextUtils.isEmpty(responseJson)) {
            return;
        }
        try {
            ActivityDataBean bean = JsonParser.fromJson(responseJson, ActivityDataBean.class);
            if (bean != null) {
                // Result codes 0001 to 0005 each show a toast and stop. Any other code opens
                // TurnActivity. A missing result throws and is only printed.
                if (bean.getResult().equals("0001") || bean.getResult().equals("0002")) {
                    Toast.makeText(mActivity, "暂时无相关活动", Toast.LENGTH_SHORT).show();
                    return;
                } else if (bean.getResult().equals("0003")) {
                    Toast.makeText(mActivity, "活动暂未发布", Toast.LENGTH_SHORT).show();
                    return;
                } else if (bean.getResult().equals("0004")) {
                    Toast.makeText(mActivity, "活动暂未开始", Toast.LENGTH_SHORT).show();
                    return;
                } else if (bean.getResult().equals("0005")) {
                    Toast.makeText(mActivity, "活动已结束", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startActivity(new Intent(mActivity, TurnActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
