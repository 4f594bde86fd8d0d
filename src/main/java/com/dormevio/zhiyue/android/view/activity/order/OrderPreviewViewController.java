/*
 * Drives a shop preview screen. It hands shop details, like state and activity results to an
 * OrderPreviewShopView, and hides the like, comment and buy sections according to flags fixed at
 * construction. When ordering is allowed and the shop is not an unsaved edit, it fetches the
 * shop's products asynchronously and inflates one row per product into the products container.
 * Checking a row adds a cart entry keyed by product id that holds that row's count view;
 * unchecking removes it. initView must run first, because loading products reads the shopInfo it
 * stores.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.TreeMap;

/**
 * 店铺预览页(order_preview)的控制: 店铺信息由OrderPreviewShopView显示, 这里按用途决定
 * 留言、电话、收藏、评论和购买这些入口是否可用; 可以下单时列出店铺在售的商品, 勾选的商品和所选数量
 * 就是下单用的购物车。
 */
public class OrderPreviewViewController {

	/**
	 * Flags fixed at construction; initView, initLike and initShopCartProductInfo combine them to
	 * decide which sections show and whether products load.
	 */
	final Activity activity;
	final OrderPreviewShopView shopView;
	final boolean isOwner;
	final boolean canLike;
	final boolean canComment;
	final boolean canPlace;
	final boolean isEditing;

	/**
	 * 购物车: 商品id到所选商品和数量
	 */
	TreeMap<String, ShopCartItem> shopCartProductInfo = new TreeMap<String, ShopCartItem>();
	/**
	 * Set by initView. loadProducts dereferences it, and initShopCartProductInfo reloads only once
	 * it is non-null.
	 */
	OrderShopInfo shopInfo;

