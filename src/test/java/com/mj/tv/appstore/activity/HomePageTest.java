/*
 * Robolectric tests of the home page the app opens for each channelType and apkType, and of the
 * exit page that back leads to. open starts MainActivity with the "agree" preference set, waits
 * until it starts another activity and returns that as a HomePageActivity; row, wmPages and tab
 * then find home rows, WM card pages and tabs. Several tests read the static
 * HomePageActivity.fragments list, so they rely on it holding the fragments of the page just
 * opened. The exit tests write the channel_type and apk_type preferences directly and count the
 * pictures ExitActivity lays out.
 */
package com.mj.tv.appstore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.fragment.WmHomePage2Fragment;
import com.mj.tv.appstore.activity.fragment.WmHomePageFragment;
import com.mj.tv.appstore.activity.fragment.ZbktHomePageFragment;
import com.mj.tv.appstore.adapter.TopicAdapter;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.TopicsRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /** Starts the app as a TV launcher does with this apkType and returns the home page it opens. */
    static HomePageActivity open(String channelType, String apkType) throws Exception {
        StubServer.shared();
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "agree", true); // a returning user has agreed
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("channelType", channelType);
        intent.putExtra("apkType", apkType);
        final Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity starts the home page only after work that finishes later, so this polls up
        // to 5000 ms for a started intent before Host.follow builds that activity.
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        return (HomePageActivity) Host.follow(main);
    }

    /** The laid-out view of the home page's row i, scrolled into view. */
    static View row(Activity home, final int i) throws Exception {
        final RecyclerView rows = (RecyclerView) home.findViewById(R.id.rv_home_rows);
        Host.idleUntil(() -> rows.getChildCount() > 0, 5000);
        // The holder for position i exists only after the list lays that position out, hence the
        // scroll and then a second wait of up to 2000 ms.
        rows.scrollToPosition(i);
        Host.idleUntil(() -> rows.findViewHolderForAdapterPosition(i) != null, 2000);
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The card pages the WM home page shows, 0 while its fragment has no view yet. */
    private static int wmPages(Activity home) {
        RecyclerView pages = (RecyclerView) home.findViewById(R.id.fragment_wm_home_recyclerview);
        // findViewById gives null until the WM fragment has inflated its view, which this reports
        // as 0 pages.
        return pages == null ? 0 : pages.getChildCount();
    }

    static TextView tab(Activity home, int i) {
        // Tab i carries the id TAB_ID + i, so tabs are found by index without holding references
        // to them.
        return (TextView) home.findViewById(HomePageActivity.TAB_ID + i);
    }

    @Test
    public void wmHomeShowsATabPerConfigWithItsPageAndFocusMovesDownAndBack() throws Exception {
        final HomePageActivity home = open("TV", "youliao_kt");
        assertTrue(home instanceof WMHomePageActivity);
        // For youliao_kt the list holds three fragments, two config tabs plus the user centre, and
        // the first tab lays out two card pages.
        Host.idleUntil(() -> HomePageActivity.fragments.size() == 3 /* and the user centre */
                && wmPages(home) == 2, 5000);
        assertEquals("精选", tab(home, 0).getText().toString());
        assertEquals("课程", tab(home, 1).getText().toString());
        assertTrue(HomePageActivity.fragments.get(0) instanceof WmHomePageFragment);
        assertTrue(HomePageActivity.fragments.get(1) instanceof WmHomePage2Fragment);

        assertTrue(tab(home, 0).isFocused());
        // The first tab starts focused; down leads to card_view_1, and up from that card returns
        // to the same tab.
        View card = tab(home, 0).focusSearch(View.FOCUS_DOWN);
        assertEquals(R.id.card_view_1, card.getId());
        card.requestFocus();
        assertEquals(tab(home, 0), card.focusSearch(View.FOCUS_UP));

        tab(home, 1).requestFocus();
        // Focus alone on tab 1 switches the pager to item 1, with no click needed.
        Host.idleUntil(() -> home.viewPager.getCurrentItem() == 1, 2000);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneATapOnTheUserCentreTabShowsIt() throws Exception {
        // Portrait phone qualifiers and the MJ_PHONE channel; here tab 1 is the user centre tab.
        final HomePageActivity home = open("MJ_PHONE", "xx_tb_zw");
        Host.idleUntil(() -> tab(home, 1) != null, 5000);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at (5, 5), 50 ms apart, form a tap; it must select the tab and leave
        // the pager visible.
        tab(home, 1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab(home, 1).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(tab(home, 1).isSelected());
        assertEquals(View.VISIBLE, home.viewPager.getVisibility());
    }

    @Test
    public void zhiboTabGetsTheLiveClassPage() throws Exception {
        HomePageActivity home = open("TV", "zhibo_kt");
        Host.idleUntil(() -> HomePageActivity.fragments.size() == 3 /* and the user centre */, 5000);
        // zhibo_kt puts ZbktHomePageFragment in the first slot, while the second slot stays
        // WmHomePage2Fragment as for youliao_kt.
        assertTrue(HomePageActivity.fragments.get(0) instanceof ZbktHomePageFragment);
        assertTrue(HomePageActivity.fragments.get(1) instanceof WmHomePage2Fragment);
    }

    @Test
    public void wmCardsOpenTheLayerPageOfTheirItem() throws Exception {
        final HomePageActivity home = open("TV", "youliao_kt");
        Host.idleUntil(() -> wmPages(home) == 2, 5000);
        ViewGroup pages = (ViewGroup) home.findViewById(R.id.fragment_wm_home_recyclerview);
        // card_view_2 on the second card page opens LayerPageActivity with ztid zt8.
        pages.getChildAt(1).findViewById(R.id.card_view_2).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LayerPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("zt8", started.getStringExtra("ztid"));

        // The card page beside the shown one exists but loads only once its tab shows it.
        Host.idleUntil(() -> HomePageActivity.fragments.get(1).getView() != null, 5000);
        // The second fragment has a view but still no adapter while its tab is not shown.
        assertNull(((RecyclerView) HomePageActivity.fragments.get(1).getView()).getAdapter());
        tab(home, 1).requestFocus();
        // After tab 1 gets focus the page fills to four children; the card on child 2 opens zt3.
        Host.idleUntil(() -> ((ViewGroup) HomePageActivity.fragments.get(1).getView()).getChildCount() == 4, 5000);
        ((ViewGroup) HomePageActivity.fragments.get(1).getView()).getChildAt(2).findViewById(R.id.card_view_1).performClick();
        assertEquals("zt3", shadowOf(home).getNextStartedActivity().getStringExtra("ztid"));
    }

    @Test
    public void cardPagesThatLoadTogetherEachShowTheirCards() throws Exception {
        final HomePageActivity home = open("TV", "youliao_kt");
        Host.idleUntil(() -> HomePageActivity.fragments.size() == 3, 5000);
        // Two more fragments given the second tab's arguments, so they ask the server for the same
        // cards.
        final WmHomePage2Fragment first = new WmHomePage2Fragment(), second = new WmHomePage2Fragment();
        first.setArguments(HomePageActivity.fragments.get(1).getArguments());
        second.setArguments(HomePageActivity.fragments.get(1).getArguments());
        synchronized (StubServer.shared()) { // the answers wait until both pages have asked and laid out
            // Both are added in one commitNow and idled for 100 ms while the server's monitor is
            // held, so their requests overlap before any answer goes out; afterwards each must
            // still show four rows of its own.
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first)
                    .add(android.R.id.content, second).commitNow();
            Host.idleFor(100);
        }
        Host.idleUntil(() -> first.recyclerView.getChildCount() == 4 && second.recyclerView.getChildCount() == 4, 5000);
    }

    @Test
    public void gkZtAndAoShuShowTheTopicGridAndATopicOpensItsPage() throws Exception {
        // gk_zt must open GkZtHomePageActivity and yyy must open AoShuHomePageActivity; both show
        // the same six-topic grid.
        for (String apkType : new String[]{"gk_zt", "yyy"}) {
            final HomePageActivity home = open("TV", apkType);
            assertEquals("gk_zt".equals(apkType) ? GkZtHomePageActivity.class : AoShuHomePageActivity.class, home.getClass());
            final GridView grid = (GridView) home.findViewById(R.id.gv_home_topics);
            Host.idleUntil(() -> grid.getChildCount() == 6, 5000);
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals("专题", tab(home, 0).getText().toString());
            // Up from the grid must land on a view with the same parent as tab 0, i.e. on the tab
            // strip.
            assertEquals(tab(home, 0).getParent(), grid.focusSearch(View.FOCUS_UP).getParent());

            // Clicking position 2, the third topic, starts LayerPageActivity with ztid zt3 and the
            // TopicsRes itself as the "topics" extra.
            grid.performItemClick(grid.getChildAt(2), 2, 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(LayerPageActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("zt3", started.getStringExtra("ztid"));
            assertEquals("专题3", ((com.mj.tv.appstore.pojo.TopicsRes) started.getSerializableExtra("topics")).getTitle());
        }
    }

    @Test
    public void anEasyTopicShowsOneEmptyDifficultyIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A topic with only a difficulty of "50" must lay out exactly one difficulty icon, drawn
        // from icon_3_empty.
        TopicsRes easy = JsonParser.fromJson("{\"difficulty\":\"50\"}", TopicsRes.class);
        View topic = new TopicAdapter(activity, Arrays.asList(easy)).getView(0, null, new GridView(activity));
        ViewGroup icons = (ViewGroup) topic.findViewById(R.id.item_home_page_v6_zt_pic_llayout_difficulty);
        assertEquals(1, icons.getChildCount());
        assertEquals(R.drawable.icon_3_empty, shadowOf(icons.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backOpensExitWithTheServicePicturesStayKeepsTheHomeExitQuits() throws Exception {
        HomePageActivity home = open("TV", "gk_zt");
        home.onBackPressed();
        // Back starts ExitActivity for a result; its intent is kept so results can be fed back to
        // home below.
        Intent exitIntent = shadowOf(home).peekNextStartedActivityForResult().intent;
        final ExitActivity exit = (ExitActivity) Host.follow(home);
        final LinearLayout pics = (LinearLayout) exit.findViewById(R.id.exit_3_llayout_kf_pic);
        Host.idleUntil(() -> pics.getChildCount() == 2, 5000);

        // The start button finishes ExitActivity with RESULT_OK, and home given RESULT_OK keeps
        // running.
        exit.findViewById(R.id.exit_3_start_tv).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());

        // Only RESULT_CANCELED from the exit page makes home finish.
        shadowOf(home).receiveResult(exitIntent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitButtonClosesWithCanceled() throws Exception {
        HomePageActivity home = open("TV", "gk_zt");
        home.onBackPressed();
        ExitActivity exit = (ExitActivity) Host.follow(home);
        // The exit button ends with RESULT_CANCELED and home is already finishing, with no result
        // fed back by the test.
        exit.findViewById(R.id.exit_3_exit_tv).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitKeepsOnlyThePicturesOfTheApkTypeUnlessTheChannelAsksForItsOwn() throws Exception {
        StubServer.shared();
        // Each row holds channel_type, apk_type and the expected picture count: TV with xx_tb_zw
        // shows 1, while gk_zt shows 2 both under TV and under LeTV.
        for (String[] c : new String[][]{{"TV", "xx_tb_zw", "1"}, {"TV", "gk_zt", "2"}, {"LeTV", "gk_zt", "2"}}) {
            PreferenceStore.put(RuntimeEnvironment.getApplication(), "channel_type", c[0]);
            PreferenceStore.put(RuntimeEnvironment.getApplication(), "apk_type", c[1]);
            final ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            final LinearLayout pics = (LinearLayout) exit.findViewById(R.id.exit_3_llayout_kf_pic);
            final int want = Integer.parseInt(c[2]);
            Host.idleUntil(() -> pics.getChildCount() == want, 3000);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneALongPressOnAPictureNotYetShownOffersTheSaveButSavesNothing() throws Exception {
        StubServer.shared();
        // Marks the device as having telephony and grants read and write storage before any
        // ExitActivity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both channels must lay out two pictures for gk_zt before the second one is cleared.
        for (String channel : new String[]{"TV", "LeTV"}) { // the list kept by apkType, and the channel's own
            PreferenceStore.put(RuntimeEnvironment.getApplication(), "channel_type", channel);
            PreferenceStore.put(RuntimeEnvironment.getApplication(), "apk_type", "gk_zt");
            final ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            final LinearLayout pics = (LinearLayout) exit.findViewById(R.id.exit_3_llayout_kf_pic);
            Host.idleUntil(() -> pics.getChildCount() == 2, 3000);
            Glide.with(exit).clear(pics.getChildAt(1)); // as it is while its picture loads
            assertTrue(pics.getChildAt(1).performLongClick());
            // Clicks item 0 of the dialog the long press opened; with no picture loaded, no toast
            // may follow.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }
}
