package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.view.LayoutInflater;

/**
 * The price a second-hand buyer offers at most; createDialog(price, true) shows the "上限" note.
 */
public class CuttSecondHandPriceWantEditDialog extends CuttPriceEditDialog {

	/**
	 * Everything comes from CuttPriceEditDialog; this type only names the buyer's use.
	 */
	public CuttSecondHandPriceWantEditDialog(Activity activity, LayoutInflater inflater, PriceCallback callback) {
		super(activity, inflater, callback);
	}
}
