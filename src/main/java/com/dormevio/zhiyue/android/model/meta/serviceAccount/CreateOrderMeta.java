/*
 * Request body for placing an order: app and address ids, a free-text comment, and one
 * CreateOrderProductMeta per product. All members are plain get/set pairs with no checks, so null
 * ids or an empty product list pass through unchanged.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;
import java.util.List;

/**
 * 下服务订单的内容
 */
public class CreateOrderMeta implements Serializable {

	String app_id;
	String address_id;
	String comment;
	List<CreateOrderProductMeta> products;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<CreateOrderProductMeta> getProducts() {
		return products;
	}

	public void setProducts(List<CreateOrderProductMeta> products) {
		this.products = products;
	}
}
