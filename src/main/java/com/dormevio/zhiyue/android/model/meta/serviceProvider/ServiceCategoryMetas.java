/*
 * Serializable response with a status code and a list of ServiceCategoryMeta nodes, each of which
 * may carry its own children.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;
import java.util.List;

public class ServiceCategoryMetas implements Serializable {

	int code;
	List<ServiceCategoryMeta> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<ServiceCategoryMeta> getData() {
		return data;
	}

	public void setData(List<ServiceCategoryMeta> data) {
		this.data = data;
	}
}
