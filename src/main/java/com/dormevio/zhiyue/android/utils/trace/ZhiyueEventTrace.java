/*
 * Counts client events in a private SharedPreferences file and logs each one. A count is kept per
 * event, or per event and label when a label is given. The time each screen is shown is also
 * summed, in whole seconds. onResume and onPause must be called in pairs by the same screen class
 * for time to be counted. The resumed page and start time are static state shared by all screens.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 客户端事件统计：每个事件记日志，并在本地累计次数（按事件和标签），界面停留时间按秒累计
 */
public class ZhiyueEventTrace {

	private static final String TAG = "ZhiyueEventTrace";
	/**
	 * Every counter from onEvent and onPause lives in this one preferences file, so the keys below
	 * share one namespace.
	 */
	static final String PREFS = "zhiyue_event_trace";

	static final String EVENT_FEED_LOAD = "feed_load";
	static final String EVENT_FEED_LOAD_DETAIL = "feed_load_detail";
	static final String EVENT_ARTICLE_MAKE_EXCEPTION = "article_make_exception";
	static final String EVENT_DRAFT = "draft";
	static final String EVENT_GO_COMMENT = "go_comment";
	static final String EVENT_GO_SETTING = "go_setting";
	static final String EVENT_AUTO_SHARE = "auto_share";
	static final String EVENT_FONT_SIZE = "font_size";
	static final String EVENT_START_EXCEPTION = "start_exception";
	static final String EVENT_UPDATE_APP = "update_app";
	static final String EVENT_VIEW_ARTICLE = "view_article";
	static final String EVENT_VIEW_ARTICLE_IMAGE = "view_article_image";
	static final String EVENT_VIEW_COMMUNITY = "view_community";
	static final String EVENT_PAGE_TIME = "page_time";

	/**
	 * Set by onResume and cleared by every onPause; guarded by the class lock because both methods
	 * are static synchronized.
	 */
	private static String resumedPage;
	private static long resumedAt;

	/**
	 * 记一次事件
	 */
	static void onEvent(Context context, String event, String label) {
		// The log line is written before the null check, so a call with no context is still logged
		// but not counted.
		Log.d(TAG, event + (label == null ? "" : " : " + label));
		if (context == null) {
			return;
		}
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A key is either the bare event or "event|label"; for example goSetting stores under
		// "go_setting" and setAutoShare(true) under "auto_share|true".
		String key = label == null ? event : event + "|" + label;
		// Reads the stored count (0 when absent), adds one and writes it back. commit writes
		// synchronously before returning.
		prefs.edit().putLong(key, prefs.getLong(key, 0) + 1).commit();
	}

	public static void feedLoadStat(Context context, String label) {
		onEvent(context, EVENT_FEED_LOAD, label);
	}

	public static void feedLoadDetailStat(Context context, String label, ContentProviderTemplateMethod.ExcuteTrace trace) {
		String detail = label;
		if (trace != null) {
			// The detail is label, file type and source flags joined by "|". The flag words run
			// together, so a trace both local and remote that then failed gives
			// "localremote_failed". With no trace the label is used alone.
			detail = label + "|" + trace.getFileType() + "|" + (trace.isFromLocal() ? "local" : "")
					+ (trace.isFromRemote() ? "remote" : "") + (trace.isRemoteFailed() ? "_failed" : "");
			Log.d(TAG, "feed load " + trace + " remote " + trace.getRemoteMillis() + "ms");
		}
		onEvent(context, EVENT_FEED_LOAD_DETAIL, detail);
	}

	public static void foundArticleMakeException(String articleId, Exception e) {
		Log.e(TAG, "article " + articleId + " make failed", e);
		// Passing a null context means this event is only logged; no counter is ever stored for
		// it.
		onEvent(null, EVENT_ARTICLE_MAKE_EXCEPTION, articleId);
	}

	public static void foundDraftRetryEvent(Context context, String text) {
		onEvent(context, EVENT_DRAFT, "retry");
		Log.d(TAG, "draft retry: " + text);
	}

	public static void foundDraftSuccessEvent(Context context, String text) {
		onEvent(context, EVENT_DRAFT, "success");
		Log.d(TAG, "draft success: " + text);
	}

	public static void foundDraftFailedEvent(Context context, String text) {
		onEvent(context, EVENT_DRAFT, "failed");
		Log.d(TAG, "draft failed: " + text);
	}

	public static void goComment(Context context) {
		onEvent(context, EVENT_GO_COMMENT, null);
	}

	public static void goSetting(Context context) {
		onEvent(context, EVENT_GO_SETTING, null);
	}

	public static void setAutoShare(Context context, boolean autoShare) {
		onEvent(context, EVENT_AUTO_SHARE, String.valueOf(autoShare));
	}

	public static void setFontSize(Context context, String fontSize) {
		onEvent(context, EVENT_FONT_SIZE, fontSize);
	}

	public static void startException(Context context, String reason) {
		onEvent(context, EVENT_START_EXCEPTION, reason);
	}

	public static void updateApp(Context context, String step) {
		onEvent(context, EVENT_UPDATE_APP, step);
	}

	public static void viewArticle(Context context) {
		onEvent(context, EVENT_VIEW_ARTICLE, null);
	}

	public static void viewArticleImage(Context context) {
		onEvent(context, EVENT_VIEW_ARTICLE_IMAGE, null);
	}

	public static void viewCommunity(Context context) {
		onEvent(context, EVENT_VIEW_COMMUNITY, null);
	}

	/**
	 * 界面开始显示
	 */
	public static synchronized void onResume(Context context) {
		// The screen's simple class name is the page key; onPause compares against it.
		resumedPage = context.getClass().getSimpleName();
		resumedAt = System.currentTimeMillis();
	}

	/**
	 * 界面离开，累计它显示的秒数
	 */
	public static synchronized void onPause(Context context) {
		String page = context.getClass().getSimpleName();
		// Time is added only when the pausing screen is the one last resumed and a start time is
		// set. A pause from another class, or a second pause, adds nothing.
		if (page.equals(resumedPage) && resumedAt > 0) {
			// Integer division truncates: 2,999 ms counts as 2 seconds, and a stay under one
			// second adds 0.
			long seconds = (System.currentTimeMillis() - resumedAt) / 1000;
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS,
					Context.MODE_PRIVATE);
			// Stored under "page_time|<class name>", for example "page_time|DraftActivity".
			String key = EVENT_PAGE_TIME + "|" + page;
			prefs.edit().putLong(key, prefs.getLong(key, 0) + seconds).commit();
		}
		// Cleared whether or not time was counted, so the next pause needs a fresh onResume.
		resumedPage = null;
		resumedAt = 0;
	}
}
