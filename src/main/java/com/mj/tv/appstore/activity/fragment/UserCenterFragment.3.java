package com.mj.tv.appstore.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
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
import com.ext.lib.core.listener.OnResultListener;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.support.AppEnterService;
import com.mj.tv.appstore.support.CountDownButtonTimer;
import com.mj.tv.appstore.support.DeviceInfo;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for the user center. Its bind-phone dialog handles registration, login and password
 * reset, and background threads hand their results to the handler under the message codes 200,
 * 900, 10086, 10087 and 10094.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, OnResultListener {

    private TextView messageView1;
    private TextView messageView2;
    private ImageView codeImage;
    private ImageView codeLoginImage;
    private Dialog mDialog;
    private Timer timer;
    private TimerTask timerTask;
    private Integer days = 0;
    private String bindPhone = "";
    private String bindPhoneIconUrl = "";
    /**
     * Also starts at 0, when no tab is chosen. At 0 the confirm button does nothing, and get-code
     * sends an empty operate type.
     */
    private int gradeType = 0;//1.普通注册；2.登录；3. 忘记密码
    private String apkType;
    private String channelType;
    private String userId = "";
    /**
     * Set back to true when the dialog's back button closes it.
     */
    private boolean canScan = true;

    /**
     * Calls fetchUserReload again and again while the shared pollThread field still points at the
     * running thread, and posts each response as message 200.
     */
    public class LoginStatusPoller implements Runnable {

        @Override
        public void run() {
            String poller;

            Thread thisThread = Thread.currentThread();

            // The check runs once per request, so after stop() the loop ends only when the call in
            // progress returns.
            while (pollThread == thisThread) {
                poller = ApiRequests.fetchUserReload(apkType, channelType, "" + String.valueOf(pollCount), jsessionId);
                handler.obtainMessage(200, poller).sendToTarget();
            }
        }

        /**
         * This clears the same field CodePoller checks. Stopping either poller therefore ends
         * whichever one pollThread points at.
         */
        public void stop() {
            pollThread = null;
        }
    }

    /**
     * Calls findCodeCallBackById again and again for codeCallBackId while pollThread is the
     * running thread, and posts each result as message 900.
     */
    public class CodePoller implements Runnable {
        @Override
        public void run() {
            String result;

            Thread thisThread = Thread.currentThread();

            while (pollThread == thisThread) {
                result = ApiRequests.findCodeCallBackById(codeCallBackId);
                handler.obtainMessage(900, result).sendToTarget();
            }
        }

        /**
         * Shares pollThread with LoginStatusPoller, so this also ends a running status poll.
         */
        public void stop() {
            pollThread = null;
        }

    }

    /**
     * Builds and shows the register/login/forgot-password dialog. defaultIndex 1, 2 or 3 picks the
     * first tab, matching gradeType. Any other value leaves gradeType unchanged.
     */
    private void showBindPhoneDialog(final int defaultIndex) {
        View view = View.inflate(mActivity, R.layout.bind_phone_dialog, null);
        mDialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        //设置弹框的宽度
        p.width = d.getWidth() * 70;
        mDialog.getWindow().setAttributes(p);     //设置生效
        mDialog.getWindow().setContentView(view);
        final TextView regTab = (TextView) view.findViewById(R.id.tv_reg);
        final TextView loginTab = (TextView) view.findViewById(R.id.tv_login);
        final TextView forgetPwdTab = (TextView) view.findViewById(R.id.tv_forget_pwd);
        // A user with days left and no bound phone is offered only the register tab.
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
        Button btnCode = (Button) view.findViewById(R.id.btn_get_code);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        Button btnBack = (Button) view.findViewById(R.id.btn_back);
        final EditText edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        final EditText edtPwd = (EditText) view.findViewById(R.id.edt_pwd);
        final EditText edtPassowrd = (EditText) view.findViewById(R.id.edt_confirm_pwd);
        final EditText edtCode = (EditText) view.findViewById(R.id.edt_code);
        final EditText edtLoginPhone = (EditText) view.findViewById(R.id.edt_login_phone);
        final EditText edtLoginPwd = (EditText) view.findViewById(R.id.edt_login_pwd);
        codeLoginImage = (ImageView) view.findViewById(R.id.iv_code_login);
        final TextView tvForget = (TextView) view.findViewById(R.id.tv_forget);
        // Both images load from the same URL. With an empty URL the scan hints below are hidden.
        loadImage(codeImage, bindPhoneIconUrl);
        loadImage(codeLoginImage, bindPhoneIconUrl);
        final TextView tvSaoMao = (TextView) view.findViewById(R.id.tv_saomao);
        final TextView tvSaoMao2 = (TextView) view.findViewById(R.id.tv_saomao2);
        if (TextUtils.isEmpty(bindPhoneIconUrl)) {
            tvSaoMao.setVisibility(View.GONE);
            tvSaoMao2.setVisibility(View.GONE);
        } else {
            tvSaoMao.setVisibility(View.VISIBLE);
            tvSaoMao2.setVisibility(View.VISIBLE);
        }
        // The same handler is attached to each input field: it asks for the soft keyboard whenever
        // the field gains focus.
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
        edtPassowrd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
        // Red marks the focused "forgot" link, since focus is the only cue without touch.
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
        // Does the same as choosing the forgot-password tab, but leaves the typed fields as they
        // are.
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTips.setText("忘记密码");
                linRegPwd.setVisibility(View.VISIBLE);
                linLogin.setVisibility(View.GONE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                gradeType = 3;
            }
        });
        // Touch terminals switch tabs on click. The focus listeners below switch tabs on every
        // terminal type.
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
                    gradeType = 1;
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
                    gradeType = 2;
                }
            });
            // Unlike its focus listener, this click handler does not clear the register fields.
            forgetPwdTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvTips.setText("忘记密码");
                    linRegPwd.setVisibility(View.VISIBLE);
                    linLogin.setVisibility(View.GONE);
                    regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                    forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                    gradeType = 3;
                }
            });
        }

        // Moving focus alone switches the tab and gradeType, so passing focus over a tab changes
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
                    gradeType = 1;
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
                    gradeType = 2;
                }
            }
        });

        // Reaching the forgot tab by focus clears phone, both passwords and the code, so values
        // typed for registration are not carried over.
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
                    gradeType = 3;
                    edtPhone.setText("");
                    edtPwd.setText("");
                    edtPassowrd.setText("");
                    edtCode.setText("");
                }
            }
        });
        // Touch terminals set the tab state directly. Other terminals get it through requestFocus,
        // which depends on the focus listeners registered above.
        if (DeviceInfo.getTerminalType(mActivity).contains("PAD") || DeviceInfo.getTerminalType(mActivity).contains("PHONE")) {
            if (defaultIndex == 1) {
                tvTips.setText("请绑定手机以免VIP权限丢失");
                linRegPwd.setVisibility(View.VISIBLE);
                linLogin.setVisibility(View.GONE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                gradeType = 1;
            } else if (defaultIndex == 2) {
                linRegPwd.setVisibility(View.GONE);
                linLogin.setVisibility(View.VISIBLE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                gradeType = 2;
            } else if (defaultIndex == 3) {
                tvTips.setText("忘记密码");
                linRegPwd.setVisibility(View.VISIBLE);
                linLogin.setVisibility(View.GONE);
                regTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                loginTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_no_focus_bg);
                forgetPwdTab.setBackgroundResource(R.drawable.dialog_bind_phone_tab_focus_bg);
                gradeType = 3;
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


        final Button getCode = btnCode;
        getCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getCode.setBackgroundResource(R.drawable.dialog_bind_phone_code_focus_bg);
                } else {
                    getCode.setBackgroundResource(R.drawable.dialog_bind_phone_code_bg);
                }
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored ID, enterApp runs again on its own thread. The verification
                // request below is sent straight away and does not wait for it.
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
                    // Operate type: register (1) maps to "0", forgot (3) to "1", and anything else
                    // to "".
                    final String operateTypeFinal = gradeType == 1 ? "0" : gradeType == 3 ? "1" : "";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String verifyUser = ApiRequests.verifyUser(userId, operateTypeFinal, edtPhone.getText().toString());
                            // The verification response is sent as message 10086.
                            handler.obtainMessage(10086, verifyUser).sendToTarget();
                        }
                    }).start();
                    // Runs for 60 * 1000 = 60000 ms, in 1000 ms steps, from each successful click.
                    // A new timer starts even if an earlier one is still counting.
                    CountDownButtonTimer countDownButtonTimer = new CountDownButtonTimer(getCode, 60 * 1000L, 1000L);
                    countDownButtonTimer.start();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register and forgot-password share one form. They differ only in operatetype,
                // and both send authType "signup".
                if (gradeType == 1 || gradeType == 3) {
                    if (TextUtils.isEmpty(edtPwd.getText().toString())) {
                        Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edtPassowrd.getText().toString())) {
                        Toast.makeText(mActivity, "请确认密码", Toast.LENGTH_SHORT).show();
                    } else if (edtPwd.getText().toString().length() < 6 || edtPwd.getText().toString().length() > 20 || edtPassowrd.getText().toString().length() < 6 || edtPassowrd.getText().toString().length() > 20) {
                        Toast.makeText(mActivity, "密码在6位~20位", Toast.LENGTH_SHORT).show();
                    } else if (!edtPassowrd.getText().toString().equals(edtPwd.getText().toString())) {
                        Toast.makeText(mActivity, "密码不一致", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edtCode.getText().toString())) {
                        Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", userId);
                        params.put("mobilephone", edtPhone.getText().toString());
                        params.put("password", edtPwd.getText().toString());
                        params.put("verifyCode", edtCode.getText().toString());
                        // "1" marks a password reset, "0" a new registration, the same mapping
                        // get-code uses.
                        params.put("operatetype", gradeType == 3 ? "1" : "0");
                        params.put("apkType", apkType);
                        params.put("channelType", channelType);
                        params.put("authType", "signup");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = ApiRequests.authUser(params);
                                // The register/reset and login results both arrive as message
                                // 10087, so the handler cannot tell them apart by the code.
                                handler.obtainMessage(10087, result).sendToTarget();
                            }
                        }).start();
                    }
                } else if (gradeType == 2) {
                    if (TextUtils.isEmpty(edtLoginPhone.getText().toString())) {
                        Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edtLoginPwd.getText().toString())) {
                        Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else {
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", userId);
                        params.put("mobilephone", edtLoginPhone.getText().toString());
                        params.put("password", edtLoginPwd.getText().toString());
                        // Login sends an empty verifyCode and operatetype "0" so the request keeps
                        // the same keys as registration.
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
        // The back listener below is attached after show(). This is fine because clicks are
        // handled on this same thread, after the method returns.
        mDialog.show();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog allows scanning again and stops the timer, so no timer task
                // outlives the dialog.
                canScan = true;
                if (mDialog != null) {
                    mDialog.dismiss();
                    // Cleared so later code can check for null to see that no dialog is open.
                    mDialog = null;
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
                if (timer != null) {
                    // purge is called before cancel, and the field is set to null so a new Timer
                    // must be built next time.
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    /**
     * Fetches the WeChat signature for apkType on a background thread and posts it as message
     * 10094.
     */
    private void requestExtraInfo() {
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

}
