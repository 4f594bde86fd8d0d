package com.dormevio.zhiyue.android.view.commen;

/**
 * Shows that a list is loading (usually the header's progress).
 */
public interface ILoadingView {
	void showLoading();

	/**
	 * Ends what showLoading started.
	 */
	void hideLoading();
}
