package com.mj.tv.appstore.pojo;

/**
 * User info reply of the messenger's open platform; the code reads none of its fields.
 */
public class WechatQrCodeUserInfo {
}
