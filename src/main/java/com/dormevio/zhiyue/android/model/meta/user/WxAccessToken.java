/*
 * Serializable holder of WeChat's OAuth token response: the access and refresh tokens, their
 * lifetime, openid, scope and unionid. The field names use underscores so they match the response
 * keys.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import java.io.Serializable;

/**
 * 微信授权接口返回的access_token
 */
public class WxAccessToken implements Serializable {

	String access_token;
	/**
	 * The lifetime is in seconds, and no issue time is stored, so expiry cannot be worked out from
	 * this object alone.
	 */
	int expires_in;
	String refresh_token;
	String openid;
	String scope;
	String unionid;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
