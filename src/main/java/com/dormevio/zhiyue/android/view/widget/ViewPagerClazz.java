/*
 * Abstract helper that inflates a pager layout into a container as a square whose side is the
 * screen width, fills pages through the subclass's initItem, and keeps a row of dot indicators in
 * step with the selected page. The constructor builds the adapter and dots from the first list;
 * setData swaps the list, tells the adapter to rebuild and redraws the dots from page 0.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public abstract class ViewPagerClazz<T> {

	private View container;

	private int width;
	private int height;

	private UninterceptableViewPager pager;
	private PagerAdapter adapter;
	private List<T> mList;
	private Context context;

	final LinearLayout nav;
	ImageView[] navImageViews;

	public ViewPagerClazz(LinearLayout container, Context context, List<T> list) {
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;

		this.container = container;
		this.context = context;

		View view = View.inflate(context, R.layout.viewpage_item, null);
		// Lookups go through the container after the layout is added, so the first matching id
		// anywhere in the container is used.
		container.addView(view, width, width);
		pager = (UninterceptableViewPager) container.findViewById(R.id.uvp_vi);
		nav = (LinearLayout) container.findViewById(R.id.headline_nav);

		mList = list;
		adapter = new BasePagerAdapter();
		pager.setAdapter(adapter);
		initNav();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				NBSEventTraceEngine.onPageSelectedEnter(position, this);
				// The selected dot gets the focus background and every other dot the normal one.
				if (navImageViews != null && navImageViews.length > 0) {
					for (int i = 0; i < navImageViews.length; i++) {
						navImageViews[position]
								.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
						if (position != i) {
							navImageViews[i]
									.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
						}
					}
				}
				NBSEventTraceEngine.onPageSelectedExit();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public UninterceptableViewPager getPager() {
		return pager;
	}

	class BasePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are compared by identity, so initItem must return the very view it added to
			// container; destroyItem removes that same view.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return initItem(context, container, position, mList);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every page on
			// notifyDataSetChanged, which setData relies on to show a new list.
			return POSITION_NONE;
		}

	}

	public abstract ImageView initItem(Context context, ViewGroup container,
			int position, List<T> list);

	public void setData(List<T> list) {
		if (adapter == null) {
			adapter = new BasePagerAdapter();
		}
		mList = list;
		adapter.notifyDataSetChanged();
		initNav();
	}

	private void initNav() {
		nav.removeAllViews();
		// An empty or null list leaves the dot row empty and returns before resetting the page.
		if (mList == null || mList.size() <= 0) {
			return;

		}
		final int size = mList.size();
		// A single page gets no dots; two or more get one dot each, the first focused, all sharing
		// one layout-params object with only a left margin.
		if (size > 1) {
			
			int indicatorSize = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
			int indicatorEdge = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					indicatorSize,indicatorSize);
			lp.setMargins(indicatorEdge, 0, 0, 0);
			navImageViews = new ImageView[size];
			for (int i = 0; i < size; i++) {
				ImageView navImageView = new ImageView(context);
				navImageView.setLayoutParams(lp);
				navImageViews[i] = navImageView;
				if(i == 0){
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				} else {
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}					
				nav.addView(navImageViews[i]);
			}
		}
		// Each rebuild returns the pager to the first page to match the focused first dot.
		pager.setCurrentItem(0);
	}

	public void setNavLayoutParams(RelativeLayout.LayoutParams params) {
		nav.setLayoutParams(params);
	}
}
