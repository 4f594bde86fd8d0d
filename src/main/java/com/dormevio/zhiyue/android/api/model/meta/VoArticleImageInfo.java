/*
 * Links one article id to a list of ImageInfo entries, each with its own image id, width and
 * height.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoArticleImageInfo implements Serializable {

	String id;
	List<ImageInfo> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}
}
