/*
 * Home-page tab that reads its arguments and, when a config is present, only looks up its
 * RecyclerView; nothing is fetched or bound to the list.
 */
package com.mj.tv.appstore.activity.fragment;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mj.tv.appstore.R;
import com.mj.tv.appstore.pojo.Config;

public class ZbktHomePageFragment extends BaseFragment {
    private Integer pagePosition;
    private Config config;
    private String channelType;
    private String apkType;
    private String sessionId;
    private String packageName;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zbkt_home_page;
    }

    @Override
    protected void onContentReady(View view) {
        if (getArguments() != null) {
            pagePosition = getArguments().getInt("position");
            config = (Config) getArguments().getSerializable("config");
            apkType = getArguments().getString("apkType");
            channelType = getArguments().getString("channelType");
            packageName = getArguments().getString("packageName");
            sessionId = getArguments().getString("JSESSIONID");
        }

        // Without a config the list stays null and only an empty toast and an empty log line
        // appear.
        if (null != config) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        } else {
            Toast.makeText(mActivity, "", Toast.LENGTH_LONG).show();
            Log.i("TAG", "");
        }
    }
}
