/*
 * One page of favorites: a list of VoFavorite items and a next string. Both are plain fields that
 * stay null when unset.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoUserFavorites implements Serializable {

	List<VoFavorite> items;
	String next;

	public List<VoFavorite> getItems() {
		return items;
	}

	public void setItems(List<VoFavorite> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
