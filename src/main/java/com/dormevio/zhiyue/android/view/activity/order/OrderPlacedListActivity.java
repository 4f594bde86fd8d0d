/*
 * Lists the user's orders, either as buyer or, when type is "0", as shop, filtered by a status
 * tab. A tab change stores status and tagName, increments currentTransactionId, clears the adapter
 * and starts a refresh that calls reloadOrders. Each LoaderCallback keeps the id it was created
 * with, so replies to older requests never reach the list, the footer or the badges. Row buttons
 * come from four status-keyed maps chosen by list side and pay type; their listeners call the
 * server, then bump the id and reload. Screens started for a result trigger a refresh on
 * RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.OrderClosedDialog;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.badge.BadgeAction;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.badge.BadgeType;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 用户的订单列表
 * 
 */
public class OrderPlacedListActivity extends FrameActivity {
	/**
	 * Request codes for screens started from this list. onActivityResult refreshes on RESULT_OK
	 * for codes 0, 1, 2, 4, 5 and 7; REQUEST_SHOW_SHOP and REQUEST_SHOW_REVIEW have no branch
	 * there, so returning from those screens leaves the list as it was.
	 */
	static final int REQUEST_ORDER_PAY = 1;
	static final int REQUEST_ORDER_APPEAL = 2;
	static final int REQUEST_SHOW_DETAIL = 0;
	static final int REQUEST_SHOW_SHOP = 3;
	static final int REQUEST_CODE_REVIEW = 4;
	static final int REQUEST_REVIEW_DETAIL = 5;
	/**
	 * Key in an order's data map whose value, when not null, is shown instead of the buyer's own
	 * name on shop-side rows.
	 */
	static final String FIELDS_NAME = "name";
	static final int REQUEST_SHOW_REVIEW = 6;
	static final int REQUEST_ORDER_GROUP_LIST = 7;

	LayoutInflater layoutInflater;
	/**
	 * Written by insertProduct with the first image id of each product it binds, so it only ever
	 * holds the value from the most recently bound product.
	 */
	String imageId;
	OrderProductMeta item;

	/**
	 * Passes -1 as the status, which onCreate treats as "no tab requested" and so leaves the tag
	 * view's own initial selection.
	 */
	public static void start(Context context, String type) {
		start(context, type, -1);
	}

	/**
	 * The status travels under ORDERTYPE; onCreate hands any value above -1 to
	 * listTagView.doTagChange as the tab to select.
	 */
	public static void start(Context context, String type, int status) {
		Intent intent = new Intent(context, OrderPlacedListActivity.class);
		intent.putExtra(Type, type);
		intent.putExtra(ORDERTYPE, status);
		context.startActivity(intent);
	}

	static final String Type = "type";
	String type;// "0" received, otherwise placed
	/**
	 * Shared by list loading and most row-button actions; the two review listeners build their own
	 * instance instead.
	 */
	OrderAsyncTask orderAsyncTask;

	LoadMoreListView listView;
	OrderPlacedListAdapter adapter;
	/**
	 * Status tab strip. Its callback is the only place that writes the status and tagName fields,
	 * and it drives every reload caused by a tab change.
	 */
	OrderPlacedListTagView listTagView;

	public static final String ORDERTYPE = "order_type";

	/**
	 * Every handled request code does the same thing: only RESULT_OK starts a pull-to-refresh,
	 * which reaches the OnRefreshListener set in onCreate. currentTransactionId is not changed
	 * here, so a load already running for the same tab still counts as current.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ORDER_PAY) {
			if (resultCode == Activity.RESULT_OK) {
				// 数据变化，修改badge
				listView.setRefreshing();
			}
		} else if (requestCode == REQUEST_ORDER_APPEAL) {
			if (resultCode == Activity.RESULT_OK) {
				// 数据变化，修改badge
				listView.setRefreshing();
			}
		} else if (requestCode == REQUEST_SHOW_DETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				// 数据变化，修改badge
				listView.setRefreshing();
			}
		} else if (requestCode == REQUEST_CODE_REVIEW) {
			if (resultCode == Activity.RESULT_OK) {
				// 数据变化，修改badge
				listView.setRefreshing();
			}
		} else if (requestCode == REQUEST_REVIEW_DETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				// 数据变化，修改badge
				listView.setRefreshing();
			}
		} else if (requestCode == REQUEST_ORDER_GROUP_LIST) {
			if (resultCode == Activity.RESULT_OK) {
				// 数据变化，修改badge
				listView.setRefreshing();
			}
		}
	}

	/**
	 * The tag callback uses adapter and listView, which are assigned further down. doTagChange is
	 * therefore called last, after the adapter, the list and its refresh listener all exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_custormer_order_list);
		// Sets up the inherited sliding menu field, which the next line relies on.
		super.initSlidingMenu();
		// With margin touch mode the menu only opens when dragged from the screen edge, so
		// horizontal gestures inside the list are left alone.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		Intent intent = getIntent();
		type = intent.getStringExtra(Type);
		// Runs on every tab change. It stores the tab, invalidates in-flight loads, ends any
		// refresh animation and empties the rows. It then starts a new refresh; passing false only
		// skips the header scroll, and the refresh listener is still reached.
		listTagView = new OrderPlacedListTagView(getActivity(), new OrderPlacedListTagView.TagChangeCallback() {
			@Override
			public void handle(int status, String tagName) {
				OrderPlacedListActivity.this.status = status;
				OrderPlacedListActivity.this.tagName = tagName;
				// Any LoaderCallback created before this point now carries an older id, so its
				// results for the previous tab are not shown.
				currentTransactionId++;
				stopLoading();
				// addListData ignores null, so the list shows zero rows until the new tab's
				// results arrive.
				adapter.setList(null, 0, "", false);
				listView.setRefreshing(false);
			}
		});

		listView = (LoadMoreListView) findViewById(R.id.list_order);
		layoutInflater = (LayoutInflater) OrderPlacedListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The application context must be a ZhiyueApplication; its model backs every request this
		// task makes.
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) (getApplicationContext())).getZhiyueModel());
		// Starts with no rows and haveMoreData true; the first successful load replaces both.
		adapter = new OrderPlacedListAdapter(new ArrayList<OrderOrderMeta>(0), true, layoutInflater);
		listView.setAdapter(adapter);
		// isDataLoading reports only load-more state. When a load-more is still running, this
		// refresh is ended instead of starting a second request. If a tab switch caused the
		// refresh, that load-more's callback is now stale, and its stale branch calls reloadOrders
		// itself.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isDataLoading())
					reloadOrders();
				else {
					stopLoading();
				}

			}

		});

		// The title and the tag view's layout follow the list side: initView gets false for the
		// shop list and true for the buyer list. savedInstanceState is forwarded so the tag view
		// can restore its selection.
		if (isReceivedOrder(type)) {
			((TextView) findViewById(R.id.header_title)).setText(getString(R.string.order_received));
			listTagView.initView(false, savedInstanceState);
		} else {
			((TextView) findViewById(R.id.header_title)).setText(getString(R.string.order_placed));
			listTagView.initView(true, savedInstanceState);
		}

		// -1 both when the extra is missing and when start(context, type) was used, so no tab
		// change is forced in either case.
		int selectPos = intent.getIntExtra(ORDERTYPE, -1);
		if (selectPos > -1) {
			listTagView.doTagChange(selectPos);
		}
	}

	/**
	 * The tag view writes its own state into the same bundle before the superclass saves the rest.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		listTagView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Releases bitmaps held by the list's child image views once the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageWorker.recycleImageViewChilds(listView);
	}

	/**
	 * Last successful page of results. Each load-more request receives it, and resetFooter checks
	 * its size before marking the end of the list.
	 */
	OrderOrderMetas lastResult = null;
	/**
	 * Generation counter starting at 0. Every LoaderCallback copies it on creation, and handle
	 * compares against it. It is incremented on tab change and before the reload that follows a
	 * successful row action.
	 */
	int currentTransactionId;
	/**
	 * Current tab status, 0 until the tag view reports one. -99 means no status filter (see
	 * getStatusQueryParam).
	 */
	int status;
	String tagName;

