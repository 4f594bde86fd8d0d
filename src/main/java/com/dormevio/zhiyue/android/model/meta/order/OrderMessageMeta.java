/*
 * Carries the id, name and status of an order shown inside a message.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 消息中的订单
 */
public class OrderMessageMeta implements Serializable {

	String id;
	String name;
	OrderStatus status;

	/**
	 * Falls back to un_confirm when no status was set, so callers never get null; getStatus still
	 * returns the raw, possibly null value.
	 */
	public OrderStatus getEnumStatus() {
		return status == null ? OrderStatus.un_confirm : status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OrderStatus getStatus() {
		return status;
	}

	public void setStatus(OrderStatus status) {
		this.status = status;
	}

	public enum OrderStatus {

		un_confirm, // 待确认
		confirmed, // 已确认
	}
}
