/*
 * Binds an account to the current user through zhiyueModel, running the network work in an
 * AsyncTask and reporting back through Callback. One bind overload takes ready provider
 * credentials and passes them straight to zhiyueModel.userBind. The other takes a Wx key, secret
 * and authorization code: it first exchanges the code for an access token, then fetches the Wx
 * user info, and only then binds. Each task collects its outcome in a Result and hands its
 * exception and bound user to the callback when it finishes.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserBind {
	final ZhiyueModel zhiyueModel;

	public UserBind(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * handle receives the caught exception or the bound user, and both are null when the Wx path
	 * stops early. onBeginBind is called only by the Wx task, since Task does not override
	 * onPreExecute.
	 */
	public interface Callback {
		void handle(Exception e, BindUser user);
		void onBeginBind();
	}

	public void bind(String provider, String user, String openId, String token, String expireTime,  Callback callback) {
		new Task(provider, user, openId, token, expireTime).setCallback(callback).execute();
	}

	public void bind(String provider, String wxKey, String wxSecret, String code, Callback callback) {
		new TaskForWx(provider, wxKey, wxSecret, code).setCallback(callback).execute();
	}
	
	private class TaskForWx extends AsyncTask<Void, Void, Result> {
		Callback callback;
		final String provider;
		final String wxKey;
		final String wxSecret;
		final String code;

		private TaskForWx(String provider, String key, String secret, String code) {
			super();
			this.provider = provider;
			this.wxKey = key;
			this.wxSecret = secret;
			this.code = code;
		}

		public TaskForWx setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// The code is exchanged with grant type "authorization_code". A null token or a
				// blank access token skips the rest, which leaves bindUser and e both null.
				WxAccessToken wxAccessToken = zhiyueModel.getUserManager().getWxAccessToken(wxKey, wxSecret, code, "authorization_code");
				if (wxAccessToken != null && StringUtils.isNotBlank(wxAccessToken.getAccess_token())) {
					WxUserInfo wxUserInfo = zhiyueModel.getUserManager().getWxUserInfo(wxAccessToken.getAccess_token(), wxAccessToken.getOpenid());
					if (wxUserInfo != null && StringUtils.isNotBlank(wxUserInfo.getOpenid())) {
						// Binds with the openid, nickname and head image URL from the user info,
						// but with the unionid from the token response.
						result.bindUser = zhiyueModel.getUserManager().wxuserBind(provider,wxUserInfo.getOpenid(), 
								wxUserInfo.getNickname(),wxUserInfo.getHeadimgurl(),wxAccessToken.getUnionid());
					}
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (callback != null)
				callback.handle(result.e, result.bindUser);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBeginBind();
		}
	}

	private class Task extends AsyncTask<Void, Void, Result> {
		Callback callback;
		final String provider;
		final String user;
		final String openId;
		final String token;
		final String expireTime;

		private Task(String provider, String user, String openId, String token, String expireTime) {
			super();
			this.provider = provider;
			this.user = user;
			this.openId = openId;
			this.token = token;
			this.expireTime = expireTime;
		}

		public Task setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// Any exception from userBind is stored rather than thrown, so onPostExecute still
				// reaches the callback.
				result.bindUser = zhiyueModel.userBind(provider, user, openId, token, expireTime);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (callback != null)
				callback.handle(result.e, result.bindUser);
		}
	}

	public static class Result {
		Exception e;

		BindUser bindUser;
	}
}
