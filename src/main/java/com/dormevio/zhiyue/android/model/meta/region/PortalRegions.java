/*
 * Holds one page of portal regions with a string cursor, and offers that cursor as a long.
 */
package com.dormevio.zhiyue.android.model.meta.region;

import java.io.Serializable;
import java.util.List;

public class PortalRegions implements Serializable {

	List<PortalRegion> items;
	String next;

	public long getLongNext() {
		try {
			// A null or non-numeric cursor maps to 0. For example, "25" gives 25 and "abc" gives
			// 0, so a result of 0 covers both the missing case and the unreadable case.
			return next == null ? 0 : Long.parseLong(next);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public List<PortalRegion> getItems() {
		return items;
	}

	public void setItems(List<PortalRegion> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
