/*
 * Lenient parsers that trim their input and return 0 for blank or malformed text, plus a bit-flag
 * test.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 数字转换，无法解析时返回0
 */
public class NumberUtils {

	public static double doubleValueOf(String s) {
		if (StringUtils.isBlank(s)) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float floatValueOf(String s) {
		if (StringUtils.isBlank(s)) {
			return 0;
		}
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int integerValueOf(String s) {
		if (StringUtils.isBlank(s)) {
			return 0;
		}
		try {
			// Values out of int range also throw NumberFormatException, so "2147483648" gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long parseLong(String s) {
		if (StringUtils.isBlank(s)) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * value 中是否含有 flag 位
	 */
	public static boolean getHaveFlag(int value, int flag) {
		// True only when every bit of flag is set: with value 6, flag 4 gives true and flag 5
		// gives false; flag 0 always gives true.
		return (value & flag) == flag;
	}
}
