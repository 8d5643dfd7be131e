package com.mj.tv.appstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.activity.AuthPageActivity;
import com.mj.tv.appstore.pojo.CourseResultRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogAdapterTest {

    private static CourseResultRes course(String json) {
        return JsonParser.fromJson(json, CourseResultRes.class);
    }

    @Test
    public void catalogShowsKindHeadersAndALessonOpensThePlayGate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        CatalogAdapter adapter = new CatalogAdapter(activity, 1, Arrays.asList(
                course("{\"coursekind\":{\"kindname\":\"第一单元\"}}"),
                course("{\"title\":\"1 春天\",\"sourceid\":\"v1\",\"isFree\":0}"),
                course("{\"title\":\"2 夏天\",\"sourceid\":\"v2\",\"isFree\":1}")));

        View header = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView;
        assertEquals("第一单元", ((TextView) header.findViewById(R.id.text)).getText().toString());
        View paid = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2)).itemView;
        assertEquals(View.GONE, paid.findViewById(R.id.image_free).getVisibility());

        View free = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).itemView;
        assertEquals(View.VISIBLE, free.findViewById(R.id.image_free).getVisibility());
        free.findViewById(R.id.linearLayout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v1", started.getStringExtra("videoid"));
        assertTrue(started.getBooleanExtra("IS_FREE", false));
    }
}
