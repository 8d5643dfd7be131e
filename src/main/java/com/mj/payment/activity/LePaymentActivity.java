package com.mj.payment.activity;

/**
 * 乐视渠道支付页。乐视的支付 SDK 不在本项目中：本页收下订单参数（orderCode 等），按缺席的计费给出的结果返回：未支付。
 */
public class LePaymentActivity extends UnpaidChannelActivity {
}
