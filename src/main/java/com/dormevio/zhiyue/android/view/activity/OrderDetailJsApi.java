/*
 * Maps a page's orderDetail call to the order detail screen, with the order id as the first
 * argument and an optional type as the second.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;

/**
 * orderDetail/&lt;orderId&gt;[/&lt;type&gt;]: opens an order ("0", the default, as its buyer).
 */
public class OrderDetailJsApi extends JsApi {

	public OrderDetailJsApi(Activity context) {
		super(context);
	}

	@Override
	protected String getName() {
		return "orderDetail";
	}

	@Override
	public void doJsApi() {
		String orderId = getParam(0);
		if (StringUtils.isNotBlank(orderId)) {
			String type = getParam(1);
			// A missing or blank type falls back to "0"; e.g. orderDetail/42 opens order 42 with
			// type "0".
			OrderPlacedDetailActivity.start(context, orderId, StringUtils.isBlank(type) ? "0" : type);
		}
	}
}
