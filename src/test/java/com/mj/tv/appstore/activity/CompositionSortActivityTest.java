package com.mj.tv.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mj.tv.appstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompositionSortActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.img("reading.wav")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static <T extends Activity> T open(Class<T> type, String sortType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", sortType).putExtra("path", "");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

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

    @Test
    public void flzwPageUsesItsOwnCalls() throws Exception {
        CompositionSortActivity activity = open(CompositionSortFlzwActivity.class, "flzw");
        final RecyclerView papers = list(activity, R.id.rv_composition);
        Host.idleUntil(() -> papers.getAdapter() != null && papers.getAdapter().getItemCount() == 1, 20000);
        assertEquals("我的同桌", title(papers, 0));
    }
}
