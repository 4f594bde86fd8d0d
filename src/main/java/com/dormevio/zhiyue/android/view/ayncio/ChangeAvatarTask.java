package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;

/**
 * Changes the user's avatar off the main thread: the bitmap is written as a JPEG into the image
 * directory and uploaded, then (unless told not to) set as the user's avatar, which also updates
 * the cached user. The callback runs on the main thread.
 */
public class ChangeAvatarTask extends AsyncTask<Void, Void, Void> {

	public interface ChangeAvatarCallback {
		/**
		 * On success message is blank and avatar the uploaded picture's id; on a refusal message
		 * is the server's reason; e is set when the change could not be done.
		 */
		void handle(Bitmap bitmap, String message, String avatar, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Bitmap bitmap;
	final File imageDir;
	final boolean updateUser;
	ChangeAvatarCallback callback;

	String avatar;
	String message;
	Exception exception;

	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap bitmap, File imageDir) {
		this(zhiyueModel, bitmap, imageDir, true);
	}

	/**
	 * updateUser false only uploads the picture; the caller sends the avatar id later (the guide
	 * pages send it with the rest of the user's details).
	 */
	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap bitmap, File imageDir, boolean updateUser) {
		this.zhiyueModel = zhiyueModel;
		this.bitmap = bitmap;
		this.imageDir = imageDir;
		this.updateUser = updateUser;
	}

	public ChangeAvatarTask setCallback(ChangeAvatarCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Stays null until the bitmap is saved, so the finally block deletes only a file that was
		// written.
		File file = null;
		try {
			file = UploadAvatarTask.saveBitmap(bitmap, imageDir);
			// On success, with code 0, the upload's message is the picture's id, which becomes the
			// avatar.
			ActionMessage uploaded = zhiyueModel.uploadImage(file.getAbsolutePath(), 0);
			// A null answer is reported to the user as a fixed no-response text rather than as an
			// exception.
			if (uploaded == null) {
				message = "服务器无响应";
			} else if (uploaded.getCode() != 0) {
				message = UploadAvatarTask.reason(uploaded.getMessage());
			} else if (updateUser) {
				// This answer is checked through getResult, not getCode as the upload is.
				ResultMessage updated = zhiyueModel.updateUserAvatar(uploaded.getMessage());
				if (updated == null) {
					message = "服务器无响应";
				} else if (updated.getResult() != 0) {
					message = UploadAvatarTask.reason(updated.getMessage());
				} else {
					avatar = uploaded.getMessage();
				}
			} else {
				// Only uploaded. The caller sends the id on later.
				avatar = uploaded.getMessage();
			}
		} catch (Exception e) {
			exception = e;
		} finally {
			// The temporary JPEG is removed whether the upload succeeded, was refused or threw.
			if (file != null) {
				file.delete();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Each path in doInBackground sets exactly one of message, avatar or exception.
		if (callback != null) {
			callback.handle(bitmap, message, avatar, exception);
		}
	}
}
