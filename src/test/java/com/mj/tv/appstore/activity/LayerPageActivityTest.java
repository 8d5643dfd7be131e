/*
 * Robolectric tests of LayerPageActivity, the page a topic opens: its group titles, one
 * TwoPageFragment per group in a view pager, the course rows and tools row on each page, DPAD
 * focus moves, and the intents it starts. tile builds the launch extras, and open starts the
 * activity with window focus and waits for titleButtons. page finds the fragment whose "position"
 * argument matches and waits until its course adapter has the expected row count and exactly one
 * of the tools row and its note is visible. key pauses 250 ms, then sends a key through the
 * window.
 */
package com.mj.tv.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.fragment.TwoPageFragment;
import com.mj.tv.appstore.pojo.Course;
import com.mj.tv.appstore.pojo.TopicsRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LayerPageActivityTest {

    @Before
    public void server() throws Exception {
        StubServer.shared();
        // Leaves touch mode before each test so requestFocus and DPAD keys move focus as they
        // would on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** The extras a home tile of kind ztid gives. */
    static Intent tile(String ztid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayerPageActivity.class);
        intent.putExtra("ztid", ztid);
        intent.putExtra("otherApkType", "xx_tb_zw");
        intent.putExtra("gradeCode", "g3");
        intent.putExtra("stageCode", "s1");
        return intent;
    }

    static LayerPageActivity start(Intent intent) {
        // Reports window focus after setup, as a window would get once it is shown.
        return Robolectric.buildActivity(LayerPageActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    static LayerPageActivity open(Intent intent) throws Exception {
        final LayerPageActivity page = start(intent);
        Host.idleUntil(() -> page.titleButtons != null, 5000);
        return page;
    }

    /** The page of the given group, once all its course pages and its tools answer have come. */
    static TwoPageFragment page(LayerPageActivity activity, int position, int rows) throws Exception {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            final TwoPageFragment page = (TwoPageFragment) f;
            if (page.getArguments().getInt("position") == position) {
                // The tools row and the note differ in visibility only once the tools answer has
                // set one of them, so this also waits for that answer.
                Host.idleUntil(() -> page.courseAdapter != null && page.courseAdapter.getItemCount() == rows
                        && page.getView().findViewById(R.id.ry_tools).getVisibility()
                        != page.getView().findViewById(R.id.tv_fragment_course_datails_cover_note).getVisibility(), 5000);
                // A further 50 ms lets rows bound after the count change settle before tests read
                // view holders.
                Host.idleFor(50);
                return page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    static View row(TwoPageFragment page, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so callers scroll
        // first, as the first test does before reading rows 4 and 7.
        return page.recyclerRef.get().findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void key(Activity activity, int code) throws Exception {
        Thread.sleep(250); // the page drops key-downs within 200 ms of the last one
        Host.key(activity.getWindow(), code);
    }

    @Test
    public void tileOpensGroupsCoverAndAllCoursePages() throws Exception {
        LayerPageActivity activity = open(tile("zt1"));
        // zt1 yields three group titles, and the activity title is the group title of the answer.
        assertEquals(3, activity.titleButtons.length);
        assertEquals("应用篇", activity.titleButtons[1].getText().toString());
        assertEquals("小学数学思维", text(activity.getWindow().getDecorView(), R.id.tv_Course_Datails_Title));

        // six courses over two server pages, with one header before each of the two kinds
        TwoPageFragment first = page(activity, 0, 8);
        View view = first.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_fragment_course_datails_cover).getVisibility());
        assertEquals("王老师", text(view, R.id.tv_fragment_course_datails_cover_speaker));
        // Row 0 is the first header and row 1 the first course; after scrolling, row 4 is the
        // second header, so the six courses sit at rows 1–3 and 5–7.
        assertEquals("第一单元", text(row(first, 0), R.id.text));
        assertEquals("第1讲 凑整", text(row(first, 1), R.id.item_ll_layout_tv_course_datails_title));
        first.recyclerRef.get().scrollToPosition(7);
        Host.idleFor(50);
        assertEquals("第二单元", text(row(first, 4), R.id.text));
        assertEquals("第6讲 复习", text(row(first, 7), R.id.item_ll_layout_tv_course_datails_title));

        // DPAD: right moves to the next title and its page, down into that page's courses
        activity.titleButtons[0].requestFocus();
        // Right from title 0 checks title 1 and moves the pager to item 1.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.titleButtons[1].isChecked());
        assertEquals(1, activity.viewPager.getCurrentItem());
        TwoPageFragment second = page(activity, 1, 4);
        // The cover shows only on the first group's page, here hidden on the second.
        assertEquals(View.GONE, second.getView().findViewById(R.id.ll_fragment_course_datails_cover).getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Either row may take focus after down, since row 0 is a header and row 1 the first
        // course.
        assertTrue(row(second, 1).hasFocus() || row(second, 0).hasFocus());
        // up from a course onto the page's first row gives the focus back to the page's title
        row(second, 1).requestFocus();
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(activity.titleButtons[1].hasFocus());
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void homeTileZt3DpadMovesBetweenTheTitlesAndTheShownPage() throws Exception {
        HomePageActivity home = HomePageTest.open("TV", "xx_tb_zw");
        // Row 4's frameLayout2 tile on the xx_tb_zw home opens LayerPageActivity, which shows
        // group 2 with three rows.
        HomePageTest.row(home, 4).findViewById(R.id.frameLayout2).performClick();
        final LayerPageActivity activity = (LayerPageActivity) Host.follow(home);
        Host.idleUntil(() -> activity.titleButtons != null, 5000);
        page(activity, 2, 3);
        // the titles' scroll view takes no focus of its own; the checked title has it (a window that starts in touch
        // mode, as Robolectric's does and a TV's doesn't, can miss it when the titles come before the window shows)
        assertFalse(activity.findViewById(R.id.hs_course_title_h_sv).isFocusable());
        activity.titleButtons[2].requestFocus();
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Two lefts from title 2 reach title 0, whose page must then have all eight rows.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        page(activity, 0, 8);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.titleButtons[1].isFocused());
        TwoPageFragment shown = page(activity, 1, 4);
        // down: the shown page's first course (not a kept page's), OK plays it, up gives the focus back to its title
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down goes to row 1, the first course of the shown page, skipping its header at row 0.
        assertTrue(row(shown, 1).isFocused());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthPageActivity.class.getName(), course.getComponent().getClassName());
        // CENTER on that course starts AuthPageActivity for video v9011.
        assertEquals("v9011", course.getStringExtra("videoid"));
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(activity.titleButtons[1].isFocused());
    }

    @Test
    public void topicFromTheGridOpensTheSamePage() throws Exception {
        Intent intent = tile("zt2");
        // A "topics" extra with grades id g12 opens group 1 checked and passes g12 to its page as
        // the gradeId argument.
        intent.putExtra("topics", JsonParser.fromJson("{\"id\":\"zt2\",\"title\":\"专题2\",\"grades\":{\"id\":\"g12\"}}", TopicsRes.class));
        LayerPageActivity activity = open(intent);
        assertEquals(3, activity.titleButtons.length);
        assertTrue(activity.titleButtons[1].isChecked());
        TwoPageFragment page = page(activity, 1, 4);
        assertEquals("g12", page.getArguments().getString("gradeId"));
    }

    @Test
    public void toolsRowShowsToolsOrTheNote() throws Exception {
        LayerPageActivity activity = open(tile("zt1"));
        View first = page(activity, 0, 8).getView();
        RecyclerView tools = (RecyclerView) first.findViewById(R.id.ry_tools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tv_fragment_course_datails_cover_note).getVisibility());
        // zt1 has two tools; tool 1 opens another LayerPageActivity with ztid zt3.
        assertEquals(2, tools.getAdapter().getItemCount());
        View tool = tools.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("几何篇", text(tool, R.id.tv_tool));
        tool.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LayerPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("zt3", opened.getStringExtra("ztid"));

        // zt2 has no tools: the server says -100
        activity.viewPager.setCurrentItem(1);
        View second = page(activity, 1, 4).getView();
        assertEquals(View.GONE, second.findViewById(R.id.ry_tools).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_fragment_course_datails_cover_note).getVisibility());
    }

    @Test
    public void courseClickStartsThePlayGateFromThePage() throws Exception {
        LayerPageActivity activity = open(tile("zt1"));
        TwoPageFragment first = page(activity, 0, 8);
        // Row 1 holds the first course, sent as free; row 3 holds a course sent with IS_FREE
        // false.
        row(first, 1).performClick();
        Intent free = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthPageActivity.class.getName(), free.getComponent().getClassName());
        assertEquals("v9001", free.getStringExtra("videoid"));
        assertTrue(free.getBooleanExtra("IS_FREE", false));
        assertEquals("zt1", free.getStringExtra("ztid"));
        assertEquals("topicsPage", free.getStringExtra("orderFrom"));
        assertEquals("g3", free.getStringExtra("gradeCode"));
        assertEquals(1, free.getIntExtra("videonum", -1));
        // The "course" extra carries all eight rows, headers included, and videonum 1 matches the
        // row clicked.
        assertEquals(8, ((Course) free.getSerializableExtra("course")).getResultRes().size());
        assertEquals("小学数学思维计算篇", free.getStringExtra("oppo_album_title"));

        row(first, 3).performClick();
        Intent paid = shadowOf(activity).getNextStartedActivity();
        assertEquals("v9003", paid.getStringExtra("videoid"));
        assertFalse(paid.getBooleanExtra("IS_FREE", true));
    }

    @Test
    public void backBeforeTheGroupsCameLeavesTheirLateAnswerUnshown() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // The route holds its answer until the latch is counted down, or for 5 seconds at most.
        StubServer.shared().route("/ott/topics/group/zt1late", call -> {
            left.await(5, TimeUnit.SECONDS);
            return "[{\"group_title\":\"小学数学思维\",\"zhztinfoid\":\"zt1late\",\"zhztinfo_title\":\"计算篇\"}]";
        });
        ActivityController<LayerPageActivity> page = Robolectric.buildActivity(LayerPageActivity.class, tile("zt1late")).setup();
        // Back and a full destroy happen before the group answer is released; after 500 ms of
        // idling, titleButtons must still be null.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        left.countDown();
        Host.idleFor(500);
        assertNull(page.get().titleButtons);
    }

    @Test
    public void backRestartsMainActivityOnlyWhenExtern() throws Exception {
        Intent intent = tile("zt4");
        // With "extern" set, back restarts MainActivity and passes on channelType, apkType and
        // isFree.
        intent.putExtra("extern", true);
        intent.putExtra("channelType", "TV");
        intent.putExtra("apkType", "xx_tb_zw");
        intent.putExtra("isFree", true);
        LayerPageActivity extern = start(intent);
        extern.onBackPressed();
        Intent main = shadowOf(extern).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("TV", main.getStringExtra("channelType"));
        assertEquals("xx_tb_zw", main.getStringExtra("apkType"));
        assertTrue(main.getBooleanExtra("isFree", false));
        assertTrue(extern.isFinishing());

        LayerPageActivity own = start(tile("zt4"));
        own.onBackPressed();
        // Without "extern", back starts nothing and only finishes the page.
        assertNull(shadowOf(own).getNextStartedActivity());
        assertTrue(own.isFinishing());
    }
}
