/*
 * Drives the loading of the user's own shop list into a LoadMoreListView and reports each new list
 * to its Callback. The constructor hooks pull-to-refresh to a remote reload and starts a first
 * load with remote false. Each response goes through ListCallback, which stores the latest result
 * in current and updates progress and the list footer. While more pages exist, it installs a
 * load-more listener that fetches the page after current.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 我的店铺列表的加载: 创建时加载第一页, 下拉刷新重新从服务端加载, 滚到底部加载下一页。
 */
public class OrderListLoader {

	public interface Callback {
		/**
		 * @param reset 为true时是第一页(刷新), 否则是加载更多后的完整列表
		 */
		void onNewData(OrderItemMetas result, boolean reset);

		void onFail(String desc);
	}

	final OrderAsyncTask orderAsyncTask;
	final LoadMoreListView listView;
	final View progress;
	final Callback callback;
	/**
	 * Latest list received; loadMore passes it to the task, and the load-more listener is only
	 * installed once a load has left it non-empty.
	 */
	OrderItemMetas current;

	public OrderListLoader(ZhiyueModel zhiyueModel, LoadMoreListView listView, View progress, Callback callback) {
		this.orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		this.listView = listView;
		this.progress = progress;
		this.callback = callback;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload(true);
			}
		});
		reload(false);
	}

	public void reload(boolean remote) {
		orderAsyncTask.loadNewDefinedOrders(new ListCallback(true), remote);
	}

	private void loadMore() {
		listView.setLoadingMore();
		orderAsyncTask.loadMoreDefinedOrders(current, new ListCallback(false));
	}

	private class ListCallback implements OrderAsyncTask.DefinedOrderListCallback {
		/**
		 * True for a first page or refresh, false for load-more; passed unchanged to onNewData.
		 */
		final boolean reset;

		ListCallback(boolean reset) {
			this.reset = reset;
		}

		@Override
		public void onBegin() {
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			listView.onRefreshComplete();
			// On error the footer shows no more data, and current keeps the previous list.
			if (e != null) {
				callback.onFail(e.getMessage());
				listView.setNoMoreData();
				return;
			}
			if (result != null) {
				current = result;
				callback.onNewData(result, reset);
			}
			// A null result leaves current unchanged, so the footer is decided by the last good
			// list.
			if (current == null || current.size() == 0) {
				listView.setNoData();
			} else if (hasMore) {
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						loadMore();
						return true;
					}
				});
			} else {
				listView.setNoMoreData();
			}
		}
	}
}
