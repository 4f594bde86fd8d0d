/*
 * Serializable model of the home special-topics response: a status code and a list of DataEntity.
 * Each DataEntity is a topic with a title, subtitle, image, a link with an int kind, and a product
 * list. Every nested type is static and Serializable, and every field is plain storage with no
 * checks, so lists and strings may be null.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.io.Serializable;
import java.util.List;

/**
 * 到家服务首页的专题
 */
public class SpCallHomeSpecial implements Serializable {

	int code;
	List<DataEntity> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public static class DataEntity implements Serializable {

		String title;
		String subtitle;
		String image;
		String link;
		/**
		 * The int link kind goes with link; no constants here define its values.
		 */
		int linkType;
		List<ProductListEntity> productList;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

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

		public List<ProductListEntity> getProductList() {
			return productList;
		}

		public void setProductList(List<ProductListEntity> productList) {
			this.productList = productList;
		}

		/**
		 * One product card under a topic: id, title, image and price.
		 */
		public static class ProductListEntity implements Serializable {

			String productId;
			String title;
			String image;
			/**
			 * The price is a String, so it is shown as given, and any arithmetic needs parsing
			 * first.
			 */
			String price;

			public String getProductId() {
				return productId;
			}

			public void setProductId(String productId) {
				this.productId = productId;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getImage() {
				return image;
			}

			public void setImage(String image) {
				this.image = image;
			}

			public String getPrice() {
				return price;
			}

			public void setPrice(String price) {
				this.price = price;
			}
		}
	}
}
