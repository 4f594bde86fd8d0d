/*
 * Because the class is concrete, callers can pass new ITABImp() as it is when no callback matters,
 * or subclass it anonymously and override only the methods they need.
 */
package com.dormevio.zhiyue.android.model.meta.second_hands;

import com.dormevio.zhiyue.android.view.activity.region.Filter5Clazz;

/**
 * 各回调默认不做事，使用者只覆盖关心的一栏
 */
public class ITABImp implements ITAB {

	@Override
	public void switch1(String id, String orderName) {
	}

	@Override
	public void switch2(String id, String typeName) {
	}

	@Override
	public void switch3(String id, String areaName) {
	}

	@Override
	public void switch4(int id, String tradeTypeName) {
	}

	@Override
	public void switch5(Filter5Clazz filter5) {
	}
}
