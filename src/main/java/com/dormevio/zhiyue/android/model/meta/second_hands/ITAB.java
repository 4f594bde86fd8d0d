/*
 * Defines five callbacks, one for each filter column, each reporting the choice made.
 */
package com.dormevio.zhiyue.android.model.meta.second_hands;

import com.dormevio.zhiyue.android.view.activity.region.Filter5Clazz;

/**
 * 二手筛选各栏的选择回调
 */
public interface ITAB {

	void switch1(String id, String orderName);

	void switch2(String id, String typeName);

	void switch3(String id, String areaName);

	/**
	 * Unlike the other callbacks, this one takes an int id.
	 */
	void switch4(int id, String tradeTypeName);

	void switch5(Filter5Clazz filter5);
}
