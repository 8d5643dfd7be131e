/*
 * Wraps the price list, and result is null when the key is absent.
 */
package com.mj.payment.pojo;

import java.util.List;

/**
 * 价格列表 {"result":[...]}
 */
public class SetPriceRes {
    private List<SetPriceApk> result;

    public List<SetPriceApk> getResult() {
        return result;
    }
}
