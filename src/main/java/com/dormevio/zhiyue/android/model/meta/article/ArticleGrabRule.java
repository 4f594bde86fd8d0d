/*
 * Serializable wrapper around a list of rule entries, each pairing a floor with an amount; the
 * list is null until set.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;
import java.util.List;

public class ArticleGrabRule implements Serializable {

	List<ArticleGrabRuleItem> detail;

	public List<ArticleGrabRuleItem> getDetail() {
		return detail;
	}

	public void setDetail(List<ArticleGrabRuleItem> detail) {
		this.detail = detail;
	}
}
