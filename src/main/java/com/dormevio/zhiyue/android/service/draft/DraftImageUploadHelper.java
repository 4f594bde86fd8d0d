package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Uploads a draft's picked images before the draft itself is sent. Images already on the server
 * keep their id. Afterwards imageId holds the ids joined by ',' and imageText what to send with
 * the text: image tags to append to a post's body, or, for a comment, the ids themselves.
 */
public class DraftImageUploadHelper {

	/**
	 * Both stay "" until an upload succeeds, and a failed upload leaves their previous values
	 * unchanged.
	 */
	public String imageId = "";
	public String imageText = "";

	/**
	 * Returns null when every image is uploaded; otherwise the failure, with a code below 0, to
	 * be sent back as the draft's result.
	 */
	public ActionMessage uploadAndGenText(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images)
			throws HttpException, DataParserException {
		List<String> ids = new ArrayList<String>();
		ActionMessage failed = upload(zhiyueModel, images, ids);
		if (failed != null) {
			return failed;
		}
		StringBuilder text = new StringBuilder();
		for (String id : ids) {
			// Ids "a" and "b" give <p><img src="a"/></p><p><img src="b"/></p>.
			text.append("<p><img src=\"").append(id).append("\"/></p>");
		}
		imageId = join(ids);
		imageText = text.toString();
		return null;
	}

	/**
	 * As uploadAndGenText, with the ids themselves as the text.
	 */
	public ActionMessage uploadAndGenSimpleText(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images)
			throws HttpException, DataParserException {
		List<String> ids = new ArrayList<String>();
		ActionMessage failed = upload(zhiyueModel, images, ids);
		if (failed != null) {
			return failed;
		}
		imageId = join(ids);
		imageText = imageId;
		return null;
	}

	private ActionMessage upload(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images, List<String> ids)
			throws HttpException, DataParserException {
		// Null images count as success with no ids, which sets both fields to "".
		if (images == null) {
			return null;
		}
		for (ImageDraftImpl image : images) {
			if (image == null || StringUtils.isBlank(image.getPath())) {
				// Null images and blank paths are skipped without failing.
				continue;
			}
			// A path that is not local is already a server id and is sent as it is.
			if (!image.isLocal()) {
				ids.add(image.getPath());
				continue;
			}
			ActionMessage result = zhiyueModel.uploadImage(image.getPath(), image.getRotate());
			// Success needs code 0 and the new id in the message. The first failure ends the loop,
			// and ids uploaded before it are not used.
			if (result == null || result.getCode() != 0 || StringUtils.isBlank(result.getMessage())) {
				String reason = result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
						: "图片上传失败";
				// The code is always -1, whatever the server gave; the server's message is kept
				// when present.
				return new ActionMessage(-1, reason);
			}
			ids.add(result.getMessage());
		}
		return null;
	}

	/**
	 * ["a","b"] gives "a,b", and an empty list gives "".
	 */
	private static String join(List<String> ids) {
		StringBuilder joined = new StringBuilder();
		for (String id : ids) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(id);
		}
		return joined.toString();
	}
}
