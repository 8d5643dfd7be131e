/*
 * Read-only holder of the token fields. With no setters and no constructor arguments, the fields
 * are filled only by reflection and stay null otherwise. Amounts and durations are kept as text.
 */
package com.mj.payment.pojo;

/**
 * 大麦盒子收银台的下单令牌
 */
public class DoMyTokenVo {
    private String cashAmt;
    private String productName;
    private String chargingName;
    private String chargingDuration;
    private String partnerId;
    private String token;
    private String appendAttr;

    public String getCashAmt() {
        return cashAmt;
    }

    public String getProductName() {
        return productName;
    }

    public String getChargingName() {
        return chargingName;
    }

    public String getChargingDuration() {
        return chargingDuration;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getToken() {
        return token;
    }

    public String getAppendAttr() {
        return appendAttr;
    }
}
