/*
 * Holds a paged list of providers: code, message, a ProviderMeta list and a PageInfo whose hasMore
 * tells whether more pages exist.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;
import java.util.List;

public class ProviderMetas implements Serializable {

	int code;
	String message;
	List<ProviderMeta> data;
	PageInfo page;

	/**
	 * Null-safe count: an unset data list gives 0 and a list of 4 gives 4, so callers can test for
	 * an empty page in one call.
	 */
	public int size() {
		return data == null ? 0 : data.size();
	}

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

	public List<ProviderMeta> getData() {
		return data;
	}

	public void setData(List<ProviderMeta> data) {
		this.data = data;
	}

	public PageInfo getPage() {
		return page;
	}

	public void setPage(PageInfo page) {
		this.page = page;
	}
}
