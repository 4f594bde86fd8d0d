/*
 * Request naming an order by id together with the order_status_id to apply. The status int
 * defaults to 0 if its setter is never called.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class OrderModifyMeta implements Serializable {

	String order_id;
	int order_status_id;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getOrder_status_id() {
		return order_status_id;
	}

	public void setOrder_status_id(int order_status_id) {
		this.order_status_id = order_status_id;
	}
}
