/*
 * Shows one home-page tab as a horizontal row of cards built from a channel config. When a config
 * is present, onContentReady attaches a HomeCardAdapter over configList and requests that config's
 * entries on a worker thread. The response returns through handler as message 200, and
 * parseConfigs refills configList from the JSON array and notifies the adapter.
 */
package com.mj.tv.appstore.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mj.payment.channel.JsonParser;
import com.mj.sdk.api.ApiRequests;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.HomeCardAdapter;
import com.mj.tv.appstore.manager.prefs.PreferenceStore;
import com.mj.tv.appstore.pojo.Config;
import com.mj.tv.appstore.pojo.ConfigVO;
import com.mj.tv.appstore.view.CustomRecycleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WmHomePage2Fragment extends BaseFragment {
    public CustomRecycleView recyclerView;
    private Integer pagePosition;
    private Config config;
    public HomeCardAdapter adapter;
    /**
     * The list given to the adapter at construction; parseConfigs clears and refills this same
     * object rather than replacing it.
     */
    private ArrayList<ConfigVO> configList = new ArrayList<>();
    private String channelType;
    private String apkType;
    private String sessionId;
    private String packageName;
    private LinearLayoutManager layoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wm_home_page_2;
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

        if (null != config) {
            adapter = new HomeCardAdapter(getActivity(), pagePosition, configList, config.getKind());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            recyclerView = (CustomRecycleView) findViewById(R.id.fragment_wm_home_recyclerview);
            recyclerView .setAdapter(adapter);
            recyclerView .setLayoutManager(layoutManager);
            fetchConfigList(config.getEntityId());
        } else {
            Toast.makeText(mActivity, "", Toast.LENGTH_LONG).show();
            Log.i("TAG", "");
        }
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    parseConfigs((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Reads the stored app version code inside the worker thread, with an empty-string default,
     * and sends it with the entity id, apk type and channel type; the raw result is posted as
     * message 200.
     */
    private void fetchConfigList(String entityId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiRequests.fetchChannelConfigV2(entityId, apkType, getActivity(), channelType, (String) PreferenceStore.get(getActivity(), "app_version_code_center", ""));
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Example: a response holding a three-element array leaves configList with three ConfigVO
     * entries, whatever it held before. An empty response changes nothing, and invalid JSON is
     * printed and also leaves the list as it was, since the array is parsed before clearing.
     */
    private void parseConfigs(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONArray jsonArray = new JSONArray(result);
                configList.clear();
                Log.d("TAGRESULT", "" + result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ConfigVO config = JsonParser.fromJson(jsonArray.getString(i), ConfigVO.class);
                    configList.add(config);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
