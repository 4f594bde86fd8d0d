/*
 * Extends the client identity with a settable user token and a second signature for calls that
 * need an app key.
 */
package com.dormevio.zhiyue.android.utils.http;

import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Map;

/**
 * 登录用户的身份：在AuthHandler之上带用户token，以及商店接口用的app_key和salt签名
 */
public class SnsAuthHandler extends AuthHandler {

	static final String HEADER_APP_KEY = "app-key";
	static final String HEADER_SNS_SIGN = "sns-sign";

	String salt;
	String app_key;

	public SnsAuthHandler(String app, String device, String version, String cuttVersion, String portal,
			boolean isVip, boolean vipBaned, String secret) {
		super(app, device, version, cuttVersion, portal, isVip, vipBaned, secret);
	}

	public void setToken(String token) {
		// Stored in the base class, where getHeaders adds it as the token header when it is not
		// blank.
		this.token = token;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	/**
	 * 有app_key和salt时再加上：app-key，以及 sns-sign = md5(app_key + timestamp + salt)
	 */
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		if (StringUtils.isNotBlank(app_key) && StringUtils.isNotBlank(salt)) {
			headers.put(HEADER_APP_KEY, app_key);
			// Reuses the timestamp that super.getHeaders put in, so both signatures share the same
			// seconds value. The key and its signature are sent only when both app_key and salt
			// are non-blank.
			headers.put(HEADER_SNS_SIGN, MD5String.getMD5(app_key + headers.get(HEADER_TIMESTAMP) + salt));
		}
		return headers;
	}
}
