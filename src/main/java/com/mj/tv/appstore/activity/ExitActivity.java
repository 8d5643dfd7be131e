/*
 * Exit screen that fetches a support-contact picture list, shows it, and lets the user either quit
 * the app or go back. onCreate registers the activity with AppManager, builds the Handler and then
 * starts fetchKefuConfig, whose worker thread posts the raw JSON reply to that Handler with code
 * 100 or 200. The Handler renders the reply into picContainer on the UI thread: filtered by
 * apkType for 100, unfiltered for 200. On phones, long-pressing a picture stores its bitmap in
 * pressedBitmap and offers a save item. When storage permission is missing,
 * onRequestPermissionsResult later resumes the save from that same field.
 */
package com.mj.tv.appstore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.support.PermissionUtils;
import com.mj.tv.appstore.support.DeviceInfo;
import com.mj.tv.appstore.support.AppManager;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.Dictionary;
import com.mj.tv.appstore.pojo.DictionaryRes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ExitActivity extends BaseActivity {
    /**
     * Receives every image view built from a reply. It is looked up in onCreate before the fetch
     * starts, so it is set by the time the Handler renders.
     */
    private LinearLayout picContainer;

    /**
     * Created in onCreate before fetchKefuConfig runs, because the worker thread posts to it right
     * after the network call.
     */
    private Handler handler;
    /**
     * Shared between the long-press listeners and onRequestPermissionsResult. It holds the bitmap
     * of the last long-pressed picture and may be null.
     */
    private Bitmap pressedBitmap;
    /**
     * Single dialog entry, so index 0 in the dialog's onClick is the save action.
     */
    final String[] items = {"保存图片"};


    public void fetchKefuConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // Channels containing "Le" or "Ali" ask the server for entries matching apkType
                // and channelType and post code 200 (show all). Other channels fetch the whole
                // dictionary and post code 100, so filtering by apkType happens locally. A null
                // result is posted as is and skipped by the render methods' isEmpty check.
                if (channelType.contains("Le")||channelType.contains("Ali")) {
                    result = ApiRequests.fetchDictionaryEntry("kf_qq_v2", apkType,channelType);
                    handler.obtainMessage(200,result).sendToTarget();
                } else {
                    result = ApiRequests.fetchDictionary("kf_qq_v2");
                    handler.obtainMessage(100, result).sendToTarget();
                }

            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    public void showFilteredPics(String msg){
        // Runs on the UI thread through the Handler. Any parse or view error is caught and
        // printed, so a bad reply leaves the container empty, or filled only up to the failing
        // entry.
        if (!TextUtils.isEmpty(msg)){
            try {
                DictionaryRes dictionaryRes = JsonParser.fromJson(msg, DictionaryRes.class);
                // Sized to the whole list, so skipped entries leave null slots that are never
                // read. For example, 5 entries with 2 matching apkType add 2 views and leave 3
                // nulls.
                final ImageView[] imageViews=new ImageView[dictionaryRes.getResult().size()];
                for(int i=0;i<dictionaryRes.getResult().size();i++) {
                    // The null check comes before equals, so entries without an apk_type are
                    // skipped instead of throwing.
                    if (dictionaryRes.getResult().get(i).getApk_type()!=null&&dictionaryRes.getResult().get(i).getApk_type().equals(apkType)) {
                        imageViews[i] = new ImageView(this);
                        imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
                        // Each picture is w_300 by h_400, and the right padding of w_20 keeps
                        // neighbouring pictures apart.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_300), ((int) (getResources().getDimension(R.dimen.h_400))));
                        imageViews[i].setLayoutParams(params);
                        imageViews[i].setPadding(0, 0, (int) getResources().getDimension(R.dimen.w_20), 0);
                        // Pictures never take focus, so D-pad focus stays on the exit and start
                        // buttons.
                        imageViews[i].setFocusable(false);
                        imageViews[i].setClickable(false);
                        imageViews[i].setFocusableInTouchMode(false);
                        // jmgo channels build the URL from a fixed host plus the entry's
                        // specialrule path. Others load the icon field directly. Both requests
                        // skip Glide's memory and disk caches, so each visit downloads again.
                        if (channelType.contains("jmgo")){
                            Glide.with(this)
                                    .asBitmap()
                                    .load("http://img.appstore.example"+dictionaryRes.getResult().get(i).getSpecialrule())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(imageViews[i]);
                        }else{
                            Glide.with(this)
                                    .asBitmap()
                                    .load(dictionaryRes.getResult().get(i).getIcon())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(imageViews[i]);
                        }

                        picContainer.addView(imageViews[i]);
                        // Final copy so the anonymous listener can read this view's drawable
                        // later.
                        final ImageView picView = imageViews[i];
                        // Saving is offered only on phone terminals; other terminals can only view
                        // the pictures.
                        if ("PHONE".equals(DeviceInfo.getTerminalType(this))) {
                            imageViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // The bitmap is read at long-press time, not at load time,
                                    // because Glide fills the view asynchronously; a long press
                                    // before loading finishes, or after it failed, leaves it null.
                                    pressedBitmap=picView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picView.getDrawable()).getBitmap() : null;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ExitActivity.this);
                                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(which==0){
                                                // If permission is missing, the request uses code
                                                // 100 and the save continues in
                                                // onRequestPermissionsResult with pressedBitmap. If
                                                // it is already held, the save runs at once.
                                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                                    if(PermissionUtils.lacksPermissions(ExitActivity.this,storagePermissions))
                                                        ActivityCompat.requestPermissions(ExitActivity.this, storagePermissions,100);
                                                    else
                                                    {
                                                        // A null bitmap, from a press before Glide finished
                                                        // loading or after it failed, is only logged.
                                                        if(null!=pressedBitmap)
                                                            saveBitmapToGallery(ExitActivity.this, pressedBitmap);
                                                        else
                                                            Log.e("Tag","bitmap为空");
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public void showAllPics(String msg){
        // Same rendering as showFilteredPics but with no apk_type check, so every entry gets a
        // view and imageViews has no null slots. Errors are likewise caught and printed.
        if (!TextUtils.isEmpty(msg)){
            try {
                DictionaryRes dictionaryRes = JsonParser.fromJson(msg, DictionaryRes.class);
                final ImageView[] imageViews=new ImageView[dictionaryRes.getResult().size()];
                for(int i=0;i<dictionaryRes.getResult().size();i++) {
                    imageViews[i] = new ImageView(this);
                    imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_300), ((int) (getResources().getDimension(R.dimen.h_400))));
                    imageViews[i].setLayoutParams(params);
                    imageViews[i].setPadding(0, 0, (int) getResources().getDimension(R.dimen.w_20), 0);
                    imageViews[i].setFocusable(false);
                    imageViews[i].setClickable(false);
                    imageViews[i].setFocusableInTouchMode(false);
                    // Same URL choice as the filtered path: host plus specialrule for jmgo, the
                    // icon field otherwise, with caching off.
                    if (channelType.contains("jmgo")){
                        Glide.with(this)
                                .asBitmap()
                                .load("http://img.appstore.example"+dictionaryRes.getResult().get(i).getSpecialrule())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(imageViews[i]);
                    }else{
                        Glide.with(this)
                                .asBitmap()
                                .load(dictionaryRes.getResult().get(i).getIcon())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(imageViews[i]);
                    }

                    picContainer.addView(imageViews[i]);
                    final ImageView picView = imageViews[i];
                    // Long-press saving is again limited to phone terminals.
                    if ("PHONE".equals(DeviceInfo.getTerminalType(this))) {
                        imageViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The bitmap is read at long-press time, not at load time, because
                                // Glide fills the view asynchronously; a long press before loading
                                // finishes, or after it failed, leaves it null.
                                pressedBitmap=picView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picView.getDrawable()).getBitmap() : null;
                                AlertDialog.Builder builder = new AlertDialog.Builder(ExitActivity.this);
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(which==0){
                                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                                if(PermissionUtils.lacksPermissions(ExitActivity.this,storagePermissions))
                                                    ActivityCompat.requestPermissions(ExitActivity.this, storagePermissions,100);
                                                else
                                                {
                                                    // Null when the picture had not loaded at press
                                                    // time; that case is only logged.
                                                    if(null!=pressedBitmap)
                                                        saveBitmapToGallery(ExitActivity.this, pressedBitmap);
                                                    else
                                                        Log.e("Tag","bitmap为空");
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Requested together, but onRequestPermissionsResult checks only grantResults[0], the read
     * permission.
     */
    private String[] storagePermissions =new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Writes bmp as a JPEG at quality 100 into a folder named after the app on external storage,
     * then registers it with MediaStore and asks the media scanner to index the file. The file
     * name is the app name plus the current millis, such as name + 1234567890123 + ".jpg", so
     * repeated saves do not overwrite each other.
     */
    public void saveBitmapToGallery(Context context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!appDir.exists()) {
            // The mkdir result is not checked. If the folder cannot be made, opening the stream
            // throws and the catch below returns early.
            appDir.mkdir();
        }
        String fileName = getString(R.string.app_name) +System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        }
        catch (Exception e) {
            // A failed write is only logged; nothing goes to the gallery and no success is shown.
            Log.e("111", e.getMessage());
            e.printStackTrace();
            return;
        }
        String path= file.getAbsolutePath();
        // 其次把文件插入到系统图库
        try {
            // insertImage adds the image to the system image store. A FileNotFoundException is
            // only logged, and the broadcast and toast still follow.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null);
        } catch (FileNotFoundException e) {
            Log.e("333", e.getMessage());
            e.printStackTrace();
        }
        // 最后通知图库更新

        Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        // Shown whenever the file write succeeded, even if insertImage failed.
        Toast.makeText(context,"保存成功",Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // Wrapped in a SoftReference, so this reference alone does not keep the activity from
        // being collected.
        AppManager.getInstance().addActivity(new SoftReference<>(this));

        picContainer=(LinearLayout) findViewById(R.id.exit_3_llayout_kf_pic);
        // Built before fetchKefuConfig so the worker thread never finds handler null. Message
        // codes other than 100 and 200 are ignored.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // 100: list filtered by apk type, 200: list shown as is
                switch (msg.what) {
                    case 100:
                       showFilteredPics((String) msg.obj);
                        break;
                    case 200:
                       showAllPics((String) msg.obj);
                        break;
                }
            }
        };

        fetchKefuConfig();

        TextView exit =(TextView)findViewById(R.id.exit_3_exit_tv);
        TextView start =(TextView)findViewById(R.id.exit_3_start_tv);
        TextView tip = (TextView) findViewById(R.id.tv_kf_phone_tip);

        // The long-press hint appears only on phones, matching where long-press saving is enabled.
        if ("PHONE".equals(DeviceInfo.getTerminalType(this))) {
            tip.setVisibility(View.VISIBLE);
        }


        exit.setOnFocusChangeListener(new ExitFocusChangeListener());
        start.setOnFocusChangeListener(new ExitFocusChangeListener());

        exit.setOnClickListener(new ExitButtonClickListener());
        start.setOnClickListener(new ExitButtonClickListener());

        // Start holds the initial focus, so an immediate confirm press returns to the app instead
        // of quitting.
        start.requestFocus();
    }

    /**
     * One instance per button; the view id decides between quitting and staying.
     */
    private class ExitButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.exit_3_exit_tv){
                onExitConfirmed();

                // Only for XiaoMi non-phone builds. It collects package name, version code,
                // current time and time since the "xiaomiSDKLaunch" preference. For example, a
                // stored 1000 and a current 61000 give a duration of 60000 ms. With nothing
                // stored, the 0L default makes the duration equal the current millis.
                if (apkType.contains("XiaoMi") && !apkType.contains("PHONE")) {
                    HashMap<String,Object> map = new HashMap<String, Object>();
                    map.put("package_name", appPackageName);
                    map.put("package_version",DeviceInfo.getVersionCode(ExitActivity.this));
                    long time = System.currentTimeMillis();
                    // The cast needs the stored value to be a Long; any other stored type throws
                    // ClassCastException.
                    long duration = time - (Long)PreferenceStore.get(ExitActivity.this,"xiaomiSDKLaunch",0L);
                    map.put("app_ts",time);
                    map.put("duration",duration);
                }

                // Quitting runs preference cleanup, then app exit, then returns RESULT_CANCELED,
                // which tells the caller the user left.
                PreferenceStore.onExit(ExitActivity.this);

                appExitManager.exitApp();
                setResult(RESULT_CANCELED);
                finish();
            }
            if(view.getId() == R.id.exit_3_start_tv){
                // RESULT_OK tells the caller the user chose to stay.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private class ExitFocusChangeListener implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                // A white background is the only focus highlight, so it must be cleared when focus
                // leaves.
                view.setBackgroundColor(Color.WHITE);
            }else{
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the start button: RESULT_OK is set before finishing.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 100 matches the request made from the long-press dialogs.
        if(requestCode == 100){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The save goes ahead if the read permission was granted or
                // Settings.System.canWrite reports true. It then uses pressedBitmap from the last
                // long-press.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !Settings.System.canWrite(ExitActivity.this)) {
                    Toast.makeText(ExitActivity.this,"您取消了授权！！！",Toast.LENGTH_SHORT).show();
                }else{
                    if(null!=pressedBitmap)
                        saveBitmapToGallery(ExitActivity.this, pressedBitmap);
                    else
                        Log.e("Tag","bitmap为空");
                }
            }
        }
    }
}
