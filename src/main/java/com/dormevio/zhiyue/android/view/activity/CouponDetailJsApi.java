/*
 * Handles the couponDetail JS call. The first parameter is a coupon number and, when not blank,
 * starts CouponCustomerDetailInfoActivity with it; otherwise nothing happens.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerDetailInfoActivity;

/**
 * couponDetail/&lt;couponNumber&gt;: opens a coupon, with the way to its shop.
 */
public class CouponDetailJsApi extends JsApi {

	public CouponDetailJsApi(Activity context) {
		super(context);
	}

	@Override
	protected String getName() {
		return "couponDetail";
	}

	@Override
	public void doJsApi() {
		String couponNum = getParam(0);
		if (StringUtils.isNotBlank(couponNum)) {
			context.startActivity(CouponCustomerDetailInfoActivity.buildIntent(context, couponNum, true));
		}
	}
}
