/*
 * Holds a page of portal card items plus the next-page cursor string. Iterating the
 * CopyOnWriteArrayList reads a snapshot, so concurrent adds or clears do not break a loop.
 * getAppPortalItems hands out that live list, so edits made through it change this object.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppPortalItems {

	private String next;
	private CopyOnWriteArrayList<CardMetaAtom> appPortalItems;

	public AppPortalItems() {
		super();
		appPortalItems = new CopyOnWriteArrayList<CardMetaAtom>();
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public List<CardMetaAtom> getAppPortalItems() {
		return appPortalItems;
	}

	public void setAppPortalItems(CopyOnWriteArrayList<CardMetaAtom> appPortalItems) {
		this.appPortalItems = appPortalItems;
	}

	/**
	 * Resets to an empty list and the cursor "-1"; the list must not be null, else this throws.
	 */
	public void clear() {
		appPortalItems.clear();
		next = "-1";
	}

}
