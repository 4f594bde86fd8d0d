/*
 * Adds pull-to-refresh and paged loading on top of GenericListController, driving a
 * LoadMoreListView. Its constructor attaches the adapter, wires refresh to LoadCallBack.loadNew
 * and immediately starts the first load. resetFooter decides after each page whether the footer
 * offers more or shows the end; when it offers more, the footer's listener hands the current item
 * list to LoadCallBack.loadMore. The caller is expected to feed results back through setData or
 * appendData and then call resetFooter.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.view.activity.main.sub.GrabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class GenericLoadMoreListController<T> extends GenericListController<T> {
	public interface LoadCallBack {
		void loadNew(boolean isOnCreate);

		void loadMore(List<Object> datas);
	}

	final LoadMoreListView listView;
	final LoadCallBack loadCallBack;

	public GenericLoadMoreListController(Activity activity, LoadMoreListView listView, View topView,
			SetViewCallBack setViewCallBack, LoadCallBack loadCallBack) {
		this(activity, 0, listView, topView, setViewCallBack, loadCallBack);
	}

	public void setNoData(String message) {
		this.listView.setNoDataText(message);
		this.listView.setNoData();
	}

	/**
	 * With hasmore false, the end marker is shown only when the adapter reports rows, a count that
	 * includes the top view. With hasmore true, a new listener re-arms loading.
	 */
	public void resetFooter(boolean hasmore) {
		if (!hasmore) {
			if (adapter != null && adapter.getCount() > 0)
				listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					// Returning false refuses the page, so the footer stays out of its loading
					// state while a page or a refresh is already running.
					if (isDataLoading() || isRefreshing()) {
						return false;
					} else {
						loadCallBack.loadMore((List<Object>) adapter.getDatas());
						return true;
					}
				}
			});
		}
	}

	public void setNoMoreData() {
		listView.setNoMoreData();
	}

	@SuppressWarnings("unchecked")
	public GenericLoadMoreListController(Activity activity, int layoutItemId, LoadMoreListView listView, View topView,
			SetViewCallBack setViewCallBack, LoadCallBack loadCallBack) {
		super(activity, layoutItemId, topView, setViewCallBack);
		this.listView = listView;
		this.loadCallBack = loadCallBack;

		this.listView.setAdapter(adapter);

		// A pull during a page load just ends the refresh animation instead of starting a second
		// load.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isDataLoading()) {
					destroy();
					return;
				}
				reload(true);
			}
		});
		// Installing this listener through the ScrollListener overload keeps the list's near-end
		// paging check active, even though both callbacks do nothing.
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The first load runs at construction: forced for GrabActivity, unforced for any other
		// activity.
		if (activity instanceof GrabActivity) {
			reload(true);
		} else {
			reload(false);
		}
	}

	public void reload(boolean force) {
		loadCallBack.loadNew(force);
	}

	public boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setRefreshing() {
		listView.setRefreshing();
	}

	public void setLoadingMore() {
		listView.setLoadingMore();
	}

	public void destoryLoading() {
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	private void destroy() {
		destoryLoading();
	}

}
