package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.activity.BrowserBase;
import com.dormevio.zhiyue.android.view.activity.JsApiController;

/**
 * The app's web view: JavaScript on, and the page's calls to {@code ZhiyueUrl.jsapi()} run the
 * app's JS APIs (JsApiController) instead of loading; an authorization page that ends at
 * {@code ZhiyueUrl.auth1()} or {@code auth0()} ends the screen with its result. Phone and other
 * non-web links open outside.
 */
public class JsWebView extends WebView {
	private JsApiController jsApiController;

	/**
	 * Loads web links here and hands the JS API calls and other links on; screens extend it.
	 */
	public static class JsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading it; the path after jsapi()/ goes to
			// the controller.
			if (url.startsWith(ZhiyueUrl.jsapi())) {
				if (view instanceof JsWebView) {
					((JsWebView) view).getJsApiController().runJsApiUrl(url.replace(ZhiyueUrl.jsapi() + "/", ""));
				}
				return true;
			}
			// An authorization page ends at auth/1 (done) or auth/0, whose result names the outcome (10: the
			// account is bound to another user; 11: bind a phone, with targetId); none means cancelled.
			if (url.startsWith(ZhiyueUrl.auth1()) || url.startsWith(ZhiyueUrl.auth0())) {
				Uri uri = Uri.parse(url);
				String result = uri.getQueryParameter("result");
				// The view must be inside an activity for this to work.
				Activity activity = (Activity) view.getContext();
				// auth/1 gives RESULT_OK; otherwise result becomes the code, e.g. result=11 gives
				// 11 with targetId.
				activity.setResult(url.startsWith(ZhiyueUrl.auth1()) ? Activity.RESULT_OK
						: result == null ? Activity.RESULT_CANCELED : Integer.parseInt(result),
						new Intent().putExtra(BrowserBase.TARGET_ID, uri.getQueryParameter("targetId")));
				activity.finish();
				return true;
			}
			// Web links load in this view.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return false;
			}
			// Other schemes such as tel: go to whatever app handles them; with none, the link is
			// silently dropped.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		}
	}

	public JsWebView(Context context) {
		super(context);
		init(context);
	}

	public JsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		WebSettings settings = getSettings();
		// The pages' JS API calls need JavaScript.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new JsWebViewClient());
		// The controller needs an activity; in the layout editor or with another context it stays
		// null.
		if (context instanceof Activity && !isInEditMode()) {
			ZhiyueApplication application = (ZhiyueApplication) ((Activity) context).getApplication();
			jsApiController = new JsApiController((Activity) context, this, application.createScopedImageFetcher(),
					application.getZhiyueModel(), application.getArticleContentTransform(),
					LayoutInflater.from(context), BrowserBase.JS_API_REQUEST_CODE_BEGIN);
		}
	}

	public JsApiController getJsApiController() {
		return jsApiController;
	}

	public void pauseWv() {
		onPause();
	}

	/**
	 * The screen is going: the JS APIs let go and the page stops.
	 */
	public void destroyWv() {
		// Controller first, then the page; this view is not usable after destroy.
		if (jsApiController != null) {
			jsApiController.onDestroy();
		}
		stopLoading();
		destroy();
	}
}
