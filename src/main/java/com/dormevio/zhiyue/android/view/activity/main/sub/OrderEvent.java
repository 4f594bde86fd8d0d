/*
 * Loads a shop column's shops for its clip id and tag through OrderAsyncTask and shows them in an
 * OrderListViewController. load fetches the first page, from the server or not as the caller asks,
 * and refresh always fetches it from the server. loadMore appends the next page after the data
 * already shown. Each request brackets its work with the frame context's onBeginLoading and
 * onEndLoading. On success the column's badge is cleared and a trace event is logged; each failure
 * goes through noticeFailure.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.view.ViewGroup;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

import java.util.ArrayList;

/**
 * Feed event for a shop (order) column: the column's shops for the chosen tag, in the order list
 * view controller.
 */
public class OrderEvent extends IMainFrameEvent {

	private final MainMeta metaData;
	private final MainFrameContext context;
	/**
	 * The controller gets this event as its frame event, so its pull and load-more listeners call
	 * back into refresh and loadMore here.
	 */
	private final OrderListViewController viewController;

	public OrderEvent(MainMeta metaData, MainFrameContext context, ViewGroup contentRoot,
			IMainFrameStatus frameStatus) {
		this.metaData = metaData;
		this.context = context;
		this.viewController = new OrderListViewController(context, metaData, this, frameStatus, contentRoot);
	}

	/**
	 * sameShowType keeps the list attached and only swaps its data, scrolling to the top.
	 * Otherwise setData attaches the list again. A failed load sets an empty list, so the footer
	 * shows no data.
	 */
	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// Taking the pull listener off stops a second fetch while this one runs. onRefreshComplete
		// in handle puts it back.
		viewController.setRefreshingView();
		context.onBeginLoading();
		new OrderAsyncTask(context.getZhiyueModel()).loadNewShops(metaData.getClipId(), metaData.getTag(),
				remote, new OrderAsyncTask.DefinedOrderListCallback() {

					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
						viewController.onRefreshComplete();
						context.onEndLoading();
						if (e == null && result != null) {
							BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
							if (sameShowType)
								viewController.notifyDataSetChanged(result, hasMore, true);
							else
								viewController.setData(result, hasMore);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
							return;
						}
						noticeFailure(e, "load");
						viewController.setData(new OrderItemMetas(new ArrayList<OrderItemMeta>(0)), false);
					}
				});
	}

	/**
	 * A manual refresh only puts the list into its refreshing state and returns without fetching.
	 * An automatic refresh always goes to the server.
	 */
	@Override
	public void refresh(boolean menualRefresh) {
		if (menualRefresh) {
			viewController.setRefreshing();
			return;
		}
		context.onBeginLoading();
		new OrderAsyncTask(context.getZhiyueModel()).loadNewShops(metaData.getClipId(), metaData.getTag(),
				true, new OrderAsyncTask.DefinedOrderListCallback() {

					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
						viewController.onRefreshComplete();
						context.onEndLoading();
						// The refreshed first page replaces the list, and the view scrolls to the
						// top when it has rows.
						if (e == null && result != null) {
							BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
							viewController.notifyDataSetChanged(result, hasMore, true);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
						} else {
							// A failed refresh keeps the shops already shown.
							noticeFailure(e, "refresh");
						}
					}
				});
	}

	/**
	 * The shops shown so far are passed in so the task can continue after them. The list's refresh
	 * state is not touched here.
	 */
	@Override
	public void loadMore() {
		context.onBeginLoading();
		new OrderAsyncTask(context.getZhiyueModel()).loadMoreShops(metaData.getClipId(), metaData.getTag(),
				viewController.getData(), new OrderAsyncTask.DefinedOrderListCallback() {

					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
						context.onEndLoading();
						if (e == null && result != null) {
							// goTop is false, so the reader's scroll position is kept after the
							// new rows are added.
							viewController.notifyDataSetChanged(result, hasMore, false);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
						} else {
							// The footer is reset from the existing data, so the load-more row can
							// be used again.
							viewController.onLoadMoreComplete();
							noticeFailure(e, "load more");
						}
					}
				});
	}

	/**
	 * The user sees a notice only when the exception has a non-blank message. A null error with a
	 * null result is only traced, for example as "load unkwon error".
	 */
	private void noticeFailure(Exception e, String what) {
		if (e != null && StringUtils.isNotBlank(e.getMessage())) {
			Notice.noticeException(context.getContext(), e);
			ZhiyueEventTrace.feedLoadStat(context.getContext(), what + " failed " + e.getMessage());
		} else {
			ZhiyueEventTrace.feedLoadStat(context.getContext(), what + " unkwon error");
		}
	}

	@Override
	public void destroy(boolean sameShowType) {
		// Pending refresh and load-more indicators are ended first, so a view kept for the same
		// show type is not left spinning.
		if (viewController.isRefreshing()) {
			viewController.onRefreshComplete();
		}
		if (viewController.isLoadingMore()) {
			viewController.onLoadMoreComplete();
		}
		viewController.clear(sameShowType);
	}

	/**
	 * Reloads from the server without the pull spinner, since refresh(false) skips the manual
	 * path.
	 */
	@Override
	public void onArticleStatChanged() {
		// 新建或修改了店铺，重新加载列表
		refresh(false);
	}

	@Override
	public void pauseHeadLine() {
		// 店铺列表没有头条轮播
	}

	@Override
	public void resumeHeadLine() {
		// 店铺列表没有头条轮播
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		context.gotoArticle(atom, metaData);
	}
}
