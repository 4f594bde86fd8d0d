/*
 * Runs a two-column waterfall feed that owns its MultiColumnListView and MainGridAdapter and keeps
 * the last result in cardLink. The scroll listener calls loadMore at the end of the list unless a
 * load more is running, the feed reports no more, or a head refresh is going on. load attaches the
 * grid to the content root. Each fetch is bracketed by the context's begin and end loading calls,
 * and results go through setData, which updates cardLink and the adapter together. destroy cancels
 * image work and drops the data, and removes views only when the layout changes.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.ViewGroup;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Feed event for the picture grid layouts (with or without titles): a two-column waterfall that
 * loads more when scrolled to its end.
 */
public class MainGridFrameEvent extends IMainFrameEvent {
	/**
	 * Handed to the adapter, which lays items out in this many columns.
	 */
	private static final int COLUMN_COUNT = 2;

	private final CardLinkFetcher dataFetcher;
	private final MainMeta metaData;
	private final MainFrameContext context;
	private final ViewGroup viewParent;
	private final IMainFrameStatus frameStatus;
	private final MultiColumnListView gridView;
	private final MainGridAdapter adapter;
	private CardLink cardLink;
	/**
	 * Set true in loadMore and false in both of its callbacks, so the scroll events that keep
	 * arriving at the bottom start only one fetch at a time.
	 */
	private boolean loadingMore = false;

	public MainGridFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context,
			ViewGroup contentRoot, IMainFrameStatus frameStatus, boolean needTitle) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		this.viewParent = contentRoot;
		this.frameStatus = frameStatus;
		this.adapter = new MainGridAdapter(context, metaData, COLUMN_COUNT, needTitle, this);
		this.gridView = new MultiColumnListView(context.getContext());
		this.gridView.setAdapter(adapter);
		this.gridView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 滑到底部时加载更多
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& cardLink != null && !cardLink.noMore() && !loadingMore
						&& !MainGridFrameEvent.this.frameStatus.headRefreshing()) {
					loadMore();
				}
			}
		});
	}

	private void attach() {
		// The grid is added only when it has no parent, so a repeated load keeps it in place;
		// removeAllViews first drops whatever layout the root held before.
		if (gridView.getParent() == null) {
			viewParent.removeAllViews();
			viewParent.addView(gridView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		}
	}

	/**
	 * Also stops the frame's refreshing indicator; the loadMore callbacks call only
	 * context.onEndLoading and leave that indicator alone.
	 */
	private void endLoading() {
		frameStatus.setRefreshing(false);
		context.onEndLoading();
	}

	@Override
	public void load(boolean sameShowType, boolean remote) {
		attach();
		context.onBeginLoading();
		dataFetcher.loadNew(remote, metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
					}

					@Override
					public void onCancelled() {
						endLoading();
					}

					@Override
					public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						endLoading();
						if (ex == null && result != null) {
							BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
							setData(result);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
							return;
						}
						noticeFailure(ex, "load");
						// After a failed first load, the grid is shown with an empty feed for this
						// clip, which also keeps onScroll from loading more.
						setData(new CardLink(metaData.getClipId()));
					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {
		// 网格没有下拉刷新动画，直接从网络取新数据
		context.onBeginLoading();
		dataFetcher.loadNewRemote(metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
					}

					@Override
					public void onCancelled() {
						endLoading();
					}

					@Override
					public void handle(CardLink result, int total, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						endLoading();
						if (ex == null && result != null) {
							BadgeBroadcast.clearAppClip(context.context, metaData.getClipId());
							// Refresh replaces the whole feed on success and keeps the current one
							// on failure.
							setData(result);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
						} else {
							noticeFailure(ex, "refresh");
						}
					}
				}, metaData.getUserId());
	}

	@Override
	public void loadMore() {
		// Set before the fetch starts, so scroll events that arrive during it are ignored.
		loadingMore = true;
		context.onBeginLoading();
		dataFetcher.loadMore(metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query currentQuery) {
					}

					@Override
					public void onCancelled() {
						loadingMore = false;
						context.onEndLoading();
					}

					@Override
					public void handle(CardLink result, int startIndex, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex) {
						loadingMore = false;
						context.onEndLoading();
						if (ex == null && result != null) {
							// Only a result with startIndex > 0 updates the grid; with 0 the grid
							// stays as it was.
							if (startIndex > 0)
								setData(result);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
						} else {
							noticeFailure(ex, "load more");
						}
					}
				}, metaData.getUserId());
	}

	private void setData(CardLink result) {
		// cardLink is what onScroll reads noMore from, so it must always match what the adapter
		// holds.
		cardLink = result;
		adapter.setData(result);
		adapter.notifyDataSetChanged();
	}

	private void noticeFailure(Exception ex, String what) {
		// Only an exception with a message is shown to the user; a null or blank one is traced as
		// an unknown error.
		if (ex != null && StringUtils.isNotBlank(ex.getMessage())) {
			Notice.noticeException(context.getContext(), ex);
			ZhiyueEventTrace.feedLoadStat(context.getContext(), what + " failed " + ex.getMessage());
		} else {
			ZhiyueEventTrace.feedLoadStat(context.getContext(), what + " unkwon error");
		}
	}

	@Override
	public void destroy(boolean sameShowType) {
		// Pending image fetches are cancelled before the grid's image views are recycled.
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(gridView);
		// With cardLink null, onScroll will not load more until the next result arrives.
		cardLink = null;
		adapter.clear();
		// With the same show type, the grid stays in the root, so the next load's attach finds it
		// attached and reuses it.
		if (!sameShowType) {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	@Override
	public void onArticleStatChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void pauseHeadLine() {
		// 网格没有头条轮播
	}

	@Override
	public void resumeHeadLine() {
		// 网格没有头条轮播
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		context.gotoArticle(atom, metaData);
	}
}
