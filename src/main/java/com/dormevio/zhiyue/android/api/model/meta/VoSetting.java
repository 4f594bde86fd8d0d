/*
 * Serializable holder for one setting string, dmURL, with its getter and setter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoSetting implements Serializable {

	String dmURL; // 主机查询地址

	public String getDmURL() {
		return dmURL;
	}

	public void setDmURL(String dmURL) {
		this.dmURL = dmURL;
	}
}
