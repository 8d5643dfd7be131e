package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS app-pay SDK's business error (see AppPaySDK).
 */
public class BusinessError {
    public int errorCode;
    public String errorMsg;
}
