/*
 * Reads a column's second-hand categories through the model and flattens them into id/name pairs:
 * a list of main categories, plus a map from each main category's id to its sub-categories, in the
 * order the server listed them. A new set is built aside and swapped in under the monitor, so
 * readers see either the old set or the new one, never a mix. getSortSubList answers with an empty
 * list for an id it does not know.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandTypeMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The second-hand categories of a column: the main categories and the sub-categories of each,
 * as the pickers show them.
 */
public class SecondHandManager {

	final ZhiyueModel zhiyueModel;

	/**
	 * Starts empty, so getSortList returns a list even before any load.
	 */
	List<IdNameMeta> sortList = new ArrayList<IdNameMeta>();
	final Map<String, List<IdNameMeta>> sortSubLists = new LinkedHashMap<String, List<IdNameMeta>>();

	public SecondHandManager(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Reads the column's categories; true once they are held.
	 */
	public Boolean getAllSecondHandTypes(String clipId) throws HttpException, DataParserException {
		List<SecondHandTypeMeta> types = zhiyueModel.getAllSecondHandTypes(clipId);
		// A null answer leaves the held categories as they were and reports false.
		if (types == null) {
			return false;
		}
		List<IdNameMeta> sorts = new ArrayList<IdNameMeta>(types.size());
		Map<String, List<IdNameMeta>> subs = new LinkedHashMap<String, List<IdNameMeta>>();
		for (SecondHandTypeMeta type : types) {
			sorts.add(new IdNameMeta(type.getId(), type.getName()));
			List<IdNameMeta> children = new ArrayList<IdNameMeta>();
			if (type.getChildren() != null) {
				for (SecondHandTypeMeta child : type.getChildren()) {
					children.add(new IdNameMeta(child.getId(), child.getName()));
				}
			}
			// Every main category gets an entry, even one with no children; a repeated id keeps
			// the later children.
			subs.put(type.getId(), children);
		}
		// Both fields change under one lock, so the main list and its sub-lists always come from
		// the same load.
		synchronized (this) {
			sortList = sorts;
			sortSubLists.clear();
			sortSubLists.putAll(subs);
		}
		return true;
	}

	public synchronized List<IdNameMeta> getSortList() {
		return sortList;
	}

	/**
	 * The sub-categories of a main category; empty when it has none.
	 */
	public synchronized List<IdNameMeta> getSortSubList(String sortId) {
		List<IdNameMeta> subs = sortSubLists.get(sortId);
		// The empty list is new on each call and is not stored, so adding to it changes nothing
		// held.
		return subs == null ? new ArrayList<IdNameMeta>() : subs;
	}
}
