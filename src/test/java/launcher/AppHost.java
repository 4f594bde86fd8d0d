package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Android's part for the app under Robolectric, and no more: starts the API stand-in and points the
 * JVM's HTTP(S) at it, builds the launcher activity under the manifest's application, runs the main looper
 * with the clock going as real time goes while background work is under way, starts each activity the app
 * asks for (and finishes, destroys and hands back results as Android would), and shows a screen: its
 * visible texts and a PNG. Tests drive the app through it the same way.
 */
public class AppHost {

	/** An activity started and not yet destroyed: its controller, the request code it was started for, its state. */
	static class Entry {
		final ActivityController<? extends Activity> ctl;
		final int requestCode;
		boolean stopped;

		Entry(ActivityController<? extends Activity> ctl, int requestCode) {
			this.ctl = ctl;
			this.requestCode = requestCode;
		}

		Activity get() {
			return ctl.get();
		}
	}

	/** The activity stack, the top one last. */
	final List<Entry> stack = new ArrayList<Entry>();
	/** Intents the app sent to other apps (browser, dialer, camera...): no activity here handles them. */
	public final List<Intent> external = new ArrayList<Intent>();
	public final ApiServer server;
	/**
	 * Threads alive when this host is built; backgroundBusy() counts only threads started after
	 * it.
	 */
	final Set<Thread> baseline = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	/**
	 * The wall time up to which tick() has moved the main looper; each tick moves the looper on by
	 * the real time passed since.
	 */
	long clock = System.currentTimeMillis();
	/** The last activity seen: Robolectric's record of started activities is reached through one. */
	Activity last;

	AppHost(ApiServer server) {
		this.server = server;
	}

	/** The app of the last start: a new start is a new process, so the last one's new-message checker ends. */
	static ZhiyueApplication lastStarted;

	/** A fresh server on the seed data, the JVM pointed at it, and the launcher activity started. */
	public static AppHost launch() throws Exception {
		if (lastStarted != null)
			lastStarted.getNewMessageChecker().stop();
		lastStarted = (ZhiyueApplication) app();
		ApiServer server = ApiServer.start();
		server.pointJvmAtIt();
		AppHost host = new AppHost(server);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		// Request code -1, so when the launcher activity ends, finishAt() hands no result to
		// anything.
		host.start(main, -1);
		host.settle(90000);
		return host;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * How far ahead settle() looks for the app's next timer once the app is quiet (the first-run menu shows 5 s
	 * after the start, for 2 s); it moves the clock on at most three times that in all, so a timer that repeats
	 * for ever doesn't hold it.
	 */
	static final long WAIT_MILLIS = 10000;
	/** The least the clock moves on at once (animation frames come every few milliseconds). */
	static final long STEP_MILLIS = 500;

