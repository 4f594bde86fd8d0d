// Stand-in for the zxinsight (magic window) analytics session (com.zxinsight.Session): setAutoSession follows the
// app's activities, a session runs from the first activity shown to the last one hidden; onKillProcess closes it.
package com.zxinsight;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class Session {

	private static Application.ActivityLifecycleCallbacks callbacks;
	private static int visibleActivities;
	private static long sessionStart;
	private static int sessionCount;
	private static long totalSessionMillis;

	private Session() {
	}

	public static synchronized void setAutoSession(Context context) {
		Context app = context.getApplicationContext();
		if (callbacks != null || !(app instanceof Application)) {
			return;
		}
		callbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				synchronized (Session.class) {
					if (visibleActivities++ == 0) {
						sessionStart = System.currentTimeMillis();
						sessionCount++;
					}
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				synchronized (Session.class) {
					if (visibleActivities > 0 && --visibleActivities == 0) {
						endSession();
					}
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		};
		((Application) app).registerActivityLifecycleCallbacks(callbacks);
	}

	public static synchronized void onKillProcess() {
		if (visibleActivities > 0) {
			visibleActivities = 0;
			endSession();
		}
	}

	/** Sessions begun so far and their length in total, as the analytics would report them. */
	public static synchronized String getSummary() {
		return sessionCount + " sessions, " + totalSessionMillis + "ms";
	}

	private static void endSession() {
		totalSessionMillis += System.currentTimeMillis() - sessionStart;
	}
}
