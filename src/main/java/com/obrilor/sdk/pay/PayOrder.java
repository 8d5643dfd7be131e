/*
 * Immutable description of a payment that the app builds and passes to PayManager.pay, which ships
 * it to BaseActivity as a Serializable intent extra. The constructor is the only place values are
 * set. It rejects an empty order id and replaces every other empty text with a default, so no
 * getter returns null.
 */
package com.obrilor.sdk.pay;

import android.text.TextUtils;

import java.io.Serializable;

public class PayOrder implements Serializable {

    /**
     * A fixed id keeps serialized orders readable across builds as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -4602542302424921832L;

    private String orderId;
    private String payMoney;
    private int orderType;
    private int productCount;
    private int productType;
    private String accountId;
    private String productName;
    private String productId;
    private String serverId;
    private String roleName;
    private String serverName;

    /**
     * The arguments come in OrderInfo's order, with the price (yuan) as payMoney.
     */
    public PayOrder(String accountId,
                    String orderId,
                    int orderType,
                    String payMoney,
                    String productName,
                    String productId,
                    int productCount,
                    int productType,
                    String serverId,
                    String serverName) {
        // TextUtils.isEmpty covers both null and "", so either one throws, with no message.
        if (TextUtils.isEmpty(orderId)) {
            throw new IllegalArgumentException();
        }

        this.accountId = TextUtils.isEmpty(accountId) ? "" : accountId;
        this.orderId = orderId;
        this.orderType = orderType;
        // The price stays text and is not checked as a number: null or "" becomes "0", and "6.00"
        // is kept as it is.
        this.payMoney = TextUtils.isEmpty(payMoney) ? "0" : payMoney;
        this.productName = TextUtils.isEmpty(productName) ? "" : productName;
        this.productId = TextUtils.isEmpty(productId) ? "" : productId;
        this.serverId = TextUtils.isEmpty(serverId) ? "" : serverId;
        // Counts and types are stored unchecked, so zero or negative values pass.
        this.productCount = productCount;
        this.productType = productType;
        // No argument feeds roleName, so getRoleName always returns an empty string.
        this.roleName = "";
        this.serverName = TextUtils.isEmpty(serverName) ? "" : serverName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getServerId() {
        return serverId;
    }

    public int getProductCount() {
        return productCount;
    }

    public int getProductType() {
        return productType;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getServerName() {
        return serverName;
    }


}
