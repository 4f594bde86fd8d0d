/*
 * Holds a list of applications with the cursor for the next page. Both constructors leave items
 * non-null, though setItems can still store null.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表及下一页位置
 */
public class AppInfos implements Serializable {

	List<AppInfo> items = new ArrayList<AppInfo>();
	String next;

	public AppInfos() {
	}

	public AppInfos(List<AppInfo> items, String next) {
		this.items = items == null ? new ArrayList<AppInfo>() : items;
		this.next = next;
	}

	public List<AppInfo> items() {
		return items;
	}

	/**
	 * next 为空或 -1 时没有更多
	 */
	public boolean hasMore() {
		// For example next "20" gives true, while null, blank or "-1" give false.
		return StringUtils.isNotBlank(next) && !"-1".equals(next);
	}

	public List<AppInfo> getItems() {
		return items;
	}

	public void setItems(List<AppInfo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
