/*
 * Maps a page's productDetail call to the product detail screen, passing the first argument as the
 * product id.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;

/**
 * productDetail/&lt;productId&gt;: opens a product.
 */
public class ProductDetailJsApi extends JsApi {

	public ProductDetailJsApi(Activity context) {
		super(context);
	}

	@Override
	protected String getName() {
		return "productDetail";
	}

	@Override
	public void doJsApi() {
		String productId = getParam(0);
		// A blank or missing id opens nothing.
		if (StringUtils.isNotBlank(productId)) {
			OrderProductDetailInfoActivity.start(context, productId, false, false);
		}
	}
}
