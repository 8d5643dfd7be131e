/*
 * Shows the home page as one horizontal list of content rows inside a single home tab, parsing a
 * JSON array of ConfigVO in showContent. Choosing another apk_type replaces apkType and reloads,
 * which builds a fresh row adapter.
 */
package com.mj.tv.appstore.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.ConfigAdapter;
import com.mj.tv.appstore.adapter.HomeRowAdapter;
import com.mj.tv.appstore.callback.AppSelectionListener;
import com.mj.tv.appstore.pojo.ConfigVO;
import com.mj.tv.appstore.view.CustomRecycleView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 同步课堂首页：一列列的内容行（版式按行的 kind），选了另一个 apk_type 时按新的类型重新加载
 */
public class XXKTZSHomePageActivity extends HomePageActivity implements ConfigAdapter.OnItemFocusListener, AppSelectionListener {
    private CustomRecycleView rowsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowsView = (CustomRecycleView) findViewById(R.id.rv_home_rows);
        rowsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        addHomeTab("首页", rowsView);
        loadContent();
    }

    /**
     * 每次换一个新的 HomeRowAdapter：它的行按位置建好就不再换，行变了旧的不能再用
     */
    @Override
    protected void showContent(String result) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that the
        // adapter can resize.
        ArrayList<ConfigVO> rows = new ArrayList<>(Arrays.asList(JsonParser.fromJson(result, ConfigVO[].class)));
        rowsView.setAdapter(new HomeRowAdapter(this, rows, 0, this, null, null, this));
    }

    @Override
    public void onItemFocused(int position) {
        // Passes the focused item's position to the row list's selectPosition.
        rowsView.selectPosition(position);
    }

    @Override
    public void onApkTypeSelected(String entityId) {
        // Set before loadContent, so the reload uses the newly chosen type.
        apkType = entityId;
        loadContent();
    }
}
