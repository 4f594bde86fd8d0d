package com.dormevio.zhiyue.android.view.activity.community;

import android.widget.TextView;

import com.dormevio.zhiyue.android.view.widget.RefreshView;

/**
 * What a filter switch acts on: the title showing the filter, the post list and the header's
 * refresh indicator.
 */
public class SwitchContext {
	final TextView titleView;
	final ListViewController listViewController;
	final RefreshView refreshView;
	// 切换前的原标题
	final String title;

	public SwitchContext(TextView titleView, ListViewController listViewController, RefreshView refreshView) {
		this.titleView = titleView;
		this.listViewController = listViewController;
		this.refreshView = refreshView;
		// The title is read once at construction, so every switch passes the pre-switch title to
		// mapFilterName.
		this.title = titleView.getText().toString();
	}
}
