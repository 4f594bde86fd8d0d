/*
 * Adds a token to ActionMessage, copied from a VoActionResultWithToken.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ActionMessageWithToken extends ActionMessage {

	String token;

	public ActionMessageWithToken() {
	}

	public ActionMessageWithToken(VoActionResultWithToken result) {
		super(result);
		// A null result leaves token null instead of throwing here.
		if (result != null)
			this.token = result.getToken();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
