/*
 * Holds a list of RelatedArticleList groups, each with its own title and items.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoArticleRelated implements Serializable {

	List<RelatedArticleList> related;

	public List<RelatedArticleList> getRelated() {
		return related;
	}

	public void setRelated(List<RelatedArticleList> related) {
		this.related = related;
	}
}
