/*
 * Carries the reply for starting a payment: a result code and message, the chosen pay method id, a
 * web pay address and the parameter map for a pay client. Each accessor only reads or writes its
 * field.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.Map;

/**
 * 支付参数
 */
public class OrderPayParams implements Serializable {

	int code;
	String message;
	String payMethodId;
	String url; // 网页支付地址
	Map<String, String> params; // 交给支付客户端的参数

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

	public String getPayMethodId() {
		return payMethodId;
	}

	public void setPayMethodId(String payMethodId) {
		this.payMethodId = payMethodId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * Order kinds declared alongside the pay parameters; nothing in this class reads them.
	 */
	public enum OrderType {

		OLD_ORDER, // 商品订单
		GRAB_ORDER, // 抢单
		SERVICE_ORDER, // 服务订单
	}
}