	/**
	 * Runs the app until it is quiet: no message due on the main looper, no request at the server, no background
	 * thread of the app running, and no timer of the app due soon. The clock follows real time while work is
	 * going on, so delayed messages come when they would on a device; once the app is quiet it moves straight on
	 * to the app's next timer (as a device left alone would just wait), without waiting that long itself.
	 */
	public void settle(long maxMillis) throws Exception {
		long end = System.currentTimeMillis() + maxMillis;
		long moved = 0;
		long quietSince = -1;
		while (System.currentTimeMillis() < end) {
			tick();
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			// A request that ended less than 200 ms ago still counts as work, so the app has time
			// to post what it does with the answer.
			if (server.active(200) || backgroundBusy() || !main.isIdle()) {
				quietSince = -1;
			} else if (quietSince < 0) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 200) {
				// A value of 0 is taken to mean that nothing is scheduled.
				long next = main.getNextScheduledTaskTime().toMillis();
				long gap = next - SystemClock.uptimeMillis();
				// Stops when no timer is due within 10 s, or once the jumps add up to 30 s in all.
				if (next == 0 || gap > WAIT_MILLIS || moved >= 3 * WAIT_MILLIS)
					return;
				// For example, the first-run menu due in 4800 ms moves the clock 4800 ms, while a
				// frame due in 16 ms still moves it the full 500 ms.
				long step = Math.max(gap, STEP_MILLIS);
				main.idleFor(Duration.ofMillis(step));
				moved += step;
			}
			// Short sleep so the server and background threads get to run between polls.
			Thread.sleep(10);
		}
	}

	/** One step of the main thread: the clock moves on, due messages run, started/finished activities are handled. */
	void tick() throws Exception {
		long now = System.currentTimeMillis();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Never negative, even if the wall clock goes back.
		main.idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
		main.idle();
		boolean changed = true;
		// Starting or finishing an activity can post messages that start or finish more, so this
		// repeats until a pass changes nothing.
		while (changed) {
			changed = false;
			if (top() != null)
				last = top();
			// Each call takes one record, so each start is handled once; `last` keeps this working
			// after the stack has emptied.
			IntentForResult next = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
			if (next != null) {
				start(next.intent, next.requestCode);
				changed = true;
			}
			// Only one finish per pass, because finishAt() shifts the indices; the next pass finds
			// the rest.
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).get().isFinishing()) {
					finishAt(i);
					changed = true;
					break;
				}
			main.idle();
		}
	}

	/** Starts an activity as Android would for this intent (explicit, or resolved in the app's manifest). */
	void start(Intent intent, int requestCode) {
		ComponentName c = intent.getComponent();
		// An implicit intent that resolves outside this package, or not at all, is recorded as
		// external instead of started.
		if (c == null) {
			ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
			if (ri == null || ri.activityInfo == null || !app().getPackageName().equals(ri.activityInfo.packageName)) {
				external.add(intent);
				return;
			}
			c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			external.add(intent);
			return;
		}
		// The activity gets a copy with the component set; the caller's intent is left unchanged.
		Intent i = new Intent(intent).setComponent(c);
		int flags = intent.getFlags();
		// Like Android, CLEAR_TASK acts only together with NEW_TASK; the activities are only
		// marked here, and a later pass of tick() destroys them.
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
			for (Entry e : stack)
				e.get().finish();
		// The highest instance of this class on the stack that is not finishing.
		int same = -1;
		for (int k = 0; k < stack.size(); k++)
			if (stack.get(k).get().getClass() == cls && !stack.get(k).get().isFinishing())
				same = k;
		// CLEAR_TOP reuses that instance at any depth, SINGLE_TOP only when it is on top; the
		// activities above it are destroyed and the instance gets the intent through newIntent.
		if (same >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && same == stack.size() - 1))) {
			while (stack.size() - 1 > same) {
				stack.get(stack.size() - 1).get().finish();
				finishAt(stack.size() - 1);
			}
			stack.get(same).ctl.newIntent(i);
			return;
		}
		// As on a device: the one below pauses, the new one comes up fully, and only then does the
		// one below stop.
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null)
			below.ctl.pause();
		Entry e = new Entry(Robolectric.buildActivity(cls, i), requestCode);
		stack.add(e);
		e.ctl.setup();
		if (below != null) {
			below.ctl.stop();
			below.stopped = true;
		}
	}

	/** Ends the activity at index i; when it was on top, the one below comes back and gets its result. */
	void finishAt(int i) {
		Entry e = stack.remove(i);
		Activity a = e.get();
		// Computed after the removal, so the index equals the new size only when the entry was the
		// last one.
		boolean wasTop = i == stack.size();
		if (!e.stopped)
			e.ctl.pause().stop();
		e.ctl.destroy();
		if (wasTop && !stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			// A negative request code marks a plain start, which hands back no result.
			if (e.requestCode >= 0)
				shadowOf(below.get()).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(),
						shadowOf(a).getResultIntent());
			if (below.stopped)
				below.ctl.restart();
			below.stopped = false;
			below.ctl.resume();
		}
	}

	/**
	 * Whether a thread the app started (after this host) is working now; one blocked in native I/O waits for the
	 * server (which reports its own requests) or for something outside, and a native thread (the renderer) has
	 * no Java work: neither is counted.
	 */
	boolean backgroundBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			StackTraceElement[] st = e.getValue();
			// Skips the server's own threads, which active() already accounts for, and the thread
			// calling this.
			if (!baseline.contains(t) && t.isAlive() && t.getState() == Thread.State.RUNNABLE
					&& !t.getName().startsWith("apiserver") && t != Thread.currentThread()
					&& st.length > 0 && !st[0].isNativeMethod())
				return true;
		}
		return false;
	}

	/** The texts that can be seen on the top screen (and on a dialog over it), in layout order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		if (top() != null)
			collect(top().getWindow().getDecorView(), out);
		// Only the latest dialog is looked at.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null)
			collect(d.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// A hidden or fully clipped view is skipped together with all its children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the top screen (Robolectric's native graphics) into a PNG file. */
	public File png(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		// A screen that has not been laid out yet is measured at the display size; at
		// w360dp-h640dp-xhdpi that is 720x1280 pixels.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			android.util.DisplayMetrics m = app().getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, m.widthPixels, m.heightPixels);
		}
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// Made absolute so that a bare file name still has a parent folder.
		file.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Taps a view as a user would and lets the app settle. */
	public void tap(View v) throws Exception {
		v.performClick();
		settle(30000);
	}

	/** Presses back as Android would: the top activity handles it (and may finish). */
	public void back() throws Exception {
		top().onBackPressed();
		settle(30000);
	}

	public void stop() throws Exception {
		// as when Android clears the task: each activity is finished (ending what it stops in finish()), then destroyed
		while (!stack.isEmpty()) {
			stack.get(stack.size() - 1).get().finish();
			finishAt(stack.size() - 1);
		}
		// what the app still does in the background (an upload ends with a broadcast) ends before the next test
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 30 s, settling 1 s at a time so that results the tasks post still run on
		// the main looper.
		for (long end = System.currentTimeMillis() + 30000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end;)
			settle(1000);
		// Closed last, because the tasks waited on above may still call the server.
		server.stop();
	}
}
