/*
 * Holds a key and token pair as two nullable strings, with plain accessors and no checks.
 */
package com.dormevio.zhiyue.android.model.meta.image;

import java.io.Serializable;

/**
 * 七牛上传凭证
 */
public class QiniuMeta implements Serializable {

	String key;
	String token;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
