package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.sdk.config.ApiConfig;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.MainActivity;
import com.mj.tv.appstore.activity.TurnActivity;
import com.mj.tv.appstore.manager.storage.PreferenceStore;
import com.mj.tv.appstore.pojo.ActivityDataBean;
import com.mj.tv.appstore.support.AppEnterService;
import com.mj.tv.appstore.support.DeviceInfo;
import com.sdk.core.base.event.EventCallback;
import com.sdk.core.base.event.EventSource;
import java.util.Timer;
import java.util.TimerTask;

public class UserCenterFragment extends BaseFragment implements OnClickListener, EventCallback {
    /**
     * Shared by every instance of this fragment. A poller keeps running only while this field
     * holds its own thread, so setting it to null or to another thread ends whichever poller is
     * running, even one started by another instance.
     */
    private static Thread pollThread = null;


    private TimerTask timerTask;
    private Timer timer;

    private boolean focusHandled = false;


    private String channelType;
    private String apkType;
    private String jsessionId;

    private Bitmap bitmap;
    private Integer pollCount = Integer.valueOf(0);
    private Integer days = Integer.valueOf(0);
    private EventSource presenter = null;
    private String hasPaid = "false";

    private String codeCallBackId;

    private String power_stage = "";
    private String power_grade = "";
    private String power_subject = "";

