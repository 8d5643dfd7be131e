package com.mj.payment.manager.prefs;

/**
 * 与 com.mj.tv.appstore.manager.prefs.PreferenceStore 读写同一个文件
 */
public class PrefsStore extends com.mj.tv.appstore.manager.prefs.PreferenceStore {
}
