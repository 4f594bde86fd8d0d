/*
 * Connects the card fetcher to MainCardViewController. load, refresh and loadMore each first tell
 * the controller that loading has started. Each then runs one fetcher query built from the same
 * MainMeta fields, and every callback ends the controller's loading state before it looks at the
 * result. A successful load hands the controller new data through setData. A successful refresh
 * passes it through notifyDataSetChanged with true, and load more with false. Failures are traced
 * and shown through noticeFailure.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.view.ViewGroup;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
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
 * Feed event for the card layout: one article a page, flipped through. Flipping down on the first
 * page refreshes, nearing the last page loads more.
 */
public class MainCardFrameEvent extends IMainFrameEvent {

	private final MainCardViewController viewController;
	private final CardLinkFetcher dataFetcher;
	private final MainFrameContext context;
	private final MainMeta metaData;

	public MainCardFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context,
			ViewGroup contentRoot, IMainFrameStatus frameStatus) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		// The controller is created here and owned by this event; destroy and onArticleStatChanged
		// only forward to it.
		viewController = new MainCardViewController(context, metaData, this, frameStatus, contentRoot);
	}

	@Override
	public void load(final boolean sameShowType, boolean remote) {
		viewController.onBeginLoading();
		dataFetcher.loadNew(remote, metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
					}

					@Override
					public void onCancelled() {
						viewController.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
					}

					@Override
					public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						viewController.onEndLoading();
						// Success needs both a missing exception and a non-null result; a null
						// result with no exception is reported as an unknown error.
						if (ex == null && result != null) {
							BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
							viewController.setData(result);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
							return;
						}
						noticeFailure(ex, trace, "load");
						// After a failed first load, the controller still gets data: an empty feed
						// for this clip.
						viewController.setData(new CardLink(metaData.getClipId()));
					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {
		// The card view has no pull animation, so a manual refresh fetches right away.
		viewController.onBeginLoading();
		dataFetcher.loadNewRemote(metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
					}

					@Override
					public void onCancelled() {
						viewController.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
					}

					@Override
					public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						viewController.onEndLoading();
						if (ex == null && result != null) {
							BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
							// On failure, refresh leaves the data already shown untouched, unlike
							// load.
							viewController.notifyDataSetChanged(result, true);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
						} else {
							noticeFailure(ex, trace, "refresh");
						}
					}
				}, metaData.getUserId());
	}

	@Override
	public void loadMore() {
		viewController.onBeginLoading();
		dataFetcher.loadMore(metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
					}

					@Override
					public void onCancelled() {
						viewController.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
					}

					@Override
					public void handle(CardLink result, int startIndex, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						viewController.onEndLoading();
						if (ex == null && result != null) {
							// Data is passed on only when startIndex > 0; a startIndex of 0
							// changes nothing on screen but is still traced as a success.
							if (startIndex > 0)
								viewController.notifyDataSetChanged(result, false);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
						} else {
							noticeFailure(ex, trace, "load more");
						}
					}
				}, metaData.getUserId());
	}

	/**
	 * A null exception is traced as an unknown error. An exception with a message is shown to the
	 * user and its message goes into the trace. An exception with a blank message is traced only,
	 * with no notice.
	 */
	private void noticeFailure(Exception ex, ContentProviderTemplateMethod.ExcuteTrace trace, String what) {
		if (ex == null) {
			ZhiyueEventTrace.feedLoadStat(context.getContext(), what + " unkwon error");
			ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
		} else {
			ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
			if (StringUtils.isNotBlank(ex.getMessage())) {
				Notice.noticeException(context.getContext(), ex);
				ZhiyueEventTrace.feedLoadStat(context.getContext(), what + " failed " + ex.getMessage());
			} else {
				ZhiyueEventTrace.feedLoadStat(context.getContext(), what + " failed, no exception msg");
			}
		}
	}

	@Override
	public void destroy(boolean sameShowType) {
		// sameShowType is passed on so the controller decides how much of the view to keep.
		viewController.clear(sameShowType);
	}

	@Override
	public void onArticleStatChanged() {
		// Redraws the current data without fetching, for example after an article's read state
		// changes.
		viewController.notifyDataSetChanged();
	}

	@Override
	public void pauseHeadLine() {
		// 卡片模式没有头条轮播
	}

	@Override
	public void resumeHeadLine() {
		// 卡片模式没有头条轮播
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		// The article is opened with this screen's MainMeta, so the detail screen knows which feed
		// it came from.
		context.gotoArticle(atom, metaData);
	}
}
