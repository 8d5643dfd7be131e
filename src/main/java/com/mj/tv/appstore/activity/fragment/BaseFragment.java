/*
 * Lazily hands a subclass its inflated layout, calling onContentReady whenever the fragment is set
 * up and visible to the user, and onUserHidden when it becomes hidden after content was shown.
 * Both onCreateView and setUserVisibleHint go through loadIfVisible, which does nothing until
 * onCreateView has set isInit, so a visibility hint that arrives before the view exists is picked
 * up when the view is created. onDestroyView clears the flags for the next view cycle. The class
 * also records screen metrics into fields and preferences, manages one loading dialog and loads
 * images with Glide.
 */
package com.mj.tv.appstore.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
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

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so initHelpers and saveScreenSize can read
     * it there.
     */
    protected Activity mActivity;
    protected ActivityHelper activityHelper;               //活动中的通用性
    protected ActivityDataManager dataManager;             //活动中的数据管理
    /**
     * Inflated on the first onCreateView and kept afterwards, since onDestroyView never clears it,
     * so later view cycles return the same view.
     */
    private View view;
    /**
     * True only between onCreateView and onDestroyView; loadIfVisible does nothing while it is
     * false.
     */
    protected boolean isInit = false;
    /**
     * Marks that onContentReady has run at least once, so onUserHidden is only called for content
     * that was actually shown.
     */
    protected boolean dataLoaded = false;
    private Dialog loadingDialog;
    public int width;
    public int height;
    public float density;
    public int densityDpi;

    protected abstract int getLayoutId();      //布局文件

    protected abstract void onContentReady(View contentView);  //内容加载完成或可见时调用

    protected void onUserHidden() {
        //内容不可见时候做些什么，如释放资源
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Helpers are rebuilt on each onCreateView and bound to the activity received in onAttach.
        initHelpers();

        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        isInit = true;
        // Covers a visibility hint set to true before the view existed: that earlier call returned
        // early because isInit was false, and this call now delivers onContentReady.
        loadIfVisible();
        saveScreenSize();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void initHelpers() {
        activityHelper = new ActivityHelper(mActivity);
        dataManager = new ActivityDataManager(mActivity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    /**
     * onContentReady runs on every visible hint after init, not just the first. For example, hint
     * true, then false, then true calls onContentReady, then onUserHidden, then onContentReady
     * again.
     */
    private void loadIfVisible() {
        if (!isInit) return;

        if (getUserVisibleHint()) {
            onContentReady(view);
            dataLoaded = true;
        } else if (dataLoaded) {
            onUserHidden();
        }
    }

    protected View getContentView() {
        return view;
    }

    /**
     * Unchecked cast: the caller's expected type must match the real view, or the assignment fails
     * at the call site. It needs onCreateView to have inflated the view first.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) getContentView().findViewById(id);
    }

    /**
     * Each call replaces loadingDialog, so hideLoading only dismisses the most recently created
     * dialog.
     */
    public void showLoading(Activity activity) {
        loadingDialog = DialogUtils.createLoadingDialog(activity,getString(R.string.request_data),true);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Memory cache is skipped while the disk cache stays on, so each load decodes again from disk
     * or network.
     */
    public void loadImage(ImageView view, Object objectURL) {
        //将图片加载至ImageView上
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Glide.with(mActivity)
            .load(objectURL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .skipMemoryCache(true)  //禁用掉Glide的内存缓存功能
            .into(view);
    }

    /**
     * Stores width and height under "tv_width" and "tv_height" in PreferenceStore so they can be
     * read outside this fragment.
     */
    public void saveScreenSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;//屏幕的密度
        densityDpi = dm.densityDpi;//每英寸屏幕像素点个数

        PreferenceStore.putInt(mActivity, "tv_width", width);
        PreferenceStore.putInt(mActivity, "tv_height", height);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting dataLoaded means a hint of false on the next view, before new content loads,
        // will not call onUserHidden.
        isInit = false;
        dataLoaded = false;
    }
}
