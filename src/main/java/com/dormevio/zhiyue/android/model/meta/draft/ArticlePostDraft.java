/*
 * An article draft that also records the id of the contribution being republished; it declares no
 * constructor, so contribId and the inherited label start null.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 把投稿发成文章的草稿
 */
public class ArticlePostDraft extends ArticleDraft {

	String contribId;

	public String getContribId() {
		return contribId;
	}

	public void setContribId(String contribId) {
		this.contribId = contribId;
	}
}
