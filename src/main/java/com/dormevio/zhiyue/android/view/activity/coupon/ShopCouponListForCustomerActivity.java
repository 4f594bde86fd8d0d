/*
 * Opens ShopCouponListActivity for a customer: the given shop, status 0 and editing turned off,
 * all passed as extras.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;

/**
 * 顾客查看一个店铺正在发放的优惠券, 点击领取。
 */
public class ShopCouponListForCustomerActivity extends ShopCouponListActivity {

	public static void start(Activity activity, String shopItemId) {
		Intent intent = new Intent(activity, ShopCouponListForCustomerActivity.class);
		intent.putExtra(SHOP_ITEM_ID, shopItemId);
		intent.putExtra(STATUS, 0);
		intent.putExtra(EDIT, false);
		activity.startActivity(intent);
	}
}
