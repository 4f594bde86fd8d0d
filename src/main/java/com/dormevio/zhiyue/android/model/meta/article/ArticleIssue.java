/*
 * Holds an issue article, the articles in it, related issues and its urls as sent by the server,
 * plus a list of card atoms built on the client. Only atoms starts as an empty list; the other
 * fields are null until set.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleUrl;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专辑：专辑文章、其中的文章及相关专辑；atoms 在客户端生成
 */
public class ArticleIssue implements Serializable {

	ArticleBvo issue;
	List<ArticleBvo> items;
	List<ArticleRelated> related;
	ArticleUrl urls;
	/**
	 * Starts empty so client code can add atoms without first creating the list; setAtoms can
	 * still replace it with null.
	 */
	List<CardMetaAtom> atoms = new ArrayList<CardMetaAtom>();

	public ArticleBvo getIssue() {
		return issue;
	}

	public void setIssue(ArticleBvo issue) {
		this.issue = issue;
	}

	public List<ArticleBvo> getItems() {
		return items;
	}

	public void setItems(List<ArticleBvo> items) {
		this.items = items;
	}

	public List<ArticleRelated> getRelated() {
		return related;
	}

	public void setRelated(List<ArticleRelated> related) {
		this.related = related;
	}

	public ArticleUrl getUrls() {
		return urls;
	}

	public void setUrls(ArticleUrl urls) {
		this.urls = urls;
	}

	public List<CardMetaAtom> getAtoms() {
		return atoms;
	}

	public void setAtoms(List<CardMetaAtom> atoms) {
		this.atoms = atoms;
	}
}
