/*
 * Describes an app entry by id, name, icon and desc, each a String kept as given; icon holds only
 * the string that was set, not image data.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoAppInfo implements Serializable {

	String id;
	String name;
	String icon;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
