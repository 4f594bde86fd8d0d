/*
 * App build parameters: a long id, name, icon, description, splash and cover5 strings, and three
 * int type codes.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 应用的打包参数，id 为数字的应用编号
 */
public class BuildParam implements Serializable {

	/**
	 * A long, so ids beyond the int range are held without overflow; e.g. 3000000000 fits here but
	 * not in an int.
	 */
	long id;
	String name;
	String icon;
	String desc;
	String splash;
	String cover5;
	/**
	 * appType, navType and fixNavType are raw ints with no values defined here; all default to 0
	 * when unset, so 0 cannot be told from a missing value.
	 */
	int appType;
	int navType;
	int fixNavType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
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

	public String getSplash() {
		return splash;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public String getCover5() {
		return cover5;
	}

	public void setCover5(String cover5) {
		this.cover5 = cover5;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getNavType() {
		return navType;
	}

	public void setNavType(int navType) {
		this.navType = navType;
	}

	public int getFixNavType() {
		return fixNavType;
	}

	public void setFixNavType(int fixNavType) {
		this.fixNavType = fixNavType;
	}
}
