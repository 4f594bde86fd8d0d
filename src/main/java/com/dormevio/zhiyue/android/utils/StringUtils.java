/*
 * Static string helpers: null-tolerant blank and equality checks, join and split, regex checks for
 * mobile and phone numbers, verify codes, card numbers and allowed characters, money formatting
 * through BigDecimal with half-up rounding, masking of card and phone numbers, distance text
 * between two coordinates, and an XOR and Base64 secret decoder. The methods share no state
 * besides the precompiled patterns and the earth radius, so each can be called on its own.
 */
package com.dormevio.zhiyue.android.utils;

import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Eleven digits starting with 1 whose second digit is 3 to 9.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Optional country code and area code, each may be followed by a dash, then 5 to 11 digits and
	 * an optional dash-separated extension of up to 6 digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^(\\+?\\d{1,4}-?)?(\\d{3,4}-?)?\\d{5,11}(-\\d{1,6})?$");
	private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
	private static final Pattern ALL_NUMBER = Pattern.compile("^\\d+$");
	private static final Pattern CARD_NUM = Pattern.compile("^\\d{12,19}$");
	// 只允许汉字、字母、数字、下划线和减号
	private static final Pattern NORMAL_CHARACTERS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_\\-]*$");

	private static final double EARTH_RADIUS = 6378137.0;

	public static boolean isBlank(CharSequence s) {
		if (s == null) {
			return true;
		}
		// Only characters that Character.isWhitespace accepts count as blank, so an empty or
		// all-space sequence returns true.
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence s) {
		return !isBlank(s);
	}

	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/**
	 * 经纬度任一为空或为0时视为没有位置
	 */
	public static boolean isBlankLoc(String lat, String lng) {
		// A blank or unparsable value counts as no location; parsed numbers count as no location
		// only when both are zero, e.g. ("0", "120.1") is a location.
		if (isBlank(lat) || isBlank(lng)) {
			return true;
		}
		try {
			return Double.parseDouble(lat.trim()) == 0 && Double.parseDouble(lng.trim()) == 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public static String join(List<String> list, String separator) {
		if (list == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// A null element adds nothing but still gets its separator, so [a, null, b] joined with
		// "," gives "a,,b".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			if (list.get(i) != null) {
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * 按分隔符拆分，去掉空白项
	 */
	public static String[] split(String s, String separator) {
		if (s == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		int start = 0;
		// Running while start <= length visits the piece after a trailing separator; blank pieces
		// are dropped and kept pieces are not trimmed, e.g. "a, ,b," split on "," gives [a, b],
		// while "a , b" gives ["a ", " b"].
		while (start <= s.length()) {
			int end = s.indexOf(separator, start);
			if (end < 0) {
				end = s.length();
			}
			String item = s.substring(start, end);
			if (isNotBlank(item)) {
				items.add(item);
			}
			start = end + separator.length();
			if (separator.length() == 0) {
				break;
			}
		}
		return items.toArray(new String[items.size()]);
	}

	public static boolean isMobileNumber(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	public static boolean isPhoneNumber(String s) {
		// Anything isMobileNumber accepts passes; otherwise the looser PHONE pattern is tried on
		// the trimmed text.
		return s != null && (isMobileNumber(s) || PHONE.matcher(s.trim()).matches());
	}

	public static boolean isVerifyCode(String s) {
		return s != null && VERIFY_CODE.matcher(s.trim()).matches();
	}

	public static boolean isAllNumber(String s) {
		// Unlike the phone and code checks, the input is not trimmed, so surrounding spaces fail.
		return s != null && ALL_NUMBER.matcher(s).matches();
	}

	public static boolean isCardNumValid(String cardNum) {
		// Spaces are removed first, so a number formatted by formatCardNum still validates.
		return cardNum != null && CARD_NUM.matcher(cardNum.replace(" ", "")).matches();
	}

	/**
	 * 含有汉字、字母、数字、下划线和减号以外的字符
	 */
	public static boolean isConSpeCharacters(String s) {
		// The untrimmed text is matched; an empty string matches the pattern and so reports no
		// special characters, and null also returns false.
		return s != null && !NORMAL_CHARACTERS.matcher(s).matches();
	}

	public static String formatPrice(double price) {
		// Going through Double.toString keeps the decimal as written, e.g. 2.675 rounds to 2.68
		// here, where new BigDecimal(2.675) would round to 2.67.
		return new BigDecimal(Double.toString(price)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String formatPrice(float price) {
		return new BigDecimal(Float.toString(price)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String formatPrice(Float price) {
		// A null price is formatted as 0.00.
		return formatPrice(price == null ? 0f : price.floatValue());
	}

	public static String formatPrice(int price) {
		return formatPrice((double) price);
	}

	/**
	 * 去掉小数末尾的0，如 12.50 显示为 12.5，12.00 显示为 12
	 */
	public static String formatPriceAutoCut(double price) {
		// Rounds to two places first, then strips zeros; the scale check turns a result such as
		// 1E+2 from stripTrailingZeros back into 100.
		BigDecimal value = new BigDecimal(formatPrice(price)).stripTrailingZeros();
		return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
	}

	/**
	 * 万元以上以“万”为单位显示
	 */
	public static String formatPriceFriend(double price) {
		// The threshold uses the absolute value, so large negative amounts are scaled too.
		// Example: 123456 becomes 12.3456, rounds to 12.35 and shows as "12.35万"; 20000 gives 2.00
		// and then "2万".
		if (Math.abs(price) >= 10000) {
			return formatPriceAutoCut(new BigDecimal(Double.toString(price / 10000)).setScale(2, RoundingMode.HALF_UP)
					.doubleValue()) + "万";
		}
		return formatPriceAutoCut(price);
	}

	/**
	 * 保留两位小数
	 */
	public static String parseFloat(double value) {
		// DecimalFormat rounds HALF_EVEN by default and uses the default locale's symbols, unlike
		// the BigDecimal-based formatPrice.
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * 只显示前三段版本号，如 2.3.1.20 显示为 2.3.1
	 */
	public static String formatVersion(String versionName) {
		if (versionName == null) {
			return "";
		}
		String[] parts = versionName.trim().split("\\.");
		// Names with three or fewer dot-separated parts are returned trimmed and otherwise
		// unchanged.
		if (parts.length <= 3) {
			return versionName.trim();
		}
		return parts[0] + "." + parts[1] + "." + parts[2];
	}

	/**
	 * 卡号每4位用空格隔开
	 */
	public static String formatCardNum(String source) {
		if (source == null) {
			return "";
		}
		String digits = source.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		// Existing spaces are stripped and one is inserted before every fourth character, e.g.
		// "6222 0212345678" gives "6222 0212 3456 78".
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 卡号后4位
	 */
	public static String formatCardTailNum(String cardNum) {
		if (cardNum == null) {
			return "";
		}
		String digits = cardNum.replace(" ", "");
		// Numbers of four or fewer digits are returned whole.
		return digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
	}

	/**
	 * 卡号除后4位外用*代替，每4位隔开
	 */
	public static String formatCardBitReplaceNum(String cardNum) {
		if (cardNum == null) {
			return "";
		}
		String digits = cardNum.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		// For inputs shorter than four digits keepFrom is negative and nothing is masked; a
		// 16-digit number gives "**** **** **** " followed by its last four digits.
		int keepFrom = digits.length() - 4;
		for (int i = 0; i < digits.length(); i++) {
			sb.append(i < keepFrom ? '*' : digits.charAt(i));
		}
		return formatCardNum(sb.toString());
	}

	/**
	 * 只显示卡号后4位
	 */
	public static String getCoveredCardNum(String cardNum) {
		if (cardNum == null) {
			return "";
		}
		return "**** **** **** " + formatCardTailNum(cardNum);
	}

	/**
	 * 手机号中间4位用*代替
	 */
	public static String getCoveredPhoneNum(String phone) {
		if (phone == null) {
			return "";
		}
		String p = phone.trim();
		// Text shorter than seven characters is returned trimmed and unmasked; otherwise the first
		// three and last four characters are kept, e.g. 13900001111 becomes 139****1111.
		if (p.length() < 7) {
			return p;
		}
		return p.substring(0, 3) + "****" + p.substring(p.length() - 4);
	}

	/**
	 * 两点间距离，参数按 经度、纬度 的顺序，返回可显示的文字
	 */
	public static String getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Haversine distance using EARTH_RADIUS in meters, with longitude before latitude for each
		// point. Under 1000 m the result is rounded to whole meters, e.g. 850.4 gives "850m";
		// above that it shows one decimal of kilometers, e.g. 1234 m gives "1.2km".
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		double meters = s * EARTH_RADIUS;
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		return new DecimalFormat("0.0").format(meters / 1000) + "km";
	}

	/**
	 * 服务器下发的密钥是用key异或后再Base64编码的，这里还原
	 */
	public static String decodeSecret(String secret, String key) {
		// A blank secret or key, or text that is not valid Base64, is returned as given. Otherwise
		// each decoded byte is XORed with the key's UTF-8 bytes, cycling through the key, and the
		// result is read as UTF-8.
		if (isBlank(secret) || isBlank(key)) {
			return secret;
		}
		Charset utf8 = Charset.forName("UTF-8");
		byte[] data;
		try {
			data = Base64.decode(secret, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return secret;
		}
		byte[] k = key.getBytes(utf8);
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return new String(data, utf8);
	}
}
