/*
 * Loads the services of one category into a LoadMoreListView through SpTask. The constructor hooks
 * up pull-to-refresh and starts the first, non-forced load. reload restarts from the first page,
 * and a load-more listener set after each page fetches the next one. The loading flag is set in
 * onBegin and cleared in handle, and it stops a refresh or load-more from starting while another
 * load runs.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 加载一个服务分类下的服务列表(分类id为空时加载收藏的服务): 创建时加载第一页,
 * 下拉刷新或刷新按钮重新从服务端加载, 滚到底部加载下一页。
 */
public class SpItemListLoader {

	public interface Callback {
		/**
		 * @param result 到目前为止加载的全部服务
		 * @param more 是否还有下一页
		 */
		void onNewData(SpItemList result, boolean more);

		void onFail(String message);
	}

	final SpTask spTask;
	final LoadMoreListView listView;
	final View refreshButton;
	final View progress;
	final String catId;
	final Callback callback;
	boolean loading = false;

	public SpItemListLoader(ZhiyueModel zhiyueModel, LoadMoreListView listView, View refreshButton, View progress,
			SpCatItem meta, Callback callback) {
		this.spTask = new SpTask(zhiyueModel);
		this.listView = listView;
		this.refreshButton = refreshButton;
		this.progress = progress;
		this.catId = meta.getId();
		this.callback = callback;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a load only ends the pull animation; the running load still
				// reports its own result.
				if (loading) {
					SpItemListLoader.this.listView.onRefreshComplete();
				} else {
					reload(true);
				}
			}
		});
		reload(false);
	}

	/**
	 * @param force 为true时不用本地缓存, 从服务端重新加载
	 */
	public void reload(boolean force) {
		// isNew true asks for the first page; load-more passes false.
		load(true, force);
	}

	private void load(boolean isNew, boolean force) {
		spTask.loadSpItems(catId, isNew, force, new SpTask.SpItemListCallback() {
			@Override
			public void onBegin() {
				loading = true;
				if (progress != null) {
					progress.setVisibility(View.VISIBLE);
				}
				if (refreshButton != null) {
					refreshButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void handle(Exception e, SpItemList list, boolean hasMore) {
				loading = false;
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
				if (refreshButton != null) {
					refreshButton.setVisibility(View.VISIBLE);
				}
				listView.onRefreshComplete();
				// A failure reports its message, or an empty string when only the list is missing,
				// and turns off load-more.
				if (e != null || list == null) {
					callback.onFail(e != null ? e.getMessage() : "");
					listView.setNoMoreData();
					return;
				}
				callback.onNewData(list, hasMore);
				if (list.getItems() == null || list.getItems().isEmpty()) {
					listView.setNoData();
				} else if (hasMore) {
					// The listener is set again after each page that has more data; it returns
					// false while a load is already running.
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public boolean onLoadMore() {
							if (loading) {
								return false;
							}
							listView.setLoadingMore();
							// Next pages pass force false, the same mode that reload(false) uses.
							load(false, false);
							return true;
						}
					});
				} else {
					listView.setNoMoreData();
				}
			}
		});
	}
}
