/*
 * Pairs a clip definition with the string cursor for its next page; the no-argument constructor
 * leaves both null for filling through the setters, while the other sets both at once.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.io.Serializable;

/**
 * 栏目：栏目定义及下一页的位置
 */
public class Clip implements Serializable {

	ClipMeta meta;
	String next;

	public Clip() {
	}

	public Clip(ClipMeta meta, String next) {
		this.meta = meta;
		this.next = next;
	}

	public ClipMeta getMeta() {
		return meta;
	}

	public void setMeta(ClipMeta meta) {
		this.meta = meta;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
