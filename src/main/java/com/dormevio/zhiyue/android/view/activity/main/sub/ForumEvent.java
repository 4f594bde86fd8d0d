/*
 * Drives a forum column's feed: load, refresh and loadMore ask the CardLinkFetcher for cards,
 * using the clip id, tag, show type, data type, privacy flag and user id from MainMeta. Each
 * callback hands the resulting CardLink to ForumListViewController. Every fetch is bracketed by
 * onBeginLoading and onEndLoading on the frame context, and its refresh or load-more indicator
 * stops whatever the outcome. The controller is created once in the constructor, so the remaining
 * methods forward to it. ZhiyueEventTrace records each result as success, unknown error or
 * exception.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

/**
 * Feed event for the forum layouts (forum and trade forum): routes the card fetcher's results into
 * the forum list view controller.
 */
public class ForumEvent extends IMainFrameEvent {

	/**
	 * Log tag, used only when a first load is cancelled.
	 */
	private static final String TAG = "ForumEvent";
	private final ForumListViewController viewController;
	private final CardLinkFetcher dataFetcher;
	private final MainFrameContext context;
	private final MainMeta metaData;

	public ForumEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context,
			ViewGroup contentRoot, IMainFrameStatus frameStatus) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		// The controller is given this event along with the frame status and content root.
		viewController = new ForumListViewController(context, metaData, this, frameStatus, contentRoot);
	}

	@Override
	public void destroy(boolean sameShowType) {
		// Indicators are stopped before clear, and sameShowType is passed on unchanged.
		if (viewController.isRefreshing()) {
			viewController.onRefreshComplete();
		}
		if (viewController.isLoadingMore()) {
			viewController.onLoadMoreComplete();
		}
		viewController.clear(sameShowType);
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		context.gotoArticle(atom, metaData);
	}

	@Override
	public void pauseHeadLine() {
		viewController.pauseHeadLine();
	}

	@Override
	public void resumeHeadLine() {
		viewController.resumeHeadLine();
	}

	@Override
	public void onArticleStatChanged() {
		// Redraws the rows from the data the controller already holds; nothing is fetched here.
		viewController.notifyDataSetChanged();
	}

	@Override
	public void loadMore() {
		// Paired with onEndLoading in both onCancelled and handle, so the frame's loading state
		// ends however the fetch finishes.
		context.onBeginLoading();
		dataFetcher.loadMore(metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
						viewController.setLoadingData();
					}

					@Override
					public void onCancelled() {
						viewController.onLoadMoreComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
					}

					@Override
					public void handle(CardLink result, int startIndex, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						// Both indicators end before the result is examined, so they stop on
						// success, null result and exception alike.
						viewController.onLoadMoreComplete();
						context.onEndLoading();
						if (ex == null) {
							if (result != null) {
								// Only a positive start index updates the list, with the false
								// flag. With startIndex 0 the list stays unchanged, yet the load
								// is still recorded as success.
								if (startIndex > 0) {
									viewController.notifyDataSetChanged(result, metaData.getShowType(), false);
								}
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
							}
						} else {
							// The detail stat is always recorded, but a notice is shown only when
							// the exception message is non-blank.
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.noticeException(context.getContext(), ex);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
							}
						}
					}
				}, metaData.getUserId());
	}

	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// The refreshing state is set before the fetch, and both handle and onCancelled end it.
		viewController.setRefreshingView();
		context.onBeginLoading();
		dataFetcher.loadNew(remote, metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
						viewController.setLoadingData();
					}

					@Override
					public void onCancelled() {
						Log.d(TAG, "list:load:onCancelled()");
						viewController.onRefreshComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
					}

					@Override
					public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						viewController.onRefreshComplete();
						context.onEndLoading();
						if (ex == null) {
							if (result != null) {
								// The badge clear is posted 10 ms later through a Handler on the
								// looper of the thread running handle.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
									}
								}, 10);
								// With the same layout the list view is still attached, so only
								// its data is replaced.
								if (sameShowType) {
									viewController.notifyDataSetChanged(result, metaData.getShowType(), true);
								} else {
									viewController.setData(result, metaData.getShowType());
								}
								viewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
								// Returning skips the empty-list fallback meant for failures and
								// null results.
								return;
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
							}
						} else {
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.noticeException(context.getContext(), ex);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
							}
						}
						// After a failure or null result the list gets an empty CardLink for this
						// clip instead of keeping old rows.
						viewController.setData(new CardLink(metaData.getClipId()), metaData.getShowType());
					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {
		if (menualRefresh) {
			// A manual refresh only puts the list into its refreshing state, and no fetch starts
			// here.
			viewController.setRefreshing();
		} else {
			context.onBeginLoading();
			dataFetcher.loadNewRemote(metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
					metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

						@Override
						public void beforeLoad(CardLinkFetcher.Query currentQuery) {
							viewController.setLoadingData();
						}

						@Override
						public void onCancelled() {
							viewController.onRefreshComplete();
							context.onEndLoading();
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
						}

						@Override
						public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
							// Here the frame context ends loading before the controller's refresh
							// state, the reverse of load, and both run on every outcome.
							context.onEndLoading();
							viewController.onRefreshComplete();
							if (ex == null) {
								if (result != null) {
									// A successful refresh always keeps the list view and passes
									// the true flag, then clears the badge immediately rather than
									// after a delay.
									viewController.notifyDataSetChanged(result, metaData.getShowType(), true);
									viewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
									BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
								} else {
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
								}
							} else {
								// A failed refresh keeps the current list content, unlike a failed
								// load.
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
								if (StringUtils.isNotBlank(ex.getMessage())) {
									Notice.noticeException(context.getContext(), ex);
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + ex.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
								}
							}
						}
					}, metaData.getUserId());
		}
	}
}
