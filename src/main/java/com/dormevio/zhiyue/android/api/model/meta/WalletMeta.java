/*
 * The wallet fields are public and can be set directly; only accountNO has a getter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 钱包：余额、银行卡尾号、优惠券数、积分
 */
public class WalletMeta implements Serializable {

	public String account;
	public String accountNO;
	public int couponCount;
	public int score;

	public String getAccountNO() {
		return accountNO;
	}
}
