/*
 * Holds the code, message and payment status returned after a payment is reported. Each is a plain
 * field with a getter and setter, and unset ints read as 0.
 */
package com.dormevio.zhiyue.android.model.meta.pay;

import java.io.Serializable;

/**
 * 上报支付结果的应答，status 1 为已支付
 */
public class PayReportRespMeta implements Serializable {

	int code;
	String message;
	int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
