/*
 * Holds one chat group as plain data: string fields for its id, name, description and image id,
 * and int fields named type, members and max beside the three status flags described below. Each
 * getter and setter reads or writes its field directly with no checks, and Serializable lets the
 * whole object be passed or stored at once.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.io.Serializable;

/**
 * 群组：apply、push、visible 为 1 表示已申请、接收推送、已加入
 */
public class GroupMeta implements Serializable {

	String id;
	String name;
	String desc;
	String imageId;
	int type;
	int members;
	int max;
	/**
	 * The three flags are plain ints and their setters accept any value, so a value other than 0
	 * or 1 is stored unchanged.
	 */
	int apply;
	int push;
	int visible;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getApply() {
		return apply;
	}

	public void setApply(int apply) {
		this.apply = apply;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}
}
