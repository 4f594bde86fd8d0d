/*
 * Holds one headline with an item id, a title, an image given both as an id string and as an
 * ImageInfo, and a CardMetaAtom.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.Serializable;

/**
 * 头条：atom 在客户端按 itemId 关联
 */
public class HeadLine implements Serializable {

	String itemId;
	String title;
	String imageId;
	/**
	 * imageId and imageInfo are set on their own, so they can disagree or either can be null;
	 * nothing here keeps them in step.
	 */
	ImageInfo imageInfo;
	CardMetaAtom atom;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public CardMetaAtom getAtom() {
		return atom;
	}

	public void setAtom(CardMetaAtom atom) {
		this.atom = atom;
	}
}
