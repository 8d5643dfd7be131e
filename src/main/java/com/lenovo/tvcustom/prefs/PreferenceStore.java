package com.lenovo.tvcustom.prefs;

/**
 * 与 com.mj.tv.appstore.manager.prefs.PreferenceStore 读写同一个文件
 */
public class PreferenceStore extends com.mj.tv.appstore.manager.prefs.PreferenceStore {
}
