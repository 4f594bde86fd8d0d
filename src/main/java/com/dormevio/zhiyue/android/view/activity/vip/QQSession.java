/*
 * Logs in with QQ through the Tencent SDK. login runs authorization, rejects a response without
 * openId or token, puts both into the SDK, and saves them with the expiry in private shared
 * preferences. It then fetches user info and passes token, openId, parsed expiry and the raw user
 * info to the callback. Errors and cancels at either stage go to onError or onCancel.
 * restoreQQToken loads the saved values back into this session's SDK instance.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录会话: 通过腾讯SDK授权登录, 取得token/openId后再取用户信息交给回调。
 * 授权结果保存在本地, restoreQQToken用它恢复SDK中的会话。
 */
public class QQSession {

	/**
	 * The keys equal the JSON field names of the auth response, so the same constants read the
	 * response and the stored values.
	 */
	private static final String PREFS_NAME = "qq_session";
	private static final String KEY_OPEN_ID = "openid";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires_in";

	private final Context context;
	private final Tencent tencent;

	public QQSession(Context context, String appId) {
		// Keeps the application context, so the session does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.tencent = Tencent.createInstance(appId, this.context);
	}

	/**
	 * On success the order is onBeginGetUserInfo, then onEndGetUserInfo; onError or onCancel can
	 * replace either stage.
	 */
	public interface LoginCallback {
		void onError(UiError uiError, String errCode);

		void onCancel();

		void onBeginGetUserInfo();

		void onEndGetUserInfo(String token, String openId, long expires, String originalResponse);
	}

	public void login(final Activity activity, final LoginCallback callback) {
		tencent.login(activity, "all", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				final String openId = json.optString(KEY_OPEN_ID);
				final String token = json.optString(KEY_TOKEN);
				final String expiresIn = json.optString(KEY_EXPIRES);
				// A missing openId or token is reported with code -1 and the raw JSON as detail,
				// and nothing is stored.
				if (StringUtils.isBlank(openId) || StringUtils.isBlank(token)) {
					callback.onError(new UiError(-1, "授权失败", json.toString()), "-1");
					return;
				}
				tencent.setOpenId(openId);
				tencent.setAccessToken(token, expiresIn);
				// Saved before the user info request, so the token persists even if that request
				// fails.
				saveToken(openId, token, expiresIn);

				callback.onBeginGetUserInfo();
				new UserInfo(activity, tencent.getQQToken()).getUserInfo(new IUiListener() {

					@Override
					public void onComplete(Object userInfo) {
						// User info goes out as raw JSON text; the expiry is parsed here.
						callback.onEndGetUserInfo(token, openId, parseExpires(expiresIn), userInfo.toString());
					}

					@Override
					public void onError(UiError uiError) {
						callback.onError(uiError, uiError.errorCode + "");
					}

					@Override
					public void onCancel() {
						callback.onCancel();
					}
				});
			}

			@Override
			public void onError(UiError uiError) {
				callback.onError(uiError, uiError.errorCode + "");
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}
		});
	}

	/**
	 * 用保存的授权信息恢复SDK中的会话
	 */
	public void restoreQQToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String openId = prefs.getString(KEY_OPEN_ID, null);
		String token = prefs.getString(KEY_TOKEN, null);
		String expiresIn = prefs.getString(KEY_EXPIRES, null);
		// Restores only when both openId and token exist; expiresIn may be null and is passed as
		// is.
		if (StringUtils.isNotBlank(openId) && StringUtils.isNotBlank(token)) {
			tencent.setOpenId(openId);
			tencent.setAccessToken(token, expiresIn);
		}
	}

	private void saveToken(String openId, String token, String expiresIn) {
		// commit writes synchronously on the calling thread.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_OPEN_ID, openId)
				.putString(KEY_TOKEN, token).putString(KEY_EXPIRES, expiresIn).commit();
	}

	/**
	 * For example, "7776000" gives 7776000, while null, empty or non-numeric text gives 0.
	 */
	private static long parseExpires(String expiresIn) {
		try {
			return Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
