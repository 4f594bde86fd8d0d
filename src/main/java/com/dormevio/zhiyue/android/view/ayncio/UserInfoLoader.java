/*
 * Runs one profile query on the app's own AsyncTask class. onPreExecute tells the callback loading
 * began. doInBackground asks the model for userId with the chosen ExcuteType and catches any
 * exception into a Result. onPostExecute passes that error and user to the callback. The callback
 * is optional and must be set before execute, or onBeginLoad is missed.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads another user's profile, from the server unless a type says otherwise, and hands it to the
 * callback on the main thread.
 */
public class UserInfoLoader extends AsyncTask<Void, Void, UserInfoLoader.Result> {

	final ZhiyueModel zhiyueModel;
	final String userId;
	final ContentProviderTemplateMethod.ExcuteType type;
	Callback callback;

	public interface Callback {
		void onBeginLoad();

		void handle(Exception e, User user);
	}

	/**
	 * Carries the user or the caught exception out of doInBackground; when queryUser throws, user
	 * stays null.
	 */
	static class Result {
		User user;
		Exception e;
	}

	/**
	 * Without a type, the query goes to the server (REMOTE).
	 */
	public UserInfoLoader(ZhiyueModel zhiyueModel, String userId) {
		this(zhiyueModel, userId, ContentProviderTemplateMethod.ExcuteType.REMOTE);
	}

	public UserInfoLoader(ZhiyueModel zhiyueModel, String userId, ContentProviderTemplateMethod.ExcuteType type) {
		this.zhiyueModel = zhiyueModel;
		this.userId = userId;
		this.type = type;
	}

	public UserInfoLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBeginLoad();
		}
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.user = zhiyueModel.queryUser(userId, type);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.user);
		}
	}
}
