/*
 * Wraps one private SharedPreferences file, opened through the application context, with static
 * typed read and write helpers. put and get pick the typed accessor from the runtime class of the
 * value, so a key must be read with a default of the type it was written with. Writes are applied
 * asynchronously; the other methods are aliases or key-prefix helpers over put and get.
 */
package com.mj.tv.appstore.manager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置：全部的 PreferenceStore/PrefsStore 都读写这一个 SharedPreferences 文件
 */
public class PreferenceStore {

    public static final String FILE_NAME = "appstore_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存；null 删除该键
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Other types are stored as their toString text, so a Double 1.5 is saved as the
            // string "1.5".
            editor.putString(key, object.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 按默认值的类型读取；保存的类型不同时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        try {
            // A null default falls to the string branch and returns null when the key is missing.
            if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            }
            // Non-primitive defaults read the value as a String; a Double default therefore
            // returns a String, never a Double.
            return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
        } catch (ClassCastException e) {
            return defaultObject;
        }
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return get(context, key, defaultObject);
    }

    public static void setParam(Context context, String key, Object object) {
        put(context, key, object);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * 一段（section）里的值存在键 section_key 下
     */
    public static String getValue(Context context, String section, String key) {
        // Section "user" and key "name" map to the key user_name; the result is null when the key
        // is unset or holds a non-string.
        return (String) get(context, section + "_" + key, null);
    }

    public static void setValue(Context context, String section, String key, String value) {
        put(context, section + "_" + key, value);
    }

    /**
     * 退出时把未写完的值写入文件
     */
    public static void onExit(Context context) {
        // commit blocks the calling thread until its disk write finishes.
        prefs(context).edit().commit();
    }
}
