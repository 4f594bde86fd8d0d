/*
 * Serializable model of the home header response: a status code and a DataEntity that groups two
 * lists, carousel images and category shortcuts. All nested types are static and Serializable so
 * the whole tree can be serialized, and none of them checks or derives anything, so any list or
 * string may be null.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.io.Serializable;
import java.util.List;

/**
 * 到家服务首页的头部：轮播图与分类
 */
public class SpCallHomeHeader implements Serializable {

	int code;
	DataEntity data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public DataEntity getData() {
		return data;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public static class DataEntity implements Serializable {

		List<ImageListEntity> imageList;
		List<CategoryListEntity> categoryList;

		public List<ImageListEntity> getImageList() {
			return imageList;
		}

		public void setImageList(List<ImageListEntity> imageList) {
			this.imageList = imageList;
		}

		public List<CategoryListEntity> getCategoryList() {
			return categoryList;
		}

		public void setCategoryList(List<CategoryListEntity> categoryList) {
			this.categoryList = categoryList;
		}

		/**
		 * 轮播图，linkType 为链接的种类
		 */
		public static class ImageListEntity implements Serializable {

			String image;
			String link;
			/**
			 * The link kind is a bare int with no constants defined here, so any value must match
			 * whatever code reads it.
			 */
			int linkType;

			public String getImage() {
				return image;
			}

			public void setImage(String image) {
				this.image = image;
			}

			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.link = link;
			}

			public int getLinkType() {
				return linkType;
			}

			public void setLinkType(int linkType) {
				this.linkType = linkType;
			}
		}

		/**
		 * A category shortcut holding only id, name and image in camelCase fields, unlike
		 * ServiceCategoryMeta's category_id, so the two types are not interchangeable.
		 */
		public static class CategoryListEntity implements Serializable {

			String categoryId;
			String name;
			String image;

			public String getCategoryId() {
				return categoryId;
			}

			public void setCategoryId(String categoryId) {
				this.categoryId = categoryId;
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
		}
	}
}
