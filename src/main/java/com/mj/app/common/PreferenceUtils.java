package com.mj.app.common;

/**
 * 与 com.mj.tv.appstore.manager.prefs.PreferenceStore 读写同一个文件
 */
public class PreferenceUtils extends com.mj.tv.appstore.manager.prefs.PreferenceStore {
}
