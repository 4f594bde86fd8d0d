/*
 * Holds a response wrapping a single ProductMeta with code and message. data is null until set, so
 * read getData behind a null check.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

public class ProductRespMeta implements Serializable {

	int code;
	String message;
	ProductMeta data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ProductMeta getData() {
		return data;
	}

	public void setData(ProductMeta data) {
		this.data = data;
	}
}
