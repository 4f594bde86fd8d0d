package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.WalletMeta;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.user.User;

import java.util.List;
import java.util.Map;

/**
 * The user's score, daily sign-in, sign-in history and wallet, each loaded off the main thread;
 * results reach the GenericAsyncTask callbacks on the main thread.
 */
public class UserScore {

	final ZhiyueModel zhiyueModel;

	public UserScore(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	UserManager userManager() {
		return zhiyueModel.getUserManager();
	}

	/**
	 * The user's current score from the server; it also replaces the score of the stored user.
	 * When no user is held yet, the user is loaded first (navi and fixNav are the app's
	 * navigation settings the user's columns are built with).
	 */
	public void loadUserScore(final boolean navi, final boolean fixNav, GenericAsyncTask.Callback<VoScore> callback) {
		new GenericAsyncTask<VoScore>() {
			@Override
			protected void query(Result result) throws Exception {
				// Without a held user the score has nowhere to be stored, so one is read first:
				// the local copy if there is one, else the server's.
				if (zhiyueModel.getUser() == null) {
					zhiyueModel.queryUser(ExcuteType.LOCAL_FIRST, navi, fixNav);
				}
				VoScore score = userManager().getUserSorce();
				// The stored user's score is replaced only when there is both a score and a user;
				// the caller gets the score either way.
				if (score != null && zhiyueModel.getUser() != null) {
					userManager().updateUserScore(score);
				}
				result.result = score;
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The user again from the server, which replaces the held one.
	 */
	public void loadUser(final boolean navi, final boolean fixNav, GenericAsyncTask.Callback<User> callback) {
		new GenericAsyncTask<User>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.queryUser(ExcuteType.REMOTE, navi, fixNav);
			}
		}.setCallback(callback).execute();
	}

	public void userSign(GenericAsyncTask.Callback<VoUserSign> callback) {
		new GenericAsyncTask<VoUserSign>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = userManager().userSign();
			}
		}.setCallback(callback).execute();
	}

	public void userSignInfo(GenericAsyncTask.Callback<VoUserSign> callback) {
		new GenericAsyncTask<VoUserSign>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = userManager().userSignInfo();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The sign-in log of the last days; count is the number of entries.
	 */
	public void getUserSignLogs(final String days, GenericAsyncTask.Callback<List<UserSignLog>> callback) {
		new GenericAsyncTask<List<UserSignLog>>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = userManager().getUserSignLogs(days);
				// count is 0 when the server sent no list.
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The sign-in log of one month: day to sign state.
	 */
	public void getUserSignLog(final String month, GenericAsyncTask.Callback<Map<String, String>> callback) {
		new GenericAsyncTask<Map<String, String>>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = userManager().getUserSignLog(month);
				// count is the number of days in the month's map, 0 when none came.
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Only reads the score; unlike loadUserScore it neither loads the user nor updates the stored
	 * one.
	 */
	public void getUserSorce(GenericAsyncTask.Callback<VoScore> callback) {
		new GenericAsyncTask<VoScore>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = userManager().getUserSorce();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Makes up missed sign-ins with score. auto makes up the last days missed (days of them);
	 * otherwise the given dates are made up, sent joined by ','.
	 */
	public void userSupplementSign(final boolean auto, final int days, final List<String> dates,
			GenericAsyncTask.Callback<VoUserSign> callback) {
		new GenericAsyncTask<VoUserSign>() {
			@Override
			protected void query(Result result) throws Exception {
				// Null dates are skipped: ["x", null, "y"] is sent as "x,y".
				StringBuilder day = new StringBuilder();
				if (dates != null) {
					for (String date : dates) {
						if (date == null) {
							continue;
						}
						if (day.length() > 0) {
							day.append(',');
						}
						day.append(date);
					}
				}
				// days goes as a string, so 3 is sent as "3". No dates, or only nulls, send null
				// rather than an empty string.
				result.result = userManager().userSupplementSign(auto, Integer.toString(days),
						day.length() == 0 ? null : day.toString());
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Turns the daily sign-in reminder on ("1") or off ("0").
	 */
	public void userSignRemind(final String action, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				// The action is sent as given, without checking it is "1" or "0".
				result.result = userManager().userSignRemind(action);
			}
		}.setCallback(callback).execute();
	}

	public void myWallet(GenericAsyncTask.Callback<WalletMeta> callback) {
		new GenericAsyncTask<WalletMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = userManager().myWallet();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Tells the server an article was shared (to target, with the text and image); the share
	 * may earn score.
	 */
	public void shareArticle(final String articleId, final String itemId, final String target, final String text,
			final String imageId, final int type, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				// The share's type is passed to the model as is.
				result.result = zhiyueModel.shareArticle(articleId, itemId, target, text, imageId, type);
			}
		}.setCallback(callback).execute();
	}
}
