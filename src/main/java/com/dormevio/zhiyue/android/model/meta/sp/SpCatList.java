/*
 * Serializable node of a category tree: a name, an icon, two optional entries, and child nodes in
 * sons; getCatItem decides which entry is used.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.io.Serializable;
import java.util.List;

/**
 * 分类树的一个节点：名字、图标、条目及下级分类
 */
public class SpCatList implements Serializable {

	String name;
	String icon;
	SpCatItem item;
	SpCatItemExt itemExt;
	List<SpCatList> sons;

	/**
	 * 服务栏目的条目为 SpCatItemExt
	 */
	public SpCatItem getCatItem() {
		// Prefers itemExt and otherwise falls back to item, returning null when both are null;
		// since SpCatItemExt extends SpCatItem, either one fits the return type.
		return itemExt != null ? itemExt : item;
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

	public SpCatItem getItem() {
		return item;
	}

	public void setItem(SpCatItem item) {
		this.item = item;
	}

	public SpCatItemExt getItemExt() {
		return itemExt;
	}

	public void setItemExt(SpCatItemExt itemExt) {
		this.itemExt = itemExt;
	}

	public List<SpCatList> getSons() {
		return sons;
	}

	public void setSons(List<SpCatList> sons) {
		this.sons = sons;
	}
}
