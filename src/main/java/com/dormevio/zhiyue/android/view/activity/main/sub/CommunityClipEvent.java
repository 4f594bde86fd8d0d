/*
 * Drives a community column's feed: load, refresh and loadMore ask the shared CardLinkFetcher for
 * cards, using the privacy flag, show type, data type, clip id, tag and user id from MainMeta.
 * Each callback first stops the loading indicators on the frame context and the view controller,
 * then hands the CardLink to CommunityClipListViewController. The view controller is built once in
 * the constructor and owns the list, so the other methods only forward to it. Results of screens
 * started from the list come back through onActivityResult, which tells them apart by the request
 * codes given to the constructor. ZhiyueEventTrace records the outcome of every fetch.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Feed event for a community column: posts with their comments, likes and shares, routed from the
 * card fetcher into the community list view controller. Results of the screens the posts open
 * (article, comments, sign-in, SNS binding, posting) come back through onActivityResult.
 */
public class CommunityClipEvent extends IMainFrameEvent {

	/**
	 * Log tag, used only when a first load is cancelled.
	 */
	private static final String TAG = "CommunityClipEvent";
	private final CommunityClipListViewController viewController;
	/**
	 * Request codes come from the caller, and onActivityResult matches results only against these
	 * values, so each must differ from the others outside the bind range checked there.
	 */
	private final int REQUEST_COMMUNITY_CLIP_FOR_VIEW;
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA;
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN;
	private final int REQUEST_COMMUNITY_CLIP_FOR_COMMENT;
	private final int REQUEST_COMMUNITY_CLIP_FOR_POST;
	private final CardLinkFetcher dataFetcher;
	private final MainFrameContext context;
	private final MainMeta metaData;

	public CommunityClipEvent(SlidingMenu sm, CardLinkFetcher dataFetcher, MainMeta metaData,
			MainFrameContext context, ViewGroup contentRoot, IMainFrameStatus frameStatus,
			int defaultTouchModel, int headLineTouchModel, int requestForView, int requestForBindSina,
			int requestForBindQQWeibo, int requestForBindRenren, int requestForComment,
			int requestForLogin, int requestForPost) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		REQUEST_COMMUNITY_CLIP_FOR_VIEW = requestForView;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = requestForBindSina;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = requestForBindRenren;
		REQUEST_COMMUNITY_CLIP_FOR_COMMENT = requestForComment;
		REQUEST_COMMUNITY_CLIP_FOR_POST = requestForPost;
		// The controller receives every request code, including the QQ Weibo bind and login codes
		// that this class does not keep, and it also gets a reference to this event.
		viewController = new CommunityClipListViewController(context, metaData, sm, this, frameStatus,
				contentRoot, defaultTouchModel, headLineTouchModel, requestForView, requestForBindSina,
				requestForBindQQWeibo, requestForBindRenren, requestForComment, requestForLogin);
	}

	/**
	 * Result codes of the article screen: 2 the post was deleted, 3 its author blocked, 4 both,
	 * 5 its comments changed. A changed comment list comes as an id into ZhiyueBundle.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_VIEW) {
			switch (resultCode) {
			case ArticleActivityFrame.DELETED:
				viewController.onActivityResultContribDeleted();
				break;
			case ArticleActivityFrame.BLOCK_USER:
				viewController.onActivityResultUserBlocked();
				break;
			case ArticleActivityFrame.BOTH_DELETED_BLOCKE_USER:
				viewController.onActivityResultBothDeleteAndUserBlocked();
				break;
			case ArticleActivityFrame.COMMENTED:
				// The article screen uses upper-case extra keys, unlike the comment screen below,
				// and the controller is still told that nothing else changed.
				updateComment(data, "BUNDLE_COMMENT_LIST", "ARTICLE_ID", "BUNDLE_COMMENT_COUNT");
				viewController.onActivityResultNoChanged();
				break;
			default:
				viewController.onActivityResultNoChanged();
				break;
			}
		} else if (requestCode >= REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA
				&& requestCode <= REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN) {
			// Any request code from the Sina bind code to the Renren bind code inclusive lands
			// here. For example, with Sina 10 and Renren 12, a result for code 11 is also treated
			// as an SNS binding result.
			viewController.onActivityResultBindSnsForShare(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_COMMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// Comments are refreshed only when the comment screen returns RESULT_OK, and its
				// extras use lower-case keys.
				updateComment(data, "bundle_comment_list", "article_id", "bundle_comment_count");
			}
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_POST) {
			if (resultCode == Activity.RESULT_OK) {
				// Passing false takes the fetching branch of refresh, so a successful post
				// triggers a remote reload rather than only a refreshing state.
				refresh(false);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void updateComment(Intent data, String listKey, String idKey, String countKey) {
		// Without an Intent there are no extras to read, so the list stays as it is.
		if (data == null)
			return;
		// The extra holds only a long key into ZhiyueBundle. A missing extra gives 0L, and
		// whatever peek returns for that key is cast unchecked to a comment list.
		List<ArticleComment> comments = (List<ArticleComment>) ZhiyueBundle.getInstance()
				.peek(data.getLongExtra(listKey, 0L));
		// An empty or absent list leaves the row untouched. The count extra defaults to the list
		// size, so three comments and no count extra pass 3.
		if (comments != null && comments.size() > 0) {
			viewController.updateComment(data.getStringExtra(idKey), comments,
					data.getIntExtra(countKey, comments.size()));
		}
	}

	@Override
	public void destroy(boolean sameShowType) {
		// The refresh and load-more indicators are stopped before clear, so the controller is not
		// left in either state once its content is cleared.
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
		viewController.notifyDataSetChanged();
	}

	@Override
	public void loadMore() {
		// This onBeginLoading is paired with onEndLoading in both onCancelled and handle, so every
		// way the fetch ends releases it.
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
						viewController.onLoadMoreComplete();
						context.onEndLoading();
						if (ex == null) {
							if (result != null) {
								// Only a positive start index updates the list, with false as the
								// last flag where load and refresh pass true. For example,
								// startIndex 20 passes the cards on, while 0 leaves the list
								// unchanged but is still recorded as success.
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
							// A failure always records the detail stat, but the user sees a notice
							// only when the exception carries a non-blank message.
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
		// The list enters its refreshing state before the fetch, and both handle and onCancelled
		// undo it with onRefreshComplete.
		viewController.setRefreshingView();
		context.onBeginLoading();
		// remote is passed through unchanged, whereas refresh always calls loadNewRemote.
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
								// The clip's badge is cleared 10 ms later through a Handler on the
								// looper of the thread running handle, not inside this callback.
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
								// Returning here skips the empty-list fallback below, which only
								// failures and null results reach.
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
						// After a failure or a null result the list is given an empty CardLink for
						// this clip, replacing what it showed.
						viewController.setData(new CardLink(metaData.getClipId()), metaData.getShowType());
					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {
		if (menualRefresh) {
			// A manual refresh only switches the list into its refreshing state, and this method
			// starts no fetch in that case.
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
							context.onEndLoading();
							viewController.onRefreshComplete();
							if (ex == null) {
								if (result != null) {
									// A refresh always keeps the attached list and passes the true
									// flag. Unlike load, it clears the badge at once rather than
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
								// Unlike load, a failed refresh leaves the current list content in
								// place.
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
