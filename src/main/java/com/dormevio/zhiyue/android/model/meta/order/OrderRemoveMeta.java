/*
 * Plain reply bean with code, result and message, followed by four withdrawal account fields;
 * every accessor reads or writes one field without checks.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 删除店铺的结果，有余额时带上提现账户
 */
public class OrderRemoveMeta implements Serializable {

	int code;
	/**
	 * code and result are separate ints and this class does not relate them, so callers have to
	 * read both.
	 */
	int result;
	String message;
	/**
	 * The account fields may be null when no balance is reported; amount is text, not a number.
	 */
	String accountNo;
	String name;
	String amount;
	String bankName;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
