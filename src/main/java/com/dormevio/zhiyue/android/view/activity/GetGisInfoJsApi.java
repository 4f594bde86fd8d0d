/*
 * Answers a page's location request by reading the location stored in the application model and
 * calling the page function it names with the latitude and longitude.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * getGisInfo/&lt;callback&gt;: calls callback(latitude, longitude) with the last known location,
 * or callback(null, null) when there is none.
 */
public class GetGisInfoJsApi extends JsApi {
	private final WebView webView;

	public GetGisInfoJsApi(Activity context, WebView webView) {
		super(context);
		this.webView = webView;
	}

	@Override
	protected String getName() {
		return "getGisInfo";
	}

	@Override
	public void doJsApi() {
		String callback = getParam(0);
		// Without a callback name there is no function to call, so nothing happens.
		if (StringUtils.isBlank(callback)) {
			return;
		}
		AMapLocation location = ((ZhiyueApplication) context.getApplication()).getZhiyueModel().getLocation();
		if (location != null) {
			callJs(webView, callback, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
		} else {
			// callJs appends arguments unquoted, so the page receives JavaScript null rather than
			// the string "null", and numbers arrive as number literals.
			callJs(webView, callback, "null", "null");
		}
	}
}
