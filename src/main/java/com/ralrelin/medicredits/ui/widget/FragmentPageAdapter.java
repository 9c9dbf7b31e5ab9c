/*
 * A FragmentPagerAdapter over a mutable list of pages. instantiateItem writes whichever fragment
 * the superclass returns back into the list, so after a restore the list, getFragment and the page
 * titles all refer to the fragments on screen.
 */
package com.ralrelin.medicredits.ui.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalvivan.nmlearningcore.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of BaseFragments, in the given order. A page's title is its getTitleResId() string. A page
 * that the fragment manager restored takes the place of the given one.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

	private final List<BaseFragment> fragments;

	public FragmentPageAdapter(FragmentManager fm, List<? extends BaseFragment> fragments) {
		super(fm);
		// Copied, so updates from instantiateItem and addFragment never change the caller's list.
		this.fragments = new ArrayList<>(fragments);
	}

	@Override
	public BaseFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment it found in the FragmentManager instead of the one
		// from getItem. Storing it keeps the list in step with the screen.
		fragments.set(position, (BaseFragment) super.instantiateItem(container, position));
		return fragments.get(position);
	}

	public BaseFragment getFragment(int position) {
		return fragments.get(position);
	}

	public int getTitleRes(int position) {
		return fragments.get(position).getTitleResId();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A title resource of 0 also yields no title.
		BaseFragment fragment = fragments.get(position);
		// The title string needs the page's context, which it has once added.
		return fragment.isAdded() && getTitleRes(position) != 0 ? fragment.getText(getTitleRes(position)) : null;
	}

	public void addFragment(BaseFragment fragment) {
		fragments.add(fragment);
		// Tells the pager that the count changed, so the new page becomes reachable.
		notifyDataSetChanged();
	}
}
