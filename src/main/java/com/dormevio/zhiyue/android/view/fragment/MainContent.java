package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of main content drawn into an activity's views: its items and the screen metrics it
 * lays them out with.
 */
public abstract class MainContent {
	protected final Activity activity;
	protected final DisplayMetrics displayMetrics;
	/**
	 * Filled by subclasses; it starts empty.
	 */
	protected final List<Object> data = new ArrayList<Object>();

	public MainContent(Activity act) {
		this.activity = act;
		this.displayMetrics = act.getResources().getDisplayMetrics();
	}

	protected Resources getResources() {
		return activity.getResources();
	}

	/**
	 * Builds the views; the constructor does not call it.
	 */
	protected abstract void initView();
}
