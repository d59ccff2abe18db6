package com.garsano.faluzhushou.general.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.n;

import java.util.List;

public class PagerFragmentAdapter extends n {
	private List<Fragment> fragments;
	private List<String> titles;
	/**
	 * Both lists are kept by reference. titles needs at least as many entries as fragments,
	 * because the page count comes from fragments alone.
	 */
	public PagerFragmentAdapter(k fm,List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}
	@Override
	public Fragment a(int position) {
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
