/*
 * Supplies the intro pager with one IntroImageFragment per position.
 */
package com.calvalor.mapmyfriends.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvalor.mapmyfriends.fragments.IntroImageFragment;

/**
 * The 4 pages of the app intro.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem is called with positions 0 to 3, and each position is passed to
     * IntroImageFragment.create.
     */
    private static final int PAGES_COUNT = 4;

    public IntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroImageFragment.create(position);
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }
}
