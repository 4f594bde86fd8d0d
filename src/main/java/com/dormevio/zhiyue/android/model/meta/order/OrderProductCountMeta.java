/*
 * Describes one product line in an order: id, name, a single image plus an image array, the
 * quantity and the price as text.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 订单中的商品及数量
 */
public class OrderProductCountMeta implements Serializable {

	String id;
	String name;
	String image;
	/**
	 * The array may be null or empty regardless of image, and it is returned and stored by
	 * reference, so changes made through getImages affect this object.
	 */
	String[] images;
	/**
	 * The quantity is an int while price stays a string.
	 */
	int num;
	String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
