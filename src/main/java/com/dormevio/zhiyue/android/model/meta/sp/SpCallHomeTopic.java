/*
 * Serializable model of the home recommended-provider response: a status code, a list of
 * DataEntity topics, and a Page with the current page number and the total count. Each topic has a
 * title, an image, a link with an int kind, and three lists: categories, providers and products.
 * All nested types are static and Serializable, and every field is plain storage with no defaults,
 * so any list or string may be null until set.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.io.Serializable;
import java.util.List;

/**
 * 到家服务首页推荐的服务者
 */
public class SpCallHomeTopic implements Serializable {

	int code;
	List<DataEntity> data;
	/**
	 * The paging info is null until set, so reading curPage or totalCount needs a null check
	 * first.
	 */
	Page page;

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

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * 一个推荐主题：分类、服务者及其服务
	 */
	public static class DataEntity implements Serializable {

		String title;
		String image;
		String link;
		/**
		 * The int link kind goes with link; no constants here define its values.
		 */
		int linkType;
		List<CategoryListEntity> categoryList;
		List<ProviderListEntity> providerList;
		List<ProductListEntity> productList;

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

		public List<CategoryListEntity> getCategoryList() {
			return categoryList;
		}

		public void setCategoryList(List<CategoryListEntity> categoryList) {
			this.categoryList = categoryList;
		}

		public List<ProviderListEntity> getProviderList() {
			return providerList;
		}

		public void setProviderList(List<ProviderListEntity> providerList) {
			this.providerList = providerList;
		}

		public List<ProductListEntity> getProductList() {
			return productList;
		}

		public void setProductList(List<ProductListEntity> productList) {
			this.productList = productList;
		}

		/**
		 * A category reference inside a topic with only id and name, without the image that the
		 * header's CategoryListEntity carries, so the two classes are kept separate.
		 */
		public static class CategoryListEntity implements Serializable {

			String categoryId;
			String name;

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
		}

		/**
		 * Same fields as SpCallHomeSpecial's ProductListEntity but a distinct class, so values
		 * cannot be assigned across the two without copying field by field.
		 */
		public static class ProductListEntity implements Serializable {

			String productId;
			String title;
			String image;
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

		/**
		 * A provider in a topic, reduced to the customer id and the avatar address.
		 */
		public static class ProviderListEntity implements Serializable {

			String appCustomerId;
			String avatarImageUrl;

			public String getAppCustomerId() {
				return appCustomerId;
			}

			public void setAppCustomerId(String appCustomerId) {
				this.appCustomerId = appCustomerId;
			}

			public String getAvatarImageUrl() {
				return avatarImageUrl;
			}

			public void setAvatarImageUrl(String avatarImageUrl) {
				this.avatarImageUrl = avatarImageUrl;
			}
		}
	}

	/**
	 * Holds the current page and the total count as ints; no page size is given, so the number of
	 * pages cannot be derived from this class alone.
	 */
	public static class Page implements Serializable {

		int curPage;
		int totalCount;

		public int getCurPage() {
			return curPage;
		}

		public void setCurPage(int curPage) {
			this.curPage = curPage;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}
	}
}
