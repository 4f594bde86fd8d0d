/*
 * Wraps one image string; PostReviewMeta keeps a list of these.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class ImageReviews implements Serializable {

	String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
