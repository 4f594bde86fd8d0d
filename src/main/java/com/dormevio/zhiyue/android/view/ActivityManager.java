/*
 * Keeps a process-wide, ordered list of open activities, newest last, behind a lazily created
 * singleton. All list changes hold the instance lock. exit finishes every listed activity.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的界面，后打开的在最后
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void add(Activity activity) {
		// Removing first moves an already listed activity to the end, so the list never holds
		// duplicates and the top stays the newest.
		activities.remove(activity);
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 在列表中时移除并返回true，只有第一次调用会返回true
	 */
	public synchronized boolean containAndRemove(Activity activity) {
		return activities.remove(activity);
	}

	public synchronized Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * 重新开始记录：只保留最后打开的界面
	 */
	public synchronized void reset() {
		// With zero or one entry there is nothing to drop; otherwise only the last entry survives.
		if (activities.size() > 1) {
			Activity top = activities.get(activities.size() - 1);
			activities.clear();
			activities.add(top);
		}
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		List<Activity> copy;
		// The list is copied and cleared under the lock; the activities are finished outside it,
		// so no finish call runs while the lock is held.
		synchronized (this) {
			copy = new ArrayList<Activity>(activities);
			activities.clear();
		}
		// Walks from the end, so the newest activity is finished first.
		for (int i = copy.size() - 1; i >= 0; i--) {
			Activity activity = copy.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
