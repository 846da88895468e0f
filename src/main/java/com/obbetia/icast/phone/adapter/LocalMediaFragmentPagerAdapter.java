/*
 * A FragmentPagerAdapter backed by a list from the caller; the page count and order follow that
 * list.
 */
package com.obbetia.icast.phone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, in list order (LocalMediaPageAdapter's pages as fragments).
 */
public class LocalMediaFragmentPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> mFragments;

    public LocalMediaFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept, not copied, so later changes to it change the pages.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
