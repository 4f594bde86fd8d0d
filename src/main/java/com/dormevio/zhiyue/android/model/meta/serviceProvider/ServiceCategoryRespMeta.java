/*
 * Serializable response wrapper with a status code, a message and a single ServiceCategoryMeta,
 * unlike the list form in ServiceCategoryMetas; the node's children come along inside it.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

public class ServiceCategoryRespMeta implements Serializable {

	int code;
	String message;
	ServiceCategoryMeta data;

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

	public ServiceCategoryMeta getData() {
		return data;
	}

	public void setData(ServiceCategoryMeta data) {
		this.data = data;
	}
}
