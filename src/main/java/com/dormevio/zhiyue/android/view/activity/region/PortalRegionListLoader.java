/*
 * A single loading flag is set in onBegin and cleared in handle. It stops pull-to-refresh, the
 * refresh button and the footer from starting another request while one is running. Each request
 * gets its own LoadCallback that knows whether it asked for a first page. First pages replace
 * regions, and later pages are appended to it while its next marker moves forward. resetFooter
 * then chooses no data, end, or a load-more listener from the full list.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the regions of a portal app near the given position into a list: the first page at once,
 * again on pull-to-refresh or the refresh button, further pages from the list's footer. The
 * callback gets every region loaded so far.
 */
public class PortalRegionListLoader {

	public interface Callback {
		void loading();

		void onNewData(PortalRegions regions, boolean more);

		void onFail(String message);
	}

	final RegionAsyncTask task;
	final LoadMoreListView listView;
	final View refreshButton;
	final View progress;
	final String appId;
	final String lbs;
	final Callback callback;
	PortalRegions regions;
	/**
	 * True from a request's onBegin until its handle runs.
	 */
	boolean loading = false;

	public PortalRegionListLoader(ZhiyueModel zhiyueModel, ZhiyueApplication application, LoadMoreListView listView,
			View refreshButton, View progress, String appId, String lbs, Callback callback) {
		this.task = new RegionAsyncTask(zhiyueModel, application);
		this.listView = listView;
		this.refreshButton = refreshButton;
		this.progress = progress;
		this.appId = appId;
		this.lbs = lbs;
		this.callback = callback;

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a request runs, pull-to-refresh is just closed, so no second request
				// starts and the spinner does not hang.
				if (loading)
					PortalRegionListLoader.this.listView.onRefreshComplete();
				else
					reload();
			}
		});
		if (refreshButton != null) {
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!loading)
						reload();
				}
			});
		}
		reload();
	}

	/**
	 * Loads the first page again.
	 */
	public void reload() {
		task.loadNewPortalRegions(appId, lbs, new LoadCallback(true), true);
	}

	private void loadMore() {
		// The full regions object is passed as the place to continue from, and handle keeps its
		// next value current.
		task.loadMorePortalRegions(appId, lbs, regions, new LoadCallback(false));
	}

	private static boolean hasMore(PortalRegions page) {
		// Next "20" means more pages. Blank, "-1" or a null page means none.
		return page != null && StringUtils.isNotBlank(page.getNext()) && !"-1".equals(page.getNext());
	}

	private void showLoading(boolean show) {
		if (progress != null)
			progress.setVisibility(show ? View.VISIBLE : View.GONE);
		// The spinner and the refresh button are shown in turn, never both at once.
		if (refreshButton != null)
			refreshButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private class LoadCallback implements RegionAsyncTask.PortalRegionListCallback {
		final boolean isNew;

		LoadCallback(boolean isNew) {
			this.isNew = isNew;
		}

		@Override
		public void onBegin() {
			loading = true;
			showLoading(true);
			callback.loading();
		}

		@Override
		public void handle(Exception e, PortalRegions page, int num, boolean isServer) {
			loading = false;
			showLoading(false);
			listView.onRefreshComplete();
			if (e != null || page == null) {
				// A null page also counts as a failure, and the message is empty when the
				// exception has none.
				callback.onFail(e != null && e.getMessage() != null ? e.getMessage() : "");
				// After a failure the footer follows what was already loaded, so a list whose next
				// marker still points on keeps offering more.
				resetFooter(regions != null && hasMore(regions));
				return;
			}
			// A following page with nothing stored yet is treated like a first page.
			if (isNew || regions == null) {
				regions = page;
			} else {
				// 追加新一页，保留下一页的位置
				List<PortalRegion> items = new ArrayList<PortalRegion>();
				if (regions.getItems() != null)
					items.addAll(regions.getItems());
				if (page.getItems() != null)
					items.addAll(page.getItems());
				regions.setItems(items);
				regions.setNext(page.getNext());
			}
			boolean more = hasMore(page);
			// The callback always gets the whole list loaded so far, not just the newest page.
			callback.onNewData(regions, more);
			resetFooter(more);
		}
	}

	private void resetFooter(boolean more) {
		// An empty list shows no data even when the page says more exist.
		if (regions == null || regions.getItems() == null || regions.getItems().isEmpty()) {
			listView.setNoData();
		} else if (!more) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// While a request runs, the footer's request is declined with false and
					// nothing starts.
					if (loading)
						return false;
					loadMore();
					return true;
				}
			});
		}
	}
}
