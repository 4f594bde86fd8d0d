/*
 * A full-screen popup that shows one product's name, stock, price, thumbnail and delivery tags and
 * lets the user pick a quantity before ordering. The constructor stores the metas and request
 * codes, then createDialog inflates the layout and hands the filling to static helpers; intitBtn
 * must be called separately to wire the buy button. The buy handler checks the chosen count, then
 * either opens the confirm activity with a one-item cart or, for a missing or anonymous user,
 * reports the count view to the CloseCallback and opens login. The shared count view caps the
 * quantity, and its change listener updates the home-delivery tag.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPlaceConfirmActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopCartItem;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Map;
import java.util.TreeMap;

public class OrderProductDetailPlaceWindow extends PopupWindow {
	public interface ConfirmCallback {
		public void onClick(View view);
	}

	/**
	 * Receives the count view just before the login screen opens, so the caller can read the
	 * chosen quantity.
	 */
	public interface CloseCallback {
		public void onClosed(IncreaseDecreaseCountView countView);
	}

	Activity activity;

	OrderItemMeta orderItemMeta;
	OrderProductMeta orderProductMeta;
	View root;

	/**
	 * Request codes passed unchanged to startForResult, so the host activity's onActivityResult
	 * can tell the confirm result from the login result.
	 */
	int REQUEST_PLACE;
	int REQUEST_LOGIN_FOR_CONFIRM;
	/**
	 * Keys read from the order item's params map.
	 */
	private static final String MINAMOUNT = "minAmount";
	private static final String ADDRESS = "address";
	private static final String SELF = "self";
	private static final String TO_HOME = "toHome";

	public OrderProductDetailPlaceWindow(final Activity activity,
			OrderProductMeta orderProductMeta, OrderItemMeta orderItemMeta,
			int requestPlace, int requestLoginForConfirm,
			ZhiyueScopedImageFetcher logoFetcher, Integer count,
			final IncreaseDecreaseCountView.CountViewCallback callBack) {
		super(activity);
		this.activity = activity;
		this.orderItemMeta = orderItemMeta;
		this.orderProductMeta = orderProductMeta;
		REQUEST_PLACE = requestPlace;
		REQUEST_LOGIN_FOR_CONFIRM = requestLoginForConfirm;
		// Runs last because createDialog reads orderProductMeta and activity from the fields set
		// above.
		createDialog(logoFetcher, count, callBack);
	}

	public void createDialog(ZhiyueScopedImageFetcher logoFetcher,
			Integer count, IncreaseDecreaseCountView.CountViewCallback callBack) {
		root = View.inflate(activity, R.layout.product_detail_place, null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.order_window_animation);
		// A translucent dark backdrop fills the area around the content, since the window is as
		// large as its parent.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		// The count cap is the group limit only for a group or rush product with a positive limit,
		// otherwise the stock; e.g. stock 50 and limit 3 gives a cap of 3.
		init(activity, logoFetcher, root, orderProductMeta, orderItemMeta,
				count,
				orderProductMeta.getGroupLimit() > 0
						&& orderProductMeta.getProductTypeGroupOrRush() ? orderProductMeta
						.getGroupLimit() : orderProductMeta.getStock(),
				callBack);
		// Tapping the preview area closes the window without ordering.
		root.findViewById(R.id.lay_preview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	private static void init(Activity activity,
			ZhiyueScopedImageFetcher logoFetcher, View root,
			OrderProductMeta orderProductMeta, OrderItemMeta orderItemMeta,
			Integer count, Integer stock, IncreaseDecreaseCountView.CountViewCallback callBack) {
		((TextView) root.findViewById(R.id.text_product_name))
				.setText(orderProductMeta.getName());
		// A stock of zero or less shows the out-of-stock text instead of a number.
		if (orderProductMeta.getStock() > 0) {
			((TextView) root.findViewById(R.id.text_stock)).setText(String
					.format(activity.getString(R.string.product_stock),
							orderProductMeta.getStock() + ""));
		} else {
			((TextView) root.findViewById(R.id.text_stock))
					.setText(R.string.product_stock_not_enough);
		}
		// The limit and sell-count views appear only under the same condition that picks the group
		// limit as the count cap.
		if (orderProductMeta.getProductTypeGroupOrRush()
				&& orderProductMeta.getGroupLimit() > 0) {
			root.findViewById(R.id.tv_group_limit).setVisibility(View.VISIBLE);
			root.findViewById(R.id.tv_sell_num).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.tv_group_limit)).setText(String
					.format(activity.getString(R.string.product_group_limit),
							orderProductMeta.getGroupLimit()));
		} else {
			root.findViewById(R.id.tv_group_limit).setVisibility(View.GONE);
			root.findViewById(R.id.tv_sell_num).setVisibility(View.GONE);
		}
		initDispatchTag(activity, root, orderItemMeta, orderProductMeta);
		double originalPrice = orderProductMeta.getDoublePrice();
		// Group or rush products show the group price as returned; others show the plain price to
		// two decimals, e.g. 12.5 becomes "12.50".
		if (orderProductMeta.getProductTypeGroupOrRush()) {
			((TextView) root.findViewById(R.id.text_product_price)).setText(String
					.format(activity.getString(R.string.order_shop_amount),
							orderProductMeta.getGroupPrice()));
		} else {
			((TextView) root.findViewById(R.id.text_product_price)).setText(String
					.format(activity.getString(R.string.order_shop_amount), String
							.format("%.2f", originalPrice)));
		}
		((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager)).setEnabled(true);
		((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager)).setCount(count);
		((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager)).setMaxCount(stock);
		((IncreaseDecreaseCountView) root.findViewById(R.id.count_manager)).setCallBack(callBack);
		// 75 density-independent pixels turned into pixels, e.g. density 2.0 gives 150, used as
		// both sides of the requested image.
		int needWidth = (int) (75 * ((ZhiyueApplication) activity
				.getApplication()).getDisplayMetrics().density);

		String imageId = orderProductMeta.getImageId();
		// Falls back to the first gallery image when the product has no image id of its own.
		if (StringUtils.isBlank(imageId)
				&& orderProductMeta.getImages() != null
				&& orderProductMeta.getImages().size() > 0) {
			imageId = orderProductMeta.getImages().get(0).getImageId();
		}
		// With no image at all, placeholder text shows and the loading spinner is hidden.
		if (StringUtils.isBlank(imageId)) {
			root.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
			root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		} else {
			initImageView(logoFetcher, (ImageView)root.findViewById(R.id.product_small_img), imageId, needWidth, needWidth);
		}
	}
	
	/**
	 * Builds a size-specific image URL and starts the load; the callback body is empty, so nothing
	 * extra runs when the bitmap arrives.
	 */
	private static void initImageView(ZhiyueScopedImageFetcher logoFetcher, ImageView imgView, String iId, int width, int height){
		if (!StringUtils.isBlank(iId)) {
			String avatarUrl = ZhiyueUrl.genImageUrl0(iId, width,
					height);
			logoFetcher.loadImageByUrl(avatarUrl, imgView,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery iq, Bitmap bm) {

						}
					});
		}
	}
	
	/**
	 * Until this is called the buy button has no listener. Only plain group products, not rush
	 * ones, get the group label.
	 */
	public void intitBtn(
			final CloseCallback callback) {
		if (orderProductMeta.getProductTypeGroup()) {
			((Button) root.findViewById(R.id.btn_buy)).setText(activity
					.getString(R.string.order_group_product_place_confirm));
		}
		root.findViewById(R.id.btn_buy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						User user = ((ZhiyueApplication) activity
								.getApplication()).getZhiyueModel().getUser();
						IncreaseDecreaseCountView countManager = (IncreaseDecreaseCountView) root
								.findViewById(R.id.count_manager);
						int orderProductCount = countManager.getCount();
						// Zero or negative counts are rejected before any login check.
						if (orderProductCount <= 0) {
							Notice.notice(activity,
									R.string.product_buy_count_error);
							NBSEventTraceEngine.onClickEventExit();
							return;
						} else if (orderProductCount > orderProductMeta
								.getStock()) {
							Notice.notice(activity, R.string.product_stock_not_enough);
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						// Only a present, non-anonymous user may go on to the confirm screen;
						// everyone else is sent to log in.
						if (user != null && !user.isAnonymous()) {
							TreeMap<String, ShopCartItem> items = new TreeMap<String, ShopCartItem>();
							// The cart holds just this one product, keyed by its id.
							ShopCartItem shopcarItem = new ShopCartItem(countManager, orderProductMeta);
							items.put(orderProductMeta.getId(), shopcarItem);
							// Repeats the group-limit rule at purchase time, rejecting a count
							// over the limit with a notice that quotes the limit.
							if (orderProductMeta.getProductTypeGroupOrRush()
									&& orderProductMeta.getGroupLimit() > 0
									&& countManager.getCount() > orderProductMeta.getGroupLimit()) {
								Notice.notice(
										activity,
										String.format(
												activity.getString(R.string.group_limit_notice),
												orderProductMeta.getGroupLimit() + ""));
								NBSEventTraceEngine.onClickEventExit();
								return;
							}
							// The action id is set on the shared statistics object before the
							// entrance event is reported with it.
							ZhiyueApplication.instance.getDataStatistic().actionId = "4";
							StatisticalUtil.collectGoodsEntrance( "1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId , ZhiyueApplication.instance.getDataStatistic().actionId);
							// The pickup address falls back to the owner's address when the params
							// lack one, and the delivery area prefers the product's own value over
							// the item's.
							OrderProductPlaceConfirmActivity.startForResult(
									activity,
									orderItemMeta.getItemId(),orderItemMeta.getRev(),
									orderItemMeta.getTitle(),
									orderItemMeta.getOwnerName(),
									orderItemMeta.canPay(),
									orderItemMeta.canCash(), 
									orderItemMeta.getParams().get(SELF), 
									orderItemMeta.getParams().get(ADDRESS) == null ? orderItemMeta.getOwner().getAddress() : orderItemMeta.getParams().get(ADDRESS), 
									orderItemMeta.getParams().get(TO_HOME),
									StringUtils.isNotBlank(orderProductMeta.getDeliveryArea()) ? orderProductMeta.getDeliveryArea() : orderItemMeta.getParamArea(),
									orderItemMeta.getParams().get(MINAMOUNT),
									items,
									REQUEST_PLACE);
						} else {
							// The callback is optional; login starts whether or not it is set.
							if (callback != null) {
								callback.onClosed(countManager);
							}
							VipLoginActivity.startForResult(activity,
									REQUEST_LOGIN_FOR_CONFIRM);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}
	
	/**
	 * Sets the pickup and home-delivery tags from the item's params; for delivery it recomputes
	 * the tag on every count change against the minimum order amount.
	 */
	private static void initDispatchTag(final Activity activity, View root, final OrderItemMeta itemMetaOrder, final OrderProductMeta itemMetaOrderProduct) {
		final Map<String, String> map = itemMetaOrder.getParams();
		String toHome = map.get(TO_HOME);
		String self = map.get(SELF);
		final TextView tvSelf = (TextView) root.findViewById(R.id.tv_self);
		final TextView tvToHome = (TextView) root.findViewById(R.id.tv_to_home);
		IncreaseDecreaseCountView increaseDecreaseCountView = (IncreaseDecreaseCountView) root.findViewById(R.id.count_manager);
		
		// Pickup shows as available only for the exact value "1"; null or any other value shows it
		// as unavailable.
		if (self != null && "1".equals(self)) {// 到店自提
			tvSelf.setBackgroundColor(activity.getResources().getColor(R.color.iOS7_d0));
			tvSelf.setText(activity.getString(R.string.dispatch_self_yes));
		} else {
			tvSelf.setBackgroundColor(activity.getResources().getColor(R.color.text_sub));
			tvSelf.setText(activity.getString(R.string.dispatch_self_no));
		}

		// Delivery is off only for the exact value "0"; null or anything else counts as available
		// and gets a live listener.
		if (toHome != null && "0".equals(toHome)) {// 送货上门
			tvToHome.setBackgroundColor(activity.getResources().getColor(R.color.text_sub));
			tvToHome.setText(activity.getString(R.string.dispatch_to_home_no));
		} else {
			final String minAmount = map.get(MINAMOUNT);
			increaseDecreaseCountView.setOnCountChangeListener(new IncreaseDecreaseCountView.CountChangeListener() {
				
				@Override
				public void onCountChangeListener(String count) {
					// Shortfall is minimum amount minus count times unit price, e.g. minimum 20,
					// count 3, price 5 gives 5.00 still needed; at zero or below the tag switches
					// to the available text.
					double defaultPrice = NumberUtils.doubleValueOf(minAmount);
					int countValue = NumberUtils.integerValueOf(count);
					// Group or rush prices are parsed from the group price with Double.valueOf,
					// which throws on non-numeric text.
					double delta = defaultPrice - countValue * (itemMetaOrderProduct.getProductTypeGroupOrRush() ? Double.valueOf(itemMetaOrderProduct.getGroupPrice()) : itemMetaOrderProduct.getDoublePrice());
					if(delta > 0) {
						tvToHome.setBackgroundColor(activity.getResources().getColor(R.color.text_sub));
						tvToHome.setText("还差" + String.format("%.2f",delta) + "元起送");
					} else {
						tvToHome.setBackgroundColor(activity.getResources().getColor(R.color.iOS7_d0));
						tvToHome.setText(activity.getString(R.string.dispatch_to_home_yes));
					}
				}
			});
		}
	}
}
