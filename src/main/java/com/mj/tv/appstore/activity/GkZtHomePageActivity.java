/*
 * A home page whose home tab is a grid of topics. The grid is registered as the home tab, topics
 * are fetched in place of the channel config, and the parsed topic array replaces the grid's list.
 * Clicking a topic opens LayerPageActivity with the topic and its id as ztid.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.TopicAdapter;
import com.mj.tv.appstore.pojo.TopicsRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 专题首页：专题格子，点一个专题打开它的专题页
 */
public class GkZtHomePageActivity extends HomePageActivity {
    private final List<TopicsRes> topics = new ArrayList<>();
    private TopicAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView topicGrid = (GridView) findViewById(R.id.gv_home_topics);
        topicAdapter = new TopicAdapter(this, topics);
        topicGrid.setAdapter(topicAdapter);
        topicGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Passes the focus position to the adapter so it can mark the selected cell; -1
                // means no cell is selected.
                topicAdapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                topicAdapter.setSelectedPosition(-1);
            }
        });
        topicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GkZtHomePageActivity.this, LayerPageActivity.class);
                intent.putExtra("topics", topics.get(position));
                intent.putExtra("ztid", topics.get(position).getId());
                startActivity(intent);
            }
        });
        // Added before loadContent, so the grid is tab 0 and takes focus before the user centre
        // tab is added after the fetch.
        addHomeTab("专题", topicGrid);
        loadContent();
    }

    @Override
    protected String fetchContent() {
        return ApiRequests.findTopics(null, null, null, null, null, sessionId);
    }

    @Override
    protected void showContent(String result) {
        // Replaces the whole list on each call; notifyDataSetChanged then redraws the grid.
        topics.clear();
        topics.addAll(Arrays.asList(JsonParser.fromJson(result, TopicsRes[].class)));
        topicAdapter.notifyDataSetChanged();
    }
}
