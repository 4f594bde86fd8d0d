package com.dormevio.zhiyue.android.view.activity.region;

/**
 * The fifth filter of the second-hand list: only new goods, only priced goods, and a price range
 * (-1 for no bound).
 */
public class Filter5Clazz {
	/**
	 * 0 means this filter is off. -1 on a price bound means there is no bound.
	 */
	public int isNew = 0;
	public int isPrice = 0;
	public int lowPrice = -1;
	public int highPrice = -1;

	/**
	 * Nothing chosen: all goods, any price.
	 */
	public void setDefaultValue() {
		isNew = 0;
		isPrice = 0;
		lowPrice = -1;
		highPrice = -1;
	}

	/**
	 * True only when every field holds the value setDefaultValue gives it.
	 */
	public boolean isDefaultValue() {
		return isNew == 0 && isPrice == 0 && lowPrice == -1 && highPrice == -1;
	}
}
