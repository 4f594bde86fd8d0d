/*
 * Drives a service home screen: a pull-to-refresh list whose first row is a header holding an
 * image carousel, a paged category grid and special product sections, followed by paged topic
 * cards. loadData starts three independent async requests; the two header callbacks fill parts of
 * headerRoot, and the topic callback feeds CallAdapter and sets the list footer. onCreate must run
 * first, because it creates lv, headerRoot and callAdapter, which the callbacks use. The carousel
 * timer shares currentItem, touched and paused with the touch listeners, onResume and onDestroy.
 * The page field tracks topic paging between refresh and load-more.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeHeader;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeSpecial;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeTopic;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceAroundActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceSearchActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceSelectCategoryActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.fragment.subject.SubjectTypeFragment;
import com.dormevio.zhiyue.android.view.widget.UninterceptableViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpServiceAroundController extends ActivityController {

	/**
	 * One indicator dot per category page, rebuilt by resetNavIndicator and indexed by the page
	 * listener that setNavPageChangeListener installs.
	 */
	ImageView[] navImageViews;
	/**
	 * Set only at the end of onCreate and returned by isCreated.
	 */
	boolean created = false;

	public SpServiceAroundController(Activity activity, View root, int requestCodeBase) {
		super(activity, root);
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {
		super.onCreate(savedInstanceState, inputArgs);
		findViewById(R.id.btn_header_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ServiceSearchActivity.start(activity);
					}
				});
		findViewById(R.id.btn_header_post).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (application.getZhiyueModel().getUser() != null
								&& !application.getZhiyueModel().getUser()
										.isAnonymous()) {
							ServiceProductEditActivity.start(activity, "", "");
						} else {
							VipLoginActivity.start(activity);
						}
					}

				});
		// The list and the header view must exist before loadData runs, because every async
		// callback writes into them.
		lv = (LoadMoreListView) findViewById(R.id.list);
		headerRoot = View.inflate(activity,
				R.layout.sp_servicearound_head, null);
		// An existing adapter is kept, so rows already loaded survive a repeated onCreate.
		if (callAdapter == null) {
			callAdapter = new CallAdapter();
		}
		lv.setAdapter(callAdapter);
		// A pull resets the page field to 0 before reloading, so later load-more calls count up
		// from the first page again.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				loadData();
			}
		});
		// Both stay hidden until their first response arrives: the header callbacks show
		// headerRoot and the topic callback shows the list.
		headerRoot.setVisibility(View.INVISIBLE);
		lv.setVisibility(View.INVISIBLE);
		created = true;
		loadData();
		return true;
	}

	/**
	 * Fires the header, special and first topic requests in parallel, with no ordering between
	 * their callbacks, so each callback updates only its own part of the screen.
	 */
	private void loadData() {
		new GenericAsyncTask<SpCallHomeHeader>() {
			@Override
			protected void query(GenericAsyncTask<SpCallHomeHeader>.Result result)
					throws Exception {
				result.result = application.getZhiyueModel()
						.getCallHomeHeader(application.getAppId());
			}
		}.setCallback(
				new GenericAsyncTask.Callback<SpCallHomeHeader>() {
					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception ex, SpCallHomeHeader result,
							int status) {
						// The header is shown even when the request fails and result is null; its
						// sections then keep whatever they held before.
						headerRoot.setVisibility(View.VISIBLE);
						if (result != null) {
							List<SpCallHomeHeader.DataEntity.ImageListEntity> imageList = result.getData()
									.getImageList();
							List<SpCallHomeHeader.DataEntity.CategoryListEntity> categoryList = result
									.getData().getCategoryList();
							setHeadLineData(imageList);
							setCategoryList(categoryList);
						}
					}
				}).execute();

		// Special sections come from a separate request; an empty or missing list hides their
		// container in setSpecialData.
		new GenericAsyncTask<SpCallHomeSpecial>() {
			@Override
			protected void query(GenericAsyncTask<SpCallHomeSpecial>.Result result)
					throws Exception {
				result.result = application.getZhiyueModel()
						.getCallHomeSpecial(application.getAppId());
			}
		}.setCallback(
				new GenericAsyncTask.Callback<SpCallHomeSpecial>() {
					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception ex, SpCallHomeSpecial result,
							int status) {
						headerRoot.setVisibility(View.VISIBLE);
						if (result != null) {
							List<SpCallHomeSpecial.DataEntity> list = result.getData();
							setSpecialData(list);
						}
					}
				}).execute();
		// Always starts again from topic page 0, so CallAdapter.setData clears the old rows when
		// this page arrives.
		getTopicList(0);
	}

	/**
	 * The parameter shadows the page field; the callback passes this request's own page to the
	 * adapter, so a late response still lands at the right offset.
	 */
	private void getTopicList(final int page) {
		new GenericAsyncTask<SpCallHomeTopic>() {
			@Override
			protected void query(GenericAsyncTask<SpCallHomeTopic>.Result result)
					throws Exception {
				result.result = application.getZhiyueModel().getCallHomeTopic(
						application.getAppId(), page, PER_PAGE);
			}
		}.setCallback(
				new GenericAsyncTask.Callback<SpCallHomeTopic>() {
					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception ex, SpCallHomeTopic result,
							int status) {
						lv.setVisibility(View.VISIBLE);
						// Ends the pull-to-refresh spinner whether the request succeeded or not.
						lv.onRefreshComplete();
						if (result != null) {
							if (result.getData() != null) {
								// A page of 0 replaces the rows, while any other page is appended.
								callAdapter.setData(result.getData(), page);
							}
						}
						// Runs even for a null result, which leaves the list in the no-data state.
						resetFooter(result);
					}
				}).execute();
	}

	/**
	 * Rebuilds the special container from scratch on each call: one inflated section per entry,
	 * each with a title, a subtitle and a product grid.
	 */
	private void setSpecialData(List<SpCallHomeSpecial.DataEntity> list) {
		LinearLayout ll_special_container = (LinearLayout) headerRoot
				.findViewById(R.id.ll_special_container);
		ll_special_container.removeAllViews();
		if (list == null || list.size() == 0) {
			ll_special_container.setVisibility(View.GONE);
			return;
		}
		ll_special_container.setVisibility(View.VISIBLE);
		for (SpCallHomeSpecial.DataEntity entity : list) {
			View view = View.inflate(activity,
					R.layout.sp_servicearound_special_item, null);
			((TextView) view.findViewById(R.id.tv_title)).setText(entity
					.getTitle());
			((TextView) view.findViewById(R.id.tv_subtitle)).setText(entity
					.getSubtitle());
			GridView grid = (GridView) view.findViewById(R.id.grid);
			// The section title is passed as the clip id that the grid's click statistics are
			// reported under.
			grid.setAdapter(new SpecialGridAdapter(entity.getProductList(),entity.getTitle()));
			ll_special_container.addView(view);
		}

	}

	/**
	 * Shows the paged category grid, or hides its whole container when there are no categories.
	 */
	private void setCategoryList(List<SpCallHomeHeader.DataEntity.CategoryListEntity> categoryList) {
		View nav_container = headerRoot.findViewById(R.id.nav_container);
		UninterceptableViewPager nav_paper = (UninterceptableViewPager) headerRoot
				.findViewById(R.id.nav_grid_pager);
		LinearLayout nav_footer = (LinearLayout) headerRoot
				.findViewById(R.id.nav_footer);
		if (categoryList == null || categoryList.size() <= 0) {
			nav_container.setVisibility(View.GONE);
			return;
		}
		nav_container.setVisibility(View.VISIBLE);
		// On the first call the adapter is created and the pager height is fixed from
		// getPagerHeight before the adapter is attached; later calls only rebuild the pages.
		if (navPapersAdapter == null) {
			navPapersAdapter = new NavPapersAdapter(categoryList);
			nav_paper.getLayoutParams().height = navPapersAdapter
					.getPagerHeight();
			nav_paper.setAdapter(navPapersAdapter);
			setNavPageChangeListener(nav_paper);
		} else {
			navPapersAdapter.setData(categoryList);
		}
		// Dots are rebuilt on every call because the page count can change with the data.
		resetNavIndicator(nav_paper, nav_footer);
	}

	/**
	 * Fills the carousel, rebuilds its dots, restarts the auto-advance timer and tracks finger
	 * contact so the timer does not move a page the user is holding.
	 */
	private void setHeadLineData(List<SpCallHomeHeader.DataEntity.ImageListEntity> imageList) {
		View headLine = headerRoot.findViewById(R.id.headline);
		UninterceptableViewPager pager = (UninterceptableViewPager) headerRoot
				.findViewById(R.id.headline_pager);
		LinearLayout nav = (LinearLayout) headerRoot
				.findViewById(R.id.headline_nav);

		// 预加载
		pager.setOffscreenPageLimit(3);
		// A new listener replaces the old one each time; it reads the imageViews array that
		// resetIndicator rebuilds just below.
		pager.setOnPageChangeListener(new HeadLineChangeListener());
		if (headLineAdapter == null) {
			headLineAdapter = new HeadLineAdapter();
		}
		headLineAdapter.setImageList(imageList);
		// The adapter is attached again on each call; with getItemPosition returning
		// POSITION_NONE, every page is re-created from the new list.
		pager.setAdapter(headLineAdapter);
		resetIndicator(pager, nav);
		// Auto-advance every 4000 ms. This is called on every header reload, and each reload
		// replaces the pending timer.
		runScheduleTask(pager, 4000);
		// Returns false, so the pager still receives the events for swiping and clicks; the
		// listener only records whether a finger is down.
		headLine.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					touched = false;
				}
				return false;
			}
		});
	}

	/**
	 * Moves the focus drawable to the dot matching the selected category page and sets every other
	 * dot to normal.
	 */
	public void setNavPageChangeListener(final UninterceptableViewPager nav_paper) {
		nav_paper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				for (int i = 0; i < navImageViews.length; i++) {
					navImageViews[index]
							.setBackgroundResource(R.drawable.indicator_district_menu_pager_focus);

					if (index != i) {
						navImageViews[i]
								.setBackgroundResource(R.drawable.indicator_district_menu_pager_normal);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Same dot switching for the carousel, against imageViews.
	 */
	private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index]
						.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				if (index != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume(Object inputArgs, boolean createByMe) {
		// Lets the carousel timer move pages on screen; until the first onResume, paused starts as
		// true and ticks only update currentItem.
		paused = false;
	}

	/**
	 * Page index the carousel timer last chose or observed, compared on each tick with the pager's
	 * real position.
	 */
	private int currentItem = 0;
	/**
	 * Created lazily by runScheduleTask; onDestroy clears all its pending runs.
	 */
	private Handler scheduleHandler;
	private boolean paused = true;
	/**
	 * True while a finger is down on the carousel; set by the touch listeners and read by the
	 * timer so it skips advancing.
	 */
	private boolean touched = false;
	/**
	 * One dot per carousel page, rebuilt by resetIndicator and indexed by HeadLineChangeListener.
	 */
	private ImageView[] imageViews;
	private HeadLineAdapter headLineAdapter;
	private LoadMoreListView lv;

	@Override
	public void finish() {
	}

	@Override
	public void onDestroy() {
		// Stops visible auto-advance and the timer.
		paused = true;
		// All callbacks are removed, so the self-rescheduling runnable cannot post itself again.
		if (scheduleHandler != null) {
			scheduleHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onReEntry() {
		super.onReEntry();
		// Re-entering reloads all three sections; the topic list restarts at page 0.
		loadData();
	}

	/**
	 * Carousel pages built from the header's image list; each page loads its image and dispatches
	 * a click by the entry's link type.
	 */
	private class HeadLineAdapter extends PagerAdapter {

		private List<SpCallHomeHeader.DataEntity.ImageListEntity> list;

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {

			return v == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			View itemView = View.inflate(activity, R.layout.headline_item, null);

			// The entity is captured as final, so the click handler uses the entry this page was
			// built for, even after the list is replaced.
			final SpCallHomeHeader.DataEntity.ImageListEntity imageListEntity = list.get(position);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
			ImageLoaderZhiyue.getInstance().displayImage(
					imageListEntity.getImage(), imageView);
			container.addView(itemView);
			// Pages get their own touch listener as well, since a page can receive the touch
			// before the outer headline view does.
			itemView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touched = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						touched = false;
					}
					return false;
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int linkType = imageListEntity.getLinkType();
					String link = imageListEntity.getLink();
					// Link type values not listed in the constants match no case, so the click
					// does nothing.
					switch (linkType) {
					case LINKTYPE_WEB:
						Intent intent = new Intent(activity, InternalBrowser.class);
						intent.putExtra("url", link);
						activity.startActivity(intent);
						break;
					case LINKTYPE_PRODUCT:
						ServiceDetailInfoActivity.start(activity, null, link);
						// Statistics use a 1-based slot, so the first banner is reported as 1.
						StatisticalUtil.articleViewCommit(ViewArticleCommiter
								.buildHeadLineArticleStamp(ViewArticleCommiter.HeadLineClip.SERVICE,
										link, position + 1, ViewArticleCommiter.CatType.CALL_SERVICE));
						break;
					case LINKTYPE_LIST:
						startServiceAroundActivity(link);
						break;
					case LINKTYPE_PROVIDER:
						UserInfoActivityFactory.start(getActivity(), link, false);
						break;
					}
				}
			});
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Besides detaching the page, its children are cleared so the discarded view tree
			// holds no image views.
			if (object instanceof ViewGroup) {
				((ViewGroup) object).removeAllViews();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Forces the pager to drop and re-create all pages on notifyDataSetChanged, instead of
			// keeping stale pages for the new list.
			return POSITION_NONE;
		}

		public void setImageList(List<SpCallHomeHeader.DataEntity.ImageListEntity> list) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Parses an ampersand-separated link into list filters and opens the service list. Example:
	 * "filter_category=3,5&sort_order=price&desc=1" gives catIds [3, 5], sort_order "price" and
	 * desc "1"; keyword stays empty.
	 */
	private void startServiceAroundActivity(String link) {
		// 目录ids
		ArrayList<String> catIds = new ArrayList<String>();
		String keyword = "";
		String sort_order = "";
		String desc = "";
		String[] split = link.split("&");
		for (String param : split) {
			String value;
			try {
				// Takes the text after the first '='; a param without '=' gives indexOf -1, so the
				// whole param becomes the value.
				value = param.substring(param.indexOf("=") + 1, param.length());
			} catch (Exception e) {
				continue;
			}
			// Keys are matched by substring anywhere in the param, in this order, so a param
			// matching several keys counts only for the first.
			if (param.contains("filter_category")) {
				String[] cats = value.split(",");
				catIds.addAll(Arrays.asList(cats));
			} else if (param.contains("sort_order")) {
				sort_order = value;
			} else if (param.contains("desc")) {
				desc = value;
			}
		}

		ServiceAroundActivity.start(activity, catIds, keyword, desc, sort_order, -1);
	}

	/**
	 * Topic list adapter with one extra row: position 0 is always the shared header view, and rows
	 * 1..n show datas[0..n-1].
	 */
	private class CallAdapter extends BaseAdapter {

		private static final int HEADVIEW = 0;
		private List<SpCallHomeTopic.DataEntity> datas = new ArrayList<SpCallHomeTopic.DataEntity>();

		/**
		 * page 0 replaces the rows and later pages append, so pages must arrive in order to keep
		 * the list ordered.
		 */
		public void setData(List<SpCallHomeTopic.DataEntity> data, int page) {
			if (page == 0) {
				datas.clear();
			}
			datas.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The extra 1 is the header row, so an empty topic list still shows the header.
			return datas.size() + 1;
		}

		@Override
		public SpCallHomeTopic.DataEntity getItem(int position) {
			// Takes a data index, not a list position; getView subtracts 1 before calling it.
			return datas.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types stop the list from handing the header view to topic rows as
			// convertView, and from handing a topic row to the header.
			return position == 0 ? HEADVIEW : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemViewType = getItemViewType(position);
			View view;
			if (itemViewType == HEADVIEW) {
				// The same headerRoot instance is returned every time, so its contents persist
				// across scrolling and reloads.
				view = headerRoot;
			} else {
				final SpCallHomeTopic.DataEntity data = getItem(position - 1);
				if (convertView == null) {
					convertView = View.inflate(activity, R.layout.sp_servicearound_list_item, null);
				}
				setData(convertView, data, position - 1);
				view = convertView;
			}
			return view;
		}

		/**
		 * Binds one topic card into a possibly recycled view, so every field, listener and child
		 * list is overwritten here rather than appended.
		 */
		private void setData(View convertView, final SpCallHomeTopic.DataEntity data, final int position) {
			LinearLayout ll_avatars = (LinearLayout) ViewUtils.obtainView(convertView, R.id.ll_avatars);
			TextView tv_title = (TextView) ViewUtils.obtainView(convertView, R.id.tv_title);
			TextView tv_subtitle = (TextView) ViewUtils.obtainView(convertView, R.id.tv_subtitle);
			final ImageView iv_bg = (ImageView) ViewUtils.obtainView(convertView, R.id.iv_bg);
			LinearLayout ll_hsv_container = (LinearLayout) ViewUtils.obtainView(convertView, R.id.ll_hsv_container);
			tv_title.setText(data.getTitle());
			final List<SpCallHomeTopic.DataEntity.CategoryListEntity> categoryList = 
					data.getCategoryList();
			// Joins category names with '/', e.g. names Cleaning and Repair give
			// "Cleaning/Repair"; the trailing slash is removed, and an empty list gives an empty
			// subtitle.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < categoryList.size(); i++) {
				sb.append(categoryList.get(i).getName()+"/");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			tv_subtitle.setText(sb.toString());
			ImageLoaderZhiyue.getInstance().displayImage(data.getImage(),
					iv_bg);
			// Background click dispatches on the topic's link type, the same way as carousel
			// pages.
			iv_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int linkType = data.getLinkType();
					String link = data.getLink();
					switch (linkType) {
					case LINKTYPE_WEB:
						Intent intent = new Intent(activity, InternalBrowser.class);
						intent.putExtra("url", link);
						activity.startActivity(intent);
						break;
					case LINKTYPE_PRODUCT:
						ServiceDetailInfoActivity.start(activity, null, link);
						StatisticalUtil.articleViewCommit(ViewArticleCommiter
								.buildServiceArticleStamp(ViewArticleCommiter.ServiceClip.HOME_PAGE,
										link, position + 1, ViewArticleCommiter.CatType.CALL_SERVICE));
						break;
					case LINKTYPE_LIST:
						// For list links the categories come from the topic itself rather than
						// from parsing the link string.
						ArrayList<String> catIds = new ArrayList<>();
						ArrayList<String> catNames = new ArrayList<>();
						for (int i = 0; i < categoryList.size(); i++) {
							SpCallHomeTopic.DataEntity.CategoryListEntity e = categoryList.get(i);
							catIds.add(e.getCategoryId());
							catNames.add(e.getName());
						}
						ServiceAroundActivity.start(activity, catIds, catNames, "",
								"", "", -1);
						break;
					case LINKTYPE_PROVIDER:
						UserInfoActivityFactory.start(getActivity(), link, false);
						break;
					}
				}
			});
			List<SpCallHomeTopic.DataEntity.ProviderListEntity> providerList = 
					data.getProviderList();
			// The avatar row must hold at least six ImageView children; up to six providers are
			// shown and unused slots are hidden, e.g. 4 providers leave slots 4 and 5 GONE.
			for (int i = 0; i < 6; i++) {
				ImageView iv = (ImageView) ll_avatars.getChildAt(i);
				if (i < providerList.size()) {
					iv.setVisibility(View.VISIBLE);
					final SpCallHomeTopic.DataEntity.ProviderListEntity entity = 
							providerList.get(i);
					ImageLoaderZhiyue.getInstance()
							.displayImagePortrait25to25(
									entity.getAvatarImageUrl(), iv,
									ImageLoaderZhiyue
											.getDefaultAvatarImageoptions());
					final int providerIndex = i;
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The sixth slot does not open a profile; it acts like a click on the
							// card background.
							if (providerIndex == 5) {
								iv_bg.performClick();
							} else {
								// Tapping your own avatar opens the member center with request
								// code 99 instead of a public profile.
								if (StringUtils.equals(entity.getAppCustomerId(), ZhiyueApplication
										.getApplication().getZhiyueModel().getUserId())) {
									VipCenterActivity.start(getActivity(),
											new VipCenterActivity.Meta(), 99);
								} else {
									UserInfoActivityFactory.start(getActivity(), entity.getAppCustomerId(),
											false);
								}
							}
						}
					});
				} else {
					iv.setVisibility(View.GONE);
				}
			}
			final List<SpCallHomeTopic.DataEntity.ProductListEntity> productList = data
					.getProductList();
			// The product strip is cleared first, since the row view may be recycled from another
			// topic.
			ll_hsv_container.removeAllViews();
			for (final SpCallHomeTopic.DataEntity.ProductListEntity entity : productList) {
				View view = View.inflate(activity,
						R.layout.sp_servicearound_special_item_hsv_item, null);
				ImageLoaderZhiyue.getInstance().displayImageDefaultSize(
						entity.getImage(),
						(ImageView) view.findViewById(R.id.iv), null);
				((TextView) view.findViewById(R.id.tv_title)).setText(entity
						.getTitle());
				String price = entity.getPrice();
				// A price containing "-1" shows a fixed label instead of a price; otherwise "¥" is
				// prepended, e.g. "120" becomes "¥120".
				if (!TextUtils.isEmpty(price) && price.contains("-1")) {
					((TextView) view.findViewById(R.id.tv_price)).setText("面议");
				} else {
					((TextView) view.findViewById(R.id.tv_price)).setText("¥"
							+ price);
				}
				ll_hsv_container.addView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ServiceDetailInfoActivity.start(activity, null, entity.getProductId());
						// Product clicks report the card's 1-based position, not the product's
						// position within the strip.
						StatisticalUtil.articleViewCommit(ViewArticleCommiter
								.buildServiceArticleStamp(ViewArticleCommiter.ServiceClip.HOME_PAGE,
										entity.getProductId(), position + 1, ViewArticleCommiter.CatType.CALL_SERVICE));
					}
				});
			}

		}
	}

	private View headerRoot;
	private CallAdapter callAdapter;
	

	/**
	 * Grid of products for one special section; clipId carries the section title into the click
	 * statistics.
	 */
	private class SpecialGridAdapter extends BaseAdapter {

		private List<SpCallHomeSpecial.DataEntity.ProductListEntity> productList;
		private String clipId;
		public SpecialGridAdapter(
				List<SpCallHomeSpecial.DataEntity.ProductListEntity> productList,String clipId) {
			this.productList = productList;
			this.clipId=clipId;
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return productList == null ? 0 : productList.size();
		}

		@Override
		public SpCallHomeSpecial.DataEntity.ProductListEntity getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SpCallHomeSpecial.DataEntity.ProductListEntity item = getItem(position);
			// A new item view is inflated on every call; convertView is not reused.
			View view = View.inflate(activity,
					R.layout.sp_servicearound_special_item_grid_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			ImageLoaderZhiyue.getInstance().displayImageDefaultSize(
					item.getImage(), iv, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(item.getTitle());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ServiceDetailInfoActivity.start(activity, null, item.getProductId());
					StatisticalUtil
							.articleViewCommit(ViewArticleCommiter
									.buildServiceArticleStamp(
											clipId,
											item.getProductId(),
											position + 1, ViewArticleCommiter.CatType.CALL_SERVICE));
				}
			});
			return view;
		}

	}

	/**
	 * Created on the first non-empty category list and reused afterwards, so the pager height is
	 * set only once.
	 */
	private NavPapersAdapter navPapersAdapter;

	/**
	 * Splits the categories into pages of 4 × 2 grid cells, one GridView per page, kept in views
	 * and handed out by position.
	 */
	private class NavPapersAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built ahead of time in setData, so this only attaches the stored view.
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

		private final int itemCountPerRow = 4;
		private final int rowCount = 2;
		private List<View> views = new ArrayList<View>();
		private int pageCount;
		/**
		 * Icon side length in pixels for every grid cell, applied by setWidthHeight.
		 */
		private int gridItemImageViewWidth = DensityUtil.dp2px(getActivity(), 51);

		public NavPapersAdapter(
				List<SpCallHomeHeader.DataEntity.CategoryListEntity> categoryList) {
			// Field initializers run before this body, so views and the per-page sizes are already
			// set when setData runs.
			setData(categoryList);
		
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Rebuilds every page view; together with POSITION_NONE the pager swaps to the new pages
		 * on notifyDataSetChanged.
		 */
		private void setData(List<SpCallHomeHeader.DataEntity.CategoryListEntity> categoryList) {
			views.clear();
			if (categoryList == null || categoryList.size() == 0) {
				return;
			}
			int count = categoryList.size();
			// Ceiling of count / 8. For 19 categories: 19 / 8 = 2, remainder 3, so 3 pages; for 16
			// categories: 2 pages.
			pageCount = count / (itemCountPerRow * rowCount)
					+ (count % (itemCountPerRow * rowCount) == 0 ? 0 : 1);
			GridView clipGridView;
			for (int i = 0; i < pageCount; i++) {
				clipGridView = (GridView) View.inflate(activity,
						R.layout.nav_district_menu_pager_grid, null);
				// Each page's adapter gets the whole list and picks its slice by its own page
				// index.
				GridAdapter adapter = new GridAdapter(i);
				adapter.setData(categoryList);
				clipGridView.setAdapter(adapter);
				views.add(clipGridView);
			}
			notifyDataSetChanged();

		}

		/**
		 * Pager height: 170 dp plus two margin dimensions plus 10 dp, converted to pixels for this
		 * device.
		 */
		public int getPagerHeight() {
			SystemManagers systemManager = application.getSystemManager();

			int pageHeigt = DensityUtil.dp2px(activity,
					170)+
					systemManager
							.getDimensionPixelSize(R.dimen.nav_split_district_margin_top)
					+ systemManager
							.getDimensionPixelSize(R.dimen.nav_split_district_item_text_top)
					+ DensityUtil.dp2px(activity, 10);

			return pageHeigt;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		/**
		 * Shows one page's slice of the category list and opens the matching service list on a
		 * click.
		 */
		private class GridAdapter extends BaseAdapter {

			private int pageIndex;
			private List<SpCallHomeHeader.DataEntity.CategoryListEntity> list = new ArrayList<SpCallHomeHeader.DataEntity.CategoryListEntity>();
			private View.OnClickListener navItemClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final SpCallHomeHeader.DataEntity.CategoryListEntity entity = (SpCallHomeHeader.DataEntity.CategoryListEntity) v
							.getTag();
					String categoryId = entity.getCategoryId();
					// A category id of "-1" opens the category picker instead of a filtered list.
					if ("-1".equals(categoryId)) {// 查看所有分类
						ServiceSelectCategoryActivity.start(activity,
								SubjectTypeFragment.GO_SERVICE_PRODUCT_LIST);
						return;
					}
					ArrayList<String> catIds = new ArrayList<String>();
					catIds.add(categoryId);
					ServiceAroundActivity.start(activity, catIds, "");
				}
			};

			public GridAdapter(int pageIndex) {
				this.pageIndex = pageIndex;
			}

			public void setData(List<SpCallHomeHeader.DataEntity.CategoryListEntity> list) {
				this.list = list;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				// Full pages hold 8 items; the last holds the remainder, unless it is 0. For 19
				// categories: pages 0 and 1 give 8 and page 2 gives 19 % 8 = 3; for 16 categories,
				// both pages give 8.
				return pageIndex < pageCount - 1
						|| list.size() % (itemCountPerRow * rowCount) == 0 ? (itemCountPerRow * rowCount)
						: list.size() % (itemCountPerRow * rowCount);
			}

			@Override
			public SpCallHomeHeader.DataEntity.CategoryListEntity getItem(int location) {

				// Offsets into the shared list by 8 × pageIndex, e.g. page 2, cell 1 reads index
				// 17.
				return list.get(pageIndex * itemCountPerRow * rowCount
						+ location);
			}

			@Override
			public long getItemId(int arg0) {

				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				SpCallHomeHeader.DataEntity.CategoryListEntity item = getItem(position);
				if (convertView == null) {
					convertView = View
							.inflate(activity,
									R.layout.nav_district_menu_pager_grid_item_round,
									null);
				}
				ImageView iv = (ImageView) convertView
						.findViewById(R.id.nav_grid_item_img);
				TextView tv = (TextView) convertView
						.findViewById(R.id.nav_grid_clip_name);
				setWidthHeight(iv);
				ImageLoaderZhiyue.getInstance()
						.displayImage(item.getImage(), iv);
				tv.setText(item.getName());
				// The shared click listener finds which category was tapped through this tag, so
				// the tag must be reset on each bind of a recycled cell.
				convertView.setTag(item);
				convertView.setOnClickListener(navItemClickListener);
				return convertView;
			}

			protected void setWidthHeight(ImageView view) {
				view.getLayoutParams().height = gridItemImageViewWidth;
				view.getLayoutParams().width = gridItemImageViewWidth;
			}
		}
	}

	/**
	 * Page size for topic requests, also the threshold resetFooter checks against the total count.
	 */
	private final static int PER_PAGE = 5;

	/**
	 * Last topic page requested; load-more increments it and a pull-to-refresh resets it to 0.
	 */
	private int page;
	/**
	 * Asks for the next page only when neither a refresh nor a load-more is already in progress;
	 * returning false tells the list nothing was started.
	 */
	LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		
		@Override
		public boolean onLoadMore() {
			if (!lv.isRefreshing() && !lv.isLoadingMore()) {
				page++;
				getTopicList(page);
				return true;
			}
			return false;
		}
	};

	/**
	 * Picks the footer state. Null result, or empty data on page 0: no-data. Total count below 5,
	 * e.g. 3: no more data. Otherwise the load-more listener is attached so scrolling to the end
	 * fetches the next page.
	 */
	private void resetFooter(SpCallHomeTopic result) {
		if (result != null) {
			if ((result.getData() == null || result.getData().size() == 0)
					&& result.getPage().getCurPage() == 0) {
				lv.setNoData();
			} else if (result.getPage().getTotalCount() < PER_PAGE) {
				lv.setNoMoreData();
			} else {
				lv.setMore(loadMoreListener);
			}
		} else {
			lv.setNoData();
		}
	}

	/**
	 * Rebuilds one dot per carousel page with the first one focused, then moves the pager to page
	 * 0 so the pager and the dots agree.
	 */
	private void resetIndicator(ViewPager pager, LinearLayout nav) {
		int indicatorSize = activity.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_size);
		int indicatorEdge = activity.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_edge);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize,
				indicatorSize);
		lp.setMargins(indicatorEdge, 0, 0, 0);
		nav.removeAllViews();
		// With no images, no dots are made and imageViews keeps its previous array.
		if (headLineAdapter.getCount() > 0) {
			imageViews = new ImageView[headLineAdapter.getCount()];
			for (int i = 0; i < headLineAdapter.getCount(); i++) {
				ImageView img = new ImageView(activity);
				img.setLayoutParams(lp);
				imageViews[i] = img;
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
				nav.addView(imageViews[i]);
			}
			pager.setCurrentItem(0);
		}

	}

	/**
	 * Same rebuild for the category pager, which has its own drawables.
	 */
	private void resetNavIndicator(final UninterceptableViewPager pager, LinearLayout nav) {
		int indicatorSize = activity.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_size);
		int indicatorEdge = activity.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_edge);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize,
				indicatorSize);
		lp.setMargins(indicatorEdge, 0, 0, 0);
		nav.removeAllViews();
		nav.setVisibility(View.VISIBLE);
		if (navPapersAdapter.getCount() > 0) {
			navImageViews = new ImageView[navPapersAdapter.getCount()];
			for (int i = 0; i < navPapersAdapter.getCount(); i++) {
				ImageView img = new ImageView(activity);
				img.setLayoutParams(lp);
				navImageViews[i] = img;
				if (i == 0) {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_district_menu_pager_focus);
				} else {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_district_menu_pager_normal);
				}
				nav.addView(navImageViews[i]);
			}
			// A single page shows no dots; e.g. 7 categories give one page, so the dot row is
			// hidden.
			if (nav.getChildCount() <= 1) {
				nav.setVisibility(View.GONE);
			}
			pager.setCurrentItem(0);
		}

	}

	/**
	 * Self-rescheduling loop: each run posts the next one until onDestroy removes it, and each
	 * call to setHeadLineData replaces the pending run on the same pager. The first
	 * advance can only happen one full interval after the start.
	 */
	private void runScheduleTask(final UninterceptableViewPager pager,
			final int pagerChangeDurationMs) {
		if (pagerChangeDurationMs > 0) {
			if (scheduleHandler == null) {
				scheduleHandler = new Handler();
			}
			// Only one tick may be pending at a time, so the previous run is removed before the
			// next is posted.
			scheduleHandler.removeCallbacksAndMessages(null);
			scheduleHandler.postDelayed(new Runnable() {
				public void run() {
					if (headLineAdapter.getCount() > 0) {
						int i = pager.getCurrentItem();
						// Advances only if nobody moved the pager since the last tick and no
						// finger is down; e.g. with 3 images, currentItem 2 wraps to 0. If the
						// user swiped to page 1 while currentItem was 0, this tick adopts 1 and
						// the next tick moves to 2.
						if (i == currentItem && !touched) {
							currentItem = (currentItem + 1)
									% headLineAdapter.getCount();
							// While paused, currentItem still advances but the pager stays put;
							// the next tick sees the mismatch and resyncs to the real position.
							if (!paused) {
								pager.setCurrentItem(currentItem);
							}
						} else {
							currentItem = i;
						}
					}
					// Re-posts through runScheduleTask, which removes any other pending run first.
					runScheduleTask(pager, pagerChangeDurationMs);
				}
			}, pagerChangeDurationMs);
		}
	}

	/**
	 * Link type codes compared with the server's linkType in the carousel and topic click
	 * handlers.
	 */
	final int LINKTYPE_WEB = 1;
	final int LINKTYPE_PRODUCT = 2;
	final int LINKTYPE_LIST = 3;
	final int LINKTYPE_PROVIDER = 4;

}
