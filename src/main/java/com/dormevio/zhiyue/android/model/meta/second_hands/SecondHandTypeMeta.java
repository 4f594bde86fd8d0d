/*
 * Describes a category tree. Children is a list of the same type, so categories can nest to any
 * depth. A null or empty children list means the entry has no sub-categories.
 */
package com.dormevio.zhiyue.android.model.meta.second_hands;

import java.io.Serializable;
import java.util.List;

/**
 * 二手分类及其子分类
 */
public class SecondHandTypeMeta implements Serializable {

	String id;
	String name;
	List<SecondHandTypeMeta> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SecondHandTypeMeta> getChildren() {
		return children;
	}

	public void setChildren(List<SecondHandTypeMeta> children) {
		this.children = children;
	}
}
