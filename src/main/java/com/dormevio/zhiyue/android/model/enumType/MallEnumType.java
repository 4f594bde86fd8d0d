/*
 * Holds the service order statuses, each pairing the server's numeric id with a label;
 * getOrderStatus maps an id back to its status.
 */
package com.dormevio.zhiyue.android.model.enumType;

/**
 * 商城(服务)相关的枚举
 */
public class MallEnumType {

	/**
	 * 服务订单状态, value为服务端的order_status_id
	 */
	public enum OrderStatus {
		INVALID(-1, "全部"),
		WAIT_PAY(1, "待付款"),
		WAIT_SERVICE(2, "待服务"),
		WAIT_REVIEWS(3, "待评价"),
		END(4, "已完成"),
		CLOSE(5, "已关闭"),
		CANCEL(6, "已取消");

		private final int value;
		private final String name;

		OrderStatus(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * 未知的状态值返回INVALID
		 */
		public static OrderStatus getOrderStatus(int value) {
			// This is a linear search over all seven constants. Both -1 and any unknown id yield
			// INVALID: 7 gives INVALID, while 3 gives WAIT_REVIEWS.
			for (OrderStatus status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			return INVALID;
		}
	}
}
