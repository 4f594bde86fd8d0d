/*
 * Each public call wraps one contrib-manager call in a fresh CommitTask or QueryTask. These are
 * inner classes that use the enclosing model, so separate calls share no state. A commit's outcome
 * travels in a CommitResult and a query's in a QueryResult, each holding the model's answer or the
 * caught exception. Only queries announce their start, through beginQuery; commits have no begin
 * hook and report only through handle.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.List;

/**
 * Blocking authors: the list of blocked users, blocking one and unblocking one. The work runs off
 * the main thread and the callbacks are called on it.
 */
public class AuthBlockList {

	final ZhiyueModel zhiyueModel;

	public interface QueryCallback {
		void beginQuery();

		void handle(QueryResult result);
	}

	public static class QueryResult {
		public Exception e;
		public List<BlockedUser> users;
	}

	public interface CommitCallback {
		void handle(CommitResult result);
	}

	public static class CommitResult {
		public Exception e;
		public ActionMessage message;

		/**
		 * The server's text of a refused commit, else the error's text; null when neither exists.
		 */
		public String errorMsg() {
			// Code 0 counts as success, so a successful message falls through to the exception. A
			// nonzero code with a null text also falls through; for example, code 0 with no
			// exception yields null.
			if (message != null && message.getCode() != 0 && message.getMessage() != null) {
				return message.getMessage();
			}
			return e == null ? null : e.getMessage();
		}
	}

	public AuthBlockList(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Builds a throwaway instance for this single call, so callers need not keep an AuthBlockList.
	 */
	public static void blockAuth(ZhiyueModel zhiyueModel, String userId, CommitCallback callback) {
		new AuthBlockList(zhiyueModel).blockAuth(userId, callback);
	}

	public void blockAuth(final String userId, CommitCallback callback) {
		new CommitTask(callback) {
			@Override
			ActionMessage commit() throws Exception {
				return zhiyueModel.getContribManagers().blockUser(userId);
			}
		}.execute();
	}

	public void removeBlockAuth(final String userId, CommitCallback callback) {
		new CommitTask(callback) {
			@Override
			ActionMessage commit() throws Exception {
				return zhiyueModel.getContribManagers().removeBlockedUser(userId);
			}
		}.execute();
	}

	/**
	 * type is handed to the manager as it is. queryMoreBlockedUsers takes no type or cursor, so
	 * where the next page starts is left to the contrib managers.
	 */
	public void queryNewBlockedUsers(final ContentProviderTemplateMethod.ExcuteType type, QueryCallback callback) {
		new QueryTask(callback) {
			@Override
			List<BlockedUser> query() throws Exception {
				return zhiyueModel.getContribManagers().queryNewBlockedUsers(type);
			}
		}.execute();
	}

	public void queryMoreBlockedUsers(QueryCallback callback) {
		new QueryTask(callback) {
			@Override
			List<BlockedUser> query() throws Exception {
				return zhiyueModel.getContribManagers().queryMoreBlockedUsers();
			}
		}.execute();
	}

	/**
	 * A subclass supplies commit(), which runs on the worker thread. Anything it throws is caught
	 * into the result rather than propagated, so handle is still called.
	 */
	abstract class CommitTask extends AsyncTask<Void, Void, CommitResult> {
		final CommitCallback callback;

		CommitTask(CommitCallback callback) {
			this.callback = callback;
		}

		@Override
		protected CommitResult doInBackground(Void... params) {
			CommitResult result = new CommitResult();
			try {
				// When commit throws, message stays null and e is set. When it returns null, both
				// stay null, and errorMsg then gives null.
				result.message = commit();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommitResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result);
			}
		}

		abstract ActionMessage commit() throws Exception;
	}

	/**
	 * Same shape as CommitTask, plus beginQuery on the main thread before the work starts.
	 */
	abstract class QueryTask extends AsyncTask<Void, Void, QueryResult> {
		final QueryCallback callback;

		QueryTask(QueryCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.beginQuery();
			}
		}

		@Override
		protected QueryResult doInBackground(Void... params) {
			QueryResult result = new QueryResult();
			try {
				// users can be null with e also null if the manager returns null, so handle may
				// see both empty.
				result.users = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result);
			}
		}

		abstract List<BlockedUser> query() throws Exception;
	}
}
