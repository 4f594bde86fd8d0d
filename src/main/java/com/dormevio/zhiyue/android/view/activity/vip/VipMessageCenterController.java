/*
 * Drives the three message-center lists for one user, each keyed by its type string in listViews,
 * adapters and loaded. The constructor builds one adapter per list, all sharing one image fetcher,
 * reply view and audio map, and hooks pull-to-refresh to loadNew for that list's type. setType
 * shows only the chosen list and loads it the first time it is shown. loadNew and loadMore both
 * run on GenericAsyncTask and report to a ListCallback bound to their type, which fills that
 * type's adapter and sets its footer.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.MessageManager;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心的三个列表: 全部("-1")、评论("3")、推送("10")。每种类型一个列表和adapter,
 * 第一次切换到某种类型时加载, 下拉刷新重新加载, 滚到底部加载下一页。
 */
public class VipMessageCenterController {

	static final String TYPE_ALL = "-1";
	static final String TYPE_COMMENT = "3";
	static final String TYPE_PUSH = "10";

	final Activity activity;
	final MessageManager messageManager;
	final ProgressBar progressBar;
	final Map<String, LoadMoreListView> listViews = new HashMap<String, LoadMoreListView>();
	final Map<String, VipMessageCenterAdapter> adapters = new HashMap<String, VipMessageCenterAdapter>();
	/**
	 * Holds an entry only after a load for that type has succeeded.
	 */
	final Map<String, Boolean> loaded = new HashMap<String, Boolean>();
	String type;

	public VipMessageCenterController(ZhiyueApplication application, Activity activity, String userId,
			LoadMoreListView listViewAll, LoadMoreListView listViewComment, LoadMoreListView listViewPush,
			CommentInputViewV2 commentReservedView, ProgressBar progressBar, AudioPlayMap audioPlayMap,
			VipMessageCenterAdapter.OnReplyClickListener replyClickListener,
			VipMessageCenterAdapter.OnActivityCallback activityCallback) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.messageManager = application.getZhiyueModel().getMessageManagers().grabManager(userId);
		// Created once here and shared by all three adapters.
		ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
		addList(TYPE_ALL, listViewAll, application, imageFetcher, commentReservedView, audioPlayMap, replyClickListener,
				activityCallback);
		addList(TYPE_COMMENT, listViewComment, application, imageFetcher, commentReservedView, audioPlayMap,
				replyClickListener, activityCallback);
		addList(TYPE_PUSH, listViewPush, application, imageFetcher, commentReservedView, audioPlayMap,
				replyClickListener, activityCallback);
	}

	private void addList(final String type, LoadMoreListView listView, ZhiyueApplication application,
			ZhiyueScopedImageFetcher imageFetcher, CommentInputViewV2 commentReservedView, AudioPlayMap audioPlayMap,
			VipMessageCenterAdapter.OnReplyClickListener replyClickListener,
			VipMessageCenterAdapter.OnActivityCallback activityCallback) {
		VipMessageCenterAdapter adapter = new VipMessageCenterAdapter(listView, new ArrayList<Message>(), activity,
				imageFetcher, application, commentReservedView, audioPlayMap, replyClickListener, activityCallback);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The captured type makes each list refresh only its own type.
				loadNew(type);
			}
		});
		listViews.put(type, listView);
		adapters.put(type, adapter);
	}

	/**
	 * 显示某种类型的消息, 第一次显示时加载
	 */
	public void setType(String type) {
		this.type = type;
		// Every list other than the chosen one becomes GONE, so an unknown type hides all three.
		for (Map.Entry<String, LoadMoreListView> entry : listViews.entrySet()) {
			entry.getValue().setVisibility(StringUtils.equals(entry.getKey(), type) ? View.VISIBLE : View.GONE);
		}
		// Loads only on first show. A failed load leaves loaded unset, so showing the same type
		// again retries. Later refreshes come from pull-to-refresh, not from setType.
		if (listViews.containsKey(type) && !Boolean.TRUE.equals(loaded.get(type))) {
			loadNew(type);
		}
	}

	private void loadNew(final String type) {
		new GenericAsyncTask<Messages>() {
			@Override
			protected void query(Result result) throws Exception {
				// Always asks the server and starts the type's list over.
				result.result = messageManager.loadNew(type, ContentProviderTemplateMethod.ExcuteType.REMOTE);
			}
		}.setCallback(new ListCallback(type)).execute();
	}

	private void loadMore(final String type) {
		new GenericAsyncTask<Messages>() {
			@Override
			protected void query(Result result) throws Exception {
				// result gets the manager's whole list for the type after the next page is loaded,
				// so the adapter receives all pages, not just the new one.
				result.count = messageManager.loadMore(type);
				result.result = messageManager.getMessages(type);
			}
		}.setCallback(new ListCallback(type)).execute();
	}

	/**
	 * Bound to one type, so an answer for a type that is not currently shown still lands in that
	 * type's own list.
	 */
	class ListCallback implements GenericAsyncTask.Callback<Messages> {
		final String type;

		ListCallback(String type) {
			this.type = type;
		}

		@Override
		public void onBegin() {
			// progressBar may be null; it is then skipped both here and in handle.
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void handle(Exception e, Messages result, int count) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			final LoadMoreListView listView = listViews.get(type);
			listView.onRefreshComplete();
			// On error the list keeps its old contents and loaded stays unset.
			if (e != null) {
				Notice.noticeException(activity, e);
				listView.setNoMoreData();
				return;
			}
			loaded.put(type, true);
			// A null result or null items become an empty list, which shows the no-data footer.
			List<Message> items = result == null || result.getItems() == null ? new ArrayList<Message>()
					: result.getItems();
			adapters.get(type).setList(items);
			if (items.isEmpty()) {
				listView.setNoData();
			} else if (result.getNext() != null && !StringUtils.equals(result.getNext(), "-1")) {
				// Only null and "-1" end the list here; an empty next still shows the load-more
				// trigger.
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						listView.setLoadingMore();
						loadMore(type);
						return true;
					}
				});
			} else {
				listView.setNoMoreData();
			}
		}
	}
}
