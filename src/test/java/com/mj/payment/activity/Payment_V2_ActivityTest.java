/*
 * Drives Payment_V2_Activity under Robolectric through the PaymentTesting helpers. Each test signs
 * in a fresh user on the shared StubServer and starts the screen with the offer extras for one
 * apkType and channelType. It then judges the screen by what it leaves behind: the orders the
 * server holds for that session, the QR codes it draws, its toasts and dialogs, and the screens it
 * starts for a result. Orders are made off the test thread, so steps wait with Host.idleUntil on a
 * server-side count instead of asserting at once.
 */
package com.mj.payment.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mj.payment.R;
import com.mj.payment.manager.prefs.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;
import stub.PaymentRoutes;

import static com.mj.payment.activity.PaymentTesting.offer;
import static com.mj.payment.activity.PaymentTesting.orders;
import static com.mj.payment.activity.PaymentTesting.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Payment_V2_ActivityTest {

    /**
     * Runs after every test so screens from one test stop before the next. It reaches only screens
     * started through PaymentTesting.start or runStarted, not ones built with Robolectric
     * directly.
     */
    @After
    public void closeScreens() {
        PaymentTesting.closeAll();
    }


    /**
     * Loading the price list alone creates the first order, for set_apk_12, before any key is
     * pressed. Each left or right move then creates a new order for the product it lands on
     * instead of reusing one. Going right and back left therefore gives three orders: set_apk_12,
     * set_apk_1, set_apk_12. Indexes 1 and 2 rely on orders() sorting by the numeric orderId.
     */
    @Test
    public void priceListShowsAndLeftRightCreatesAnOrderForEachProduct() throws Exception {
        final String session = signedInUser();
        Payment_V2_Activity activity = PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "BesTV", session));
        // orders() rereads the server's order map on each poll, so this sees an order created on a
        // background thread once it lands.
        Host.idleUntil(() -> orders(session).size() == 1, 10000);
        assertEquals("set_apk_12", orders(session).get(0).get("productId").getAsString());

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Host.idleUntil(() -> orders(session).size() == 2, 10000);
        assertEquals("set_apk_1", orders(session).get(1).get("productId").getAsString());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Host.idleUntil(() -> orders(session).size() == 3, 10000);
        assertEquals("set_apk_12", orders(session).get(2).get("productId").getAsString());
    }

    /**
     * apkType xx_not_sold gets no products, and the screen shows the toast and finishes itself.
     * Waiting for isFinishing first makes the toast check run after that path has completed.
     */
    @Test
    public void emptyPriceListSaysSorryAndCloses() throws Exception {
        final Payment_V2_Activity activity = PaymentTesting.start(Payment_V2_Activity.class,
                offer("xx_not_sold", "BesTV", signedInUser()));
        Host.idleUntil(activity::isFinishing, 10000);
        assertEquals("抱歉！暂时无法购买", ShadowToast.getTextOfLatestToast());
    }

    /**
     * On the QR channel the code is drawn into the year-logo view. The extra 2500 of idling lets
     * the screen keep checking the unpaid order, and the expiry view must still be absent from the
     * layout.
     */
    @Test
    public void qrOrderStaysUnpaidUntilPaidThenShowsExpiryAndBackIsPaid() throws Exception {
        final String session = signedInUser();
        final Payment_V2_Activity activity = PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "MJ_QR", session));
        final ImageView qr = (ImageView) activity.findViewById(R.id.view_stub_products_year_logo_iv);
        Host.idleUntil(() -> qr.getDrawable() != null, 10000);
        Host.idleFor(2500);
        assertNull(activity.findViewById(R.id.view_stub_success_time_tv));

        // Marking the first order paid on the server is the only change made. The screen must
        // notice it by itself and then add the expiry view.
        PaymentRoutes.markPaid(orders(session).get(0).get("orderId").getAsString());
        Host.idleUntil(() -> activity.findViewById(R.id.view_stub_success_time_tv) != null, 10000);
        // The expected text is the prefix plus the date 365 days after today on the test's own
        // calendar, in yyyy-MM-dd form.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, 365);
        assertEquals("会员到期时间：" + new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()),
                ((TextView) activity.findViewById(R.id.view_stub_success_time_tv)).getText().toString());
        // The stored days value is accepted at 364 or more rather than exactly 365, so the check
        // does not depend on how the screen rounds the remaining time.
        Host.idleUntil(() -> (Integer) PrefsStore.get(activity, "days", 0) >= 364, 10000);

        // Back on a paid screen answers with BaseActivity.RESULT_CODE and back set to -1. Reading
        // the extra with default 0 makes a missing extra fail.
        activity.onBackPressed();
        assertEquals(BaseActivity.RESULT_CODE.intValue(), shadowOf(activity).getResultCode());
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("back", 0));
    }

    /**
     * This channel shows two QR codes for the same order. Each must decode to the server's pay
     * page for the order's orderCode, and the two differ only in the pay_str query value.
     */
    @Test
    public void jmgoShowsAlipayAndWechatQrsOfTheOrder() throws Exception {
        final String session = signedInUser();
        Payment_V2_Activity activity = PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "MJ_jmgo", session));
        final ImageView alipay = (ImageView) activity.findViewById(R.id.iv_alipay);
        final ImageView wechat = (ImageView) activity.findViewById(R.id.iv_wechat);
        Host.idleUntil(() -> alipay.getDrawable() != null && wechat.getDrawable() != null, 10000);
        String page = stub.StubServer.shared().baseUrl() + "/pay/page/" + orders(session).get(0).get("orderCode").getAsString();
        assertEquals(page + "?pay_str=alipay", qrText(alipay));
        assertEquals(page + "?pay_str=wxnative", qrText(wechat));
    }

    /**
     * Passing days as 340 instead of the offer's 0 marks the user as an existing member. The QR
     * must decode to the fixed shortkey address followed by the orderCode. Pressing centre must
     * then show the member dialog and start no other screen.
     */
    @Test
    public void xiaoMiShowsTheShortKeyQrAndStopsAVipFromBuyingMore() throws Exception {
        final String session = signedInUser();
        Intent offer = offer("xx_tb_zw", "XiaoMi", session);
        offer.putExtra("days", "340");
        Payment_V2_Activity activity = PaymentTesting.start(Payment_V2_Activity.class, offer);
        final ImageView qr = (ImageView) activity.findViewById(R.id.view_stub_products_year_logo_iv);
        Host.idleUntil(() -> qr.getDrawable() != null, 10000);
        assertEquals("https://h5.tv.mi.com/store/thirdparty/pricetag/shortkey/" + orders(session).get(0).get("orderCode").getAsString(), qrText(qr));

        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你已是VIP会员，无需购买产品！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // getNextStartedActivity returns and removes the next start, so null here means the centre
        // key started nothing at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Each pair maps a channelType to the class that OK must start. Every pass signs in a new
     * user, so orders(session) counts only that pass's orders. The assert messages carry the
     * channel name to show which pass failed.
     */
    @Test
    public void okOpensTheChannelsPaymentScreenWhichReturnsUnpaid() throws Exception {
        String[][] channels = {{"DangBei", "DangBeiPaymentActivity"}, {"doMyBox", "DoMyBoxPaymentActivity"},
                {"Ali", "AliPaymentActivity"}, {"coocaa", "CoocaaPaymentActivity"}, {"ShaFa", "ShaFaPaymentActivity"},
                {"HuanW", "HuanWPaymentActivity"}, {"Le", "LePaymentActivity"}, {"WangSu", "WangSuPayActivity"},
                {"lenovo", "LenovostvPaymentActivity"}};
        for (String[] channel : channels) {
            final String session = signedInUser();
            Payment_V2_Activity activity = PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", channel[0], session));
            Host.idleUntil(() -> orders(session).size() == 1, 10000);
            // The short idle after the first order lets the screen finish handling that order
            // before ENTER is sent.
            Host.idleFor(100);
            activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // peek leaves the start queued, so runStarted below can take the same intent and run
            // that screen to its end.
            Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
            assertEquals(channel[0], "com.mj.payment.activity." + channel[1], started.getComponent().getClassName());
            assertEquals(orders(session).get(0).get("orderCode").getAsString(), started.getStringExtra("orderCode"));

            android.app.Activity screen = PaymentTesting.runStarted(activity);
            // The child must finish with back set to 0, and the default -1 makes a missing extra
            // fail. The expiry view staying absent shows the purchase screen did not treat the
            // return as paid.
            assertEquals(channel[0], 0, shadowOf(screen).getResultIntent().getIntExtra("back", -1));
            assertNull(activity.findViewById(R.id.view_stub_success_time_tv));
            // Ali and HuanW (and XiaoMi) take a fresh order after an unpaid return
            final int expected = channel[0].equals("Ali") || channel[0].equals("HuanW") ? 2 : 1;
            // Gives any fresh order 300 of idling to reach the server before the count is read.
            Host.idleFor(300);
            assertEquals(channel[0], expected, orders(session).size());
        }
    }

    /**
     * A down and an up at the same spot make one tap. The first getNextStartedActivityForResult
     * takes the one start. The second returning null proves the tap did not start the payment
     * screen again, for example once per event.
     */
    @Test
    public void oneTapOnATvChannelOpensItsPaymentScreenOnce() throws Exception {
        final String session = signedInUser();
        Payment_V2_Activity activity = PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "ShaFa", session));
        Host.idleUntil(() -> orders(session).size() == 1, 10000);
        Host.idleFor(100);
        activity.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * The phone-sized qualifiers, asPhone and a stored PHONE run the screen as on a phone with a
     * bound number, so prices load without the bind dialog. Both order buttons must lie wholly
     * inside the window: left edge at 0 or more, and x plus width at most the window width. Each
     * click must then end in its SDK's failure toast, with the second allowed up to 20000.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneTheWeChatAndAlipayButtonsReachTheSdksWhichFail() throws Exception {
        asPhone();
        final String session = signedInUser();
        PrefsStore.put(org.robolectric.RuntimeEnvironment.getApplication(), "PHONE", "13800000009");
        Payment_V2_Activity screen = PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "MJ_PHONE", session));
        Host.idleUntil(() -> orders(session).size() == 1, 10000);
        Host.idleFor(100);
        int windowWidth = screen.getWindow().getDecorView().getWidth();
        for (int id : new int[]{R.id.view_stub_products_year_order_btn_01_iv, R.id.view_stub_products_year_order_btn_02_iv}) {
            int[] at = new int[2];
            screen.findViewById(id).getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + screen.findViewById(id).getWidth() <= windowWidth);
        }
        screen.findViewById(R.id.view_stub_products_year_order_btn_01_iv).performClick();
        Host.idleUntil(() -> "未检测到微信客户端，请安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        screen.findViewById(R.id.view_stub_products_year_order_btn_02_iv).performClick();
        Host.idleUntil(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /**
     * With no PHONE stored, the bind dialog shows on start and no order is made until binding
     * succeeds. Asking for a code makes the server record it in SENT_CODES under the typed number.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void withNoPhoneStoredTheBindDialogShowsAndOnlyTheSentCodeBindsThenPricesLoad() throws Exception {
        asPhone();
        final String session = signedInUser();
        PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "MJ_PHONE", session));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edt_phone)).setText("13900000001");
        dialog.findViewById(R.id.btn_get_code).performClick();
        Host.idleUntil(() -> PaymentRoutes.SENT_CODES.containsKey("13900000001"), 10000);
        ((TextView) dialog.findViewById(R.id.edt_pwd)).setText("secret1");
        ((TextView) dialog.findViewById(R.id.edt_confirm_pwd)).setText("secret1");
        ((TextView) dialog.findViewById(R.id.edt_code)).setText("000000".equals(PaymentRoutes.SENT_CODES.get("13900000001")) ? "111111" : "000000");
        // The code typed before this click is chosen to differ from the sent one: if the server
        // sent 000000 the test types 111111, else 000000. For example, with 482913 sent it types
        // 000000, and the tip must show the error text while the order count stays 0.
        dialog.findViewById(R.id.btn_confirm).performClick();
        final TextView tip = (TextView) dialog.findViewById(R.id.tv_tip_back);
        Host.idleUntil(() -> "验证码错误".equals(tip.getText().toString()), 10000);
        assertEquals(0, orders(session).size());

        ((TextView) dialog.findViewById(R.id.edt_code)).setText(PaymentRoutes.SENT_CODES.get("13900000001"));
        // Retyping the sent code must bind, after which the price list loads and its first order
        // appears.
        dialog.findViewById(R.id.btn_confirm).performClick();
        Host.idleUntil(() -> "绑定成功".equals(tip.getText().toString()), 10000);
        Host.idleUntil(() -> orders(session).size() == 1, 10000);
    }

    /**
     * Steps the main looper by 20 of looper time per pass, with a real 20 ms sleep between passes,
     * for at most 6 seconds of wall time. It stops as soon as the refresh message is logged.
     * Because the condition is checked right after each pass, step holds the wall time of the pass
     * that ran the refresh, which must stay under 400.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void theBindDialogsThreeSecondRefreshDoesNotHoldTheUiThread() throws Exception {
        asPhone();
        PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "MJ_PHONE", signedInUser()));
        long step = 0;
        for (long end = System.currentTimeMillis() + 6000; !refreshed() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            long start = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            step = System.currentTimeMillis() - start;
        }
        assertTrue(refreshed());
        assertTrue(step + " ms", step < 400);
    }

    /**
     * Searches Robolectric's captured log under tag TAG for the exact refresh message.
     */
    private static boolean refreshed() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            if (item.msg.equals("3秒刷新一次!")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the view's drawable as a BitmapDrawable and copies its pixels row by row, with the
     * bitmap width as stride. It then decodes them with ZXing. decode throws if no QR code is
     * found, so callers fail instead of comparing text.
     */
    static String qrText(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Makes the package manager report FEATURE_TELEPHONY; the phone tests call it before starting
     * the screen.
     */
    private static void asPhone() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
    }
}
