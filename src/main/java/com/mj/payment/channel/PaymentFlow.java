/*
 * Drives a purchase from order creation to payment hand-off. insertOrder fetches or reuses a
 * create-order response on a worker thread and posts it to the handler. handleOrderResponse then
 * stores the order fields and, by substring matches on channelType, requests a QR code, fetches
 * WeChat or Alipay app-pay parameters, initialises the Ali TV SDK or starts a channel payment
 * activity. Network calls, the Alipay SDK and the status timer run off the handler's thread, and
 * each result comes back through the handler as message 100, 200, 10001, 10002 or 10003. payType
 * must be set before app-pay parameters are requested.
 */
package com.mj.payment.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.payment.activity.AliPaymentActivity;
import com.mj.payment.activity.DangBeiPaymentActivity;
import com.mj.payment.activity.DoMyBoxPaymentActivity;
import com.mj.payment.activity.FunPaymentActivity;
import com.mj.payment.activity.HuanWPaymentActivity;
import com.mj.payment.activity.LePaymentActivity;
import com.mj.payment.activity.PaymentPageActivity;
import com.mj.payment.activity.ShaFaPaymentActivity;
import com.mj.payment.activity.XiaoMiPaymentActivity;
import com.mj.payment.manager.prefs.PrefsStore;
import com.mj.payment.pojo.AliPayResult;
import com.mj.payment.pojo.ToWxpay;
import com.mj.sdk.api.ApiRequests;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yunos.tv.apppaysdk.business.AppPaySDK;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orchestrates the payment workflow (order creation, QR rendering, channel-activity launch)
 * across multiple payment channels.
 */
public class PaymentFlow {
    // Activity request/result codes.
    public static final Integer PAY_REQUEST_CODE = 0x74A;
    public static final Integer LOGIN_REQUEST_CODE = 0x3E8;
    public static final Integer LOGIN_RESULT_CODE = 0x3E9;

    private String apkType = "";
    /**
     * Matched by substring throughout, so one value can feed several steps. For example, a type
     * containing both "BH_TV_" and "XiaoMi" stores the XiaoMi app id and then starts
     * XiaoMiPaymentActivity.
     */
    private String channelType = "";
    private String productId;              // product being purchased
    private boolean isPaying = false;
    private Integer lastErrorCode = 0;
    private boolean isLoginRequired = false;
    private boolean autoPoll = true;

    private Activity mActivity;
    private Fragment fragment;
    private Timer payPollTimer;
    /**
     * Read only when app-pay parameters come back. "wxPay" and "aliPay" are the only values that
     * lead to a payment; any other value drops the answer.
     */
    public String payType = "";

    private String productName;
    private String orderPrice;
    private String orderCode;

    private ImageView qrCodeView;
    private boolean isQrMode = false;
    /**
     * Three product-to-response cache slots that insertOrder uses for channels other than XiaoMi,
     * Ali, HuanW and WangSu. An empty id marks a free slot.
     */
    private String firstCachedProductId = "";
    private String secondCachedProductId = "";
    private String thirdCachedProductId = "";
    private String firstCachedRequest = "";
    private String secondCachedRequest = "";
    private String thirdCachedRequest = "";

    private String packageName;
    private String jsessionId = "";

    // HuanW channel fields
    private String huanWAppPayKey;
    private String huanWNotifyUrl;

    // ShaFa channel fields
    private String shaFaNotifyUrl;

    // XiaoMi channel fields
    private String xiaoMiAppId;

    // AliTV channel fields
    private String aliTvNotifyUrl;

    private String serverAppId;
    private String serverAppKey;
    private String aliTvAppKey;
    private String aliTvAppSecret;

    /**
     * Set from a create-order response with code "0000". requestWxPayParams reads it, so it is
     * null until such a response has been handled.
     */
    public String orderId;

