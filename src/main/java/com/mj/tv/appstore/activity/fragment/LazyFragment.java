/*
 * Defers a subclass's onContentReady until the view is inflated, onActivityCreated has run and the
 * user-visible hint is true, in whatever order those arrive. Each of setUserVisibleHint and
 * onActivityCreated calls loadContentIfReady, and needsLoad limits the call to once per instance,
 * since nothing here sets it back to true. A hint of false calls onInvisible instead. The activity
 * is held through a WeakReference set in onAttach. Like the other base class, it also saves screen
 * metrics, manages a loading dialog and loads images with Glide.
 */
package com.mj.tv.appstore.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.data.ActivityDataManager;
import com.mj.tv.appstore.manager.data.PreferenceStore;
import com.mj.tv.appstore.support.ActivityHelper;
import com.mj.tv.appstore.support.DialogUtils;

import java.lang.ref.WeakReference;

public abstract class LazyFragment extends Fragment {

    //活动中的通用性
    protected ActivityHelper activityHelper;
    //活动中的数据管理
    protected ActivityDataManager dataManager;
    /**
     * Inflated once and kept across view cycles; it is the first of the three conditions
     * loadContentIfReady checks.
     */
    private View view;
    protected boolean isInit = false;
    protected boolean contentLoaded = false;
    private Dialog loadingDialog;
    /**
     * Filled by saveScreenSize on each onCreateView.
     */
    public int width, height;
    public float density;
    public int densityDpi;

    //支持ViewPager与FragmentPager联合使用
    protected Boolean userVisible = false;
    /**
     * Set in onActivityCreated; it is never cleared, so it stays true through later view cycles.
     */
    protected boolean activityCreated = false;
    /**
     * Cleared just before the first onContentReady, which makes content load at most once for the
     * fragment instance.
     */
    protected boolean needsLoad = true;
    /**
     * Assigned in onAttach; initHelpers, saveScreenSize and loadImage all read the activity
     * through it.
     */
    protected WeakReference<Activity> activityRef;

    protected abstract int getLayoutId();

    //内容加载完成或可见时调用
    protected abstract void onContentReady(View contentView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity reference from onAttach is already set here because onAttach runs before
        // onCreateView.
        initHelpers();
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        isInit = true;
        saveScreenSize();
        return view;
    }

    private void initHelpers() {
        activityHelper = new ActivityHelper(activityRef.get());
        dataManager = new ActivityDataManager(activityRef.get());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // For example, a pager may set the hint to true before the view exists: loadContentIfReady
        // then returns early, and the later onActivityCreated call performs the load.
        if (isVisibleToUser) {
            userVisible = true;
            loadContentIfReady();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        // Retries the load for the case where the visibility hint arrived before the activity was
        // created.
        loadContentIfReady();
    }

    /**
     * 处理ViewPager与FragmentPager联合使用的问题
     */
    protected void loadContentIfReady() {
        // All four must hold at once, so a call that comes too early has no effect, and later
        // calls do nothing once loading has happened.
        if (view != null && activityCreated && userVisible && needsLoad) {
            needsLoad = false;
            onContentReady(view);
        }
    }

    protected void onInvisible() {
        //内容不可见时候做些什么，如释放资源
    }

    private void loadIfVisible() {
        if (!isInit) return;
        if (getUserVisibleHint()) {
            onContentReady(view);
            contentLoaded = true;
        } else if (contentLoaded) {
            onUserHidden();
        }
    }

    //内容不可见时候做些什么，如释放资源
    protected void onUserHidden() {
    }

    protected View getContentView() {
        return view;
    }

    /**
     * Unchecked cast: the caller's expected type must match the real view, and the view must
     * already be inflated.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) getContentView().findViewById(id);
    }

    /**
     * Each call replaces loadingDialog, so hideLoading only affects the latest dialog.
     */
    public void showLoading(Activity activity) {
        loadingDialog = DialogUtils.createLoadingDialog(activity, getString(R.string.request_data), true);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 将图片加载至ImageView上
     */
    public void loadImage(ImageView view, Object objectURL) {
        // Skips loading when the fragment was never attached or its activity is finishing; the
        // memory cache is bypassed below.
        if (activityRef == null || activityRef.get().isFinishing()) {
            return;
        }
        Glide.with(activityRef.get())
            .load(objectURL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .skipMemoryCache(true)  //禁用掉Glide的内存缓存功能
            .into(view);
    }

    public void saveScreenSize() {
        Display display = activityRef.get().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;//屏幕的密度
        densityDpi = dm.densityDpi;//每英寸屏幕像素点个数
        // Persists the size under "tv_width" and "tv_height" for code outside this fragment.
        PreferenceStore.putInt(activityRef.get(), "tv_width", width);
        PreferenceStore.putInt(activityRef.get(), "tv_height", height);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // needsLoad and activityCreated are left unchanged, so a recreated view does not trigger
        // onContentReady again.
        isInit = false;
        contentLoaded = false;
    }
}
