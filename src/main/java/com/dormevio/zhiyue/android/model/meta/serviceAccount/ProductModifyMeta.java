/*
 * Request naming a product by product id and app id, and carrying its suspended string.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;

import java.io.Serializable;

public class ProductModifyMeta implements Serializable {

	String product_id;
	String app_id;
	String suspended;

	public ProductModifyMeta() {
	}

	/**
	 * Copies product id, app id and suspended from a ProductMeta. Strings are immutable, so
	 * calling setSuspended on the copy leaves the source product unchanged. A null product throws
	 * NullPointerException.
	 */
	public ProductModifyMeta(ProductMeta product) {
		this.product_id = product.getProduct_id();
		this.app_id = product.getApp_id();
		this.suspended = product.getSuspended();
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getSuspended() {
		return suspended;
	}

	public void setSuspended(String suspended) {
		this.suspended = suspended;
	}
}
