package com.dormevio.zhiyue.android.view.commen;

import android.view.View;

/**
 * A row binder that needs only the row and its item: override setData(View, T), or
 * setData(View, T, ViewStamp) to know the row's position too.
 */
public class SimpleSetViewCallBack<T> implements GenericListController.SetViewCallBack<T> {

	@Override
	public void setData(View view, T t, GenericListController.ViewStamp stamp) {
		// The stamp is dropped, so a subclass that overrides only setData(View, T) never sees the
		// row's position.
		setData(view, t);
	}

	/**
	 * Does nothing by default.
	 */
	public void setData(View view, T t) {
	}
}
