package com.mj.payment.activity;

/**
 * 沙发渠道支付页。沙发的支付 SDK 不在本项目中：本页收下订单参数（shaFaNotifyUrl 等），按缺席的计费给出的结果返回：未支付。
 */
public class ShaFaPaymentActivity extends UnpaidChannelActivity {
}
