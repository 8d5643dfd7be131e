/*
 * Runs purchases through FunPaymentActivity against the stub server, using PaymentTesting.
 * signedInUser opens a session, orders lists the orders the stub holds for it, start opens a
 * screen, and closeAll runs after each test. The first test goes from Payment_V2_Activity through
 * FunPaymentActivity to the SDK's BaseActivity and its QR, then backs out unpaid. The second polls
 * an existing order until the stub marks it paid.
 */
package com.mj.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mj.sdk.api.ApiRequests;
import com.obrilor.sdk.internal.task.AppContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import host.Host;
import stub.PaymentRoutes;
import stub.StubServer;

import static com.mj.payment.activity.PaymentTesting.offer;
import static com.mj.payment.activity.PaymentTesting.orders;
import static com.mj.payment.activity.PaymentTesting.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunPaymentActivityTest {

    @After
    public void closeScreens() {
        PaymentTesting.closeAll();
    }


    @Test
    public void paySdkFetchesItsKeyPostsTheSignedOrderShowsItsQrAndReportsUnpaid() throws Exception {
        final String session = signedInUser();
        Payment_V2_Activity purchase = PaymentTesting.start(Payment_V2_Activity.class, offer("xx_tb_zw", "Fun", session));
        // Payment_V2_Activity inserts the order on start; the extra idle lets the screen finish
        // with the reply before Enter is pressed.
        Host.idleUntil(() -> orders(session).size() == 1, 10000);
        Host.idleFor(100);
        purchase.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowActivity.IntentForResult started = shadowOf(purchase).getNextStartedActivityForResult();
        assertEquals(FunPaymentActivity.class.getName(), started.intent.getComponent().getClassName());

        final FunPaymentActivity fun = PaymentTesting.start(FunPaymentActivity.class,
                new Intent(started.intent).putExtra("productName", "年度会员 & 1+1=2"));
        final Intent[] payScreen = new Intent[1];
        Host.idleUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so the loop discards other
            // intents until one for the SDK's BaseActivity shows up.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(com.obrilor.sdk.internal.ui.BaseActivity.class.getName())) {
                payScreen[0] = next;
            }
            return payScreen[0] != null;
        }, 10000);
        // The SDK's key was fetched before its payment screen was started.
        assertNotNull(AppContextHolder.getInstance().key);
        Activity sdk = PaymentTesting.start(com.obrilor.sdk.internal.ui.BaseActivity.class, payScreen[0]);
        final ImageView qr = (ImageView) ((ViewGroup) ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Host.idleUntil(() -> qr.getDrawable() != null, 10000);
        // The QR encodes the stub's pay page URL for this order's code, and qrText reads that text
        // back from the image.
        assertEquals(StubServer.shared().baseUrl() + "/pay/page/" + orders(session).get(0).get("orderCode").getAsString(),
                Payment_V2_ActivityTest.qrText(qr));
        assertEquals("年度会员 & 1+1=2", orders(session).get(0).get("commodityName").getAsString());

        sdk.onBackPressed();
        Host.idleUntil(fun::isFinishing, 10000);
        // Back from the SDK finishes FunPaymentActivity with "back" set to
        // BaseActivity.RESULT_CODE.
        assertEquals(BaseActivity.RESULT_CODE.intValue(), shadowOf(fun).getResultIntent().getIntExtra("back", 0));
        shadowOf(purchase).receiveResult(started.intent, shadowOf(fun).getResultCode(), shadowOf(fun).getResultIntent());
        // The success view was never inflated, so the purchase screen shows no paid state.
        assertNull(purchase.findViewById(com.mj.payment.R.id.view_stub_success_time_tv));
    }

    @Test
    public void afterTheSdkCompletesTheServerIsAskedOnceEachTurnAgainAfterAPauseAndAPaidAnswerEndsPaid() throws Exception {
        final String session = signedInUser();
        // The order is inserted directly, so this test starts FunPaymentActivity with its code and
        // no SDK screen.
        ApiRequests.insertOrder("set_apk_12", "xx_tb_zw", "Fun", "", "", "0", session, "", "", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunPaymentActivity.class)
                .putExtra("packageName", "com.mj.tv.appstore").putExtra("productId", "set_apk_12")
                .putExtra("orderCode", orders(session).get(0).get("orderCode").getAsString());
        ActivityController<FunPaymentActivity> controller = Robolectric.buildActivity(FunPaymentActivity.class, intent).setup();
        try {
            final FunPaymentActivity fun = controller.get();
            fun.startPolling();
            Host.idleFor(4500);
            int unpaid = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
                unpaid += item.msg.equals("未支付（待支付，支付中）") ? 1 : 0;
            }
            // Each query logs one unpaid line. Allowing 2 or 3 in 4500 covers where the window
            // falls against the polling interval while ruling out duplicate queries.
            assertTrue(unpaid + " queries", unpaid >= 2 && unpaid <= 3);

            // Polling goes on after a pause and resume, so marking the order paid ends the screen
            // with RESULT_OK.
            controller.pause().resume();
            PaymentRoutes.markPaid(orders(session).get(0).get("orderId").getAsString());
            Host.idleUntil(fun::isFinishing, 10000);
            assertEquals(Activity.RESULT_OK, shadowOf(fun).getResultIntent().getIntExtra("back", 0));
        } finally {
            // This runs even on failure, so the activity does not outlive the test.
            controller.pause().stop().destroy();
        }
    }
}
