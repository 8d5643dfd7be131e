/*
 * Opens PaymentPageActivity for one product on different channel types against the stub server. A
 * QR channel inserts one order and shows one QR image, keeping the stub's order id in its
 * paymentFlow. A refused order shows an error toast and stores nothing, so the next insertOrder
 * makes the only order. A TV channel starts its payment screen for a result, and Back reports
 * unpaid, while a TV channel with no such screen inserts its order and starts nothing.
 */
package com.mj.payment.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.mj.payment.channel.PaymentFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stub.StubServer;

import static com.mj.payment.activity.PaymentTesting.orders;
import static com.mj.payment.activity.PaymentTesting.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentPageActivityTest {

    @After
    public void closeScreens() {
        PaymentTesting.closeAll();
    }


    private static Intent product(String channelType, String session) {
        // channelType chooses the flow; the other extras are the same in every test.
        return new Intent(RuntimeEnvironment.getApplication(), PaymentPageActivity.class)
                .putExtra("productId", "set_apk_12").putExtra("apkType", "xx_tb_zw").putExtra("channelType", channelType)
                .putExtra("packageName", "com.mj.tv.appstore").putExtra("JSESSIONID", session);
    }

    @Test
    public void qrChannelInsertsTheOrderAndShowsItsOneQr() throws Exception {
        final String session = signedInUser();
        PaymentPageActivity page = PaymentTesting.start(PaymentPageActivity.class, product("BH_QR_demo", session));
        final ImageView qr = (ImageView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        Host.idleUntil(() -> qr.getDrawable() != null, 10000);
        assertEquals(1, orders(session).size());
        assertEquals(orders(session).get(0).get("orderId").getAsString(), page.paymentFlow.getOrderId());
    }

    @Test
    public void aRefusedOrderIsNotKeptSoTheNextRequestForTheProductMakesOne() throws Exception {
        final String session = signedInUser();
        // Removing the session from the stub makes it refuse the order; the user is kept so the
        // session can be restored.
        String user = StubServer.shared().sessions.remove(session);
        PaymentPageActivity page = PaymentTesting.start(PaymentPageActivity.class, product("BH_QR_demo", session));
        Host.idleUntil(() -> "订单异常!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        StubServer.shared().sessions.put(session, user);
        page.paymentFlow.insertOrder();
        final ImageView qr = (ImageView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        Host.idleUntil(() -> qr.getDrawable() != null, 10000);
        // There is one order because the refused attempt stored none, so this count belongs to the
        // new insertOrder alone.
        assertEquals(1, orders(session).size());
    }

    @Test
    public void tvChannelHandsOffToItsPaymentScreenAndBackIsUnpaid() throws Exception {
        final String session = signedInUser();
        final PaymentPageActivity page = PaymentTesting.start(PaymentPageActivity.class, product("BH_TV_DangBei", session));
        // peek leaves the intent in the queue, unlike getNext, so it can be read again afterwards.
        Host.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult started = shadowOf(page).peekNextStartedActivityForResult();
        assertEquals(DangBeiPaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(PaymentFlow.PAY_REQUEST_CODE.intValue(), started.requestCode);
        PaymentTesting.runStarted(page);
        page.onBackPressed();
        // The default of -1 shows that "back" was actually set, to 0.
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("back", -1));
    }

    @Test
    public void tvChannelWithoutAPaymentScreenStartsNothing() throws Exception {
        final String session = signedInUser();
        PaymentPageActivity page = PaymentTesting.start(PaymentPageActivity.class, product("BH_TV_coocaa", session));
        Host.idleUntil(() -> orders(session).size() == 1, 10000);
        // This gives a screen time to be started after the order lands; none must be.
        Host.idleFor(200);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
