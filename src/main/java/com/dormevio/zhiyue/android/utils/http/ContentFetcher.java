/*
 * Sends requests to the app's API and returns the response body as text, choosing the method and
 * body encoding per call. Every call goes through HttpUtils with one SnsAuthHandler and one user
 * agent. Text requests pass through request, which turns a 403 seen while the VIP flag is on into
 * the banned flag. isVipBaned reports that flag until resetVipBined clears it.
 */
package com.dormevio.zhiyue.android.utils.http;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl.Url;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * 向服务器发请求并取回正文。
 * getContent 默认用POST表单；isPost为false时用GET，参数放在查询串里。
 * uploadJson 以JSON为正文，isPut为true时用PUT（修改），否则POST（新建）。
 * 所有请求都带上AuthHandler给出的客户端身份。
 */
public class ContentFetcher {

	/**
	 * Parameter names that HttpUtils.multipartBody sends as file parts when the value is the path
	 * of an existing file.
	 */
	static final String[] UPLOAD_FILE_PARAMS = { "file", "data" };

	final JsonParser jsonParser;
	final SnsAuthHandler authHandler;
	String userAgent;

	public ContentFetcher(String app, String device, String version, String cuttVersion, String portal,
			JsonParser jsonParser, boolean isVip, boolean vipBaned, String secret) {
		this.jsonParser = jsonParser;
		this.authHandler = new SnsAuthHandler(app, device, version, cuttVersion, portal, isVip, vipBaned, secret);
		// Default user agent, e.g. version V, Android release R and app A give "zhiyue/V (Android
		// R; A)". resetUserAgent replaces it for later requests.
		this.userAgent = "zhiyue/" + version + " (Android " + android.os.Build.VERSION.RELEASE + "; " + app + ")";
	}

	public AuthHandler getAuthHandler() {
		return authHandler;
	}

	public void resetUserAgent(String ua) {
		this.userAgent = ua;
	}

	public void setIsVip(boolean isVip) {
		authHandler.setVip(isVip);
	}

	public boolean isVipBaned() {
		return authHandler.isVipBaned();
	}

	public void resetVipBined() {
		authHandler.setVipBaned(false);
	}

	private String request(String url, String method, HttpUtils.Body body) throws HttpException {
		try {
			return HttpUtils.request(url, method, body, userAgent, authHandler);
		} catch (HttpException e) {
			// VIP应用的请求被服务器拒绝，说明该用户已被禁用
			if (authHandler.isVip && e.getCause() instanceof HttpUtils.ResponseException
					&& ((HttpUtils.ResponseException) e.getCause()).code == HttpURLConnection.HTTP_FORBIDDEN) {
				// HttpUtils wraps a ResponseException as the cause of its HttpException, which is
				// how the status code is read here. The exception is still rethrown so callers see
				// the failure.
				authHandler.setVipBaned(true);
			}
			throw e;
		}
	}

	public String getContent(String url, List<NameValuePair> params, boolean isPost) throws HttpException {
		if (isPost) {
			return request(url, "POST", HttpUtils.formBody(params));
		}
		return request(HttpUtils.appendQuery(url, params), "GET", null);
	}

	public String getContent(String url, List<NameValuePair> params) throws HttpException {
		// Overloads without isPost default to a POST form.
		return getContent(url, params, true);
	}

	public String getContent(Url url, List<NameValuePair> params, boolean isPost) throws HttpException {
		return getContent(url.getUrl1(), params, isPost);
	}

	public String getContent(Url url, List<NameValuePair> params) throws HttpException {
		return getContent(url.getUrl1(), params, true);
	}

	public String put(Url url, List<NameValuePair> params) throws HttpException {
		return request(url.getUrl1(), "PUT", HttpUtils.formBody(params));
	}

	public String delete(Url url, List<NameValuePair> params) throws HttpException {
		// DELETE carries no body, so its parameters go in the query string, as with GET.
		return request(HttpUtils.appendQuery(url.getUrl1(), params), "DELETE", null);
	}

	public String uploadJson(Url url, String json, boolean isPut) throws HttpException {
		return request(url.getUrl1(), isPut ? "PUT" : "POST", HttpUtils.jsonBody(json));
	}

	public String uploadImage(Url url, List<NameValuePair> params) throws HttpException {
		// Image and audio uploads build the same multipart body. Only entries named in
		// UPLOAD_FILE_PARAMS can become file parts.
		return request(url.getUrl1(), "POST", HttpUtils.multipartBody(params, UPLOAD_FILE_PARAMS));
	}

	public String uploadAudio(Url url, List<NameValuePair> params) throws HttpException {
		return request(url.getUrl1(), "POST", HttpUtils.multipartBody(params, UPLOAD_FILE_PARAMS));
	}

	/**
	 * 参数放在查询串里，正文是输入流的内容
	 */
	public String postStream(Url url, List<NameValuePair> params, InputStream in) throws HttpException {
		return request(HttpUtils.appendQuery(url.getUrl1(), params), "POST", HttpUtils.streamBody(in));
	}

	public boolean getStream(String url, OutputStream out, HttpUtils.GetStreamCallback callback)
			throws HttpException {
		// Bypasses request, so a 403 here does not set the banned flag. A non-2xx status returns
		// false instead of throwing.
		return HttpUtils.getStream(url, out, callback, userAgent, authHandler);
	}
}
