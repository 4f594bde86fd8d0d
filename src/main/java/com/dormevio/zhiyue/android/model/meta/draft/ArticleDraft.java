/*
 * Extends the posting draft with where an admin's article goes: clip and tag ids with their
 * display names, plus target, note and loc strings. The constructor stores the entry point and
 * labels the draft "文章" through the inherited name field that upload notifications show. The
 * placement fields start null and are filled through the setters.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 管理员发文章的草稿
 */
public class ArticleDraft extends PostDraft {

	String entry; // 入口
	String clipId;
	String clipName;
	String tagId;
	String tagName;
	String target;
	String note;
	String loc;

	public ArticleDraft() {
	}

	public ArticleDraft(long post_time, String postText, String entry, UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
		this.entry = entry;
		this.name = "文章";
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getClipName() {
		return clipName;
	}

	public void setClipName(String clipName) {
		this.clipName = clipName;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}
}
