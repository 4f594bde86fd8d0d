/*
 * Serializable record of one application entry, filled either through setters or copied from a
 * BuildParam.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;

import java.io.Serializable;

/**
 * 门户中的应用
 */
public class AppInfo implements Serializable {

	String id;
	String name;
	String icon;
	String desc;
	boolean marked; // 已收藏

	public AppInfo() {
	}

	/**
	 * Copies the id, name, icon and description from the build parameter, turning the id into a
	 * string with String.valueOf; marked stays false.
	 */
	public AppInfo(BuildParam buildParam) {
		this.id = String.valueOf(buildParam.getId());
		this.name = buildParam.getName();
		this.icon = buildParam.getIcon();
		this.desc = buildParam.getDesc();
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

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}
}
