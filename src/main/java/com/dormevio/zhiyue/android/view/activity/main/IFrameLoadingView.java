package com.dormevio.zhiyue.android.view.activity.main;

/**
 * The frame's loading indicator.
 */
public interface IFrameLoadingView {
	/**
	 * Each caller shown pairs every begin with one end, on success, failure and cancel.
	 */
	void onBeginLoading();

	void onEndLoading();
}
