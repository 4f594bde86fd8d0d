// Stand-in for the QQ SDK's session token (com.tencent.connect.auth.QQToken): app id, open id and access token.
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;
	private String openId;
	private String accessToken;
	private long expireTimeMillis;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Takes the absolute expiry time in milliseconds, unlike the QQ SDK, whose setAccessToken
	 * takes expires_in as a string of seconds from now.
	 */
	public void setAccessToken(String accessToken, long expireTimeMillis) {
		this.accessToken = accessToken;
		this.expireTimeMillis = expireTimeMillis;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
	}
}
