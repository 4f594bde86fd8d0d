/*
 * Serializable node of a category tree: id, name, image and an int font colour, plus children of
 * the same type in categories, so a whole hierarchy nests through this one class.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;
import java.util.List;

/**
 * 服务分类及其下级
 */
public class ServiceCategoryMeta implements Serializable {

	String category_id;
	String name;
	String image;
	int font_color;
	/**
	 * This is null until set, so recursive walks must stop on null as well as on an empty list.
	 */
	List<ServiceCategoryMeta> categories;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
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

	public int getFont_color() {
		return font_color;
	}

	public void setFont_color(int font_color) {
		this.font_color = font_color;
	}

	public List<ServiceCategoryMeta> getCategories() {
		return categories;
	}

	public void setCategories(List<ServiceCategoryMeta> categories) {
		this.categories = categories;
	}
}
