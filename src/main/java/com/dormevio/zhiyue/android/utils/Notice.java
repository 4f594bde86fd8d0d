/*
 * Shows short or long toasts and turns exceptions into user messages. Each method returns quietly
 * on a null context, so callers can pass a context that may be gone. noticeException picks a
 * message from the exception's type, and the fixed-text helpers route through notice.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 提示信息（Toast）
 */
public class Notice {

	/**
	 * 通知栏提醒的显示方式
	 */
	public enum ShowType {
		ARTICLE, NEW_MESSAGE, COMMENT_REPLY, SYSTEM_MESSAGE
	}

	public static void notice(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void notice(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void longNotice(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void noticeCustom(Context context, String msg, int gravity, int xOffset, int yOffset) {
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// The gravity and offsets replace the toast's default placement.
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	/**
	 * 按异常类型给出提示
	 */
	public static void noticeException(Context context, Exception e) {
		if (context == null || e == null) {
			return;
		}
		// The branches are tested in order, so an exception matching several types gets the first
		// message: network unusable, then data format, then HTTP or I/O failure.
		if (e instanceof NetworkUnusableException) {
			notice(context, R.string.error_network_disable);
		} else if (e instanceof DataParserException) {
			notice(context, R.string.error_data_format);
		} else if (e instanceof HttpException || e instanceof IOException) {
			notice(context, context.getString(R.string.load_data_failed));
		} else {
			// Any other exception shows the unknown-error text followed by its message, or nothing
			// extra when the message is null.
			String msg = e.getMessage();
			notice(context, context.getString(R.string.error_unknown) + (msg == null ? "" : msg));
		}
	}

	public static void notifyNetWorkUnusable(Context context) {
		notice(context, R.string.error_network_disable);
	}

	public static void notifyGetAppclipsFailed(Context context) {
		notice(context, "获取栏目失败，请检查网络后重试");
	}

	public static void notifyReadyToExit(Context context) {
		notice(context, "再按一次退出程序");
	}
}
