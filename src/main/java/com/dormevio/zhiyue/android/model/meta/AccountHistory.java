/*
 * Holds one page of account history entries with the cursor for the next page. e carries an
 * exception from fetching and, being transient, is dropped on serialization.
 */
package com.dormevio.zhiyue.android.model.meta;

import java.io.Serializable;
import java.util.List;

/**
 * 账户明细的一页；e 为取数据时的异常
 */
public class AccountHistory implements Serializable {

	List<AccountHistoryItem> items;
	String next;
	transient Exception e;

	public List<AccountHistoryItem> getItems() {
		return items;
	}

	public void setItems(List<AccountHistoryItem> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
	}
}
