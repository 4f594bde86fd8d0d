/*
 * Switches visibility between a refresh button and a progress view. Either view may be null, and
 * each method skips the missing one.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.view.View;

/**
 * A header's refresh button and its progress indicator: while refreshing only the progress shows.
 */
public class RefreshView {
	private final View refreshButton;
	private final View progress;

	public RefreshView(View refreshButton, View progress) {
		this.refreshButton = refreshButton;
		this.progress = progress;
		// Starting in the not-refreshing state hides the progress view and shows the button,
		// whatever the layout had set.
		setNotRefreshing();
	}

	public void setRefreshing() {
		if (refreshButton != null)
			refreshButton.setVisibility(View.GONE);
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
	}

	public void setNotRefreshing() {
		if (progress != null)
			progress.setVisibility(View.GONE);
		if (refreshButton != null)
			refreshButton.setVisibility(View.VISIBLE);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		if (refreshButton != null)
			refreshButton.setOnClickListener(listener);
	}
}
