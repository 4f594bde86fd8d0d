package com.dormevio.zhiyue.android.view.controller;

/**
 * Something on screen that shows a count kept by the application (e.g. failed drafts).
 */
public interface BadgeRefreshable {
	/**
	 * Called with the count to show now.
	 */
	void refresh(int count);
}
