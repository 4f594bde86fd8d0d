package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.ScoreMallBorwser;

/**
 * Opens ScoreMallBorwser, the browser for the score mall and other pages that bring their own
 * header: the app's title bar is hidden unless needTitle is asked for. The getInput* readers use
 * the same keys; the column id shares InternalBrowserFactory's key, which the browser reads.
 */
public class ScoreMallBrowserFactory {
	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SCALE = "scale";
	private static final String KEY_NEED_TITLE = "need_title";
	private static final String KEY_ENABLE_COOKIE = "enable_cookie";
	private static final String KEY_COLUMN_ID = "column_id";

	public static void start(Context context, String title, String url) {
		start(context, title, url, false);
	}

	public static void start(Context context, String title, String url, boolean needTitle) {
		// Defaults: no scaling, cookies on, no extra parameters, no column.
		start(context, title, url, false, needTitle, true, null, null, false);
	}

	/**
	 * @param parms
	 *            query parameters appended to the url unless useLocal
	 */
	public static void start(Context context, String title, String url, boolean scale, boolean needTitle,
			boolean enableCookie, String parms, String columnId, boolean useLocal) {
		// Appended after '&' when the url already has a query, e.g. "a?x=1" with "y=2" gives
		// "a?x=1&y=2"; useLocal leaves the url as given.
		if (StringUtils.isNotBlank(parms) && !useLocal) {
			if (url.contains("?"))
				url += "&" + parms;
			else
				url += "?" + parms;
		}
		Intent intent = new Intent(context, ScoreMallBorwser.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SCALE, scale);
		intent.putExtra(KEY_NEED_TITLE, needTitle);
		intent.putExtra(KEY_ENABLE_COOKIE, enableCookie);
		// The column id is put only when it is not blank.
		if (StringUtils.isNotBlank(columnId)) {
			intent.putExtra(KEY_COLUMN_ID, columnId);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getInputUrl(Intent intent) {
		return intent.getStringExtra(KEY_URL);
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputScale(Intent intent) {
		return intent.getBooleanExtra(KEY_SCALE, false);
	}

	public static boolean getNeedTitle(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_TITLE, false);
	}

	public static boolean getInputEnableCookie(Intent intent) {
		// Cookies stay on when the extra is absent.
		return intent.getBooleanExtra(KEY_ENABLE_COOKIE, true);
	}
}
