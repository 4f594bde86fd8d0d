/*
 * Drives the app list screen by tying a LoadMoreListView to an AppListAdapter and a
 * PortalAppInfoLoader, covering the first load, pull-to-refresh, load-more, item clicks and star
 * clicks. The first load and every refresh report to loadNewCallback, and load-more reports to
 * locaMoreCallback. Each callback sets the shared loading flag in beforeLoad and clears it in
 * handle, and both listeners check that flag before starting a new load. After each successful
 * result, resetFooter picks the footer state from that list. The list view is looked up by id in
 * the constructor, so the activity's layout must already be set when this is built.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppInfos;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ListViewController {
	/**
	 * Created from the application and handed to the adapter for item images.
	 */
	final ZhiyueScopedImageFetcher imageFetcher;
	final PortalAppsManager portalAppsManager;
	final Activity context;
	final PortalAppInfoLoader appInfosLoader;
	final AppListAdapter appListAdapater;
	final LoadMoreListView appListView;
	final SquareItemStarClickListener.OnStarClickListener onStarClickListener;
	/**
	 * Set and cleared only by the two callbacks; it is read by the refresh and load-more
	 * listeners.
	 */
	boolean loading = false;
	PortalAppInfoLoader.Callback loadNewCallback = new PortalAppInfoLoader.Callback() {

		@Override
		public void beforeLoad() {
			setLoading(true);
		}

		@Override
		public void handle(PortalAppInfoLoader.Result result) {
			onFinishLoading();
			appListView.onRefreshComplete();
			// A result counts as good only with no exception and a non-null app list; that list
			// replaces the adapter's items.
			if (result.e == null && result.apps != null) {
				appListAdapater.reset(result.apps.items());
				resetFooter(result.apps);
			} else {
				// An exception with no message gets the generic failure text instead of its own
				// notice.
				if (result.e != null && result.e.getMessage() != null) {
					Notice.noticeException(context, result.e);
				} else {
					Notice.notice(context, "获取数据失败");
				}
			}
		}
	};
	/**
	 * On success this ignores the result's list and re-reads the whole list from
	 * portalAppsManager, so the adapter is reset to every app loaded so far rather than just the
	 * new page.
	 */
	PortalAppInfoLoader.Callback locaMoreCallback = new PortalAppInfoLoader.Callback() {

		@Override
		public void beforeLoad() {
			setLoading(true);
		}

		@Override
		public void handle(PortalAppInfoLoader.Result result) {
			onFinishLoading();
			// A load with no error but newCount 0 still falls through to the failure notice.
			if (result.e == null && result.newCount > 0) {
				AppInfos portalApps = portalAppsManager.getPortalApps();
				appListAdapater.reset(portalApps.items());
				resetFooter(portalApps);
			} else {
				if (result.e != null && result.e.getMessage() != null) {
					Notice.noticeException(context, result.e);
				} else {
					Notice.notice(context, "获取数据失败");
				}
			}
		}
	};

	private void onFinishLoading() {
		setLoading(false);
	}

	private void setLoading(boolean loading) {
		this.loading = loading;
	}

	private boolean isLoading() {
		return loading;
	}

	public ListViewController(Activity context, PortalAppsManager portalAppsManager, PortalAppInfoLoader appInfosLoader,
			SquareItemStarClickListener.OnStarClickListener onStarClickListener) {
		this.onStarClickListener = onStarClickListener;

		ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
		this.context = context;
		this.imageFetcher = app.createScopedImageFetcher();
		this.portalAppsManager = portalAppsManager;
		this.appInfosLoader = appInfosLoader;
		this.appListAdapater = new AppListAdapter(context, context.getLayoutInflater(), imageFetcher, null,
				portalAppsManager);
		this.appListView = (LoadMoreListView) context.findViewById(R.id.applist);
		init();
	}

	private void init() {

		this.appListView.setAdapter(appListAdapater);

		this.appListAdapater.setItemOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Relies on the adapter tagging each clickable item view with its ViewHolder.
				AppListAdapter.ViewHolder tag = (AppListAdapter.ViewHolder) v.getTag();
				AppInfo appInfo = tag.getAppInfo();
				SquareSplashActivityFactory.start(context, appInfo.getId());
			}
		});
		this.appListAdapater.setStarOnClickListener(new SquareItemStarClickListener(onStarClickListener, context,
				portalAppsManager));
		this.appListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When a load is already running, the pull indicator is closed at once instead of
				// queuing a second load.
				if (isLoading() == false) {
					appInfosLoader.refresh(loadNewCallback);
				} else {
					appListView.onRefreshComplete();
				}

			}

		});
		// The local-first load goes through loadNewCallback, so its result is handled just like a
		// refresh.
		appInfosLoader.loadLocalFirst(loadNewCallback);

		resetFooter(null);
	}

	/**
	 * A null list shows the no-data footer, a list whose hasMore is false shows no-more-data, and
	 * any other list installs a load-more listener.
	 */
	private void resetFooter(AppInfos portalApps) {
		if (portalApps != null) {
			if (portalApps.hasMore() == false) {
				appListView.setNoMoreData();
			} else {
				appListView.setMore(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						// Returns true only when it actually starts a load, and false while
						// another load is still running.
						if (isLoading() == false) {
							appInfosLoader.loadMore(locaMoreCallback);
							return true;
						} else {
							return false;
						}

					}
				});
			}
		} else {
			appListView.setNoData();
		}
	}

	public void notifyDataSetChanged() {
		appListAdapater.notifyDataSetChanged();
	}
}
