/*
 * Holds a key and a hash string with plain accessors; both stay null until set.
 */
package com.dormevio.zhiyue.android.model.meta.image;

import java.io.Serializable;

public class QiniuUploadResult implements Serializable {

	String key;
	String hash;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
