package com.mj.payment.activity;

/**
 * 联想渠道支付页。联想的支付 SDK 不在本项目中：本页收下订单参数（notifyUrl 等），按缺席的计费给出的结果返回：未支付。
 */
public class LenovostvPaymentActivity extends UnpaidChannelActivity {
}
