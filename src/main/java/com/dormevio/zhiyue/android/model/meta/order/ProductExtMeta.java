/*
 * Bundles a product id with its ordered count and its review; the three fields are set
 * independently, so nothing checks that the nested objects refer to the same product.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 商品及其数量、评价
 */
public class ProductExtMeta implements Serializable {

	String productId;
	OrderProductCountMeta orderProductCountMeta;
	ProductReviewMeta productReviewMeta;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public OrderProductCountMeta getOrderProductCountMeta() {
		return orderProductCountMeta;
	}

	public void setOrderProductCountMeta(OrderProductCountMeta orderProductCountMeta) {
		this.orderProductCountMeta = orderProductCountMeta;
	}

	public ProductReviewMeta getProductReviewMeta() {
		return productReviewMeta;
	}

	public void setProductReviewMeta(ProductReviewMeta productReviewMeta) {
		this.productReviewMeta = productReviewMeta;
	}
}
