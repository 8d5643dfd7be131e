/*
 * Base for the payment activities: it hides the title bar, creates a PaymentManager holding a soft
 * reference to the activity, records screen size and density, and offers Glide image loading.
 * Subclasses share its constants: RESULT_CODE is the result code they pass to setResult, and
 * REQUEST_CODE_PAY is the request code for launching a payment screen.
 */
package com.mj.payment.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mj.payment.R;
import com.mj.payment.channel.PaymentManager;

import java.lang.ref.SoftReference;

public class BaseActivity extends Activity {
    public static final Integer RESULT_CODE=1866;
    public static final Integer REQUEST_CODE_PAY=1000;
    public static final Integer REQUEST_CODE_EXTRA=1001;
    public PaymentManager paymentManager;
    private Dialog loadingDialog;
    public float density;

    public int width, height, densityDpi;
    public Integer payResult=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which is why it comes right after
        // super.onCreate and before any subclass code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The soft reference lets the manager reach the activity without keeping it from being
        // garbage collected.
        paymentManager = new PaymentManager(new SoftReference<>(this));
        initScreenMetrics();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Values are in pixels and density units of the default display, filled once from onCreate.
     */
    public void initScreenMetrics() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        this.density = metrics.density;
        this.densityDpi = metrics.densityDpi;
    }

    public void loadImage(ImageView imageView, Object imagePath){
        if(imageView==null||imagePath==null){
            return;
        }
        // A null view or path returns early. Decoding in RGB_565 uses half the memory per pixel of
        // ARGB_8888, R.drawable.turn_x is shown on failure, and disk and memory caching both stay
        // on. asDrawable is what lets onResourceReady cast its resource to Drawable.
        Glide.with(this).asDrawable()
                .load(imagePath)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .error(R.drawable.turn_x)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .into(new SimpleTarget() {
                    public void showDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onResourceReady(@NonNull Object o, @Nullable Transition transition) {
                        showDrawable((Drawable) o ,transition);
                    }
                });
    }

    public void clearImageCache(){
        Glide.get(this).clearDiskCache();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if it is showing, so it does not outlive the activity's
        // window.
        dismissLoading();
    }
}
