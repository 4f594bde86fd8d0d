/*
 * Builds the client identity sent with each request and keeps cookies between requests. getHeaders
 * collects app, device, version, portal, VIP flags, token and a timestamp signed with the secret.
 * HttpUtils calls onRequest before sending, to copy those headers and the stored cookies onto the
 * connection, and onResponse once the status arrives, to store cookies the server sets. The VIP
 * flags and token are mutable and read on every getHeaders call, so a change applies from the next
 * request on.
 */
package com.dormevio.zhiyue.android.utils.http;

import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端身份：每个请求带上应用、设备、版本、门户、VIP标记、用户token和签名，并保存服务器下发的cookie
 */
public class AuthHandler {

	static final String HEADER_APP = "app";
	static final String HEADER_DEVICE = "device";
	static final String HEADER_VERSION = "version";
	static final String HEADER_CUTT_VERSION = "cutt-version";
	static final String HEADER_PORTAL = "portal";
	static final String HEADER_VIP = "vip";
	static final String HEADER_VIP_BANED = "vip-baned";
	static final String HEADER_TOKEN = "token";
	static final String HEADER_TIMESTAMP = "timestamp";
	static final String HEADER_SIGN = "sign";

	final String app;
	final String device;
	final String version;
	final String cuttVersion;
	final String portal;
	final String secret;
	boolean isVip;
	boolean vipBaned;
	String token;

	/**
	 * Cookie store shared by every request through this handler. Passing null selects the JDK's
	 * in-memory store, and ACCEPT_ALL keeps cookies from any host.
	 */
	final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public AuthHandler(String app, String device, String version, String cuttVersion, String portal, boolean isVip,
			boolean vipBaned, String secret) {
		this.app = app;
		this.device = device;
		this.version = version;
		this.cuttVersion = cuttVersion;
		this.portal = portal;
		this.isVip = isVip;
		this.vipBaned = vipBaned;
		this.secret = secret;
	}

	public String getApp() {
		return app;
	}

	public String getDevice() {
		return device;
	}

	public String getToken() {
		return token;
	}

	void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	boolean isVipBaned() {
		return vipBaned;
	}

	void setVipBaned(boolean vipBaned) {
		this.vipBaned = vipBaned;
	}

	/**
	 * 签名：md5(app + device + timestamp + secret)
	 */
	String sign(String timestamp) {
		// Null parts count as empty strings, so a missing secret still yields a hash. Token,
		// version and portal are not part of this signature.
		return MD5String.getMD5(nn(app) + nn(device) + timestamp + nn(secret));
	}

	static String nn(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 请求要带的身份信息，内置浏览器也用它
	 */
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// Seconds since the epoch, e.g. 12345678 ms gives "12345". The same string goes into the
		// timestamp header and into sign, so the two always match.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		headers.put(HEADER_APP, nn(app));
		headers.put(HEADER_DEVICE, nn(device));
		headers.put(HEADER_VERSION, nn(version));
		headers.put(HEADER_CUTT_VERSION, nn(cuttVersion));
		if (StringUtils.isNotBlank(portal)) {
			headers.put(HEADER_PORTAL, portal);
		}
		headers.put(HEADER_VIP, isVip ? "1" : "0");
		headers.put(HEADER_VIP_BANED, vipBaned ? "1" : "0");
		if (StringUtils.isNotBlank(token)) {
			headers.put(HEADER_TOKEN, token);
		}
		headers.put(HEADER_TIMESTAMP, timestamp);
		headers.put(HEADER_SIGN, sign(timestamp));
		return headers;
	}

	/**
	 * 发送前：写入身份信息和cookie
	 */
	void onRequest(HttpURLConnection conn) {
		for (Map.Entry<String, String> e : getHeaders().entrySet()) {
			conn.setRequestProperty(e.getKey(), e.getValue());
		}
		URI uri = toUri(conn);
		if (uri != null) {
			try {
				// Cookies matching this URI come back keyed by request header name. Each key's
				// values are joined with "; " into one header, and keys with no values are
				// skipped.
				Map<String, List<String>> cookies = cookieManager.get(uri, new HashMap<String, List<String>>());
				for (Map.Entry<String, List<String>> e : cookies.entrySet()) {
					if (!e.getValue().isEmpty()) {
						StringBuilder sb = new StringBuilder();
						for (String v : e.getValue()) {
							if (sb.length() > 0) {
								sb.append("; ");
							}
							sb.append(v);
						}
						conn.setRequestProperty(e.getKey(), sb.toString());
					}
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 收到响应后：保存服务器下发的cookie
	 */
	void onResponse(HttpURLConnection conn) {
		URI uri = toUri(conn);
		if (uri != null) {
			try {
				// Stores any cookies the server set. This runs for error responses too, because
				// request and getStream call it right after reading the status.
				cookieManager.put(uri, conn.getHeaderFields());
			} catch (IOException ignored) {
			}
		}
	}

	private static URI toUri(HttpURLConnection conn) {
		try {
			return conn.getURL().toURI();
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
