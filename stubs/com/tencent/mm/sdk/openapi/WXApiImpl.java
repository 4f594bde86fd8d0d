// Part of the WeChat SDK stand-in (com.tencent.mm.sdk.openapi): the IWXAPI the factory gives, talking to the
// WeChat app stand-in (WeChatApp).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;

class WXApiImpl implements IWXAPI {

	private final Context context;
	private String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String id) {
		if (id == null || id.length() == 0 || !WeChatApp.isInstalled()) {
			return false;
		}
		appId = id;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return WeChatApp.isInstalled();
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || !req.checkArgs() || appId == null || appId.length() == 0 || !WeChatApp.isInstalled()) {
			return false;
		}
		return WeChatApp.receive(context, appId, req);
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey(WeChatApp.EXTRA_KIND)) {
			return false;
		}
		int type = extras.getInt("_wxapi_command_type");
		if (WeChatApp.KIND_RESP.equals(extras.getString(WeChatApp.EXTRA_KIND))) {
			BaseResp resp;
			switch (type) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp(extras);
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				resp = new SendMessageToWX.Resp(extras);
				break;
			default:
				return false;
			}
			handler.onResp(resp);
			return true;
		}
		// Requests other than ShowMessageFromWX give false here; the WeChat SDK also reads others,
		// such as GetMessageFromWX.
		if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
			handler.onReq(new ShowMessageFromWX.Req(extras));
			return true;
		}
		return false;
	}
}
