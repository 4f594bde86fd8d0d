/*
 * Bean holding one ad code string per platform, android and ios, either of which may be null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class Ad implements Serializable {

	String android; // 安卓端广告代码
	String ios;

	public String getAndroid() {
		return android;
	}

	public void setAndroid(String android) {
		this.android = android;
	}

	public String getIos() {
		return ios;
	}

	public void setIos(String ios) {
		this.ios = ios;
	}
}
