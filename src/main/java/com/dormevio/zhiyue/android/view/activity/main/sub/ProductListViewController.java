/*
 * Builds and drives the product list of one column. Results go through resetListData, which
 * refills the adapter, puts the pull listener back and sets the footer. The footer shows no data,
 * no more data, or a load-more trigger that calls the frame event's loadMore. Pulling down calls
 * the frame event's refresh, and the sort bar is delegated to a ListViewOrderController that
 * shares the content view. The adapter puts an optional headline pager in row 0, and the scroll
 * listener pauses and resumes that pager.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls a product column's list: the sort bar above it, and a pull-to-refresh, load-more list
 * of products, headed by the headline pager when the column has headlines.
 */
public class ProductListViewController {

	static final String TAG = "ProductListViewController";

	final MainFrameContext context;
	final MainMeta metaData;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	final ViewGroup viewParent;
	final ViewGroup viewContent;
	final ViewGroup mainListRoot;
	final LoadMoreListView listView;
	final ProductAdapter listAdapter;
	final ListViewOrderController listViewOrderController;
	final boolean isGroup;
	/**
	 * Holds the last result given to resetListData.
	 */
	ProductClipMetas itemMetas;

	public ProductListViewController(MainFrameContext context, MainMeta metaData, IMainFrameEvent frameEvent,
			IMainFrameStatus frameStatus, ViewGroup viewParent, ViewGroup viewContent, boolean isGroup,
			ListViewOrderController.OrderChangeHandler handler) {
		this.context = context;
		this.metaData = metaData;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;
		this.viewContent = viewContent;
		this.isGroup = isGroup;
		// The sort bar lives in the same content view, and sort changes go to the handler passed
		// in.
		this.listViewOrderController = new ListViewOrderController(context, handler, viewContent);

		mainListRoot = (ViewGroup) viewContent.findViewById(R.id.lay_main_list);
		// The list is inflated once and kept. setData attaches it under mainListRoot.
		listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
		listAdapter = new ProductAdapter((Activity) context.getContext());
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Rows 0 and 1 keep the headline pager running; once the first visible row is 2 or
			// more, it is paused.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 头条滚出屏幕后暂停轮播
				if (firstVisibleItem > 1) {
					listAdapter.pauseHeadLine();
				} else {
					listAdapter.resumeHeadLine();
				}
			}
		});
	}

	public String getOrderType() {
		return listViewOrderController.getOrderType();
	}

	/**
	 * A non-blank value means distance ordering is on, and bind then shows each product's
	 * distance.
	 */
	public String getLbs() {
		return listViewOrderController.getLbs();
	}

	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();
	}

	/**
	 * The refresh listener is taken off while refreshing from code, so the pull does not start a
	 * second fetch; onRefreshComplete puts it back.
	 */
	public void setRefreshingView() {
		// The cast picks which setOnRefreshListener overload receives the null.
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
		setRefreshing();
	}

	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public void setLoadingData() {
		listView.setLoadingData();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Clears the frame's refreshing flag as well as the list's, and restores the pull listener
	 * taken off by setRefreshingView.
	 */
	public void onRefreshComplete() {
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	/**
	 * Rebuilds the footer from the adapter's current data and hasMore flag.
	 */
	public void onLoadMoreComplete() {
		resetFooter(listAdapter.getData(), listAdapter.isHasMore());
	}

	/**
	 * goTop scrolls only when the result has products, so an empty result does not jump the list.
	 */
	public void notifyDataSetChanged(ProductClipMetas result, boolean hasMore, boolean goTop) {
		resetListData(result, hasMore);
		listAdapter.notifyDataSetChanged();
		if (goTop && result.size() > 0) {
			listView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * With the same show type the list stays attached and only its footer is reset; otherwise the
	 * parent is emptied.
	 */
	public void clear(boolean sameShowType) {
		// Pending image loads are cancelled and row bitmaps recycled before the adapter drops its
		// data.
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(listView);
		listAdapter.clear();
		if (sameShowType) {
			resetFooter(new ArrayList<OrderProductMeta>(), false);
		} else {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	/**
	 * The adapter is set again before the list replaces whatever mainListRoot held, so it shows
	 * the new data once attached.
	 */
	public void setData(ProductClipMetas result, boolean hasMore) {
		resetListData(result, hasMore);
		listView.setAdapter(listAdapter);
		mainListRoot.destroyDrawingCache();
		mainListRoot.removeAllViews();
		mainListRoot.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	public void pauseHeadLine() {
		listAdapter.pauseHeadLine();
	}

	public void resumeHeadLine() {
		listAdapter.resumeHeadLine();
	}

	public void onDestory() {
		listViewOrderController.onDestory();
	}

	/**
	 * A pull that starts while a page is loading more is ended at once instead of starting a
	 * second fetch.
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

	private void resetListData(ProductClipMetas result, boolean hasMore) {
		itemMetas = result;
		listAdapter.setData(result.getItems(), result.getHeadlineBuilded(), hasMore);
		// This also undoes setRefreshingView's removal, even when onRefreshComplete has not run
		// yet.
		listView.setOnRefreshListener(refreshListener);
		resetFooter(result.getItems(), hasMore);
	}

	/**
	 * There are three footer states. A null or empty list gives no data, hasMore false gives no
	 * more data, and otherwise a load-more trigger is set.
	 */
	private void resetFooter(List<OrderProductMeta> result, boolean hasMore) {
		if (result == null || result.size() == 0) {
			listView.setNoData();
		} else if (!hasMore) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// The load is refused while the frame header or the list is refreshing, or a
					// load-more is already running. Returning true tells the list a load has
					// started.
					if (!frameStatus.headRefreshing() && !listView.isRefreshing() && !listView.isLoadingMore()) {
						frameEvent.loadMore();
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Row 0 is the headline pager when the column has headlines; the other rows are products.
	 */
	class ProductAdapter extends BaseAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_HEADLINE = 1;

		final Activity activity;
		List<OrderProductMeta> data = new ArrayList<OrderProductMeta>();
		List<HeadLine> headLines = new ArrayList<HeadLine>();
		/**
		 * Kept so onLoadMoreComplete can rebuild the footer.
		 */
		boolean hasMore;
		/**
		 * Created lazily the first time headlines exist and reused for later data.
		 */
		private MainListHeadLine headLineController;

		ProductAdapter(Activity activity) {
			this.activity = activity;
		}

		List<OrderProductMeta> getData() {
			return data;
		}

		boolean isHasMore() {
			return hasMore;
		}

		/**
		 * hasMore is left as it was. clear in the outer controller resets the footer itself.
		 */
		void clear() {
			data = new ArrayList<OrderProductMeta>();
			headLines = new ArrayList<HeadLine>();
			notifyDataSetChanged();
		}

		void setData(List<OrderProductMeta> data, List<HeadLine> headLines, boolean hasMore) {
			// Null lists become empty ones, so getCount and hasHeadLine need no null checks.
			this.data = data == null ? new ArrayList<OrderProductMeta>() : data;
			this.headLines = headLines == null ? new ArrayList<HeadLine>() : headLines;
			this.hasMore = hasMore;
			// The pager is created only when there are headlines.
			if (hasHeadLine())
				getHeadLineController().setData(this.headLines);
			notifyDataSetChanged();
		}

		boolean hasHeadLine() {
			return headLines.size() > 0;
		}

		private MainListHeadLine getHeadLineController() {
			if (headLineController == null) {
				headLineController = new MainListHeadLine(context.getContext(),
						context.getDisplayMetrics().widthPixels, 4000, new MainListHeadLine.Listerner() {
							@Override
							public void onPageScrollStateChanged(int state, int currentPosition) {
							}

							@Override
							public void onPageClick(CardMetaAtom atom, int position) {
								// The pager position is zero-based, so the stamp gets position + 1
								// as a one-based rank.
								frameEvent.gotoArticle(atom);
								StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildHeadLineArticleStamp(
										metaData.getClipId(), atom.getArticleId(), position + 1,
										ViewArticleCommiter.getCatByArticle(atom.getArticle())));
							}
						});
				// The height is 0.3125 of the screen width, for example 1080 px × 0.3125 = 337.5,
				// truncated to 337.
				headLineController.setPagerHeight((int) (context.getDisplayMetrics().widthPixels * 0.3125f));
				// A newly built controller gets the headlines right away, since setData only
				// passes them after this returns.
				headLineController.setData(headLines);
			}
			return headLineController;
		}

		void pauseHeadLine() {
			if (headLineController != null)
				headLineController.onPause();
		}

		void resumeHeadLine() {
			if (headLineController != null)
				headLineController.onResume();
		}

		@Override
		public int getCount() {
			// Five products with headlines give 6 rows; without headlines, 5.
			return data.size() + (hasHeadLine() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Positions shift down by one when row 0 is the pager. getView never asks for the
			// pager row's item, which would map to index -1.
			return data.get(hasHeadLine() ? position - 1 : position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled product rows separate from the headline view.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (position == 0 && hasHeadLine()) ? TYPE_HEADLINE : TYPE_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == TYPE_HEADLINE) {
				// The pager's own view is returned every time, and convertView is ignored.
				return getHeadLineController().getView();
			}
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.product_list_item, null);
			} else {
				// A recycled row's old bitmaps are released before it is bound to a new product.
				ImageWorker.recycleImageViewChilds(convertView);
			}
			bind(convertView, (OrderProductMeta) getItem(position));
			return convertView;
		}

		private void bind(View view, final OrderProductMeta product) {
			((TextView) view.findViewById(R.id.text_product_name)).setText(product.getName());
			// Group columns show the group price, and the others show the normal price.
			String price = isGroup ? product.getGroupPrice() : product.getPrice();
			((TextView) view.findViewById(R.id.text_product_price)).setText(
					String.format(activity.getString(R.string.order_shop_amount), price));
			TextView originalPrice = (TextView) view.findViewById(R.id.text_product_original_price);
			// The regular price is shown struck through only when it is non-blank and differs from
			// the price shown.
			if (StringUtils.isNotBlank(product.getRegularPrice())
					&& !StringUtils.equals(product.getRegularPrice(), price)) {
				originalPrice.setText(String.format(activity.getString(R.string.order_shop_amount),
						product.getRegularPrice()));
				originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				originalPrice.setVisibility(View.VISIBLE);
			} else {
				originalPrice.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.text_product_sell_count)).setText(
					(product.getGroupSellAmount() + product.getGroupUnpayAmount()) + "");
			// With no stat or a blank rate, the rate is emptied and the title switches to the
			// no-score text.
			if (product.getStat() == null || StringUtils.isBlank(product.getStat().getRate())) {
				((TextView) view.findViewById(R.id.text_product_rate)).setText("");
				((TextView) view.findViewById(R.id.text_product_title)).setText(R.string.product_none_score);
			} else {
				((TextView) view.findViewById(R.id.text_product_rate)).setText(product.getStat().getRate());
				((TextView) view.findViewById(R.id.text_product_title)).setText(R.string.product_score_title);
			}
			TextView distanceView = (TextView) view.findViewById(R.id.text_product_distance);
			// 只有按距离排序时才显示距离
			if (StringUtils.isNotBlank(getLbs())) {
				int distance = product.getDistance();
				// Above 100 the distance is shown divided by 1000 to one decimal, rounded half up:
				// 1250 gives (1250+50)/100 = 13, shown as "1.3". 100 or less is shown as it is.
				if (distance > 100) {
					int tenths = (distance + 50) / 100;
					distanceView.setText(String.format(activity.getString(R.string.product_distance_kmile),
							tenths / 10 + "." + tenths % 10));
				} else {
					distanceView.setText(String.format(activity.getString(R.string.product_distance_mile),
							distance + ""));
				}
				distanceView.setVisibility(View.VISIBLE);
			} else {
				distanceView.setVisibility(View.GONE);
			}
			// Both loading indicators are hidden on every bind, including on recycled rows.
			view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			view.findViewById(R.id.image_loading).setVisibility(View.GONE);
			ImageView image = (ImageView) view.findViewById(R.id.image_product);
			// With no images, the placeholder replaces the image view.
			if (product.getImages() == null || product.getImages().size() <= 0) {
				view.findViewById(R.id.image_null).setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.image_null).setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				// Only the first image is loaded, requested at 150 by 150.
				context.getImageFetcher().loadImage(product.getImages().get(0).getImageId(), 150, 150, image);
			}
			// A new listener is set on each bind, so the click always opens the product bound
			// last. The view stat is tagged group-buy or plain product to match isGroup.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					OrderProductDetailInfoActivity.start(activity, product.getId(), false, false);
					StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildClipArticleStamp(metaData.getClipId(),
							product.getId(), isGroup ? ViewArticleCommiter.CatType.PRODUCT_GROUPBUY
									: ViewArticleCommiter.CatType.PRODUCT));
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
}
