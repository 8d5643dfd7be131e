package com.mj.tv.appstore.activity.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.support.SignUtils;
import com.mj.tv.appstore.pojo.WeChatQrCodeAuth2;
import com.mj.tv.appstore.pojo.WechatQRCodeLoginToken;
import com.mj.tv.appstore.pojo.WechatQRCodeTicket;
import com.mj.tv.appstore.pojo.WechatQrCodeUserInfo;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import java.util.UUID;

/*
 * 用户中心
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, OAuthListener {
    // 传递参数
    private int position;
    private String channelType;
    private String apkType;
    private Integer days = 0;

    //组件传递进来的jsessionid
    private String jsessionId;

    // 页面元素
    private LinearLayout layoutPlans;

    private ImageView  firstPicView;
    private ImageView ivPlan2;
    private ImageView funLoginImage;
    private ImageView ivPlan4;
    private ImageView changeCodeImage;
    private ImageView ivPlan6;
    private ImageView ivPlan7;
    private String companyName = "";

    private CodePoller codeLoop = new CodePoller();

    /** 轮询扫码回调结果，直到轮询线程被替换或清空 */
    public class CodePoller implements Runnable {
        public void stop() {
            pollThread = null;
        }

        @Override
        public void run() {
            Thread myThread = Thread.currentThread();
            // The loop runs only while the static pollThread still refers to this thread, so
            // either stop() or assigning a new thread to pollThread ends it at the next check.
            while (pollThread == myThread) {
                String result = ApiRequests.findCodeCallBackById(codeCallBackId);
                // Every poll result, including an empty one, is posted as message 900.
                handler.obtainMessage(900, result).sendToTarget();
            }
        }
    }

    /**
     * This blocks the calling thread for 500 ms and then clears pollThread, so polling lasts about
     * half a second.
     */
    private void startPolling(){
        pollThread = new Thread(codeLoop);
        pollThread.start();
        try {
            Thread.sleep(500);
            codeLoop.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is static, so starting a poll from any instance ends the loop started by another.
     */
    private static Thread pollThread;

    public boolean funLoggedIn = false;



    private void handleUserInfo2(String content) {
        if (!TextUtils.isEmpty(content)) {
            WechatQrCodeUserInfo weChatQrCodeUserInfo = (WechatQrCodeUserInfo) JsonParser.fromJson(content, WechatQrCodeUserInfo.class);
        }
    }

    private void handleAuth(String content) {
        if (!TextUtils.isEmpty(content)) {
            WeChatQrCodeAuth2 weChatQrCodeAuth = (WeChatQrCodeAuth2) JsonParser.fromJson(content, WeChatQrCodeAuth2.class);
            if (weChatQrCodeAuth == null) return;
            fetchUserInfo(weChatQrCodeAuth.getOpenid(), weChatQrCodeAuth.getAccess_token());
        }
    }

    private void fetchUserInfo(final String openId, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchWeChatUserInfo(openId, token);
                handler.sendMessage( handler.obtainMessage(10091,result));
            }
        }).start();
    }

    private void handleTicket(String content) {
        if (!TextUtils.isEmpty(content)) {
            WechatQRCodeTicket weChatQRCodeTicket = (WechatQRCodeTicket) JsonParser.fromJson(content, WechatQRCodeTicket.class);
            // The ticket is used only when it parsed, errcode is 0 and errmsg is "ok".
            if (weChatQRCodeTicket == null || weChatQRCodeTicket.getErrcode() != 0 || !weChatQRCodeTicket.getErrmsg().equals("ok"))
                return;
            /** 微信应用ID */
            String appid = "YOUR_WECHAT_APP_ID";
            /** 随机字符串 */
            String noncestr = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            /** 时间戳 */
            String timestamp = String.format("%010d", System.currentTimeMillis() / 1000);
            // The keys are in alphabetical order, and the noncestr and timestamp that are signed
            // must be the same ones passed to auth.
            String s = String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s", appid, noncestr, weChatQRCodeTicket.getTicket(), timestamp);
            String signature = SignUtils.sign(s);
            requestAuthorization(noncestr, timestamp, signature);
        }
    }

    private IDiffDevOAuth presenter = null;

    /**
     * presenter is assigned at the end of onContentReady and is null before then; this fragment
     * receives the OAuth callbacks.
     */
    private void requestAuthorization(String noncestr, String timestamp, String signature) {
        presenter.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo", noncestr, timestamp, signature, this);
    }

    private void handleLoginToken(String content) {
        if (!TextUtils.isEmpty(content)) {
            WechatQRCodeLoginToken weChatQRCodeToken = (WechatQRCodeLoginToken) JsonParser.fromJson(content, WechatQRCodeLoginToken.class);
            if (weChatQRCodeToken != null) {
                fetchUserInfoWithToken(weChatQRCodeToken.getAccess_token());
            }
        }
    }

    /**
     * This requests the ticket rather than user info, and its result is posted as message 10089.
     */
    private void fetchUserInfoWithToken(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchWeChatTicket(token);
                Log.e("aaaaaaaaaaaa",result);
                handler.sendMessage( handler.obtainMessage(10089,result));

            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center_v3;
    }

    @Override
    protected void onContentReady(View view) {
        // The up-focus target ID is position plus 69905; for example, position 2 gives 69907.
        Integer positionId = 69905;
        if (getArguments() != null) {
            jsessionId = getArguments().getString("JSESSIONID");
            apkType = getArguments().getString("apkType");
            channelType = getArguments().getString("channelType");
            // Bundle.getInt returns 0 for missing keys, so days and position default to 0.
            days = getArguments().getInt("days");
            position = getArguments().getInt("position");
        }

        layoutPlans  = (LinearLayout) view.findViewById(R.id.user_center_v3_main_llayout);
        firstPicView = (ImageView)view.findViewById(R.id.user_center_v3_product_01_iv);
        firstPicView.setNextFocusRightId(R.id.user_center_v3_product_02_iv);
        ivPlan2 = (ImageView)view.findViewById(R.id.user_center_v3_product_02_iv);
        ivPlan2.setNextFocusLeftId(R.id.user_center_v3_product_01_iv);
        ivPlan2.setNextFocusRightId(R.id.user_center_v3_imgBtn_kf);
        funLoginImage = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_fun_login);
        ivPlan4 = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_kf);
        changeCodeImage = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_change_code);
        ivPlan6 = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_safety);
        ivPlan7 = (ImageView)view.findViewById(R.id.user_center_v3_imgBtn_setting);

        funLoginImage.setOnClickListener(this);
        ivPlan4.setOnClickListener(this);
        changeCodeImage.setOnClickListener(this);
        ivPlan6.setOnClickListener(this);
        ivPlan7.setOnClickListener(this);
        firstPicView.setNextFocusUpId(position + positionId);
        ivPlan2.setNextFocusUpId(position + positionId);


        // On non-TV devices the heights below are fixed pixel values, and focus-in-touch-mode is
        // turned off so that a tap clicks a view immediately instead of first focusing it.
        boolean isTV = DeviceInfo.getTerminalType(getActivity()).contains("TV");
        if(!isTV) {
            LinearLayout.LayoutParams kfms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 250);
            ivPlan4.setLayoutParams(kfms);

            LinearLayout.LayoutParams zt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 180);
            LinearLayout.LayoutParams gx = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);

            ivPlan6.setLayoutParams(zt);
            changeCodeImage.setLayoutParams(gx);

            firstPicView.setFocusableInTouchMode(false);
            ivPlan2.setFocusableInTouchMode(false);
            funLoginImage.setFocusableInTouchMode(false);
            ivPlan4.setFocusableInTouchMode(false);
            changeCodeImage.setFocusableInTouchMode(false);
            ivPlan6.setFocusableInTouchMode(false);
            ivPlan7.setFocusableInTouchMode(false);
        }

        // apkType must be present in the arguments because these branches call methods on it; the
        // exact matches are tried before the looser "kb_zs" substring test.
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
            // The Fun SDK is initialised only when no Fun login has happened, but the login image
            // is hidden for every Fun channel.
            if(!funLoggedIn)
                initFunSdk();
            funLoginImage.setVisibility(View.GONE);
        }

        ivPlan4.setNextFocusUpId(position + positionId);
        initData();
        fetchSetPrices();

        // This is created last, so any auth request made before this point finds presenter null.
        presenter = DiffDevOAuthFactory.getDiffDevOAuth();
    }

    private void fetchCodeInfo(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchProductV2(apkType, channelType,"", type, "");
                // The product result is posted as message 10092.
                handler.sendMessage( handler.obtainMessage(10092,result));
            }
        }).start();
    }

    private void fetchDefaultInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchWeChatToken();
                // The token result is posted as message 10088.
                handler.sendMessage(handler.obtainMessage(10088, result));
            }
        }).start();
    }
}
