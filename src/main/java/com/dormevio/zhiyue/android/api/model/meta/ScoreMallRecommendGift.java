/*
 * Holds one recommended gift with a product id, name, image, price and price prefix, each kept as
 * a String.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ScoreMallRecommendGift implements Serializable {

	String product_id;
	String name;
	String image;
	/**
	 * jifen_price is a String, so any arithmetic on it needs parsing first, and a non-numeric
	 * value would fail at that step.
	 */
	String jifen_price;
	String jifen_detail_prefix;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getJifen_price() {
		return jifen_price;
	}

	public void setJifen_price(String jifen_price) {
		this.jifen_price = jifen_price;
	}

	public String getJifen_detail_prefix() {
		return jifen_detail_prefix;
	}

	public void setJifen_detail_prefix(String jifen_detail_prefix) {
		this.jifen_detail_prefix = jifen_detail_prefix;
	}
}
