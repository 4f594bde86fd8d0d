package com.dormevio.zhiyue.android.view.ayncio;

/**
 * Callback of a BaseTask: onPost runs on the main thread with the task's result. refresh tells
 * whether the caller loads a first page (true) or a further one (false).
 */
public abstract class BaseSimpleCallBack<T> {

	final boolean refresh;

	public BaseSimpleCallBack(boolean refresh) {
		this.refresh = refresh;
	}

	public boolean isRefresh() {
		return refresh;
	}

	/**
	 * Does nothing by default. Subclasses override it to use the result.
	 */
	public void onPost(T result) {
	}
}
