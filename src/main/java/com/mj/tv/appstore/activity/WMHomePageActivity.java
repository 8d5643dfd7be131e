/*
 * Builds the home page tabs from a JSON array of Config entries. Each entry becomes one page whose
 * fragment type is picked by its kind. Every fragment gets the same channel and session arguments
 * plus its own config.
 */
package com.mj.tv.appstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.activity.fragment.WmHomePage2Fragment;
import com.mj.tv.appstore.activity.fragment.WmHomePageFragment;
import com.mj.tv.appstore.activity.fragment.ZbktHomePageFragment;
import com.mj.tv.appstore.pojo.Config;

/**
 * 微课首页：页签是渠道配置里的各项，module_1X3X2 是模块页，zhibo_kt 是直播页，其余是卡片页
 */
public class WMHomePageActivity extends HomePageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContent();
    }

    @Override
    protected void showContent(String result) {
        for (Config config : JsonParser.fromJson(result, Config[].class)) {
            Bundle bundle = new Bundle();
            // The tab count is read before this entry's addPage call.
            bundle.putInt("position", tabLayout.getChildCount());
            bundle.putSerializable("config", config);
            bundle.putString("apkType", apkType);
            bundle.putString("channelType", channelType);
            bundle.putString("packageName", packageName);
            bundle.putString("JSESSIONID", sessionId);
            Fragment fragment;
            // Kinds other than module_1X3X2 and zhibo_kt, including a null kind, fall through to
            // WmHomePage2Fragment, because equals is called on the literal.
            if ("module_1X3X2".equals(config.getKind())) {
                fragment = new WmHomePageFragment();
            } else if ("zhibo_kt".equals(config.getKind())) {
                fragment = new ZbktHomePageFragment();
            } else {
                fragment = new WmHomePage2Fragment();
            }
            fragment.setArguments(bundle);
            addPage(config.getTitle(), fragment);
        }
    }
}
