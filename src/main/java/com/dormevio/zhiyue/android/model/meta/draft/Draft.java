/*
 * Base of the upload drafts here: it holds the creation time that also numbers the draft, a label
 * and text for the upload notification, the upload state and a failure reason. Subclass
 * constructors set the label through the package-private name field after calling this
 * constructor.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * 待上传的草稿，post_time 为创建时间，也用作编号
 */
public abstract class Draft implements Serializable {

	long post_time;
	String name; // 通知中显示的名字
	String postText;
	UploadStat uploadStat;
	String reason; // 上传失败的原因

	public Draft() {
	}

	public Draft(long post_time, String postText, UploadStat uploadStat) {
		this.post_time = post_time;
		this.postText = postText;
		this.uploadStat = uploadStat;
	}

	public String name() {
		// A draft built with the no-argument constructor has no label, so this returns an empty
		// string rather than null.
		return name == null ? "" : name;
	}

	/**
	 * 通知中显示的内容
	 */
	public String viewPostText() {
		// Subclasses override this, as AudioCommentDraft does, to show something else when the
		// text is missing.
		return postText == null ? "" : postText;
	}

	public long getPost_time() {
		return post_time;
	}

	public void setPost_time(long post_time) {
		this.post_time = post_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public UploadStat getUploadStat() {
		return uploadStat;
	}

	public void setUploadStat(UploadStat uploadStat) {
		this.uploadStat = uploadStat;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
