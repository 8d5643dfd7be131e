/*
 * One product from the price list, filled by name from the interface JSON and read through getters
 * only. Every value is a String, the id and day count included, so callers convert before doing
 * arithmetic.
 */
package com.mj.payment.pojo;

/**
 * 价格列表中的一个产品（字段名即接口的 JSON 键，deadline 为天数）
 */
public class SetPriceApk {
    private String id;
    /**
     * The day count is text and must be parsed before use: "30" through Integer.parseInt gives 30,
     * which DateUtil.addDays can add to a date.
     */
    private String deadline;
    private String apk_long_logo;
    private String auto_renew;
    private String channel_logo_prcture;
    /**
     * Keep the spelling prcture in these names, because each field name must equal its JSON key or
     * the value stays null.
     */
    private String setprice_apk_big_prcture;
    private String setprice_apk_small_prcture;
    private String setprice_entity_picture;
    private String setprice_icon;
    private String v2_setprice_apk_big_prcture;
    private String v3_setprice_apk_course_picture;
    private String v3_setprice_apk_user_center_picture;
    private String v3_setprice_apk_user_center_picture_focus;

    public String getId() {
        return id;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getApk_long_logo() {
        return apk_long_logo;
    }

    public String getAuto_renew() {
        return auto_renew;
    }

    public String getChannel_logo_prcture() {
        return channel_logo_prcture;
    }

    public String getSetprice_apk_big_prcture() {
        return setprice_apk_big_prcture;
    }

    public String getSetprice_apk_small_prcture() {
        return setprice_apk_small_prcture;
    }

    public String getSetprice_entity_picture() {
        return setprice_entity_picture;
    }

    public String getSetprice_icon() {
        return setprice_icon;
    }

    public String getV2_setprice_apk_big_prcture() {
        return v2_setprice_apk_big_prcture;
    }

    public String getV3_setprice_apk_course_picture() {
        return v3_setprice_apk_course_picture;
    }

    public String getV3_setprice_apk_user_center_picture() {
        return v3_setprice_apk_user_center_picture;
    }

    public String getV3_setprice_apk_user_center_picture_focus() {
        return v3_setprice_apk_user_center_picture_focus;
    }
}
