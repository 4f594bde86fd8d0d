/*
 * Review request for one product of one order: text, three int scores, an anonymous flag and a
 * list of ImageReviews.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;
import java.util.List;

/**
 * 服务评价
 */
public class PostReviewMeta implements Serializable {

	String order_id;
	String product_id;
	String text;
	/**
	 * The three scores are separate ints with no range check here; an unset score stays 0.
	 */
	int score_1;
	int score_2;
	int score_3;
	/**
	 * Defaults to false, so a review is named unless this is set.
	 */
	boolean anonymous;
	/**
	 * May be null or empty; the setter stores the list by reference, so later changes to it show
	 * through getImages.
	 */
	List<ImageReviews> images;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getScore_1() {
		return score_1;
	}

	public void setScore_1(int score_1) {
		this.score_1 = score_1;
	}

	public int getScore_2() {
		return score_2;
	}

	public void setScore_2(int score_2) {
		this.score_2 = score_2;
	}

	public int getScore_3() {
		return score_3;
	}

	public void setScore_3(int score_3) {
		this.score_3 = score_3;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public List<ImageReviews> getImages() {
		return images;
	}

	public void setImages(List<ImageReviews> images) {
		this.images = images;
	}
}
