/*
 * Shows a coupon column as a load-more list of the coupons for the column's clip and tag. One
 * LoadMoreListView is inflated in the constructor and reused. The GenericLoadMoreListController
 * over it is created on the first load and kept afterwards, and its load callbacks run query,
 * which fetches a page through the coupon clip manager on a GenericAsyncTask and feeds the items
 * back to the controller. Each row binds a CouponItemMeta and opens its detail screen with
 * REQUEST_VIEW_COUPON. Several frame calls do nothing until the controller exists.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerDetailCheckActivity;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Feed event for a coupon column: the column's coupons for the chosen tag. Tapping one opens its
 * detail, where it can be taken; the list reloads when the detail comes back.
 */
public class CouponEvent extends IMainFrameEvent {

	private final MainMeta metaData;
	private final MainFrameContext context;
	private final ViewGroup viewParent;
	private final IMainFrameStatus frameStatus;
	/**
	 * Request code for the detail screen; onActivityResult reloads the list only for this code.
	 */
	private final int REQUEST_VIEW_COUPON;
	private final LoadMoreListView listView;
	/**
	 * Null until the first load. destroy clears it but keeps the instance, so later loads reuse
	 * it.
	 */
	private GenericLoadMoreListController<CouponItemMeta> listController;

	public CouponEvent(SlidingMenu menu, MainMeta metaData, MainFrameContext context, ViewGroup viewParent,
			IMainFrameStatus frameStatus, int requestViewCoupon) {
		this.metaData = metaData;
		this.context = context;
		this.viewParent = viewParent;
		this.frameStatus = frameStatus;
		this.REQUEST_VIEW_COUPON = requestViewCoupon;
		// Inflated without a parent; load attaches it to viewParent when needed.
		this.listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
		this.listView.setNoDataText("暂无优惠券");
	}

	@Override
	public void load(boolean sameShowType, boolean remote) {
		// Attaching only when detached keeps the view in place across reloads. After destroy with
		// a new show type has emptied viewParent, getParent is null again and the list is
		// re-added.
		if (listView.getParent() == null) {
			viewParent.removeAllViews();
			viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		}
		if (listController == null) {
			// 列表控制器创建时即开始加载
			listController = new GenericLoadMoreListController<CouponItemMeta>((Activity) context.getContext(),
					R.layout.coupon_list_item_customer, listView, null, new SimpleSetViewCallBack<CouponItemMeta>() {
						@Override
						public void setData(View view, CouponItemMeta item) {
							bind(view, item);
						}
					}, new GenericLoadMoreListController.LoadCallBack() {
						@Override
						public void loadNew(boolean force) {
							// loadNew ignores force and always asks for the first page.
							query(true);
						}

						@Override
						public void loadMore(List<Object> datas) {
							// loadMore ignores the data already shown; the coupon clip manager
							// decides which page comes next.
							query(false);
						}
					});
		} else {
			// An existing controller reloads from scratch instead of being rebuilt.
			listController.reload(true);
		}
	}

	/**
	 * The coupon clip manager keeps the pages loaded so far; a new query starts again from the
	 * first page.
	 */
	private void query(final boolean isNew) {
		// Clip and tag are read when the query starts, so the badge cleared on success belongs to
		// the captured clip even if metaData changes meanwhile.
		final String clipId = metaData.getClipId();
		final String tagId = metaData.getTag();
		new GenericAsyncTask<CouponClipMetas>() {
			@Override
			protected void query(GenericAsyncTask<CouponClipMetas>.Result result) throws Exception {
				result.result = context.getZhiyueModel().getOrderManagers().getCouponClipManager()
						.queryCouponClip(clipId, tagId, isNew);
			}
		}.setCallback(new GenericAsyncTask.Callback<CouponClipMetas>() {
			@Override
			public void onBegin() {
				context.onBeginLoading();
			}

			@Override
			public void handle(Exception e, CouponClipMetas result, int count) {
				context.onEndLoading();
				// Every outcome stops the frame's loading state, the refreshing flag and the
				// controller's loading footer before any data is applied.
				frameStatus.setRefreshing(false);
				listController.destoryLoading();
				if (e == null && result != null) {
					// Only a first-page result clears the clip's badge.
					if (isNew)
						BadgeBroadcast.clearAppClip(context.context, clipId);
					listController.setData(result.getItems());
					// A null or empty item list shows the no-data text; otherwise the footer
					// offers more pages only when hasMore is true.
					if (result.getItems() == null || result.getItems().size() == 0)
						listController.setNoData("暂无优惠券");
					else
						listController.resetFooter(result.hasMore());
				} else {
					// A null result without an exception also lands here. It shows no notice and,
					// like any failure, calls resetFooter(false).
					if (e != null && StringUtils.isNotBlank(e.getMessage()))
						Notice.noticeException(context.getContext(), e);
					listController.resetFooter(false);
				}
			}
		}).execute();
	}

	private void bind(View view, final CouponItemMeta item) {
		// A null item leaves the row as inflated.
		if (item == null)
			return;
		// Rows always show the not-expired state with the used mark hidden, whatever the item
		// holds.
		view.findViewById(R.id.not_expired).setVisibility(View.VISIBLE);
		view.findViewById(R.id.expired).setVisibility(View.GONE);
		view.findViewById(R.id.text_coupon_used).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.text_coupon_name)).setText(item.getTitle());
		TextView tvTime = (TextView) view.findViewById(R.id.text_coupon_valid_time_all);
		LinearLayout layTime = (LinearLayout) view.findViewById(R.id.lay_coupon_valid_time);
		// 没有起始日期时显示长期有效
		if (StringUtils.isBlank(item.getFrom())) {
			tvTime.setVisibility(View.VISIBLE);
			layTime.setVisibility(View.GONE);
		} else {
			tvTime.setVisibility(View.GONE);
			layTime.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.text_coupon_valid_time_begin)).setText(item.getFrom());
			((TextView) view.findViewById(R.id.text_coupon_valid_time_end)).setText(item.getTo());
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				CouponCustomerDetailCheckActivity.start((Activity) context.getContext(), item, true,
						REQUEST_VIEW_COUPON);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * The detail returns RESULT_OK once a coupon was shown; its remaining count may have changed,
	 * so the list is reloaded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VIEW_COUPON && resultCode == Activity.RESULT_OK && listController != null) {
			listController.reload(true);
		}
	}

	@Override
	public void refresh(boolean menualRefresh) {
		// Before the first load, a refresh of either kind builds the controller through load.
		// After that, a manual refresh only sets the refreshing state and any other refresh
		// reloads.
		if (listController == null) {
			load(true, true);
		} else if (menualRefresh) {
			listController.setRefreshing();
		} else {
			listController.reload(true);
		}
	}

	@Override
	public void loadMore() {
		// Ignored until the controller exists, because query's callback calls into it.
		if (listController != null)
			query(false);
	}

	@Override
	public void destroy(boolean sameShowType) {
		if (listController != null) {
			listController.destoryLoading();
			listController.clear();
		}
		// With the same show type the list view stays attached for the next load. Otherwise
		// viewParent is emptied, and load re-adds the list when called again.
		if (!sameShowType) {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	@Override
	public void onArticleStatChanged() {
		// Before the first load there are no rows to redraw.
		if (listController != null)
			listController.notifyDataSetChanged();
	}

	@Override
	public void pauseHeadLine() {
		// 优惠券列表没有头条轮播
	}

	@Override
	public void resumeHeadLine() {
		// 优惠券列表没有头条轮播
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		context.gotoArticle(atom, metaData);
	}
}
