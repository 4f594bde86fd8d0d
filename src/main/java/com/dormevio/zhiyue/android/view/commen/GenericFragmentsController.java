/*
 * Keeps its own copy of the fragment list, and the adapter reads the current field, so replacing
 * the list changes the pages. initViewpager must run first for resetFragmentList to refresh the
 * pager. Replaced fragments are removed from the FragmentManager and answer POSITION_NONE, so the
 * pager asks getItem for their new ones.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages of fragments in a ViewPager. resetFragmentList swaps the fragments at the given
 * positions; the others stay as they are.
 */
public class GenericFragmentsController {
	private final ViewPager viewPager;
	private final FragmentManager fragmentManager;
	private final ViewPager.OnPageChangeListener onPageChangeListener;
	private List<Fragment> fragments;
	private final Set<Fragment> replaced = new HashSet<Fragment>();
	private FragmentPagerAdapter adapter;

	public GenericFragmentsController(ViewPager viewPager, FragmentManager fragmentManager, List<Fragment> fragments,
			ViewPager.OnPageChangeListener onPageChangeListener) {
		this.viewPager = viewPager;
		this.fragmentManager = fragmentManager;
		// A copy, so later changes to the caller's list do not move pages.
		this.fragments = new ArrayList<Fragment>(fragments);
		this.onPageChangeListener = onPageChangeListener;
	}

	public void initViewpager() {
		adapter = new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// FragmentPagerAdapter finds an existing fragment by a tag built from its position
				// and reattaches it instead of calling getItem; only the fragments named in
				// replaced are dropped and rebuilt.
				return replaced.contains(object) ? PagerAdapter.POSITION_NONE : PagerAdapter.POSITION_UNCHANGED;
			}
		};
		viewPager.setAdapter(adapter);
		if (onPageChangeListener != null) {
			viewPager.setOnPageChangeListener(onPageChangeListener);
		}
	}

	/**
	 * @param changedPositions
	 *            the pages whose fragment is new in the list
	 */
	public void resetFragmentList(List<Fragment> newFragments, List<Integer> changedPositions) {
		// Only fragments replaced by this call may answer POSITION_NONE; the others keep their
		// pages.
		replaced.clear();
		if (changedPositions != null) {
			for (Integer position : changedPositions) {
				if (position != null && position >= 0 && position < fragments.size()) {
					Fragment old = fragments.get(position);
					// A position counts as changed only if its fragment really differs or the new
					// list is shorter: listing position 1 with the same fragment at 1 changes
					// nothing.
					if (old != null && (position >= newFragments.size() || old != newFragments.get(position))) {
						replaced.add(old);
						if (old.isAdded()) {
							// Allows the removal even after the activity's state has been saved.
							fragmentManager.beginTransaction().remove(old).commitAllowingStateLoss();
						}
					}
				}
			}
			// Runs the removals right away, so the position tags are free before
			// notifyDataSetChanged and getItem is called for the new fragments.
			fragmentManager.executePendingTransactions();
		}
		fragments = new ArrayList<Fragment>(newFragments);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
