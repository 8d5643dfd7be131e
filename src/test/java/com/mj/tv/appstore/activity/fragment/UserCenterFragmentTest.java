package com.mj.tv.appstore.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mj.app.manager.CookieStore;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.ChangeCodeActivity;
import com.mj.tv.appstore.activity.ChangeGradeActivity;
import com.mj.tv.appstore.activity.MainActivity;
import com.mj.tv.appstore.activity.TurnActivity;
import com.mj.tv.appstore.activity.WMHomePageActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.support.AppEnterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stub.BootRoutes;
import stub.StubServer;
import stub.UserRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private FragmentActivity home;
    private UserCenterFragment tab;

    /** Opens the user-centre tab of the home page for the apkType and channel, signed in as a new device. */
    private void open(String apkType, String channelType) throws Exception {
        StubServer.shared();
        long t0 = System.currentTimeMillis();
        home = Robolectric.buildActivity(WMHomePageActivity.class).setup().get();
        PreferenceStore.put(home, "channel_type", channelType);
        PreferenceStore.put(home, "apk_type", apkType);
        Thread enter = new Thread(new Runnable() {
            @Override
            public void run() {
                new AppEnterService(home).enterApp();
            }
        });
        enter.start();
        enter.join();
        System.out.println("T entered " + (System.currentTimeMillis() - t0));
        tab = new UserCenterFragment();
        Bundle args = new Bundle();
        args.putString("JSESSIONID", new CookieStore(home).getAuthority());
        args.putString("apkType", apkType);
        args.putString("channelType", channelType);
        tab.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Host.idleUntil(() -> PreferenceStore.get(home, "setPriceApkName", null) != null, 10000);
        System.out.println("T polled " + (System.currentTimeMillis() - t0));
        Host.idleFor(3000);
        System.out.println("drawable " + ((ImageView) tab.getView().findViewById(R.id.user_center_v3_product_01_iv)).getDrawable());
    }

    private String userId() {
        return (String) PreferenceStore.get(home, "ID", "");
    }

    private void click(int id) throws Exception {
        tab.getView().findViewById(id).performClick();
        Host.idleFor(0);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void toastIs(String text) throws Exception {
        Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void tabShowsUserAndGradeOffersAndPollsTheUser() throws Exception {
        open("xx_tb_zw", "TV");
        assertEquals(0, PreferenceStore.get(home, "days", -1));
        BootRoutes.setMembership(userId(), "2099-01-01 00:00:00");
        long t0 = System.currentTimeMillis();
        Host.idleUntil(() -> (Integer) PreferenceStore.get(home, "days", 0) > 0, 15000);
        System.out.println("T days " + (System.currentTimeMillis() - t0));
    }
}
