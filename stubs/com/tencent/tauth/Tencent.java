// Stand-in for the QQ SDK (com.tencent.tauth.Tencent). Sign-in and share go through the QQ app: the SDK starts
// com.tencent.connect.common.AssistActivity for a result (REQUEST_LOGIN 11101, REQUEST_QQ_SHARE 10103), the app's
// onActivityResult hands the result to onActivityResultData, and that calls the listener given with the request.
// AssistActivity plays QQ (see QQApp).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one waiting listener per request code, and the Tencent that last started a sign-in, in
 * static state, so that a result arriving in onActivityResult can be matched to its request. For
 * the sign-in and share codes, onActivityResultData clears that state, and a listener passed to it
 * replaces the stored one. A sign-in answer that parses fills that Tencent's token before the
 * listener's onComplete runs.
 */
public class Tencent {

	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_QQ_SHARE = 10103;

	private static final SparseArray<IUiListener> pendingListeners = new SparseArray<IUiListener>();
	private static Tencent pendingLogin;

	private final String appId;
	private final QQToken token;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		synchronized (Tencent.class) {
			pendingListeners.put(REQUEST_LOGIN, listener);
			pendingLogin = this;
		}
		Intent intent = AssistActivity.request(activity, AssistActivity.ACTION_LOGIN, appId);
		intent.putExtra(AssistActivity.EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, AssistActivity.ACTION_SHARE_QQ, REQUEST_QQ_SHARE);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, String action, int requestCode) {
		synchronized (Tencent.class) {
			pendingListeners.put(requestCode, listener);
		}
		Intent intent = AssistActivity.request(activity, action, appId);
		intent.putExtra(AssistActivity.EXTRA_PARAMS, params);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passes a QQ result to the listener given with its request (or to the listener given here). Returns false for
	 * a result that isn't QQ's.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		IUiListener target;
		Tencent login = null;
		synchronized (Tencent.class) {
			target = pendingListeners.get(requestCode);
			if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
				return false;
			}
			pendingListeners.remove(requestCode);
			if (requestCode == REQUEST_LOGIN) {
				login = pendingLogin;
				pendingLogin = null;
			}
		}
		if (listener != null) {
			target = listener;
		}
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			if (target != null) {
				target.onCancel();
			}
			return true;
		}
		if (data.hasExtra(AssistActivity.EXTRA_ERROR_CODE)) {
			if (target != null) {
				target.onError(new UiError(data.getIntExtra(AssistActivity.EXTRA_ERROR_CODE, -1),
						data.getStringExtra(AssistActivity.EXTRA_ERROR_MSG),
						data.getStringExtra(AssistActivity.EXTRA_ERROR_DETAIL)));
			}
			return true;
		}
		JSONObject response;
		try {
			response = new JSONObject(data.getStringExtra(AssistActivity.EXTRA_RESPONSE));
		} catch (JSONException | NullPointerException e) {
			if (target != null) {
				target.onError(new UiError(-4, "无法解析QQ的返回", String.valueOf(e.getMessage())));
			}
			return true;
		}
		if (login != null) {
			login.setOpenId(response.optString("openid", null));
			login.setAccessToken(response.optString("access_token", null), response.optString("expires_in", "0"));
		}
		if (target != null) {
			target.onComplete(response);
		}
		return true;
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	/** expiresIn: seconds from now, as QQ answers it. */
	public void setAccessToken(String token, String expiresIn) {
		long seconds;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException | NullPointerException e) {
			seconds = 0;
		}
		this.token.setAccessToken(token, System.currentTimeMillis() + seconds * 1000);
	}

	public void logout(Context ctx) {
		token.setOpenId(null);
		token.setAccessToken(null, 0);
	}
}
