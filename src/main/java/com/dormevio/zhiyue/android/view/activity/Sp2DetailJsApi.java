/*
 * Maps a page's sp2Detail call to the service detail screen, with the first argument as the
 * product id.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceDetailInfoActivity;

/**
 * sp2Detail/&lt;productId&gt;: opens a service product; the screen loads its provider.
 */
public class Sp2DetailJsApi extends JsApi {

	public Sp2DetailJsApi(Activity context) {
		super(context);
	}

	@Override
	protected String getName() {
		return "sp2Detail";
	}

	@Override
	public void doJsApi() {
		String productId = getParam(0);
		if (StringUtils.isNotBlank(productId)) {
			// Null goes in the place before the product id, since the page supplies only the
			// product id.
			ServiceDetailInfoActivity.start(context, null, productId);
		}
	}
}
