package com.mj.tv.appstore.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.mj.app.common.DateUtils;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.sdk.config.ApiConfig;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.User;
import java.util.Date;

public class MainActivity extends BaseActivity {
    private String channelType = "";

    private String apkType, appKey;

    private long authorityStartTime;

    AlertDialog dialog = null;

    private void startDataSync() {
        // For BH_PHONE_DLS no calibration runs and message 3 is never sent.
        if(!channelType.equals("BH_PHONE_DLS")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The start time is taken before calibrating, so it also covers the
                    // calibration call.
                    authorityStartTime = System.currentTimeMillis();
                    timeService.calibrateTime();
                    handler.obtainMessage(3).sendToTarget();
                }
            }).start();
        }
    }

    private void fetchAuthInfo(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = ApiRequests.fetchUserReload(apkType,channelType,"1",userManager.getAuthority());
                // The reply, possibly null or empty, goes back to the UI thread as message 4.
                handler.obtainMessage(4,json).sendToTarget();
            }

        }).start();
    }

    private void launchHomePage(String json) {
        if (!TextUtils.isEmpty(json)) {
            User user = (User) JsonParser.fromJson(json, User.class);
            if (user != null) {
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
        Intent intent = new Intent(getApplicationContext(), clazz);
        intent.putExtra("apkType",apkType);
        intent.putExtra("dangbei_update_appkey", appKey);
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

            Class<?> clazz = AoShuHomePageActivity.class;
            Intent intent = new Intent(getApplicationContext(), clazz);
            intent.putExtra("dangbei_update_appkey", appKey);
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
        timeService = null;
    }


}
