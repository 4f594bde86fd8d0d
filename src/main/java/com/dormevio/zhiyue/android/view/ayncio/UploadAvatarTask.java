package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploads a picked avatar picture off the main thread without changing the user: the bitmap is
 * written as a JPEG into the image directory and sent; the callback gets the image id the
 * server gave it, or the server's message when it refused the picture.
 */
public class UploadAvatarTask extends AsyncTask<Void, Void, Void> {

	public interface UploadAvatarCallback {
		/**
		 * On success msg is blank and imgID the uploaded picture's id; on a refusal msg is the
		 * server's reason; e is set when the upload could not be done.
		 */
		void handle(Bitmap bmp, String imgID, String msg, Exception e);
	}

	/**
	 * JPEG quality for Bitmap.compress, on its 0 to 100 scale.
	 */
	static final int JPEG_QUALITY = 90;

	final ZhiyueModel zhiyueModel;
	final Bitmap bitmap;
	final File imageDir;
	UploadAvatarCallback callback;

	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask runs the two in that
	 * order.
	 */
	String imageId;
	String message;
	Exception exception;

	public UploadAvatarTask(ZhiyueModel zhiyueModel, Bitmap bitmap, File imageDir) {
		this.zhiyueModel = zhiyueModel;
		this.bitmap = bitmap;
		this.imageDir = imageDir;
	}

	public UploadAvatarTask setCallback(UploadAvatarCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Void doInBackground(Void... params) {
		File file = null;
		try {
			file = saveBitmap(bitmap, imageDir);
			// A code of 0 is success, and then the message carries the image id.
			ActionMessage result = zhiyueModel.uploadImage(file.getAbsolutePath(), 0);
			if (result == null) {
				message = "服务器无响应";
			} else if (result.getCode() == 0) {
				imageId = result.getMessage();
			} else {
				message = reason(result.getMessage());
			}
		} catch (Exception e) {
			exception = e;
		} finally {
			// The JPEG exists only for the upload and is deleted whether it succeeded or not.
			if (file != null) {
				file.delete();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (callback != null) {
			callback.handle(bitmap, imageId, message, exception);
		}
	}

	/**
	 * The server's reason for a refusal; a refusal without one still reads as a failure.
	 */
	static String reason(String message) {
		return StringUtils.isNotBlank(message) ? message : "上传失败";
	}

	/**
	 * Writes the bitmap as a JPEG file in dir (created when missing) and returns the file.
	 */
	static File saveBitmap(Bitmap bitmap, File dir) throws IOException {
		if (bitmap == null) {
			throw new IOException("没有图片");
		}
		if (dir == null) {
			throw new IOException("没有图片目录");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建图片目录");
		}
		// The time in milliseconds keeps the names of successive uploads apart.
		File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				throw new IOException("保存图片失败");
			}
			out.flush();
		} finally {
			// Closed even when compress fails, so the stream is never left open.
			out.close();
		}
		return file;
	}
}
