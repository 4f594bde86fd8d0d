/*
 * Drives a second-hand listing screen: it inflates a layout holding a load-more list, feeds card
 * data to SecondHandViewAdapter, and puts the inflated view into the given parent container.
 * Pull-to-refresh and load-more requests are forwarded to the frame event interface. Completion
 * calls reset the list footer from the adapter's card data and reattach the refresh listener.
 * Scrolling the list pauses or resumes the adapter's headline carousel. Item and headline clicks
 * record a statistics tag, open the article, and commit a view stamp.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.second_hand.SecondHandPortalData;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.SecondHandHeadLineController;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.IOException;

public class SecondHandViewController {

	static final String TAG = "SecondHandViewController";

	final MainMeta metaData;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	final MainFrameContext context;
	final SecondHandViewAdapter listAdapter;
	final LoadMoreListView listView;
	final ViewGroup viewParent;

	private final View view;

	/**
	 * A pull that starts while a load-more is running is ended at once through onRefreshComplete,
	 * so a refresh and a load-more never run together from this listener.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!listView.isLoadingMore()) {
				frameEvent.refresh(false);
			} else {
				onRefreshComplete();
			}
		}
	};

	public SecondHandViewController(MainFrameContext context,
			MainMeta metaData, IMainFrameEvent frameEvent,
			IMainFrameStatus frameStatus, ViewGroup viewParent) {
		this.context = context;
		this.metaData = metaData;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;

		// Inflated with no parent; the view is attached to viewParent only later, in setData.
		view = context.getInflater().inflate(R.layout.secondhand_main, null);

		listView = (LoadMoreListView) view.findViewById(R.id.maFin_list);

		listView.setNoDataText("暂无内容");

		listAdapter = new SecondHandViewAdapter(context, frameEvent,
				new SecondHandHeadLineListerner(), this, metaData);

		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// With the first visible row at index 0 or 1 the headline keeps running; from
				// index 2 onward it is paused.
				if (firstVisibleItem > 1) {
					listAdapter.pauseHeadLine();
				} else {
					listAdapter.resumeHeadLine();
				}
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
		// Removes the refresh listener so that this programmatic refresh does not fire onRefresh
		// and call frameEvent.refresh; onRefreshComplete restores it.
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
		setRefreshing();
	}

	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Clears the frame's refreshing flag, hides the indicator and reattaches refreshListener,
	 * which setRefreshingView may have removed.
	 */
	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	public void pauseHeadLine() {
		if (null != listAdapter) {
			listAdapter.pauseHeadLine();
		}
	}

	public void resumeHeadLine() {
		if (null != listAdapter) {
			listAdapter.resumeHeadLine();
		}
	}

	/**
	 * The footer state is worked out again from whatever card data the adapter now holds.
	 */
	public void onLoadMoreComplete() {
		resetFooter(listAdapter.getCardData());
	}

	public void notifyDataSetChanged() {
		resetFooter(listAdapter.getCardData());
		listAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(CardLink link, CardLink.ShowType showType,
			boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(, , )");
		resetListData(link);
		listAdapter.notifyDataSetChanged();
		// When goTop is true, link must not be null, because atomSize is called on it; an empty
		// link never scrolls.
		if (goTop && link.atomSize() > 0) {
			listView.getRefreshableView().setSelection(0);
		}
	}

	public void clear(boolean sameShowType) {
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(listView);
		listAdapter.clear();
		// With the same show type the view stays attached and only the footer goes to no-data;
		// otherwise the parent is emptied, so a later setData must add the view back.
		if (sameShowType) {
			resetFooter(null);
		} else {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	/**
	 * Any other child of viewParent is removed before this controller's view is added to fill it.
	 */
	public void setData(CardLink link, CardLink.ShowType showType) {
		Log.d(TAG, "setData()");
		resetListData(link);
		listView.setAdapter(listAdapter);
		viewParent.destroyDrawingCache();
		viewParent.removeAllViews();
		viewParent.addView(view, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	public void setPortalData(SecondHandPortalData clip) {
		listAdapter.setPortalData(clip, metaData.getClipId());
	}

	public void updateLastUpdateTime(String clipId) {
		// A blank clipId skips both storing the time and updating the label.
		if (StringUtils.isNotBlank(clipId)) {
			LastUpdateTime lastUpdateTime = new LastUpdateTime(clipId,
					System.currentTimeMillis());
			context.getApplication().restoreLastUpdateTimes(lastUpdateTime);
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					lastUpdateTime.toString());
		}
	}

	private void createDialog(final String title, final String itemId,
			final String clipId) {
		// On confirm, the item is deleted through CardLinkDeleter, and the callback builds its
		// notice starting from the failure text.
		CuttDialog.createDeleteDialog(context.getContext(),
				context.getInflater(),
				context.getContext().getString(R.string.ask_article_delete),
				title, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						new CardLinkDeleter(context.getZhiyueModel(), itemId)
								.delete(new CardLinkDeleter.Callback() {

									@Override
									public void handle(Exception e,
											ActionMessage message) {
										String notice = context
												.getContext()
												.getString(
														R.string.card_link_delete_fail);
										if (null != message) {
											// A code of 0 counts as success: the atom is removed
											// from the adapter's data and the stored clip is
											// dropped. An IOException only adds its message to the
											// success notice, and the list is still refreshed.
											if (message.getCode() == 0) {
												notice = context
														.getContext()
														.getString(
																R.string.card_link_delete_success);
												if (listAdapter.getCardData() != null) {
													listAdapter
															.getCardData()
															.removeAtom(itemId);
												}

												try {
													context.getZhiyueModel()
															.getClipManager()
															.removeStoredClip(
																	null,
																	clipId,
																	null);
												} catch (IOException e1) {
													notice += ":"
															+ e1.getMessage();
												}
												listAdapter
														.notifyDataSetChanged();
											} else if (null != message
													.getMessage()) {
												notice += ":"
														+ message.getMessage();
											}
										} else if (null != e) {
											notice += ":" + e.getMessage();
										}

										Notice.notice(context.getContext(),
												notice);
									}
								});
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	/**
	 * Also reattaches refreshListener, so setting new data ends any listener removal made by
	 * setRefreshingView.
	 */
	private void resetListData(CardLink link) {
		listAdapter.setData(link);
		listView.setOnRefreshListener(refreshListener);
		resetFooter(link);
	}

	public void onListItemClick(int position) {
		// When the adapter has a headline, it takes the first row, so the list position is shifted
		// down by one to get the adapter index.
		if (listAdapter.hasHeadLine()) {
			position -= 1;
		}
		CardMetaAtom atom = listAdapter.getCardMetaAtomByPosition(position);
		if (atom != null) {
			if (listAdapter.hasHeadLine()) {
				// Example: with a headline, a click on list position 3 becomes index 2, and the
				// view type is read at index 3. Type 2 marks a top item, tagged "article_top" with
				// the clip's item id; other items are tagged "cl_list" with the article id.
				if (position >= 0
						&& listAdapter.getItemViewType(position + 1) == 2) {// top item
					ZhiyueApplication.instance
							.getDataStatistic()
							.setCurrentCl(
									"article_top",
									atom.getClip().getMeta().getItemId());
				} else {
					ZhiyueApplication.instance
							.getDataStatistic()
							.setCurrentCl(
									"cl_list",
									atom.getArticle().getItemId());
				}
			} else {
				if (listAdapter.getItemViewType(position) == 2) {
					ZhiyueApplication.instance
							.getDataStatistic()
							.setCurrentCl(
									"article_top",
									atom.getClip().getMeta().getItemId());
				} else {
					ZhiyueApplication.instance
							.getDataStatistic()
							.setCurrentCl(
									"cl_list",
									atom.getArticle().getItemId());
				}
			}
			frameEvent.gotoArticle(atom);
			// The stamp uses position + 1, a 1-based index that, when a headline is present,
			// matches the original list position.
			ViewArticleCommiter.ViewArticleStamp stamp = IMainFrameEvent
					.buildItemStamp(atom.getArticleId(), metaData,
							atom.isPin(), listAdapter.getPinItemCount(),
							position + 1,
							ViewArticleCommiter.getCatByArticle(atom.getArticle()));
			stamp.template = ViewArticleCommiter.TemplateType.SECOND_HAND;
			StatisticalUtil.articleViewCommit(stamp);
		}
	}

	/**
	 * A null link or one of size 0 shows no-data, a link with noMore shows the no-more footer, and
	 * any other link installs a load-more listener.
	 */
	private void resetFooter(CardLink link) {
		Log.d(TAG, "resetFooter");
		if (link != null) {
			if (link.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");
				listView.setNoData();
			} else if (link.noMore()) {
				Log.d(TAG, "resetFooter setNoMoreData()");
				listView.setNoMoreData();
			} else {
				Log.d(TAG, "resetFooter setMore()");
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						boolean result = false;

						// A load-more starts only when neither the frame header, the list refresh
						// nor another load-more is busy; otherwise it returns false and nothing is
						// requested.
						if (!frameStatus.headRefreshing()
								&& !listView.isRefreshing()
								&& !listView.isLoadingMore()) {
							frameEvent.loadMore();
							result = true;
						}

						return result;
					}
				});
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");
			listView.setNoData();
		}
	}

	/**
	 * Receives events from the headline pager; only clicks are handled.
	 */
	private class SecondHandHeadLineListerner implements SecondHandHeadLineController.Listerner {

		@Override
		public void onPageScrollStateChanged(int state, int currentPosition) {
		}

		@Override
		public void onPageClick(CardMetaAtom atom, int position) {
			frameEvent.gotoArticle(atom);
			// The headline stamp uses the clip id of this screen's metadata and a 1-based page
			// position.
			StatisticalUtil.articleViewCommit(ViewArticleCommiter
					.buildHeadLineArticleStamp(metaData.getClipId(),
							atom.getArticleId(), position + 1,
							ViewArticleCommiter.getCatByArticle(atom.getArticle())));
			// If both the current sq value and SQ_ARGS are non-blank, SQ_ARGS is recorded as the
			// "cl_pic" value; otherwise the article's clip id is used.
			if (!StringUtils
					.isBlank(ZhiyueApplication.instance.getDataStatistic()
							.getCurrentSq())
					&& !StringUtils
							.isBlank(ZhiyueApplication.instance
									.getDataStatistic().SQ_ARGS)) {
				ZhiyueApplication.instance.getDataStatistic().setCurrentCl(
						"cl_pic",
						ZhiyueApplication.instance.getDataStatistic().SQ_ARGS);
			} else {
				ZhiyueApplication.instance.getDataStatistic().setCurrentCl(
						"cl_pic",
						atom.getArticle().getClipId());
			}
		}
	}

}
