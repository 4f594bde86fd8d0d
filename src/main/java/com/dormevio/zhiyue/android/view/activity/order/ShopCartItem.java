/*
 * Pairs a cart product with the count widget shown for it. The count is not stored here: every
 * call reads the widget's current value.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

/**
 * 购物车中的一项: 商品和它的数量选择控件, 数量以控件当前的值为准。
 */
public class ShopCartItem {

	private final IncreaseDecreaseCountView increaseDecreaseCountView;
	private final OrderProductMeta orderProductMeta;

	public ShopCartItem(IncreaseDecreaseCountView increaseDecreaseCountView, OrderProductMeta orderProductMeta) {
		this.increaseDecreaseCountView = increaseDecreaseCountView;
		this.orderProductMeta = orderProductMeta;
	}

	public IncreaseDecreaseCountView getIncreaseDecreaseCountView() {
		return increaseDecreaseCountView;
	}

	public OrderProductMeta getOrderProductMeta() {
		return orderProductMeta;
	}

	public Integer getProductCount() {
		return increaseDecreaseCountView.getCount();
	}
}
