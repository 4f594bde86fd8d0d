/*
 * Holds one paragraph of article text with the images that follow it. The images list starts
 * empty, so add can be called on any new instance.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 段落：文字及其后的图片
 */
public class Paragraph implements Serializable {

	String text;
	List<ImageInfo> images = new ArrayList<ImageInfo>();

	public Paragraph() {
	}

	public Paragraph(String text) {
		this.text = text;
	}

	/**
	 * Returns this so calls can be chained, as in new Paragraph(t).add(a).add(b).
	 */
	public Paragraph add(ImageInfo imageInfo) {
		images.add(imageInfo);
		return this;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}
}
