/*
 * Holds one product review: its id, the product id, the review text, a rating, a status, a
 * creation time, the creating user and a list of images. It is a serializable value object made of
 * plain getters and setters, and nothing is derived or checked.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 商品评价
 */
public class ProductReviewMeta implements Serializable {

	String id;
	String productId;
	String review;
	/**
	 * A float, so fractional ratings are kept, but no range is enforced here.
	 */
	float rating;
	String status;
	long createTime;
	UserInfo creator;
	/**
	 * Null until set, so callers that loop over the images must check for null first.
	 */
	List<ImageInfo> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public UserInfo getCreator() {
		return creator;
	}

	public void setCreator(UserInfo creator) {
		this.creator = creator;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}
}
