/*
 * Serializable page of merchants: the SpItem list plus a next string, kept as given, which is the
 * only paging state here.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.io.Serializable;
import java.util.List;

public class SpItemList implements Serializable {

	List<SpItem> items;
	String next;

	public List<SpItem> getItems() {
		return items;
	}

	public void setItems(List<SpItem> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
