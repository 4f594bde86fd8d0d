/*
 * Bundle of a token, a VoUserMe profile and a needBindPhone flag that defaults to false when
 * unset.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class BindUser implements Serializable {

	String token;
	VoUserMe me;
	boolean needBindPhone;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public VoUserMe getMe() {
		return me;
	}

	public void setMe(VoUserMe me) {
		this.me = me;
	}

	public boolean isNeedBindPhone() {
		return needBindPhone;
	}

	public void setNeedBindPhone(boolean needBindPhone) {
		this.needBindPhone = needBindPhone;
	}
}
