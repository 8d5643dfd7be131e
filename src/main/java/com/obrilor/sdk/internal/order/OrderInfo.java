/*
 * Serializable order record with public mutable fields that PayOrderTask reads as its request
 * param. accountId, orderCode, orderType, productId, productType and payMoney enter the request
 * sign, and all fields go into the posted form body. payMoney is a BigDecimal, so its text in both
 * the sign and the body follows BigDecimal.toString and keeps the scale: 6.00 stays "6.00".
 */
package com.obrilor.sdk.internal.order;

import java.io.Serializable;
import java.math.BigDecimal;

public final class OrderInfo implements Serializable {
    public String accountId;
    public String orderCode;
    public int orderType;
    public BigDecimal payMoney;
    public int productType;
    public String productName;
    public String productId;
    public int productCount;
    public String serverId;
    public String serverName;

    /**
     * The arguments take productCount before productType, the reverse of the field order, so
     * swapping those two int arguments at a call site still compiles.
     */
    public OrderInfo(String accountId,
                     String orderCode,
                     int orderType,
                     BigDecimal payMoney,
                     String productName,
                     String productId,
                     int productCount,
                     int productType,
                     String serverId,
                     String serverName) {
        this.accountId = accountId;
        this.orderCode = orderCode;
        this.orderType = orderType;
        this.payMoney = payMoney;
        this.productType = productType;
        this.productName = productName;
        this.productId = productId;
        this.productCount = productCount;
        this.serverId = serverId;
        this.serverName = serverName;
    }
}
