/*
 * Describes a topic by id, name, description and image id. Each is a plain string with a getter
 * and setter, so nothing stops any of them being null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoTopic implements Serializable {

	String id;
	String name;
	String desc;
	String imageId;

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
}
