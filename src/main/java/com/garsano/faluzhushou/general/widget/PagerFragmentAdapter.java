/*
 * Feeds a ViewPager fragments and tab titles from two lists the caller supplies, matched by index.
 * getCount follows the fragment list only, so titles needs at least as many entries, or
 * getPageTitle fails on the missing index.
 */
package com.garsano.faluzhushou.general.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private List<String> titles;
	public PagerFragmentAdapter(FragmentManager fm,List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	@Override
	public int getCount() {
		return fragments.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
