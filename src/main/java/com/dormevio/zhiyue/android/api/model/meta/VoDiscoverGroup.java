/*
 * Holds one discover entry with an id, a name, a type String, a group flag, an image id, a desc
 * and a members count.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 发现页的一项：type 为取人或群组时的类型，group 为真时是群组
 */
public class VoDiscoverGroup implements Serializable {

	String id;
	String name;
	String type;
	/**
	 * group defaults to false, so an entry whose flag was never set reads as not a group.
	 */
	boolean group;
	String imageId;
	String desc;
	/**
	 * members is an int count that defaults to 0 and is not checked against any range.
	 */
	int members;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}
}
