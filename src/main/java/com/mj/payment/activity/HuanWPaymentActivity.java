package com.mj.payment.activity;

/**
 * 欢网渠道支付页。欢网的支付 SDK 不在本项目中：本页收下订单参数（huanWAppPayKey、huanWNotifyUrl 等），按缺席的计费给出的结果返回：未支付。
 */
public class HuanWPaymentActivity extends UnpaidChannelActivity {
}
