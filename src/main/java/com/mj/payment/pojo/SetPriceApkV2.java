/*
 * A price list product that also carries stage, grade and subject codes, all as text, alongside
 * every field it inherits.
 */
package com.mj.payment.pojo;

/**
 * 带阶段、年级、科目码的产品
 */
public class SetPriceApkV2 extends SetPriceApk {
    private String power_stage;
    private String power_grade;
    private String power_subject;

    public String getPower_stage() {
        return power_stage;
    }

    public String getPower_grade() {
        return power_grade;
    }

    public String getPower_subject() {
        return power_subject;
    }
}
