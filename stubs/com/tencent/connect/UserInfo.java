// Stand-in for the QQ SDK's user-info call (com.tencent.connect.UserInfo): asks QQ's server (played by QQApp) for
// the signed-in user's profile; the answer ({"ret":0,"nickname",...}) or an error comes on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQApp;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final QQApp.Account account = QQApp.getAccount();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null || !token.isSessionValid() || !account.openId.equals(token.getOpenId())
						|| !account.accessToken.equals(token.getAccessToken())) {
					listener.onError(new UiError(100016, "access token非法", "token " + token.getAccessToken()));
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("msg", "");
					json.put("nickname", account.nickname);
					json.put("gender", account.gender);
					json.put("figureurl_qq_1", account.figureUrl);
					json.put("figureurl_qq_2", account.figureUrl);
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}
}
