/*
 * Runs a purchase screen that loads a price list, creates an order on the server for the shown
 * price, and then lets the user pay. Depending on channelType and authorization, payment happens
 * in one of three ways: a QR code drawn on the page, an in-app WeChat or Alipay request, or a
 * channel payment activity started for a result. Background threads and Timer tasks call
 * ApiRequests and post each response to the single handler, keyed by message.what; the handler
 * runs the matching on* method on the UI thread. A normal run goes onCreate, priceListLoader,
 * onPriceListLoaded, requestOrder, onOrderCreated, a QR or channel setup, startOrderPolling,
 * onPollResult and finally onPaymentResult, which shows the success view. pollTimer is shared by
 * order polling, WeChat error polling and the bind dialog's timer, and the static workerThread is
 * shared by both short-burst pollers. PHONE channels without a bound phone show the bind-phone
 * dialog first, and prices load only after a successful bind.
 */
package com.mj.payment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chinanetcenter.wspay.WsPaySdk;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.mj.payment.R;
import com.mj.payment.channel.ChannelMapper;
import com.mj.payment.channel.DateUtil;
import com.mj.payment.channel.DeviceUtil;
import com.mj.payment.channel.JsonParser;
import com.mj.payment.channel.QrCodeUtil;
import com.mj.tv.appstore.support.CountDownButtonTimer;
import com.mj.payment.channel.UiHelper;
import com.mj.payment.manager.prefs.PrefsStore;
import com.mj.sdk.api.ApiRequests;
import com.mj.payment.pojo.AliPayResult;
import com.mj.payment.pojo.SetPriceApk;
import com.mj.payment.pojo.SetPriceApkV2;
import com.mj.payment.pojo.SetPriceRes;
import com.mj.payment.pojo.SetPriceResV2;
import com.mj.payment.pojo.ToWxpay;
import com.mj.tv.appstore.pojo.CodeCallBackBean;
import com.mj.tv.appstore.pojo.User;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mitv.client.MitvClient;
import com.xiaomi.mitv.entity.OrderInfoParam;
import com.yunos.tv.apppaysdk.business.AppPaySDK;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.newtv.ottsdk.NewtvSdk;
import tv.newtv.ottsdk.common.NTException;

/**
 * loadImage, width, height, payResult and RESULT_CODE are not declared here, so they are inherited
 * from BaseActivity; payResult is what onBackPressed returns to the caller under "back".
 */
public class Payment_V2_Activity extends BaseActivity {

	/**
	 * One Timer carries every periodic task: the 2 s order checks, the 3 s WeChat error checks and
	 * the 3 s dialog ticks. Cancelling it stops all of them at once. Every place that cancels it
	 * also sets it to null, so the next scheduler creates a fresh Timer, because a cancelled Timer
	 * rejects new tasks.
	 */
	private Timer pollTimer;
	/**
	 * Index of the price shown at start, from the "number" extra. It also selects the stub
	 * inflated in initViews (0 gives the year layout, anything else the month layout) and the
	 * entry taken from the result list.
	 */
	private int number = 0;

	// 用户渠道类型
	private String apkType = "", channelType = "", jsessionId = "";
	/**
	 * Payment card value from the "card" extra; it is only forwarded to DangBeiPaymentActivity.
	 */
	private String cardNumber;
	private String packageName;
	private boolean isOpenPayment = false;
	/**
	 * Remaining VIP days. It comes from the "days" extra and is refreshed by onUserInfoLoaded. It
	 * offsets the expiry date shown on success and feeds the XiaoMi over-365-day check in
	 * onKeyDown.
	 */
	private Integer vipDays = 0;
	private String orderFrom;
	private String entityId;
	/**
	 * Sent with insertOrder; requestOrder resets it to "0" for every product id except
	 * "set_apk_1_1".
	 */
	private String privilege = "0";
	private String logsId = "";

	// 支付参数
	private String orderId, orderCode;
	private String orderPrice, productId, productName;

	// 操作标记参数
	private boolean orderDone = false;
	/**
	 * From ChannelMapper.isAuthorized. When false, applyProductDisplay wires in-page WeChat and
	 * Alipay buttons; when true, it uses QR hints or a channel activity launch.
	 */
	private boolean isAuthorized = false;
	/**
	 * Index of the price after navigation. Left adds pageCount - 1 instead of subtracting 1, so
	 * the value stays non-negative before switchProductView reduces it modulo pageCount. For
	 * example, with 3 prices at index 0, LEFT gives 0 - 1 + 3 = 2, and 2 % 3 = 2.
	 */
	private Integer currentIndex = 0;
	/**
	 * Either "wxPay" or "aliPay", set by the pay button click before requestPayUrl;
	 * onPayUrlReceived reads it to choose which SDK flow to start.
	 */
	private String payMethod = "";
	// 当前显示页面的标记
	private int viewMode = 0;
	/**
	 * Counts user-info responses. It is sent to fetchUserReload as a string and reset to 0 in
	 * onDestroy.
	 */
	private Integer pollCount = 0;
	/**
	 * Mode argument passed to WsPaySdk.init for WangSu channels.
	 */
	private Integer wsPaySdkMode = 1;
	// 控件引用
	private ViewStub yearProductsStub, monthProductsStub;
	/**
	 * These view fields are re-pointed by bindYearViews or bindMonthViews to whichever stub's
	 * views are currently inflated, so they must be rebound after every layout switch.
	 */
	private ImageView currentProductImageView, nextProductImageView;
	private ImageView productLogoImageView;
	private TextView productTimeTextView;
	private ImageView bgImageView, payTypeLogoView;
	private ImageView wxPayButtonView, aliPayButtonView, payHintView;
	private LinearLayout qrContainer;
	private ImageView wechatQrView, alipayQrView;

	/**
	 * Null until onPaymentResult succeeds. Enter, tap and the huawei button treat a non-null value
	 * as "payment finished" and close the screen instead of paying again.
	 */
	private ViewStub orderSuccessStub;
	private ImageView successBgView, successIconView;
	private TextView successTimeTextView;

	/**
	 * Duration of the selected product in days, parsed from getDeadline; onKeyDown adds it to
	 * vipDays.
	 */
	private int deadlineDays = 0;

	// 用户信息轮询
	private OrderStatusPoller orderStatusPoller = new OrderStatusPoller();
	// 轮询线程
	private static Thread workerThread;

	/**
	 * The V1 list drives moveSelection, onTouchEvent and applyPriceAt, and the V2 list is only
	 * used by onPriceListV2Loaded; onPaymentResult reads selectedPriceApk for the success view.
	 */
	private SetPriceRes priceResponse;
	private SetPriceApk selectedPriceApk;
	private SetPriceResV2 priceResponseV2;
	private SetPriceApkV2 selectedPriceApkV2;

	private HashMap<String, Object> priceItemMap;
	private List<HashMap<String, Object>> priceItemMaps = null;

	// 支付渠道相关参数
	private String shafaNotifyUrl, xiaomiAppId, payInfoA, payInfoB;
	private String huanWAppPayKey, huanWNotifyUrl;
	private String coocaaAppCode, coocaaNotifyUrl;
	private String aliTvNotifyUrl, wangSuAppKey, wangSuNotifyUrl;
	private String newtvKey, newtvSecret, newtvNotifyUrl, newtvChannelCode;
	private String lenovoNotifyUrl = "";
	private boolean isAuthorizeOrder = true;

	private boolean flagB = false;
	// 绑定手机
	private String bindPhoneImageUrl = "";
	/**
	 * Written by the checkQrUrlStatus thread and read back when the toast text is composed.
	 */
	int httpResponseCode;
	private ImageView loginQrView, qrCodeView;
	private TextView tipBackTextView, tipBackTextView2;
	String httpResponseMessage = "";
	/**
	 * Read from preferences "u_code" and "PHONE" in onCreate. An empty boundPhone on a PHONE
	 * channel opens the bind dialog before any price request.
	 */
	private String userId = "", boundPhone = "";
	/**
	 * Id polled by CodeCallBackPoller; set from the user info in onUserInfoLoaded.
	 */
	private String codeCallBackId;
	private Dialog mDialog;
	/**
	 * Active bind-dialog tab: 1 register, 2 login, 3 forgot password. It chooses which fields
	 * btn_confirm validates, the operatetype sent, and which tip text receives server messages.
	 */
	private int loginTabIndex = 0;
	/**
	 * Gates the "scan success" toast so that state 1 from the code poller is announced once, until
	 * state 2 or the back button sets it true again.
	 */
	private boolean dialogEnabled = true;
	private String power_stage = "";
	private String power_grade = "";
	private String power_subject = "";
	/**
	 * Defaults to "0"; replaced by the selected price's auto-renew value when that is non-null,
	 * sent with insertOrder, and forwarded to DangBei as "autoPay".
	 */
	private String autoRenew = "0";

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. Every background result in this class arrives here, and message.what selects the on*
	 * method that handles it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 200:
					onUserInfoLoaded((String)msg.obj);
					break;
				case 10000:
					onPollResult((String)msg.obj);
					break;
				case 1:
					onPriceListLoaded((String) msg.obj);
					break;
				case 2:
					onOrderCreated((String) msg.obj);
					break;
				case 10003:
					onPayUrlReceived((String) msg.obj);
					break;
				case 4:
					onOneQrLoaded((String) msg.obj);
					break;

				// Posted every 3 s by startWxErrorPolling with the "WXPayErrorCode" preference
				// (default 100). The value 100 means nothing to do, and values other than 0 are
				// ignored. On 0, the preference is put back to 100 so the next tick does not
				// repeat, the shared timer is cancelled (which also stops this 3 s task), and
				// order polling restarts on a new timer.
				case 10001:
					int pollAction = (Integer) msg.obj;
					if (pollAction != 100) {
						if(pollAction == 0) {
							PrefsStore.put(Payment_V2_Activity.this, "WXPayErrorCode", 100);
							if (pollTimer!=null) {
								pollTimer.cancel();
								pollTimer = null;
							}
							startOrderPolling(orderId);
						}
					}
					break;
				case 10002:
					Map<String, String> payResult = (Map<String, String>) msg.obj;
					onAliPayResult(payResult);
					break;

