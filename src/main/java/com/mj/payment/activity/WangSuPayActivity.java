package com.mj.payment.activity;

/**
 * 网宿渠道支付页。网宿的支付 SDK 不在本项目中：本页收下订单参数（ws_notify_url 等），按缺席的计费给出的结果返回：未支付。
 */
public class WangSuPayActivity extends UnpaidChannelActivity {
}
