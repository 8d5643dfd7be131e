package com.yunos.tv.apppaysdk.business;

import android.app.Application;

import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

/**
 * Stand-in for the YunOS (Ali TV) app-pay SDK, which no registry serves. Its billing is absent here: every order
 * request fails ("unavailable"), so nothing is ever paid through it.
 */
public class AppPaySDK {
    private static final AppPaySDK INSTANCE = new AppPaySDK();

    public static boolean init(Application application, String appKey, String appSecret) {
        return false;
    }

    public static AppPaySDK getInstance() {
        return INSTANCE;
    }

    public void createOrder(CreateOrderParams params, CreateOrderCallBack callBack) {
        callBack.requestFailure("unavailable", null);
    }

    public void destroy() {
    }
}
