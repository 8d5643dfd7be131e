package com.mj.payment.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mj.payment.manager.prefs.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import stub.BootRoutes;
import stub.PaymentRoutes;
import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a signed-in user on the stub server, the purchase screen's start extras, running a started screen. */
final class PaymentTesting {
    static int users = 0;
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<ActivityController<? extends Activity>>();

    private PaymentTesting() {
    }

    /** Starts the screen (created, resumed) and keeps it to be closed after the test. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** Closes the screens the test started, which stops their polling timers. */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        STARTED.clear();
    }

    /** A new user with a session on the stub server, its code stored as the boot stores it; returns the session id. */
    static String signedInUser() throws Exception {
        StubServer s = StubServer.shared();
        String id = "T" + (++users) + System.nanoTime();
        JsonObject user = new JsonObject();
        user.addProperty("userId", id);
        user.addProperty("uCode", "U" + id);
        BootRoutes.USERS.put(id, user);
        s.sessions.put("S" + id, id);
        PrefsStore.put(RuntimeEnvironment.getApplication(), "u_code", "U" + id);
        return "S" + id;
    }

    /** The extras an offer click in the user centre gives. */
    static Intent offer(String apkType, String channelType, String session) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Payment_V2_Activity.class);
        intent.putExtra("apkType", apkType);
        intent.putExtra("channelType", channelType);
        intent.putExtra("JSESSIONID", session);
        intent.putExtra("number", 0);
        intent.putExtra("packageName", "com.mj.tv.appstore");
        intent.putExtra("days", "0");
        intent.putExtra("isOpenPayment", true);
        intent.putExtra("orderFrom", "userCenterPage");
        intent.putExtra("entityId", "userCenterPageID");
        return intent;
    }

    /** The orders the session's user has on the stub server, oldest first. */
    static List<JsonObject> orders(String session) throws Exception {
        String userId = StubServer.shared().sessions.get(session);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject order : PaymentRoutes.ORDERS.values()) {
            if (order.get("userId").getAsString().equals(userId)) {
                list.add(order);
            }
        }
        list.sort((x, y) -> x.get("orderId").getAsInt() - y.get("orderId").getAsInt());
        return list;
    }

    /**
     * Runs the screen the parent started for its result, as the system would, following the screens it starts in
     * turn, until it finishes; hands its result to the parent and returns the finished screen.
     */
    static Activity runStarted(Activity parent) throws Exception {
        final ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent() != null
                ? started.intent.getComponent().getClassName()
                : parent.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        final Activity child = start(type, new Intent(started.intent));
        Host.idleUntil(new Host.Condition() {
            @Override
            public boolean met() throws Exception {
                if (!child.isFinishing()) {
                    runStarted(child);
                }
                return child.isFinishing();
            }
        }, 10000);
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }
}
