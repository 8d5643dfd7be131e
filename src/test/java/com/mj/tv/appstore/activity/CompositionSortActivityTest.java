/*
 * Tests the composition sort screens, where three levels of sort lists narrow the essay list
 * rv_composition loaded from the StubServer. Clicking an essay opens CompositionActivity, which
 * plays that essay's reading. open() starts a screen with the type and path extras, and a path
 * picks the first-level sort it opens at. The last two tests bind SecondSortAdapter,
 * ThirdSortAdapter and CompositionAdapter directly, to check what a rebind does to a reused
 * holder.
 */
package com.mj.tv.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.CompositionAdapter;
import com.mj.tv.appstore.adapter.SecondSortAdapter;
import com.mj.tv.appstore.adapter.ThirdSortAdapter;
import com.mj.tv.appstore.pojo.CompositionBean;
import com.mj.tv.appstore.pojo.CompositionSortBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompositionSortActivityTest {

    private StubServer server;

    /**
     * Registers reading.wav with ShadowMediaPlayer as a 3000 ms clip, so the essay screen's
     * MediaPlayer can load the server's reading.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.img("reading.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * The two-argument form passes an empty path.
     */
    private static <T extends Activity> T open(Class<T> type, String sortType) {
        return open(type, sortType, "");
    }

    private static <T extends Activity> T open(Class<T> type, String sortType, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", sortType).putExtra("path", path);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * helper and title throw for rows off screen.
     */
    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns 0 for no background, else the resource id the background drawable was made from, as
     * Robolectric records it.
     */
    private static int background(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The first load shows two essays and two entries in each of the second and third lists.
     * Clicking the second second-level entry narrows both the third list and the essays to one.
     * Clicking that essay opens CompositionActivity with its text, and after 100 of idling its
     * private mediaPlayer, read by reflection, is playing.
     */
    @Test
    public void sortLevelsFilterTheNextAndAnEssayPlaysItsReading() throws Exception {
        CompositionSortActivity activity = open(CompositionSortActivity.class, "zw");
        final RecyclerView second = list(activity, R.id.rv_second_sort);
        final RecyclerView third = activity.findViewById(4660);
        final RecyclerView papers = list(activity, R.id.rv_composition);
        Host.idleUntil(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() == 2, 20000);
        assertEquals(2, second.getAdapter().getItemCount());
        assertEquals(2, third.getAdapter().getItemCount());
        assertEquals("我的妈妈", title(papers, 0));

        second.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idleUntil(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() == 1, 20000);
        assertEquals(1, third.getAdapter().getItemCount());
        assertEquals("我的文具盒", title(papers, 0));

        papers.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity essay = Host.follow(activity);
        assertTrue(essay instanceof CompositionActivity);
        assertEquals("这是《我的文具盒》的正文。",
                ((TextView) essay.findViewById(R.id.tv_composition_content)).getText().toString().trim());
        Host.idleFor(100);
        MediaPlayer player = ReflectionHelpers.getField(essay, "mediaPlayer");
        assertTrue(player.isPlaying());
    }

    /**
     * Opens the tree from the tile in home row 3. Leaving touch mode lets requestFocus and D-pad
     * keys move focus. Right moves focus from the first third-level entry to the second, and
     * centre selects it, which narrows the essays to one.
     */
    @Test
    public void homeTileOpensTheTreeAndDpadWalksTheThirdLevel() throws Exception {
        HomePageActivity home = HomePageTest.open("TV", "xx_tb_zw");
        HomePageTest.row(home, 3).findViewById(R.id.frameLayout2).performClick();
        CompositionSortActivity activity = (CompositionSortActivity) Host.follow(home);
        final RecyclerView third = activity.findViewById(4660);
        final RecyclerView papers = list(activity, R.id.rv_composition);
        Host.idleUntil(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() == 2, 20000);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        third.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        LayerPageActivityTest.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(third.findViewHolderForAdapterPosition(1).itemView.hasFocus());
        LayerPageActivityTest.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Host.idleUntil(() -> papers.getAdapter().getItemCount() == 1 && "美丽的秋天".equals(title(papers, 0)), 20000);
    }

    /**
     * The flzw subclass loads its own list and shows its one essay.
     */
    @Test
    public void flzwPageUsesItsOwnCalls() throws Exception {
        CompositionSortActivity activity = open(CompositionSortFlzwActivity.class, "flzw");
        final RecyclerView papers = list(activity, R.id.rv_composition);
        Host.idleUntil(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() == 1, 20000);
        assertEquals("我的同桌", title(papers, 0));
    }

    /**
     * Opened at path 2, the second list starts with one entry. Clicking first-level entry 0 and
     * then moving focus to the second list must leave entry 0 marked with sort_no_focus. A rebind
     * of the first list must not reapply the opened target: after 300 of idling the second list
     * still has 2 entries. Choosing entry 1 then moves the mark, so only entry 1 has it and entry
     * 0 has no background.
     */
    @Test
    public void aChosenSortKeepsItsMarkAndTheOpenedTargetDoesNotComeBackOnARebind() throws Exception {
        // opened at first-level sort 2 (初中作文), whose one grade shows
        CompositionSortActivity activity = open(CompositionSortActivity.class, "zw", "2");
        final RecyclerView first = list(activity, R.id.rv_first_sort);
        final RecyclerView second = list(activity, R.id.rv_second_sort);
        Host.idleUntil(() -> second.getAdapter() != null && second.getAdapter().getItemCount() == 1, 20000);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        item(first, 0).requestFocus();
        item(first, 0).performClick();
        Host.idleUntil(() -> second.getAdapter().getItemCount() == 2, 20000);
        item(second, 0).requestFocus();
        assertEquals(R.drawable.sort_no_focus, background(item(first, 0)));

        first.getAdapter().notifyDataSetChanged();
        Host.idleFor(300);
        assertEquals(2, second.getAdapter().getItemCount());
        item(first, 1).requestFocus();
        item(first, 1).performClick();
        Host.idleUntil(() -> second.getAdapter().getItemCount() == 1, 20000);
        assertTrue(item(first, 1).hasFocus());
        item(second, 0).requestFocus();
        Host.idleFor(300);
        assertEquals(0, background(item(first, 0)));
        assertEquals(R.drawable.sort_no_focus, background(item(first, 1)));

        // the lower levels report a target once too (this screen gives them none)
        CompositionSortBean tree = JsonParser.fromJson("{\"secondTreeList\":[{\"tree_id\":11},{\"tree_id\":12}],"
                + "\"thirdTreeList\":[{\"tree_id\":111,\"path\":\"zw/111\"},{\"tree_id\":112,\"path\":\"zw/112\"}]}", CompositionSortBean.class);
        List<Object> reports = new ArrayList<>();
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new SecondSortAdapter(activity, tree.getSecondTreeList(), reports::add, "12"),
                new ThirdSortAdapter(activity, tree.getThirdTreeList(), reports::add, "112")}) {
            // One holder, created with first as parent, is reused for every bind, as recycling
            // would. Binding position 1 twice adds only one report, so each adapter reports once
            // per position: 11 and 12, then zw/111 and zw/112.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(first, 0);
            adapter.onBindViewHolder(holder, 0);
            adapter.onBindViewHolder(holder, 1);
            adapter.onBindViewHolder(holder, 1);
        }
        assertEquals(Arrays.asList(11, 12, "zw/111", "zw/112"), reports);
    }

    /**
     * A plain Activity is enough for the adapter, and no click listener is given. The first
     * paper's keyword string holds two words and makes two keyword views. Rebinding the same
     * holder to the second paper, which has no keyword, must clear them to zero.
     */
    @Test
    public void aRecycledEssayRowShowsOnlyItsOwnKeywords() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompositionAdapter adapter = new CompositionAdapter(activity, JsonParser.fromJson("{\"papers\":["
                + "{\"refreshtime\":\"0\",\"keyword\":\"范文 写人\"},{\"refreshtime\":\"0\"}]}", CompositionBean.class).getPapers(), null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        LinearLayout keywords = (LinearLayout) holder.itemView.findViewById(R.id.lin_keyword);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(2, keywords.getChildCount());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(0, keywords.getChildCount());
    }
}
