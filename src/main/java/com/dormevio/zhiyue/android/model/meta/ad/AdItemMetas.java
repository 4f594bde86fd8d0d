/*
 * Serializable wrapper around a list of ad entries; the list is null until set.
 */
package com.dormevio.zhiyue.android.model.meta.ad;

import com.dormevio.zhiyue.android.api.model.meta.AdBvo;

import java.io.Serializable;
import java.util.List;

public class AdItemMetas implements Serializable {

	List<AdBvo> items;

	public List<AdBvo> getItems() {
		return items;
	}

	public void setItems(List<AdBvo> items) {
		this.items = items;
	}
}
