// Stand-in for the zxinsight (magic window) deep-link router (com.zxinsight.MLink). A link names its key as the
// host of an app scheme link (myapp://article?id=1) or the first path segment of a web link
// (https://host/article?id=1); its query parameters are the callback's paramMap. A key with no callback goes
// to the default callback; a link that came before any callback was registered waits for checkYYB().
package com.zxinsight;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zxinsight.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MLink {

	private static MLink instance;

	private final Context context;
	private final Map<String, MLinkCallback> callbacks = new HashMap<String, MLinkCallback>();
	private MLinkCallback defaultCallback;
	private Uri pending;

	private MLink(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized MLink getInstance(Context context) {
		if (instance == null) {
			instance = new MLink(context);
		}
		return instance;
	}

	public void register(String key, MLinkCallback callback) {
		callbacks.put(key, callback);
	}

	public void registerDefault(MLinkCallback callback) {
		defaultCallback = callback;
	}

	public void router(Uri uri) {
		router(context, uri);
	}

	public void router(Context ctx, Uri uri) {
		if (uri == null) {
			return;
		}
		if (callbacks.isEmpty() && defaultCallback == null) {
			pending = uri;
			return;
		}
		String key = keyOf(uri);
		MLinkCallback callback = key == null ? null : callbacks.get(key);
		if (callback == null) {
			callback = defaultCallback;
		}
		if (MagicWindowSDK.isDebug()) {
			Log.d("MagicWindow", "router " + uri + " key=" + key + (callback == null ? " (no callback)" : ""));
		}
		if (callback != null) {
			callback.execute(paramsOf(uri), uri, ctx);
		}
	}

	/** Routes a link that arrived before the app registered its callbacks. */
	public void checkYYB() {
		Uri uri = pending;
		if (uri != null && (!callbacks.isEmpty() || defaultCallback != null)) {
			pending = null;
			router(context, uri);
		}
	}

	private static String keyOf(Uri uri) {
		String scheme = uri.getScheme();
		if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			List<String> segments = uri.getPathSegments();
			return segments.isEmpty() ? null : segments.get(0);
		}
		return uri.getHost();
	}

	private static Map<String, String> paramsOf(Uri uri) {
		Map<String, String> params = new HashMap<String, String>();
		if (uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames()) {
				params.put(name, uri.getQueryParameter(name));
			}
		}
		return params;
	}
}
