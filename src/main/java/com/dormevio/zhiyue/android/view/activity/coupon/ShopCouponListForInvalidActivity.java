/*
 * Opens ShopCouponListActivity for the given shop with status STATUS_INVALID and editing off. Only
 * the class and the status extra differ from the customer list.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;

/**
 * 店主查看已经失效(过期或停止发放)的优惠券, 只能查看不能编辑。
 */
public class ShopCouponListForInvalidActivity extends ShopCouponListActivity {

	/** 优惠券状态: 已失效 */
	static final int STATUS_INVALID = 1;

	public static void start(Activity activity, String shopItemId) {
		Intent intent = new Intent(activity, ShopCouponListForInvalidActivity.class);
		intent.putExtra(SHOP_ITEM_ID, shopItemId);
		intent.putExtra(STATUS, STATUS_INVALID);
		intent.putExtra(EDIT, false);
		activity.startActivity(intent);
	}
}
