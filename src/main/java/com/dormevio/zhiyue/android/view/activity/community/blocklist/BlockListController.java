/*
 * Drives the blocked-user list screen: it wires a BlockListAdapter into a LoadMoreListView, loads
 * data through AuthBlockList and keeps the list footer in step with the results. It starts from
 * the blocked users cached in the model's contrib managers, and queries remote-first only when
 * that cache is null. Pull-to-refresh reloads from the remote source and the footer's load-more
 * fetches the next page. Both report to the shared LoaderCallback, which toggles the loading
 * indicators and replaces the adapter data.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class BlockListController {
	final Activity activity;
	final RefreshView refreshview;
	final LoadMoreListView listView;
	final ZhiyueModel zhiyueModel;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	final AuthBlockList blockListLoader;
	final BlockListAdapter adapter;
	/**
	 * One callback instance serves the initial, refresh and load-more queries, so every result
	 * goes through the same handle path.
	 */
	final LoaderCallback loaderCallback= new LoaderCallback();
	final RefreshListener refreshListener= new RefreshListener();

	public BlockListController(Activity activity, RefreshView refreshview,
			LoadMoreListView listView) {
		this.activity = activity;
		this.refreshview = refreshview;
		this.listView = listView;

		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		this.zhiyueModel = app.getZhiyueModel();
		this.imageFetcher = app.createScopedImageFetcher();
		this.inflater = activity.getLayoutInflater();

		blockListLoader = new AuthBlockList(zhiyueModel);
		List<BlockedUser> blockedUsers= zhiyueModel.getContribManagers().getBlockedUser();
		adapter = new BlockListAdapter(activity, zhiyueModel, imageFetcher,
				inflater, blockedUsers);

		// A null cache means nothing is stored locally. The adapter tolerates the null list, and
		// the footer shows no data until the query's handle resets it.
		if (blockedUsers == null) {
			// 如果本地没有数据，显示加载中
			blockListLoader.queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, loaderCallback);
		}

		listView.setAdapter(adapter);
		resetFooter(blockedUsers);
		listView.setOnRefreshListener(refreshListener);

		refreshview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Tapping the refresh view puts both it and the list into the refreshing state.
				BlockListController.this.refreshview.setRefreshing();
				BlockListController.this.listView.setRefreshing();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

	}

	/**
	 * Null and empty lists both show the no-data footer. A non-empty list shows load-more or
	 * no-more depending on the model's hasMoreBlockedUser flag, not on the list passed in.
	 */
	private void resetFooter(final List<BlockedUser> list) {
		if (list != null) {
			if (list.size() == 0) {
				// 没有数据的情况
				listView.setNoData();
			} else {
				// Footer读取model元数据
				boolean hasMore= zhiyueModel.getContribManagers().hasMoreBlockedUser();
				if (hasMore) {
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
	
						@Override
						public boolean onLoadMore() {
							boolean actionTrigger = false;
							// Starts a page query only when no refresh or load-more is running,
							// and returns whether one was started.
							if (!listView.isRefreshing()
									&& !listView.isLoadingMore()) {
								actionTrigger = true;
								blockListLoader.queryMoreBlockedUsers(loaderCallback);
							}
							return actionTrigger;
						}
	
					});
				} else {
					listView.setNoMoreData();
				}
			}
		} else {
			listView.setNoData();
		}
	}

	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A refresh that arrives during a load-more is dropped and its spinner closed at once,
			// so a remote reload is not started on top of a page query.
			if (!listView.isLoadingMore()) {
				blockListLoader.queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType.REMOTE, loaderCallback);
			} else {
				listView.onRefreshComplete();
			}
		}
	}

	private class LoaderCallback implements AuthBlockList.QueryCallback {
		@Override
		public void beginQuery() {
			// Runs when a query starts and shows the loading state on both views.
			refreshview.setRefreshing();
			listView.setLoadingData();
		}

		@Override
		public void handle(AuthBlockList.QueryResult result) {
			listView.onRefreshComplete();
			refreshview.setNotRefreshing();

			// A result is applied only when there is no exception and the user list is not null.
			// Otherwise the current rows stay and "加载失败" (load failed) is shown.
			if (result.e == null && result.users != null) {
				adapter.resetData(result.users);
				resetFooter(result.users);
			} else {
				Notice.notice(activity, "加载失败");
			}
		}
	}
}
