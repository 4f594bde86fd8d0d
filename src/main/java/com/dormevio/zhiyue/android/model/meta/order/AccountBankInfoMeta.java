/*
 * Holds a bank record of four strings: id, name, icon and bg. It has BankInfoMeta's fields plus
 * bg, and AccountInfoMeta holds it as bank.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 银行：编号、名称、图标、卡片背景
 */
public class AccountBankInfoMeta implements Serializable {

	String id;
	String name;
	String icon;
	String bg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}
}
