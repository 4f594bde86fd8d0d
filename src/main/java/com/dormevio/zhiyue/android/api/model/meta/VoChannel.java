/*
 * Describes a channel with id, name, image and desc Strings; image holds the String as given, and
 * nothing here checks any field for null or emptiness.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoChannel implements Serializable {

	String id;
	String name;
	String image;
	String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
