/*
 * Performs HTTP requests over HttpURLConnection and turns parameters into query strings or request
 * bodies. A Body supplies its content type and writes itself; formBody, jsonBody, streamBody and
 * multipartBody each build one. request and getStream open the connection through open, which
 * applies timeouts, the user agent and the AuthHandler's headers and cookies. They then read the
 * status, let the handler store cookies, and read the response. request returns text and reports a
 * non-2xx status as a ResponseException wrapped in HttpException. getStream writes raw bytes to
 * the caller's stream and returns false for a non-2xx status.
 */
package com.dormevio.zhiyue.android.utils.http;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * 基于HttpURLConnection的请求（会走http.proxyHost/http.proxyPort设置的代理）
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";
	static final String CHARSET = "UTF-8";
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	/**
	 * 下载进度：overall 总字节数（未知时为-1），now 已下载字节数
	 */
	public interface GetStreamCallback {
		void onUpdateProgress(int overall, int now);
	}

	/**
	 * 请求体的写法
	 */
	interface Body {
		String contentType();

		void write(OutputStream out) throws IOException;
	}

	/**
	 * Encodes pairs as UTF-8 form data, skipping null pairs and null names. A null value keeps its
	 * name, e.g. (a, "x y"), (b, null) gives "a=x+y&b=". A null list gives an empty string.
	 */
	public static String encodeParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (NameValuePair p : params) {
					if (p == null || p.getName() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(p.getName(), CHARSET)).append('=');
					if (p.getValue() != null) {
						sb.append(URLEncoder.encode(p.getValue(), CHARSET));
					}
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	public static String appendQuery(String url, List<NameValuePair> params) {
		String query = encodeParams(params);
		if (query.length() == 0) {
			return url;
		}
		// An empty query leaves the url unchanged. Otherwise "&" joins onto an existing query,
		// e.g. "/p?x=1" plus "a=1" gives "/p?x=1&a=1", and "?" starts a new one.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	static Body formBody(final List<NameValuePair> params) {
		return new Body() {
			@Override
			public String contentType() {
				return "application/x-www-form-urlencoded; charset=" + CHARSET;
			}

			@Override
			public void write(OutputStream out) throws IOException {
				out.write(encodeParams(params).getBytes(CHARSET));
			}
		};
	}

	static Body jsonBody(final String json) {
		return new Body() {
			@Override
			public String contentType() {
				return "application/json; charset=" + CHARSET;
			}

			@Override
			public void write(OutputStream out) throws IOException {
				if (json != null) {
					out.write(json.getBytes(CHARSET));
				}
			}
		};
	}

	static Body streamBody(final InputStream in) {
		return new Body() {
			@Override
			public String contentType() {
				return "application/octet-stream";
			}

			@Override
			public void write(OutputStream out) throws IOException {
				// Copies the whole stream with no progress reporting. The input stream is not
				// closed here.
				copy(in, out, -1, null);
			}
		};
	}

	/**
	 * multipart/form-data：fileNames 中的参数，值是本地已有文件时作为文件上传，其余作为文本字段
	 */
	static Body multipartBody(final List<NameValuePair> params, final String... fileNames) {
		// Boundary built from the nanosecond clock in hex. It is fixed once per body, so
		// contentType and write use the same value.
		final String boundary = "----zhiyue" + Long.toHexString(System.nanoTime());
		return new Body() {
			@Override
			public String contentType() {
				return "multipart/form-data; boundary=" + boundary;
			}

			@Override
			public void write(OutputStream out) throws IOException {
				if (params != null) {
					for (NameValuePair p : params) {
						// Entries with a null name or value are dropped entirely, unlike form
						// encoding, which keeps null values.
						if (p == null || p.getName() == null || p.getValue() == null) {
							continue;
						}
						out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
						// A file part needs both a name listed in fileNames and a value naming an
						// existing regular file. Otherwise the value is sent as text, even for a
						// listed name.
						File file = isFileParam(p.getName(), fileNames) ? new File(p.getValue()) : null;
						if (file != null && file.isFile()) {
							out.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"; filename=\""
									+ file.getName() + "\"\r\n").getBytes(CHARSET));
							out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
							InputStream in = new FileInputStream(file);
							try {
								copy(in, out, -1, null);
							} finally {
								in.close();
							}
						} else {
							out.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n")
									.getBytes(CHARSET));
							out.write(p.getValue().getBytes(CHARSET));
						}
						out.write("\r\n".getBytes(CHARSET));
					}
				}
				// Closing delimiter. It is written even when params is null, which gives a body
				// with no parts.
				out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			}
		};
	}

	private static boolean isFileParam(String name, String[] fileNames) {
		for (String f : fileNames) {
			if (f.equals(name)) {
				return true;
			}
		}
		return false;
	}

	static HttpURLConnection open(String url, String method, String userAgent, AuthHandler auth)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		conn.setUseCaches(false);
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		// Headers and cookies must be set here, before getOutputStream or getResponseCode
		// connects.
		if (auth != null) {
			auth.onRequest(conn);
		}
		return conn;
	}

	/**
	 * 发出请求并返回响应正文（无正文时为null）。非2xx的响应抛出HttpException
	 */
	static String request(String url, String method, Body body, String userAgent, AuthHandler auth)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, method, userAgent, auth);
			if (body != null) {
				// setDoOutput and Content-Type must come before getOutputStream, which starts
				// sending the request.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", body.contentType());
				OutputStream out = conn.getOutputStream();
				try {
					body.write(out);
				} finally {
					out.close();
				}
			}
			// Sends the request if it has not been sent yet and blocks for the status, within the
			// connect and read timeouts.
			int code = conn.getResponseCode();
			if (auth != null) {
				auth.onResponse(conn);
			}
			Log.d(TAG, method + " " + url + " -> " + code);
			if (code < 200 || code >= 300) {
				// ResponseException is an IOException, so the catch below wraps it in an
				// HttpException with it as the cause. This keeps the status code available to
				// ContentFetcher.
				throw new ResponseException(code, method + " " + url + " : " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				copy(in, bos, -1, null);
				String content = new String(bos.toByteArray(), charsetOf(conn.getContentType()));
				// An empty body is reported as null rather than "".
				return content.length() == 0 ? null : content;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			HttpException he = new HttpException(method + " " + url + " : " + e.getMessage());
			he.initCause(e);
			throw he;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求，把正文写入out。成功返回true
	 */
	public static boolean getStream(String url, OutputStream out, GetStreamCallback callback, String userAgent,
			AuthHandler auth) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "GET", userAgent, auth);
			int code = conn.getResponseCode();
			if (auth != null) {
				auth.onResponse(conn);
			}
			if (code < 200 || code >= 300) {
				Log.d(TAG, "GET " + url + " -> " + code);
				return false;
			}
			InputStream in = conn.getInputStream();
			try {
				// getContentLength is -1 when the length is unknown, and copy then reports no
				// progress.
				copy(in, out, conn.getContentLength(), callback);
			} finally {
				in.close();
			}
			out.flush();
			return true;
		} catch (IOException e) {
			HttpException he = new HttpException("GET " + url + " : " + e.getMessage());
			he.initCause(e);
			throw he;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Moves bytes in chunks of up to 8192. Only when overall is positive and a callback is given
	 * does it report the running total after each chunk. For example, 20000 bytes read in full
	 * chunks reports 8192, 16384 and then 20000.
	 */
	static void copy(InputStream in, OutputStream out, int overall, GetStreamCallback callback) throws IOException {
		byte[] buffer = new byte[8192];
		int now = 0;
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			now += count;
			if (callback != null && overall > 0) {
				callback.onUpdateProgress(overall, now);
			}
		}
	}

	/**
	 * Takes the charset parameter of a Content-Type, matched without regard to case and with
	 * quotes removed, e.g. text/plain; Charset="gbk" gives gbk. Without one, UTF-8 is used. An
	 * unknown name makes the String constructor throw an IOException, which request wraps.
	 */
	static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					return p.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	/**
	 * 服务器返回了非2xx的状态
	 */
	static class ResponseException extends IOException {
		private static final long serialVersionUID = 1L;
		/**
		 * Status code that ContentFetcher reads to detect a 403.
		 */
		final int code;

		ResponseException(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
