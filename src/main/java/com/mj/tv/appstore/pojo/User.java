/*
 * User record parsed from the user request's reply. Every field is a string, including pGrade and
 * pEndTime, so callers convert them themselves. The getter names keep the fields' lower-case first
 * letter, as in getuCode and getpName.
 */
package com.mj.tv.appstore.pojo;

/**
 * 服务器返回的用户信息（USER/&lt;apkType&gt;/&lt;channelType&gt;）
 */
public class User {
    private String userId;
    private String uCode;
    private String uPhoneNum;
    private String pName;
    private String pGrade;
    private String pEndTime;
    private String bindPhoneImageUrl;
    private String codeCallBackId;

    public String getUserId() {
        return userId;
    }

    public String getuCode() {
        return uCode;
    }

    public String getuPhoneNum() {
        return uPhoneNum;
    }

    public String getpName() {
        return pName;
    }

    public String getpGrade() {
        return pGrade;
    }

    public String getpEndTime() {
        return pEndTime;
    }

    public String getBindPhoneImageUrl() {
        return bindPhoneImageUrl;
    }

    public String getCodeCallBackId() {
        return codeCallBackId;
    }
}
