/*
 * Clip description holding an id, name and image string plus two int codes, type and template.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ClipInfo implements Serializable {

	String clipId;
	String name;
	String image;
	/**
	 * Both ints default to 0 when unset, so an absent type or template reads the same as code 0.
	 */
	int type;
	int template;

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}
}