				case 10086:
					onQrCodeLoaded((String) msg.obj);
					break;

				case 10089:
					onBindResult((String) msg.obj);
					break;

				case 10088:
					onVerifyCodeResult((String) msg.obj);
					break;

				case 900:
					onScanCodeResult((String) msg.obj);
					break;

				case 10090:
					onPriceListV2Loaded( (String) msg.obj);
				break;

				// Sent every 3 s by the task from resetDialogTimer while the bind dialog is open;
				// each tick starts one short code-callback polling burst.
				case 800:
				{
					Log.i("TAG", "3秒刷新一次!");
					startCodePoller();
				}
					break;
				case 10087:
					String result = (String) msg.obj;
					onShortkeyQrLoaded(result);
					break;
				// Both are posted by checkQrUrlStatus: 4321 carries "code  message" for a non-200
				// reply, and 1234 carries the exception text.
				case 1234:
				case 4321:
					result = (String) msg.obj;
					Toast.makeText(Payment_V2_Activity.this, result, Toast.LENGTH_LONG).show();
					break;

				// Response to requestPayRecord. On "SUCCESS" it shows the two-QR container, starts
				// order polling and draws the code_url QR with a centre logo into the Alipay or
				// WeChat view chosen by pay_str. Any other return_code shows return_msg. Each
				// successful reply schedules one more 2 s task on pollTimer.
				case 789:
					result = (String) msg.obj;
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jb = new JSONObject(result);
							if (jb.has("return_code")) {
								if (jb.getString("return_code").equals("SUCCESS")) {
									qrContainer.setVisibility(View.VISIBLE);
									startOrderPolling(orderId);
									if (jb.getString("pay_str").equals("alipay")) {
										Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_alipay);
										alipayQrView.setImageBitmap(QrCodeUtil.createQrCode(jb.getString("code_url"), 250, 250, logo));
										logo.recycle();
									}else if (jb.getString("pay_str").equals("wxnative")) {
										Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wechat);
										wechatQrView.setImageBitmap(QrCodeUtil.createQrCode(jb.getString("code_url"), 250, 250, logo));
										logo.recycle();
									}

								}else {
									Toast.makeText(Payment_V2_Activity.this,jb.getString("return_msg") , Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					 break;
			}
		};
	};

	// 价格列表加载
	Runnable priceListLoader = new Runnable() {

		@Override
		public void run() {
			String message = ApiRequests.fetchProductDetail(apkType,channelType);
			handler.sendMessage(handler.obtainMessage(1, message));
		}
	};

	@SuppressWarnings("unchecked")
	private void onPriceListV2Loaded(String message) {
		Log.e("aaaaaaaa","pay10"+power_grade+" "+power_stage+" "+power_subject+message+power_grade+"==");
		Log.e("aaaaaaaaaaaaaaapay14",DeviceUtil.getDeviceType(this)+"====");
		if (!TextUtils.isEmpty(message)) {
			try {
				priceResponseV2 = JsonParser.fromJson(message,SetPriceResV2.class);
				List<SetPriceApkV2> gradeProducts = new ArrayList<SetPriceApkV2>();
				if (priceResponseV2==null || priceResponseV2.getResult()==null || priceResponseV2.getResult().size()<=0){
					Log.e("aaaaaapay12","setrocev2 is null");
				}else {
					Log.e("aaaaaaaaapay11",priceResponseV2.getResult().size()+"====");
					for (int j = 0; j < priceResponseV2.getResult().size(); j++) {
						if (priceResponseV2.getResult().get(j).getPower_grade().equals(power_grade)) {
							gradeProducts.add(priceResponseV2.getResult().get(j));
						}
					}
					Log.e("aaaaaaaaaay13",gradeProducts.size()+"===");
					priceResponseV2.setResult(gradeProducts);
				}

				selectedPriceApkV2 = priceResponseV2.getResult().get(number);
				loadImage(bgImageView, selectedPriceApkV2.getSetprice_entity_picture());
				deadlineDays = Integer.parseInt(selectedPriceApkV2.getDeadline());
				loadImage(payTypeLogoView, selectedPriceApkV2.getChannel_logo_prcture());

				if (apkType.contains("xx_tb_rjb")&&channelType.contains("XiaoMi")) {
					applyProductDisplay(selectedPriceApkV2.getApk_long_logo(), productTimeTextView,  selectedPriceApkV2.getDeadline());
				}else	if (apkType.contains("xx_tb_rjb")||apkType.contains("xx_tb_3in1")||apkType.contains("yey_yy")|| apkType.contains("xx_tb_rjb_dsl")) {
					applyProductDisplay(selectedPriceApkV2.getSetprice_icon(), productTimeTextView,   selectedPriceApkV2.getDeadline());
				} else {
					if (channelType.contains("XiaoMi") ) {
						applyProductDisplay(selectedPriceApkV2.getApk_long_logo(), productTimeTextView,  selectedPriceApkV2.getDeadline());
					}else if ("PAD".equals(DeviceUtil.getDeviceType(Payment_V2_Activity.this))&&!"BH_TV_lenovo".equals(channelType)&&channelType.contains("PHONE")){
						applyProductDisplay(selectedPriceApkV2.getV3_setprice_apk_course_picture(), productTimeTextView,  selectedPriceApkV2.getDeadline());
					}else {
						applyProductDisplay(selectedPriceApkV2.getV2_setprice_apk_big_prcture(), productTimeTextView,   selectedPriceApkV2.getDeadline());
					}
				}
				// Preview index wraps around. With 3 prices, number 0 previews 1 and number 2
				// previews 0; with a single price no preview is loaded.
				int pageCount = priceResponseV2.getResult().size();
				Integer nextIndex = 1;
				if (pageCount > 1) {
					if (number + 1 == pageCount) {
						nextIndex = 0;
					} else {
						nextIndex = number + 1;
					}
					loadImage(nextProductImageView,
							priceResponseV2.getResult().get(nextIndex).getSetprice_apk_small_prcture());
				}
				requestOrder(selectedPriceApkV2.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs even when the message was empty or parsing failed, so WeChat error polling starts
		// in every case.
		startWxErrorPolling();
	}

	@SuppressWarnings("unchecked")
	public void onOneQrLoaded(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				// 显示二维码
				Glide.with(this).asDrawable().
						load(jsonObject.getString("oneqr_code_url")).
						error(R.drawable.turn_x).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(productLogoImageView);

				startOrderPolling(orderId);
				if (channelType.equals("MJ_kuyu")) {
					String oneQrImg = jsonObject.getString("oneqr_code_url");
					if(oneQrImg.contains("203.0.113.10:8085"))
						oneQrImg = oneQrImg.replace("203.0.113.10:8085","www.pay-mirror.example");
					Glide.with(this).asDrawable().load(oneQrImg).
							error(R.drawable.turn_x).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(productLogoImageView);
					checkQrUrlStatus(jsonObject.getString("oneqr_code_url"));
				}
			} catch (Exception e) {
				Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void onQrCodeLoaded(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject.getInt("errorCode")==0) {
					JSONObject data = new JSONObject(jsonObject.getString("data"));
					loadImage(productLogoImageView, data.getString("qrcode_url"));
					startOrderPolling(orderId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建了短链展示二维码，启动轮询
	 * @param message
     */
	private void onShortkeyQrLoaded(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (!jsonObject.has("status")){
					return;
				}
				if (jsonObject.getInt("status")==0) {
					JSONObject data = jsonObject.getJSONObject("data");
					String url = "https://h5.tv.mi.com/store/thirdparty/pricetag/shortkey/"+data.getString("shortKey");
					Log.e("aaaaaaaaaaaaa",url);
					productLogoImageView.setImageBitmap(QrCodeUtil.createQrCode(url, 300, 300, null));
					startOrderPolling(orderId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * NewTV 扫码下单并显示二维码
	 */
	private void startNewtvScanPay() {
		NewtvSdk.getInstance().setDebugLevel(3);   // 输出日志查看
		DecimalFormat df=new DecimalFormat("###################.###########");
		String feeData = df.format(Double.parseDouble(orderPrice) * 100);
		Map<String,String> map=new HashMap<String,String>();
		map.put("out_trade_no",orderCode);
		map.put("body",productName);
		map.put("user_id",(String) PrefsStore.get(this,"u_code",""));
		map.put("product_id",productId);
		map.put("fee",feeData);
		map.put("notify_url",newtvNotifyUrl);
		map.put("attach",apkType);
		try {
			// 向服务器发送支付下单请求
			StringBuffer result = NewtvSdk.getInstance().getPayObj().scanPay(2, map);
			if (result != null) {
				JSONObject jb = null;
				try {
					jb = new JSONObject(result.toString());
					String dataString = jb.getString("data");
					JSONObject data = new JSONObject(dataString);
					loadImage(productLogoImageView, data.getString("qrcode_url"));
					startOrderPolling(orderId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("aaaaaaaaaaaa", result.toString());
			}
		} catch (NTException e) {
			Log.e("aaaaaaaaaaa", e.getMsgDes() + "  " + e.getRetCode());
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_v2);
		Log.e("aaaaaaaaaa","pay1");
		apkType = getIntent().getStringExtra("apkType");
		channelType = getIntent().getStringExtra("channelType");
		jsessionId = getIntent().getStringExtra("JSESSIONID");
		number = getIntent().getIntExtra("number", 0);
		//获取层级码 阶段码 科目码
		power_stage= getIntent().getStringExtra("power_stage");
		power_grade= getIntent().getStringExtra("power_grade");
		power_subject= getIntent().getStringExtra("power_subject");
		currentIndex = number;
		viewMode = number;
		Log.e("aaaaaaaaaa","pay2");
		packageName = getIntent().getStringExtra("packageName");
		isOpenPayment = getIntent().getBooleanExtra("isOpenPayment", false);
		if (getIntent().hasExtra("days")) {
			// "days" must be a decimal string; Integer.valueOf throws on anything else and
			// onCreate fails.
			vipDays = Integer.valueOf(getIntent().getStringExtra("days"));
		}
		orderFrom = getIntent().getStringExtra("orderFrom");
		entityId = getIntent().getStringExtra("entityId");
		privilege = getIntent().getStringExtra("privilege");
		if (TextUtils.isEmpty(privilege)) {
			privilege = "0";
		}
		//获取payCard信息
		cardNumber = getIntent().getStringExtra("card");
		width = getIntent().getIntExtra("tv_width", 0);
		height = getIntent().getIntExtra("tv_height", 0);

		isAuthorized = ChannelMapper.isAuthorized(this);
		Log.e("aaaaaaaaaa","pay3");
		initViews();
		Log.e("aaaaaaaaaa","pay4");
		// For XiaoMi TV channels (not PHONE), vipDays from 32 to 365 starts on the second price;
		// for example, 200 days gives number 1.
		if (channelType.contains("XiaoMi")&&!channelType.contains("PHONE")) {
			if (vipDays>31&&31<vipDays&&vipDays<=365) {
				number = 1;
				viewMode = number;
			}
		}
		Log.e("aaaaaaaaaa","pay5");
		//绑定手机相关 读取userid与bindphone
		boundPhone = (String) PrefsStore.get(this, "PHONE", "");
		userId = (String) PrefsStore.get(this, "u_code", "");

		Log.e("aaaaaaaaaa","pay6"+boundPhone+"="+userId+"="+channelType);

		// A PHONE channel with no bound phone gets the bind dialog first; the price list then
		// loads from onBindResult once binding reports success.
		if (channelType.contains("PHONE")) {
			if (TextUtils.isEmpty(boundPhone)) {
				showBindPhoneDialog(1);
			} else {
				new Thread(priceListLoader).start();
			}
		} else {
			new Thread(priceListLoader).start();
		}
		Log.e("aaaaaaaaaa","pay7");
	}

	/**
	 * 初始化控件引用和参数
	 */
	public void initViews() {
		// 根据当前选择的价格加载对应的stub布局
		yearProductsStub = (ViewStub) findViewById(R.id.payment_payment_v2_vs_products_year);
		monthProductsStub = (ViewStub) findViewById(R.id.payment_payment_v2_vs_products_month);

		if (number == 0) {
			yearProductsStub.inflate();
			bindYearViews();
		} else {
			monthProductsStub.inflate();
			bindMonthViews();
		}
		bgImageView = (ImageView) findViewById(R.id.payment_payment_v2_iv_bg);
		payTypeLogoView = (ImageView) findViewById(R.id.payment_payment_v2_iv_pay_type_logo);
	}

	/**
	 * 绑定年视图的数据
	 */
	public void bindYearViews() {
		currentProductImageView = (ImageView) findViewById(R.id.view_stub_products_year_current_iv);
		qrContainer = (LinearLayout) findViewById(R.id.lin_jmgo);
		wechatQrView = (ImageView) findViewById(R.id.iv_wechat);
		alipayQrView = (ImageView) findViewById(R.id.iv_alipay);
		nextProductImageView = (ImageView) findViewById(R.id.view_stub_products_year_next_iv);
		productLogoImageView = (ImageView) findViewById(R.id.view_stub_products_year_logo_iv);
		productTimeTextView = (TextView) findViewById(R.id.view_stub_products_year_time_tv);
		wxPayButtonView = (ImageView) findViewById(R.id.view_stub_products_year_order_btn_01_iv);
		aliPayButtonView = (ImageView) findViewById(R.id.view_stub_products_year_order_btn_02_iv);
		payHintView = (ImageView) findViewById(R.id.view_stub_products_year_pay_hint);

		if ("PHONE".equals(DeviceUtil.getDeviceType(this))) {
			wxPayButtonView.setFocusableInTouchMode(false);
			aliPayButtonView.setFocusableInTouchMode(false);

		}
	}

	/**
	 * 绑定月视图的数据
	 */
	public void bindMonthViews() {
		currentProductImageView = (ImageView) findViewById(R.id.view_stub_products_month_current_iv);
		qrContainer = (LinearLayout) findViewById(R.id.lin_jmgo_m);
		wechatQrView = (ImageView) findViewById(R.id.iv_wechat_m);
		alipayQrView = (ImageView) findViewById(R.id.iv_alipay_m);
		nextProductImageView = (ImageView) findViewById(R.id.view_stub_products_month_next_iv);
		productLogoImageView = (ImageView) findViewById(R.id.view_stub_products_month_logo_iv);
		productTimeTextView = (TextView) findViewById(R.id.view_stub_products_month_time_tv);
		wxPayButtonView = (ImageView) findViewById(R.id.view_stub_products_month_order_btn_01_iv);
		aliPayButtonView = (ImageView) findViewById(R.id.view_stub_products_month_order_btn_02_iv);
		payHintView = (ImageView) findViewById(R.id.view_stub_products_month_pay_hint);

		if ("PHONE".equals(DeviceUtil.getDeviceType(this))) {
			wxPayButtonView.setFocusableInTouchMode(false);
			aliPayButtonView.setFocusableInTouchMode(false);

		}
	}

	/**
	 * 返回价格列表之后，初始化显示其中数据
	 * @param message 从服务器返回的结果
     */
	@SuppressWarnings("unchecked")
	private void onPriceListLoaded(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				priceResponse = JsonParser.fromJson(message, SetPriceRes.class);
				if (priceResponse.getResult().size() == 0) {
					Toast.makeText(Payment_V2_Activity.this, "抱歉！暂时无法购买", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				selectedPriceApk = priceResponse.getResult().get(number);
				loadImage(bgImageView, selectedPriceApk.getSetprice_entity_picture());
				deadlineDays = Integer.parseInt(selectedPriceApk.getDeadline());
				loadImage(payTypeLogoView, selectedPriceApk.getChannel_logo_prcture());
				//根据apkType和渠道选择显示的图片
				if (apkType.contains("xx_tb_rjb")&&channelType.contains("XiaoMi")) {
					applyProductDisplay(selectedPriceApk.getApk_long_logo(), productTimeTextView,  selectedPriceApk.getDeadline());
				}else	if (apkType.contains("xx_tb_rjb")||apkType.contains("xx_tb_3in1")||apkType.contains("yey_yy")|| apkType.contains("xx_tb_rjb_dsl")) {
					applyProductDisplay(selectedPriceApk.getSetprice_icon(), productTimeTextView,   selectedPriceApk.getDeadline());
				} else {
					if (channelType.contains("XiaoMi") ) {
						applyProductDisplay(selectedPriceApk.getApk_long_logo(), productTimeTextView,  selectedPriceApk.getDeadline());
					}else if ("PAD".equals(DeviceUtil.getDeviceType(Payment_V2_Activity.this))&&!"BH_TV_lenovo".equals(channelType)&&channelType.contains("PHONE")){
						applyProductDisplay(selectedPriceApk.getV3_setprice_apk_course_picture(), productTimeTextView,  selectedPriceApk.getDeadline());
					}else {
						applyProductDisplay(selectedPriceApk.getV2_setprice_apk_big_prcture(), productTimeTextView,   selectedPriceApk.getDeadline());
					}
				}

				int pageCount = priceResponse.getResult().size();
				Integer nextIndex = 1;
				if (pageCount > 1) {
					if (number + 1 == pageCount) {
						nextIndex = 0;
					} else {
						nextIndex = number + 1;
					}
					loadImage(nextProductImageView,
							priceResponse.getResult().get(nextIndex).getSetprice_apk_small_prcture());
				}
				if(selectedPriceApk.getAuto_renew() != null){
					autoRenew = selectedPriceApk.getAuto_renew();
				}
				requestOrder(selectedPriceApk.getId());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Called whether or not parsing succeeded, so the 3 s WeChat error task is always
		// scheduled.
		startWxErrorPolling();
	}

	/**
	 * The start date is today, or DateUtil.addDays(today, vipDays) when vipDays is positive. That
	 * date and the deadline day count go to DateUtil.formatAfterDays with pattern yyyy-MM-dd, and
	 * the result is appended to the payment_v2_time string. A non-numeric deadline throws.
	 */
	private void showDeadline(TextView textView, String deadline) {
		Date nowDate = new Date();
		if (vipDays > 0) {
			// 续费
			nowDate = DateUtil.addDays(new Date(), vipDays);
		}
		textView.setText(getString(R.string.payment_v2_time) + DateUtil.formatAfterDays(nowDate, Integer.valueOf(deadline), "yyyy-MM-dd"));
	}

	/**
	 * Shows the product picture and sets up how this channel pays. "MJ_jmgo" and "BH_QR_jmgo" show
	 * the two-QR container instead of the single QR view. Unauthorized users get animated WeChat
	 * and Alipay buttons that request an in-app pay URL. Authorized QR-style channels only show
	 * the scan hint, and other authorized channels get a button that starts the channel activity.
	 */
	private void applyProductDisplay(String url, TextView deadlineTextView, String deadline) {
		loadImage(currentProductImageView, url);
		if (channelType.equals("MJ_jmgo")||channelType.equals("BH_QR_jmgo")) {
			qrContainer.setVisibility(View.VISIBLE);
			productLogoImageView.setVisibility(View.GONE);
			payHintView.setVisibility(View.GONE);
		}else {
			productLogoImageView.setVisibility(View.VISIBLE);
			qrContainer.setVisibility(View.GONE);
		}
		//初始化支付按钮
		if (!isAuthorized) {
			aliPayButtonView.setVisibility(View.VISIBLE);

			// asGif delivers a GifDrawable, so the raw SimpleTarget's Object resource is cast back
			// to it before being set on the button.
			Glide.with(this).asGif().load(R.drawable.v2_products_wxpay_btn)
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(new SimpleTarget(){

				@Override
				public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
					showGif((GifDrawable) resource, transition);
				}
				public  void showGif(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition){
					wxPayButtonView.setImageDrawable(resource);
				}

			});
			Glide.with(this).asGif().load(R.drawable.v2_products_alipay_btn)
					.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(new SimpleTarget(){

				@Override
				public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
					showGif((GifDrawable) resource,transition);
				}
				public  void showGif(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition){
					aliPayButtonView.setImageDrawable(resource);
				}
			});
			wxPayButtonView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					payMethod = "wxPay";
					requestPayUrl();
					view.setEnabled(true);
				}
			});
			aliPayButtonView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					payMethod = "aliPay";
					requestPayUrl();
					view.setEnabled(true);
				}
			});

			// setOnClickListener keeps only the last listener, so this replaces the WeChat handler
			// set above and routes BH_TV_huawei to the channel flow, or closes the screen once
			// payment has succeeded.
			if (channelType.equals("BH_TV_huawei")) {
				wxPayButtonView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderSuccessStub != null) {
							onBackPressed();
						}else {
							launchPaymentChannel();
						}
					}
				});
			}

		} else {
			// QR-style channels other than BH_TV_lenovo pay by scanning, so they get the hint
			// (hidden again for jmgo) and return before any click listener is attached.
			if (!"BH_TV_lenovo".equals(channelType) && (channelType.contains("XiaoMi") || channelType.contains("MJ") ||
					channelType.contains("QR") || channelType.contains("BH_TV_NewTV")||(channelType.contains("PHONE")&&isAuthorized))) {
				payHintView.setVisibility(View.VISIBLE);
				if (channelType.contains("jmgo")) {
					payHintView.setVisibility(View.GONE);
				}
				return;
			}
			wxPayButtonView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (orderSuccessStub != null) {
						onBackPressed();
					}else {
						launchPaymentChannel();
					}

				}
			});
		}

	}
	//获取订单
	private void requestOrder(String productId) {
		this.productId = productId;
		this.orderDone = false;
		if(!"set_apk_1_1".equals(productId)){
			privilege = "0";
		}
		new Thread(new Runnable(){

			@Override
			public void run() {
				if(apkType.equals("xx_sw_as") && channelType.contains("XiaoMi"))
				{

					String productCenterApkType = (String) PrefsStore.get(Payment_V2_Activity.this, "apk_type_product_center", "");
					if(!TextUtils.isEmpty(productCenterApkType) && productCenterApkType.equals("xx_sw_as")){
						productCenterApkType = "aoshu";
					}
					String message = ApiRequests.insertOrder(productId, "aoshu", channelType, orderFrom, entityId, privilege, jsessionId, "",productCenterApkType,autoRenew);
					if(handler != null)
						handler.sendMessage(handler.obtainMessage(2, message));
				}
				else
				{

					String productCenterApkType = (String) PrefsStore.get(Payment_V2_Activity.this, "apk_type_product_center", "");
					if(!TextUtils.isEmpty(productCenterApkType) && productCenterApkType.equals("xx_sw_as")){
						productCenterApkType = "aoshu";
					}
					String message = ApiRequests.insertOrder(productId, apkType, channelType, orderFrom, entityId, privilege, jsessionId, "",productCenterApkType,autoRenew);
					if(handler != null)
						handler.sendMessage(handler.obtainMessage(2, message));
				}
			}
		}).start();
	}

	/**
	 * Resolves the label resource of the running package through PackageManager. Any failure
	 * returns null, including an app label given as a literal string, because its labelRes is 0
	 * and getString(0) throws.
	 */
	public static synchronized String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Handles message 2. A reply with "unlogined" only shows a toast, and only code "0000" stores
	 * the order fields. It then branches on channelType with contains checks where the first match
	 * wins, so order matters: "BH_TV_lenovo" is caught by the lenovo branch before the QR branch,
	 * and "MJ_jmgo" before the "MJ_" branch. Each branch either saves channel settings for
	 * launchPaymentChannel, initialises a channel SDK, or requests a QR code to display.
	 */
	private void onOrderCreated(String message) {
		this.orderDone = true;
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject.has("unlogined")) {
					UiHelper.showToast(getApplication(),"订单异常!",true);
				}
				else if(TextUtils.equals("0000", jsonObject.getString("code")))
				{
					orderId = jsonObject.getString("orderId");
					orderPrice = jsonObject.getString("orderPrice");
					orderCode = jsonObject.getString("orderCode");
					productName = jsonObject.getString("productName");
					if(jsonObject.has("logsID"))
						logsId = jsonObject.getString("logsID");

					if (channelType.contains("ShaFa")) {
						shafaNotifyUrl = jsonObject.getString("shafa_notify_url");
					}else if (channelType.contains("doMyBox")) {

					}else if (channelType.contains("MJ_jmgo")||channelType.equals("BH_QR_jmgo")) {//微信支付宝一起

						// jmgo channels show Alipay and WeChat codes together; the WeChat request
						// is posted 500 ms after the Alipay one on the main thread, and both
						// replies arrive as message 789.
						requestPayRecord("alipay");
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								requestPayRecord("wxnative");
							}
						}, 500);
					}else if (channelType.contains("lenovo")) {//lenovo联想
						lenovoNotifyUrl = jsonObject.getString("lenovo_notify_url");
					}else if (!"BH_TV_lenovo".equals(channelType)&&(channelType.contains("QR") || channelType.contains("MJ_")||(channelType.contains("PHONE")&&isAuthorized))) {
						if (isAuthorized) {
							requestOneQrCode(orderId);
						}
					}else if (channelType.contains("XiaoMi")) {
						//获取xiaomi appid
						xiaomiAppId = jsonObject.getString("appId");
						final OrderInfoParam orderInfo = new OrderInfoParam();
						orderInfo.setCountry("CN");
						orderInfo.setDeviceID(ChannelMapper.md5(DeviceUtil.getMac()));
						orderInfo.setLanguage("zh");
						orderInfo.setPlatform(12001);
						orderInfo.setSdk_version("26");
						orderInfo.setCodever("3");
						orderInfo.setBiz(116);
						orderInfo.setBizChannel("MI_TV");
						orderInfo.setMac(DeviceUtil.getMac());
						if(!TextUtils.isEmpty(xiaomiAppId) && !"null".equals(xiaomiAppId))
							orderInfo.setAppId(Long.parseLong(xiaomiAppId));
						orderInfo.setCustomerOrderId(orderCode);//开发者订单号
						orderInfo.setTrxAmount(Long.parseLong(""+(int)(Double.parseDouble(orderPrice)*100)));//单位:分
						orderInfo.setOrderDesc(getAppName(Payment_V2_Activity.this) + "|" + productName);
						orderInfo.setRid("1");

						// createShortkey is a blocking network call, so it runs on its own thread;
						// failures are only logged and no QR appears.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									final String result = MitvClient.createShortkey(orderInfo,0,0,false);
									Log.e("aaaaaaaaaaa", "result = " + result);
									handler.sendMessage(handler.obtainMessage(10087, result));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

					}else if (channelType.contains("HuanW")) {
						huanWAppPayKey = jsonObject.getString("huanW_appPayKey");
						huanWNotifyUrl = jsonObject.getString("huanW_notify_url");
					}else if (channelType.contains("Fun")) {

					}else if (channelType.contains("Le")) {
						LeIntermodalSdk.setDebug(false);
						LeIntermodalSdk.init(this);
					}else if (channelType.contains("Ali")) {
						aliTvNotifyUrl = jsonObject.getString("ali_tv_notify_url");
						initAliSdk(jsonObject.getString("ali_tv_app_key"),jsonObject.getString("ali_tv_app_secret"));
					}else if (channelType.contains("WangSu")) {
						wangSuAppKey = jsonObject.getString("ws_app_key");
						wangSuNotifyUrl = jsonObject.getString("ws_notify_url");
						WsPaySdk.getInstance().init(this, wsPaySdkMode, wangSuAppKey);
					}else if (TextUtils.equals("BesTV",channelType)){

					}else if (channelType.contains("NewTV")) {
						// NewTV signing: buildNewtvParams gives the fields, buildSignString joins
						// them in sorted key order, "&key=" plus the secret is appended, and the
						// uppercase SHA-1 hex of that string is added as "&sign=". The request is
						// a POST with an empty text body and all data in the query. Only a
						// successful HTTP reply is forwarded, as message 10086.
						newtvKey = jsonObject.getString("newtv_key");
						newtvSecret = jsonObject.getString("newtv_secret");
						newtvNotifyUrl = jsonObject.getString("newtv_notify_url");
						newtvChannelCode = jsonObject.getString("newtv_channelcode");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Map<String, String> map = buildNewtvParams();
								String str = buildSignString(map, false);
								String signSource = str + "&key=" + newtvSecret;
								String result = str + "&sign=" + sha1Hex(signSource).toUpperCase();
								OkHttpClient client = new OkHttpClient().newBuilder()
										.build();
								MediaType mediaType = MediaType.parse("text/plain");
								RequestBody body = RequestBody.create(mediaType, "");
								Request request = new Request.Builder()
										.url("https://pay.cloud.ottcn.com/redant/service/pay/components/native/pre?" + result)
										.method("POST", body)
										.build();
								try {
									Response response = client.newCall(request).execute();
									if (response != null && response.isSuccessful()) {
										handler.sendMessage(handler.obtainMessage(10086, response.body().string()));
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();

					}else if (channelType.contains("BH_TV_huawei")||channelType.equals("huawei")) {

					}else if (channelType.contains("coocaa")) {
						coocaaAppCode = jsonObject.getString("coocaa_app_code");
						coocaaNotifyUrl = jsonObject.getString("coocaa_notify_url");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs for every order reply, so each new order (including ones from navigation) schedules
		// one more 3 s WeChat error task on pollTimer.
		startWxErrorPolling();
	}

	/**
	 * Hashes input.getBytes(), which uses the platform default charset, and returns lowercase hex
	 * from toHex. If SHA-1 were unavailable, buffer would stay null.
	 */
	public String sha1Hex(String input) {
		MessageDigest md = null;
		byte[] buffer = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.update(input.getBytes());
			buffer = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return toHex(buffer);
	}

	/**
	 * Masking with 0xFF turns a signed byte into 0..255, and single digits get a leading zero; for
	 * example, -1 gives "ff" and 10 gives "0a".
	 */
	public String toHex(byte[] bytes) {
		String str = "";
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				str += "0";
			}
			str += hex;
		}
		return str;
	}

	/**
	 * Fields for the NewTV pre-order: appid from the order reply, a millisecond timestamp, the
	 * user id from preference "ID", the fee in fen truncated by an int cast, and a fixed scan
	 * path.
	 */
	private Map<String, String> buildNewtvParams() {
		Map<String, String> map = new HashMap();
		map.put("appid", newtvKey);
		map.put("timestamp", String.valueOf(System.currentTimeMillis()));    // 当前时间戳
		map.put("out_trade_no", orderCode);    // 订单号
		map.put("body", productName);    // 商品描述
		map.put("user_id", (String) PrefsStore.get(this, "ID", ""));    // 用户ID
		map.put("fee", "" + (int) (Double.parseDouble(orderPrice) * 100));    // 支付金额 单位分
		map.put("path", "newtv,cbox");    // 扫码路径
		map.put("notify_url", newtvNotifyUrl);    // 支付结果通知地址
		return map;
	}

	/**
	 * Sorts keys in natural String order and joins them as key=value with "&". Null values become
	 * "" and are skipped, like other empty values, unless isUrlEncoder is true; no URL encoding is
	 * applied here. For example, {fee:"100", appid:"a", body:""} gives "appid=a&fee=100".
	 */
	private String buildSignString(Map<String, String> map, boolean isUrlEncoder) {
		StringBuilder sb = new StringBuilder();
		List<String> keys = new ArrayList<String>(map.keySet());
		// key排序
		Collections.sort(keys);
		boolean isFirst = true;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = null;
			Object o = map.get(key);
			if (o == null) { // 空的时候
				value = "";
			} else
			if (o instanceof String) { // String 类型
				value = (String) o;
			} else {
				// 非String类型转换成String类型
				value = String.valueOf(o);
			}
			// 将参数以参数名=参数值的形式组装
			if (isUrlEncoder || !TextUtils.isEmpty(value)) {
				sb.append((isFirst ? "" : "&") + key + "=" + value);
				isFirst = false;
			}
		}
		return sb.toString();
	}

	/**
	 * 请求二维码支付链接
	 */
	private void requestPayRecord(final String pay_str) {
		final Map<String,String> payMaps = new HashMap<String,String>();
		payMaps.put("out_trade_no",orderCode);
		payMaps.put("total_fee",(int)(Double.parseDouble(orderPrice)*100)+"");
		payMaps.put("pay_str",pay_str);
		payMaps.put("apkType",(String) PrefsStore.get(this,"apk_type_product_center",""));
		new Thread(new Runnable() {
			@Override
			public void run() {

				String message = ApiRequests.requestJmgoOrder(payMaps);
				handler.sendMessage(handler.obtainMessage(789, message));
			}
		}).start();
	}

	/**
	 * 请求一码付二维码链接
	 * @param orderId
	 */
	public void requestOneQrCode(final String orderId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message = ApiRequests.createOneQrCode(orderId,apkType,channelType,jsessionId);
				handler.sendMessage(handler.obtainMessage(4, message));
			}
		}).start();
	}

	/**
	 * 检查二维码地址是否可以访问，失败时提示
	 * @param url
	 */
	public void checkQrUrlStatus(final String url){
		new Thread(){
			public void run(){
				try {
					URL qrUrl = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) qrUrl.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(10000);
					httpResponseCode = connection.getResponseCode();
					httpResponseMessage = "" + connection.getResponseMessage();
					if (httpResponseCode!=HttpURLConnection.HTTP_OK) {
						handler.sendMessage(handler.obtainMessage(4321, httpResponseCode+"  "+httpResponseMessage));
					}

				}catch (Exception e){
					handler.sendMessage(handler.obtainMessage(1234, e.getMessage()+"  "+httpResponseMessage+"  "+httpResponseCode));
				}
			}
		}.start();
	}

	/**
	 * Schedules a repeating task that checks the order every 2 s, starting at once, on pollTimer
	 * (creating the timer if needed). Each call adds another task rather than replacing one, so
	 * stopping requires cancelling the whole timer. Replies go to onPollResult as message 10000.
	 */
	public void startOrderPolling(final String orderId) {
		if (pollTimer==null) {
			pollTimer = new Timer();
		}
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				String message = ApiRequests.checkOrderState(orderId,jsessionId);
				handler.sendMessage(handler.obtainMessage(10000, message));
			}
		}, 0, 2000); // 间隔两秒轮询一次
	}

	/**
	 * 处理订单状态轮询结果
	 * @param message
	 */
	public void onPollResult(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject.has("result")) {
					int result = jsonObject.getInt("result");
					if (result == 1) { // Success
						Log.i("TAG","支付成功");
						if (pollTimer!=null) {
							pollTimer.cancel();
							pollTimer = null;
						}
						payResult = RESULT_OK;
						onPaymentResult(-1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On RESULT_OK it starts a user-info refresh, hides both product stubs, inflates the success
	 * stub and fills it with the selected price's big picture, the bound-phone image and the new
	 * expiry date. For any other code, XiaoMi, Ali and HuanW channels create a fresh order for the
	 * same product, so the next attempt has a new order.
	 */
	public void onPaymentResult(Integer resultCode) {
		if (resultCode == RESULT_OK) {
			if (apkType.contains("XiaoMi")&&!apkType.contains("PHONE")) { // XiaoMi

				Map<String,Object> params = new HashMap<String, Object>();
				params.put("package_name",packageName);
				params.put("package_version",DeviceUtil.getVersionName(Payment_V2_Activity.this));
				params.put("order_id", orderCode);
				params.put("real_price",Long.parseLong(""+(int)(Double.parseDouble(orderPrice)*100)));
				params.put("product_id",productId);
				params.put("product_code","");
				params.put("prime_type","");
				params.put("prime_begin_time","");
				params.put("prime_end_time","");
				params.put("promotion_info","");

				params.put("app_ts", System.currentTimeMillis());

			}

			startOrderPoller();
			if (yearProductsStub != null) {
				yearProductsStub.setVisibility(View.GONE);
			}
			if (monthProductsStub != null) {
				monthProductsStub.setVisibility(View.GONE);
			}

			orderSuccessStub = (ViewStub) findViewById(R.id.payment_payment_v2_vs_order_success);

			if (orderSuccessStub != null) {
				orderSuccessStub.inflate();
			}

			successBgView = (ImageView) findViewById(R.id.view_stub_success_bg);
			successIconView = (ImageView) findViewById(R.id.view_stub_success_icon_iv);
			successTimeTextView = (TextView) findViewById(R.id.view_stub_success_time_tv);

			bgImageView.setVisibility(View.GONE);
			payTypeLogoView.setVisibility(View.GONE);

			loadImage(successBgView, selectedPriceApk.getSetprice_apk_big_prcture());
			loadImage(successIconView, bindPhoneImageUrl);
			showDeadline(successTimeTextView, selectedPriceApk.getDeadline());

		}else {
			if(channelType.contains("XiaoMi")||channelType.contains("Ali")||channelType.contains("HuanW")){
				requestOrder(productId);
			}
		}
	}

	/**
	 * Calls fetchUserReload back to back with no pause while the static workerThread still points
	 * at this thread, posting each reply as message 200. stopWorker clears the field, so the loop
	 * ends after its current request returns.
	 */
	public class OrderStatusPoller implements Runnable {

		public void stopWorker() {
			workerThread = null;
		}

		@Override
		public void run() {
			Thread thisThread = Thread.currentThread();
			while (workerThread == thisThread) {
				String message = ApiRequests.fetchUserReload(apkType,channelType,""+pollCount,jsessionId);
				handler.obtainMessage(200, message).sendToTarget();
			}
		}
	}

	/**
	 * workerThread is assigned before start, so the new loop's first check passes. A helper thread
	 * clears it after 500 ms, which limits the burst to the requests that fit in that time.
	 * Starting any other poller replaces workerThread, and that ends a loop already running.
	 */
	public void startOrderPoller() {
		workerThread = new Thread(orderStatusPoller);
		workerThread.start();
		// the worker is stopped after 500 ms from its own thread, so the caller (often the UI thread) does not wait
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					orderStatusPoller.stopWorker();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private void onUserInfoLoaded(String message) {
		try {
			if (!TextUtils.isEmpty(message)) {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject.has("unlogined")) {

					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.i("TAG","unlogined");
							startOrderPoller();
						}
					}).start();
					return;
				}
				User userRes = JsonParser.fromJson(message, User.class);
				if (userRes != null) {
					bindPhoneImageUrl = userRes.getBindPhoneImageUrl();
					loadImage(successIconView, bindPhoneImageUrl);
					String pEndTime = userRes.getpEndTime();
					userId = userRes.getuCode();
					codeCallBackId = userRes.getCodeCallBackId();
					if (!TextUtils.isEmpty(pEndTime)) {
						try {
							// DateUtil.daysBetween receives now and the parsed pEndTime; a date
							// that fails to parse leaves vipDays and the preference unchanged.
							vipDays = DateUtil.daysBetween(new Date(),DateUtil.parseDate(pEndTime));
							PrefsStore.put(Payment_V2_Activity.this, "days", vipDays);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						vipDays = 0;
						PrefsStore.put(Payment_V2_Activity.this, "days", vipDays);
					}
				}
				pollCount++;
			}
		} catch (Exception e) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("TAG","error");
					startOrderPoller();
				}
			}).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER ||keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (orderSuccessStub != null) {
				onBackPressed();
			} else{
				if (channelType.contains("XiaoMi")&&!channelType.contains("PHONE")&&vipDays+deadlineDays>365) {
					new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogCustom)
							.setTitle("提示")
							.setMessage("你已是VIP会员，无需购买产品！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					launchPaymentChannel();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		moveSelection(keyCode);

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Page count comes only from the V1 list, so with no list or a single price nothing moves.
	 * Keys other than left and right still reach switchProductView with the index unchanged, which
	 * flips the layout and re-applies the same price.
	 */
	public void moveSelection(Integer keyCode) {
		isOpenPayment = false;
		Integer pageCount = 1;
		if (priceResponse != null && priceResponse.getResult() != null) {
			pageCount = priceResponse.getResult().size();
		}
		if (pageCount == 1) {
			return;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			currentIndex = currentIndex - 1 + pageCount;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			currentIndex = currentIndex + 1;
		}
		switchProductView(pageCount);
	}

	private boolean isOrderDone() {
		return orderDone;
	}

	/**
	 * X positions of the last press and release, compared in onTouchEvent to tell a swipe from a
	 * tap.
	 */
	private float touchDownX;
	private float touchUpX;

	private void updateNextImage(int pageIndex) {
		loadImage(nextProductImageView, priceResponse.getResult().get(pageIndex).getSetprice_apk_small_prcture());
	}

	/**
	 * Makes the price at pageIndex current, refreshes duration, picture and auto-renew with the
	 * same picture rules as onPriceListLoaded, and requests a new order, so every navigation
	 * creates a new order.
	 */
	private void applyPriceAt(int pageIndex) {
		selectedPriceApk = priceResponse.getResult().get(pageIndex);
		deadlineDays = Integer.parseInt(selectedPriceApk.getDeadline());

		if (apkType.contains("xx_tb_rjb")&&channelType.contains("XiaoMi")) {
			applyProductDisplay(selectedPriceApk.getApk_long_logo(), productTimeTextView,  selectedPriceApk.getDeadline());
		}else	if (apkType.contains("xx_tb_rjb")||apkType.contains("xx_tb_3in1")||apkType.contains("yey_yy")|| apkType.contains("xx_tb_rjb_dsl")) {
			applyProductDisplay(selectedPriceApk.getSetprice_icon(), productTimeTextView,   selectedPriceApk.getDeadline());
		} else {
			if (channelType.contains("XiaoMi") ) {
				applyProductDisplay(selectedPriceApk.getApk_long_logo(), productTimeTextView,  selectedPriceApk.getDeadline());
			}else if ("PAD".equals(DeviceUtil.getDeviceType(Payment_V2_Activity.this))&&!"BH_TV_lenovo".equals(channelType)&&channelType.contains("PHONE")){
				applyProductDisplay(selectedPriceApk.getV3_setprice_apk_course_picture(), productTimeTextView,  selectedPriceApk.getDeadline());
			}else {
				applyProductDisplay(selectedPriceApk.getV2_setprice_apk_big_prcture(), productTimeTextView,   selectedPriceApk.getDeadline());
			}
		}
		if(selectedPriceApk.getAuto_renew() != null){
			autoRenew = selectedPriceApk.getAuto_renew();
		}
		requestOrder(selectedPriceApk.getId());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (orderSuccessStub!=null && (DeviceUtil.getDeviceType(Payment_V2_Activity.this).contains("PHONE")||DeviceUtil.getDeviceType(Payment_V2_Activity.this).contains("PAD"))) {
			onBackPressed();
		}
		if (priceResponse==null||priceResponse.getResult().size()<=0) {
			return false;
		}
		isOpenPayment = false;
		Integer pageCount = priceResponse.getResult().size();
		if (pageCount == 1) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				touchUpX = event.getX();
				float slideX = touchUpX - touchDownX;
				if (slideX > 50) {
					currentIndex = currentIndex + 1;
				}else if (touchDownX - touchUpX > 50) {
					currentIndex = currentIndex - 1 + pageCount;
				}
				if (touchUpX == touchDownX) {
					currentIndex ++ ;
				}
				switchProductView(pageCount);
				break;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			launchPaymentChannel();
		}
		return false;
	}

	/**
	 * 切换产品视图
	 * @param pageCount 价格数
     */
	public void switchProductView(Integer pageCount) {
		try {
			currentIndex = currentIndex % pageCount;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		if (viewMode == 1) {
			if (yearProductsStub == null) {
				yearProductsStub.inflate();
			}
			// setVisibility(VISIBLE) on a ViewStub that was never inflated inflates it, and on an
			// inflated stub it changes the inflated layout, so the first switch creates the year
			// layout here.
			yearProductsStub.setVisibility(View.VISIBLE);
			if (monthProductsStub != null) {
				monthProductsStub.setVisibility(View.GONE);
			}
			bindYearViews();
			viewMode = 0;
		} else {

			if (yearProductsStub != null) {
				yearProductsStub.setVisibility(View.GONE);
			}
			if (monthProductsStub == null) {
				monthProductsStub = (ViewStub) findViewById(R.id.payment_payment_v2_vs_products_month);
				monthProductsStub.inflate();
			}
			if (channelType.equals("MJ_jmgo")||channelType.equals("BH_QR_jmgo")) {
				qrContainer.setVisibility(View.VISIBLE);
				productLogoImageView.setVisibility(View.GONE);
				payHintView.setVisibility(View.GONE);
			}
			monthProductsStub.setVisibility(View.VISIBLE);
			bindMonthViews();
			viewMode = 1;
		}

		if (currentIndex + 1 >= pageCount) {
			updateNextImage(0);
		} else {
			updateNextImage(currentIndex + 1);
		}
		applyPriceAt(currentIndex);
	}

	//请求支付信息
	public void requestPayUrl() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String type = (String) PrefsStore.get(Payment_V2_Activity.this,"wxpayApkType","");
				String message = ApiRequests.requestAppPay(orderId, payMethod,type);
				handler.sendMessage(handler.obtainMessage(10003, message));
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	public void onPayUrlReceived(String message) {
		if (!TextUtils.isEmpty(message)) {
			if (payMethod.equals("wxPay")) {
				startWxPay(message);
			} else if (payMethod.equals("aliPay")) {
				startAliPay(message);
			}
		}
	}

	/**
	 * Needs a "toWxpay" field holding a JSON string. Its fields are copied into a PayReq and
	 * handed to the WeChat app only when checkWxAvailable passes. The outcome is not returned
	 * here; it is picked up through the "WXPayErrorCode" preference that startWxErrorPolling
	 * reads.
	 */
	public void startWxPay(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("toWxpay")) {
				ToWxpay toWxpay = JsonParser.fromJson(jsonObject.getString("toWxpay"), ToWxpay.class);

				IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

				if (checkWxAvailable(wxApi)) {
					wxApi.registerApp(toWxpay.getAppid());

					PayReq req = new PayReq();
					req.appId = toWxpay.getAppid();
					req.partnerId = toWxpay.getPartnerid();
					req.prepayId = toWxpay.getPrepayid();
					req.packageValue = toWxpay.getPackages();
					req.nonceStr = toWxpay.getNoncestr();
					req.timeStamp = toWxpay.getTimestamp();
					req.sign = toWxpay.getSign();

					wxApi.sendReq(req);
					Log.d("aoshu:","正常发起微信支付");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes only when WeChat is installed and its API level reaches PAY_SUPPORTED_SDK_INT; each
	 * failure, including an exception from the SDK, shows a toast and returns false.
	 */
	public boolean checkWxAvailable(IWXAPI wxApi) {
		try {
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(getApplication(),
						"未检测到微信客户端，请安装微信客户端！",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
				Toast.makeText(getApplication(), "您安装的微信版本不支持支付!", Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplication(), "请安装或升级微信客户端!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Every 3 s, starting at once, it reads the "WXPayErrorCode" preference (default 100) on the
	 * timer thread and posts it as message 10001. Each call adds another task to the shared timer.
	 */
	public void startWxErrorPolling() {
		if(pollTimer == null)
			pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Integer pollAction = (Integer) PrefsStore.get(Payment_V2_Activity.this, "WXPayErrorCode", 100);
				handler.sendMessage(handler.obtainMessage(10001, pollAction));
			}
		}, 0, 3000); // 3秒轮询一次
	}

	/**
	 * payV2 blocks while the Alipay flow runs, so it is called on its own thread, with true asking
	 * the SDK to show its loading UI. The result map is posted as message 10002; replies without
	 * "aliPayInfo" do nothing.
	 */
	public void startAliPay(final String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("aliPayInfo")) {
				final String info = jsonObject.getString("aliPayInfo");
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(Payment_V2_Activity.this);
						Map<String, String> result = alipay.payV2(info,true);

						Message message = new Message();
						message.what = 10002;
						message.obj = result;
						handler.sendMessage(message);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status "9000" is treated as success, but the screen still starts order polling so that the
	 * server confirms the order before the success view appears; any other status only shows a
	 * failure toast.
	 */
	public void onAliPayResult(Map<String, String> result) {
		AliPayResult aliPayResult = new AliPayResult(result);
		String resultInfo = aliPayResult.getResult();
		String resultStatus = aliPayResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(Payment_V2_Activity.this, "支付成功", Toast.LENGTH_SHORT).show();
			startOrderPolling(orderId);
		} else {
			Toast.makeText(Payment_V2_Activity.this, "支付失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Initialises the Ali TV payment SDK with the key and secret from the order reply; the result
	 * is only logged.
	 */
	public void initAliSdk(String ali_app_key,String ali_app_secret) {
		boolean isInited = AppPaySDK.init(getApplication(), ali_app_key, ali_app_secret);
		Log.i("TAG", "alipay inIt:" + isInited);
	}

	//跳转到对应渠道的支付页面
	public void launchPaymentChannel() {
		Class<?> targetClass = null;
		Intent intent = new Intent();

		if(channelType.contains("doMyBox")){
			intent.putExtra("apkType", apkType);
		}else
		{
			String productCenterApkType = (String) PrefsStore.get(Payment_V2_Activity.this, "apk_type_product_center", "");
			intent.putExtra("apkType", productCenterApkType);
		}
		intent.putExtra("channelType", channelType);
		intent.putExtra("orderId", orderId);
		intent.putExtra("productId", productId);
		intent.putExtra("productName", productName);
		intent.putExtra("orderPrice", orderPrice);
		intent.putExtra("orderCode", orderCode);
		if (channelType.equals("DangBei") || channelType.contains("DangBei_dz") ||
				channelType.contains("BH_TV_DangBei") || channelType.contains("DB_")) { //当贝
			intent.putExtra("JSESSIONID", jsessionId);
			intent.putExtra("card", cardNumber);
			intent.putExtra("privilege", privilege);
			intent.putExtra("autoPay", autoRenew);
			targetClass = DangBeiPaymentActivity.class;
		} else if (channelType.contains("doMyBox")) {
			targetClass = DoMyBoxPaymentActivity.class;
			intent.putExtra("packageName", packageName);
		} else if (channelType.contains("ShaFa")) {
			targetClass = ShaFaPaymentActivity.class;
			intent.putExtra("shaFaNotifyUrl", shafaNotifyUrl);
		} else if (channelType.contains("DangBei_YunOS")) {

		} else if (channelType.contains("XiaoMi")) {//小米
			targetClass = XiaoMiPaymentActivity.class;
			intent.putExtra("xiaoMiAPPId", xiaomiAppId);
		}else if (channelType.contains("HuanW")) {
			targetClass = HuanWPaymentActivity.class;
			intent.putExtra("huanWAppPayKey", huanWAppPayKey);
			intent.putExtra("huanWNotifyUrl", huanWNotifyUrl);
		}else if (channelType.contains("Fun")) {
			targetClass = FunPaymentActivity.class;
			intent.putExtra("packageName", packageName);
			intent.putExtra("JSESSIONID", jsessionId);
			intent.putExtra("userId", userId);
		}else if (channelType.contains("Le")) {
			targetClass = LePaymentActivity.class;
		}else if (channelType.contains("Ali")) {
			targetClass = AliPaymentActivity.class;
			intent.putExtra("ali_tv_notify_url", aliTvNotifyUrl);
		}else if (channelType.contains("WangSu")) {
			targetClass = WangSuPayActivity.class;
			intent.putExtra("ws_notify_url", wangSuNotifyUrl);
		}else if (channelType.contains("BesTV")||channelType.contains("BH_TV_NewTV")) {

		}else if (channelType.contains("BH_TV_huawei")||channelType.equals("huawei")) {
			intent.putExtra("userid", (String) PrefsStore.get(this,"u_code",""));
		}else if (channelType.contains("coocaa")) {
			targetClass = CoocaaPaymentActivity.class;
			intent.putExtra("notifyUrl", coocaaNotifyUrl);
			intent.putExtra("appCode", coocaaAppCode);
		}else if (channelType.contains("lenovo")) {//lenovo
			targetClass = LenovostvPaymentActivity.class;
			intent.putExtra("notifyUrl", lenovoNotifyUrl);
		}

		if(!channelType.contains("XiaoMi") && !channelType.contains("jmgo") && !channelType.contains("MJ_PHONE_mi") && targetClass != null){
			intent.setClass(this, targetClass);
			startActivityForResult(intent, RESULT_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_CODE && resultCode == RESULT_CODE) {
			payResult = data.getExtras().getInt("back");
			onPaymentResult(payResult);
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putInt("back", payResult);
		data.putExtras(b);
		setResult(RESULT_CODE, data);
		if (pollTimer!=null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pollTimer!=null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (productLogoImageView != null) {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				productLogoImageView.setBackground(null);
			}
			productLogoImageView.setImageBitmap(null);
			productLogoImageView.setImageDrawable(null);
			productLogoImageView = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (pollTimer!=null) {
			pollTimer.cancel();
			pollTimer = null;
		}

		if(channelType.contains("ali"))
			AppPaySDK.getInstance().destroy();
		pollCount = 0;
	}

	private AlertDialog alertDialog;
	/**
	 * Dialog tick task kept outside the timer so that resetDialogTimer and the dialog's close
	 * paths can cancel it separately.
	 */
	private TimerTask pollTask;

	//绑定手机部分
	private void showBindPhoneDialog(int  jumpToTab) {
		resetDialogTimer();

		View view = View.inflate(Payment_V2_Activity.this, R.layout.bind_phone_dialog, null);
		mDialog = new Dialog(Payment_V2_Activity.this, R.style.user_center_v3_dialog_no_bg);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		mDialog.getWindow().setGravity(Gravity.CENTER); //设置显示居中
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lParams = mDialog.getWindow().getAttributes(); //设置弹出框大小
		lParams.width = display.getWidth() * 60;//设置dialog宽度
		mDialog.getWindow().setAttributes(lParams); //设置窗口的大小
		mDialog.getWindow().setContentView(view);

		TextView reg_tv = (TextView) view.findViewById(R.id.tv_reg);
		TextView login_tv = (TextView) view.findViewById(R.id.tv_login);
		TextView tv_forget_pwd = (TextView) view.findViewById(R.id.tv_forget_pwd);
		// A user who already has VIP days but no bound phone sees only the register tab.
		if (vipDays > 0 && TextUtils.isEmpty(boundPhone)) {
			login_tv.setVisibility(View.GONE);
			tv_forget_pwd.setVisibility(View.GONE);
		}
		RadioButton rb_tip = (RadioButton) view.findViewById(R.id.rb_tip);
		rb_tip.setVisibility(View.GONE);
		tipBackTextView = (TextView) view.findViewById(R.id.tv_tip_back);
		tipBackTextView2 = (TextView) view.findViewById(R.id.tv_tip_back_2);
		TextView tips_tv = (TextView) view.findViewById(R.id.tv_tips);
		final LinearLayout lin_reg_pwd = (LinearLayout) view.findViewById(R.id.lin_reg_pwd);
		final LinearLayout lin_login = (LinearLayout) view.findViewById(R.id.lin_login);
		qrCodeView = (ImageView) view.findViewById(R.id.iv_code);
		final Button btn_get_code = (Button) view.findViewById(R.id.btn_get_code);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btn_back = (Button) view.findViewById(R.id.btn_back);
		final EditText edt_phone = (EditText) view.findViewById(R.id.edt_phone);
		final EditText edt_pwd = (EditText) view.findViewById(R.id.edt_pwd);
		final EditText edt_confirm_pwd = (EditText) view.findViewById(R.id.edt_confirm_pwd);
		final EditText edt_code = (EditText) view.findViewById(R.id.edt_code);
		final EditText edt_login_phone = (EditText) view.findViewById(R.id.edt_login_phone);
		final EditText edt_login_pwd = (EditText) view.findViewById(R.id.edt_login_pwd);
		loginQrView = (ImageView) view.findViewById(R.id.iv_code_login);
		final TextView tv_forget = (TextView) view.findViewById(R.id.tv_forget);
		loadImage(qrCodeView, bindPhoneImageUrl);
		loadImage(loginQrView, bindPhoneImageUrl);

		TextView tv_saomao = (TextView) view.findViewById(R.id.tv_saomao);
		TextView tv_saomao2 = (TextView) view.findViewById(R.id.tv_saomao2);

		if(TextUtils.isEmpty(bindPhoneImageUrl)){
			tv_saomao.setVisibility(View.GONE);
			tv_saomao2.setVisibility(View.GONE);
		}else{
			tv_saomao.setVisibility(View.VISIBLE);
			tv_saomao2.setVisibility(View.VISIBLE);
		}

		// Each edit field asks for the soft keyboard when it gains focus, since D-pad focus does
		// not open it on its own.
		edt_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v, 0);
					}
				}
			}
		});
		edt_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v, 0);
					}
				}
			}
		});
		edt_confirm_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v, 0);
					}
				}
			}
		});
		edt_code.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v, 0);
					}
				}
			}
		});
		edt_login_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v, 0);
					}
				}
			}
		});
		edt_login_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v, 0);
					}
				}
			}
		});
		tv_forget.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tv_forget.setTextColor(Color.RED);
				}else{
					tv_forget.setTextColor(Color.WHITE);
				}
			}
		});
		tv_forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tips_tv.setText("忘记密码");
				lin_reg_pwd.setVisibility(View.VISIBLE);
				lin_login.setVisibility(View.GONE);
				reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
				loginTabIndex = 3;
			}
		});

		if (DeviceUtil.getDeviceType(this).contains("PAD")||DeviceUtil.getDeviceType(this).contains("PHONE")) {
			reg_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tips_tv.setText("请绑定手机以免VIP权限丢失");
					lin_reg_pwd.setVisibility(View.VISIBLE);
					lin_login.setVisibility(View.GONE);
					reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
					login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					loginTabIndex = 1;
				}
			});
			login_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					lin_reg_pwd.setVisibility(View.GONE);
					lin_login.setVisibility(View.VISIBLE);
					reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
					tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					loginTabIndex = 2;
				}
			});
			tv_forget_pwd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tips_tv.setText("忘记密码");
					lin_reg_pwd.setVisibility(View.VISIBLE);
					lin_login.setVisibility(View.GONE);
					reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
					loginTabIndex = 3;
				}
			});
		}

		reg_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tips_tv.setText("请绑定手机以免VIP权限丢失");
					lin_reg_pwd.setVisibility(View.VISIBLE);
					lin_login.setVisibility(View.GONE);
					reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
					login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					loginTabIndex = 1;
				}

			}
		});
		login_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lin_reg_pwd.setVisibility(View.GONE);
					lin_login.setVisibility(View.VISIBLE);
					reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
					tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					loginTabIndex = 2;
				}

			}
		});
		tv_forget_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tips_tv.setText("忘记密码");
					lin_reg_pwd.setVisibility(View.VISIBLE);
					lin_login.setVisibility(View.GONE);
					reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
					tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
					// Gaining focus on the forgot-password tab also clears the register fields;
					// the click path for the same tab does not.
					loginTabIndex = 3;
					edt_phone.setText("");
					edt_pwd.setText("");
					edt_confirm_pwd.setText("");
					edt_code.setText("");
				}

			}
		});

		if (DeviceUtil.getDeviceType(this).contains("PAD")||DeviceUtil.getDeviceType(this).contains("PHONE")) {
			if (jumpToTab == 1) {
				tips_tv.setText("请绑定手机以免VIP权限丢失");
				lin_reg_pwd.setVisibility(View.VISIBLE);
				lin_login.setVisibility(View.GONE);
				reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
				login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				loginTabIndex = 1;
			}else if (jumpToTab == 2) {
				lin_reg_pwd.setVisibility(View.GONE);
				lin_login.setVisibility(View.VISIBLE);
				reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
				tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				loginTabIndex = 2;
			}else if (jumpToTab == 3) {
				tips_tv.setText("忘记密码");
				lin_reg_pwd.setVisibility(View.VISIBLE);
				lin_login.setVisibility(View.GONE);
				reg_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				login_tv.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
				tv_forget_pwd.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
				loginTabIndex = 3;
			}
		}else {
			if (jumpToTab == 1) {
				reg_tv.requestFocus();
			}else if (jumpToTab == 2) {
				login_tv.requestFocus();
			}else if (jumpToTab == 3) {
				tv_forget_pwd.requestFocus();
			}
		}

		btn_get_code.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btn_get_code.setBackgroundResource(R.drawable.dialog_bind_phone_code_focus_bg);
				}else{
					btn_get_code.setBackgroundResource(R.drawable.dialog_bind_phone_code_bg);
				}

			}
		});
		// Requires a phone number. The operatetype is "0" on the register tab and "1" on forgot
		// password, and stays empty on other tabs. The request runs on a background thread, reads
		// the field there, and replies as message 10088. A CountDownButtonTimer is started on the
		// button with 60000 ms and 1000 ms.
		btn_get_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(edt_phone.getText().toString())) {
					Toast.makeText(Payment_V2_Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else {
					edt_code.requestFocus();

					String operatetype = "";
					if (loginTabIndex == 1) {
						operatetype = "0";
					}else if (loginTabIndex == 3) {
						operatetype = "1";
					}

					final String operateType = operatetype;
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String message = ApiRequests.verifyUser(userId,operateType,edt_phone.getText().toString());
							handler.obtainMessage(10088, message).sendToTarget();
						}
					}).start();
					new CountDownButtonTimer(btn_get_code, 60 * 1000, 1 * 1000).start();
				}
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: password present,
				// confirmation present, both 6 to 20 characters, equal, and code present. For
				// example, a 5-character password such as "abc12" stops at the length message.
				if (loginTabIndex == 1 || loginTabIndex == 3) {
					if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
						Toast.makeText(Payment_V2_Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(edt_confirm_pwd.getText().toString())) {
						Toast.makeText(Payment_V2_Activity.this, "请确认密码", Toast.LENGTH_SHORT).show();
					}else if (edt_pwd.getText().toString().length() < 6 || edt_pwd.getText().toString().length() > 20
							|| edt_confirm_pwd.getText().toString().length() < 6 || edt_confirm_pwd.getText().toString().length() > 20) {
						Toast.makeText(Payment_V2_Activity.this, "密码在6位~20位", Toast.LENGTH_SHORT).show();
					}else if (!edt_confirm_pwd.getText().toString().equals(edt_pwd.getText().toString())) {
						Toast.makeText(Payment_V2_Activity.this, "密码不一致", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(edt_code.getText().toString())) {
						Toast.makeText(Payment_V2_Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					}else {
						final Map<String,String> param =  new HashMap<String, String>();
						param.put("userId", userId);
						param.put("mobilephone", edt_phone.getText().toString());
						param.put("password", edt_pwd.getText().toString());
						param.put("verifyCode", edt_code.getText().toString());
						// Forgot password sends operatetype "1" and register sends "0"; both use
						// authType "signup".
						if (loginTabIndex == 3) {
							param.put("operatetype", "1");
						}else {
							param.put("operatetype", "0");
						}
						param.put("apkType", apkType);
						param.put("channelType", channelType);
						param.put("authType", "signup");

						new Thread(new Runnable() {
							@Override
							public void run() {
								final String message = ApiRequests.authUser(param);
								handler.obtainMessage(10089, message).sendToTarget();
							}
						}).start();
					}
				}else if (loginTabIndex == 2) {
					// Login sends the phone and password with an empty verification code and
					// authType "signin".
					if (TextUtils.isEmpty(edt_login_phone.getText().toString())) {
						Toast.makeText(Payment_V2_Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(edt_login_pwd.getText().toString())) {
						Toast.makeText(Payment_V2_Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}else {
						final Map<String,String> param =  new HashMap<String, String>();
						param.put("userId", userId);
						param.put("mobilephone", edt_login_phone.getText().toString());
						param.put("password", edt_login_pwd.getText().toString());
						param.put("verifyCode", "");
						param.put("operatetype", "0");
						param.put("apkType", apkType);
						param.put("channelType", channelType);
						param.put("authType", "signin");
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String message = ApiRequests.authUser(param);
								handler.obtainMessage(10089, message).sendToTarget();
							}
						}).start();
					}
				}
			}
		});

		mDialog.show();
		// Closing the dialog re-enables the scan toast and stops the dialog ticks and every other
		// task on pollTimer.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogEnabled = true;
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

				if (pollTask != null) {
					pollTask.cancel();
				}
				if (pollTimer != null) {
					pollTimer.purge();
					pollTimer.cancel();
					pollTimer = null;
				}
			}
		});
	}

	/**
	 * Cancels the previous tick task and replaces pollTimer with a new Timer. It then schedules
	 * message 800 every 3 s after a 3 s delay, which drives startCodePoller.
	 */
	public void resetDialogTimer() {
		if (pollTask!=null) {
			pollTask.cancel();
		}
		pollTimer = new Timer();
		pollTimer.purge();
		pollTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 800;
				handler.sendMessage(msg);
			}
		};
		pollTimer.schedule(pollTask, 3000, 3000);
	}

	@SuppressWarnings("unchecked")
	private void onBindResult(String message) {
		try {
			if (!TextUtils.isEmpty(message)) {
				JSONObject jb = new JSONObject(message);
				startOrderPoller();
				Toast.makeText(Payment_V2_Activity.this, jb.getString("resultMsg"), Toast.LENGTH_LONG).show();
				if (loginTabIndex == 2) {
					tipBackTextView2.setText(jb.getString("resultMsg"));
				}else {
					tipBackTextView.setText(jb.getString("resultMsg"));
				}

				if (jb.getString("resultMsg").contains("成功")) {
					new Thread(priceListLoader).start();
				}

				startOrderPoller();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialogEnabled = true;
								if (alertDialog!=null&&alertDialog.isShowing()) {
									alertDialog.dismiss();
									alertDialog = null;
								}
							}
						});
					}
				}, 1500);
			}
		} catch (Exception e) {

		}
	}

	@SuppressWarnings("unchecked")
	private void onScanCodeResult(String codeCallBackResult) {
		if (!TextUtils.isEmpty(codeCallBackResult)) {
			try {
				CodeCallBackBean codeCallBack = JsonParser.fromJson(codeCallBackResult,CodeCallBackBean.class);
				if (codeCallBack != null) {
					if (codeCallBack.getState()==1 && dialogEnabled) {
						dialogEnabled = false;
						Toast.makeText(Payment_V2_Activity.this, "扫码成功，请在手机端进行操作", Toast.LENGTH_LONG).show();
					}else if (codeCallBack.getState() == 2){
						dialogEnabled = true;
						startOrderPoller();
						Toast.makeText(Payment_V2_Activity.this, codeCallBack.getResult_msg(), Toast.LENGTH_LONG).show();
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						if (pollTask != null) {
							pollTask.cancel();
						}
						if (pollTimer != null) {
							pollTimer.purge();
							pollTimer.cancel();
							pollTimer = null;
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Same 500 ms burst pattern as startOrderPoller, using codePoller; it shares the static
	 * workerThread, so it also ends an order-info burst that is still running.
	 */
	private void startCodePoller() {
		workerThread = new Thread(codePoller);
		workerThread.start();
		// the worker is stopped after 500 ms from its own thread, so the caller (often the UI thread) does not wait
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					codePoller.stopWorker();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Calls findCodeCallBackById back to back while workerThread is its own thread, posting each
	 * reply as message 900 to onScanCodeResult.
	 */
	public class CodeCallBackPoller implements Runnable {

		public void stopWorker() {
			workerThread = null;
		}

		@Override
		public void run() {
			Thread thisThread = Thread.currentThread();
			while (workerThread == thisThread) {
				String message = ApiRequests.findCodeCallBackById(codeCallBackId);
				handler.obtainMessage(900, message).sendToTarget();
			}
		}
	}

	/**
	 * Created with the activity; startCodePoller reuses this one Runnable for every burst.
	 */
	private CodeCallBackPoller codePoller = new CodeCallBackPoller();

	/**
	 * Handles message 10088 from the verification code request; resultMsg goes to a toast and to
	 * the tip text of the login tab or of the register and forgot-password tabs. Malformed replies
	 * are ignored.
	 */
	private void onVerifyCodeResult(String message) {
		try {
			if (!TextUtils.isEmpty(message)) {
				JSONObject jb = new JSONObject(message);
				Toast.makeText(Payment_V2_Activity.this, jb.getString("resultMsg"), Toast.LENGTH_SHORT).show();
				if (loginTabIndex == 2) {
					tipBackTextView2.setText(jb.getString("resultMsg"));
				}else {
					tipBackTextView.setText(jb.getString("resultMsg"));
				}
			}
		} catch (Exception e) {

		}
	}

	private void clearUnusedState() {

	}
}
