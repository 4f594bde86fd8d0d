package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * 一张图片的上传结果
 */
public class ImagePostResult {

	ImageDraftImpl imageDraft;
	ActionMessage actionMessage;

	public ImagePostResult() {
	}

	public ImageDraftImpl getImageDraft() {
		return imageDraft;
	}

	public void setImageDraft(ImageDraftImpl imageDraft) {
		this.imageDraft = imageDraft;
	}

	public ActionMessage getActionMessage() {
		return actionMessage;
	}

	public void setActionMessage(ActionMessage actionMessage) {
		this.actionMessage = actionMessage;
	}

public ImagePostResult(ImageDraftImpl imageDraft, ActionMessage actionMessage) {
	this.imageDraft = imageDraft;
	this.actionMessage = actionMessage;
}
}
