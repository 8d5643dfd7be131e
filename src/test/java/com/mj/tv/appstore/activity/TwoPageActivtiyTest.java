package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.fragment.TwoPageFragment;
import com.mj.tv.appstore.pojo.Course;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import androidx.test.platform.app.InstrumentationRegistry;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class TwoPageActivtiyTest {

    @Before
    public void server() throws Exception {
        StubServer.shared();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    static Intent tile(String ztid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoPageActivtiy.class);
        intent.putExtra("ztid", ztid);
        intent.putExtra("otherApkType", "xx_tb_zw");
        intent.putExtra("gradeCode", "g3");
        intent.putExtra("stageCode", "s1");
        return intent;
    }

    static TwoPageActivtiy open(Intent intent) throws Exception {
        final TwoPageActivtiy page = Robolectric.buildActivity(TwoPageActivtiy.class, intent).setup().windowFocusChanged(true).get();
        Host.idleUntil(() -> page.titleButtons != null, 5000);
        return page;
    }

    /** The page of the given group, once its courses (all pages) and its tools have come. */
    static TwoPageFragment page(TwoPageActivtiy activity, int position, int rows) throws Exception {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            final TwoPageFragment page = (TwoPageFragment) f;
            if (page.getArguments().getInt("position") == position) {
                Host.idleUntil(() -> page.courseAdapter != null && page.courseAdapter.getItemCount() == rows
                        && page.getView().findViewById(R.id.ry_tools).getVisibility()
                        != page.getView().findViewById(R.id.tv_fragment_course_datails_cover_note).getVisibility(), 5000);
                return page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tileOpensGroupsCoverAndAllCoursePages() throws Exception {
        TwoPageActivtiy activity = open(tile("zt1"));
        assertEquals(3, activity.titleButtons.length);
        assertEquals("应用篇", activity.titleButtons[1].getText().toString());
        assertEquals("小学数学思维", text(activity.getWindow().getDecorView(), R.id.tv_Course_Datails_Title));

        // six courses over two server pages, with a header before each of the two kinds
        TwoPageFragment first = page(activity, 0, 8);
        View view = first.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_fragment_course_datails_cover).getVisibility());
        assertEquals("王老师", text(view, R.id.tv_fragment_course_datails_cover_speaker));
        Host.idleFor(100);
        RecyclerView list = first.recyclerRef.get();
        assertEquals("第一单元", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.text));
        assertEquals("第1讲 凑整", text(list.findViewHolderForAdapterPosition(1).itemView,
                R.id.item_ll_layout_tv_course_datails_title));

        // DPAD: right moves to the next title and its page, down into that page's courses
        activity.titleButtons[0].requestFocus();
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(activity.titleButtons[1].isChecked());
        assertEquals(1, activity.viewPager.getCurrentItem());
        page(activity, 1, 4);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.getWindow().getDecorView().findFocus().getId() >= 1638);
    }

    static void key(TwoPageActivtiy activity, int code) throws Exception {
        Thread.sleep(250);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Host.idleFor(50);
    }
}
