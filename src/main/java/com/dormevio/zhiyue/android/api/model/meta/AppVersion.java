/*
 * Version bean with an int code, a display version string, a url, a description and a minVer
 * string.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 最新版本：code 为 versionCode，minVer 为仍可用的最低 versionCode（空为不强制）
 */
public class AppVersion implements Serializable {

	int code;
	String version;
	String url;
	String desc;
	/**
	 * A String while code is an int, so comparing them needs minVer parsed first; e.g. minVer
	 * "120" against an installed code 118 puts the installed build below the minimum.
	 */
	String minVer;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMinVer() {
		return minVer;
	}

	public void setMinVer(String minVer) {
		this.minVer = minVer;
	}
}
