/*
 * Starts the payment screen for the order the page names. When that screen returns, loads the
 * address it put in its result into the same WebView.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.pay.WebPayActivity;

/**
 * pay/&lt;orderId&gt;/&lt;type&gt;: pays the order on the payment screen; afterwards the page
 * loads the address the payment answered with (paid or not).
 */
public class PayJsApi extends JsApi {
	private final WebView webView;
	/**
	 * Kept so onActivityResult can ignore results meant for other requests.
	 */
	private final int requestCode;

	public PayJsApi(Activity context, WebView webView, int requestCode) {
		super(context);
		this.webView = webView;
		this.requestCode = requestCode;
	}

	@Override
	protected String getName() {
		return "pay";
	}

	@Override
	public void doJsApi() {
		String orderId = getParam(0);
		if (StringUtils.isNotBlank(orderId)) {
			WebPayActivity.startForResult(context, orderId, getParam(1), requestCode);
		}
	}

	/**
	 * The hosting activity must forward its results here. The result code is not checked, so any
	 * returned intent carrying a non-blank address gets that address loaded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || data == null) {
			return;
		}
		String webCb = data.getStringExtra(WebPayActivity.WEBCB);
		if (StringUtils.isNotBlank(webCb)) {
			webView.loadUrl(webCb);
		}
	}
}
