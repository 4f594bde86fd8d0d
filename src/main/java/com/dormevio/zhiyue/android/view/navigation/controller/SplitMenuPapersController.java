/*
 * Cuts the app's columns into grid pages inside a ViewPager. The constructor sizes the cells from
 * the screen width and the user frame height, fills one MenuAdapterContext shared by every page's
 * SplitMenuAdapter, fixes the pager's height and sets a PapersAdapter on it. PapersAdapter
 * inflates every page view up front in setData; onDataSetChanged reruns it and, once
 * setOnPageChangeListener has been called, republishes the page count and selected page to that
 * listener. The pager's current item is saved and restored under CURRENT_ITEM.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's columns as pages of a grid in a ViewPager: columnCount cells across and ROW_COUNT
 * rows per page, the pager taking heightRatio of the screen's frame height.
 */
public class SplitMenuPapersController implements IDataSetChanger {
	static final String CURRENT_ITEM = "CURRENT_ITEM";
	private static final int ROW_COUNT = 3;

	private final ViewPager viewPager;
	private final LayoutInflater inflater;
	private final int columnCount;
	private final MenuAdapterContext menuContext = new MenuAdapterContext();
	private final PapersAdapter papersAdapter;
	/**
	 * Null until setOnPageChangeListener; onDataSetChanged skips notifying while it is null.
	 */
	private PageChangeListener pageChangeListener;

	/**
	 * @param withBg
	 *            cells get the split menu's coloured backgrounds
	 * @param forceDefaultImg
	 *            columns without an icon show the default picture
	 */
	public SplitMenuPapersController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, ViewPager viewPager,
			MenuAction menuAction, AppCountsManager appCountsManager, float heightRatio, int columnCount,
			boolean withBg, boolean forceDefaultImg) {
		this.viewPager = viewPager;
		this.inflater = activity.getLayoutInflater();
		this.columnCount = columnCount;
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();

		// Worked sizes: frame height 1000 px at ratio 0.7 gives a 700 px pager and 233 px rows;
		// 1080 px width over 3 columns gives 360 px cells; with a 30 px font (60 px of text) and
		// 10 px padding, the image is min(360, 173) - 20 = 153 px. Math.max keeps it at 0 when
		// text and padding overrun the cell.
		int pagerHeight = (int) (application.getSystemManager().getUserFrameHeight() * heightRatio);
		int itemWidth = application.getDisplayMetrics().widthPixels / columnCount;
		int itemHeight = pagerHeight / ROW_COUNT;
		int picPadding = application.getResources().getDimensionPixelSize(R.dimen.nav_split_district_pic_padding);
		int textHeight = application.getResources().getDimensionPixelSize(R.dimen.font_size_normal) * 2;
		int imgSize = Math.max(0, Math.min(itemWidth, itemHeight - textHeight) - picPadding * 2);

		menuContext.setContext(activity);
		menuContext.setMenuAction(menuAction);
		menuContext.setInflater(inflater);
		menuContext.setResIds(new ItemResIds(R.layout.nav_district_menu_pager_grid_item_round));
		menuContext.setImgResIds(SplitImgGetter.get());
		// Without backgrounds the array is null, and getView leaves the layout's own background in
		// place.
		menuContext.setBgResIds(withBg ? SplitBgGetter.get() : null);
		menuContext.setItemSize(new ItemSize(itemWidth, itemHeight));
		menuContext.setImgSize(new ImageSize(new ItemSize(imgSize)));
		menuContext.setForceDefaultIm(forceDefaultImg);
		menuContext.setAppCountsManager(appCountsManager);
		menuContext.setZhiyueModel(application.getZhiyueModel());

		// The height is written into the pager's existing layout params, so the pager must already
		// have params, as a view inflated inside a layout does.
		viewPager.getLayoutParams().height = pagerHeight;
		papersAdapter = new PapersAdapter(application.getZhiyueModel().getAppClips());
		viewPager.setAdapter(papersAdapter);
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
		viewPager.setOnPageChangeListener(listener);
		// The count and selection go out at once so the listener matches the pager before any
		// swipe or data change.
		listener.onPageCountChanged(papersAdapter.getCount());
		listener.onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		// setData rebuilds the pages first so the count and item published next describe the new
		// pages.
		papersAdapter.setData(appClips);
		if (pageChangeListener != null) {
			pageChangeListener.onPageCountChanged(papersAdapter.getCount());
			pageChangeListener.onPageSelected(viewPager.getCurrentItem());
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null)
			outState.putInt(CURRENT_ITEM, viewPager.getCurrentItem());
	}

	public void resetCurrentItem(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A missing key falls back to the first page.
			viewPager.setCurrentItem(savedInstanceState.getInt(CURRENT_ITEM, 0));
		}
	}

	/**
	 * One grid page per ROW_COUNT * columnCount columns, rebuilt whenever the columns change.
	 */
	private class PapersAdapter extends PagerAdapter {
		private ClipMetaPage clips;
		private final List<View> views = new ArrayList<View>();

		PapersAdapter(ClipMetaList appClips) {
			setData(appClips);
		}

		void setData(ClipMetaList appClips) {
			// The ClipMetaPage is made once with a page size of ROW_COUNT * columnCount, 9 for 3
			// columns, and afterwards only its list is swapped.
			if (clips == null)
				clips = new ClipMetaPage(appClips, ROW_COUNT * columnCount);
			else
				clips.setAppClips(appClips);
			// Every page view is kept in this list; instantiateItem only attaches it to the pager.
			views.clear();
			for (int i = 0; i < clips.getPageCount(); i++) {
				// Inflated with no parent because the pager adds the view itself in
				// instantiateItem.
				View view = inflater.inflate(R.layout.nav_district_menu_pager_grid_nav, null);
				GridView grid = (GridView) view.findViewById(R.id.nav_grid_page_grid);
				grid.setNumColumns(columnCount);
				grid.setAdapter(new SplitMenuAdapter(menuContext, clips, i));
				views.add(view);
			}
			// With getItemPosition returning POSITION_NONE, this notify makes the pager drop all
			// old pages and attach the rebuilt ones.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is the page's key object, which isViewFromObject matches by
			// identity.
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as gone on a data change, since setData replaces all page views.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
