/*
 * Serves a fixed list of fragments to a pager: the count is copied once from the list's size in
 * the constructor, and each page is read from the list by index.
 */
package com.evvevik.chief.fso.mtrader.order.adapter2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Copied once, so fragments added to or removed from the list later are not counted.
	 */
	private int fragmentCount;
	private ArrayList<Fragment> fragments = null;
	
	public FragmentListPagerAdapter(FragmentManager field,
			ArrayList<Fragment> fragments) {
		super(field);
		if (fragments != null) {
			this.fragments = fragments;
			this.fragmentCount = fragments.size();
		} else {
			// With a null list the count is zero, so the pager asks for no items and the null
			// field is never read.
			this.fragmentCount = 0;
		}
	}

	@Override
	public Fragment getItem(int index) {		
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragmentCount;
	}

}
