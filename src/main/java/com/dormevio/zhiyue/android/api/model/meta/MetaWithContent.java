/*
 * Pairs a value of any type T with a String content. Unlike the other holders it does not
 * implement Serializable, so it cannot be passed where Serializable is required.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 解析结果连同原始内容，原始内容用于本地保存
 */
public class MetaWithContent<T> {

	T meta;
	String content;

	public MetaWithContent() {
	}

	public MetaWithContent(T meta, String content) {
		this.meta = meta;
		this.content = content;
	}

	public T getMeta() {
		return meta;
	}

	public void setMeta(T meta) {
		this.meta = meta;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