	/**
	 * Turns the tab status into the request parameter. For example, 14 gives "14" and -99 gives
	 * "". Before any tab change the field is 0, giving "0".
	 */
	private String getStatusQueryParam() {
		String statusParam = "";
		if (status != -99) {
			statusParam = status + "";
		}
		return statusParam;
	}

	/**
	 * 重置FootView，若数据未完需设置加载更多
	 */
	private void resetFooter(boolean haveMoreData) {
		// When the list has ended, the no-more footer is only shown if the last page had rows. An
		// empty result keeps the footer unchanged under the placeholder row.
		if (!haveMoreData) {
			if (lastResult != null && lastResult.size() > 0)
				listView.setNoMoreData();
		} else {

			// A fresh listener is installed after every page with more data. Type, status,
			// tagName, lastResult and the transaction id are read when the user scrolls to the
			// end, not when the listener is created.
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					if (!isDataLoading() && !isRefreshing())// 防止多次调用!
					{
						// The callback gets the transaction id current at scroll time, so a tab
						// switch made while this page loads makes its reply stale.
						orderAsyncTask.loadMorePlacedOrders(type, getStatusQueryParam(), lastResult, new LoaderCallback(currentTransactionId, status, tagName));
						return true;
					}
					return false;
				}

			});
		}
	}

	/**
	 * 重新加载订单列表
	 */
	private void reloadOrders() {
		// Does not bump currentTransactionId itself. Callers that need replies to requests already
		// running to be ignored increment it first, as the tab callback and the row actions do.
		orderAsyncTask.loadNewPlacedOrders(type, getStatusQueryParam(), new LoaderCallback(currentTransactionId, status, tagName));
	}

	/**
	 * 是否加载数据中
	 */
	private boolean isDataLoading() {
		// Only load-more counts as data loading here; pull-to-refresh is reported separately by
		// isRefreshing.
		return listView.isLoadingMore();
	}

	/**
	 * 是否下拉拉刷新中
	 */
	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Only ends the pull-to-refresh header. The load-more footer is updated by resetFooter after a
	 * successful page.
	 */
	private void destoryLoading() {
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}

	}

	private void stopLoading() {
		destoryLoading();
	}

	/**
	 * Carries the transaction id, status and tag name at the time the request was made. A reply is
	 * therefore judged, and its rows labelled, by the tab that asked for it, not by the tab
	 * showing when it returns.
	 */
	class LoaderCallback implements OrderAsyncTask.PlacedOrderListCallback {
		/**
		 * Marker id for the single placeholder row. getView shows the empty view when it sees this
		 * id, in place of an order row.
		 */
		public static final String INVALID_ORDER_ID = "-9999";
		int transactionId;
		int status;
		String tagName;

		/**
		 * One placeholder row holding INVALID_ORDER_ID, built per callback and shown when a
		 * successful reply has no orders.
		 */
		ArrayList<OrderOrderMeta> emptyListForShow;

		LoaderCallback(int transactionId, int status, String tagName) {
			this.transactionId = transactionId;
			this.status = status;
			this.tagName = tagName;

			emptyListForShow = new ArrayList<OrderOrderMeta>();
			OrderOrderMeta emptyItem = new OrderOrderMeta();
			emptyItem.setOrderId(INVALID_ORDER_ID); // 只显示一个item
			emptyListForShow.add(emptyItem);
		};

		/**
		 * Only the current request shows progress and disables the list; handle re-enables it when
		 * the same request finishes. A stale request leaves the view alone.
		 */
		@Override
		public void onBegin() {
			if (currentTransactionId == transactionId) {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				listView.setLoadingData();
				listView.setEnabled(false);
			}
		}

		/**
		 * The comparison uses the id stored in this callback, not the transactionId parameter.
		 */
		@Override
		public void handle(Exception ex, OrderOrderMetas result, int transactionId, final boolean haveMoreData) {
			if (currentTransactionId != this.transactionId) {
				// A load-more left running by a tag switch blocked the new tag's refresh, so its
				// loading state is cleared and the current tag is loaded now.
				if (isDataLoading() && !isRefreshing()) {
					listView.setNoMoreData();
					reloadOrders();
				}
				return;
			}

			// Progress is hidden and the list is re-enabled for both a failure and a success of
			// the current request.
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			listView.setEnabled(true);

			// On failure only a notice is shown; the rows stay as they were, which after a tab
			// change means an empty list.
			if (ex != null) {
				Notice.noticeException(getActivity(), ex);
			} else {
				// lastResult is assigned before resetFooter so the footer sees the new page. For
				// example, a reply with 0 items and haveMoreData false leaves the footer
				// untouched, and the rows become the one placeholder.
				adapter.setList(result.getItems(), status, tagName, haveMoreData);
				lastResult = result;
				resetFooter(haveMoreData);
				if (lastResult == null || lastResult.size() == 0) {
					adapter.setList(emptyListForShow, status, tagName, false);
				}

				// set and update badge
				listTagView.setBadgeNum(result.getBadge());// 页面红点显示

				// update badge (for menu)
				BadgeType badgeType = BadgeType.order2BadgeType(status);
				// The current tab's count is looked up by its status as a string; for status 14
				// that is key "14". A missing or blank value counts as 0.
				String countStatus = result.getBadge().get(status + "");
				int statusValue = StringUtils.isBlank(countStatus) ? 0 : Integer.valueOf(countStatus);
				BadgeBroadcast.setVipCenterOrders(getActivity(), statusValue, badgeType, status + "");

				// 全局修改 appCount 的属性值
				Map<String, String> badgeMap = result.getBadge();
				// Copies the reply's order counts into the cached AppCounts of the current user.
				// Keys in the reply overwrite cached values, and cached keys missing from the
				// reply keep their old values.
				ZhiyueModel zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
				if (zhiyueModel != null) {
					AppCounts appCounts = zhiyueModel.getAppCountsManager().getAppCounts(zhiyueModel.getUserId());
					// Without a cached entry for the user only the cache copy below is skipped.
					Map<String, String> sourceMap = appCounts != null ? appCounts.getOrder() : null;
					if (badgeMap != null && sourceMap != null) {
						Set<String> set = badgeMap.keySet();
						Iterator<String> iterator = set.iterator();
						while (iterator.hasNext()) {
							String str = iterator.next();
							sourceMap.put(str, badgeMap.get(str));
						}
					}
				}
				// Broadcasts one INCREASE message per status in the badge map. Every key and value
				// must parse as an integer, because both go through Integer.valueOf.
				Map<String, String> badge = result.getBadge();
				if (badge != null) {
					Set<String> set = badge.keySet();
					Iterator<String> itr = set.iterator();
					while (itr.hasNext()) {
						// Inside this loop, status shadows the callback's and the activity's
						// status fields, and type on the next line shadows the activity's list
						// type. Code added in the loop that means the fields must qualify them
						// with LoaderCallback.this or OrderPlacedListActivity.this.
						String status = itr.next();
						BadgeType type = BadgeType.order2BadgeType(Integer.valueOf(status));
						BadgeBroadcast.broadcastVipCenterMessage(getActivity(), Integer.valueOf(badge.get(status)), type, true, BadgeAction.INCREASE);
					}
				}

				// update badge (for user center)
				if (isReceivedOrder(type)) {

					// Outside the loop, type is the activity's list type again, so the total badge
					// count goes to the shop entry for received orders and to the orders entry
					// otherwise.
					BadgeBroadcast.setUserCenterShops(getActivity(), result.getBadgeCount());
				} else {
					BadgeBroadcast.setUserCenterOrders(getActivity(), result.getBadgeCount());
				}

			}
			// Runs for both outcomes of a current request, ending the pull-to-refresh header.
			destoryLoading();
		}
	}

	/**
	 * adapter
	 */
	class OrderPlacedListAdapter extends BaseAdapter {
		final int green = Color.parseColor("#ff2ECC71");
		final int red = Color.parseColor("#ffE74C3C");
		/**
		 * Rows are of three kinds: the placeholder (id INVALID_ORDER_ID), group rows for orders of
		 * type 3, and normal order rows. The status and tagName from setList are passed on to
		 * group rows.
		 */
		private List<OrderOrderMeta> orderList = new ArrayList<OrderOrderMeta>();
		private boolean haveMoreData;
		private LayoutInflater layoutInflater;
		/**
		 * Inflated once and reused for every placeholder row. Its height is fixed at first
		 * creation.
		 */
		View emptyView;
		private int status;
		private String tagName;

		/** cached optiion operate **/
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForShoperOnline;
		/**
		 * Like the shop-online map above, each of these maps is keyed by order status and filled
		 * once in initOptionMap. initButtons chooses Shoper maps for the received list and
		 * Customer maps for the placed list, Cash for pay type 0 and Online for pay type 1.
		 */
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForShoperCash;
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForCustomerOnline;
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForCustomerCash;

		/**
		 * Holds only the most recently shown loading dialog. Each result handler dismisses
		 * whatever it refers to at that moment.
		 */
		Dialog loadingDialog;

		/**
		 * The orderList field initializer has already created the list, so addListData can append
		 * before the option maps are built.
		 */
		public OrderPlacedListAdapter(List<OrderOrderMeta> list, boolean haveMoreData, LayoutInflater layoutInflater) {
			addListData(list);
			this.haveMoreData = haveMoreData;
			this.layoutInflater = layoutInflater;
			initOptionMap();
		}

		/**
		 * A new list replaces the old one, so rows from a previous tab never mix with the new
		 * ones. A null or empty list leaves zero rows. Null entries are skipped by addListData.
		 */
		public void setList(List<OrderOrderMeta> list, int status, String tagName, boolean haveMoreData) {
			orderList = new ArrayList<OrderOrderMeta>();
			this.status = status;
			this.tagName = tagName;
			addListData(list);
			this.haveMoreData = haveMoreData;
			notifyDataSetChanged();
		}

		/**
		 * 若View不是由getView方法使用，写入了Tag，则此方法仅可在点击后调用使用
		 */
		private OrderOrderMeta getOrderMetaFromView(View v) {
			// initButtons sets the order as the button's tag right before attaching a shared
			// listener. A click therefore sees the order of the row currently bound to that
			// button, even after view recycling.
			if (v.getTag() instanceof OrderOrderMeta)
				return (OrderOrderMeta) v.getTag();
			else
				return null;
		}

		/**
		 * Replaces any earlier reference in loadingDialog with the new dialog and shows it at
		 * once.
		 */
		private void showLoadingDialog(int dialogTitleId) {
			loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), dialogTitleId);
			loadingDialog.show();
		}

		/**
		 * Each listener is created once and shared by every row; it learns its order only from the
		 * clicked view's tag. Most server actions follow the same path: confirm dialog, loading
		 * dialog, request, and on success increment the transaction id, reload and show a notice.
		 */
		private void initOptionMap() {
			optionMapForShoperOnline = new TreeMap<Integer, OrderButtonsOptionItem>();
			optionMapForShoperCash = new TreeMap<Integer, OrderButtonsOptionItem>();
			optionMapForCustomerOnline = new TreeMap<Integer, OrderButtonsOptionItem>();
			optionMapForCustomerCash = new TreeMap<Integer, OrderButtonsOptionItem>();

			/**
			 * For Shop 关闭订单
			 **/
			final View.OnClickListener shopRefundAndCloseListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation, then sends an order cancel with two empty extra
					// arguments. The buttons wired to this listener are labelled as a refund or a
					// close.
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					CuttDialog.createConfirmDialog(getActivity(), layoutInflater, getString(R.string.order_dialog_refund_text), "", getString(R.string.order_refund_to_customer), new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							showLoadingDialog(R.string.order_dealing_refund_text);
							orderAsyncTask.orderCancel(orderId, "", "", new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int transactionId) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (loadingDialog != null)
										loadingDialog.dismiss();
									// Success needs all three: no exception, a non-null message,
									// and code 0. Any other outcome takes the failure branch.
									if (ex == null && message != null && message.getCode() == 0) {
										// The id is incremented before reloading so that any list
										// load still running for the old order state is not shown.
										currentTransactionId++;
										reloadOrders();
										notice(R.string.order_refund_success_from_shop);
									} else {
										// The failure text concatenates the generic failure
										// string, the exception message if any, and the server
										// message if any. With no exception and a server message,
										// for example, only the failure string and the server text
										// appear.
										String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
										notice(noticeMessage);
									}
								}
							});

						}
					}, null);
				}
			};

			/**
			 * For Shop 退款确认
			 **/
			final View.OnClickListener shopRefundConfirmListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					CuttDialog.createConfirmDialog(getActivity(), layoutInflater, getString(R.string.order_dialog_refund_text), "", getString(R.string.order_refund_to_customer), new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							showLoadingDialog(R.string.order_dealing_refund_text);
							// Same confirm, loading and reload flow as the listener above, but
							// calls refundConfirm instead of a cancel.
							orderAsyncTask.refundConfirm(orderId, new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int transactionId) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (loadingDialog != null)
										loadingDialog.dismiss();
									if (ex == null && message != null && message.getCode() == 0) {
										currentTransactionId++;
										reloadOrders();
										notice(R.string.order_refund_success_from_shop);
									} else {
										String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
										notice(noticeMessage);
									}
								}
							});

						}
					}, null);
				}
			};

			/**
			 * For Shop 退款拒绝
			 **/
			final View.OnClickListener shopRefundDenyListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					CuttDialog.createConfirmDialog(getActivity(), layoutInflater, getString(R.string.order_deny_refund_text), "", getString(R.string.btn_ok), new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							showLoadingDialog(R.string.order_dealing_refund_text);
							// Uses the refund-deny texts and request; on success it shows the deny
							// notice.
							orderAsyncTask.refundDeny(orderId, new GenericAsyncTask.Callback<ActionMessage>() {
								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int transactionId) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (loadingDialog != null)
										loadingDialog.dismiss();
									if (ex == null && message != null && message.getCode() == 0) {
										currentTransactionId++;
										reloadOrders();
										notice(R.string.order_deny_refund_success);
									} else {
										String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
										notice(noticeMessage);
									}
								}
							});

						}
					}, null);
				}
			};

			/**
			 * For Shop 查看评价
			 **/
			final View.OnClickListener shopShowReviewListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					// Opens the shop's review screen with REQUEST_SHOW_REVIEW. onActivityResult
					// has no branch for that code, so coming back does not refresh the list.
					ProductCommentShopActivity.start(getActivity(), orderId, meta.getProducts(), REQUEST_SHOW_REVIEW);
				}
			};
			// Cancels the order straight away, with no confirm or loading dialog. It disables the
			// clicked view instead, and its callback re-enables it whatever the outcome.
			View.OnClickListener shopShowRevOnClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					v.setEnabled(false);
					orderAsyncTask.orderCancel(orderId, "", "", new GenericAsyncTask.Callback<ActionMessage>() {

						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						}

						@Override
						public void handle(Exception ex, ActionMessage message, int transactionId) {
							findViewById(R.id.header_progress).setVisibility(View.GONE);
							v.setEnabled(true);
							if (ex == null && message != null && message.getCode() == 0) {
								currentTransactionId++;
								reloadOrders();
							} else {
								String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
								notice(noticeMessage);
							}
						}
					});
				}
			};
			/**
			 * For Shop 确认订单
			 **/
			final View.OnClickListener shopConfrimListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					// No confirm dialog here: the button is disabled and the loading dialog shown
					// before the request, and both are undone in the callback.
					v.setEnabled(false);
					showLoadingDialog(R.string.order_dealing_shop_text);
					// The callback gets an OrderOrderMeta, whose code is checked the same way as
					// an ActionMessage.
					orderAsyncTask.confirmOrder(orderId, new OrderAsyncTask.OrderOrderCallback() {
						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						}

						@Override
						public void handle(Exception ex, OrderOrderMeta message) {
							findViewById(R.id.header_progress).setVisibility(View.GONE);
							v.setEnabled(true);
							if (loadingDialog != null)
								loadingDialog.dismiss();
							if (ex == null && message != null && message.getCode() == 0) {
								currentTransactionId++;
								reloadOrders();
								notice(R.string.order_confirmed_shop_text);
							} else {
								String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
								notice(noticeMessage);
							}
						}
					});
				}
			};

			/***
			 * For Customer 取消订单
			 */
			final View.OnClickListener customOrderCancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					CuttDialog.createConfirmDialog(getActivity(), layoutInflater, getString(R.string.order_cancle_dialog_text), "", getString(R.string.order_cancel_text), new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							showLoadingDialog(R.string.order_cancle_dialog_title);
							// Customer cancel uses the same orderCancel call with empty extra
							// arguments as the shop's refund-and-close listener, with its own
							// dialog and notice texts.
							orderAsyncTask.orderCancel(orderId, "", "", new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int transactionId) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (loadingDialog != null)
										loadingDialog.dismiss();
									if (ex == null && message != null && message.getCode() == 0) {
										currentTransactionId++;
										reloadOrders();
										notice(R.string.order_cancel_success_text);
									} else {
										String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
										notice(noticeMessage);
									}
								}
							});

						}
					}, null);
				}
			};

			/**
			 * For Customer 申诉
			 */
			final View.OnClickListener customAppealListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					// The order's pay type is passed on as a string. initButtons only attaches
					// listeners when getPay() is non-null, so getPay() here cannot be null.
					OrderCustomerAppealActivity.startForResult(getActivity(), orderId, Integer.valueOf(meta.getPay().getType()).toString(), REQUEST_ORDER_APPEAL);
				}
			};

			/***
			 * For Shop 关闭订单
			 */
			final View.OnClickListener shopOrderCloseListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					// The dialog carries out the close itself. Only its onClosed callback reaches
					// this list, and it bumps the id and reloads.
					final OrderClosedDialog dialog = new OrderClosedDialog(getActivity(), meta, new OrderClosedDialog.CloseCallback() {
						@Override
						public void onClosed() {
							currentTransactionId++;
							reloadOrders();
						}
					});
					dialog.show();
				}
			};

			/**
			 * For Customer 退款申请
			 */
			final View.OnClickListener customRefundApplyListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					CuttDialog.createConfirmDialog(getActivity(), layoutInflater, getString(R.string.order_refund_customer_dialog_text), "", getString(R.string.order_refund_text), new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							showLoadingDialog(R.string.order_dealing_refund_text);
							// Same flow as the other confirmed actions, with refundApply as the
							// request and the refund-applied notice on success.
							orderAsyncTask.refundApply(orderId, new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int transactionId) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (loadingDialog != null)
										loadingDialog.dismiss();
									if (ex == null && message != null && message.getCode() == 0) {
										currentTransactionId++;
										reloadOrders();
										notice(R.string.order_applied_refund_text);
									} else {
										String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
										notice(noticeMessage);
									}
								}
							});

						}
					}, null);
				}
			};

			/**
			 * For Customer 线下关闭订单
			 */
			final View.OnClickListener customCloseApplyListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					ViewUtils.setViewPause(v);
					final String orderId = meta.getOrderId();

					// Each shop contact field falls back to "" when the order has no item, which
					// the blank checks below treat as missing.
					final String shopTel = (meta.getItem() != null) ? meta.getItem().getOwnerTel() : "";
					final String shopOwnerId = (meta.getItem() != null) ? meta.getItem().getOwnerUserId() : "";
					final String shopOwnerName = (meta.getItem() != null) ? meta.getItem().getOwnerUserName() : "";

					// The menu shows phone and message when a phone number exists, only message
					// when there is just an owner id, and null items otherwise.
					final CharSequence[] itemsAll = { getString(R.string.order_contact_shop_tel), getString(R.string.order_contact_shop_message) };
					final CharSequence[] itemsSingel = { getString(R.string.order_contact_shop_message) };
					CharSequence[] items = null;
					if (StringUtils.isNotBlank(shopTel)) {
						items = itemsAll;
					} else if (StringUtils.isNotBlank(shopOwnerId)) {
						items = itemsSingel;
					}
					Dialog titleListDialog = CuttListDialog.createDialog(getActivity(), layoutInflater, getString(R.string.order_apply_colse), items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							// The index depends on which menu was built. In the one-entry menu,
							// index 0 is the message entry, which is why case 0 falls back to
							// chatting when there is no phone. For example, phone blank and owner
							// id present: the single entry at index 0 opens the chat.
							switch (item) {
								case 0:
									if (StringUtils.isNotBlank(shopTel)) {
										ViewUtils.callTelephone(getActivity(), "tel:" + shopTel);
									} else if (StringUtils.isNotBlank(shopOwnerId)) {
										doChatting(shopOwnerId, shopOwnerName);
									}
									dialog.dismiss();
									break;
								case 1:
									if (StringUtils.isNotBlank(shopOwnerId))
										doChatting(shopOwnerId, shopOwnerName);
									dialog.dismiss();
									break;

								default:
									break;
							}
						}
					}, null);
					titleListDialog.show();
				}
			};

			/**
			 * For Customer 线下确认支付
			 */
			final View.OnClickListener customPayAndOrderCloseListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					CuttDialog.createConfirmDialog(getActivity(), layoutInflater, getString(R.string.order_confirm_customer_dialog_text), "", getString(R.string.order_confirm_text), new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							showLoadingDialog(R.string.order_pay_fail_apli_doing);
							// Calls finishOrder, the same request as the confirm-receipt listener
							// further down; only the dialog texts and the success notice differ.
							orderAsyncTask.finishOrder(orderId, new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int transactionId) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (loadingDialog != null)
										loadingDialog.dismiss();
									if (ex == null && message != null && message.getCode() == 0) {
										currentTransactionId++;
										reloadOrders();
										notice(R.string.order_paied_to_shop);
									} else {
										String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
										notice(noticeMessage);
									}
								}
							});

						}
					}, null);
				}
			};

			/**
			 * For Customer 确认收货 结束订单
			 */
			final View.OnClickListener customFinishOrderListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					CuttDialog.createConfirmDialog(getActivity(), layoutInflater, getString(R.string.order_to_do_comfirm_customer), "", getString(R.string.order_confirm_order_close), new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View v) {
							showLoadingDialog(R.string.order_doing_deal_text);
							orderAsyncTask.finishOrder(orderId, new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception ex, ActionMessage message, int transactionId) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									if (loadingDialog != null)
										loadingDialog.dismiss();
									if (ex == null && message != null && message.getCode() == 0) {
										currentTransactionId++;
										reloadOrders();
										notice(R.string.order_done_text);
									} else {
										String noticeMessage = getString(R.string.action_fail) + (ex != null ? ex.getMessage() : "") + (message != null ? message.getMessage() : "");
										notice(noticeMessage);
									}
								}
							});

						}
					}, null);
				}
			};

			/**
			 * For Customer 支付订单
			 */
			final View.OnClickListener customPayOrderListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					List<OrderProductCountMeta> prds = meta.getProducts();
					String goods = "";
					// Builds the product id string with a separator before every id. For example,
					// ids 5 and 9 give ";5;9", and no products give "".
					for (int i = 0; prds != null && i < prds.size(); i++) {
						OrderProductCountMeta p = prds.get(i);
						goods += ";" + p.getId();
					}
					ViewUtils.setViewPause(v);
					String orderid = meta.getOrderId();
					Float amount = Float.valueOf(meta.getAmount());
					Float trueOver = Float.valueOf(meta.getTurnover());
					Float discount = Float.valueOf(meta.getDiscount());
					// The pay screen returns under REQUEST_ORDER_PAY, and RESULT_OK refreshes the
					// list.
					OrderPayActivity.startForResult(getActivity(), orderid, meta.getIsShareDiscount(), REQUEST_ORDER_PAY, goods, false, meta.getPayInfo());
				}
			};

			/**
			 * For Customer 去评价
			 */
			final View.OnClickListener customReviewListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					// getProducts() must be non-null here. With one product, the order's reviews
					// are fetched first and the single-product screen opens with the first review,
					// or null if there are none. With any other count, the product list screen
					// opens.
					if (meta.getProducts().size() == 1) {
						// A separate OrderAsyncTask is built for this request instead of using the
						// shared orderAsyncTask.
						new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getReviews(orderId, true, null, false, new OrderAsyncTask.ProductReviewListCallback() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception ex, final ProductReviewMetas message, int transactionId, boolean haveMoreData) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								if (ex == null && message != null) {
									ProductReviewMeta reviewMeta = null;
									if (message.getItems() == null || message.getItems().size() == 0)
										reviewMeta = null;
									else
										reviewMeta = message.getItems().get(0);
									// The review screen returns under REQUEST_REVIEW_DETAIL, which
									// refreshes the list on RESULT_OK.
									ProductCommentCustomerActivity.start(getActivity(), meta.getProducts().get(0), reviewMeta, orderId, REQUEST_REVIEW_DETAIL);
								} else {
									Notice.notice(getActivity(), getString(R.string.action_fail) + ":" + (ex != null ? ex.getMessage() : ""));
								}
							}
						});
					} else {
						OrderProductCommentListActivity.start(getActivity(), meta.getProducts(), meta.getOrderId(), REQUEST_CODE_REVIEW);
					}

				}
			};

			/**
			 * For Customer 查看评价
			 */
			final View.OnClickListener customShowReviewListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderOrderMeta meta = getOrderMetaFromView(v);
					if (meta == null)
						return;
					final String orderId = meta.getOrderId();
					ViewUtils.setViewPause(v);
					// Same single-product and multi-product branching as the review listener
					// above; in the maps the two listeners differ only in button label.
					if (meta.getProducts().size() == 1) {
						new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getReviews(orderId, true, null, false, new OrderAsyncTask.ProductReviewListCallback() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception ex, final ProductReviewMetas message, int transactionId, boolean haveMoreData) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								if (ex == null && message != null) {
									ProductReviewMeta reviewMeta = null;
									if (message.getItems() == null || message.getItems().size() == 0)
										reviewMeta = null;
									else
										reviewMeta = message.getItems().get(0);
									ProductCommentCustomerActivity.start(getActivity(), meta.getProducts().get(0), reviewMeta, orderId, REQUEST_REVIEW_DETAIL);
								} else {
									Notice.notice(getActivity(), getString(R.string.action_fail) + ":" + (ex != null ? ex.getMessage() : ""));
								}
							}
						});
					} else {

						OrderProductCommentListActivity.start(getActivity(), meta.getProducts(), meta.getOrderId(), REQUEST_CODE_REVIEW);
					}

				}
			};

			// Constructor slots are black, red and yellow, and null hides that button. For
			// example, status 20 on an online-paid received order shows a black refuse-refund and
			// a red refund button with no yellow one. Statuses 14 and 15 share the view-review
			// entry.
			optionMapForShoperOnline.put(1, new OrderButtonsOptionItem(null, new ButtonOptionItem(R.string.order_refund, shopRefundAndCloseListener), null));
			optionMapForShoperOnline.put(3, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.oreder_close_text, shopOrderCloseListener), null,
					new ButtonOptionItem(R.string.order_shop_confirm_text, shopConfrimListener)));
			optionMapForShoperOnline.put(20, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_refuse_refund, shopRefundDenyListener),
					new ButtonOptionItem(R.string.order_refund_to_customer, shopRefundConfirmListener), null));
			optionMapForShoperOnline.put(14, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_reivewed_text, shopShowReviewListener), null, null));
			optionMapForShoperOnline.put(15, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_reivewed_text, shopShowReviewListener), null, null));
			optionMapForShoperOnline.put(10003, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.oreder_close_text, shopRefundAndCloseListener), null,
					null));

			// Cash-paid orders on the shop side: status 0 offers close and confirm, and status 1
			// only close.
			optionMapForShoperCash.put(0, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.oreder_close_text, shopOrderCloseListener), null, new ButtonOptionItem(
					R.string.order_shop_confirm_text, shopConfrimListener)));
			optionMapForShoperCash.put(1, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.oreder_close_text, shopOrderCloseListener), null, null));

			// Online-paid orders on the buyer side. Statuses with no entry, on any side, hide all
			// three buttons.
			optionMapForCustomerOnline.put(1, new OrderButtonsOptionItem(null, new ButtonOptionItem(R.string.order_refund_text, customRefundApplyListener),
					new ButtonOptionItem(R.string.order_confirm_text, customPayAndOrderCloseListener)));
			optionMapForCustomerOnline.put(2, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_cancel_text, customOrderCancelListener), null,
					new ButtonOptionItem(R.string.order_pay_again, customPayOrderListener)));
			optionMapForCustomerOnline.put(3, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_cancel_text, customOrderCancelListener), null, null));
			optionMapForCustomerOnline.put(14, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_reivew_text, customReviewListener), null, null));
			optionMapForCustomerOnline.put(15, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_reivewed_text, customShowReviewListener), null, null));
			optionMapForCustomerOnline.put(10003, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_cancel_text, customOrderCancelListener), null,
					null));
			optionMapForCustomerOnline.put(22, new OrderButtonsOptionItem(null, new ButtonOptionItem(R.string.order_appeal_text, customAppealListener), null));

			// Cash-paid orders on the buyer side. Status 1 pairs the contact-shop menu with
			// confirm-receipt.
			optionMapForCustomerCash.put(0, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_cancel_text, customOrderCancelListener), null, null));
			optionMapForCustomerCash.put(1, new OrderButtonsOptionItem(null, new ButtonOptionItem(R.string.order_apply_colse, customCloseApplyListener), new ButtonOptionItem(
					R.string.order_confirm_done, customFinishOrderListener)));
			optionMapForCustomerCash.put(14, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_reivew_text, customReviewListener), null, null));
			optionMapForCustomerCash.put(15, new OrderButtonsOptionItem(new ButtonOptionItem(R.string.order_reivewed_text, customShowReviewListener), null, null));

		}

		/**
		 * For Customer 发起对话
		 *
		 * @param shopOwnerId
		 * @param shopOwnerNickName
		 */
		private void doChatting(String shopOwnerId, String shopOwnerNickName) {
			// Chatting with one's own shop only shows a notice. A blank owner id or nickname
			// returns silently. Otherwise a private chat opens with the nickname as title and the
			// id as target.
			ZhiyueApplication app = (ZhiyueApplication) getApplication();
			String userId = app.getZhiyueModel().getUserId();
			if (StringUtils.equals(userId, shopOwnerId))
				notice(R.string.error_dont_send_to_self);
			else if (StringUtils.isBlank(shopOwnerId) || StringUtils.isBlank(shopOwnerNickName)) {
				return;
			} else {
				ChattingActivityFactory.startPrivateChatting(getActivity(), shopOwnerNickName, shopOwnerId);
			}
		}

		/**
		 * Button set for one status. Each slot drives the row button of the same colour name, and
		 * a null slot hides it.
		 */
		private class OrderButtonsOptionItem {
			ButtonOptionItem blackButtonItem;
			ButtonOptionItem redButtonItem;
			ButtonOptionItem yellowButtonItem;

			private OrderButtonsOptionItem(ButtonOptionItem blackButtonItem, ButtonOptionItem redButtonItem, ButtonOptionItem yellowButtonItem) {
				this.blackButtonItem = blackButtonItem;
				this.redButtonItem = redButtonItem;
				this.yellowButtonItem = yellowButtonItem;
			}
		}

		/**
		 * Label resource and click listener for one row button.
		 */
		private class ButtonOptionItem {
			int buttonTextId;
			View.OnClickListener listener;

			private ButtonOptionItem(int buttonTextId, View.OnClickListener listener) {
				this.buttonTextId = buttonTextId;
				this.listener = listener;
			}
		}

		/**
		 * Appends to the current list, skipping null entries; a null or empty list changes
		 * nothing.
		 */
		private void addListData(List<OrderOrderMeta> list) {
			if (list != null && list.size() != 0) {

				for (OrderOrderMeta itemMeta : list) {
					if (itemMeta != null)
						this.orderList.add(itemMeta);
				}
			}

		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			// Position doubles as the row id.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			final OrderOrderMeta orderMeta = orderList.get(i);
			// Images held by the recycled view are released before it is rebound or replaced.
			ImageWorker.recycleImageViewChilds(convertView);

			if (StringUtils.equals(orderMeta.getOrderId(), LoaderCallback.INVALID_ORDER_ID))// 对EmptyOrder的判断条件
			{
				// The placeholder view has no tag, so when it is recycled into a real order row
				// both instanceof checks below fail and a new view is inflated.
				convertView = createEmptyView();
			} else {

				// Type 3 orders use the group layout. A recycled view is reused only if its tag
				// holds the matching holder class, otherwise a new one is inflated.
				if (orderMeta.getType() == 3) {
					if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof GroupViewHolder)) {
						convertView = createGroupView();
					}
					GroupViewHolder keeper = (GroupViewHolder) convertView.getTag();
					keeper.setData(orderMeta, status, tagName);
				} else {
					if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
						convertView = createView();
					}
					ViewHolder keeper = (ViewHolder) convertView.getTag();
					keeper.setData(orderMeta);
				}

			}

			return convertView;
		}

		/**
		 * Sized to fill the screen below the header and the tag strip, minus 200dp. For example,
		 * density 2, 1280px screen, header 96px and tags 80px: 200dp is 400px, giving
		 * 1280-96-80-400 = 704px. A view not yet laid out reports height 0.
		 */
		private View createEmptyView() {
			if (emptyView == null) {
				emptyView = layoutInflater.inflate(R.layout.order_manager_list_empty_item, null);
				int headerView_position = findViewById(R.id.header).getHeight();
				int switch_position = findViewById(R.id.lay_tag).getHeight();
				int emptyViewHeight_no_image = (int) (200 * ((ZhiyueApplication) getApplication()).getDisplayMetrics().density + 0.5);
				int realHeight = ((ZhiyueApplication) getApplication()).getDisplayMetrics().heightPixels - headerView_position - switch_position - emptyViewHeight_no_image;
				AbsListView.LayoutParams emptyViewLayPar = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, realHeight);
				emptyView.setLayoutParams(emptyViewLayPar);
			}
			return emptyView;
		}

		/**
		 * The holder is stored as the tag, and getView checks that tag to decide whether a
		 * recycled view can be reused.
		 */
		private View createView() {
			View view = layoutInflater.inflate(R.layout.order_manager_list_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
		}

		/**
		 * Tags the view with a GroupViewHolder, which is how getView tells group rows from normal
		 * rows.
		 */
		private View createGroupView() {
			View view = layoutInflater.inflate(R.layout.order_manager_list_item_group, null);
			GroupViewHolder holder = new GroupViewHolder(view);
			view.setTag(holder);
			return view;
		}

		/**
		 * Group rows show only the first product. A click opens the group order list for that
		 * order.
		 */
		class GroupViewHolder {
			View view;
			View img_product_none;

			ImageView img_product;
			TextView text_product_name;
			TextView text_product_price;
			TextView text_product_count;
			TextView text_order_amount;

			public GroupViewHolder(View view) {
				this.view = view;
				img_product_none = view.findViewById(R.id.img_product_none);
				img_product = (ImageView) view.findViewById(R.id.img_product);
				text_product_name = (TextView) view.findViewById(R.id.text_product_name);
				text_product_price = (TextView) view.findViewById(R.id.text_product_price);
				text_product_count = (TextView) view.findViewById(R.id.text_product_count);
				text_order_amount = (TextView) view.findViewById(R.id.text_order_amount);

			}

			public void setData(final OrderOrderMeta orderOrderMeta, final int status, final String tagName) {

				// Returns before setting any text, image or click listener when the order has no
				// products.
				if (orderOrderMeta.getProducts() == null || orderOrderMeta.getProducts().size() < 1) {
					return;
				}
				String productName = orderOrderMeta.getProducts().get(0).getName();
				String productIamgeUrl = orderOrderMeta.getProducts().get(0).getImage();
				// When the product's image field is not blank, the first entry of its images array
				// is used as the image id instead.
				if (StringUtils.isNotBlank(productIamgeUrl)) {
					productIamgeUrl = orderOrderMeta.getProducts().get(0).getImages()[0];
				}

				int productAllCount = orderOrderMeta.getProducts().get(0).getNum();

				// Both values default to 0. Turnover is parsed after price inside the same try, so
				// a non-numeric price leaves both at 0.
				Float productPrice = new Float(0);
				Float orderTureOver = new Float(0);
				try {
					productPrice = Float.valueOf(orderOrderMeta.getProducts().get(0).getPrice());
					orderTureOver = Float.valueOf(orderOrderMeta.getTurnover());
				} catch (Exception e) {

				}
				// 50dp in pixels; at density 3 that is 150px, used as both width and height.
				int imageWidth = (int) (50 * ((ZhiyueApplication) getApplication()).getDisplayMetrics().density);

				if (StringUtils.isBlank(productIamgeUrl)) {
					img_product_none.setVisibility(View.VISIBLE);
				} else {
					initImageView(img_product, productIamgeUrl, imageWidth, imageWidth);
				}
				text_product_name.setText(productName);
				text_product_price.setText(String.format(getString(R.string.order_shop_amount), StringUtils.formatPrice(productPrice.floatValue())));
				text_product_count.setText("x" + productAllCount);
				text_order_amount.setText(StringUtils.formatPrice(orderTureOver.floatValue()) + getString(R.string.pay_account_unit));

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tab status goes as a string (14 becomes "14") together with the tab
						// name and the order's group flags. The screen returns under
						// REQUEST_ORDER_GROUP_LIST, which refreshes on RESULT_OK.
						OrderGroupProductOrderListActivity.start(getActivity(), orderOrderMeta.getOrderId(), status + "", tagName, orderOrderMeta.getIsGroupStatus(), orderOrderMeta.getIsAction(),
								REQUEST_ORDER_GROUP_LIST);

					}
				});

			}

			private void initImageView(final ImageView imageView, final String productIamgeUrl, int width, int height) {
				if (!StringUtils.isBlank(productIamgeUrl)) {
					// The URL is built for the requested size. The fetcher is given the target
					// ImageView, and the callback here is empty.
					String imageUrl = ZhiyueUrl.genImageUrl0(productIamgeUrl, width, height);
					((ZhiyueApplication) getApplication()).createScopedImageFetcher().loadImageByUrl(imageUrl, imageView, new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
						}
					});
				}

			}

		}

		/**
		 * Normal order row. The buyer list shows shop info, a share button and a group badge; the
		 * shop list shows buyer details and a call action.
		 */
		class ViewHolder {
			View view;

			TextView text_shop_name;
			TextView order_state_shop_text;
			TextView order_list_count;
			TextView order_all_price;
			TextView order_status_pay_text;
			View lay_shop_info;
			Button btnShare;
			Button btnBlack;
			Button btnRed;
			Button btnYellow;
			ImageView img_order_group;
			ImageView img_shop_order;

			View lay_custmer_info;
			View lay_call_custmer;

			TextView text_customer_name;
			TextView text_customer_memo;
			TextView text_customer_address;

			public ViewHolder(View view) {
				this.view = view;
				text_shop_name = (TextView) view.findViewById(R.id.text_shop_name);
				order_state_shop_text = (TextView) view.findViewById(R.id.order_state_shop_text);
				order_list_count = (TextView) view.findViewById(R.id.order_list_count);
				order_all_price = (TextView) view.findViewById(R.id.order_all_price);
				order_status_pay_text = (TextView) view.findViewById(R.id.order_status_pay_text);
				lay_shop_info = view.findViewById(R.id.lay_shop_info);
				btnShare = (Button) view.findViewById(R.id.btn_share);
				btnBlack = (Button) view.findViewById(R.id.btn_black);
				btnRed = (Button) view.findViewById(R.id.btn_red);
				btnYellow = (Button) view.findViewById(R.id.btn_yellow);

				img_order_group = (ImageView) view.findViewById(R.id.imag_group_product);
				img_shop_order = (ImageView) view.findViewById(R.id.imag_product_group);

				lay_custmer_info = view.findViewById(R.id.lay_custmer_info);
				lay_call_custmer = view.findViewById(R.id.lay_call_custmer);
				text_customer_name = (TextView) view.findViewById(R.id.text_customer_name);
				text_customer_memo = (TextView) view.findViewById(R.id.text_customer_memo);
				text_customer_address = (TextView) view.findViewById(R.id.text_customer_address);

			}

			/**
			 * meta.getItem() must be non-null, because its title is read first. The row click
			 * opens the order detail with the list type under REQUEST_SHOW_DETAIL, which refreshes
			 * on RESULT_OK.
			 */
			public void setData(final OrderOrderMeta meta) {
				text_shop_name.setText(meta.getItem().getTitle());
				order_state_shop_text.setText(meta.getStatusMessage());
				order_all_price.setText(meta.getAmount() + getString(R.string.pay_account_unit));
				order_status_pay_text.setText(meta.getNotice());
				initProductInfo(meta);
				// Hidden on every bind so a recycled row does not keep it; the buyer branch shows
				// it again only for share-discount orders.
				btnShare.setVisibility(View.GONE);
				initButtons(btnBlack, btnRed, btnYellow, meta);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderPlacedDetailActivity.startForResult(getActivity(), meta.getOrderId(), type, REQUEST_SHOW_DETAIL);
					}
				});
				// The shop list hides shop info, marks type 2 orders with the shop-side badge, and
				// shows buyer details only when both buyer and data map are present.
				if (isReceivedOrder(type)) { // shop list
					lay_shop_info.setVisibility(View.GONE);

					if (meta.getType() == 2) {
						img_shop_order.setVisibility(View.VISIBLE);
					} else {
						img_shop_order.setVisibility(View.GONE);
					}

					if (meta.getBuyer() != null && meta.getData() != null) {
						lay_custmer_info.setVisibility(View.VISIBLE);

						String name = "";
						// A non-null "name" entry in the data map wins over the buyer's own name.
						if (meta.getData().get(FIELDS_NAME) != null) {
							name = meta.getData().get(FIELDS_NAME);
						} else {
							name = meta.getBuyer().getName();
						}

						text_customer_name.setText(name);
						// With a memo, the name gets a trailing colon followed by the memo text;
						// for example, name "A" becomes "A:". Without one, the memo is cleared, so
						// a recycled row keeps no stale text.
						String memo = meta.getData().get("memo");
						if (StringUtils.isNotBlank(memo)) {
							text_customer_name.setText(name + ":");
							text_customer_memo.setText(memo);
						} else {
							text_customer_memo.setText("");
						}
						text_customer_address.setText((CharSequence) meta.getData().get("addr"));
						lay_call_custmer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The phone number is read from the data map when the dialog is
								// built and again when dialing, both times as "tel" prefixed with
								// "tel:" for the call.
								CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.called_action_title), String.format(
										getString(R.string.called_action_content), meta.getData().get("tel")), getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View v) {
										ViewUtils.callTelephone(getActivity(), "tel:" + meta.getData().get("tel"));
									}
								});
							}
						});

					} else {
						lay_custmer_info.setVisibility(View.GONE);
					}

				} else {// order list

					if (meta.getIsShareDiscount()) {
						btnShare.setVisibility(View.VISIBLE);
						btnShare.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The first image of the first product is fetched at 100x100 into
								// a throwaway ImageView, only to get a bitmap for the share
								// dialog.
								String imageId = "";
								if (meta.getProducts() != null && meta.getProducts().size() > 0) {
									imageId = meta.getProducts().get(0).getImages()[0];
								}
								ZhiyueApplication zyApplication = (ZhiyueApplication) getApplication();
								zyApplication.createScopedImageFetcher().loadImage(imageId, 100, 100, new ImageView(getActivity()), new ImageWorker.ImageQuery.Callback() {

									@Override
									public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
										// When no bitmap was loaded, the app's launcher icon is
										// used in its place. The share texts and link are all
										// taken from the order's data map.
										if (bitmap == null) {
											BitmapDrawable bd = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_launcher);
											bitmap = bd.getBitmap();
										}
										CuttDialog.createShareDialog((ZhiyueApplication) getActivity().getApplication(), getActivity(), getLayoutInflater(),
												getActivity().getString(R.string.title_share_group_dialog), meta.getData().get("shareText"), meta.getData().get("shareDesc"),
												meta.getData().get("shareName"), meta.getData().get("shareCode"), meta.getData().get("shareUrl"), bitmap);
									}
								});

							}
						});

					}
					// Opens the shop preview for the order's item and records a shop view
					// statistic linking the order id to the item id.
					lay_shop_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderPreviewActivityFactory.start(getActivity(), meta.getItem());
							StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(meta.getOrderId(), meta.getItem().getItemId(), 0, ViewArticleCommiter.CatType.SHOP));

						}
					});
					if (meta.getType() == 2) {
						img_order_group.setVisibility(View.VISIBLE);
					} else {
						img_order_group.setVisibility(View.GONE);
					}

				}

			}

			/**
			 * A missing pay record, a pay type other than 0 or 1, or a status with no map entry
			 * all hide the three buttons. For example, a buyer row with pay type 1 and status 2
			 * shows black cancel and yellow pay-again, with red hidden.
			 */
			private void initButtons(Button btnBlack, Button btnRed, Button btnYellow, final OrderOrderMeta orderMeta) {
				if (orderMeta.getPay() == null) {
					btnBlack.setVisibility(View.GONE);
					btnRed.setVisibility(View.GONE);
					btnYellow.setVisibility(View.GONE);
					return;
				}
				TreeMap<Integer, OrderButtonsOptionItem> tempOptionMap = null;
				// pay type 0: cash, 1: online
				if (isReceivedOrder(type)) {
					if (orderMeta.getPay().getType() == 0)
						tempOptionMap = optionMapForShoperCash;
					else if (orderMeta.getPay().getType() == 1) {
						tempOptionMap = optionMapForShoperOnline;
					}
				} else {
					if (orderMeta.getPay().getType() == 0) {
						tempOptionMap = optionMapForCustomerCash;
					} else if (orderMeta.getPay().getType() == 1) {
						tempOptionMap = optionMapForCustomerOnline;
					}
				}

				if (tempOptionMap == null) {
					btnBlack.setVisibility(View.GONE);
					btnRed.setVisibility(View.GONE);
					btnYellow.setVisibility(View.GONE);
					return;
				}

				// Every shown button gets the order as tag next to its listener; the shared
				// listeners read the order back through getOrderMetaFromView.
				OrderButtonsOptionItem optionItem = tempOptionMap.get(orderMeta.getStatus());
				if (optionItem == null) {
					btnBlack.setVisibility(View.GONE);
					btnRed.setVisibility(View.GONE);
					btnYellow.setVisibility(View.GONE);
				} else {
					if (optionItem.blackButtonItem != null) {
						btnBlack.setVisibility(View.VISIBLE);
						btnBlack.setText(optionItem.blackButtonItem.buttonTextId);
						btnBlack.setOnClickListener(optionItem.blackButtonItem.listener);
						btnBlack.setTag(orderMeta);
					} else {
						btnBlack.setVisibility(View.GONE);
					}

					if (optionItem.redButtonItem != null) {
						btnRed.setVisibility(View.VISIBLE);
						btnRed.setText(optionItem.redButtonItem.buttonTextId);
						btnRed.setOnClickListener(optionItem.redButtonItem.listener);
						btnRed.setTag(orderMeta);
					} else {
						btnRed.setVisibility(View.GONE);
					}

					if (optionItem.yellowButtonItem != null) {
						btnYellow.setVisibility(View.VISIBLE);
						btnYellow.setText(optionItem.yellowButtonItem.buttonTextId);
						btnYellow.setOnClickListener(optionItem.yellowButtonItem.listener);
						btnYellow.setTag(orderMeta);
					} else {
						btnYellow.setVisibility(View.GONE);
					}
				}

			}

			/**
			 * The product container is emptied first, because recycled rows still hold the
			 * products of their previous order.
			 */
			private void initProductInfo(final OrderOrderMeta meta) {
				((LinearLayout) view.findViewById(R.id.lay_products_root)).removeAllViews();
				List<OrderProductCountMeta> prds = meta.getProducts();
				if (prds != null) {
					int all = 0;
					int showCount = 0;
					// At most two products are drawn, but all quantities are summed. For example,
					// quantities 2, 1 and 3 draw the first two products and show a count of 6. A
					// total of 0 hides the products block.
					for (int i = 0; i < prds.size(); i++) {
						OrderProductCountMeta p = prds.get(i);
						if (showCount < 2) {
							insertProduct(p, showCount == 0, meta.getStatusMessage());
							showCount++;
						}
						all += p.getNum();
					}
					order_list_count.setText(String.format(getString(R.string.order_shop_count), "" + all));
					if (all != 0) {
						((LinearLayout) view.findViewById(R.id.lay_products_info)).setVisibility(View.VISIBLE);
					} else {
						((LinearLayout) view.findViewById(R.id.lay_products_info)).setVisibility(View.GONE);
					}

				}
			}

			/**
			 * The first product drops the spacing above it, and on the shop list also its divider
			 * line.
			 */
			private void insertProduct(OrderProductCountMeta p, boolean isFirst, String statusMsg) {
				View child = getLayoutInflater().inflate(R.layout.order_detail_shop_item, null);
				if (isFirst) {
					child.findViewById(R.id.item_space).setVisibility(View.GONE);
					if (isReceivedOrder(type)) {
						child.findViewById(R.id.line_product).setVisibility(View.GONE);
					}
				} else {
					child.findViewById(R.id.item_space).setVisibility(View.VISIBLE);
				}
				((TextView) child.findViewById(R.id.order_commodity_name)).setText(p.getName());

				((TextView) child.findViewById(R.id.order_state_invisible)).setText(statusMsg);
				((TextView) child.findViewById(R.id.order_state_invisible)).setVisibility(View.INVISIBLE);

				((TextView) child.findViewById(R.id.order_commodity_price)).setText(p.getPrice() + getString(R.string.pay_account_unit));

				((TextView) child.findViewById(R.id.order_commodity_count)).setText("x" + Integer.valueOf(p.getNum()).toString());
				// The status text is set but kept INVISIBLE, so it takes its place in the row's
				// layout without being shown.
				int imageWidth = (int) (50 * ((ZhiyueApplication) getApplication()).getDisplayMetrics().density);
				// A blank image field shows the no-image mark and hides the progress bar.
				// Otherwise the first entry of the images array is loaded and also stored in the
				// activity's imageId field.
				if (StringUtils.isBlank(p.getImage())) {
					child.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
					child.findViewById(R.id._progress_bar).setVisibility(View.GONE);
				} else {
					imageId = p.getImages()[0];
					initImageView((ImageView) child.findViewById(R.id.img_order_commodity_item), imageId, imageWidth, imageWidth);
				}

				((LinearLayout) this.view.findViewById(R.id.lay_products_root)).addView(child);

			}

			/**
			 * Same sized-URL loading as the group holder's version, with an empty callback.
			 */
			private void initImageView(final ImageView imageView, final String productIamgeUrl, int width, int height) {
				if (!StringUtils.isBlank(productIamgeUrl)) {
					String imageUrl = ZhiyueUrl.genImageUrl0(productIamgeUrl, width, height);
					((ZhiyueApplication) getApplication()).createScopedImageFetcher().loadImageByUrl(imageUrl, imageView, new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
						}
					});
				}

			}
		}
	}

	/**
	 * 判断是采购or销售
	 */
	public static boolean isReceivedOrder(String type) {
		// Null or any value other than "0", "1" included, selects the buyer side wherever this
		// check is used.
		return StringUtils.equals(type, "0"); // "0" 为销售订单
	}
}
