/*
 * Serves a fixed list of fragments to a ViewPager by position.
 */
package com.evvevik.chief.fso.mtrader.setting.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = null;
    /**
     * Taken from the list's size once, at construction. Later changes to the list do not change
     * it, and a null list leaves it at 0.
     */
    private int count = 0;

    public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> _fragments) {
        super(fm);

        if (_fragments != null) {
            this.fragments = _fragments;
            this.count = this.fragments.size();
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (this.fragments != null && this.fragments.size() > 0) {
            return this.fragments.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        return count;
    }
}
