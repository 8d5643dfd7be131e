/*
 * Exercises MainActivity under Robolectric against the shared stub server: routing to a home page
 * by apkType, the device message and user id on a phone, the agent login dialog with auto-login,
 * the first-start consent dialog, and the static query-string and HMAC helpers. Most tests call
 * start, which stores consent so no consent dialog appears, and start calls launch to build the
 * activity from channelType and apkType extras. nextStarted then idles until the activity starts
 * another one and returns that activity's short class name. Within one test, later launches read
 * what earlier ones stored in PreferenceStore, such as the user id, the auto-login flag and
 * consent.
 */
package com.mj.tv.appstore.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.support.AppEnterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import host.Host;
import stub.BootRoutes;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context used for every PreferenceStore read and write and for building the
     * launch intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Runs before each test so the stub server is up before any activity sends its boot
        // request; the returned instance isn't needed here.
        StubServer.shared();
    }

    /** A returning user's start: the consent is stored. */
    private MainActivity start(String channelType, String apkType) {
        // Without the stored agree flag the activity would stop at the consent dialog and never
        // route on.
        PreferenceStore.put(ctx, "agree", true);
        return launch(channelType, apkType);
    }

    private MainActivity launch(String channelType, String apkType) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("channelType", channelType);
        intent.putExtra("apkType", apkType);
        // setup() drives create, start and resume, so the activity's start logic has already begun
        // when this returns; its network work goes on through the looper.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the looper until the activity starts another; returns the started class name. */
    private static String nextStarted(final MainActivity activity) throws Exception {
        // A one-element array lets the lambda hand the found intent out, since a captured local
        // can't be assigned inside it.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition captures it in
        // the same step it checks for it; 10000 is the limit passed to Host.idleUntil.
        Host.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        // The short class name is relative to the app package, which is why the expected names
        // begin with ".activity.".
        return next[0].getComponent().getShortClassName();
    }

    @Test
    public void bootEntersReloadsTheUserAndOpensTheHomePage() throws Exception {
        // For apkType xx_tb_zw the boot is expected to open the XXKTZS home page.
        MainActivity first = start("TV", "xx_tb_zw");
        assertEquals(".activity.XXKTZSHomePageActivity", nextStarted(first));
        // The user ID stored by the boot is the key into BootRoutes.USERS, and its uCode must
        // match the stored u_code, so the user record was reloaded from the server.
        String id = (String) PreferenceStore.get(ctx, "ID", "");
        assertEquals(BootRoutes.USERS.get(id).get("uCode").getAsString(), PreferenceStore.get(ctx, "u_code", ""));
        // The default passed to get is also -1, so this passes whether days was stored as -1 or
        // not written at all.
        assertEquals(-1, PreferenceStore.get(ctx, "days", -1));
        // with a membership that ended in an earlier year the next start still routes
        BootRoutes.setMembership(id, "2020-01-01 00:00:00");
        start("TV", "xx_tb_zw");
        // A membership end more than a year in the past gives a days value below -365, so reaching
        // this condition shows the second start got through the membership step.
        Host.idleUntil(() -> (Integer) PreferenceStore.get(ctx, "days", 0) < -365, 10000);
    }

    @Test
    public void routingTable() throws Exception {
        // Each pair is an apkType and the home page prefix it must open: youliao_kt and zhibo_kt
        // share WM, xx_kb_zs and yxp_xx_new share XXKTZS, and both an unknown type and a null
        // extra fall back to AoShu.
        String[][] table = {{"gk_zt", "GkZt"}, {"youliao_kt", "WM"}, {"zhibo_kt", "WM"}, {"xx_kb_zs", "XXKTZS"},
                {"yxp_xx_new", "XXKTZS"}, {"some_other", "AoShu"}, {null, "AoShu"}};
        for (String[] row : table) {
            // Each row launches a fresh activity through start, so consent is stored again before
            // every launch.
            assertEquals(".activity." + row[1] + "HomePageActivity", nextStarted(start("TV", row[0])));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneTheDeviceMessageTakesTheImeiOnlyWithThePhoneStatePermission() throws Exception {
        // A known timestamp is stored so the fallback case below can be matched exactly.
        PreferenceStore.put(ctx, "timestamp", "1700000000000042");
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        // Setting the device id and granting READ_PHONE_STATE together make the IMEI readable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start("TV", "xx_tb_zw");
        // The stored device message must end with the IMEI framed by hash signs.
        assertTrue(((String) PreferenceStore.get(ctx, "DEVICEMESSAGE", "")).endsWith("#860000000000001#"));
        // without the right the IMEI can't be read (a device throws): the saved timestamp goes instead
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Turning off the shadow's own permission check as well makes reading the device id throw,
        // as it does on a device.
        shadowOf(tm).setReadPhoneStatePermission(false);
        // The timestamp is stored again before the second start; it must now end the device
        // message in place of the IMEI.
        PreferenceStore.put(ctx, "timestamp", "1700000000000042");
        start("TV", "xx_tb_zw");
        assertTrue(((String) PreferenceStore.get(ctx, "DEVICEMESSAGE", "")).endsWith("#1700000000000042#"));
    }

    @Test
    public void agentLoginWithAutoLoginSkipsTheDialogNextTime() throws Exception {
        // The BH_PHONE_DLS channel brings up the agent login dialog even though consent is already
        // stored.
        MainActivity activity = start("BH_PHONE_DLS", "gk_zt");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_login_phone)).setText("13800000001");
        ((EditText) dialog.findViewById(R.id.edt_login_pwd)).setText("123456");
        ((CheckBox) dialog.findViewById(R.id.cb_auto_login)).setChecked(true);
        // Correct credentials with auto-login checked should log in, close the dialog and route to
        // the GkZt home page.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(".activity.GkZtHomePageActivity", nextStarted(activity));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        // reset clears the remembered latest dialog, so the null check after the next start sees
        // only a dialog that start opens.
        ShadowAlertDialog.reset();
        assertEquals(".activity.GkZtHomePageActivity", nextStarted(start("BH_PHONE_DLS", "gk_zt")));
        // No dialog appears on the second start: the stored auto-login lets the start log in by
        // itself.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the server failing the automatic login: the error shows, not the stored session's id
        StubServer.Route login = StubServer.shared().route("/ott/auth/enter-app-agent", call -> null);
        try {
            start("BH_PHONE_DLS", "gk_zt");
            Host.idleUntil(() -> "系统错误！请退出重新尝试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            // Restoring the route in finally keeps the shared server's normal login for later
            // tests, even if the idle above fails.
            StubServer.shared().route("/ott/auth/enter-app-agent", login);
        }
    }

    /** A phone (a normal screen, no pad) is known by its IMEI where it may read it, else by a stored timestamp id. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneEntersByImeiWithThePhoneStatePermissionAndByTimestampWithout() throws Exception {
        ShadowTelephonyManager phone = shadowOf(ctx.getSystemService(TelephonyManager.class));
        phone.setDeviceId("860000000000001");
        phone.setReadPhoneStatePermission(false); // as Android refuses the IMEI without the permission
        // With the IMEI unreadable, the service enters by a timestamp id, stored in the timestamp
        // preference as 16 digits.
        new AppEnterService(ctx).enterApp();
        assertTrue(((String) PreferenceStore.get(ctx, "timestamp", "")).matches("\\d{16}"));
        phone.setReadPhoneStatePermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Removing ID means the next enterApp call has no stored user id and must identify the
        // phone another way.
        PreferenceStore.remove(ctx, "ID");
        new AppEnterService(ctx).enterApp();
        // The id the server returned once the phone entered by its IMEI.
        String id = (String) PreferenceStore.get(ctx, "ID", "");
        PreferenceStore.remove(ctx, "ID"); // with the stored user id gone the server knows the phone by its IMEI
        new AppEnterService(ctx).enterApp();
        // Getting the same id back after another removal shows the server links the IMEI to one
        // user.
        assertEquals(id, PreferenceStore.get(ctx, "ID", ""));
    }

    @Test
    public void agentLoginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        start("BH_PHONE_DLS", "gk_zt");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With both fields empty, the account check fails first and its toast shows.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_login_phone)).setText("13800000001");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // With the phone number filled in but no password, the password check fails next.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_login_pwd)).setText("654321");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // A wrong password reaches the server, whose error code and message are toasted; the reply
        // arrives asynchronously, hence the idle.
        Host.idleUntil(() -> "1002密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(dialog.isShowing());
        // A failed login leaves autoLogin unset, so a later start would show the dialog again.
        assertEquals(false, PreferenceStore.get(ctx, "autoLogin", false));
    }

    @Test
    public void firstStartAsksForConsentThenGoesOn() throws Exception {
        // launch skips storing agree, so this is a first start and the consent dialog shows.
        MainActivity activity = launch("TV", "gk_zt");
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // The privacy-policy link opens a second dialog, which becomes the latest one and carries
        // the policy title.
        consent.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals("隐私政策", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title)).getText().toString());
        consent.findViewById(R.id.tv_user_agreement).performClick();
        TextView agreement = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_center_textView);
        assertTrue(agreement.getText().toString().contains("用户协议"));
        // Confirming without ticking the box only toasts; after 500 of idling the dialog is still
        // open and no activity has started.
        consent.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请勾选同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        Host.idleFor(500);
        assertTrue(consent.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((CheckBox) consent.findViewById(R.id.cb_agree)).setChecked(true);
        // Once the box is ticked, confirm stores agree as true and routing continues.
        consent.findViewById(R.id.btn_confirm).performClick();
        assertEquals(true, PreferenceStore.get(ctx, "agree", false));
        assertEquals(".activity.GkZtHomePageActivity", nextStarted(activity));

        ShadowAlertDialog.reset();
        // A second launch finds the stored consent and routes without showing any dialog.
        assertEquals(".activity.GkZtHomePageActivity", nextStarted(launch("TV", "gk_zt")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void queryStringAndHmacHeader() throws Exception {
        // LinkedHashMap keeps insertion order, so the pairs appear in the query string in a known
        // order.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("a b", "1&2");
        data.put("k", "中");
        // Form encoding in UTF-8: the space becomes +, the & becomes %26, and the Chinese
        // character becomes its three UTF-8 bytes percent-encoded, with pairs joined by &.
        assertEquals("a+b=1%262&k=%E4%B8%AD", MainActivity.toQueryString(data));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("sk".getBytes("UTF-8"), "HmacSHA1"));
        // The expected signature is HMAC-SHA1, keyed with the secret, over "x-date: <date>" and
        // "x-source: <source>" joined by a newline, then Base64-encoded.
        String sig = java.util.Base64.getEncoder().encodeToString(mac.doFinal("x-date: d1\nx-source: src".getBytes("UTF-8")));
        // The call's arguments are source, key id, secret and date, matched against the id,
        // headers and signature fields of the expected header.
        assertEquals("hmac id=\"ak\", algorithm=\"hmac-sha1\", headers=\"x-date x-source\", signature=\"" + sig + "\"",
                MainActivity.buildHmacAuth("src", "ak", "sk", "d1"));
    }
}
