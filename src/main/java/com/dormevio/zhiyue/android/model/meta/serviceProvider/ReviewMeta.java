/*
 * Serializable record of one service review: the reviewer's customer id, name and avatar address,
 * the review text, the date it was added, and the attached ImageReviews.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import com.dormevio.zhiyue.android.model.meta.serviceAccount.ImageReviews;

import java.io.Serializable;
import java.util.List;

/**
 * 服务评价
 */
public class ReviewMeta implements Serializable {

	String app_customer_Id;
	String author;
	String avatar_image_url;
	String text;
	/**
	 * The date is kept as a string, and no format is enforced here.
	 */
	String date_added;
	/**
	 * This is null until set, so callers must check it before iterating.
	 */
	List<ImageReviews> images;

	public String getApp_customer_Id() {
		return app_customer_Id;
	}

	public void setApp_customer_Id(String app_customer_Id) {
		this.app_customer_Id = app_customer_Id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAvatar_image_url() {
		return avatar_image_url;
	}

	public void setAvatar_image_url(String avatar_image_url) {
		this.avatar_image_url = avatar_image_url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate_added() {
		return date_added;
	}

	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}

	public List<ImageReviews> getImages() {
		return images;
	}

	public void setImages(List<ImageReviews> images) {
		this.images = images;
	}
}
