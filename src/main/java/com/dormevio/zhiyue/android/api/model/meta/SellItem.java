/*
 * Holds an item id and an int type code, and checks neither.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class SellItem implements Serializable {

	String itemId;
	int type;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
