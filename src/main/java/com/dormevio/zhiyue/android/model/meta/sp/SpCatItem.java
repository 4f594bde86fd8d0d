/*
 * Serializable category entry with an id, a name and an lbs flag. The no-arg constructor leaves
 * the strings null and lbs false, and the three-arg constructor sets all three.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.io.Serializable;

/**
 * 分类条目：lbs 为真时按位置取
 */
public class SpCatItem implements Serializable {

	String id;
	String name;
	boolean lbs;

	public SpCatItem() {
	}

	public SpCatItem(String id, String name, boolean lbs) {
		this.id = id;
		this.name = name;
		this.lbs = lbs;
	}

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

	public boolean isLbs() {
		return lbs;
	}

	public void setLbs(boolean lbs) {
		this.lbs = lbs;
	}
}
