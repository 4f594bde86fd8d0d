/*
 * Describes one order-form field by name and title, with an int fix flag. fix reads 0 when unset,
 * so an absent flag does not count as fixed.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 下单表单的字段，fix 为 1 时为固定字段
 */
public class OrderFieldMeta implements Serializable {

	String name;
	String title;
	int fix;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFix() {
		return fix;
	}

	public void setFix(int fix) {
		this.fix = fix;
	}
}
