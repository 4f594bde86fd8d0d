/*
 * Wraps the server's action message for one image upload; it is a plain holder with no logic and,
 * unlike the drafts, is not Serializable.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * 一张图片的上传结果
 */
public class ImagePostResult {

	ActionMessage actionMessage;

	public ImagePostResult() {
	}

	public ImagePostResult(ActionMessage actionMessage) {
		this.actionMessage = actionMessage;
	}

	public ActionMessage getActionMessage() {
		return actionMessage;
	}

	public void setActionMessage(ActionMessage actionMessage) {
		this.actionMessage = actionMessage;
	}
}
