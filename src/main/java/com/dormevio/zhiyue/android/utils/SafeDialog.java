/*
 * A Dialog tied to an activity. show is skipped while the activity is finishing, and dismiss
 * swallows the IllegalArgumentException that Android raises when the window is no longer attached.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.Dialog;

/**
 * 界面已关闭时不再显示，关闭时界面已销毁也不出错的对话框
 */
public class SafeDialog extends Dialog {

	final Activity activity;

	public SafeDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	public void show() {
		if (activity.isFinishing()) {
			return;
		}
		super.show();
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// 界面已经销毁，对话框随之消失
		}
	}
}
