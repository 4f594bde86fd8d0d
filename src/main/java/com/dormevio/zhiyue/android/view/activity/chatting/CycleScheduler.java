package com.dormevio.zhiyue.android.view.activity.chatting;

/**
 * Runs a task on its own background thread, once or over and over until cancelled. The task
 * itself decides how long to wait between rounds.
 */
public class CycleScheduler {

	public interface Runnable {
		void run(Object context);
	}

	private final boolean cycle;
	private volatile boolean scheduled = false;
	private volatile boolean running = false;
	private volatile boolean canceled = false;

	/**
	 * cycle: run the task again as soon as a round ends, until cancel().
	 */
	public CycleScheduler(boolean cycle) {
		this.cycle = cycle;
	}

	/**
	 * Starts the task after delay milliseconds; context is handed to every round.
	 */
	public synchronized void schedule(final Runnable runnable, final long delay, final Object context) {
		// A second call while a thread is still alive does nothing. The flag clears only when that
		// thread ends, so the task never runs on two threads at once.
		if (scheduled)
			return;
		scheduled = true;
		Thread thread = new Thread(new java.lang.Runnable() {
			@Override
			public void run() {
				try {
					if (delay > 0)
						Thread.sleep(delay);
					do {
						// The cancel flag is checked before every round, including the first one
						// after the delay. A round that has already started is not stopped.
						if (canceled)
							break;
						running = true;
						try {
							runnable.run(context);
						} finally {
							// This is cleared even when the task throws. A thrown exception ends
							// the loop and the thread, and the outer finally then clears
							// scheduled.
							running = false;
						}
					} while (cycle && !canceled);
				} catch (InterruptedException e) {
					// 被中断即结束
				} finally {
					scheduled = false;
				}
			}
		}, "CycleScheduler");
		// As a daemon thread, a waiting or cycling task does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void cancel() {
		// The flag is never reset. After cancel(), a later schedule still starts a thread, but
		// that thread runs no round.
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isRuning() {
		return running;
	}

	public boolean isScheduled() {
		return scheduled && !canceled;
	}
}
