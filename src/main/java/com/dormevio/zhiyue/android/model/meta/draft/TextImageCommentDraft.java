/*
 * Holds a comment draft with attached image drafts; the common fields are passed to CommentDraft,
 * and only the image list is added here.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

public class TextImageCommentDraft extends CommentDraft {

	List<ImageDraftImpl> images;

	public TextImageCommentDraft() {
	}

	public TextImageCommentDraft(long post_time, String articleId, String commentId, String postText,
			List<ImageDraftImpl> images, UploadStat uploadStat, String commentType) {
		super(post_time, articleId, commentId, postText, uploadStat, commentType);
		// Keeps the caller's list object itself, not a copy, so later edits to that list show in
		// the draft; null is stored as is.
		this.images = images;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}
}
