package com.mj.tv.appstore.callback;

/**
 * 工具行里第 position 项获得焦点
 */
public interface RowCallback {
    void onToolFocused(int position);
}
