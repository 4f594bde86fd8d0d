/*
 * Builds a pull-to-refresh, load-more list, backs it with a ForumListViewAdapter, and places it in
 * a parent view group. Pull and load-more gestures go to the frame event object, and the loading
 * flag is reported through the frame status object. The adapter's CardLink decides the footer
 * state: no data, no more data, or a live load-more listener. The pull listener is removed by
 * setRefreshingView and put back by onRefreshComplete or resetListData, so a second pull cannot
 * start while a programmatic refresh runs. The headline carousel runs only while the list is
 * scrolled near its top.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.forum.ForumListViewAdapter;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ForumListViewController {
	final static String TAG = "ForumListViewController";
	final MainFrameContext context;
	final MainMeta metaData;
	final ForumListViewAdapter listAdapter;
	final LoadMoreListView listView;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	final ViewGroup viewParent;

	public ForumListViewController(MainFrameContext context,
								   MainMeta metaData, IMainFrameEvent frameEvent, IMainFrameStatus frameStatus,
								   ViewGroup viewParent) {
		this.context = context;
		this.metaData = metaData;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;

		// The list is inflated without a parent and stays detached until setData adds it to
		// viewParent.
		this.listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);
		listView.setNoDataText("暂无内容");
		this.listAdapter = new ForumListViewAdapter(context, frameEvent,
				new MainListHeadLineListerner(), metaData);

		// pause the headline carousel once it scrolls out of view
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Worked case: first visible row 0 or 1 resumes the carousel, while row 2 or
				// beyond pauses it.
				if (firstVisibleItem > 1)
					listAdapter.pauseHeadLine();
				else
					listAdapter.resumeHeadLine();
			}
		});
	}

	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();
	}

	public void setLoadingData() {
		listView.setLoadingData();
	}

	public void setRefreshingView() {
		// With the pull listener cleared, a pull during this refresh cannot fire another
		// frameEvent.refresh; onRefreshComplete or resetListData restores it.
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
		setRefreshing();
	}

	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// If a load-more is running, the pull ends at once instead of starting a second
			// request.
			if (!listView.isLoadingMore()) {
				frameEvent.refresh(false);
			} else {
				onRefreshComplete();
			}
		}
	};

	/**
	 * Clears the frame's refreshing flag before stopping the widget animation, then re-arms the
	 * pull listener removed by setRefreshingView.
	 */
	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	public void pauseHeadLine() {
		if (listAdapter != null) {
			listAdapter.pauseHeadLine();
		}
	}

	public void resumeHeadLine() {
		if (listAdapter != null) {
			listAdapter.resumeHeadLine();
		}
	}

	/**
	 * Rebuilds the footer from the adapter's current card data, which clears the widget's
	 * load-more state.
	 */
	public void onLoadMoreComplete() {
		CardLink cardLink = listAdapter.getCardData();
		resetFooter(cardLink);
	}

	public void notifyDataSetChanged() {
		resetFooter(listAdapter.getCardData());
		listAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(, , )");
		resetListData(cardLink);
		listAdapter.notifyDataSetChanged();
		// Scrolls to the first row only if there is at least one atom; for example, atomSize 0
		// leaves the scroll position as it is.
		if (goTop && cardLink.atomSize() > 0)
			listView.getRefreshableView().setSelection(0);
	}

	/**
	 * Stops pending image loads and recycles image views before the adapter is emptied.
	 */
	public void clear(final boolean sameShowType) {
		// cancel load
		context.getImageFetcher().cancelAll();

		// recycle
		ImageWorker.recycleImageViewChilds(listView);

		// clean adapter
		listAdapter.clear();

		// With the same show type the list stays attached and only its footer goes to no data;
		// otherwise the parent is emptied for a different view.
		if (sameShowType)
			resetFooter(null);
		else {
			// clean views
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	public void setData(CardLink cardLink, CardLink.ShowType showType) {
		Log.d(TAG, "setData()");
		resetListData(cardLink);

		// The parent is emptied before the list is added, so repeated calls never attach the list
		// twice.
		listView.setAdapter(listAdapter);

		(viewParent).destroyDrawingCache();
		(viewParent).removeAllViews();
		(viewParent).addView(listView,
				LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	public void updateLastUpdateTime(String clipId) {
		// A blank clip id skips both the stored update time and the label change.
		if (StringUtils.isNotBlank(clipId)) {
			LastUpdateTime lastUpdateTime = new LastUpdateTime(clipId,
					System.currentTimeMillis());
			context.getApplication().restoreLastUpdateTimes(lastUpdateTime);
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					lastUpdateTime.toString());
		}

	}

	private void resetListData(CardLink cardLink) {
		listAdapter.setData(cardLink);
		listView.setOnRefreshListener(refreshListener);
		resetFooter(cardLink);
	}

	/**
	 * Decision order: null or size 0 gives no data, noMore gives no more data, and anything else
	 * installs a load-more listener.
	 */
	private void resetFooter(CardLink cardLink) {
		Log.d(TAG, "resetFooter");
		if (cardLink != null) {
			if (cardLink.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");
				listView.setNoData();
			} else if (cardLink.noMore()) {
				Log.d(TAG, "resetFooter setNoMoreData()");
				listView.setNoMoreData();
			} else {
				Log.d(TAG, "resetFooter setMore()");
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						boolean loadMore = false;
						// Load-more starts only when no head refresh, pull refresh or load-more is
						// running; otherwise it returns false and frameEvent.loadMore is not
						// called.
						if (!frameStatus.headRefreshing()
								&& !listView.isRefreshing()
								&& !listView.isLoadingMore()) {
							loadMore = true;
							frameEvent.loadMore();
						}
						return loadMore;
					}
				});
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");
			listView.setNoData();
		}
	}

	private class MainListHeadLineListerner implements MainListHeadLine.Listerner {
		@Override
		public void onPageScrollStateChanged(int state, int currentPosition) {
		}

		@Override
		public void onPageClick(CardMetaAtom atom, int position) {
			frameEvent.gotoArticle(atom);
			// Position is zero-based, so the first headline page is recorded as rank 1.
			StatisticalUtil.articleViewCommit(ViewArticleCommiter
					.buildHeadLineArticleStamp(metaData.getClipId(),
							atom.getArticleId(), position + 1,
							ViewArticleCommiter.getCatByArticle(atom
									.getArticle())));
			// Tags the "cl_pic" source with SQ_ARGS only when that value and the current sq are
			// both non-blank; otherwise the article's own clip id is used.
			if(!StringUtils.isBlank(ZhiyueApplication.instance.getDataStatistic().getCurrentSq())
					&&!StringUtils.isBlank(ZhiyueApplication.instance.getDataStatistic().SQ_ARGS)){
				ZhiyueApplication.instance.getDataStatistic().setCurrentCl("cl_pic",ZhiyueApplication.instance.getDataStatistic().SQ_ARGS);
			}else{
				ZhiyueApplication.instance.getDataStatistic().setCurrentCl("cl_pic",atom.getArticle().getClipId());
			}
		}
	}

}