    /** Handles all async callbacks from the network threads and alipay SDK. */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    // order insertion completed
                    String JSONStr = (String) message.obj;
                    handleOrderResponse(JSONStr);
                    break;
                case 200:
                    // QR code generation completed
                    showQrCode((String) message.obj);
                    break;
                case 10001:
                    // polling timer tick — WeChat pay error code read from preferences
                    Integer errorCode = (Integer) message.obj;
                    // The stored code is 100 when nothing was stored, the default that
                    // schedulePayStatusCheck passes. Only a stored 0 reports result -1 to
                    // PaymentPageActivity and writes 0 back to the preference.
                    if (errorCode != 100 && errorCode == 0) {
                        PaymentPageActivity.setPayResult(-1);
                        PrefsStore.put(mActivity, "WXPayErrorCode", 0);
                    }
                    // Any tick handled here cancels the timer and clears the field. A later
                    // schedulePayStatusCheck then builds a fresh Timer instead of scheduling onto
                    // a cancelled one, which Timer rejects.
                    if (payPollTimer != null) {
                        payPollTimer.cancel();
                        payPollTimer = null;
                    }
                    break;
                case 10002:
                    // Ali pay result
                    Map<String, String> aliRes = (Map<String, String>)message.obj;
                    handleAliPayResult(aliRes);
                    break;
                case 10003:
                    // app pay params received
                    handleAppPayResult((String) message.obj);
                    break;
            }
        }
    };

    public PaymentFlow(Activity activity, Fragment fragment, ImageView qrCodeView, String productId, String apkType, String channelType, String packageName, String jsessionId) {
        this.mActivity = activity;
        this.fragment = fragment;
        this.qrCodeView = qrCodeView;
        this.productId = productId;
        this.apkType = apkType;
        this.channelType = channelType;
        this.packageName = packageName;
        this.jsessionId = jsessionId;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Runs the create-order request on a new thread and posts the response text to the handler as
     * message 100. That text may be null or a cached string.
     */
    public void insertOrder() {
        new Thread(new Runnable() {
            String JSONStr;

            @Override
            public void run() {
                // These four channels never read or fill the cache, so each call creates a new
                // server order.
                if(channelType.contains("XiaoMi") || channelType.contains("Ali")
                        || channelType.contains("HuanW") || channelType.contains("WangSu")) {
                    // these channels always create a new order
                    JSONStr = ApiRequests.insertOrder(productId, apkType, channelType, "", "", "0", jsessionId, "", (String)PrefsStore.get(mActivity, "apk_type_product_center", ""), "0");
                } else {
                    // other channels reuse the cached response for up to three products
                    if(firstCachedProductId.equals(productId) ||
                            secondCachedProductId.equals(productId) || thirdCachedProductId.equals(productId)) {
                        // Example: with slots one to three holding products p1, p2 and p3, a
                        // request for p2 reuses the second slot's stored response, including its
                        // orderId, without a network call.
                        if(firstCachedProductId.equals(productId)) {
                            JSONStr = firstCachedRequest;
                        } else if(secondCachedProductId.equals(productId)) {
                            JSONStr = secondCachedRequest;
                        } else {
                            JSONStr = thirdCachedRequest;
                        }
                    } else {
                        JSONStr = ApiRequests.insertOrder(productId, apkType, channelType, "", "", "0", jsessionId, "", (String)PrefsStore.get(mActivity, "apk_type_product_center", ""), "0");
                        String code = null;
                        try {
                            // A null or non-JSON response leaves code null. That counts as a
                            // failure below and is not cached.
                            code = new JSONObject(JSONStr).optString("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Slots fill in order, first to third, with answers that made an order
                        // ("0000"). Once all three hold products, a fourth product is fetched every
                        // time and never cached.
                        if(!"0000".equals(code)) {
                            // a failed or refused answer is not kept, so the next request asks again
                        } else if(firstCachedProductId.equals("")) {
                            firstCachedProductId = productId;
                            firstCachedRequest = JSONStr;
                        } else if(secondCachedProductId.equals("")) {
                            secondCachedProductId = productId;
                            secondCachedRequest = JSONStr;
                        } else if(thirdCachedProductId.equals("")) {
                            thirdCachedProductId = productId;
                            thirdCachedRequest = JSONStr;
                        }
                    }
                }
                Log.d("TAGinsertOrder", JSONStr + "");
                handler.sendMessage(handler.obtainMessage(100, JSONStr));
            }
        }).start();
    }

    /** Parses the create-order response and extracts channel-specific fields, launches the payment activity for TV channels and starts polling. */
    private void handleOrderResponse(String JSONStr) {
        // A null or empty response skips parsing but still reaches schedulePayStatusCheck at the
        // end.
        if (!TextUtils.isEmpty(JSONStr)) {
            try {
                JSONObject jsonObject = new JSONObject(JSONStr);

                // An "unlogined" key is checked before the code, so such a response only shows the
                // toast.
                if(jsonObject.has("unlogined")) {
                    UiHelper.showToast(mActivity, "订单异常!", true);
                } else if (TextUtils.equals("0000", jsonObject.getString("code"))) {
                    Log.d("TAGCHANNELTYPE", "if");

                    // getString throws JSONException when a key is missing. That skips every later
                    // step in this block, including the activity launch, but polling below still
                    // starts.
                    orderId = jsonObject.getString("orderId");
                    orderPrice = jsonObject.getString("orderPrice");
                    orderCode = jsonObject.getString("orderCode");
                    productName = jsonObject.getString("productName");

                    // Branches are tested in order and only the first match runs. For example, a
                    // type containing both "HuanW" and "Ali" stores only the HuanW fields.
                    if (channelType.contains("BH_QR")) {
                        if(DeviceUtil.shouldUseQrPay(mActivity)) {
                            requestOneQrCode(orderId);
                        }
                    } else if (channelType.contains("HuanW")) {
                        huanWAppPayKey = jsonObject.getString("huanW_appPayKey");
                        huanWNotifyUrl = jsonObject.getString("huanW_notify_url");
                    } else if (channelType.contains("ShaFa")) {
                        shaFaNotifyUrl = jsonObject.getString("shafa_notify_url");
                    } else if (channelType.contains("XiaoMi")) {
                        xiaoMiAppId = jsonObject.getString("appId");
                    } else if (channelType.contains("Le")) {
                    } else if(channelType.contains("Ali")) {
                        aliTvNotifyUrl = jsonObject.getString("ali_tv_notify_url");
                        initAliSdk(jsonObject.getString("ali_tv_app_key"), jsonObject.getString("ali_tv_app_secret"));
                    } else if (channelType.contains("BH_PHONE_")) {
                        if(DeviceUtil.shouldUseQrPay(mActivity)) {
                            requestOneQrCode(orderId);
                        } else {
                            requestWxPayParams();
                        }
                    }

                    // TV and DangBei channels launch the payment activity
                    if(channelType.contains("BH_TV_") || channelType.contains("DB_")) {
                        // startPaymentActivity picks the activity by other substrings, so the type
                        // also needs one of them (e.g. "BH_TV_ShaFa"), or nothing starts.
                        startPaymentActivity();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every response, failed or empty ones included.
        schedulePayStatusCheck();
    }

    /** Asks the backend for pay params (WeChat or Alipay) based on the selected pay type. */
    public void requestWxPayParams() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts the raw answer as message 10003, and handleAppPayResult routes it by
                // payType.
                String appPayBack = ApiRequests.requestAppPay(orderId, payType, (String)PrefsStore.get(mActivity, "wxpayApkType", ""));
                handler.sendMessage(handler.obtainMessage(10003, appPayBack));
            }
        }).start();
    }

    public void handleAppPayResult(String JSONStr) {
        if (!TextUtils.isEmpty(JSONStr)) {
            Log.d("TAGappPayBack", "" + JSONStr);
            if (payType.equals("wxPay")) {
                payWithWeChat(JSONStr);
            } else if (payType.equals("aliPay")) {
                payWithAlipay(JSONStr);
            }
        }
    }

    public void payWithWeChat(String JSONStr) {
        try {
            JSONObject jsonObject = new JSONObject(JSONStr);

            if (jsonObject.has("toWxpay")) {
                // JsonParser maps the nested "toWxpay" string onto a ToWxpay object whose values
                // fill the PayReq below.
                ToWxpay toWxpay = JsonParser.fromJson(jsonObject.getString("toWxpay"), ToWxpay.class);
                // Created with a null app id, then registered with the server-supplied app id
                // before the request is sent.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(mActivity, null);

                if (checkWeChatAvailable(wxApi)) {
                    wxApi.registerApp(toWxpay.getAppid());
                    PayReq wxPayRequest = new PayReq();
                    wxPayRequest.appId = toWxpay.getAppid();
                    wxPayRequest.partnerId = toWxpay.getPartnerid();
                    wxPayRequest.prepayId = toWxpay.getPrepayid();
                    wxPayRequest.packageValue = toWxpay.getPackages();
                    wxPayRequest.nonceStr = toWxpay.getNoncestr();
                    wxPayRequest.timeStamp = toWxpay.getTimestamp();
                    wxPayRequest.sign = toWxpay.getSign();
                    // sendReq hands the request to the WeChat app. This class sees the outcome
                    // only through the "WXPayErrorCode" preference that schedulePayStatusCheck
                    // reads.
                    wxApi.sendReq(wxPayRequest);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Verifies the WeChat app is installed and supports in-app payment. */
    public boolean checkWeChatAvailable(IWXAPI wxApi) {
        try {
            // Installation is checked before the supported API level, so a missing app shows the
            // install toast rather than the version toast.
            if(!wxApi.isWXAppInstalled()) {
                Toast.makeText(mActivity, "未检测到微信客户端，请安装微信客户端！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                Toast.makeText(mActivity, "您安装的微信版本不支持支付!", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "请安装或升级微信客户端!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Starts a 3-second repeating timer that checks WeChat payment result; sends error code back to handler. */
    public void schedulePayStatusCheck() {
        // An existing timer is reused, so a second call before a tick cancels it adds another
        // 3-second task to the same timer.
        if(payPollTimer == null) {
            payPollTimer = new Timer();
        }
        payPollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 100 is returned when no code is stored, and the handler treats it as nothing to
                // report.
                Integer errorCode = (Integer) PrefsStore.get(mActivity, "WXPayErrorCode", 100);
                handler.sendMessage(handler.obtainMessage(10001, errorCode));
            }
        }, 0, 3000);
    }

    public void payWithAlipay(String JSONStr) {
        try {
            JSONObject jsonObject = new JSONObject(JSONStr);

            if(jsonObject.has("aliPayInfo")) {
                // Declared final so the worker Runnable can capture it.
                final String aliPayInfo = jsonObject.getString("aliPayInfo");
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(mActivity);
                        // payV2 blocks until the Alipay flow ends, so it runs on its own thread.
                        // true asks the SDK to show its loading view.
                        Map<String, String> result = alipay.payV2(aliPayInfo, true);

                        Message msg = new Message();
                        msg.what = 10002;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAliPayResult(Map<String, String> resultMap) {
        AliPayResult payResult = new AliPayResult(resultMap);
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();

        // Only resultStatus "9000" counts as success. Every other status, including null from a
        // map without it, shows the failure toast.
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void initAliSdk(String appKey, String appSecret) {
        // Called from handleOrderResponse with the key and secret read from an Ali channel's order
        // response.
        AppPaySDK.init(mActivity.getApplication(), appKey, appSecret);
    }
    
    /** Bundles channel-specific extras and starts the matching payment activity for TV. */
    public void startPaymentActivity() {
        Log.d("TAGCHANNELTYPE", "intent");
        // Stays null when no branch below matches, which ends the method before anything starts.
        Class paymentActivity = null;
        Intent paymentIntent = new Intent();
        paymentIntent.putExtra("apkType", apkType);
        paymentIntent.putExtra("channelType", channelType);
        paymentIntent.putExtra("orderId", orderId);
        paymentIntent.putExtra("productId", productId);
        paymentIntent.putExtra("productName", productName);
        paymentIntent.putExtra("orderPrice", orderPrice);
        paymentIntent.putExtra("orderCode", orderCode);
        Log.d("TAGtoIntent", channelType);

        // Checked first, so a type containing "DB_" goes to DangBeiPaymentActivity even if it also
        // names another channel.
        if(channelType.contains("DangBei") || channelType.contains("DangBei_dz") || channelType.contains("DB_")) {
            paymentIntent.putExtra("JSESSIONID", jsessionId);
            paymentActivity = DangBeiPaymentActivity.class;
            Log.d("TAGCHANNELTYPE", "DangBei");
        } else if(channelType.contains("HuanW")) {
            Log.d("TAGtoIntent", channelType);
            paymentActivity = HuanWPaymentActivity.class;
            paymentIntent.putExtra("huanWAppPayKey", huanWAppPayKey);
            paymentIntent.putExtra("huanWNotifyUrl", huanWNotifyUrl);
        } else if(channelType.contains("doMyBox")) {
            paymentActivity = DoMyBoxPaymentActivity.class;
            paymentIntent.putExtra("packageName", packageName);
        } else if(channelType.contains("ShaFa")) {
            paymentActivity = ShaFaPaymentActivity.class;
            paymentIntent.putExtra("shaFaNotifyUrl", shaFaNotifyUrl);
        } else if(channelType.contains("Fun")) {
            paymentActivity = FunPaymentActivity.class;
            paymentIntent.putExtra("packageName", packageName);
            paymentIntent.putExtra("JSESSIONID", jsessionId);
        } else if(channelType.contains("XiaoMi")) {
            paymentActivity = XiaoMiPaymentActivity.class;
            paymentIntent.putExtra("xiaoMiAPPId", xiaoMiAppId);
        } else if(channelType.contains("Le")) {
            paymentActivity = LePaymentActivity.class;
        } else if(channelType.contains("Ali")) {
            paymentActivity = AliPaymentActivity.class;
            paymentIntent.putExtra("ali_tv_notify_url", aliTvNotifyUrl);
        }

        // A channel with no payment activity of its own (no branch matched) starts nothing.
        if (paymentActivity == null) {
            return;
        }
        paymentIntent.setClass(mActivity, paymentActivity);
        // With a fragment, the result returns to the fragment's onActivityResult under
        // PAY_REQUEST_CODE; otherwise it returns to the Activity's.
        if(fragment != null) {
            fragment.startActivityForResult(paymentIntent, PAY_REQUEST_CODE);
        } else {
            mActivity.startActivityForResult(paymentIntent, PAY_REQUEST_CODE);
        }
    }

    /**
     * The parameter shadows the orderId field. The worker posts the raw answer as message 200 for
     * showQrCode.
     */
    public void requestOneQrCode(final String orderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String oneQrCode = ApiRequests.createOneQrCode(orderId, apkType, channelType, jsessionId);
                handler.sendMessage(handler.obtainMessage(200, oneQrCode));
            }
        }).start();
    }

    public void showQrCode(String oneQr) {
        if (!TextUtils.isEmpty(oneQr)) {
            try {
                JSONObject jsonObject = new JSONObject(oneQr);
                // Loads the image at "oneqr_code_url" into qrCodeView, caching both source and
                // decoded image on disk. A missing key only logs the JSONException.
                Glide.with(mActivity)
                        .asDrawable()
                        .load(jsonObject.getString("oneqr_code_url"))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .into(qrCodeView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
