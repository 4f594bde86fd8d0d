// Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI): the app's link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false when it can't be handed (WeChat missing, bad request). */
	boolean sendReq(BaseReq req);

	/** Reads a request or answer WeChat started the app with and passes it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
