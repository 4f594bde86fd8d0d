package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Reports a comment or post (inform) with the reason the user chose. The callback gets the
 * result code on the main thread: 0 when the server took the report, -1 when it could not be sent.
 */
public class InformCommentTask extends AsyncTask<Void, Void, Integer> {

	static final String TAG = "InformCommentTask";

	final Activity activity;
	final String id;
	final int type;
	final String message;
	final ZhiyueModel zhiyueModel;
	/**
	 * Optional; set it before execute, since only onPostExecute reads it.
	 */
	Callbak callbak;

	public interface Callbak {
		void handle(Integer resultCode);
	}

	public InformCommentTask(Activity activity, String id, int type, String message, ZhiyueModel zhiyueModel) {
		this.activity = activity;
		this.id = id;
		this.type = type;
		this.message = message;
		this.zhiyueModel = zhiyueModel;
	}

	public InformCommentTask setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			ActionMessage result = zhiyueModel.infoComment(id, type, message);
			// A null reply maps to -1; otherwise the server's code is passed on unchanged.
			return result == null ? -1 : result.getCode();
		} catch (Exception e) {
			Log.d(TAG, "inform failed: " + e.getMessage());
			// Any exception maps to -1 as well, so the callback never sees the exception itself.
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		super.onPostExecute(resultCode);
		// Once the activity is finishing the result is dropped, so no callback touches a closing
		// screen.
		if (callbak != null && !activity.isFinishing()) {
			callbak.handle(resultCode);
		}
	}
}
