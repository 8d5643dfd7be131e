package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS app-pay SDK's pay status (see AppPaySDK).
 */
public class OrderPayStatus {
    public String orderStatus;
}
