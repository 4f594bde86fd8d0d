/*
 * Shows one order's details and the actions allowed on it, with two sets of behaviour chosen by
 * the type extra through OrderPlacedListActivity.isReceivedOrder. onCreate reads the extras and
 * tries the order cached by the application's placed-order manager, falling back to a network
 * fetch in loadMeta. initActivityView then fills the order rows, product rows and buttons from the
 * shared meta field. Action buttons send OrderAsyncTask requests whose callbacks set RESULT_OK
 * with the order id and call reloadMeta, which redraws only the buttons. While a QR code is shown
 * for status 1 or 3, a Handler re-fetches the order every 5 seconds; onPause, finish and onDestroy
 * stop this polling, and onResume restarts it.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.OrderClosedDialog;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class OrderPlacedDetailActivity extends FrameActivity {

	/**
	 * Starts this screen for a result. The result intent, built by buildResultIntent, carries only
	 * the order id; callers read it with hasOrderIdForResult and getOrderIdForResult.
	 */
	public static void startForResult(final Activity activity, String orderId,
			String type, int reqCode) {
		Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, type);
		activity.startActivityForResult(intent, reqCode);
	}

	/**
	 * Same as the four-argument start with showShareDiscount false, so no share dialog pops up on
	 * arrival.
	 */
	public static void start(final Activity activity, String orderId,
			String type) {
		start(activity, orderId, type, false);
	}

	/**
	 * Passing showShareDiscount true makes initActivityView open OrderShareDiscountDialog once,
	 * after the first successful draw of the order.
	 */
	public static void start(final Activity activity, String orderId,
			String type, boolean showShareDiscount) {
		Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, type);
		intent.putExtra(ShowShareDiscount, showShareDiscount);
		activity.startActivity(intent);
	}

	/**
	 * Fixes the type extra to "0". That value is what findOrder and isReceivedOrder receive for
	 * this launch.
	 */
	public static void startForPlacedOrderForResult(final Activity activity,
			String orderId, int reqCode) {
		Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, "0");
		activity.startActivityForResult(intent, reqCode);
	}

	/**
	 * Fixes the type extra to "1" and starts without expecting a result.
	 */
	public static void startForConfirmedOrder(final Activity activity,
			String orderId) {
		Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, "1");
		activity.startActivity(intent);
	}

	/**
	 * Intent extra keys. OrderId is also the key of the result intent, so the static result
	 * helpers below depend on it.
	 */
	static final String OrderId = "orderId";
	static final String Type = "type";
	/**
	 * Keys into meta.getData(). TEL and FIELDS_TEL both hold "tel", so they read the same map
	 * entry.
	 */
	static final String TEL = "tel";
	static final String ADD = "addr";
	static final String MEMO = "memo";
	static final String CREATE_TIME = "CREATE_TIME";
	static final String ShowShareDiscount = "showShareDiscount";
	/**
	 * Data-map keys for the dispatch mode: a value of "1" under SELF or TO_HOME selects that mode,
	 * and ADDRESS holds the pick-up address shown for SELF.
	 */
	private static final String SELF = "self";
	private static final String TO_HOME = "toHome";
	private static final String ADDRESS = "fetchAddress";
	private static final String MINAMOUNT = "minAmount";

	/**
	 * Consignee name key. When the order's data map has no entry for it, the buyer's name is shown
	 * instead.
	 */
	static final String FIELDS_NAME = "name";
	static final String FIELDS_TEL = "tel";
	static final String FIELDS_ADDR = "addr";

	/**
	 * Starts as the extra value and is overwritten with meta.getOrderId() by each initBtn run, so
	 * later requests and result intents use the id carried by the order itself.
	 */
	String orderId;
	String type;
	/**
	 * Kept as fields because initBtn, which runs after initOrderInfo and again on every reload,
	 * sets up the call and chat icons inside these rows.
	 */
	View customerName;
	View customerTel;
	OrderOrderMeta meta;
	/**
	 * Holds the last product visited by the loop in initProductInfo. The single-product review
	 * path at status 14 or 15 hands it on, which is the only product in that case.
	 */
	OrderProductCountMeta countItem;
	List<OrderProductCountMeta> orderProductCountMetaList;
	Dialog loadingDialog;
	Button btnApplyOrder;
	Button btnCancelOrder;
	Button btnConfirmOrder;
	NLPullRefreshView refreshOrder;
	String imageId;
	/**
	 * handler and runnable are non-null only between gotoPost and stopPost. needLoop becomes true
	 * the first time polling starts, and no code shown here resets it to false. notLoop true means
	 * polling is stopped or paused.
	 */
	Handler handler;
	Runnable runnable;
	boolean needLoop = false;
	boolean notLoop;
	boolean showShareDiscount;

	/**
	 * Request codes for child screens. onActivityResult reloads the order on RESULT_OK for PAY,
	 * APPEAL, REVIEW and REVIEW_DETAIL, but it has no branch for REQUEST_REVIEW_SHOP.
	 */
	static final int REQUEST_REVIEW_SHOP = 5;
	static final int REQUEST_REVIEW_DETAIL = 6;
	static final int REQUEST_CODE_REVIEW = 7;
	static final int REQUEST_CODE_APPEAL = 8;
	static final int REQUEST_CODE_PAY = 9;
	
	/**
	 * Seconds per minute, hour and day, used by toTransRemain to split the remaining group-buy
	 * time.
	 */
	static final long MiniteToSecond = 60;
	static final long HourToSecond = 3600;
	static final long DayToSecond = 86400;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initSlidingMenu and findViewById can reach its views.
		setContentView(R.layout.order_detail_layout);
		super.initSlidingMenu();
		// TOUCHMODE_MARGIN lets the sliding menu open only by dragging from the screen edge, so
		// drags elsewhere reach the page content.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		Intent intent = getIntent();
		orderId = intent.getStringExtra(OrderId);
		type = intent.getStringExtra(Type);
		showShareDiscount = intent.getBooleanExtra(ShowShareDiscount, false);
		// Lookup in the locally held placed-order list. A null result sends the screen to the
		// network fetch below.
		meta = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getOrderManagers().getOrderPlacedListManager()
				.findOrder(type, orderId);
		refreshOrder = (NLPullRefreshView) findViewById(R.id.refresh_order);
		refreshOrder
				.setRefreshListener(new NLPullRefreshView.RefreshListener() {

					// A pull-to-refresh first stops any running poll. The full reload then calls
					// gotoPost again if the new order still shows a QR code with status 1 or 3.
					public void onRefresh(NLPullRefreshView view) {
						if (needLoop) {
							notLoop = true;
							stopPost();
						}
						loadMeta();
					}
				});

		// With a cached order the screen is drawn at once, without a network round trip. Otherwise
		// loadMeta hides the body until the fetch returns.
		if (meta == null) {
			loadMeta();
		} else {
			initActivityView();
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops polling so no fetch callback touches views after destruction. It then recycles the
		// bitmaps held by the product rows and by the QR code view.
		super.onDestroy();
		if (needLoop)
			stopPost();
		final View scrollList = findViewById(R.id.order_detail_list);
		ImageWorker.recycleImageViewChilds(scrollList);
		ImageWorker.recycleImageViewChilds(findViewById(R.id.qrcode_order));
	}

	/**
	 * Fetches the order and redraws everything: order rows, product rows and buttons. During the
	 * fetch the body and the status buttons are hidden and the header progress is shown.
	 */
	private void loadMeta() {
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		orderAsyncTask.getOrderOrderInfo(orderId,
				new OrderAsyncTask.OrderOrderCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						findViewById(R.id.order_body).setVisibility(View.GONE);
						findViewById(R.id.lay_take_status).setVisibility(
								View.GONE);
					}

					@Override
					public void handle(Exception e, OrderOrderMeta message) {
						findViewById(R.id.header_progress).setVisibility(
								View.INVISIBLE);
						refreshOrder.finishRefresh();
						// On failure the body stays hidden and only the exception notice is shown.
						// e may be null here when the reply itself was null.
						if (e == null && message != null) {
							meta = message;
							initActivityView();
							findViewById(R.id.order_body).setVisibility(
									View.VISIBLE);
						} else
							Notice.noticeException(getActivity(), e);
					}
				});
	}

	/**
	 * Does nothing while meta is null. The order matters: initOrderInfo must run before initBtn,
	 * because it stores customerName and customerTel, which initBtn uses.
	 */
	private void initActivityView() {
		if (meta != null) {
			initOrderInfo();
			initProductInfo();
			initBtn();
			findViewById(R.id.body).setVisibility(View.VISIBLE);
			if (showShareDiscount) {
				new OrderShareDiscountDialog(getActivity(),
						new OrderShareDiscountDialog.CallBack() {
							@Override
							public void onShare() {
								shareDiscount();
							}
						}).show();
				// Clearing the flag means a later pull-to-refresh, which also goes through this
				// method, does not show the share dialog again.
				showShareDiscount = false;
			}
		}
	}
	
	/**
	 * Fills the label and value rows of the order. Each row view has a menu_name child for the
	 * label and a menu_content child for the value.
	 */
	private void initOrderInfo() {
		View id = findViewById(R.id.order_id);
		View createTime = findViewById(R.id.order_create_time);
		customerName = findViewById(R.id.order_customer_name);
		View customerAddress = findViewById(R.id.order_customer_address);
		View customerMessage = findViewById(R.id.order_customer_message);
		View payWay = findViewById(R.id.order_pay_ways);
		customerTel = findViewById(R.id.order_customer_phone);
		View dispatchMode = findViewById(R.id.order_dispatch_ways);
		View fetchAddress = findViewById(R.id.order_fetch_address);
		View shopPhone = findViewById(R.id.order_shop_phone);

		((TextView) id.findViewById(R.id.menu_name))
				.setText(R.string.order_number);
		((TextView) id.findViewById(R.id.menu_content)).setText(meta
				.getOrderId());

		((TextView) createTime.findViewById(R.id.menu_name))
				.setText(R.string.order_time);
		((TextView) createTime.findViewById(R.id.menu_content))
				.setText(DateUtils.format(meta.getCreateTime()));

		((TextView) customerName.findViewById(R.id.menu_name))
				.setText(R.string.order_consigner);
		((TextView) customerName.findViewById(R.id.menu_content))
				.setText(meta.getData().get(FIELDS_NAME) == null ? meta
						.getBuyer().getName() : meta.getData().get(FIELDS_NAME));

		((TextView) customerTel.findViewById(R.id.menu_name))
				.setText(R.string.shop_phone);
		((TextView) customerTel.findViewById(R.id.menu_content))
				.setText((CharSequence) meta.getData().get(TEL));

		((TextView) customerAddress.findViewById(R.id.menu_name))
				.setText(R.string.admin_post_contact_title_address);
		((TextView) customerAddress.findViewById(R.id.menu_content))
				.setText((CharSequence) meta.getData().get(ADD));

		// An order with a blank memo has its message row hidden rather than shown empty.
		if (StringUtils.isNotBlank(meta.getData().get(MEMO))) {
			((TextView) customerMessage.findViewById(R.id.menu_name))
					.setText(R.string.order_consumer_message);
			((TextView) customerMessage.findViewById(R.id.menu_content))
					.setText((CharSequence) meta.getData().get(MEMO));
		} else {
			customerMessage.setVisibility(View.GONE);
		}

		((TextView) payWay.findViewById(R.id.menu_name))
				.setText(R.string.order_pay_way);
		((TextView) payWay.findViewById(R.id.menu_content)).setText(meta
				.getPay().getPayStatusMessage());
		((TextView) payWay.findViewById(R.id.menu_content)).setTextColor(getActivity().getResources().getColor(R.color.iOS7_d0));

		((ImageView) customerTel.findViewById(R.id.img_call))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.callTelephone(getActivity(),
								"tel:" + meta.getData().get(TEL));
					}
				});
		// With neither dispatch key present, both the mode row and the pick-up address row are
		// hidden. If a key is present but neither equals "1", both rows keep their layout state.
		if (meta.getData().get(SELF) == null
				&& meta.getData().get(TO_HOME) == null) {
			dispatchMode.setVisibility(View.GONE);
			fetchAddress.setVisibility(View.GONE);
		} else {
			// Self pick-up shows the pick-up address from the ADDRESS entry. If both keys are "1",
			// the TO_HOME block below runs second, so its label wins and the address row is hidden
			// again.
			if (meta.getData().get(SELF) != null
					&& "1".equals(meta.getData().get(SELF))) {
				((TextView) dispatchMode.findViewById(R.id.menu_name))
						.setText(R.string.order_dispatch_way);
				((TextView) dispatchMode.findViewById(R.id.menu_content))
						.setText(R.string.dispatch_self);

				fetchAddress.setVisibility(View.VISIBLE);
				((TextView) fetchAddress.findViewById(R.id.menu_name))
						.setText(R.string.order_dispatch_address);
				((TextView) fetchAddress.findViewById(R.id.menu_content))
						.setText((CharSequence) meta.getData().get(ADDRESS));
			}
			if (meta.getData().get(TO_HOME) != null
					&& "1".equals(meta.getData().get(TO_HOME))) {
				((TextView) dispatchMode.findViewById(R.id.menu_name))
						.setText(R.string.order_dispatch_way);
				((TextView) dispatchMode.findViewById(R.id.menu_content))
						.setText(R.string.dispatch_to_home);
				fetchAddress.setVisibility(View.GONE);
			}
		}
		// The shop phone row is shown only on the side that placed the order, and only when the
		// shop owner has a phone number.
		if (StringUtils.isNotBlank(meta.getItem().getOwner().getTel())
				&& !OrderPlacedListActivity.isReceivedOrder(type)) {
			((TextView) shopPhone.findViewById(R.id.menu_name))
					.setText(R.string.order_shop_phone);
			((TextView) shopPhone.findViewById(R.id.menu_content)).setText(meta
					.getItem().getOwner().getTel());
		} else {
			shopPhone.setVisibility(View.GONE);
		}

		// Group-buy details appear only for order type 2 when group data exists. The countdown is
		// computed once, at draw time, and is not updated afterward.
		if (meta.getType() == 2 && meta.getGroup() != null) {
			findViewById(R.id.group_buy_info).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.group_buying_time_begin))
					.setText((DateUtils.format(meta.getGroup().getStartTime())));
			((TextView) findViewById(R.id.group_buying_time_end))
					.setText((DateUtils.format(meta.getGroup().getCloseTime())));
			((TextView) findViewById(R.id.group_buying_amount_begin))
					.setText((meta.getGroup().getMinAmount()));
			((TextView) findViewById(R.id.group_buying_amount_join))
					.setText((meta.getGroup().getSellAmount()));

			toTransRemain(meta.getGroup().getCloseTime());
			((TextView) findViewById(R.id.warn_text)).setText(meta.getGroup()
					.getNotice());
		} else {
			findViewById(R.id.group_buy_info).setVisibility(View.GONE);
		}

		// If any of the three values fails to parse, it and the ones after it keep 0. The discount
		// is parsed last, so a missing or bad discount leaves amount and turnover parsed.
		Float amount = new Float(0);
		Float discount = new Float(0);
		Float turnOver = new Float(0);
		try {
			amount = Float.valueOf(meta.getAmount());
			turnOver = Float.valueOf(meta.getTurnover());
			discount = Float.valueOf(meta.getDiscount());
		} catch (Exception e) {
		}

		// The receiving side sees the turnover figure. The placing side sees the amount, plus a
		// discount line when the discount is above 0; a parsed discount of 3 shows "- " followed
		// by formatPrice(3.0) and the currency unit.
		if (OrderPlacedListActivity.isReceivedOrder(type)) {
			((TextView) findViewById(R.id.order_all_price))
					.setText(StringUtils.formatPrice(turnOver)
							+ getString(R.string.pay_account_unit));
		} else {
			((TextView) findViewById(R.id.order_all_price))
					.setText(StringUtils.formatPrice(amount)
							+ getString(R.string.pay_account_unit));
			if (discount > 0) {
				findViewById(R.id.lay_order_discount).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.order_discount))
						.setText("- "
								+ StringUtils.formatPrice(discount)
								+ getString(R.string.pay_account_unit));
			} else {
				findViewById(R.id.lay_order_discount).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds the product rows. A null product list leaves the existing rows untouched.
	 */
	private void initProductInfo() {
		orderProductCountMetaList = meta.getProducts();
		if (orderProductCountMetaList != null) {
			int index = 0;

			// Bitmaps in the old rows are recycled before the rows are removed, so a redraw does
			// not keep the previous images in memory.
			ImageWorker.recycleImageViewChilds(findViewById(R.id.order_detail_list));
			((LinearLayout) findViewById(R.id.order_detail_list))
					.removeAllViewsInLayout();
			for (int j = 0; j < orderProductCountMetaList.size(); j++) {
				countItem = orderProductCountMetaList.get(j);
				insertProduct(countItem);
				// Sums the quantities of all products; for quantities 2 and 1 the total is 3. The
				// list is made visible only when the total is non-zero, so it keeps its layout
				// visibility when every quantity is 0.
				index = index + countItem.getNum();
			}

			if (index != 0) {
				findViewById(R.id.order_detail_list).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * Builds a sized image URL from the id and hands it to a scoped image fetcher together with
	 * the target view. A blank id skips loading altogether, and the callback passed in does
	 * nothing further.
	 */
	private void initImageView(ImageView imageView, String id, int reqiredWidth,
			int requiredHeight) {
		if (!StringUtils.isBlank(id)) {
			String url = ZhiyueUrl.genImageUrl0(id, reqiredWidth, requiredHeight);

			ZhiyueApplication application = (ZhiyueApplication) getApplication();
			application.createScopedImageFetcher().loadImageByUrl(url, imageView,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query,
								Bitmap bitmap) {
						}
					});
		}
	}
	
	/**
	 * Runs on the first draw and again after every reload or poll. Each run therefore re-sets the
	 * texts, visibilities and listeners of all three buttons for the current status.
	 */
	private void initBtn() {
		final Intent intent = new Intent(getActivity(),
				OrderPlacedDetailActivity.class);
		orderId = meta.getOrderId();

		final View orderButtonView = findViewById(R.id.lay_take_status);

		View shopMessage = findViewById(R.id.order_shop_messages);
		shopMessage.setVisibility(View.GONE);
		// The reason and seller memo are joined with a space, so reason "A" with memo "B" shows "A
		// B". A reason without a memo keeps a trailing space, and a memo alone is shown as it is.
		if (StringUtils.isNotBlank(meta.getReason())) {
			((TextView) shopMessage.findViewById(R.id.menu_content))
					.setText(meta.getReason() + " ");
			if (StringUtils.isNotBlank(meta.getSellerMemo())) {
				((TextView) shopMessage.findViewById(R.id.menu_content))
						.setText(meta.getReason() + " " + meta.getSellerMemo());
			}
			shopMessage.setVisibility(View.VISIBLE);
		} else if (StringUtils.isNotBlank(meta.getSellerMemo())) {
			((TextView) shopMessage.findViewById(R.id.menu_content))
					.setText(meta.getSellerMemo());
			shopMessage.setVisibility(View.VISIBLE);
		}

		btnApplyOrder = (Button) orderButtonView
				.findViewById(R.id.btn_apply_order);
		btnCancelOrder = (Button) orderButtonView
				.findViewById(R.id.btn_cancel_order);
		btnConfirmOrder = (Button) orderButtonView
				.findViewById(R.id.btn_confirm_order);

		( (TextView) findViewById(R.id.order_status)).setText(meta.getStatusMessage());

		ImageView btnShare = (ImageView)findViewById(R.id.btn_share);
		// The share button is hidden at the start of every run. It is shown again only on the
		// placing side when the order has a share discount.
		btnShare.setVisibility(View.GONE);

		// Receiving side: the call icon in the name row becomes a chat button. It refuses to open
		// a chat when the current user is the buyer.
		if (OrderPlacedListActivity.isReceivedOrder(type)) {
			( ( ImageView ) customerName.findViewById( R.id.img_call ) ).setImageResource( R.drawable.shop_msg );
			( ( ImageView ) customerName.findViewById( R.id.img_call ) ).setVisibility( View.VISIBLE );
			( ( ImageView ) customerName.findViewById( R.id.img_call ) ).setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					ZhiyueApplication application = (ZhiyueApplication) getApplication();
					String currentUserId = application.getZhiyueModel()
							.getUser().getId();
					if (StringUtils.equals(currentUserId, meta.getBuyer().getUserId())) {
						Notice.notice(getApplicationContext(),
								R.string.error_dont_send_to_self);
					} else {
						ChattingActivityFactory.startPrivateChatting(getActivity(),
								meta.getBuyer().getName(), meta.getBuyer().getUserId());
					}
				}
			} );
			
			// The call icon in the phone row is shown only when the data map has a non-blank phone
			// number.
			if( StringUtils.isNotBlank( meta.getData().get( TEL ) ) )
				( ( ImageView ) customerTel.findViewById( R.id.img_call ) ).setVisibility( View.VISIBLE );
			else
				( ( ImageView ) customerTel.findViewById( R.id.img_call ) ).setVisibility( View.GONE );
			if( shopMessage.getVisibility() == View.VISIBLE )
				( ( TextView ) shopMessage.findViewById(R.id.menu_name ) ).setText( R.string.order_close_intro );
			
			// Chooses buttons by order status. Statuses with no case fall to default and leave the
			// buttons as the layout or an earlier run set them.
			switch (meta.getStatus()) {

			case 0:
			case 3:
				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				// For order type 2 only the close button is offered; other types also get a
				// confirm button.
				if (meta.getType() == 2)
					btnConfirmOrder.setVisibility(View.GONE);
				else
					btnConfirmOrder.setVisibility(View.VISIBLE);
				btnCancelOrder.setText(R.string.oreder_close_text);
				btnConfirmOrder.setText(R.string.order_shop_confirm_text);

				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						// Closing goes through OrderClosedDialog. Its callback marks the result OK
						// with the order id and reloads, so the buttons change to match the new
						// status.
						new OrderClosedDialog(getActivity(), meta,
								new OrderClosedDialog.CloseCallback() {
									@Override
									public void onClosed() {
										Intent resultIntent = buildResultIntent();
										setResult(RESULT_OK, resultIntent);
										reloadMeta();
									}
								}).show();
					}
				});

				btnConfirmOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						showLoadingDialog(R.string.order_dealing_shop_text);
						OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
								((ZhiyueApplication) getApplication())
										.getZhiyueModel());
						// confirmOrder replies with an order rather than an action message, which
						// is why it uses ConfirmOrderCallback instead of ApplyOrderCallback.
						orderAsyncTask.confirmOrder(orderId,
								new ConfirmOrderCallback(
										R.string.order_confirmed_shop_text));
					}
				});

				break;

			case 1:

				orderButtonView.setVisibility(View.VISIBLE);
				// Orders with pay type 1 get a refund button that confirms first and then calls
				// orderCancel with two empty strings. Other pay types get a close button using the
				// same dialog path as status 0 and 3.
				if (1 == meta.getPay().getType()) {
					btnApplyOrder.setVisibility(View.VISIBLE);
					btnApplyOrder.setText(R.string.order_refund);
					btnCancelOrder.setVisibility(View.GONE);
					btnConfirmOrder.setVisibility(View.GONE);

					btnApplyOrder.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							CuttDialog.createConfirmDialog(
									OrderPlacedDetailActivity.this,
									getLayoutInflater(),
									getString(R.string.order_dialog_refund_text),
									"",
									getString(R.string.btn_ok),
									true,
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View view) {
											showLoadingDialog(R.string.order_dealing_refund_text);
											OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
													((ZhiyueApplication) getApplication())
															.getZhiyueModel());
											orderAsyncTask
													.orderCancel(
															orderId,
															"",
															"",
															new ApplyOrderCallback(
																	R.string.order_refund_success_from_shop));
										}
									});
						}
					});
				} else {
					btnApplyOrder.setVisibility(View.GONE);
					btnCancelOrder.setVisibility(View.VISIBLE);
					btnConfirmOrder.setVisibility(View.GONE);
					btnCancelOrder.setText(R.string.oreder_close_text);

					btnCancelOrder.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnCancelOrder);
							new OrderClosedDialog(getActivity(), meta,
									new OrderClosedDialog.CloseCallback() {
										@Override
										public void onClosed() {
											Intent resultIntent = buildResultIntent();
											setResult(RESULT_OK, resultIntent);
											reloadMeta();
										}
									}).show();
						}
					});

				}
				break;

			// These statuses offer no action on the receiving side, so the whole button bar is
			// hidden.
			case 2:
				orderButtonView.setVisibility(View.GONE);
				break;

			case 10:
			case 11:
				orderButtonView.setVisibility(View.GONE);
				break;

			case 12:
				orderButtonView.setVisibility(View.GONE);
				break;

			case 13:
				orderButtonView.setVisibility(View.GONE);
				break;

			// Statuses 14 and 15 offer one button that opens the shop's review page with
			// REQUEST_REVIEW_SHOP.
			case 14:
			case 15:
				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
				
				btnCancelOrder.setText(R.string.product_comment_details_title);

				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProductCommentShopActivity.start(getActivity(), meta.getOrderId(), meta.getProducts(), REQUEST_REVIEW_SHOP);
					}
				});

				break;

			// Status 20 colours the status text and offers two buttons, each behind a confirm
			// dialog: refuse refund (refundDeny) and refund to the customer (refundConfirm).
			case 20:

				orderButtonView.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.order_status))
						.setTextColor(getActivity().getResources().getColor(R.color.iOS7_f0));
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.VISIBLE);
				btnCancelOrder.setText(R.string.order_refuse_refund);
				btnConfirmOrder.setText(R.string.order_refund_to_customer);

				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						CuttDialog.createConfirmDialog(
								OrderPlacedDetailActivity.this,
								getLayoutInflater(),
								getString(R.string.order_deny_refund_text),
								"",
								getString(R.string.btn_ok),
								true,
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										showLoadingDialog(R.string.order_dealing_refund_text);
										OrderAsyncTask task = new OrderAsyncTask(
												((ZhiyueApplication) getApplication())
														.getZhiyueModel());
										task.refundDeny(
												orderId,
												new ApplyOrderCallback(
														R.string.order_deny_refund_success));
									}
								});

					}
				});

				btnConfirmOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						CuttDialog.createConfirmDialog(
								OrderPlacedDetailActivity.this,
								getLayoutInflater(),
								getString(R.string.order_dialog_refund_text),
								"",
								getString(R.string.btn_ok),
								true,
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										showLoadingDialog(R.string.order_dealing_refund_text);
										OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
												((ZhiyueApplication) getApplication())
														.getZhiyueModel());
										orderAsyncTask
												.refundConfirm(
														orderId,
														new ApplyOrderCallback(
																R.string.order_refund_success_from_shop));
									}
								});
					}
				});
				break;

			case 21:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 22:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 23:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 24:
			case 25:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 26:
				orderButtonView.setVisibility(View.GONE);
				break;

			// Status 10003 offers only closing, through the same OrderClosedDialog path as status
			// 0 and 3.
			case 10003:
				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
				btnCancelOrder.setText(R.string.oreder_close_text);

				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						new OrderClosedDialog(getActivity(), meta,
								new OrderClosedDialog.CloseCallback() {
									@Override
									public void onClosed() {
										Intent resultIntent = buildResultIntent();
										setResult(RESULT_OK, resultIntent);
										reloadMeta();
									}
								}).show();
					}
				});
				break;
				
			default:
				break;
			}
		} else {
			( ( ImageView ) customerTel.findViewById( R.id.img_call ) ).setVisibility( View.GONE );
			( ( ImageView ) customerName.findViewById( R.id.img_call ) ).setVisibility( View.GONE );
			
			// The order notice is shown only when the status is 2 and the pay type is 1; in every
			// other case both the notice text and its layout are hidden.
			if( meta.getStatus() == 2 && meta.getPay()!=null && 1 == meta.getPay().getType()){
				((TextView) findViewById(R.id.text_order_notice)).setText(meta.getNotice());
				((TextView) findViewById(R.id.text_order_notice)).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_order_notice).setVisibility(View.VISIBLE);
			}else{
				((TextView) findViewById(R.id.text_order_notice)).setVisibility(View.GONE);
				findViewById(R.id.lay_order_notice).setVisibility(View.GONE);
			}
			
			Bitmap bitmap = null;
			try{
				//二维码 init
				if( StringUtils.isNotBlank(meta.getNum()) ) {
					((TextView) findViewById(R.id.text_order_code)).setText(meta.getNum());
					int id_qr_code_size = ( int ) (108 * ((ZhiyueApplication) getApplication()).getSystemManager().getDisplayMetrics().density );
					bitmap = ImageUtils.create2DCode("order://"+meta.getNum(), id_qr_code_size, id_qr_code_size);
				}
			}catch(Exception e){
			}finally{
				if(bitmap == null){
					findViewById( R.id.qrcode_order ).setVisibility( View.GONE );
				}else if(meta.getStatus() == 2){
					findViewById( R.id.qrcode_order ).setVisibility( View.GONE );
					bitmap.recycle();
				}else{
					// The old QR bitmap is recycled before the new one is set, because this block
					// runs again on every poll.
					ImageWorker.recycleImageViewChilds(findViewById(R.id.qrcode_order));
					findViewById( R.id.qrcode_order ).setVisibility( View.VISIBLE );
					( ( ImageView ) findViewById( R.id.qrcode ) ).setImageBitmap( bitmap );

					// Polling starts only for status 3 or 1 with a visible QR code. Because each
					// poll result passes through initBtn again, the poll keeps re-arming for as
					// long as these conditions hold.
					if( meta.getStatus() == 3 || meta.getStatus() == 1 ){
						notLoop = false;
						needLoop = true;
						gotoPost();
					}
				}
			}
				
			if( shopMessage.getVisibility() == View.VISIBLE )
				((TextView) shopMessage.findViewById( R.id.menu_name )).setText( R.string.order_shop_message );

			// Placing side: buttons by status. Statuses with no case fall to default and leave the
			// buttons unchanged.
			switch (meta.getStatus()) {

			// Status 0 and 3 offer cancelling the order, after a confirm dialog, through
			// orderCancel with empty strings.
			case 0:
			case 3:

				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);

				btnCancelOrder.setText(R.string.order_cancel_text);

				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						CuttDialog.createConfirmDialog(
								getActivity(),
								getLayoutInflater(),
								getString(R.string.order_cancle_dialog_text),
								"",
								getString(R.string.btn_ok),
								false,
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										showLoadingDialog(R.string.order_cancle_dialog_title);
										OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
												((ZhiyueApplication) getApplication())
														.getZhiyueModel());
										orderAsyncTask
												.orderCancel(
														orderId,
														"",
														"",
														new ApplyOrderCallback(
																R.string.order_cancel_success_text));
									}
								});
					}
				});
				break;

			case 1:
				orderButtonView.setVisibility(View.VISIBLE);
				// Pay type 1 offers applying for a refund (refundApply) and confirming receipt
				// (finishOrder). Other pay types offer a contact-the-shop list and a finish
				// button.
				if (1 == meta.getPay().getType()) {
					btnApplyOrder.setVisibility(View.VISIBLE);
					btnCancelOrder.setVisibility(View.GONE);
					btnConfirmOrder.setVisibility(View.VISIBLE);
					btnApplyOrder.setText(R.string.order_refund_text);
					btnConfirmOrder.setText(R.string.order_confirm_text);

					btnApplyOrder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);
							
							CuttDialog.createConfirmDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.order_refund_customer_dialog_text),
									"",
									getString(R.string.region_confirm_btn),
									false,
									new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View view) {
											showLoadingDialog(R.string.order_dealing_refund_text);
											new OrderAsyncTask(
													((ZhiyueApplication) getApplication())
															.getZhiyueModel())
													.refundApply(
															orderId,
															new ApplyOrderCallback(
																	R.string.order_applied_refund_text));
										}
									});
						}
					});
					btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);
							
							CuttDialog
									.createConfirmDialog(
											getActivity(),
											getLayoutInflater(),
											getString(R.string.order_confirm_text),
											getString(R.string.order_confirm_customer_dialog_text),
											getString(R.string.region_confirm_btn),
											false, new CuttDialog.ConfirmCallback() {
												@Override
												public void onClick(View view) {
													showLoadingDialog(R.string.order_pay_fail_apli_doing);

													OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
															((ZhiyueApplication) getApplication())
																	.getZhiyueModel());
													orderAsyncTask
															.finishOrder(
																	orderId,
																	new ApplyOrderCallback(
																			R.string.order_paied_to_shop));
												}
											});
						}
					});

				} else {
					btnApplyOrder.setVisibility(View.VISIBLE);
					btnCancelOrder.setVisibility(View.GONE);
					btnConfirmOrder.setVisibility(View.VISIBLE);
					btnApplyOrder.setText(R.string.order_apply_colse);
					btnConfirmOrder.setText(R.string.order_confirm_done);

					btnApplyOrder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);
							// Opens the list for contacting the shop, built from the owner's phone
							// and user id.
							showConfirmDialog(meta.getItem().getOwnerTel());
						}
					});
					
					btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);
							
							CuttDialog
									.createConfirmDialog(
											getActivity(),
											getLayoutInflater(),
											getString(R.string.order_to_do_comfirm_customer),
											"",
											getString(R.string.region_confirm_btn),
											false, new CuttDialog.ConfirmCallback() {
												@Override
												public void onClick(View view) {
													showLoadingDialog(R.string.order_doing_deal_text);
													OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
															((ZhiyueApplication) getApplication())
																	.getZhiyueModel());
													orderAsyncTask
															.finishOrder(
																	orderId,
																	new ApplyOrderCallback(
																			R.string.order_done_text));
												}
											});
						}
					});

				}
				break;

			// Status 2 offers giving up the order (orderCancel) or paying again in
			// OrderPayActivity.
			case 2:
				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.VISIBLE);
				btnCancelOrder.setText(R.string.order_give_up);
				btnConfirmOrder.setText(R.string.order_pay_again);

				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						CuttDialog.createConfirmDialog(
								getActivity(),
								getLayoutInflater(),
								getString(R.string.order_cancle_dialog_text),
								"",
								getString(R.string.btn_ok),
								false,
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										showLoadingDialog(R.string.order_cancle_dialog_title);
										OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
												((ZhiyueApplication) getApplication())
														.getZhiyueModel());
										orderAsyncTask
												.orderCancel(
														orderId,
														"",
														"",
														new ApplyOrderCallback(
																R.string.order_cancel_success_text));
									}
								});
					}
				});

				btnConfirmOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<OrderProductCountMeta> list = meta.getProducts();
						String goodId = "";
						// Builds the goods list by putting ";" before each product id, so ids a
						// and b give ";a;b". A null list gives "".
						for (int i = 0; list != null && i < list.size(); i++) {
							OrderProductCountMeta product = list.get(i);
							goodId = goodId + ";" + product.getId();
						}
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						OrderPayActivity.startForResult(getActivity(), orderId,
								meta.getIsShareDiscount(), REQUEST_CODE_PAY, goodId,
								false, meta.getPayInfo());
					}
				});
				break;

			case 10:
			case 11:
				orderButtonView.setVisibility(View.GONE);
				break;

			case 12:
				orderButtonView.setVisibility(View.GONE);
				break;

			case 13:
				orderButtonView.setVisibility(View.GONE);
				break;

			case 14:
			case 15:
				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
				
				// Uses orderProductCountMetaList from the last initProductInfo, since reloads only
				// call initBtn. With exactly one product it fetches that order's reviews to choose
				// the label and the page to open.
				if (orderProductCountMetaList.size() == 1) {
					OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
							((ZhiyueApplication) getApplication())
									.getZhiyueModel());
					orderAsyncTask
							.getReviews(
									orderId,
									true,
									null,
									false,
									new OrderAsyncTask.ProductReviewListCallback() {

										@Override
										public void onBegin() {
											findViewById(R.id.header_progress)
													.setVisibility(
															View.VISIBLE);
										}

										@Override
										public void handle(
												Exception e,
												final ProductReviewMetas result,
												int nextOffset,
												boolean loadMore) {
											findViewById(R.id.header_progress)
													.setVisibility(View.GONE);
											// On failure it shows a notice and returns, leaving
											// the button's earlier text and listener in place.
											if (e != null || result == null) {
												Notice.notice(
														getActivity(),
														getString(R.string.notice_failed_operation)
																+ ":"
																+ (e != null ? e
																		.getMessage()
																		: ""));
												return;
											}

											ProductReviewMeta item;
											// If a review exists, the first one is passed to the
											// detail page under a "details" label; otherwise null
											// is passed under a "go review" label.
											if (result.getItems() != null && result.getItems().size() != 0) {
												btnCancelOrder.setText(R.string.product_comment_details_title);
												item = result.getItems().get(0);
											} else {
												btnCancelOrder.setText(R.string.product_commnet_goto);
												item = null;
											}
											// This local meta shadows the field inside the
											// listener, so the page receives the review, along
											// with countItem, the only product.
											final ProductReviewMeta meta = item;

											btnCancelOrder
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															ProductCommentCustomerActivity.start(getActivity(),countItem, meta, orderId, REQUEST_REVIEW_DETAIL);
														}
													});
										}
									});
				} else {
					// With several products, or none, the button opens the per-product review list
					// with REQUEST_CODE_REVIEW.
					btnCancelOrder.setText(R.string.product_comment_details_title);
					btnCancelOrder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							OrderProductCommentListActivity.start(
									getActivity(), meta.getProducts(),
									meta.getOrderId(), REQUEST_CODE_REVIEW);
						}
					});
				}
				break;

			case 20:
				((TextView) findViewById(R.id.order_status)).setTextColor(getActivity().getResources().getColor(R.color.iOS7_f0));
				orderButtonView.setVisibility(View.GONE);
				break;

			case 21:
				orderButtonView.setVisibility(View.GONE);
				break;

			// Status 22 offers an appeal page. The pay type is passed as a string, and the page
			// returns with REQUEST_CODE_APPEAL.
			case 22:
				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.VISIBLE);
				btnCancelOrder.setVisibility(View.GONE);
				btnConfirmOrder.setVisibility(View.GONE);
				btnApplyOrder.setText(R.string.order_appeal_text);

				btnApplyOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnApplyOrder);
						intent.putExtra(OrderId, orderId);
						intent.putExtra(Type, meta.getPay().getType());
						intent.setClass(OrderPlacedDetailActivity.this,
								OrderCustomerAppealActivity.class);
						OrderCustomerAppealActivity
								.startForResult(
										getActivity(),
										orderId,
										Integer.valueOf(
												meta.getPay().getType())
												.toString(), REQUEST_CODE_APPEAL);
					}
				});
				break;

			case 23:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 24:
			case 25:
				orderButtonView.setVisibility(View.GONE);
				break;

			// Status 10003 on this side offers cancelling, through the same confirm and
			// orderCancel flow as status 0 and 3.
			case 10003:
				orderButtonView.setVisibility(View.VISIBLE);
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
				
				btnCancelOrder.setText(R.string.order_cancel_text);
				
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						CuttDialog.createConfirmDialog( getActivity(), getLayoutInflater(), getString(R.string.order_cancle_dialog_text),
								"", getString(R.string.btn_ok), false, new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										showLoadingDialog(R.string.order_cancle_dialog_title);
										 new OrderAsyncTask(((ZhiyueApplication)
										getApplication()).getZhiyueModel())
										.orderCancel( orderId, "", "", new ApplyOrderCallback(
										R.string.order_cancel_success_text));
									}
								});
					}
				});
				
				break;
			default:
				break;
			}
			
			//begin share discount
			if( meta.getIsShareDiscount() ){
				btnShare.setVisibility(View.VISIBLE);
				btnShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDiscount();
					}
				});
			 }
				//end share discount
		}

	}

	/**
	 * Uses the first image of the first product as the share thumbnail. With no products or no
	 * images the id stays "". If no bitmap loads, the launcher icon is used instead.
	 */
	private void shareDiscount() {
		String id = "";
		if (meta.getProducts() != null && meta.getProducts().size() > 0
				&& meta.getProducts().get(0).getImages() != null
				&& meta.getProducts().get(0).getImages().length > 0)
			id = meta.getProducts().get(0).getImages()[0];
		ZhiyueApplication application = (ZhiyueApplication) getActivity()
				.getApplication();
		// Loads the image at 100 by 100 into a throwaway ImageView only to get the bitmap passed
		// to the callback.
		application.createScopedImageFetcher().loadImage(id, 100, 100,
				new ImageView(getActivity()),
				new ImageWorker.ImageQuery.Callback() {

					@Override
					public void handle(ImageWorker.ImageQuery query,
							Bitmap bitmap) {
						if (bitmap == null) {
							BitmapDrawable bd = (BitmapDrawable) getActivity()
									.getResources().getDrawable(
											R.drawable.ic_launcher);
							bitmap = bd.getBitmap();
						}
						// The share dialog gets its text, description, name, code and URL from the
						// order's data map under the share keys, together with the loaded or
						// fallback bitmap.
						CuttDialog
								.createShareDialog(
										(ZhiyueApplication) getActivity()
												.getApplication(),
										getActivity(),
										getLayoutInflater(),
										getActivity()
												.getString(
														R.string.title_share_group_dialog),
										meta.getData().get(
																"shareText"),
										meta.getData().get(
																"shareDesc"),
										meta.getData().get(
																"shareName"),
										meta.getData().get(
																"shareCode"),
										meta.getData().get(
																"shareUrl"),
										bitmap);
					}
				});
	}
		
	@Override
	public void finish() {
		// Stops polling before the activity closes, so no delayed fetch is left posted to the
		// handler.
		if (needLoop) {
			stopPost();
		}
		super.finish();
	}

	/**
	 * Sets notLoop even when no handler exists, so a run() that is already queued skips its fetch.
	 * Clearing both fields lets the next gotoPost start with a fresh Handler.
	 */
	private void stopPost() {
		notLoop = true;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler.removeCallbacksAndMessages(null);
			handler = null;
			runnable = null;
		}
	}

	/**
	 * Posts a single fetch 5000 ms later; it does not repeat by itself. The next round comes from
	 * initBtn, which calls gotoPost again while the status is 1 or 3 with a QR code shown.
	 */
	private void gotoPost() {
		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				// Checked again when the runnable fires, because stopPost or a pull-to-refresh may
				// have run during the 5 second wait.
				if (!notLoop && needLoop) {
					OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
							((ZhiyueApplication) getApplication())
									.getZhiyueModel());
					orderAsyncTask.getOrderOrderInfo(orderId,
							new OrderAsyncTask.OrderOrderCallback() {

								@Override
								public void onBegin() {
									findViewById(R.id.body).setVisibility(
											View.VISIBLE);
									findViewById(R.id.header_progress)
											.setVisibility(View.VISIBLE);
									// The confirm button is disabled during the fetch and
									// re-enabled in handle, whether the fetch succeeds or fails.
									btnConfirmOrder.setEnabled(false);
								}

								@Override
								public void handle(Exception e,
										OrderOrderMeta message) {
									refreshOrder.finishRefresh();
									btnConfirmOrder.setEnabled(true);
									findViewById(R.id.header_progress)
											.setVisibility(View.GONE);
									if (e == null && message != null) {
										meta = message;

										// Status 14 in the polled reply shows an alert. initBtn
										// then redraws the buttons for the new status and stops
										// re-arming the poll, since the status is no longer 1 or
										// 3.
										if (meta.getStatus() == 14) {
											CuttDialog.createAlertDialog(
													getActivity(),
													getLayoutInflater(),
													getString(R.string.order_uesed_payed),
													"",
													getString(R.string.street_add_group_alert_btn),
													false, false, null);
										}
										initBtn();
									} else
										Notice.noticeException(getActivity(), e);
									findViewById(R.id.body).setVisibility(
											View.VISIBLE);
								}
							});
				}
			}
		};
		handler.postDelayed(runnable, 5000);
	}
		
	/**
	 * With a shop phone the list has two items, call (0) and message (1). With only an owner user
	 * id it has just the message item, which is why index 0 falls back to chatting.
	 */
	private void showConfirmDialog(String shopTel) {
		final String shopTelTemp = shopTel;
		final CharSequence[] itemsAll = {
				getString(R.string.order_contact_shop_tel),
				getString(R.string.order_contact_shop_message) };
		final CharSequence[] itemsSingel = { getString(R.string.order_contact_shop_message) };

		CharSequence[] items = null;

		if (StringUtils.isNotBlank(shopTel)) {
			items = itemsAll;
		} else if (StringUtils.isNotBlank(meta.getItem().getOwnerUserId())) {
			items = itemsSingel;
		}

		Dialog closeApplyDialog = CuttListDialog.createDialog(getActivity(),
				getLayoutInflater(), getString(R.string.order_apply_colse),
				items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							if (StringUtils.isNotBlank(shopTelTemp)) {
								ViewUtils.callTelephone(getActivity(), "tel:"
										+ shopTelTemp);
							} else if (StringUtils.isNotBlank(meta.getItem()
									.getOwnerUserId())) {
								doChatting(meta.getItem().getOwnerUserId(),
										meta.getItem().getOwnerName());
							}
							dialog.dismiss();
							break;
						case 1:
							if (StringUtils.isNotBlank(meta.getItem()
									.getOwnerUserId())) {
								doChatting(meta.getItem().getOwnerUserId(),
										meta.getItem().getOwnerName());
							}
							dialog.dismiss();
							break;
						}
					}
				}, null);
		closeApplyDialog.show();
	}

	/**
	 * Refuses to chat with oneself. It silently does nothing when the owner id or name is blank.
	 */
	private void doChatting(String ownerId, String ownerNickName) {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		String currentUserId = application.getZhiyueModel().getUserId();
		if (StringUtils.equals(currentUserId, ownerId)) {
			notice(R.string.error_dont_send_to_self);
		} else {
			if (StringUtils.isBlank(ownerId)
					|| StringUtils.isBlank(ownerNickName)) {
				return;
			}
			ChattingActivityFactory.startPrivateChatting(getActivity(),
					ownerNickName, ownerId);
		}
	}

	/**
	 * The result carries only the order id. The static helpers below are how callers read it.
	 */
	public Intent buildResultIntent() {
		Intent intent = new Intent();
		intent.putExtra(OrderId, orderId);
		return intent;
	}

	public static boolean hasOrderIdForResult(Intent intent) {
		return intent.hasExtra(OrderId);
	}

	public static String getOrderIdForResult(Intent intent) {
		return intent.getStringExtra(OrderId);
	}

	/**
	 * Any of these children returning RESULT_OK marks this screen's own result OK and re-fetches
	 * the order. The two branches are separate but do the same work.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( ( requestCode == REQUEST_CODE_PAY || requestCode == REQUEST_CODE_APPEAL ) && resultCode == RESULT_OK ) {
			Intent resultIntent = this.buildResultIntent();
			setResult(RESULT_OK, resultIntent);
			reloadMeta();
		}
		if ( ( requestCode == REQUEST_CODE_REVIEW || requestCode == REQUEST_REVIEW_DETAIL ) && resultCode == RESULT_OK ) {
			Intent resultIntent = buildResultIntent();
			setResult(RESULT_OK, resultIntent);
			reloadMeta();
		}
	}

	/**
	 * Re-fetches the order and redraws only the buttons and status, not the order rows or
	 * products. On success it re-enables all three buttons, undoing the disable done by the action
	 * callbacks.
	 */
	private void reloadMeta() {
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		orderAsyncTask.getOrderOrderInfo(orderId,
				new OrderAsyncTask.OrderOrderCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.body).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderOrderMeta message) {
						refreshOrder.finishRefresh();
						if (e == null && message != null) {
							meta = message;
							initBtn();
							btnApplyOrder.setEnabled(true);
							btnCancelOrder.setEnabled(true);
							btnConfirmOrder.setEnabled(true);
						} else
							Notice.noticeException(getActivity(), e);
						findViewById(R.id.body).setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Inflates a product row with no parent and then sets explicit layout params, because
	 * inflating with a null root drops the layout's own root params. Quantity 3 shows as "×3", and
	 * the price is followed by "元".
	 */
	private void insertProduct(final OrderProductCountMeta productCountMeta) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.order_detail_shop_item, null);
		((TextView) view.findViewById(R.id.order_commodity_name))
				.setText(productCountMeta.getName());
		((TextView) view.findViewById(R.id.order_commodity_price))
				.setText(productCountMeta.getPrice() + "元");
		((TextView) view.findViewById(R.id.order_commodity_count))
				.setText("×"
						+ Integer.valueOf(productCountMeta.getNum()).toString());
		// Product thumbnails are 50 dp square in pixels; at density 1.5 that is 75.
		int size = (int) (50 * ((ZhiyueApplication) getApplication())
				.getDisplayMetrics().density);
		if (StringUtils.isBlank(productCountMeta.getImage())) {
			view.findViewById(R.id.no_img_order_item)
					.setVisibility(View.VISIBLE);
		} else {
			imageId = productCountMeta.getImages()[0];
			initImageView((ImageView)view.findViewById(R.id.img_order_commodity_item), imageId, size, size);
		}

		// Tapping a row opens the product's detail page and records a product view statistic tied
		// to this order.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderProductDetailInfoActivity.start(getActivity(),
						productCountMeta.getId(), false, false);
				StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(meta.getOrderId(), productCountMeta.getId(), 0, ViewArticleCommiter.CatType.PRODUCT));
			}
		});
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.setMargins(0, 0, 0, dipToPixels(10));
		view.setLayoutParams(layParams);
		((LinearLayout) findViewById(R.id.order_detail_list)).addView(view);
	}

	/**
	 * Converts dp to pixels with the current display metrics and truncates. At density 1.5, 10 dp
	 * gives 15 px; at 1.33 it gives 13.3, which becomes 13.
	 */
	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
		return (int) px;
	}

	private void showLoadingDialog(int text) {
		// Each call creates a new dialog and overwrites the field. The callbacks dismiss whichever
		// dialog is stored here at the time.
		loadingDialog = CuttDialog.createLoadingDialog(getActivity(),
				getLayoutInflater(), text);
		loadingDialog.show();
	}

	/**
	 * Handles action replies. It disables all three buttons at the start, and it keeps them
	 * disabled on success until reloadMeta re-enables them.
	 */
	class ApplyOrderCallback implements GenericAsyncTask.Callback<ActionMessage> {
		int noticeText;

		public ApplyOrderCallback(int noticeText) {
			this.noticeText = noticeText;
		}

		@Override
		public void onBegin() {
			btnApplyOrder.setEnabled(false);
			btnCancelOrder.setEnabled(false);
			btnConfirmOrder.setEnabled(false);
		}

		@Override
		public void handle(Exception e, ActionMessage result, int nextOffset) {
			loadingDialog.dismiss();
			// Any exception, a null reply or a non-zero code counts as failure. With no exception
			// and a reply message "m", the notice reads the failure text, then ":", then "m".
			if (e != null || result == null || result.getCode() != 0) {
				Notice.notice(
						getActivity(),
						getString(R.string.notice_failed_operation)
								+ ":"
								+ (e != null ? e.getMessage() : "")
								+ ((result != null) ? result.getMessage() : ""));

				btnApplyOrder.setEnabled(true);
				btnCancelOrder.setEnabled(true);
				btnConfirmOrder.setEnabled(true);
				return;
			}

			notice(getString(noticeText));

			Intent resultIntent = buildResultIntent();
			setResult(RESULT_OK, resultIntent);
			reloadMeta();
		}
	}

	/**
	 * Handles the reply to confirmOrder. Only an exception counts as failure, so a null order with
	 * no exception is still treated as success and triggers a reload.
	 */
	class ConfirmOrderCallback implements OrderAsyncTask.OrderOrderCallback {
		int noticeText;

		public ConfirmOrderCallback(int noticeText) {
			this.noticeText = noticeText;
		}

		@Override
		public void onBegin() {
			btnApplyOrder.setEnabled(false);
			btnCancelOrder.setEnabled(false);
			btnConfirmOrder.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderOrderMeta message) {
			loadingDialog.dismiss();
			if (e != null) {
				btnApplyOrder.setEnabled(true);
				btnCancelOrder.setEnabled(true);
				btnConfirmOrder.setEnabled(true);
				notice(getString(R.string.order_failed_confirm_text) + ":"
						+ e.getMessage());
			} else {
				notice(noticeText);
				Intent resultIntent = buildResultIntent();
				setResult(RESULT_OK, resultIntent);
				reloadMeta();
			}
		}
	}
	
	/**
	 * closeTime is in milliseconds, like currentTimeMillis. A close time 90061000 ms ahead gives
	 * 90061 s, shown as 01 day, 01 hour, 01 minute, 01 second. A close time in the past shows all
	 * zeros.
	 */
	private void toTransRemain(long closeTime) {
		long current = System.currentTimeMillis();
		long waitTime = 0;
		if (closeTime > current) {
			waitTime = closeTime - current;
		}
		long waitTimeSecond = waitTime / 1000;
		long day = waitTimeSecond / DayToSecond;
		long hours = (waitTimeSecond % DayToSecond) / HourToSecond;
		long minutes = (waitTimeSecond % HourToSecond) / MiniteToSecond;
		long seconds = waitTimeSecond % MiniteToSecond;

		((TextView) findViewById(R.id.group_buying_time_day))
				.setText(day < 10 ? "0" + Long.toString(day) : Long
						.toString(day));
		((TextView) findViewById(R.id.group_buying_time_hours))
				.setText(hours < 10 ? "0" + Long.toString(hours) : Long
						.toString(hours));
		((TextView) findViewById(R.id.group_buying_time_minite))
				.setText(minutes < 10 ? "0" + Long.toString(minutes) : Long
						.toString(minutes));
		((TextView) findViewById(R.id.group_buying_time_second))
				.setText(seconds < 10 ? "0" + Long.toString(seconds) : Long
						.toString(seconds));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (needLoop)
			stopPost();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needLoop && notLoop) {
			notLoop = false;
			gotoPost();
		}
	}
}
