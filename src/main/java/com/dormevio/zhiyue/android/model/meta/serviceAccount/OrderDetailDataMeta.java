/*
 * Describes one service order: ids, an int status, the amount, provider and shipping contact
 * fields, a nested CustomerInfo, a refund record, the ordered ProductMeta items and a histories
 * list. histories holds more objects of this same type, so one order can nest earlier entries, and
 * Java serialization writes the whole tree. Every nested type must be Serializable; a field of a
 * type that isn't would make writing the object fail with NotSerializableException. No
 * serialVersionUID is declared, so changing fields changes the computed one and breaks reading
 * objects stored before the change.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;

import java.io.Serializable;
import java.util.List;

/**
 * 服务订单
 */
public class OrderDetailDataMeta implements Serializable {

	String order_id;
	/**
	 * A bare int whose values are not defined here; it is 0 when never set, so 0 cannot be told
	 * apart from a missing status.
	 */
	int order_status_id;
	/**
	 * Kept as a string, so any date parsing or ordering is left to callers.
	 */
	String date_added;
	/**
	 * A double, so money amounts can carry binary rounding error and need formatting before
	 * display.
	 */
	double total;
	String comment;
	/**
	 * Kept as an opaque string; nothing here builds or checks it.
	 */
	String qr_code_info;
	String provider_id;
	String provider_name;
	String provider_telephone;
	String provider_where;
	String app_customer_id;
	String avatar_image_url;
	String shipping_fullname;
	String shipping_telephone;
	String shipping_address;
	/**
	 * Both customer_info and refund stay null until set, so read them behind a null check.
	 */
	CustomerInfo customer_info;
	OrderDetailDataMetaRefund refund;
	List<ProductMeta> products;
	/**
	 * Each entry is a full OrderDetailDataMeta with its own histories, so code that walks the list
	 * recursively must handle null lists at every level.
	 */
	List<OrderDetailDataMeta> histories;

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

	public String getDate_added() {
		return date_added;
	}

	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getQr_code_info() {
		return qr_code_info;
	}

	public void setQr_code_info(String qr_code_info) {
		this.qr_code_info = qr_code_info;
	}

	public String getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(String provider_id) {
		this.provider_id = provider_id;
	}

	public String getProvider_name() {
		return provider_name;
	}

	public void setProvider_name(String provider_name) {
		this.provider_name = provider_name;
	}

	public String getProvider_telephone() {
		return provider_telephone;
	}

	public void setProvider_telephone(String provider_telephone) {
		this.provider_telephone = provider_telephone;
	}

	public String getProvider_where() {
		return provider_where;
	}

	public void setProvider_where(String provider_where) {
		this.provider_where = provider_where;
	}

	public String getApp_customer_id() {
		return app_customer_id;
	}

	public void setApp_customer_id(String app_customer_id) {
		this.app_customer_id = app_customer_id;
	}

	public String getAvatar_image_url() {
		return avatar_image_url;
	}

	public void setAvatar_image_url(String avatar_image_url) {
		this.avatar_image_url = avatar_image_url;
	}

	public String getShipping_fullname() {
		return shipping_fullname;
	}

	public void setShipping_fullname(String shipping_fullname) {
		this.shipping_fullname = shipping_fullname;
	}

	public String getShipping_telephone() {
		return shipping_telephone;
	}

	public void setShipping_telephone(String shipping_telephone) {
		this.shipping_telephone = shipping_telephone;
	}

	public String getShipping_address() {
		return shipping_address;
	}

	public void setShipping_address(String shipping_address) {
		this.shipping_address = shipping_address;
	}

	public CustomerInfo getCustomer_info() {
		return customer_info;
	}

	public void setCustomer_info(CustomerInfo customer_info) {
		this.customer_info = customer_info;
	}

	public OrderDetailDataMetaRefund getRefund() {
		return refund;
	}

	public void setRefund(OrderDetailDataMetaRefund refund) {
		this.refund = refund;
	}

	public List<ProductMeta> getProducts() {
		return products;
	}

	public void setProducts(List<ProductMeta> products) {
		this.products = products;
	}

	public List<OrderDetailDataMeta> getHistories() {
		return histories;
	}

	public void setHistories(List<OrderDetailDataMeta> histories) {
		this.histories = histories;
	}

	/**
	 * Minimal customer record inside an order. Its app_customer_id has the same name as the outer
	 * field, but nothing here keeps the two in step.
	 */
	public static class CustomerInfo implements Serializable {

		String app_customer_id;
		String name;

		public String getApp_customer_id() {
			return app_customer_id;
		}

		public void setApp_customer_id(String app_customer_id) {
			this.app_customer_id = app_customer_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
