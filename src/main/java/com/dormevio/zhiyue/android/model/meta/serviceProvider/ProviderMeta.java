/*
 * Describes one provider and nests its service categories, detail records and products.
 * ServiceCategoryMeta, ProviderDetailMeta and ProductMeta must all be Serializable for the whole
 * object to serialize. Every list is null until set.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;
import java.util.List;

/**
 * 服务者
 */
public class ProviderMeta implements Serializable {

	String provider_id;
	String app_customer_id;
	String name;
	/**
	 * Kept as a string; nothing here checks its values.
	 */
	String sex;
	String avatar_image_url;
	String description;
	/**
	 * An int that is 0 when unset; nothing here interprets it.
	 */
	int level;
	int served_me; // 1 为服务过我
	List<ServiceCategoryMeta> categories;
	/**
	 * A list of ProviderDetailMeta rather than one object, so callers must handle a null, empty or
	 * multi-entry list.
	 */
	List<ProviderDetailMeta> detail;
	/**
	 * Kept in the order it was set; Collections.sort on it applies ProductMeta's rank order.
	 */
	List<ProductMeta> products;

	public String getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(String provider_id) {
		this.provider_id = provider_id;
	}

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAvatar_image_url() {
		return avatar_image_url;
	}

	public void setAvatar_image_url(String avatar_image_url) {
		this.avatar_image_url = avatar_image_url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getServed_me() {
		return served_me;
	}

	public void setServed_me(int served_me) {
		this.served_me = served_me;
	}

	public List<ServiceCategoryMeta> getCategories() {
		return categories;
	}

	public void setCategories(List<ServiceCategoryMeta> categories) {
		this.categories = categories;
	}

	public List<ProviderDetailMeta> getDetail() {
		return detail;
	}

	public void setDetail(List<ProviderDetailMeta> detail) {
		this.detail = detail;
	}

	public List<ProductMeta> getProducts() {
		return products;
	}

	public void setProducts(List<ProductMeta> products) {
		this.products = products;
	}
}