    public void showSettingDialog(View view, Builder mBuilder) {
        View parent = View.inflate(mActivity, R.layout.user_center_v3_setting_dialog, null);
        final Dialog dialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth() * 60;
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
        // On terminals whose type lacks "TV", a tap clicks the button at once. Otherwise the first
        // tap in touch mode would only give it focus.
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
                String phone = (String) PreferenceStore.get(mActivity, "PHONE", "");
                if (TextUtils.isEmpty(phone)) {
                    // Both branches mark focus as handled before opening the bind-phone dialog.
                    // Mode 1 is used when no phone is stored and mode 2 when one is.
                    focusHandled = true;
                    Toast.makeText(mActivity, "请先注册登录，然后切换年级", Toast.LENGTH_SHORT).show();
                    showBindPhoneDialog(1);
                } else {
                    Toast.makeText(mActivity, "请先登录，然后切换年级", Toast.LENGTH_SHORT).show();
                    focusHandled = true;
                    showBindPhoneDialog(2);
                }
            }
        });

        Button btnExit = parent.findViewById(R.id.btn_exit);
        // channelType must be non-null here. The exit button is shown and wired only for the exact
        // channel "BH_PHONE_DLS".
        if (channelType.equals("BH_PHONE_DLS")) {
            btnExit.setVisibility(View.VISIBLE);
            btnExit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // autoLogin is written as false before MainActivity is started with the same
                    // channel extras, and this activity then finishes.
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

        // The default applies only when nothing is stored. Channels containing "Le" default to
        // line 1 (player two) and all others to line 0. A stored value outside 0..2 leaves the
        // three labels as inflated.
        int lineType = 0;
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

        // Focus is given to the back button before the dialog shows, so D-pad navigation starts
        // there.
        btn.requestFocus();
        dialog.show();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The click handlers store the choice and also update the labels and highlights. The
        // checked-change listener above only stores the choice and shows a toast.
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



    /**
     * When no user ID is stored, the key is removed, an enter request is sent on a worker thread,
     * and a help dialog is shown. No payment is started, so the user has to try again after the ID
     * arrives.
     */
    public void startPayment(final Integer number) {
        String userId = (String) PreferenceStore.get(getActivity(), "ID", "");
        if (TextUtils.isEmpty(userId)) {
            // No user id yet: request one in the background and explain how to fix the payment setup
            final AppEnterService appEnterService = new AppEnterService(getActivity());
            PreferenceStore.remove(getActivity(), "ID");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    appEnterService.requestEnter();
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
                // days is passed as a string, "0" unless it was changed.
                intent.putExtra("days", "" + days);
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("orderFrom", "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("power_stage", power_stage);
                intent.putExtra("power_grade", power_grade);
                intent.putExtra("power_subject", power_subject);
                startActivityForResult(intent, ApiConfig.PAYMENT_REQUEST_CODE.intValue());
                // Build.VERSION.SDK is a string and is parsed here. Values above 5 mean API level
                // 6 or later.
                if (Integer.valueOf(Build.VERSION.SDK).intValue() > 5) {
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }).start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Accepts a payment result only when the result code is 1866, but accepts any result code
        // for request 1000. getInt gives 0 when "back" is missing, so only an explicit -1 restarts
        // polling.
        if ((requestCode == ApiConfig.PAYMENT_REQUEST_CODE.intValue() && resultCode == 1866) || requestCode == 1000) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Integer back = extras.getInt("back");
                    Log.i("TAG", "back:" + back);
                    if (back.intValue() == -1) {
                        // Cancels the task, then purges and cancels the timer and drops it. A
                        // cancelled Timer cannot schedule again, so the field must be null before
                        // restartPolling can create a new one.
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
        if (this.timerTask != null)
            this.timerTask.cancel();
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
        // Starts the next polling session's count from 0, since pollCount is sent with each
        // login-status query.
        this.pollCount = Integer.valueOf(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including any results the pollers have already posted, so none
        // arrive after destroy.
        this.handler.removeCallbacksAndMessages(null);
        if (this.timerTask != null)
            this.timerTask.cancel();
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
        if (this.bitmap != null) {
            // Only releases the reference and does not recycle the bitmap.
            this.bitmap = null;
        }
        this.pollCount = Integer.valueOf(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && Build.VERSION.SDK_INT >= 23) {
            // 0 is PERMISSION_GRANTED. The save goes ahead when either the first permission was
            // granted or the app can already write settings. grantResults must hold at least one
            // entry.
            if (grantResults[0] != 0 && !Settings.System.canWrite(this.getActivity())) {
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
            // When the package is not installed this returns null, so putExtra throws. The catch
            // turns that into the not-installed toast.
            Intent intent = mContext.getPackageManager()
                    .getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls the login status with the current pollCount and session until pollThread changes.
     */
    public class LoginStatusPoller implements Runnable {

        public void stop() {
            pollThread = null;
        }

        // Keeps polling for as long as this thread is the current poll thread
        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            // The identity check is made once per pass, so a poller that is replaced finishes its
            // current request and may post one more message before it exits. There is no delay
            // between requests.
            while (pollThread == thisThread) {
                String responseJson = ApiRequests.queryLoginStatus(apkType, channelType, "" + String.valueOf(pollCount), jsessionId);
                // The raw response is posted with what = 200 and is handled on the handler's
                // thread, not on this worker thread.
                handler.obtainMessage(200, responseJson).sendToTarget();
            }
        }
    }

    /**
     * Polls the code callback for codeCallBackId until pollThread changes.
     */
    public class CodePoller implements Runnable {

        public void stop() {
            pollThread = null;
        }

        // Keeps polling for as long as this thread is the current poll thread
        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            while (pollThread == thisThread) {
                String responseJson = ApiRequests.queryCodeCallBack(codeCallBackId);
                // Code callback responses are posted with what = 900.
                handler.obtainMessage(900, responseJson).sendToTarget();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before detaching, and both happen before the view is torn down by
        // super.
        if (presenter != null) {
            presenter.removeAllListeners();
            presenter.detach();
        }
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        // Polling restarts on every resume. onPause stops the timer and resets the count, so each
        // visible period starts fresh.
        restartPolling();
        super.onResume();
    }


    public void loadActivityData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseJson = ApiRequests.getActivityData(apkType, channelType, hasPaid, jsessionId);

                // Activity data is posted with what = 9999. A null response is passed on as well,
                // and handleActivityData ignores it.
                handler.sendMessage(handler.obtainMessage(9999, responseJson));

            }
        }).start();
    }

    public void handleActivityData(String responseJson) {
        // An empty or null response does nothing and shows no message.
        if (TextUtils.isEmpty(responseJson)) {
            return;
        }
        try {
            ActivityDataBean bean = (ActivityDataBean) JsonParser.fromJson(responseJson, ActivityDataBean.class);
            if (bean != null) {
                // Results 0001 to 0005 only show a toast. Any other result opens TurnActivity. A
                // null result throws, is caught, and is only logged.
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


    @Override
    public void onCancel() {
    }



}
