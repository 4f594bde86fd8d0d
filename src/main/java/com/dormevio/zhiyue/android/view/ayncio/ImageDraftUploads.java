package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the pictures picked for a form on the calling (background) thread: a local picture is
 * sent and replaced by the id the server gave it, a picture already on the server keeps its
 * stored id.
 */
final class ImageDraftUploads {

	private ImageDraftUploads() {
	}

	/**
	 * The id of one picture, uploading it first when it is local. A failed upload throws, with the
	 * server's reason when it gave one.
	 */
	static String upload(ZhiyueModel zhiyueModel, ImageDraftImpl draft) throws IOException {
		if (!draft.isLocal()) {
			// A picture already on the server keeps its stored id in its path.
			return draft.getPath();
		}
		SyncImageUploader uploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir()
				.getAbsolutePath(), new DraftImageUploader(zhiyueModel));
		SyncImageUploader.Result result = uploader.execute(draft);
		if (result.e != null) {
			IOException failure = new IOException("图片上传失败：" + result.e.getMessage());
			// The original exception is kept as the cause, so its trace stays visible.
			failure.initCause(result.e);
			throw failure;
		}
		ImagePostResult posted = result.postResult;
		if (posted == null || posted.getActionMessage() == null) {
			throw new IOException("图片上传失败");
		}
		// A non-zero code is a refusal. Its message is used as the reason, or the generic text
		// when the message is null or empty.
		if (posted.getActionMessage().getCode() != 0) {
			String reason = posted.getActionMessage().getMessage();
			throw new IOException(reason == null || reason.length() == 0 ? "图片上传失败" : reason);
		}
		// On code 0 the message carries the new picture id.
		return posted.getActionMessage().getMessage();
	}

	/**
	 * The ids of all pictures, in their order; pictures without a path are skipped. The first
	 * failed upload throws, so the later ones are not sent.
	 */
	static List<String> uploadAll(ZhiyueModel zhiyueModel, List<ImageDraftImpl> drafts) throws IOException {
		List<String> ids = new ArrayList<String>();
		if (drafts != null) {
			for (ImageDraftImpl draft : drafts) {
				// Null entries and entries without a path are skipped, so the list can be shorter
				// than drafts.
				if (draft == null || draft.getPath() == null) {
					continue;
				}
				ids.add(upload(zhiyueModel, draft));
			}
		}
		return ids;
	}

	/**
	 * The ids of all pictures joined by ';'.
	 */
	static String uploadJoined(ZhiyueModel zhiyueModel, List<ImageDraftImpl> drafts) throws IOException {
		StringBuilder joined = new StringBuilder();
		for (String id : uploadAll(zhiyueModel, drafts)) {
			// The separator goes only between ids: ["a", "b"] gives "a;b", and no pictures give
			// "".
			if (joined.length() > 0) {
				joined.append(';');
			}
			joined.append(id);
		}
		return joined.toString();
	}
}
