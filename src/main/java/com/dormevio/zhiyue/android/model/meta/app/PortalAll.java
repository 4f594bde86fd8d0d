/*
 * Serializable wrapper around a list of portal entries; the no-argument constructor leaves the
 * list null.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import java.io.Serializable;
import java.util.List;

public class PortalAll implements Serializable {

	List<PortalAllItem> items;

	public PortalAll() {
	}

	public PortalAll(List<PortalAllItem> items) {
		this.items = items;
	}

	public List<PortalAllItem> getItems() {
		return items;
	}

	public void setItems(List<PortalAllItem> items) {
		this.items = items;
	}
}
