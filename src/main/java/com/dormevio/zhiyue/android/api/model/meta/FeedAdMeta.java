/*
 * Describes one advertisement placed in a feed: its kind, an insert position, a template number,
 * display text and pictures, a link, a ClipInfo and an embedded VoArticleDetail article. type
 * decides whether link or article applies, but nothing here makes sure the matching field is set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 信息流中的广告
 */
public class FeedAdMeta implements Serializable {

	int id;
	int type; // 0 文章 1 链接
	/**
	 * pos is stored as is, with no range check, so callers inserting the ad must handle values
	 * below zero or past the list size.
	 */
	int pos; // 插入位置
	int template;
	String title;
	String brand;
	String logo;
	String pic;
	String link;
	ClipInfo clip;
	VoArticleDetail article;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public ClipInfo getClip() {
		return clip;
	}

	public void setClip(ClipInfo clip) {
		this.clip = clip;
	}

	public VoArticleDetail getArticle() {
		return article;
	}

	public void setArticle(VoArticleDetail article) {
		this.article = article;
	}
}
