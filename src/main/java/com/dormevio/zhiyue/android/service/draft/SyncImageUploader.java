package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.io.File;

/**
 * Uploads one picked image on the caller's thread. A path without a folder is a picture kept in
 * the app's image dir.
 */
public class SyncImageUploader {

	final String imageDir;
	final DraftImageUploader uploader;

	public static class Result {
		public ImagePostResult postResult;
		public Exception e;
	}

	public SyncImageUploader(String imageDir, DraftImageUploader uploader) {
		this.imageDir = imageDir;
		this.uploader = uploader;
	}

	/**
	 * postResult holds the upload's answer (the image id in its message when the code is 0); it
	 * stays null when the upload threw, e then tells why.
	 */
	public Result execute(ImageDraftImpl draft) {
		Result result = new Result();
		File file = new File(draft.getPath());
		// A relative path is resolved against imageDir, e.g. "a.jpg" with imageDir "/cache/images"
		// becomes "/cache/images/a.jpg".
		if (!file.isAbsolute()) {
			file = new File(imageDir, draft.getPath());
		}
		// A missing file is answered with code -1 and no exception, without calling the uploader.
		if (!file.exists()) {
			result.postResult = new ImagePostResult(new ActionMessage(-1, "图片不存在"));
			return result;
		}
		try {
			result.postResult = uploader.upload(file.getAbsolutePath(), draft.getRotate());
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}
}
