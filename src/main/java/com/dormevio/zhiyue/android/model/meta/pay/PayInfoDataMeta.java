/*
 * Holds one payment that is still due: order id, title, order total, the part covered by the
 * account balance, the amount still to pay, the payment methods on offer and a status flag. It
 * implements PayController.IPayInfo, which reads the order total through getOrderAmount.
 */
package com.dormevio.zhiyue.android.model.meta.pay;

import com.dormevio.zhiyue.android.controller.PayController;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;

import java.io.Serializable;
import java.util.List;

/**
 * 待支付的信息：订单金额、账户余额可抵扣的、还需支付的，可用的支付方式
 */
public class PayInfoDataMeta implements PayController.IPayInfo, Serializable {

	String orderId;
	String title;
	float amount;
	/**
	 * No check links payAmount to amount minus accountAmount. Each of the three floats is stored
	 * exactly as set.
	 */
	float accountAmount;
	float payAmount;
	List<AppPayItem> payMethods;
	int status; // 0 未支付 1 已支付

	/**
	 * Returns the same amount field as getAmount, so setAmount changes both.
	 */
	@Override
	public float getOrderAmount() {
		return amount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getAccountAmount() {
		return accountAmount;
	}

	public void setAccountAmount(float accountAmount) {
		this.accountAmount = accountAmount;
	}

	public float getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public List<AppPayItem> getPayMethods() {
		return payMethods;
	}

	public void setPayMethods(List<AppPayItem> payMethods) {
		this.payMethods = payMethods;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
