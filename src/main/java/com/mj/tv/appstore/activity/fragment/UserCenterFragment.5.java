package com.mj.tv.appstore.activity.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.ChangeCodeActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.DictionaryRes;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.support.DeviceUtil;
import com.mj.tv.appstore.support.PermissionUtils;
import com.sdk.core.net.callback.ClientCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * User center screen: the customer service, activity and safety dialogs. Network calls run on
 * background threads and pass their raw result strings to handler by message code.
 */
public class UserCenterFragment
        extends BaseFragment
        implements View.OnClickListener, ClientCallback
{
    private Timer timer;
    private TimerTask timerTask;
    private Integer pollCount = 0;

    private String gradeCode = "";
    private String bindPhone = "";
    private String expireDate = "";
    private String payApkName = "";
    private String bindPhoneIconUrl = "";
    private LinearLayout kfPicContainer;
    private Bitmap bitmap;
    private String apkType;
    private String channelType;

    /**
     * Keeps requesting the code callback for codeCallBackId while pollThread still refers to the
     * thread running it. Each response is posted to handler as message 900.
     */
    public class CodePoller implements Runnable
    {
        public void stop()
        {
            // Clearing pollThread ends run() only after the request in progress returns, because
            // the check happens once per loop.
            pollThread = null;
        }

        @Override
        public void run()
        {
            Thread thisThread = Thread.currentThread();
            // There is no pause between requests. Each loop sends one request and posts one
            // message.
            while (pollThread == thisThread)
            {
                String codeCallback = ApiRequests
                        .findCodeCallBackById(codeCallBackId);
                handler.obtainMessage(900, codeCallback).sendToTarget();
            }
        }
    }

    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Fetches the customer service picture config off the UI thread and posts the raw string,
     * possibly null, as message 400.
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

    ImageView ivQrCode = null;

    //图片显示
    public void showKfPictures(String dataJson)
    {
        if (!TextUtils.isEmpty(dataJson))
        {
            try
            {
                DictionaryRes res = JsonParser.fromJson(dataJson, DictionaryRes.class);

                // The array is sized to the whole result list, so slots for entries of other apk
                // types stay null.
                ImageView[] imgTextMsg = new ImageView[res.getResult().size()];
                // The container becomes visible whenever the list is non-empty, even if no entry
                // matches apkType.
                if (res.getResult().size() > 0)
                {
                    kfPicContainer.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < res.getResult().size(); i++)
                {

                    if (res.getResult().get(i).getApk_type() != null && res.getResult().get(i).getApk_type().equals(apkType))
                    {
                        imgTextMsg[i] = new ImageView(mActivity);
                        imgTextMsg[i].setScaleType(ImageView.ScaleType.FIT_XY);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_250), (int) getResources().getDimension(R.dimen.h_270));
                        imgTextMsg[i].setLayoutParams(lp);
                        imgTextMsg[i].setPadding((int) getResources().getDimension(R.dimen.w_20), 0, 0, 0);

                        imgTextMsg[i].setFocusable(false);
                        imgTextMsg[i].setClickable(false);
                        imgTextMsg[i].setFocusableInTouchMode(false);

                        // jmgo channels build the image URL from the host plus the entry's
                        // specialrule path. Other channels use the icon field as the full URL.
                        if (channelType.contains("jmgo"))
                        {
                            Glide.with(getActivity()).asDrawable().load("http://img.appstore.example" + res.getResult().get(i).getSpecialrule()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(imgTextMsg[i]);
                        }
                        else
                        {
                            Glide.with(getActivity()).asDrawable().load(res.getResult().get(i).getIcon()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).into(imgTextMsg[i]);
                        }

                        kfPicContainer.addView(imgTextMsg[i]);

                        final ImageView imageView = imgTextMsg[i];
                        // Long-press saving is offered only on phone-type devices.
                        if ("PHONE".equals(DeviceInfo.getDeviceType(getActivity())))
                        {
                            imgTextMsg[i].setOnLongClickListener(new View.OnLongClickListener()
                            {
                                @Override
                                public boolean onLongClick(View v)
                                {
                                    // The bitmap is kept in a field so the dialog callback below
                                    // can reach the image that was long-pressed.
                                    bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    builder.setItems(saveImageLabels, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int choice)
                                        {
                                            // Index 0 is the only entry in saveImageLabels.
                                            if (choice == 0)
                                            {
                                                // On API 23 and later, a missing storage permission
                                                // only triggers a request with code 100. Nothing is
                                                // saved by this press.
                                                if (Build.VERSION.SDK_INT >= 23
                                                        && PermissionUtils.lacksPermission(getActivity(), storagePermissions))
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

    final String[] saveImageLabels = {"保存图片"};

    /**
     * 将bitmap保存到相册
     */
    public void saveBitmapToGallery(Context context, Bitmap bitmap)
    {
        // Images go into a folder named after the app at the root of external storage. mkdir
        // creates only that last level.
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!dir.exists())
        {
            dir.mkdir();
        }

        // The file name is the app name, then the current millisecond count, then ".jpg", so
        // repeated saves do not overwrite each other.
        String fileName = getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {
            Log.e("111", e.getMessage());
            e.printStackTrace();
        }
        //保存图片后发送广播通知更新数据库
        String filePath = file.getAbsolutePath();
        // Failures in the write above are only logged. The MediaStore insert, the scan broadcast
        // and the toast still run afterwards.
        try
        {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
        }
        catch (FileNotFoundException e)
        {
            Log.e("333", e.getMessage());
            e.printStackTrace();
        }
        // The scan broadcast asks the media scanner to index the written file so gallery apps can
        // list it.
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
        View layout = View.inflate(mActivity, R.layout.user_center_v3_kf_dialog, null);
        final Dialog dialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth() * 60;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(layout);

        // kfPicContainer must point at this dialog's layout before fetchKfQqConfig runs, because
        // the pictures are added to whatever container the field holds.
        kfPicContainer = (LinearLayout) layout.findViewById(R.id.user_center_kf_dialog_v3_llayout_kf_pic);
        TextView user_center_kf_dialog_v3_tv_user = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_user);
        TextView user_center_kf_dialog_v3_tv_bind_phone = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_bind_phone);
        TextView user_center_kf_dialog_v3_tv_productName = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_productName);
        TextView user_center_kf_dialog_v3_tv_mytime = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_mytime);
        TextView user_center_kf_dialog_v3_tv_msg = (TextView) layout.findViewById(R.id.user_center_kf_dialog_v3_tv_msg);

        ImageView user_center_v3_kf_dialog_tv_back = (ImageView) layout.findViewById(R.id.user_center_v3_kf_dialog_tv_back);

        TextView tv_kf_phone_tip = (TextView) layout.findViewById(R.id.tv_kf_phone_tip);

        // The phone tip is shown only on phone-type devices. Otherwise it keeps the layout's
        // default visibility.
        if ("PHONE".equals(DeviceInfo.getDeviceType(getActivity())))
        {
            tv_kf_phone_tip.setVisibility(View.VISIBLE);
        }

        user_center_kf_dialog_v3_tv_user.setText(Html.fromHtml(gradeCode));

        if (!TextUtils.isEmpty(bindPhone))//用户绑定手机号
        {
            user_center_kf_dialog_v3_tv_bind_phone.setVisibility(View.VISIBLE);
            // An 11-digit number keeps its first 3 and last 4 digits, so 13812345678 becomes
            // 138****5678. The masked value is written back to bindPhone, and masking it again
            // gives the same string.
            if (bindPhone.length() > 3 && bindPhone.length() <= 11)
            {
                bindPhone = bindPhone.substring(0, 3) + "****" + bindPhone.substring(7, 11);
                user_center_kf_dialog_v3_tv_bind_phone.setText("手机号：" + bindPhone);
            }
            else
            {
                user_center_kf_dialog_v3_tv_bind_phone.setText("");
                user_center_kf_dialog_v3_tv_bind_phone.setVisibility(View.GONE);
            }
        }

        // Converts "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd" and stores the result back in expireDate.
        // On a later call the parse fails, the exception is caught, and the short form is kept.
        if (!TextUtils.isEmpty(expireDate))//用户有没有购买
        {
            //yyyy-MM-dd HH:mm:ss

            try
            {
                SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date origin = sformat.parse(expireDate);

                SimpleDateFormat sformat2 = new SimpleDateFormat("yyyy-MM-dd");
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

        boolean isTvDevice = DeviceInfo.isTvDevice(getActivity());

        String savedChannelType = (String) PreferenceStore.get(getActivity(), "channel_type", "");

        // Non-TV devices use the IMEI when READ_PHONE_STATE is granted and the saved "timestamp"
        // preference when it is not. Both identifiers then hold the same value.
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
            // Both branches do the same thing: the device address becomes mc and its MD5 hash
            // becomes imei.
            if (savedChannelType.contains("Le"))
            {
                ip = DeviceInfo.getDeviceAddress(getActivity());
                imei = DeviceUtil.md5(ip);

            }
            else
            {
                ip = DeviceInfo.getDeviceAddress(getActivity());
                imei = DeviceUtil.md5(ip);
            }
            mc = ip;
            // When the hash equals this fixed value, the saved "timestamp" preference replaces
            // both identifiers.
            if (imei.equals("5bf960a0a31cdf577d7e2fafe46ed455"))
            {
                imei = (String) PreferenceStore.get(getActivity(), "timestamp", "");
                mc = imei;
            }

        }
        //进行拼接;
        String msgVale = getString(R.string.app_name) + "/" +
                channelType + "/" +
                DeviceInfo.getAppVersionName(mActivity) + "/" +
                DeviceInfo.getSystemVersion() + "/" +
                DeviceInfo.getDeviceModel() + "/" +
                mc + "/" +
                imei;
        // MJ_oppo and BH_QR_oppo channels show the short form app/version/system/imei. Every other
        // channel gets the full string built above, which also includes channel, model and mc.
        user_center_kf_dialog_v3_tv_msg.setText("系统信息：" + (channelType.contains("MJ_oppo") || channelType.contains("BH_QR_oppo") ? getString(R.string.app_name) + "/" + DeviceInfo.getAppVersionName(mActivity) + "/" + DeviceInfo.getSystemVersion() + "/" + imei :
                msgVale));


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
    public void showWechatDialog(View view, AlertDialog.Builder builder1)
    {
        View layout = View.inflate(mActivity, R.layout.user_center_v3_activity_dialog, null);
        final Dialog dialog = new Dialog(mActivity, R.style.user_center_v3_dialog_no_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth() * 60;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(layout);

        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.user_center_v3_dialog_activity_rg);
        RadioButton rbOne = (RadioButton) layout.findViewById(R.id.user_center_v3_dialog_activity_rBtn_01);
        RadioButton rbTwo = (RadioButton) layout.findViewById(R.id.user_center_v3_dialog_activity_rBtn_02);
        Button btnBack = (Button) layout.findViewById(R.id.user_center_v3_dialog_activity_tv_back);

        // ivQrCode is kept in a field so that code outside this method can set the QR image on the
        // open dialog.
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
                // The first option opens the redeem code screen. The second loads activity data.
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

        // Focus starts on the back button so a remote's D-pad has a defined starting point.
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
        ImageView bindPhoneIv = (ImageView) view.findViewById(R.id.user_center_v3_dialog_safety_bind_phone_iv);
        ImageButton changeCodeBtn = (ImageButton) view.findViewById(R.id.user_center_v3_safety_dialog_tv_back);

        // The icon is loaded when no phone is bound or when the view has no image yet. Disk and
        // memory caches are both skipped, so every load fetches the image from the network.
        if (TextUtils.isEmpty(bindPhone) || bindPhoneIv.getDrawable() == null)
        {
            Glide.with(getActivity()).load(bindPhoneIconUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(bindPhoneIv);
        }

        changeCodeBtn.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The highlight shows focus for remote navigation. Resource 0 removes the
                // background.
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
                // Closing the dialog stops any scheduled task and drops the timer. It also resets
                // pollCount to 0 so the next run counts from zero.
                if (timerTask != null)
                {
                    timerTask.cancel();
                }
                if (timer != null)
                {
                    // purge runs before cancel so cancelled tasks are removed from the queue
                    // before the timer stops.
                    timer.purge();
                    timer.cancel();// 不再计划新的任务
                    timer = null;
                }
                pollCount = 0;
                alertDialog.dismiss();
            }
        });
    }
}
