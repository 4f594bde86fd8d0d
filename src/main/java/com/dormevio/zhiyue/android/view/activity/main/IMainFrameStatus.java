package com.dormevio.zhiyue.android.view.activity.main;

/**
 * Refresh state shared by the main frame and its feed views, so that a header refresh and a
 * pull or load-more never run together.
 */
public class IMainFrameStatus {
	/**
	 * Read and written only through the synchronized methods below, so the monitor of this object
	 * guards it.
	 */
	private boolean refreshing = false;

	public synchronized boolean headRefreshing() {
		return refreshing;
	}

	public synchronized void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/**
	 * Returns true and marks the frame refreshing only when no refresh was running.
	 */
	public synchronized boolean ifNotRefreshingThenSetRefreshing() {
		// The check and the set happen under one lock, so two callers can never both get true.
		if (refreshing)
			return false;
		refreshing = true;
		return true;
	}
}
