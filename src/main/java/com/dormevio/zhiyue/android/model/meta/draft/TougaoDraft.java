/*
 * Holds a post draft. PostDraft keeps the time, text and upload state, and this subclass adds
 * where the post goes and how it is grouped. The six-argument constructor fills target, entry and
 * tagId. clipName, tagName, itemId, loc and contact are set only through setters.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.model.meta.user.Contact;

/**
 * 发帖的草稿
 */
public class TougaoDraft extends PostDraft {

	String target; // 栏目
	String clipName;
	String entry; // 入口
	String tagId;
	String tagName;
	String issueId; // 专辑
	String itemId; // 修改已发的帖子时为帖子编号
	String loc;
	Contact contact;

	public TougaoDraft() {
	}

	public TougaoDraft(long post_time, String postText, UploadStat uploadStat, String target, String entry,
			String tagId) {
		super(post_time, postText, uploadStat);
		this.target = target;
		this.entry = entry;
		this.tagId = tagId;
		// Overwrites the inherited name field with a fixed label, so every draft built by either
		// constructor carries it; the no-argument constructor leaves it untouched.
		this.name = "帖子";
	}

	public TougaoDraft(long post_time, String postText, UploadStat uploadStat, String target, String entry,
			String tagId, String issueId) {
		// Runs the six-argument constructor first, so the fixed name and the other fields are
		// already set when issueId is added.
		this(post_time, postText, uploadStat, target, entry, tagId);
		this.issueId = issueId;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getClipName() {
		return clipName;
	}

	public void setClipName(String clipName) {
		this.clipName = clipName;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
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

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
