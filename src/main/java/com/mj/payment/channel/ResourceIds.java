/*
 * Looks up resource ids by name at runtime. Each helper calls Resources.getIdentifier with a fixed
 * resource type and the context's own package name. getIdentifier returns 0 when no resource of
 * that type and name exists, so callers must check for 0 before use.
 */
package com.mj.payment.channel;

import android.content.Context;

/**
 * 获取res下其它资源id
 */

public class ResourceIds {
    /**
     * layout文件目录下的id
     */
    public static int getLayoutId(Context context, String resName) {
        // Example: getLayoutId(ctx, "main") resolves the layout named main in the calling
        // context's package.
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    /**
     * string文件目录下的id
     */
    public static int getStringId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }

    public static int getIdId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    public static int getArrayId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "array", context.getPackageName());
    }
}