	/**
	 * @param isEditing 预览的是正在编辑、尚未保存的店铺
	 * @param canMessage 可以给店主发私信
	 * @param isOwner 店主自己查看
	 * @param canCall 可以拨打店铺电话
	 * @param canLike 可以收藏店铺
	 * @param canComment 显示店铺评论入口
	 * @param canPlace 可以下单
	 * @param requestCodeLoginForChatting 发私信前登录的请求码
	 */
	public OrderPreviewViewController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean isEditing,
			boolean canMessage, boolean isOwner, boolean canCall, boolean canLike, boolean canComment, boolean canPlace,
			int requestCodeLoginForChatting) {
		this.activity = activity;
		this.isEditing = isEditing;
		this.isOwner = isOwner;
		this.canLike = canLike;
		this.canComment = canComment;
		this.canPlace = canPlace;
		this.shopView = new OrderPreviewShopView(activity, imageFetcher, canMessage, canCall,
				requestCodeLoginForChatting);
	}

	public void initView(OrderShopInfo shopInfo) {
		shopView.initView(shopInfo);
		// Both like sections are hidden when liking is off, the viewer owns the shop, or the shop
		// is being edited; otherwise their visibility is left to the shop view.
		if (!canLike || isOwner || isEditing) {
			activity.findViewById(R.id.lay_like).setVisibility(View.GONE);
			activity.findViewById(R.id.lay_liked).setVisibility(View.GONE);
		}
		activity.findViewById(R.id.lay_order_comments).setVisibility(canComment ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.btn_buy).setVisibility(canPlace ? View.VISIBLE : View.GONE);
		// Stored before loadProducts runs, since that call reads the order id from it.
		this.shopInfo = shopInfo;
		if (canPlace && !isEditing) {
			loadProducts();
		}
	}

	private void loadProducts() {
		final ViewGroup products = (ViewGroup) activity.findViewById(R.id.lay_shop_products);
		// The literal arguments and the two ShopProductListActivity defaults are passed as they
		// stand; rows are built only when the callback's handle runs.
		new OrderAsyncTask(((ZhiyueApplication) activity.getApplication()).getZhiyueModel()).loadOrderProducts(
				shopInfo.getOrderId(), false, true, true, "1", "0", ShopProductListActivity.ORDER_STATUS_DEFAULT,
				ShopProductListActivity.ORDER_TYPE_DEFAULT,
				new GenericAsyncTask.Callback<OrderProductMetas>() {
					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception e, OrderProductMetas result, int count) {
						// A failed or empty response leaves any rows already shown in place; only
						// a usable list clears and rebuilds the container.
						if (e != null || result == null || result.getItems() == null) {
							Notice.noticeException(activity, e);
							return;
						}
						// Clearing first stops a reload, such as the one after
						// initShopCartProductInfo, from appending a second copy of every row.
						products.removeAllViews();
						for (OrderProductMeta product : result.getItems()) {
							products.addView(productView(product));
						}
					}
				});
	}

	private View productView(final OrderProductMeta product) {
		View v = activity.getLayoutInflater().inflate(R.layout.order_preview_product_item, null);
		final IncreaseDecreaseCountView countView = (IncreaseDecreaseCountView) v.findViewById(R.id.count_manager);
		// The counter is capped at the product's stock. The price label below shows the group
		// price for group or rush products and the plain price otherwise, e.g. a group price of
		// 9.9 is shown as ¥9.9.
		countView.setMaxCount(product.getStock());
		((TextView) v.findViewById(R.id.text_product_price)).setText("¥"
				+ (product.getProductTypeGroupOrRush() ? product.getGroupPrice() : product.getPrice()));
		CheckBox check = (CheckBox) v.findViewById(R.id.check_product);
		check.setText(product.getName());
		// 售罄的商品不能选
		check.setEnabled(product.getStock() > 0);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The entry keeps the live count view rather than a number, so the quantity is
					// read whenever the cart is used, not when the box is checked. Re-checking
					// replaces the entry because the key is the product id.
					shopCartProductInfo.put(product.getId(), new ShopCartItem(countView, product));
				} else {
					shopCartProductInfo.remove(product.getId());
				}
			}
		});
		return v;
	}

	/**
	 * 店铺信息还没有取到时显示的空白页
	 */
	public void initEmptyView() {
		((TextView) activity.findViewById(R.id.text_shop_name)).setText("");
		((TextView) activity.findViewById(R.id.text_shop_desc)).setText("");
		((TextView) activity.findViewById(R.id.text_shop_address)).setText("");
		((TextView) activity.findViewById(R.id.text_shop_linkman)).setText("");
		((TextView) activity.findViewById(R.id.text_shop_phone)).setText("");
		((TextView) activity.findViewById(R.id.text_shop_hours_begin)).setText("");
		((TextView) activity.findViewById(R.id.text_shop_hours_end)).setText("");
		// Location and pictures collapse, while the call and message buttons stay INVISIBLE and so
		// keep their layout space.
		activity.findViewById(R.id.btn_loc).setVisibility(View.GONE);
		activity.findViewById(R.id.btn_call).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.btn_send_message).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.lay_hop_pics).setVisibility(View.GONE);
	}

	public void initLike(Boolean isFromLikedList, ProgressBar progressBar, int requestCodeLoginForLike,
			int requestCodeLoginForUnLike) {
		// A null isFromLikedList counts as false.
		if (canLike && !isOwner) {
			shopView.initLike(isFromLikedList != null && isFromLikedList, progressBar, requestCodeLoginForLike,
					requestCodeLoginForUnLike);
		}
	}

	public boolean getIsLiked() {
		return shopView.getIsLiked();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		shopView.onActivityResult(requestCode, resultCode, data);
	}

	public void recycleView() {
		shopView.recycleView();
	}

	/**
	 * 下单完成后清空购物车, 重新取商品(库存已变)
	 */
	public void initShopCartProductInfo() {
		// A new map is assigned instead of clearing the old one, so a map already returned by
		// getShopCartProductInfo keeps its entries.
		shopCartProductInfo = new TreeMap<String, ShopCartItem>();
		if (shopInfo != null && canPlace && !isEditing) {
			loadProducts();
		}
	}

	/**
	 * Returns the live map, which keeps changing with check events until initShopCartProductInfo
	 * replaces it.
	 */
	public TreeMap<String, ShopCartItem> getShopCartProductInfo() {
		return shopCartProductInfo;
	}
}
