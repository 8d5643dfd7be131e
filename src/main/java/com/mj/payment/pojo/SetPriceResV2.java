/*
 * Same wrapper for V2 products, except that the list can also be replaced through setResult.
 */
package com.mj.payment.pojo;

import java.util.List;

/**
 * 价格列表（V2）
 */
public class SetPriceResV2 {
    private List<SetPriceApkV2> result;

    public List<SetPriceApkV2> getResult() {
        return result;
    }

    public void setResult(List<SetPriceApkV2> result) {
        this.result = result;
    }
}
