/*
 * Drives the pull-to-refresh app list. It wires an AppListAdapter into the LoadMoreListView, sends
 * item taps to the app's splash screen and star taps to a SquareItemStarClickListener, and asks a
 * PortalAppInfoLoader for data. Loads report through two callbacks that share one loading flag.
 * loadNewCallback replaces the list with the loaded apps, while locaMoreCallback re-reads the
 * manager's accumulated list after a paged load. After a result, resetFooter chooses a load-more
 * trigger, a no-more-data footer or a no-data footer, and the optional external LoadCallbacks are
 * notified before the controller updates its own views.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppInfos;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.square.SquareItemStarClickListener.OnStarClickListener;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.List;

public class AppListViewController {

	final ZhiyueScopedImageFetcher imageFetcher;
	final PortalAppsManager portalAppsManager;
	final PortalAppInfoLoader appInfosLoader;
	final AppListAdapter appListAdapater;
	final LoadMoreListView appListView;
	final SquareItemStarClickListener.OnStarClickListener onStarClickListener;
	final Activity context;

	/**
	 * Either LoadCallback argument may be null. Both are stored before init runs, because init
	 * starts the first load with callbacks that read them.
	 */
	public AppListViewController(Activity context,
			PortalAppsManager portalAppsManager,
			PortalAppInfoLoader appInfosLoader,
			OnStarClickListener onStarClickListener,
			LoadCallback loadNewCallback, LoadCallback loadMoreCallback) {
		this.onStarClickListener = onStarClickListener;
		ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
		this.context = context;
		this.imageFetcher = app.createScopedImageFetcher();
		this.portalAppsManager = portalAppsManager;
		this.appInfosLoader = appInfosLoader;
		// The adapter is created with a null list; rows only arrive through reset.
		this.appListAdapater = new AppListAdapter(context,
				context.getLayoutInflater(), imageFetcher, null,
				this.portalAppsManager);
		this.appListView = (LoadMoreListView) context
				.findViewById(R.id.applist);

		this.loadNewCallbackEx = loadNewCallback;
		this.loadMoreCallbackEx = loadMoreCallback;

		// init needs every field above to be set already.
		init();
	}

	/**
	 * The owner should call this when its activity is destroyed, to recycle icon bitmaps in the
	 * list rows.
	 */
	public void onDestroy() {
		ImageWorker.recycleImageViewChilds(appListView);
	}

	private void init() {
		appListView.setAdapter(this.appListAdapater);

		this.appListAdapater.setItemOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) tag;
				AppInfo appInfo = viewHolder.getAppInfo();
				SquareSplashActivityFactory
						.start(AppListViewController.this.context,
								appInfo.getId());
			}
		});

		this.appListAdapater
				.setStarOnClickListener(new SquareItemStarClickListener(
						onStarClickListener, this.context, portalAppsManager));

		/**
		 * 注册下拉监听器
		 */
		this.appListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a running load does not start a second request. It just ends the
				// refresh animation so the header is not left spinning.
				if (isLoading() == false) {
					appInfosLoader.refresh(loadNewCallback);
				} else {
					appListView.onRefreshComplete();
				}
			}
		});

		// The footer starts in the no-data and no-more-data states; a successful result in
		// loadNewCallback calls resetFooter, which replaces them.
		appInfosLoader.loadLocalFirst(this.loadNewCallback);
		this.resetFooter(null);
		setPullToRefreshEnabled(false);
		setNoMoreData();
	}

	private void resetFooter(AppInfos portalApps) {
		// A null list means nothing was loaded and shows the no-data footer. A list whose hasMore
		// is true installs a listener that fetches the next page when the user reaches the bottom.
		if (portalApps != null) {
			if (portalApps.hasMore()) {
				this.appListView
						.setMore(new LoadMoreListView.OnLoadMoreListener() {
							@Override
							public boolean onLoadMore() {
								// Returning false tells the list view the load-more request was
								// refused because another load is running.
								boolean success = !isLoading();
								if (success) {
									appInfosLoader.loadMore(locaMoreCallback);
								}
								return success;
							}
						});
			} else {
				appListView.setNoMoreData();
			}
		} else {
			appListView.setNoData();
		}
	}

	/**
	 * Checked by the pull-to-refresh and load-more triggers so that neither starts a load while
	 * another is in progress.
	 */
	boolean loading = false;

	private void onFinishLoading() {
		setLoading(false);
	}

	private void setLoading(boolean loading) {
		this.loading = loading;
	}

	private boolean isLoading() {
		return loading;
	}

	/**
	 * beforeLoad sets the flag and handle clears it, so every load must report through handle or
	 * the triggers stay blocked.
	 */
	PortalAppInfoLoader.Callback loadNewCallback = new PortalAppInfoLoader.Callback() {
		public void beforeLoad() {
			setLoading(true);
		}

		@Override
		public void handle(PortalAppInfoLoader.Result result) {

			if (loadNewCallbackEx != null) {
				loadNewCallbackEx.handle(result);
			}

			AppListViewController.this.onFinishLoading();
			appListView.onRefreshComplete();
			// On success the adapter contents are replaced with this result's apps. On failure the
			// old rows stay and a notice is shown, using the exception's message when it has one.
			if (result.e == null && result.apps != null) {
				appListAdapater.reset(result.apps.items());
				resetFooter(result.apps);
			} else {
				if (result.e != null && result.e.getMessage() != null) {
					Notice.noticeException(context, result.e);
				} else {
					Notice.notice(context, "获取数据失败");
				}
			}
		}
	};

	PortalAppInfoLoader.Callback locaMoreCallback = new PortalAppInfoLoader.Callback() {
		public void beforeLoad() {
			setLoading(true);
		}

		public void handle(PortalAppInfoLoader.Result result) {
			if (loadMoreCallbackEx != null) {
				loadMoreCallbackEx.handle(result);
			}

			AppListViewController.this.onFinishLoading();

			// Paged results are read from the manager rather than from result.apps, so the adapter
			// gets the full accumulated list and not just the new page.
			AppInfos portalApps = portalAppsManager.getPortalApps();

			// A newCount of 0 with no exception is also shown as a failure, but the footer is
			// still recomputed in every case.
			if (result.e == null && result.newCount > 0) {
				appListAdapater.reset(portalApps.items());
			} else {
				if (result.e != null && result.e.getMessage() != null) {
					Notice.noticeException(context, result.e);
				} else {
					Notice.notice(context, "获取数据失败");
				}
			}
			resetFooter(portalApps);
		}
	};

	/**
	 * Lets the owner observe each load result; it is called before the controller updates its own
	 * list.
	 */
	public static interface LoadCallback {
		public void handle(PortalAppInfoLoader.Result result);
	}

	final LoadCallback loadNewCallbackEx;
	final LoadCallback loadMoreCallbackEx;

	public void notifyDataSetChanged(){
		this.appListAdapater.notifyDataSetChanged();
	}
	
	public void reset(List<AppInfo> infos){
		this.appListAdapater.reset(infos);
	}
	
	public final void setPullToRefreshEnabled(boolean enable){
		this.appListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	public final void setNoMoreData(){
		this.appListView.setNoMoreData();
	}
        
        /**
         * Unlike the pull-to-refresh listener, this does not check the loading flag before
         * starting a load.
         */
        public void refreshAppInfos() {
            appInfosLoader.refresh(loadNewCallback);
        }
        
}
