/*
 * Robolectric tests of the app's list adapters, built directly on a bare Activity and a
 * RecyclerView that is not attached to any screen. Each test calls onCreateViewHolder, and in the
 * last test also onBindViewHolder, by hand and then checks the views that result. The catalog test
 * covers header rows, the free mark and a lesson click. The grid test calls each cell's focus
 * listener, and the last test holds one picture back on the stub server through a latch to check
 * what a reused cell shows when a late picture arrives.
 */
package com.mj.tv.appstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.AuthPageActivity;
import com.mj.tv.appstore.pojo.ConfigVO;
import com.mj.tv.appstore.pojo.CourseResultRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogAdapterTest {

    /**
     * Builds a course row from JSON with the same parser the app uses, so missing fields stay at
     * their defaults.
     */
    private static CourseResultRes course(String json) {
        return JsonParser.fromJson(json, CourseResultRes.class);
    }

    @Test
    public void catalogShowsKindHeadersAndALessonOpensThePlayGate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets three rows: a unit header, then two lessons with isFree 0 and isFree 1.
        CatalogAdapter adapter = new CatalogAdapter(activity, 1, Arrays.asList(
                course("{\"coursekind\":{\"kindname\":\"第一单元\"}}"),
                course("{\"title\":\"1 春天\",\"sourceid\":\"v1\",\"isFree\":0}"),
                course("{\"title\":\"2 夏天\",\"sourceid\":\"v2\",\"isFree\":1}")));

        // Only onCreateViewHolder is called here, with a row's view type, and the view it returns
        // already carries that row's content.
        View header = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView;
        assertEquals("第一单元", ((TextView) header.findViewById(R.id.text)).getText().toString());
        View paid = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2)).itemView;
        // The lesson with isFree 1 hides image_free.
        assertEquals(View.GONE, paid.findViewById(R.id.image_free).getVisibility());

        View free = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).itemView;
        // The lesson with isFree 0 shows image_free, and clicking it starts AuthPageActivity with
        // its sourceid as videoid and IS_FREE set to true.
        assertEquals(View.VISIBLE, free.findViewById(R.id.image_free).getVisibility());
        free.findViewById(R.id.linearLayout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v1", started.getStringExtra("videoid"));
        assertTrue(started.getBooleanExtra("IS_FREE", false));
    }

    @Test
    public void gridCellsBuiltWithoutAFocusListenerStillShowTheirFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // Two empty list entries are enough for the adapters to build cells.
        ConfigVO config = JsonParser.fromJson("{\"lists\":[{},{}]}", ConfigVO.class);
        // Each adapter gets null for its last three arguments, so the cell cannot depend on a
        // listener passed in from outside.
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new ConfigGridAdapter(activity, 0, config, 0, null, null, null),
                new ConfigPagedAdapter(activity, 0, config, 1, 0, null, null, null)}) {
            View cell = adapter.onCreateViewHolder(parent, 0).itemView.findViewById(R.id.frameLayout);
            // The cell's own focus listener is called directly, and the image must then be
            // visible.
            cell.getOnFocusChangeListener().onFocusChange(cell, true);
            assertEquals(View.VISIBLE, cell.findViewById(R.id.image).getVisibility());
        }
    }

    @Test
    public void aCellReboundBeforeItsPictureArrivesKeepsThePictureOfItsNewItem() throws Exception {
        StubServer server = StubServer.shared();
        final CountDownLatch answer = new CountDownLatch(1);
        // Requests under /slow/ wait for the latch and are then answered with the file named by
        // the first path segment.
        server.route("/slow/", call -> {
            answer.await();
            return Files.readAllBytes(new File("stubs/server/img", call.segments[0]).toPath());
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The list holds an empty entry, one picture served through the slow route and one served
        // directly.
        ConfigVO config = JsonParser.fromJson("{\"lists\":[{},{\"picture\":\"" + server.host() + "/slow/orange.png\"},"
                + "{\"picture\":\"" + server.img("blue.png") + "\"}]}", ConfigVO.class);
        RecyclerView.Adapter[] adapters = {new ConfigAdapter(activity, 0, config, 0, null, null, null),
                new ConfigGridAdapter(activity, 0, config, 0, null, null, null)};
        final ImageView[] pictures = new ImageView[adapters.length];
        for (int i = 0; i < adapters.length; i++) {
            // One holder per adapter is bound twice in a row, so the second bind takes over a cell
            // whose first picture is still pending.
            RecyclerView.ViewHolder holder = adapters[i].onCreateViewHolder(parent, 0);
            adapters[i].onBindViewHolder(holder, 0);
            adapters[i].onBindViewHolder(holder, 1);
            pictures[i] = (ImageView) holder.itemView.findViewById(R.id.image2);
        }
        // Waits up to 5 s until both cells show a picture, while the slow picture is still held
        // back.
        Host.idleUntil(() -> pictures[0].getDrawable() != null && pictures[1].getDrawable() != null, 5000);
        Drawable[] shown = {pictures[0].getDrawable(), pictures[1].getDrawable()};
        answer.countDown(); // the first item's picture arrives late
        Host.idleFor(1000);
        // The same drawable objects must still be shown after the late picture arrives, so the
        // late answer has not replaced them.
        assertSame(shown[0], pictures[0].getDrawable());
        assertSame(shown[1], pictures[1].getDrawable());
    }
}
