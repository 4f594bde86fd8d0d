/*
 * Holds the response to creating a product: code and message, plus a nested Data with the new
 * product id and a rivals_num count.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class CreateProductRespMeta implements Serializable {

	int code;
	String message;
	Data data;

	public CreateProductRespMeta() {
	}

	/**
	 * Leaves data null, so a caller reading getData().getRivals_num() must check for null first or
	 * it throws NullPointerException.
	 */
	public CreateProductRespMeta(int code, String message) {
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

	/**
	 * 新建的商品及同类服务的数量
	 */
	public static class Data implements Serializable {

		String product_id;
		/**
		 * Stays 0 when absent, which reads the same as no rivals.
		 */
		int rivals_num;

		public String getProduct_id() {
			return product_id;
		}

		public void setProduct_id(String product_id) {
			this.product_id = product_id;
		}

		public int getRivals_num() {
			return rivals_num;
		}

		public void setRivals_num(int rivals_num) {
			this.rivals_num = rivals_num;
		}
	}
}
