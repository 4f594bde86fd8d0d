/*
 * Wraps one Article and its Clip as a single feed item, tagged with an atom id, an ArticleType and
 * hot and app-portal flags. Most getters read straight through to the Article, while sale price
 * and trade type are copied from it once when the full constructors run.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

import java.io.Serializable;

public class CardMetaAtom implements Serializable {

	String atomId;
	Article article;
	Clip clip;
	public String floor;
	boolean isAppPortalItem = false;
	boolean hot;
	ArticleType articleType;
	double salePrice;
	private int tradeType;

	/**
	 * Leaves article null, so the getters that read it need setArticle first.
	 */
	public CardMetaAtom() {
	}

	public static enum ArticleType {
		ARTICLE, HEADLINE, MYLIKED,
		COMMUNITY,
		SEARCH
	}

	/**
	 * article must be non-null here; salePrice and tradeType are snapshots, so a later setArticle
	 * does not refresh them.
	 */
	public CardMetaAtom(boolean hot, String atomId, Article article,
						Clip clip, ArticleType articleType) {
		this.hot = hot;
		this.atomId = atomId;
		this.article = article;
		this.clip = clip;
		this.articleType = articleType;
		this.salePrice = article.getSalePrice();
		this.tradeType = article.getTradeType();
	}

	/**
	 * Pinned only when the article's pin value is positive; zero or negative is not pinned.
	 */
	public boolean isPin() {
		return this.article.getPin() > 0;
	}

	public int getPinType() {
		return this.article.getPinType();
	}

	public int getTradeType() {
		return tradeType;
	}

	public CardMetaAtom(String atomId, Article article, Clip clip,
						ArticleType articleType) {
		this(false, atomId, article, clip, articleType);
	}

	/**
	 * The portal flag is set after the delegated constructor, which leaves it false.
	 */
	public CardMetaAtom(boolean hot, String atomId, Article article,
						Clip clip, ArticleType articleType, boolean isAppPortalItem) {
		this(hot, atomId, article, clip, articleType);
		this.isAppPortalItem = isAppPortalItem;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public String getAtomId() {
		return atomId;
	}

	public void setAtomId(String atomId) {
		this.atomId = atomId;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public Clip getClip() {
		return clip;
	}

	public String getArticleId() {
		return article.getId();
	}

	public String getArticleTitle() {
		return article.getTitle();
	}

	public String getSourceName() {
		return article.getSourceName();
	}

	public int getLikeCount() {
		return article.getLikeCount();
	}

	public int getCommentCount() {
		// A missing stat counts as zero comments.
		return article.getStat() == null ? 0 : article.getStat().getCommentCount();
	}

	public int getHotCount() {
		// Likes plus comments, so 5 likes and 3 comments give 8.
		return getLikeCount() + getCommentCount();
	}

	public ArticleNote getNote() {
		return this.article.getNote();
	}

	public ArticleType getArticleType() {
		return articleType;
	}

	public void setArticleType(ArticleType articleType) {
		this.articleType = articleType;
	}

	public boolean isAppPortalItem() {
		return isAppPortalItem;
	}
}
