/*
 * Builds one instance of each shop-side manager, all sharing the same ZhiyueApi, and hands them
 * out through getters. The like manager is given the status manager, so a like or unlike made
 * through it updates the statuses that other screens read. clear resets only some of them. The
 * shop column lists, accounts, product and coupon columns, street and user orders managers are not
 * touched by clear.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * The shops side of the model: the user's shops, liked shops, orders, products, accounts, the
 * street, product and coupon columns, and the status of shops.
 */
public class OrderManagers {

	final ZhiyueApi api;
	final UserManager userManager;
	final UserSettings userSettings;
	final ArticleAbstractTransform articleAbstractTransform;
	final HtmlParserImpl htmlParserImpl;
	final int maxWidthPixels;

	final OrderStatusManager orderStatusManager;
	final OrderMemberStatusManager orderMemberStatusManager;
	final OrderDefinedListManager orderDefinedListManager;
	final OrderShopsManager orderShopsManager;
	final OrderLikeManager orderLikeManager;
	final OrderPlacedListManager orderPlacedListManager;
	final OrderProductManager orderProductManager;
	final OrderItemManager orderItemManager;
	final OrderAccountManager orderAccountManager;
	final ProductClipManager productClipManager;
	final StreetManager streetManager;
	final UserOrderManager userOrderManager;
	final CouponClipManager couponClipManager;

	public OrderManagers(ZhiyueApi api, UserManager userManager, UserSettings userSettings,
			ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl, int maxWidthPixels) {
		this.api = api;
		this.userManager = userManager;
		this.userSettings = userSettings;
		this.articleAbstractTransform = articleAbstractTransform;
		this.htmlParserImpl = htmlParserImpl;
		this.maxWidthPixels = maxWidthPixels;
		// The status manager must be made before the like manager, which is given it; the compiler
		// rejects reading this final field before it is assigned.
		orderStatusManager = new OrderStatusManager(api);
		orderMemberStatusManager = new OrderMemberStatusManager(api);
		orderDefinedListManager = new OrderDefinedListManager(api);
		orderShopsManager = new OrderShopsManager(api);
		// Passing the shared status manager here is what makes a like or unlike show up for
		// everyone who reads orderStatusManager.
		orderLikeManager = new OrderLikeManager(api, orderStatusManager);
		orderPlacedListManager = new OrderPlacedListManager(api);
		orderProductManager = new OrderProductManager(api);
		orderItemManager = new OrderItemManager(api);
		orderAccountManager = new OrderAccountManager(api);
		productClipManager = new ProductClipManager(api);
		streetManager = new StreetManager(api);
		userOrderManager = new UserOrderManager(api);
		couponClipManager = new CouponClipManager(api);
	}

	/**
	 * Forgets everything held for the user, as when another user signs in.
	 */
	public void clear() {
		// Each manager clears under its own lock, so while this runs some managers may already be
		// empty while others still hold the old data.
		orderStatusManager.clear();
		orderMemberStatusManager.clear();
		orderDefinedListManager.clear();
		orderLikeManager.clear();
		orderPlacedListManager.clear();
		// The product manager empties shop and user lists at once through clearAll, not through
		// its per-key clear.
		orderProductManager.clearAll();
		orderItemManager.clear();
	}

	/**
	 * The getters return the instances made in the constructor for the whole life of this object,
	 * so all callers share their state.
	 */
	public OrderStatusManager getOrderStatusManager() {
		return orderStatusManager;
	}

	public OrderMemberStatusManager getOrderMemberStatusManager() {
		return orderMemberStatusManager;
	}

	public OrderDefinedListManager getOrderDefinedListManager() {
		return orderDefinedListManager;
	}

	public OrderShopsManager getOrderShopsManager() {
		return orderShopsManager;
	}

	public OrderLikeManager getOrderLikeManager() {
		return orderLikeManager;
	}

	public OrderPlacedListManager getOrderPlacedListManager() {
		return orderPlacedListManager;
	}

	public OrderProductManager getOrderProductManager() {
		return orderProductManager;
	}

	public OrderItemManager getOrderItemManager() {
		return orderItemManager;
	}

	public OrderAccountManager getOrderAccountManager() {
		return orderAccountManager;
	}

	public ProductClipManager getProductClipManager() {
		return productClipManager;
	}

	public StreetManager getStreetManager() {
		return streetManager;
	}

	public UserOrderManager getUserOrderManager() {
		return userOrderManager;
	}

	public CouponClipManager getCouponClipManager() {
		return couponClipManager;
	}
}
