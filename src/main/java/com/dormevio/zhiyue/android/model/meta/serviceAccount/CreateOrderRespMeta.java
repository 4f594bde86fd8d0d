/*
 * Holds the response to placing an order: an int code, a message and a nested Data carrying the
 * new order_id.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class CreateOrderRespMeta implements Serializable {

	int code;
	String message;
	Data data;

	/**
	 * Leaves code at 0 and both message and data null until the setters run.
	 */
	public CreateOrderRespMeta() {
	}

	/**
	 * Builds a response without data, so getData returns null and callers must check it before
	 * reading an order id.
	 */
	public CreateOrderRespMeta(int code, String message) {
		this.code = code;
		this.message = message;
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

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		String order_id;

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
	}
}
