/*
 * Describes one service product and gives it a natural order. compareTo ranks each product through
 * rank(), which reads only status and the suspended flag. Collections.sort is stable, so products
 * of the same rank keep their relative order. Products of equal rank compare as 0 while equals
 * stays identity-based, so a TreeSet or TreeMap keyed by these would keep only one product per
 * rank.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;
import java.util.List;

/**
 * 服务商品；自然顺序为：可购买的在前，审核中的其次，已下架的再次，已过期（status 0）的在最后
 */
public class ProductMeta implements Comparable<ProductMeta>, Serializable {

	/**
	 * Int codes 1, 2 and 3 for time types. Nothing in this class reads them.
	 */
	public static final int SERVICE_IN_WORK_DAY = 1;
	public static final int SERVICE_IN_WEEKEND_DAY = 2;
	public static final int SERVICE_IN_ALL_DAY = 3;
	/**
	 * Being 0f, any radius of 0 or below counts as no limit, so an unset service_radius, which
	 * defaults to 0f, reads as unlimited.
	 */
	public static final float SERVICE_RADIUS_NO_LIMIT = 0f;
	String product_id;
	String provider_id;
	String provider_name;
	String app_id;
	String product_type;
	String title;
	String name;
	String description;
	String image;
	String avatar_image_url;
	List<ImageStruct> product_images;
	List<ImageStruct> description_images;
	List<ProductCategoryMeta> product_categories;
	/**
	 * A double, so prices can carry binary rounding error and need formatting before display.
	 */
	double price;
	/**
	 * rank() reads this: 0 sends a product last and 2 places it after buyable ones; any other
	 * value counts as buyable.
	 */
	int status;
	String suspended; // "1" 为已下架
	/**
	 * Kept as a string; nothing here interprets it.
	 */
	String can_edit;
	int come_to_provider; // 1 上门 2 到店
	float service_radius; // 公里，不大于 SERVICE_RADIUS_NO_LIMIT 为不限
	int service_time_type;
	String service_time_from;
	String service_time_to;
	String landline;
	String telephone;
	/**
	 * An int that is 0 when unset; nothing here interprets it.
	 */
	int tel_public;
	String share_url;
	int total_review;
	int total_sold;

	/**
	 * Calls equals on the literal, so a null suspended gives false instead of throwing; "0",
	 * "true" or " 1" also give false.
	 */
	public boolean isSuspendedEx1() {
		return "1".equals(suspended);
	}

	/**
	 * 0 可购买，1 审核中（status 2），2 已下架，3 已过期（status 0）
	 */
	private int rank() {
		// status 0 is checked before suspended, so a product that is both expired and suspended
		// still ranks 3.
		if (status == 0)
			return 3;
		// Checked before status 2, so a suspended product under review ranks 2, not 1.
		if (isSuspendedEx1())
			return 2;
		// Any other status, such as 1 or 5, ranks 0 and sorts first.
		return status == 2 ? 1 : 0;
	}

	/**
	 * Subtracting ranks cannot overflow because both lie in 0..3: a suspended product against a
	 * buyable one gives 2 - 0 = 2, so the suspended one sorts after.
	 */
	@Override
	public int compareTo(ProductMeta another) {
		return rank() - another.rank();
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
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

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAvatar_image_url() {
		return avatar_image_url;
	}

	public void setAvatar_image_url(String avatar_image_url) {
		this.avatar_image_url = avatar_image_url;
	}

	public List<ImageStruct> getProduct_images() {
		return product_images;
	}

	public void setProduct_images(List<ImageStruct> product_images) {
		this.product_images = product_images;
	}

	public List<ImageStruct> getDescription_images() {
		return description_images;
	}

	public void setDescription_images(List<ImageStruct> description_images) {
		this.description_images = description_images;
	}

	public List<ProductCategoryMeta> getProduct_categories() {
		return product_categories;
	}

	public void setProduct_categories(List<ProductCategoryMeta> product_categories) {
		this.product_categories = product_categories;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSuspended() {
		return suspended;
	}

	public void setSuspended(String suspended) {
		this.suspended = suspended;
	}

	public String getCan_edit() {
		return can_edit;
	}

	public void setCan_edit(String can_edit) {
		this.can_edit = can_edit;
	}

	public int getCome_to_provider() {
		return come_to_provider;
	}

	public void setCome_to_provider(int come_to_provider) {
		this.come_to_provider = come_to_provider;
	}

	public float getService_radius() {
		return service_radius;
	}

	public void setService_radius(float service_radius) {
		this.service_radius = service_radius;
	}

	public int getService_time_type() {
		return service_time_type;
	}

	public void setService_time_type(int service_time_type) {
		this.service_time_type = service_time_type;
	}

	public String getService_time_from() {
		return service_time_from;
	}

	public void setService_time_from(String service_time_from) {
		this.service_time_from = service_time_from;
	}

	public String getService_time_to() {
		return service_time_to;
	}

	public void setService_time_to(String service_time_to) {
		this.service_time_to = service_time_to;
	}

	public String getLandline() {
		return landline;
	}

	public void setLandline(String landline) {
		this.landline = landline;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getTel_public() {
		return tel_public;
	}

	public void setTel_public(int tel_public) {
		this.tel_public = tel_public;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public int getTotal_review() {
		return total_review;
	}

	public void setTotal_review(int total_review) {
		this.total_review = total_review;
	}

	public int getTotal_sold() {
		return total_sold;
	}

	public void setTotal_sold(int total_sold) {
		this.total_sold = total_sold;
	}
}
