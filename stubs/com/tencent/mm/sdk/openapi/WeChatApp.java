// Stand-in for the WeChat app itself, which the WeChat SDK talks to. It answers what the app sends by starting the
// app's <package>.wxapi.WXEntryActivity with the answer, as WeChat does:
// - sign-in (SendAuth.Req) is refused (ERR_AUTH_DENIED) unless a test's own call to acceptSignIn(code) lets it
//   through with that code;
// - a share (SendMessageToWX.Req) is kept and reported (getShared(), and the log) as it was given, and answered ERR_OK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public final class WeChatApp {

	static final String EXTRA_KIND = "_wxapi_kind";
	static final String KIND_RESP = "resp";
	private static final String TAG = "WeChatApp";

	private static boolean installed = true;
	private static String signInCode;
	private static final List<String> shared = new ArrayList<String>();

	private WeChatApp() {
	}

	/** Lets the next sign-ins through, answering with this code. */
	public static synchronized void acceptSignIn(String code) {
		signInCode = code;
	}

	public static synchronized void refuseSignIn() {
		signInCode = null;
	}

	/** Every share received: "scene|title|description|url-or-extInfo". */
	public static synchronized List<String> getShared() {
		return new ArrayList<String>(shared);
	}

	static synchronized boolean isInstalled() {
		return installed;
	}

	static boolean receive(Context context, String appId, BaseReq req) {
		BaseResp resp;
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp auth = new SendAuth.Resp();
			String code;
			synchronized (WeChatApp.class) {
				code = signInCode;
			}
			auth.state = ((SendAuth.Req) req).state;
			if (code != null) {
				auth.errCode = BaseResp.ErrCode.ERR_OK;
				auth.code = code;
			} else {
				auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
				auth.errStr = "用户拒绝授权";
			}
			resp = auth;
		} else if (req instanceof SendMessageToWX.Req) {
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			String report = describe(send);
			synchronized (WeChatApp.class) {
				shared.add(report);
			}
			Log.i(TAG, "share from " + appId + ": " + report);
			resp = new SendMessageToWX.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
		} else {
			return false;
		}
		resp.transaction = req.transaction;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString(EXTRA_KIND, KIND_RESP);
		startEntry(context, bundle);
		return true;
	}

	private static String describe(SendMessageToWX.Req req) {
		WXMediaMessage m = req.message;
		String target = "";
		if (m.mediaObject instanceof WXWebpageObject) {
			target = ((WXWebpageObject) m.mediaObject).webpageUrl;
		} else if (m.mediaObject instanceof WXAppExtendObject) {
			target = ((WXAppExtendObject) m.mediaObject).extInfo;
		}
		String scene = req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session";
		return scene + "|" + m.title + "|" + m.description + "|" + target;
	}

	/** Starts the app's <package>.wxapi.WXEntryActivity (declared in its manifest) with the bundle. */
	private static boolean startEntry(Context context, Bundle bundle) {
		String entry = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (info.activities != null) {
				for (ActivityInfo a : info.activities) {
					if (a.name.endsWith(".wxapi.WXEntryActivity")) {
						entry = a.name;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package: nothing to answer
		}
		if (entry == null) {
			Log.w(TAG, "no wxapi.WXEntryActivity in " + context.getPackageName() + "; answer dropped");
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), entry);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
