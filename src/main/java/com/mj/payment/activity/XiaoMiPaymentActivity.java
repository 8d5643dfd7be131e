package com.mj.payment.activity;

/**
 * 小米渠道支付页。小米的支付 SDK 不在本项目中：本页收下订单参数（xiaoMiAPPId 等），按缺席的计费给出的结果返回：未支付。
 */
public class XiaoMiPaymentActivity extends UnpaidChannelActivity {
}
