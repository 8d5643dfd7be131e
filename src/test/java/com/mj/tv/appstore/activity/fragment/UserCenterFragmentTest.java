/*
 * Robolectric tests that drive the user-centre tab of the home page against the shared stub
 * server. Each test first calls open, which stores the apk and channel types, runs the app's enter
 * step on a worker thread, resets the device's user record on the server and builds the home
 * activity until the tab and both offer pictures are showing. Tests then click the tab's buttons
 * and work the dialogs those open through view ids, fake key presses and direct listener calls.
 * They check toasts, stored preferences, started intents and the stub routes' shared maps, which
 * show what reached the server. The After method tears the activity down so the tab's polling
 * stops before the next test, and server data a test edits is reset in open or restored in a
 * finally block.
 */
package com.mj.tv.appstore.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mj.app.manager.CookieStore;
import com.mj.payment.activity.Payment_V2_Activity;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.ChangeCodeActivity;
import com.mj.tv.appstore.activity.ChangeGradeActivity;
import com.mj.tv.appstore.activity.MainActivity;
import com.mj.tv.appstore.activity.TurnActivity;
import com.mj.tv.appstore.activity.AoShuHomePageActivity;
import com.mj.tv.appstore.activity.GkZtHomePageActivity;
import com.mj.tv.appstore.activity.HomePageActivity;
import com.mj.tv.appstore.activity.WMHomePageActivity;
import com.mj.tv.appstore.activity.XXKTZSHomePageActivity;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.support.AppEnterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import host.Host;
import stub.BootRoutes;
import stub.PaymentRoutes;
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

    /**
     * Kept so leave can take the activity through pause, stop and destroy; null means there is
     * nothing left to tear down.
     */
    private ActivityController<XXKTZSHomePageActivity> controller;
    /**
     * The activity the controller built, used for preferences, started intents and key lookups.
     */
    private FragmentActivity home;
    /**
     * The tab the home page added to the static HomePageActivity.fragments list, found there by
     * userTab rather than through a fragment manager.
     */
    private UserCenterFragment tab;

    /** Opens the user-centre tab of the home page MainActivity opens for xx_tb_zw, signed in as the device. */
    private void open(String apkType, String channelType) throws Exception {
        // The shared stub server is fetched before any request is made, so the enter step below
        // can reach it.
        StubServer.shared();
        final Context app = RuntimeEnvironment.getApplication();
        // Both types are stored before the enter step runs, so that step and the home page built
        // afterwards read this test's channel and apk type.
        PreferenceStore.put(app, "channel_type", channelType);
        PreferenceStore.put(app, "apk_type", apkType);
        // The enter step runs on its own thread and join blocks until it ends, so the ID that
        // userId() reads next is already stored when the user record is reset.
        Thread enter = new Thread(new Runnable() {
            @Override
            public void run() {
                new AppEnterService(app).enterApp();
            }
        });
        enter.start();
        enter.join();
        // The device is the same in every test, and so is its user on the shared server: start it afresh. The agent
        // channel's users sign in as agents, whose codes carry the AGENT prefix.
        JsonObject user = BootRoutes.USERS.get(userId());
        // Clearing the bound phone, product name, grade and end time gives each test a user with
        // no phone and no membership, which is why the first test expects 0 days.
        for (String key : new String[]{"uPhoneNum", "pName", "pGrade", "pEndTime"}) {
            user.remove(key);
        }
        // With an ID of 42 the code becomes "AGENT42" on BH_PHONE_DLS and "MJ42" on any other
        // channel.
        user.addProperty("uCode", (channelType.equals("BH_PHONE_DLS") ? "AGENT" : "MJ") + userId());
        // Any scan state left under "cb" plus the ID is dropped, so the bind-phone QR poll cannot
        // report a scan from an earlier test.
        PaymentRoutes.SCANS.remove("cb" + userId());
        PreferenceStore.put(app, "u_code", user.get("uCode").getAsString()); // as MainActivity's boot stores it
        // setup() takes the activity through create, start and resume, so the home page builds its
        // tabs.
        controller = Robolectric.buildActivity(XXKTZSHomePageActivity.class).setup();
        home = controller.get();
        // Waits up to 10000 ms for a UserCenterFragment to appear in the static fragment list,
        // since userTab returns null until then.
        Host.idleUntil(() -> userTab() != null, 10000);
        tab = userTab();
        // The tab buttons have ids counted up from TAB_ID, so a tab at position 3 has the id
        // TAB_ID + 3, and focusing that button selects the tab.
        home.findViewById(HomePageActivity.TAB_ID + tab.getArguments().getInt("position")).requestFocus();
        // The tab's view exists only once the tab is shown, and setPriceApkName is stored once its
        // user data has been read.
        Host.idleUntil(() -> tab.getView() != null && PreferenceStore.get(home, "setPriceApkName", null) != null, 10000);
        // Both offer pictures must have a drawable before a test clicks them or compares them.
        Host.idleUntil(() -> offer(R.id.user_center_v3_product_01_iv) != null && offer(R.id.user_center_v3_product_02_iv) != null, 10000);
    }

    /**
     * Returns the first UserCenterFragment in the list, or null while there is none, so it can
     * serve as a polling condition.
     */
    private static UserCenterFragment userTab() {
        for (Fragment page : HomePageActivity.fragments) {
            if (page instanceof UserCenterFragment) {
                return (UserCenterFragment) page;
            }
        }
        return null;
    }

    /** Leaves the home page, which stops the tab's timers, so no test's polling runs into the next. */
    @After
    public void leave() {
        // controller is null when open never got as far as building the page, or when a test has
        // already left and cleared it.
        if (controller != null) {
            // finish is called before destroy so the activity is marked finishing while it is torn
            // down.
            home.finish();
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reads the ID the enter step stored and gives "" when none is stored; the offer test removes
     * it on purpose and waits for it to return.
     */
    private static String userId() {
        return (String) PreferenceStore.get(RuntimeEnvironment.getApplication(), "ID", "");
    }

    private void click(int id) throws Exception {
        // getView() is non-null only after open has waited for the tab's view.
        tab.getView().findViewById(id).performClick();
        // Lets the work the click queued run before the caller checks its result.
        Host.idleFor(0);
    }

    private static Dialog dialog() {
        // Gives the most recently shown dialog, so callers must read it straight after the click
        // that opens it.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void toastIs(String text) throws Exception {
        // Waits up to 10 s for the latest toast to carry the text; if the wait gives up with an
        // AssertionError, assertEquals replaces it with a message that shows the expected and the
        // actual text.
        try {
            Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** A remote's DPAD moving focus onto the view (tests run in touch mode, where these tabs take no focus). */
    private static void focus(Dialog dialog, int id) {
        // The view's focus listener is called directly instead of moving the focus, which throws
        // if the view has no listener.
        View view = dialog.findViewById(id);
        view.getOnFocusChangeListener().onFocusChange(view, true);
    }

    /** Types the text, which leaves the cursor at its end. */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
        ((EditText) dialog.findViewById(id)).setSelection(text.length());
    }

    /** Binds the phone in the bind-phone dialog (register tab) with the code the server "sent". */
    private void register(Dialog bind, String phone) throws Exception {
        // Focusing tv_reg switches the dialog to its register form before the fields are filled
        // in.
        focus(bind, R.id.tv_reg);
        type(bind, R.id.edt_phone, phone);
        bind.findViewById(R.id.btn_get_code).performClick();
        // Waits until the server has recorded a code for this phone, since the code field is
        // filled from that record.
        Host.idleUntil(() -> PaymentRoutes.SENT_CODES.containsKey(phone), 10000);
        type(bind, R.id.edt_pwd, "abc123");
        type(bind, R.id.edt_confirm_pwd, "abc123");
        type(bind, R.id.edt_code, PaymentRoutes.SENT_CODES.get(phone));
        bind.findViewById(R.id.btn_confirm).performClick();
        toastIs("绑定成功");
        // Binding counts as done only once the phone is stored in PHONE and the dialog has closed.
        Host.idleUntil(() -> phone.equals(PreferenceStore.get(home, "PHONE", "")) && !bind.isShowing(), 10000);
    }

    private Object offer(int id) {
        // Gives null while the offer's picture has not loaded.
        return ((ImageView) tab.getView().findViewById(id)).getDrawable();
    }

    @Test
    public void tabShowsUserAndGradeOffersAndPollsTheUser() throws Exception {
        open("xx_tb_zw", "TV");
        // The ID the page stored is the one the enter step stored, and days is 0 because open
        // removed the end time.
        assertEquals(userId(), PreferenceStore.get(home, "ID", null));
        assertEquals(0, PreferenceStore.get(home, "days", -1));
        // the offers' request carries its grade, so the server answers that grade's offers only
        String offers = ApiRequests.fetchProductV2("xx_tb_zw", "TV", "", "g2", "");
        assertTrue(offers.contains("set_apk_2_3") && !offers.contains("set_apk_2_1"));
        tab.getView().findViewById(R.id.user_center_v3_product_02_iv).requestFocus();
        // The membership and grade are changed only on the server, so the assertions below can
        // pass only if the tab's polling picks them up.
        BootRoutes.setMembership(userId(), "2099-01-01 00:00:00");
        BootRoutes.USERS.get(userId()).addProperty("pGrade", "g2");
        // The longer 15 s wait gives the tab time for at least one more poll after the server
        // changes.
        Host.idleUntil(() -> (Integer) PreferenceStore.get(home, "days", 0) > 0, 15000);
        assertEquals("g2", PreferenceStore.get(home, "userGrade", null));
        // Expected historyPage value after the update with the second offer focused.
        assertEquals(2, PreferenceStore.get(home, "historyPage", 0));
    }

    @Test
    public void bindPhoneRegistersWithTheSmsCode() throws Exception {
        open("xx_tb_zw", "TV");
        click(R.id.user_center_v3_imgBtn_safety);
        // The safety button opens the bind-phone dialog.
        Dialog bind = dialog();
        focus(bind, R.id.tv_reg);
        // The same button is checked again at the end, once its countdown has run out.
        Button getCode = (Button) bind.findViewById(R.id.btn_get_code);
        getCode.performClick();
        // A code is asked for with no phone entered, and the expected toast is the one asking for
        // a phone number.
        toastIs("请输入手机号码");
        type(bind, R.id.edt_phone, "13912345678");
        getCode.performClick();
        toastIs("验证码已发送");
        // Once a code is sent the button is disabled and its text turns into a countdown in
        // seconds.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        // Each confirm below fails on one rule at a time: no password, then passwords that differ,
        // then a wrong code.
        bind.findViewById(R.id.btn_confirm).performClick();
        toastIs("请输入密码");
        type(bind, R.id.edt_pwd, "abc123");
        type(bind, R.id.edt_confirm_pwd, "abc124");
        bind.findViewById(R.id.btn_confirm).performClick();
        toastIs("密码不一致");
        type(bind, R.id.edt_confirm_pwd, "abc123");
        type(bind, R.id.edt_code, "00000");
        bind.findViewById(R.id.btn_confirm).performClick();
        toastIs("验证码错误");
        // A wrong code is shown in the tip text as well as in a toast.
        assertEquals("验证码错误", text(bind, R.id.tv_tip_back));
        // The code the server recorded for this phone is the one that binds it.
        type(bind, R.id.edt_code, PaymentRoutes.SENT_CODES.get("13912345678"));
        bind.findViewById(R.id.btn_confirm).performClick();
        toastIs("绑定成功");
        Host.idleUntil(() -> "13912345678".equals(PreferenceStore.get(home, "PHONE", "")) && !bind.isShowing(), 10000);
        // Running the main looper 60 s ahead lets the countdown finish, after which the button is
        // enabled again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void scanStateOfTheBindPhoneQrIsPolledWhileTheDialogIsOpen() throws Exception {
        open("xx_tb_zw", "TV");
        click(R.id.user_center_v3_imgBtn_safety);
        // The dialog shows the QR scanning hint when it opens.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.tv_saomao).getVisibility());
        // Scan state 1 under "cb" plus the ID is what the dialog's poll reports as a scanned code,
        // which it announces in the toast below.
        PaymentRoutes.SCANS.put("cb" + userId(), 1);
        toastIs("扫码成功，请在手机端进行操作");
        // The state is removed so the poll stops reporting a scan for the rest of this test.
        PaymentRoutes.SCANS.remove("cb" + userId());
    }

    @Test
    public void bindResultsAndScanPollsLeaveTheScreenFreeAndNoResultOutlivesThePage() throws Exception {
        open("xx_tb_zw", "TV");
        click(R.id.user_center_v3_imgBtn_safety);
        long start = System.currentTimeMillis();
        // Both messages are handled directly on the main thread, so the timing below measures how
        // long each blocks the screen.
        tab.handler.handleMessage(tab.handler.obtainMessage(800)); // the dialog's scan poll, every 3 s
        tab.handler.handleMessage(tab.handler.obtainMessage(10087, "{\"resultMsg\":\"绑定成功\"}"));
        // The poll and the bind result together have to return within 400 ms.
        assertTrue(System.currentTimeMillis() - start < 400);
        // The page is destroyed while the bind result's delayed close is still pending; controller
        // is cleared so the After method does not tear it down a second time.
        leave();
        controller = null;
        // Idling past the 1.5 s close lets the pending close run against the destroyed page, and
        // the test fails if that throws.
        Host.idleFor(2000); // the result closes its dialogs 1.5 s on
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneAServicePictureOffersSavingOnALongPressAndAFailedSaveSaysSo() throws Exception {
        // The telephony feature and the storage permissions make the app treat the device as a
        // phone that may write pictures.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MJ_PHONE is the channel under which the customer-service dialog shows a picture.
        open("xx_tb_zw", "MJ_PHONE");
        click(R.id.user_center_v3_imgBtn_kf);
        LinearLayout pictures = (LinearLayout) dialog().findViewById(R.id.user_center_kf_dialog_v3_llayout_kf_pic);
        // The dialog adds its service picture to this layout as a single child.
        Host.idleUntil(() -> pictures.getChildCount() == 1, 10000);
        ImageView picture = (ImageView) pictures.getChildAt(0);
        // A long press works even before the picture has loaded, and it opens a dialog offering to
        // save.
        assertTrue(picture.performLongClick()); // before its picture has loaded
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Host.idleUntil(() -> picture.getDrawable() != null, 10000);
        // a file where the app's picture folder goes, so the picture cannot be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name)).createNewFile());
        picture.performLongClick();
        // Item 0 of the dialog is the save choice, which has to report the failure in a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // Empty permission and result arrays for request code 100 stand for a request the user
        // broke off, which the tab reports as cancelled.
        tab.onRequestPermissionsResult(100, new String[0], new int[0]); // an interrupted permission request
        assertEquals("您取消了授权！！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceDialogShowsTheUserAndThePicturesOfTheApkType() throws Exception {
        StubServer.shared();
        open("xx_tb_zw", "TV");
        // The user's phone, product and end time are set on the server only, so the dialog can
        // show them only after a fresh poll.
        JsonObject user = BootRoutes.USERS.get(userId());
        user.addProperty("uPhoneNum", "13912345678");
        user.addProperty("pName", "同步课堂年卡");
        user.addProperty("pEndTime", "2099-01-01 00:00:00");
        // Polling is restarted so the tab fetches the changed user at once rather than on its next
        // timer.
        tab.restartPolling();
        Host.idleUntil(() -> "同步课堂年卡".equals(PreferenceStore.get(home, "setPriceApkName", "")), 10000);
        click(R.id.user_center_v3_imgBtn_kf);
        Dialog kf = dialog();
        assertEquals("您是第" + userId() + "位用户", text(kf, R.id.user_center_kf_dialog_v3_tv_user));
        // The middle four digits of the phone are masked: 13912345678 is shown as 139****5678.
        assertEquals("手机号：139****5678", text(kf, R.id.user_center_kf_dialog_v3_tv_bind_phone));
        assertEquals("产品名称：同步课堂年卡", text(kf, R.id.user_center_kf_dialog_v3_tv_productName));
        // Only the date part of the end time is shown: "2099-01-01 00:00:00" becomes "2099-01-01".
        assertEquals("到期时间：2099-01-01", text(kf, R.id.user_center_kf_dialog_v3_tv_mytime));
        // The system line starts with the product name and the channel, separated by slashes.
        assertTrue(text(kf, R.id.user_center_kf_dialog_v3_tv_msg).startsWith("系统信息：同步课堂/TV/"));
        LinearLayout pictures = (LinearLayout) kf.findViewById(R.id.user_center_kf_dialog_v3_llayout_kf_pic);
        Host.idleUntil(() -> pictures.getChildCount() == 1, 10000);
        // The back item closes the dialog.
        kf.findViewById(R.id.user_center_v3_kf_dialog_tv_back).performClick();
        assertFalse(kf.isShowing());
    }

    @Test
    public void activityDialogRedeemsACodeAndOpensTheActivity() throws Exception {
        open("xx_tb_zw", "TV");
        click(R.id.user_center_v3_imgBtn_change_code);
        Dialog activities = dialog();
        // The second choice of the activity dialog starts TurnActivity.
        activities.findViewById(R.id.user_center_v3_dialog_activity_rBtn_02).performClick();
        Host.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        assertEquals(TurnActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The first choice opens the redeem screen, which Host.follow hands back as a live
        // activity.
        activities.findViewById(R.id.user_center_v3_dialog_activity_rBtn_01).performClick();
        Activity redeem = Host.follow(home);
        assertTrue(redeem instanceof ChangeCodeActivity);
        JsonObject card = new JsonObject();
        card.addProperty("passwd", "1234");
        card.addProperty("days", 365);
        card.addProperty("name", "同步课堂年卡");
        // The card is put into the server's card map only now, after the redeem screen is open.
        UserRoutes.CARDS.put("80010001", card);
        ((EditText) redeem.findViewById(R.id.edt_card)).setText("80010001");
        ((EditText) redeem.findViewById(R.id.edt_card_pwd)).setText("4321");
        // The card number matches but the password 4321 does not match the stored 1234, so the
        // redemption is refused.
        redeem.findViewById(R.id.btn_redeem).performClick();
        toastIs("卡号或密码错误");
        ((EditText) redeem.findViewById(R.id.edt_card_pwd)).setText("1234");
        redeem.findViewById(R.id.btn_redeem).performClick();
        toastIs("兑换成功");
        // A successful redemption gives the server's user an end time.
        assertTrue(BootRoutes.USERS.get(userId()).has("pEndTime"));
        // Redeeming the same card a second time is refused because it has been used.
        redeem.findViewById(R.id.btn_redeem).performClick();
        toastIs("该兑换码已使用");
    }

    @Test
    public void activityEntryReportsEachServerState() throws Exception {
        open("xx_tb_zw", "TV");
        // The test edits the shared server's activity record in place, so the finally block puts
        // back the deep copy taken here.
        JsonObject activity = StubServer.shared().data.getAsJsonObject("userCenter").getAsJsonObject("activity");
        JsonObject saved = activity.deepCopy();
        try {
            // A start date in the future makes the activity not yet started.
            activity.addProperty("start", "2098-01-01 00:00:00");
            tab.loadActivityData();
            toastIs("活动暂未开始");
            // The changes add up from here on: each case below keeps the changes made before it.
            activity.addProperty("start", "2020-01-01 00:00:00");
            activity.addProperty("end", "2021-01-01 00:00:00");
            tab.loadActivityData();
            toastIs("活动已结束");
            // With a past start and a past end still set, an unpublished activity is reported as
            // unpublished rather than as ended.
            activity.addProperty("published", false);
            tab.loadActivityData();
            toastIs("活动暂未发布");
            // Without a start date the record counts as no activity at all, even though it is
            // still unpublished.
            activity.remove("start");
            tab.loadActivityData();
            toastIs("暂时无相关活动");
            // No case may open the activity.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            StubServer.shared().data.getAsJsonObject("userCenter").add("activity", saved);
        }
    }

    @Test
    public void settingDialogStoresThePlayerLineAndShowsPrivacyAndAgreement() throws Exception {
        open("xx_tb_zw", "TV");
        // Touch mode is turned off so key presses move the focus, as a remote does.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        click(R.id.user_center_v3_imgBtn_setting);
        Dialog setting = dialog();
        // The exit button is hidden on the TV channel and only shown on the agent channel in the
        // exit test.
        assertEquals(View.GONE, setting.findViewById(R.id.btn_exit).getVisibility());
        // the remote reaches each player choice
        keys(setting, "user_center_v3_dialog_setting_rBtn_02", KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.key(setting.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        // Choosing the second player stores 1 in play_video_line_type, and the third choice stores
        // 2.
        assertEquals(1, PreferenceStore.get(home, "play_video_line_type", 0));
        assertEquals("提醒！已切换为：播放器二", ShadowToast.getTextOfLatestToast());
        keys(setting, "user_center_v3_dialog_setting_rBtn_03", KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.key(setting.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, PreferenceStore.get(home, "play_video_line_type", 0));
        setting.findViewById(R.id.tv_privacy_policy).performClick();
        // The privacy policy and the user agreement each open a dialog whose title names it.
        assertEquals("隐私政策", text(dialog(), R.id.tv_title));
        setting.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals("用户协议", text(dialog(), R.id.tv_title));
    }

    @Test
    public void changeGradeAsksForTheLoginThenChangesTheGrade() throws Exception {
        open("xx_tb_zw", "TV");
        click(R.id.user_center_v3_imgBtn_safety);
        // Binding a phone first gives the user a phone and password that the login below can use.
        register(dialog(), "13812345678");
        click(R.id.user_center_v3_imgBtn_setting);
        // Changing the grade while not logged in shows a toast and a login dialog.
        dialog().findViewById(R.id.btn_change_grade).performClick();
        Host.idleFor(0);
        assertEquals("请先登录，然后切换年级", ShadowToast.getTextOfLatestToast());
        Dialog login = dialog();
        // Focusing tv_login switches the dialog to its login form.
        focus(login, R.id.tv_login);
        type(login, R.id.edt_login_phone, "13812345678");
        type(login, R.id.edt_login_pwd, "abc123");
        login.findViewById(R.id.btn_confirm).performClick();
        toastIs("登录成功");
        Host.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        Intent change = shadowOf(home).peekNextStartedActivity();
        assertEquals(ChangeGradeActivity.class.getName(), change.getComponent().getClassName());
        // The grade screen receives each grade's code and name as numbered extras, such as g3 and
        // its name under grade3 and name3.
        assertEquals("g3", change.getStringExtra("grade3"));
        assertEquals("三年级同步课", change.getStringExtra("name3"));
        Activity grades = Host.follow(home);
        ((LinearLayout) grades.findViewById(R.id.lin_grades)).getChildAt(2).performClick();
        toastIs("切换成功");
        assertEquals("g3", BootRoutes.USERS.get(userId()).get("pGrade").getAsString());
        // The grade screen finishes itself once the change succeeds.
        assertTrue(grades.isFinishing());
    }

    private static String focused(Dialog dialog) {
        // Gives the resource entry name of the focused view, such as "edt_code", or null when
        // nothing in the dialog has focus.
        View view = dialog.getWindow().getDecorView().findFocus();
        return view == null ? null : view.getResources().getResourceEntryName(view.getId());
    }

    /** Keys on the dialog, then checks where the focus is. */
    private static void keys(Dialog dialog, String focus, int... codes) throws Exception {
        // Each key goes to the dialog's window in the given order, and the focus is checked only
        // after the last key.
        for (int code : codes) {
            Host.key(dialog.getWindow(), code);
        }
        assertEquals(focus, focused(dialog));
    }

    @Test
    public void forgotPasswordByRemoteSetsANewOneForTheNextLogin() throws Exception {
        open("xx_tb_zw", "TV");
        click(R.id.user_center_v3_imgBtn_safety);
        register(dialog(), "13612345678");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        click(R.id.user_center_v3_imgBtn_setting);
        dialog().findViewById(R.id.btn_change_grade).performClick();
        Host.idleFor(0);
        Dialog forgot = dialog();
        // With the remote, RIGHT twice from the first focus reaches the forgot-password tab.
        keys(forgot, "tv_forget_pwd", KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        keys(forgot, "edt_phone", KeyEvent.KEYCODE_DPAD_DOWN);
        type(forgot, R.id.edt_phone, "13612345678");
        keys(forgot, "edt_pwd", KeyEvent.KEYCODE_DPAD_DOWN);
        type(forgot, R.id.edt_pwd, "new456");
        keys(forgot, "edt_confirm_pwd", KeyEvent.KEYCODE_DPAD_DOWN);
        type(forgot, R.id.edt_confirm_pwd, "new456");
        // DOWN then RIGHT moves from the confirm field to the get-code button.
        keys(forgot, "btn_get_code", KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.key(forgot.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        toastIs("验证码已发送");
        keys(forgot, "edt_code"); // the counting-down button gives the focus back
        type(forgot, R.id.edt_code, PaymentRoutes.SENT_CODES.get("13612345678"));
        keys(forgot, "btn_confirm", KeyEvent.KEYCODE_DPAD_DOWN);
        Host.key(forgot.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        toastIs("密码修改成功");
        // The dialog closes on its own once the password has been changed.
        Host.idleUntil(() -> !forgot.isShowing(), 10000);

        // The change-grade button opens the login dialog again, which here must accept the new
        // password.
        click(R.id.user_center_v3_imgBtn_setting);
        dialog().findViewById(R.id.btn_change_grade).performClick();
        Host.idleFor(0);
        Dialog login = dialog();
        // RIGHT then DOWN moves from the login dialog's first focus onto the phone field.
        keys(login, "edt_login_phone", KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        type(login, R.id.edt_login_phone, "13612345678");
        keys(login, "edt_login_pwd", KeyEvent.KEYCODE_DPAD_DOWN);
        type(login, R.id.edt_login_pwd, "new456");
        // Two DOWN presses move from the password field to the confirm button.
        keys(login, "btn_confirm", KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.key(login.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        toastIs("登录成功");
    }

    @Test
    public void exitOnTheAgentChannelReturnsToTheLogin() throws Exception {
        // The agent channel shows the exit button in the settings dialog.
        open("xx_tb_zw", "BH_PHONE_DLS");
        click(R.id.user_center_v3_imgBtn_setting);
        dialog().findViewById(R.id.btn_exit).performClick();
        // Exiting starts the login screen for the same channel with isFree false, turns auto login
        // off and finishes the home page.
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("BH_PHONE_DLS", main.getStringExtra("channelType"));
        assertFalse(main.getBooleanExtra("isFree", true));
        assertEquals(false, PreferenceStore.get(home, "autoLogin", true));
        assertTrue(home.isFinishing());
    }

    @Test
    public void offerClickStartsThePaymentOrEntersTheAppFirst() throws Exception {
        open("xx_tb_zw", "TV");
        click(R.id.user_center_v3_product_01_iv);
        // The payment screen is started for a result, so the wait looks at started-for-result
        // intents.
        Host.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 10000);
        Intent pay = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Payment_V2_Activity.class.getName(), pay.getComponent().getClassName());
        // The first offer opens the payment screen with number 0, the user-centre origin and the
        // session of the cookie store.
        assertEquals(0, pay.getIntExtra("number", -1));
        assertEquals("userCenterPage", pay.getStringExtra("orderFrom"));
        assertEquals(new CookieStore(home).getAuthority(), pay.getStringExtra("JSESSIONID"));
        BootRoutes.setMembership(userId(), "2099-01-01 00:00:00");
        // The membership is given on the server before the payment screen's result is fed back,
        // and the tab has to read the days that follow from it.
        shadowOf(home).receiveResult(pay, 1866, new Intent().putExtra("back", -1));
        Host.idleUntil(() -> (Integer) PreferenceStore.get(home, "days", 0) > 0, 10000);
        // With no ID stored, the second offer asks the user first with a dialog titled as a
        // prompt, and the enter step stores an ID again.
        PreferenceStore.remove(home, "ID");
        click(R.id.user_center_v3_product_02_iv);
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Host.idleUntil(() -> !"".equals(PreferenceStore.get(home, "ID", "")), 10000);
    }

    @Test
    public void qrSignInAsksTheSdkWithTheServersSignatureAndTheTabStaysUsable() throws Exception {
        open("xx_tb_zw", "TV");
        // Waits up to 20 s for the server's sign-in log to record a QR sign-in request with a null
        // value.
        Host.idleUntil(() -> UserRoutes.SIGN_IN.contains("loginQR:null"), 20000);
        click(R.id.user_center_v3_imgBtn_setting);
        // The settings dialog still opens after the QR request, so the tab stays usable.
        assertTrue(dialog().isShowing());
    }

    @Test
    public void everyHomePageHostsTheTabAfterItsContentTabs() throws Exception {
        open("xx_tb_zw", "TV");
        // The tab's arguments carry the session, the apk type and the channel type of its home
        // page.
        assertEquals(new CookieStore(home).getAuthority(), tab.getArguments().getString("JSESSIONID"));
        assertEquals("xx_tb_zw", tab.getArguments().getString("apkType"));
        assertEquals("TV", tab.getArguments().getString("channelType"));
        for (Class<? extends HomePageActivity> page : Arrays.asList(AoShuHomePageActivity.class,
                GkZtHomePageActivity.class, WMHomePageActivity.class)) {
            // Each other home page is built and checked the same way, then finished.
            HomePageActivity other = Robolectric.buildActivity(page).setup().get();
            Host.idleUntil(() -> userTab() != null, 10000);
            int position = userTab().getArguments().getInt("position");
            LinearLayout tabs = (LinearLayout) other.findViewById(HomePageActivity.TAB_ID).getParent();
            // The user tab is last: a tab at position 3 means the tab bar holds 4 children.
            assertEquals(position + 1, tabs.getChildCount());
            assertEquals("个人中心", ((TextView) tabs.getChildAt(position)).getText().toString());
            other.finish();
        }
    }
}
