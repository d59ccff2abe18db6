/*
 * Gives a ViewPager one page per fragment in a list supplied by the caller, with empty page
 * titles.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi.review;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TestPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Only the reference is kept, so getCount reflects the list's current size.
	 */
	private List<Fragment> fragments;

	public TestPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}
