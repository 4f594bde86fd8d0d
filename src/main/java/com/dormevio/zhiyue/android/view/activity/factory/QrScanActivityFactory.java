package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;

/**
 * Opens the QR scanner and reads what a scanned code means.
 * <p>
 * The app's own codes are links under its domain: {@code <domain>qr/article/<id>},
 * {@code qr/app/<appId>}, {@code qr/coupon/<number>}, {@code qr/order/<number>} and
 * {@code qr/service/<code>}. Any other link is a plain URL, and text that is no link is
 * handed to the scanner's base URL. A coupon's own code is {@code coupon://} followed by its
 * coupon link or its bare number.
 */
public class QrScanActivityFactory {
	private static final String KEY_URL_BASE = "url_base";
	private static final String KEY_TITLE = "title";
	private static final String KEY_TYPE = "type";

	private static final String QR_PATH = "qr/";
	/** CouponCustomerInfoQrcodeActivity draws a coupon's code as "coupon://" + its qr (a link or a number) */
	private static final String COUPON_SCHEME = "coupon://";

	public enum QrType {
		NORMAL_URL, ARTICLE, APP, ORDER_SERVICE, COUPON, ORDER, NOT_URL
	}

	public static class QrMeta {
		private final QrType type;
		private final String meta;

		public QrMeta(QrType type, String meta) {
			this.type = type;
			this.meta = meta;
		}

		public QrType getType() {
			return type;
		}

		/**
		 * The URL, the id or number the code carries, or the text itself
		 */
		public String getMeta() {
			return meta;
		}
	}

	/**
	 * @param urlBase
	 *            prefix for codes that are not links; blank uses the app's own
	 */
	public static void start(Context context, String urlBase, String title) {
		Intent intent = buildIntent(context, urlBase, title, null);
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * @param type
	 *            who asks, e.g. "key_from_order_list"; QrScanActivity answers a confirmed service
	 *            code with a result for it
	 */
	public static void startForResult(Activity activity, String urlBase, String title, String type, int requestCode) {
		activity.startActivityForResult(buildIntent(activity, urlBase, title, type), requestCode);
	}

	private static Intent buildIntent(Context context, String urlBase, String title, String type) {
		Intent intent = new Intent(context, QrScanActivity.class);
		intent.putExtra(KEY_URL_BASE, urlBase);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_TYPE, type);
		return intent;
	}

	public static String getUrlBase(Intent intent) {
		return intent.getStringExtra(KEY_URL_BASE);
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static String getType(Intent intent) {
		return intent.getStringExtra(KEY_TYPE);
	}

	/**
	 * @param qrSupportApp
	 *            whether app codes open the app (portal apps); otherwise they are plain links
	 */
	public static QrMeta parseQrMeta(String data, boolean qrSupportApp) {
		// Null is read as empty text, which yields NOT_URL with "".
		String text = data == null ? "" : data.trim();
		String lower = text.toLowerCase();
		// The scheme and http checks ignore case, while the returned text keeps its case.
		if (lower.startsWith(COUPON_SCHEME)) {
			String coupon = text.substring(COUPON_SCHEME.length()).trim();
			QrMeta inner = parseQrMeta(coupon, qrSupportApp);
			// A blank remainder stays NOT_URL with empty text.
			if (inner.getType() == QrType.NOT_URL && StringUtils.isNotBlank(coupon)) {
				return new QrMeta(QrType.COUPON, coupon);
			}
			return inner;
		}
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return new QrMeta(QrType.NOT_URL, text);
		}
		// The domain prefix is matched case-sensitively against the original text.
		String prefix = ZhiyueUrl.domain() + QR_PATH;
		String securePrefix = "https://" + prefix.substring("http://".length());
		String rest = null;
		if (text.startsWith(prefix)) {
			rest = text.substring(prefix.length());
		} else if (text.startsWith(securePrefix)) {
			rest = text.substring(securePrefix.length());
		}
		if (rest != null) {
			int slash = rest.indexOf('/');
			// Needs a non-empty kind before the slash and something after it.
			if (slash > 0 && slash < rest.length() - 1) {
				String kind = rest.substring(0, slash);
				String value = rest.substring(slash + 1);
				// The value ends at the first '?', '#' or '/', e.g. "article/42?from=a" gives
				// "42".
				int end = indexOfAny(value, "?#/");
				if (end >= 0) {
					value = value.substring(0, end);
				}
				if (StringUtils.isNotBlank(value)) {
					if ("article".equals(kind)) {
						return new QrMeta(QrType.ARTICLE, value);
					} else if ("app".equals(kind) && qrSupportApp) {
						return new QrMeta(QrType.APP, value);
					} else if ("coupon".equals(kind)) {
						return new QrMeta(QrType.COUPON, value);
					} else if ("order".equals(kind)) {
						return new QrMeta(QrType.ORDER, value);
					} else if ("service".equals(kind)) {
						return new QrMeta(QrType.ORDER_SERVICE, value);
					}
				}
			}
		}
		return new QrMeta(QrType.NORMAL_URL, text);
	}

	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}
}
