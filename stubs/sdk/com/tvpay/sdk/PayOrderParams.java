package com.tvpay.sdk;

/**
 * Stand-in for the Coocaa pay order parameters (see CoocaaPayClient): a plain holder.
 */
public class PayOrderParams {
    public String appCode, productName, productType, extra, orderNo;
    public double price;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
