/*
 * Serves a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter and records
 * the page the pager marks as primary in currentFragment. destroyItem skips the base class
 * removal, so fragments stay attached once added, and saveState returns null, so no page state is
 * saved for the pager.
 */
package com.mj.tv.appstore.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public Fragment currentFragment;

    public PageFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    /**
     * A null list is replaced by an empty one, giving zero pages.
     */
    public PageFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        this(fm);
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * 不调用super 的方法
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
