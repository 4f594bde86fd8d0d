/*
 * Shows a paged list of service orders, either those the user bought or those the user sold,
 * chosen by the string extra that start puts in the intent. onCreate reads that type and then
 * builds the status tag bar, the list controller and the empty-state view. The tag bar clears the
 * list and sets order_type, the status filter that every request sends. The controller's load
 * callbacks pass to first-page or next-page loaders for bought or sold orders, and each loader
 * fills the controller and switches between list and empty view. Row buttons go through onClick to
 * payment, evaluation, QR scan or cancel, and onActivityResult reloads the first page when those
 * screens report success.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.controller.ServiceOrderListController;
import com.dormevio.zhiyue.android.model.enumType.MallEnumType;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailDataMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailDataMetaRefund;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.view.OrderServiceListTagView;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public class ServiceOrderListActivity extends BaseServiceActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key that selects the list; only ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE gives the
	 * sold list, and any other value, including a missing extra, gives the bought list, because
	 * every check is ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type).
	 */
	public static final String ORDER_SERVICE_TYPE_KEY = "order_service_type_key";
	/** "我买的服务" **/
	public static final String ORDER_SERVICE_TYPE_MY_ORDER_ = "order_service_type_my_order_";
	/** "我卖的服务" **/
	public static final String ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE = "order_service_type_my_order_receive";

	/**
	 * Request codes for screens started from this list; onActivityResult switches on them to
	 * decide when to reload.
	 */
	private static final int REQUEST_CODE_SERVICE_ORDER_LIST_TO_DETAIL = 100;
	private static final int REQUEST_CODE_SERVICE_ORDER_LIST_TO_QR = 101;
	private static final int CODE_EVALUATE = 102;
	private static final int CODE_PAYMENT = 103;
	/**
	 * Compared with the result code of the QR request, not with its request code, so sharing the
	 * value 101 with REQUEST_CODE_SERVICE_ORDER_LIST_TO_QR does not clash.
	 */
	public static final int RESULT_CODE_SERVICE_ORDER_QRLIST_TO_QR = 101;

	OrderServiceListTagView listTagView;
	private ServiceOrderListController controller;
	/**
	 * Key for View.setTag(int, Object); Android only accepts resource ids as keyed-tag keys, which
	 * is why a colour resource id is used here.
	 */
	private int TAGID = R.color.admin_post_field_name;
	private LoadMoreListView listView;
	/**
	 * Status filter sent with every load; it starts as "normal", and the tag bar replaces it with
	 * "" for status -1 or the status number as text, e.g. 3 becomes "3".
	 */
	private String order_type = "normal";
	/**
	 * Raw extra from the intent, possibly null; row binding, loaders and result handling all
	 * branch on it.
	 */
	String type;

	private FrameLayout container;
	private TextView tvEmpty;
	private ImageView ivEmpty;
	private Button btEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read first because initSubHeader, initListView and initEmpty all branch on it.
		type = getIntent().getStringExtra(ORDER_SERVICE_TYPE_KEY);

		// Found before the init calls, since the tag-bar callback and the controller both use it.
		listView = (LoadMoreListView) findViewById(R.id.lmlv_lsol);
		initSubHeader();
		initListView();
		initEmpty();
	}

	/**
	 * Called from the async loaders and from initEmpty; contentEmpty is set in initEmpty, so this
	 * must not run before that.
	 */
	@Override
	public void showContent() {
		listView.setVisibility(View.VISIBLE);
		contentEmpty.setVisibility(View.GONE);
	}

	@Override
	public void showEmpty() {
		listView.setVisibility(View.GONE);
		contentEmpty.setVisibility(View.VISIBLE);
	}

	private void initEmpty() {
		container = (FrameLayout) findViewById(R.id.fl_lsol_container);
		// Inflated without a parent and then added to the container, so the empty view sits in the
		// same frame as the list.
		contentEmpty = View.inflate(this,
				R.layout.layout_service_publish_null, null);
		contentEmpty.setVisibility(View.GONE);
		// The empty view's button starts hidden.
		contentEmpty.findViewById(R.id.bt_lspn).setVisibility(View.GONE);
		container.addView(contentEmpty);
		if (contentEmpty == null)
			return;

		// These are looked up through the activity, so they are only found after contentEmpty has
		// been added to the container above.
		tvEmpty = (TextView) findViewById(R.id.tv_lspn_desc);
		ivEmpty = (ImageView) findViewById(R.id.iv_lspn);
		btEmpty = (Button) findViewById(R.id.bt_lspn);
		if (tvEmpty != null) {
			// Sold and bought lists use different empty images and texts.
			if (ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type)) {
				ivEmpty.setImageResource(R.drawable.iv_service_empty_pay);
				tvEmpty.setText(R.string.service_empty_pay);
			} else {
				ivEmpty.setImageResource(R.drawable.iv_service_empty_buy);
				tvEmpty.setText(R.string.service_empty_buy);
			}
			tvEmpty.setText("无相关服务");
			btEmpty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The empty-state button opens the service provider screen with argument 0.
					ServiceProviderActivity.start(ServiceOrderListActivity.this, 0);
				}
			});
			btEmpty.setText(R.string.text_empty_look);
		}
		// The list is shown at first; loaders switch to the empty view when a page comes back with
		// no rows.
		showContent();
	}
	
	/**
	 * Layout ids handed to the base class, which builds the screen from them.
	 */
	@Override
	protected int contentId() {
		return R.layout.layout_service_order_list;
	}

	@Override
	protected int headerId() {
		return R.layout.in_frame_header_2btn;
	}

	@Override
	protected int nullId() {
		return super.nullId();
	}

	/**
	 * Opens the list; pass ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE for sold orders, anything else for
	 * bought orders.
	 */
	public static void start(final Activity activity, String type) {
		Intent intent = new Intent(activity, ServiceOrderListActivity.class);
		intent.putExtra(ORDER_SERVICE_TYPE_KEY, type);
		activity.startActivity(intent);
	}

	/**
	 * 在初始化了外部视图的地方添加listview 内容
	 */
	private void initListView() {
		// The controller binds each OrderDetailDataMeta to an item_service_order_list row through
		// the view callback and asks for pages through the load callback.
		controller = new ServiceOrderListController<OrderDetailDataMeta>(this,
				R.layout.item_service_order_list, listView, null,
				new SimpleSetViewCallBack<OrderDetailDataMeta>() {

					@Override
					public void setData(View itemView,
							OrderDetailDataMeta dataObj) {
						super.setData(itemView, dataObj);
						// The row holder is kept in the plain tag, while the order id goes in the
						// TAGID keyed tag below, so the two do not overwrite each other.
						ServiceOrderListController.HoldeViewEvaluate holdeViewEvaluate = (ServiceOrderListController.HoldeViewEvaluate) itemView
								.getTag();

						// A blank avatar URL falls back to a bundled drawable URI.
						if (StringUtils.isNotBlank(dataObj
								.getAvatar_image_url())) {
							ImageLoaderZhiyue
									.getInstance()
									.displayImagePortrait37to37(
											dataObj.getAvatar_image_url(),
											holdeViewEvaluate.rivPortriat,
											ImageLoaderZhiyue
													.getUserAvatarImageOptions());
						} else {
							ImageLoaderZhiyue
									.getInstance()
									.displayImagePortrait37to37(
											"drawable://2130838007",
											holdeViewEvaluate.rivPortriat,
											ImageLoaderZhiyue
													.getUserAvatarImageOptions());
						}

						holdeViewEvaluate.tvName.setText(dataObj
								.getProvider_name());
						// The status id picks both the status label and, in the switch below,
						// which action buttons the row gets.
						int order_status_id = dataObj.getOrder_status_id();
						holdeViewEvaluate.tvStatus
								.setText(MallEnumType.OrderStatus
										.getOrderStatus(order_status_id)
										.getName());
						List<ProductMeta> productMetaList = dataObj
								.getProducts();
						// Only the first product supplies image, name and price; the price is
						// shown as "￥" followed by StringUtils.formatPrice of the value.
						if (productMetaList != null && productMetaList.size() > 0) {
							ProductMeta productMeta = productMetaList
									.get(0);
							ImageLoaderZhiyue
									.getInstance()
									.displayImagePortrait90to90(
											productMeta.getImage(),
											holdeViewEvaluate.rivPortriatBig);
							holdeViewEvaluate.tvDesc.setText(productMeta
									.getName());
							holdeViewEvaluate.tvMoney.setText("￥"
									+ StringUtils.formatPrice(productMeta
											.getPrice()));
						}

						// Rows are reused, so every action widget is hidden first and each case
						// below turns on only what it needs.
						holdeViewEvaluate.tvRefund.setVisibility(View.GONE);
						holdeViewEvaluate.viewAction.setVisibility(View.GONE);
						holdeViewEvaluate.btCancle.setVisibility(View.GONE);
						holdeViewEvaluate.btPay.setVisibility(View.GONE);

						switch (MallEnumType.OrderStatus
								.getOrderStatus(order_status_id)) {
						// Awaiting payment: the seller sees no actions, and the buyer gets pay and
						// cancel.
						case WAIT_PAY:
							if (TextUtils
									.equals(ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE,
											ServiceOrderListActivity.this.type)) {
								holdeViewEvaluate.viewAction
										.setVisibility(View.GONE);
							} else {
								holdeViewEvaluate.viewAction
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btPay
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btCancle
										.setVisibility(View.VISIBLE);
								// These labels matter: onClick chooses the action by comparing the
								// pay button's text with these strings, so a label change here
								// changes what a tap does.
								holdeViewEvaluate.btPay
										.setText(R.string.product_payed_volume_title);
								holdeViewEvaluate.btCancle
										.setText(R.string.order_cancel_text);
							}
							break;
						// Awaiting service: the seller's pay button becomes "service done", which
						// onClick maps to a QR scan, and the buyer gets only cancel.
						case WAIT_SERVICE:
							if (TextUtils
									.equals(ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE,
											ServiceOrderListActivity.this.type)) {
								holdeViewEvaluate.viewAction
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btPay
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btPay
										.setText(R.string.service_haven_done);
								holdeViewEvaluate.btCancle
										.setVisibility(View.GONE);
							} else {
								holdeViewEvaluate.viewAction
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btPay
										.setVisibility(View.GONE);
								holdeViewEvaluate.btCancle
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btCancle
										.setText(R.string.order_cancel_text);
							}
							break;
						// Awaiting review: the buyer's pay button becomes "evaluate", and the
						// seller sees no actions.
						case WAIT_REVIEWS:
							if (TextUtils
									.equals(ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE,
											ServiceOrderListActivity.this.type)) {
								holdeViewEvaluate.viewAction
										.setVisibility(View.GONE);
							} else {
								holdeViewEvaluate.viewAction
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btPay
										.setText(R.string.service_evaluate);
								holdeViewEvaluate.btPay
										.setVisibility(View.VISIBLE);
								holdeViewEvaluate.btCancle
										.setVisibility(View.GONE);

							}
							break;
						default:
							holdeViewEvaluate.viewAction
									.setVisibility(View.GONE);
							break;
						}
						// 卖家不显示退款
						if (!TextUtils.equals(
								ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE, ServiceOrderListActivity.this.type)) {
							OrderDetailDataMetaRefund refund = dataObj
									.getRefund();
							if (refund != null) {
								int refundStatus = refund.getRefund_status();
								if (1 == refundStatus) {
									holdeViewEvaluate.viewAction
											.setVisibility(View.VISIBLE);
									holdeViewEvaluate.tvRefund
											.setVisibility(View.VISIBLE);
									holdeViewEvaluate.tvRefund.setText("退款中");
								} else if (2 == refundStatus) {
									holdeViewEvaluate.viewAction
											.setVisibility(View.VISIBLE);
									holdeViewEvaluate.tvRefund.setText("退款完成");
									holdeViewEvaluate.tvRefund
											.setVisibility(View.VISIBLE);
								} else {
									holdeViewEvaluate.tvRefund
											.setVisibility(View.GONE);
									holdeViewEvaluate.viewAction
											.setVisibility(View.GONE);
								}
							}
						}

						// The order id is stored on the row so the click listener reads it from
						// the view it receives rather than from the bound object.
						itemView.setTag(TAGID, dataObj.getOrder_id());
						itemView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String orderid = (String) v.getTag(TAGID);
								// Opens the order detail for a result; RESULT_OK from it reloads
								// the first page.
								ServiceOrderDetailActivity.startForResult(ServiceOrderListActivity.this,
										orderid,
										REQUEST_CODE_SERVICE_ORDER_LIST_TO_DETAIL ,ServiceOrderListActivity.this.type);
							}

						});
						// Both buttons share the activity's onClick, which reads the bound order
						// back from the button's plain tag.
						holdeViewEvaluate.btCancle.setOnClickListener(ServiceOrderListActivity.this);
						holdeViewEvaluate.btPay.setOnClickListener(ServiceOrderListActivity.this);
						holdeViewEvaluate.btCancle.setTag(dataObj);
						holdeViewEvaluate.btPay.setTag(dataObj);

					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean activeMode) {
						// A refresh loads page one of the sold or bought list; activeMode is
						// passed on but the loaders do not read it.
						if (ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type))
							loadFirstReceive(activeMode);
						else
							loadFirstSold(activeMode);
					}

					@Override
					public void loadMore(List<Object> data) {
						// The rows passed in are not used; the next-page calls on
						// ServiceAccountAsync pick the page themselves.
						if (ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type))
							loadMoreeReceive();
						else
							loadMoreeSold();
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case handled here reloads page one of the current list, so changed order states
		// show up on return.
		switch (requestCode) {
		case REQUEST_CODE_SERVICE_ORDER_LIST_TO_DETAIL:
			if (resultCode == RESULT_OK) {
				if (ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type))
					loadFirstReceive(false);
				else
					loadFirstSold(false);
			}
			break;
		case REQUEST_CODE_SERVICE_ORDER_LIST_TO_QR:
			// The QR screen reports success with RESULT_CODE_SERVICE_ORDER_QRLIST_TO_QR rather
			// than RESULT_OK.
			if (resultCode == RESULT_CODE_SERVICE_ORDER_QRLIST_TO_QR) {
				if (ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type))
					loadFirstReceive(false);
				else
					loadFirstSold(false);
			}
			break;
		case CODE_EVALUATE:
		// Evaluation and payment fall through to one shared reload on RESULT_OK.
		case CODE_PAYMENT:
			if (resultCode == RESULT_OK) {
				if (ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type))
					loadFirstReceive(false);
				else
					loadFirstSold(false);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 加载更多 我买的
	 */
	private void loadMoreeSold() {
		// Asks for the next page of bought orders with the current order_type filter.
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.loadMoreOrderListMetas(order_type,
						new GenericAsyncTask.Callback<OrderDetailMetas>() {

							@Override
							public void onBegin() {
							}

							@Override
							public void handle(Exception e,
									OrderDetailMetas result, int cbId) {
								// The loading indicator is stopped first, so it ends even when the
								// request fails.
								controller.destoryLoading();
								// Code 0 is success: a non-empty list is handed to the controller,
								// the list is shown, and the footer follows page.hasMore(); an
								// empty or null list calls setNoData and shows the empty view.
								if (result != null && result.getCode() == 0) {

									List<OrderDetailDataMeta> list = result
											.getData();
									if (list != null) {
										if (list.size() > 0) {
											controller.setData(list);
											showContent();
											controller.resetFooter(result
													.getPage().hasMore());
										} else {
											controller.setNoData("");
											showEmpty();
										}
									} else {
										controller.setNoData("");
										showEmpty();
									}

								} else {
									// A result with a non-zero code shows the server's message,
									// while a null result shows a generic error text.
									if (result != null
											&& result.getCode() != 0) {
										Notice.notice(
												ServiceOrderListActivity.this,
												result.getMessage());
									} else {
										Notice.notice(
												ServiceOrderListActivity.this,
												"系统出错了");
									}
								}
							}
						});
	}

	/**
	 * 加载更多 我卖的
	 */
	private void loadMoreeReceive() {
		// Same flow as loadMoreeSold, but for the next page of sold orders.
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.loadMoreInOrders(order_type, new GenericAsyncTask.Callback<OrderDetailMetas>() {

					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception ex, OrderDetailMetas result,
							int totalSize) {
						controller.destoryLoading();
						if (result != null && result.getCode() == 0) {
							List<OrderDetailDataMeta> list = result.getData();
							if (list != null) {
								if (list.size() > 0) {
									controller.setData(list);
									showContent();
									controller.resetFooter(result.getPage()
											.hasMore());
								} else {
									controller.setNoData("");
									showEmpty();
								}
							} else {
								controller.setNoData("");
								showEmpty();
							}

						} else {
							if (result != null && result.getCode() != 0) {
								Notice.notice(ServiceOrderListActivity.this,
										result.getMessage());
							} else {
								Notice.notice(ServiceOrderListActivity.this,
										"系统出错了");
							}
						}
					}
				});
	}

	/**
	 * 模块点击事件，统一处理
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// Handles the two shared row buttons by view id; other ids do nothing.
		switch (view.getId()) {

			case R.id.bt_isol_cancle:
				cacelOrder(view);
				break;
	
			case R.id.bt_isol_pay:
				final Button btPay = (Button) view;
				final OrderDetailDataMeta metaPay = (OrderDetailDataMeta) btPay
						.getTag();
				// The action comes from the button text set during binding, e.g. the pay label
				// opens payment with the order id and the total turned into a string through "" +
				// total, for CODE_PAYMENT.
				if (getString(R.string.product_payed_volume_title).equals(
						btPay.getText().toString())) {
					ServicePaymentPatternActivity.startForResult(this,
							metaPay.getOrder_id(), "" + metaPay.getTotal(),
							CODE_PAYMENT);
				} else if (getString(R.string.service_evaluate).equals(
						btPay.getText().toString())) {
					ServiceEvaluteActivity.startForResult(this, metaPay,
							CODE_EVALUATE);
				} else if (getString(R.string.service_haven_done).equals(
						btPay.getText().toString())) {
					// The seller's "service done" button opens the QR scanner; a return with
					// result 101 reloads the list.
					QrScanActivityFactory.startForResult(this, "", "",
							"key_from_order_list",
							REQUEST_CODE_SERVICE_ORDER_LIST_TO_QR);
				}
				break;
			}
	}

	/**
	 * Reads the order from the button's tag and asks for confirmation; only the first callback
	 * sends the cancel request, and the second does nothing.
	 */
	private void cacelOrder(View v) {
		final OrderDetailDataMeta metaCancle = (OrderDetailDataMeta) v.getTag();
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				"确定取消订单？", null, getString(R.string.btn_ok),
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						new ServiceAccountAsync(ZhiyueApplication.getApplication())
								.cancelServiceOrder(metaCancle.getOrder_id(),
										new GenericAsyncTask.Callback<ActionMessage>() {

											@Override
											public void onBegin() {
											}

											@Override
											public void handle(Exception e,
													ActionMessage result,
													int cbId) {
												if (result != null) {
													// On code 0 a success toast is shown and page one
													// reloads; any other code shows the server's
													// message.
													if (result.getCode() == 0) {
														Notice.notice(
																ServiceOrderListActivity.this,
																"取消订单成功");
														// Reloads the bought list, since cancel is only made
														// visible in buyer rows (awaiting payment or
														// awaiting service).
														loadFirstSold(false);
													} else {
														Notice.notice(
																ServiceOrderListActivity.this,
																result.getMessage());
													}

												} else {
													Notice.notice(
															ServiceOrderListActivity.this,
															"系统出错了");
												}
											}
										});
					}
				}, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {

					}
				});
	}

	/** 加载 我买的 **/
	private void loadFirstSold(boolean activeMode) {
		// Loads page one of bought orders with the current filter; the reply is handled the same
		// way as in loadMoreeSold.
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.loadFirstOrderListMetas(true, order_type,
						new GenericAsyncTask.Callback<OrderDetailMetas>() {

							@Override
							public void onBegin() {
							}

							@Override
							public void handle(Exception e,
									final OrderDetailMetas result, int cbId) {
								controller.destoryLoading();
								if (result != null && result.getCode() == 0) {

									List<OrderDetailDataMeta> list = result
											.getData();
									if (list != null) {
										if (list.size() > 0) {
											controller.setData(list);
											showContent();
											controller.resetFooter(result
													.getPage().hasMore());
										} else {
											controller.setNoData("");
											showEmpty();
										}
									} else {
										controller.setNoData("");
										showEmpty();
									}

								} else {
									if (result != null
											&& result.getCode() != 0) {
										Notice.notice(
												ServiceOrderListActivity.this,
												result.getMessage());
									} else {
										Notice.notice(
												ServiceOrderListActivity.this,
												"系统出错了");
									}
								}
							}
						});
	}

	/** 加载 我卖的 **/
	private void loadFirstReceive(boolean activeMode) {
		// Loads page one of sold orders; the reply is handled the same way as in loadFirstSold.
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.loadFirstInOrders(true, order_type,
						new GenericAsyncTask.Callback<OrderDetailMetas>() {

							@Override
							public void onBegin() {
							}

							@Override
							public void handle(Exception e,
									final OrderDetailMetas result, int cbId) {
								controller.destoryLoading();
								if (result != null && result.getCode() == 0) {

									List<OrderDetailDataMeta> list = result
											.getData();
									if (list != null) {
										if (list.size() > 0) {
											controller.setData(list);
											showContent();
											controller.resetFooter(result
													.getPage().hasMore());
										} else {
											controller.setNoData("");
											showEmpty();
										}
									} else {
										controller.setNoData("");
										showEmpty();
									}

								} else {
									if (result != null
											&& result.getCode() != 0) {
										Notice.notice(
												ServiceOrderListActivity.this,
												result.getMessage());
									} else {
										Notice.notice(
												ServiceOrderListActivity.this,
												"系统出错了");
									}
								}
							}
						});
	}

	/**
	 * 初始化标签栏
	 */
	private void initSubHeader() {
		
		// On a tag change this stops loading, marks the list as having no more data, clears the
		// rows, then sets the new filter before calling setRefreshing on the list.
		listTagView = new OrderServiceListTagView(getActivity(), new OrderServiceListTagView.TagChangeCallback() {
			@Override
			public void handle(int newStatus, String newTagName) {
				// initSubHeader runs before initListView, so this callback can arrive while the
				// controller is still null.
				if (controller != null) {
					controller.destoryLoading();
					listView.setNoMoreData();
					controller.clear();
				}
				// Status -1 maps to an empty filter, and any other status is sent as its decimal
				// text.
				order_type = newStatus == -1 ? "" : (newStatus + "");				
				listView.setRefreshing(false);
			}
		});
		findViewById(R.id.btn_header_right_0).setVisibility(View.INVISIBLE);
		
		// The header title is chosen by list type; the right header button is hidden just above.
		if (ORDER_SERVICE_TYPE_MY_ORDER_RECEIVE.equals(type)) {
			initHeader2Btn(R.string.my_sell_service_order, 0, 0);
		} else {
			initHeader2Btn(R.string.my_service_order, 0, 0);
		}
		// Called while the controller is still null, which the null check in the callback covers.
		listTagView.initView(true, null);

	}
}
