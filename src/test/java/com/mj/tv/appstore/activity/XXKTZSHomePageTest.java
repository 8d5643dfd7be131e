/*
 * Opens the home page with apkType xx_tb_zw and checks that it is XXKTZSHomePageActivity, that
 * each row gets the view holder and inner adapter of its kind, how focus moves between the tab and
 * the rows, what each tile starts, and how a tile that switches apk type reloads the rows. open
 * sets the home and rows fields that row, click and inner use, so every test calls it first. click
 * returns the next started intent, which getNextStartedActivity removes, so each click's intent
 * can be read only once.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.ConfigAdapter2;
import com.mj.tv.appstore.adapter.ConfigGridAdapter;
import com.mj.tv.appstore.adapter.ImageConfigAdapter;
import com.mj.tv.appstore.adapter.ToolConfigAdapter;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XXKTZSHomePageTest {

    private HomePageActivity home;
    private RecyclerView rows;

    private void open() throws Exception {
        home = HomePageTest.open("TV", "xx_tb_zw");
        rows = (RecyclerView) home.findViewById(R.id.rv_home_rows);
        // Rows come from the server asynchronously; wait until the first one is laid out.
        Host.idleUntil(() -> rows.getChildCount() > 0, 5000);
    }

    /** The laid-out view of row i, scrolled into view. */
    private View row(final int i) throws Exception {
        return HomePageTest.row(home, i);
    }

    /** Clicks the view and returns the Intent it started, or null. */
    private Intent click(View view) {
        view.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private View inner(View row, int i) throws Exception {
        final RecyclerView list = (RecyclerView) row.findViewById(R.id.fragment_wm_home_recyclerview);
        // A row's inner list fills after the row itself, so wait until it has more than i
        // children.
        Host.idleUntil(() -> list.getChildCount() > i, 2000);
        return list.getChildAt(i);
    }

    @Test
    public void rowsTakeTheLayoutAndAdapterOfTheirKindAndFocusMovesBetweenTabAndRows() throws Exception {
        open();
        assertEquals(XXKTZSHomePageActivity.class, home.getClass());
        assertEquals("首页", HomePageTest.tab(home, 0).getText().toString());
        // holders and lists are parallel to the rows: index i gives the holder name and the inner
        // list adapter expected for row i.
        String[] holders = {"ImageRowViewHolder", "SpacerViewHolder", "ToolsViewHolder", "Grid1x11ViewHolder",
                "Grid1x2ViewHolder", "SingleImageViewHolder", "GridBigViewHolder", "ToolsViewHolder", "ToolsViewHolder"};
        Class<?>[] lists = {ConfigGridAdapter.class, null, ToolConfigAdapter.class, null, null, null, null,
                ImageConfigAdapter.class, ConfigAdapter2.class};
        assertEquals(holders.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < holders.length; i++) {
            // The position is passed as the view type, so this relies on each row's view type
            // matching its position in this layout.
            RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, i);
            assertEquals(holders[i], holder.getClass().getSimpleName());
            RecyclerView list = (RecyclerView) holder.itemView.findViewById(R.id.fragment_wm_home_recyclerview);
            // A null entry in lists means the row has no inner RecyclerView at all.
            assertEquals(lists[i], list == null ? null : list.getAdapter().getClass());
        }
        // The spacer row is given a width of 40.
        assertEquals(40, row(1).findViewById(R.id.spacer).getLayoutParams().width);

        // Down from the tab into the rows; a 1X4 tile takes focus (its grid reports to the page) and goes back up.
        View tab = HomePageTest.tab(home, 0);
        assertTrue(tab.isFocused());
        View tile = inner(row(0), 0);
        View below = tab.focusSearch(View.FOCUS_DOWN);
        // focusSearch returns a view nested inside the rows, so walk up its parents until reaching
        // rows or running out.
        while (below != rows && below != null) {
            below = (View) below.getParent();
        }
        assertEquals(rows, below);
        tile.requestFocus();
        assertTrue(tile.isFocused());
        // Moving up from a first-row tile returns focus to the tab.
        assertEquals(tab, tile.focusSearch(View.FOCUS_UP));
        // Only the first tile of a 3XN grid goes up to the tab; the one below it goes to the tile above.
        View grid = row(7);
        assertEquals(HomePageActivity.TAB_ID, inner(grid, 0).getNextFocusUpId());
        // In a three-wide grid, tile 3 sits under tile 0 and has no explicit up target, so
        // ordinary focus search moves it to the tile above.
        assertEquals(View.NO_ID, inner(grid, 3).getNextFocusUpId());
    }

    @Test
    public void tilesStartTheActivityOfTheirKind() throws Exception {
        open();
        Intent intent = click(inner(row(0), 0));
        assertEquals(LayerPageActivity.class.getName(), intent.getComponent().getClassName());
        // A topic tile passes its ztid along with the current apk type as otherApkType.
        assertEquals("zt1", intent.getStringExtra("ztid"));
        assertEquals("xx_tb_zw", intent.getStringExtra("otherApkType"));
        intent = click(inner(row(0), 1));
        assertEquals(AuthPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v1", intent.getStringExtra("videoid"));
        // A video tile starts AuthPageActivity with its video id and IS_FREE set.
        assertTrue(intent.getBooleanExtra("IS_FREE", false));
        intent = click(inner(row(2), 0));
        assertEquals(FillWordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index", 0));
        // The word-book tool passes the grade g3 to the screen it opens.
        assertEquals("g3", click(inner(row(2), 1)).getStringExtra("grade"));
        assertEquals(TurnActivity.class.getName(), click(row(3).findViewById(R.id.frameLayout)).getComponent().getClassName());
        intent = click(row(3).findViewById(R.id.frameLayout2));
        assertEquals(CompositionSortActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p1", intent.getStringExtra("path"));
        intent = click(row(4).findViewById(R.id.frameLayout1));
        assertEquals(ADActivity.class.getName(), intent.getComponent().getClassName());
        // The picture tile starts ADActivity with its picture's address on the stub server.
        assertTrue(intent.getStringExtra("relationPic").endsWith("/img/orange.png"));
        assertEquals("zt5", click(row(5).findViewById(R.id.frameLayout)).getStringExtra("ztid"));
        assertEquals("zt10", click(inner(row(7), 1)).getStringExtra("ztid"));
        assertEquals("zt16", click(inner(row(8), 1)).getStringExtra("ztid"));
    }

    @Test
    public void anApkTypeTileStoresTheNewTypeAndReloadsTheRows() throws Exception {
        open();
        // This tile starts no activity; it changes the apk type instead.
        assertNull(click(row(6).findViewById(R.id.frameLayout1)));
        assertEquals("xx_tb_rjb", PreferenceStore.get(home, "apk_type", ""));
        assertEquals(1, PreferenceStore.get(home, "historyPage", 0));
        // The new grade g4 is stored under app_version_code_center together with the new apk type
        // and a historyPage of 1.
        assertEquals("g4", PreferenceStore.get(home, "app_version_code_center", ""));
        // The reload is asynchronous; the new type's layout has two rows, the first a single
        // image.
        Host.idleUntil(() -> rows.getAdapter().getItemCount() == 2, 5000);
        assertEquals("SingleImageViewHolder", rows.findViewHolderForAdapterPosition(0).getClass().getSimpleName());
    }
}
