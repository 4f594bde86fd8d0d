/*
 * Wraps android.util.Log with a DEBUG switch for the d and i levels.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 日志输出。d/i 只在调试时输出，e 和 p 总是输出
 */
public class Log {

	/**
	 * Public and mutable: setting it to false silences d and i.
	 */
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into "null" instead of failing.
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Throwable e) {
		android.util.Log.e(tag, String.valueOf(e), e);
	}

	public static void e(String tag, String msg, Throwable e) {
		android.util.Log.e(tag, String.valueOf(msg), e);
	}

	public static void p(String tag, String msg) {
		// Printed at INFO level without checking DEBUG.
		android.util.Log.println(android.util.Log.INFO, tag, String.valueOf(msg));
	}
}
