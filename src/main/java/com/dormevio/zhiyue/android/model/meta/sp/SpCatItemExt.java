/*
 * Adds an int type to SpCatItem, which is 0 when never set.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

/**
 * 服务栏目的分类条目，type 1 为服务
 */
public class SpCatItemExt extends SpCatItem {

	int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
