/*
 * Switches a title bar between loading and idle by swapping a refresh view and a progress bar.
 * Either of them may be null and is then skipped.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.View;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.view.activity.main.IFrameLoadingView;

/**
 * 标题栏的加载状态：加载中显示进度条并隐藏刷新按钮，结束后反之。
 */
public class LoadingView implements IFrameLoadingView {

	private View refreshView;
	private final ProgressBar progressBar;

	public LoadingView(View refreshView, ProgressBar progressBar) {
		this.refreshView = refreshView;
		this.progressBar = progressBar;
	}

	/**
	 * Only the refresh view can be replaced after construction; the progress bar is fixed.
	 */
	public void setRefreshView(View refreshView) {
		this.refreshView = refreshView;
	}

	@Override
	public void onBeginLoading() {
		if (refreshView != null) {
			refreshView.setVisibility(View.GONE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onEndLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (refreshView != null) {
			refreshView.setVisibility(View.VISIBLE);
		}
	}
}
