/*
 * Holds one order as a plain serializable bean, with the buyer, the shop item, pay method and
 * status, group-buy progress, product lines with counts and payment info as nested objects. Every
 * accessor reads or writes one field with no checks. Any nested object, list or map may be null
 * when it was never set, number fields default to 0 and flags to false. Money values stay as
 * strings, and nothing in this class parses or sums them.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoDataMeta;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 订单
 */
public class OrderOrderMeta implements Serializable {

	/**
	 * The result code and message sit beside the order fields in the same object; no method here
	 * checks them.
	 */
	int code;
	String message;
	String orderId;
	int type;
	int status;
	String statusMessage;
	/**
	 * Creation time as a raw long; this class applies no unit conversion or time zone.
	 */
	long createTime;
	/**
	 * amount, discount, turnover and num are text, so any arithmetic needs parsing by the caller,
	 * who must expect null or non-numeric values.
	 */
	String amount;
	String discount;
	String turnover;
	String num;
	String notice;
	String reason;
	String sellerMemo;
	/**
	 * These three flags use getIsX and setIsX accessors rather than isX, so code that maps
	 * accessors by name sees the prefixed property names.
	 */
	boolean isShareDiscount;
	boolean isAction;
	boolean isGroupStatus;
	UserInfo buyer;
	OrderItemMeta item;
	Pay pay;
	Group group;
	/**
	 * Free-form string map with no keys defined here; it may be null.
	 */
	Map<String, String> data;
	/**
	 * Each entry pairs one product with its quantity and price within this order.
	 */
	List<OrderProductCountMeta> products;
	PayInfoDataMeta payInfo;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getTurnover() {
		return turnover;
	}

	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSellerMemo() {
		return sellerMemo;
	}

	public void setSellerMemo(String sellerMemo) {
		this.sellerMemo = sellerMemo;
	}

	public boolean getIsShareDiscount() {
		return isShareDiscount;
	}

	public void setIsShareDiscount(boolean isShareDiscount) {
		this.isShareDiscount = isShareDiscount;
	}

	public boolean getIsAction() {
		return isAction;
	}

	public void setIsAction(boolean isAction) {
		this.isAction = isAction;
	}

	public boolean getIsGroupStatus() {
		return isGroupStatus;
	}

	public void setIsGroupStatus(boolean isGroupStatus) {
		this.isGroupStatus = isGroupStatus;
	}

	public UserInfo getBuyer() {
		return buyer;
	}

	public void setBuyer(UserInfo buyer) {
		this.buyer = buyer;
	}

	public OrderItemMeta getItem() {
		return item;
	}

	public void setItem(OrderItemMeta item) {
		this.item = item;
	}

	public Pay getPay() {
		return pay;
	}

	public void setPay(Pay pay) {
		this.pay = pay;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public List<OrderProductCountMeta> getProducts() {
		return products;
	}

	public void setProducts(List<OrderProductCountMeta> products) {
		this.products = products;
	}

	public PayInfoDataMeta getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(PayInfoDataMeta payInfo) {
		this.payInfo = payInfo;
	}

	/**
	 * 订单的支付方式及状态
	 */
	public static class Pay implements Serializable {

		/**
		 * Pay type as a bare int; no constants for its values are defined here.
		 */
		int type;
		String payStatusMessage;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getPayStatusMessage() {
			return payStatusMessage;
		}

		public void setPayStatusMessage(String payStatusMessage) {
			this.payStatusMessage = payStatusMessage;
		}
	}

	/**
	 * 拼团信息，时间为毫秒
	 */
	public static class Group implements Serializable {

		/**
		 * Both bounds are only stored; nothing here compares them with the current time or with
		 * each other.
		 */
		long startTime;
		long closeTime;
		/**
		 * minAmount and sellAmount are plain counts; any comparison between them is left to
		 * callers.
		 */
		int minAmount;
		int sellAmount;
		String notice;

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getCloseTime() {
			return closeTime;
		}

		public void setCloseTime(long closeTime) {
			this.closeTime = closeTime;
		}

		public int getMinAmount() {
			return minAmount;
		}

		public void setMinAmount(int minAmount) {
			this.minAmount = minAmount;
		}

		public int getSellAmount() {
			return sellAmount;
		}

		public void setSellAmount(int sellAmount) {
			this.sellAmount = sellAmount;
		}

		public String getNotice() {
			return notice;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}
	}
}
