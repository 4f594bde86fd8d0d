/*
 * Adds a title and an ordered image list to Draft for drafts that upload pictures.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.ArrayList;
import java.util.List;

/**
 * 带图片的草稿
 */
public abstract class PostDraft extends Draft {

	String title;
	/**
	 * Starts as an empty list, but setImages can replace it with null, which addImages handles by
	 * creating a fresh list.
	 */
	List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();

	public PostDraft() {
	}

	public PostDraft(long post_time, String postText, UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
	}

	/**
	 * Appends one image at the end, keeping insertion order; the same image can be added twice.
	 */
	public void addImages(ImageDraftImpl image) {
		if (images == null)
			images = new ArrayList<ImageDraftImpl>();
		images.add(image);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}
}
