package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A native function a web page calls by loading {@code <ZhiyueUrl.jsapi()>/<name>/<arg>/<arg>...}
 * (arguments URL-encoded). The controller hands the parts after the jsapi prefix to each API in
 * turn; the one whose name matches takes them and runs.
 */
public abstract class JsApi {
	protected final Activity context;
	private String[] params;
	private boolean inited = false;

	public JsApi(Activity context) {
		this.context = context;
	}

	/**
	 * The first part of the call that selects this API.
	 */
	protected abstract String getName();

	public abstract void doJsApi();

	/**
	 * Takes the call's parts when it names this API.
	 */
	public boolean checkAndInitJsApi(String[] urlParams) {
		// urlParams[0] is the name; a null or empty array never matches.
		if (urlParams == null || urlParams.length == 0 || !getName().equals(urlParams[0])) {
			return false;
		}
		params = urlParams;
		inited = true;
		return true;
	}

	public boolean isInited() {
		return inited;
	}

	/**
	 * The i-th argument after the name, decoded; null when the call has fewer.
	 */
	protected String getParam(int i) {
		// params[0] is the name, so argument i is params[i + 1]. For ["pay","12"], getParam(0) is
		// "12" and getParam(1) is null.
		if (params == null || i + 1 >= params.length) {
			return null;
		}
		try {
			return URLDecoder.decode(params[i + 1], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this raw fallback is not reached in practice.
			return params[i + 1];
		}
	}

	/**
	 * Calls a function of the page, e.g. callJs(webView, "done", "'a'", "1").
	 */
	protected static void callJs(WebView webView, String function, String... args) {
		// Arguments are inserted as they are; string values must go through quote() first.
		StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0)
				js.append(',');
			js.append(args[i]);
		}
		js.append(')');
		webView.loadUrl(js.toString());
	}

	/**
	 * A JavaScript string literal.
	 */
	protected static String quote(String s) {
		if (s == null)
			return "null";
		// Backslashes are escaped first so those added for quotes and newlines are not doubled,
		// e.g. it's becomes 'it\'s'.
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
	}

	/**
	 * The page is gone: release what the API holds.
	 */
	public void onDestroy() {
		params = null;
	}
}
