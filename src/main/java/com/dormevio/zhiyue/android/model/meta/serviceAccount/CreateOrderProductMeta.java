/*
 * Describes one line of an order request: product id, unit count and a come_to_provider int. Both
 * ints default to 0 when never set, and nothing here checks that quantity is positive.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class CreateOrderProductMeta implements Serializable {

	String product_id;
	int quantity;
	int come_to_provider;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getCome_to_provider() {
		return come_to_provider;
	}

	public void setCome_to_provider(int come_to_provider) {
		this.come_to_provider = come_to_provider;
	}
}
