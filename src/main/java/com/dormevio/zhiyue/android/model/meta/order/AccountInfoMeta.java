/*
 * Holds an account reply: a String code and message, an int status, the holder and account
 * details, the bank as both a name string and an AccountBankInfoMeta, three float amounts, an
 * intro and a time string. No method here compares amount with minAmount.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 商家账户：余额、可提现下限、绑定的银行卡
 */
public class AccountInfoMeta implements Serializable {

	/**
	 * A String here, unlike the int codes in the grab replies, so compare it with equals.
	 */
	String code;
	String message;
	int status;
	String name;
	String account;
	String accountType;
	String bankName;
	AccountBankInfoMeta bank;
	/**
	 * float keeps about seven significant digits, and a value such as 0.1 is stored as the nearest
	 * binary fraction.
	 */
	float amount;
	float minAmount;
	float withdrawTotal;
	String intro;
	/**
	 * Kept as a String, not a long as in other metas; nothing here parses it.
	 */
	String time;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public AccountBankInfoMeta getBank() {
		return bank;
	}

	public void setBank(AccountBankInfoMeta bank) {
		this.bank = bank;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(float minAmount) {
		this.minAmount = minAmount;
	}

	public float getWithdrawTotal() {
		return withdrawTotal;
	}

	public void setWithdrawTotal(float withdrawTotal) {
		this.withdrawTotal = withdrawTotal;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
