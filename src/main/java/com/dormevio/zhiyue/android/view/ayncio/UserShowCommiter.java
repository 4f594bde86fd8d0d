package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Tells the server, in the background, that something was shown to the user: another user's
 * page, or an ad. The callback (may be null) gets the server's answer on the main thread.
 */
public class UserShowCommiter {

	/**
	 * Show type of another user's page ("his center").
	 */
	public static final String TYPE_OTHER_CENTER = "othercenter";
	/**
	 * Show type of an ad; the id sent with it is the ad's.
	 */
	public static final String TYPE_AD = "ad";

	final ZhiyueModel zhiyueModel;

	public UserShowCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void commitOtherCenter(String userId, GenericAsyncTask.Callback<ActionMessage> callback) {
		commit(TYPE_OTHER_CENTER, userId, callback);
	}

	public void commitAd(String adId, GenericAsyncTask.Callback<ActionMessage> callback) {
		commit(TYPE_AD, adId, callback);
	}

	/**
	 * The type is sent as given, so other show types than the two constants pass through too.
	 */
	public void commit(final String type, final String id, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.commitUserShow(type, id);
			}
		}.setCallback(callback).execute();
	}
}
