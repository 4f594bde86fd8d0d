/*
 * Builds intents for the InternalBrowser screen, carrying the URL, title and display flags as
 * extras that the getInput accessors read back on the receiving side. Every start and
 * startForResult overload goes through buildIntent, which may append extra query parameters to the
 * link before storing it.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;

public class InternalBrowserFactory {
	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SCALE = "scale";
	private static final String KEY_ENABLE_COOKIE = "enable_cookie";
	private static final String KEY_ENABLE_FOOTER = "enable_footer";
	private static final String KEY_COLUMN_ID = "column_id";

	public static String getInputUrl(Intent intent) {
		return intent.getStringExtra(KEY_URL);
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputScale(Intent intent) {
		return intent.getBooleanExtra(KEY_SCALE, false);
	}

	public static boolean getInputEnableCookie(Intent intent) {
		// Cookies default to enabled when the extra is absent, while the other boolean flags
		// default to false.
		return intent.getBooleanExtra(KEY_ENABLE_COOKIE, true);
	}

	public static boolean getInputEnableFooter(Intent intent) {
		return intent.getBooleanExtra(KEY_ENABLE_FOOTER, false);
	}

	/**
	 * Returns null unless buildIntent received a non-blank column id.
	 */
	public static String getInputIsColumn(Intent intent) {
		return intent.getStringExtra(KEY_COLUMN_ID);
	}

	public static void start(Context context, String title, String url,
			boolean scale, boolean enableNav, String parms, String column,
			boolean enableCookie, boolean useLocal) {
		context.startActivity(buildIntent(context, title, url, scale,
				enableNav, parms, column, enableCookie, useLocal));
	}

	/**
	 * The link and title arguments come in the opposite order from the overload this calls.
	 * Defaults: no scaling, footer on, no parameters, cookies on.
	 */
	public static void start(Context context, String link, String title) {
		start(context, title, link, false, true, null, true);
	}

	public static void start(Context context, String link, String title,
			boolean enableNav) {
		start(context, title, link, false, enableNav, null, true);
	}

	/**
	 * No column id is sent, and useLocal is false, so any parms are appended to the link.
	 */
	public static void start(Context context, String title, String link,
			boolean scale, boolean enableNav, String parms, boolean enableCookie) {
		context.startActivity(buildIntent(context, title, link, scale,
				enableNav, parms, null, enableCookie, false));
	}

	/**
	 * Opens the browser with no footer, no scaling and nothing appended to the link.
	 */
	public static void startForResult(Activity context, String title,
			String link, int requestcode, boolean enableCookie) {
		context.startActivityForResult(buildIntent(context, title, link, false,
				false, null, null, enableCookie, false), requestcode);
	}

	public static Intent buildIntent(Context context, String title,
			String link, boolean scale, boolean enableNav, String parms,
			String columnId, boolean enableCookie, boolean useLocal) {

		// The parameters are skipped when useLocal is set. For example, link "a?x=1" with parms
		// "y=2" becomes "a?x=1&y=2", and "a" becomes "a?y=2". The link must be non-null whenever
		// parms is non-blank.
		if (StringUtils.isNotBlank(parms) && !useLocal) {
			if (link.contains("?"))
				link += "&" + parms;
			else
				link += "?" + parms;
		}

		Intent intent = new Intent(context, InternalBrowser.class);
		intent.putExtra(KEY_URL, link);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SCALE, scale);
		// enableNav is stored under the footer key, which getInputEnableFooter reads.
		intent.putExtra(KEY_ENABLE_FOOTER, enableNav);
		intent.putExtra(KEY_ENABLE_COOKIE, enableCookie);

		if ( StringUtils.isNotBlank(columnId)) {
			intent.putExtra(KEY_COLUMN_ID, columnId);
		}
		return intent;
	}
}
