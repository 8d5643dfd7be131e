package com.mj.tv.appstore.callback;

/**
 * 选中了 apk_type 一项（偏好 apk_type 已写好），宿主按新的类型重新加载
 */
public interface AppSelectionListener {
    void onApkTypeSelected(String entityId);
}
