// Stand-in for the QQ SDK's callback (com.tencent.tauth.IUiListener): the answer to a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {

	/** response is the JSONObject QQ answered with. */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
