/*
 * The loader is itself the task, so each instance runs once, and setCallback must come before
 * execute for onBeginLoad to fire. The worker takes the chatting managers for userId and loads
 * their conversation list. Any exception is caught into a Result, which handle unpacks on the main
 * thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Refreshes the user's conversation list from the server and hands it to the callback on the main
 * thread.
 */
public class ChattingTaskLoader extends AsyncTask<Void, Void, ChattingTaskLoader.Result> {

	final ZhiyueModel zhiyueModel;
	final String userId;
	Callback callback;

	public interface Callback {
		void onBeginLoad();

		void handle(ChattingTasksWithDiscover result, Exception ex);
	}

	static class Result {
		ChattingTasksWithDiscover tasks;
		Exception e;
	}

	public ChattingTaskLoader(ZhiyueModel zhiyueModel, String userId) {
		this.zhiyueModel = zhiyueModel;
		this.userId = userId;
	}

	public ChattingTaskLoader setCallback(Callback callback) {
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
			// A null list with no exception reaches handle as two nulls.
			result.tasks = zhiyueModel.getChattingMessageManagers().getManagers(userId).loadChattingTasks();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.tasks, result.e);
		}
	}
}
