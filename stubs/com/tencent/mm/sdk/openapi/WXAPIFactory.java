// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// checkSignature is ignored here; in the WeChat SDK it turns on checking WeChat's
		// signature.
		return new WXApiImpl(context, appId);
	}
}
