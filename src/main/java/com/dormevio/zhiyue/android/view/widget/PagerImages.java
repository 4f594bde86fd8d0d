/*
 * Shows a list of image drafts as swipeable full-size pages, with a row of dot indicators and an
 * optional contact line under them. The constructor inflates the layout, sizes the pager and
 * attaches an adapter that has no images yet. setData hands a list to the adapter and, when the
 * content changed, recycles the old bitmaps, rebuilds the pages and redraws the dots. The adapter
 * builds each page on demand and loads its image through the shared fetcher at the pager's size.
 * The page-change listener moves the focused dot, and page taps, scroll-state changes and contact
 * taps go to the caller's Listerner.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class PagerImages {

	 static final String TAG = "PagerImages";
	Listerner listerner;
	final ViewPager pager;
	LinearLayout nav;
	/**
	 * One dot per page, rebuilt by resetIndicator; stays null until the first refresh that has at
	 * least one image.
	 */
	ImageView[] navImageViews;
	PagerImageAdapter adapter;
	/**
	 * Used both as the pager's layout size and as the decode size passed to the image fetcher.
	 */
	int width, height;
	ViewGroup rootView;
	RelativeLayout holder;
	ZhiyueScopedImageFetcher imageFetcher;
	Context context;
	/**
	 * Read only when a page is instantiated, so it can be changed up to the first setData.
	 */
	boolean imageZoomEnable = true;

	public PagerImages(Context context, int width, int height, ZhiyueScopedImageFetcher imageFetcher,
			String contactText, Listerner listerner) {
		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;
		// Assigned before the inflate call below, which depends on it; the final field is declared
		// further down.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width;
		this.height = height;
		rootView = (ViewGroup) inflater.inflate(R.layout.pager_images, null);
		holder = (RelativeLayout) rootView.findViewById(R.id.headline);
		pager = (ViewPager) rootView.findViewById(R.id.headline_pager);
		nav = (LinearLayout) rootView.findViewById(R.id.headline_nav);
		pager.getLayoutParams().height = height;
		pager.getLayoutParams().width = width;
		pager.setOnPageChangeListener(new HeadLineChangeListener());
		// The contact line stays in its layout default state unless the text has non-whitespace
		// content.
		if (StringUtils.isNotBlank(contactText)) {
			TextView textView = (TextView) rootView.findViewById(R.id.pic_contact_msg);
			textView.setVisibility(View.VISIBLE);
			textView.setText(contactText);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					PagerImages.this.listerner.onContactClick();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		// The adapter starts with a null list, so getCount is 0 and no page is built until
		// setData.
		adapter = new PagerImageAdapter();
		pager.setAdapter(adapter);
	}

	public PagerImages(Context context, int width, int height, ZhiyueScopedImageFetcher imageFetcher,
			String contactText, Listerner listerner, boolean imageZoomEnable) {
		this(context, width, height, imageFetcher, contactText, listerner);
		// Setting the flag after this(...) still applies, because no page exists until setData
		// supplies images.
		this.imageZoomEnable = imageZoomEnable;
	}

	final LayoutInflater inflater;

	public void setNavHeight(int pixes) {
		// Must be called after construction, since nav is found in the inflated layout; the value
		// is in pixels.
		nav.getLayoutParams().height = pixes;
	}

	public void setCurrentItem(int pos) {
		// A negative position is clamped, so -1 selects page 0; positions past the end are left to
		// ViewPager.
		if (pos < 0)
			pos = 0;
		pager.setCurrentItem(pos);
	}

	public void setData(List<ImageDraftImpl> imageDrafts) {
		// A null list is ignored entirely, leaving the current pages and dots in place.
		if (imageDrafts != null) {
			List<ImageDraftImpl> oldData = adapter.getImages();
			adapter.setImages(imageDrafts);

			List<ImageDraftImpl> newData = adapter.getImages();
			// Pages are rebuilt and the indicator reset when the paths differ by position, or when
			// the same list instance is passed again, since it may have been changed in place.
			// A different list with the same paths in the same order leaves the page and dots untouched.
			boolean needRefresh = oldData == newData || diff(oldData, newData);
			Log.d(TAG, "needRefresh = " + needRefresh);
			if (needRefresh) {
				if (oldData != null && oldData.size() > 0) {
					// Old bitmaps are recycled only when there was something shown before, ahead
					// of rebuilding the pages.
					destoryAllImage();
				}

				// Works with getItemPosition returning POSITION_NONE, so every existing page is
				// dropped and rebuilt.
				adapter.notifyDataSetChanged();
				resetIndicator();
			}
		}
	}

	public ViewGroup getView() {
		return rootView;
	}

	/**
	 * Returns false only when both lists are null, or when they have the same size and equal paths
	 * at every index; for example [a,b] against [a,c] returns true at index 1.
	 */
	private boolean diff(List<ImageDraftImpl> data, List<ImageDraftImpl> newData) {
		boolean result = true;
		if (data == null || newData == null) {
			if (data == null && newData == null) {
				result = false;
			}
		} else {
			if (data.size() == newData.size()) {
				for (int i = 0; i < data.size(); i++) {
					ImageDraftImpl image1 = data.get(i);
					ImageDraftImpl image2 = newData.get(i);
					if (!image1.getPath().equals(image2.getPath())) {
						return result;
					}
				}
				result = false;
			}
		}
		return result;
	}

	private void resetIndicator() {
		// Dot size and left margin come from dimension resources and are shared by one
		// LayoutParams for all dots.
		int indicatorSize = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
		int indicatorEdge = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
		lp.setMargins(indicatorEdge, 0, 0, 0);

		nav.removeAllViews();
		if (adapter.getCount() > 0) {
			navImageViews = new ImageView[adapter.getCount()];
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView navImageView = new ImageView(context);
				navImageView.setLayoutParams(lp);

				navImageViews[i] = navImageView;

				if (i == 0) {
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				} else {
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}

				nav.addView(navImageViews[i]);
			}
			// The pager is sent back to page 0 to match the first dot being focused.
			pager.setCurrentItem(0);
		}
		// With a single image the dots are hidden but keep their space; with no images the empty
		// row stays visible.
		if (adapter.getCount() == 1) {
			nav.setVisibility(View.INVISIBLE);
		} else {
			nav.setVisibility(View.VISIBLE);
		}
	}

	private class PagerImageAdapter extends PagerAdapter {

		List<ImageDraftImpl> images;

		public List<ImageDraftImpl> getImages() {
			return images;
		}

		public void setImages(List<ImageDraftImpl> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Pages use the zoomable layout when imageZoomEnable is set, and that layout's img
			// view is cast to ImageViewTouch.
			final View itemView;
			if (imageZoomEnable) {
				itemView = inflater.inflate(R.layout.pager_pic_zoom_item, null);
			} else {
				itemView = inflater.inflate(R.layout.pager_pic_item, null);
			}
			ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
			// The zoomable view gets its own single-tap listener, so taps reach onPageClick as
			// they do with the plain layout.
			if (imageZoomEnable) {
				((ImageViewTouch) imageView).setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				((ImageViewTouch) imageView).setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

					@Override
					public void onSingleTapConfirmed() {
						listerner.onPageClick(position);
					}
				});
			}

			ImageDraftImpl imageDraft = images.get(position);
			// Local drafts are loaded from a file path and others by URL, both decoded to the
			// pager's width and height.
			if (imageDraft.isLocal()) {
				imageFetcher.loadLocalImage(images.get(position).getPath(), width, height, imageView, null);
			} else {
				imageFetcher.loadImage(images.get(position).getPath(), width, height, imageView);
			}
			container.addView(itemView);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					listerner.onPageClick(position);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Bitmaps in the page are recycled before it is detached from the pager.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces ViewPager to treat every page as removed on notifyDataSetChanged, so new data
			// is always rebuilt.
			return POSITION_NONE;
		}

	}

	private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Reports the state together with the page current at that moment.
			listerner.onPageScrollStateChanged(state, pager.getCurrentItem());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			// Assumes resetIndicator has built one dot per page before any page is selected.
			for (int i = 0; i < navImageViews.length; i++) {
				navImageViews[position].setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				if (position != i) {
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}
	}

	private void destoryAllImage() {
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");
		ImageWorker.recycleImageViewChilds(pager);
		if (navImageViews != null) {
			for (int i = 0; i < navImageViews.length; i++) {
				final ImageView navImageView = navImageViews[i];
				if (navImageView != null) {
					ImageWorker.recycleImageViewChilds(navImageView);
				}
			}
		}
	}

	public interface Listerner {
		void onPageScrollStateChanged(int state, int currentItem);

		void onPageClick(int position);

		void onContactClick();
	}
}
