/*
 * Wraps a list of OrderFieldMeta. The one-argument constructor keeps the caller's list itself, not
 * a copy, and stores null as is.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.List;

/**
 * 下单表单的默认字段
 */
public class OrderDefaultsMeta implements Serializable {

	List<OrderFieldMeta> fields;

	public OrderDefaultsMeta() {
	}

	public OrderDefaultsMeta(List<OrderFieldMeta> fields) {
		this.fields = fields;
	}

	public List<OrderFieldMeta> getFields() {
		return fields;
	}

	public void setFields(List<OrderFieldMeta> fields) {
		this.fields = fields;
	}
}
