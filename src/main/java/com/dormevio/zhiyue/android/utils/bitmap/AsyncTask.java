/*
 * Runs one background computation per instance on a shared cached pool of daemon threads and
 * delivers callbacks on the main looper. executeOnExecutor moves the status from PENDING to
 * RUNNING, calls onPreExecute on the calling thread, stores the params and submits a FutureTask.
 * The task's done hook posts the result. On the main thread, onCancelled or onPostExecute is
 * chosen from the cancelled flag, and then the task is marked FINISHED. A RuntimeException or
 * Error from doInBackground is instead rethrown on the main thread.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与 android.os.AsyncTask 用法相同：doInBackground 在后台线程执行，
 * onPreExecute / onProgressUpdate / onPostExecute / onCancelled 都在主线程（主Looper）上执行
 */
public abstract class AsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ZhiyueAsyncTask #" + count.getAndIncrement());
			// Daemon threads don't keep the process from exiting; the cached pool makes threads on
			// demand and reuses idle ones.
			t.setDaemon(true);
			return t;
		}
	};

	public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

	private static Handler handler;

	/**
	 * Created on first use and shared by all tasks; it posts to the main looper whatever thread
	 * calls it.
	 */
	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	private final FutureTask<Result> future;
	private volatile Status status = Status.PENDING;
	private final AtomicBoolean cancelled = new AtomicBoolean();

	public AsyncTask() {
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					// The future is complete here, so get does not block. After cancel it throws
					// CancellationException and result stays null, so onCancelled(null) runs.
					result = get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						postRethrow((RuntimeException) cause);
						return;
					}
					if (cause instanceof Error) {
						postRethrow(new RuntimeException(cause));
						return;
					}
				} catch (CancellationException e) {
				}
				// Also reached with a null result after interruption or a checked exception from
				// doInBackground, which then looks like a normal null result.
				postResult(result);
			}
		};
	}

	private Params[] params;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final Status getStatus() {
		return status;
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before cancelling the future, so done, which may run at once, already
		// sees it.
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
			TimeoutException {
		return future.get(timeout, unit);
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		// A task runs only once; a second execute throws.
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = Status.RUNNING;
		onPreExecute();
		// Params must be stored before submitting, because the callable reads this field on the
		// worker thread.
		this.params = params;
		executor.execute(future);
		return this;
	}

	protected final void publishProgress(final Progress... values) {
		// Progress published after cancel is dropped; updates already posted still run.
		if (!isCancelled()) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	private void postResult(final Result result) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled()) {
					onCancelled(result);
				} else {
					onPostExecute(result);
				}
				// Set after the callback, so getStatus still reports RUNNING inside onPostExecute.
				status = Status.FINISHED;
			}
		});
	}

	/**
	 * 后台出现的运行时异常交给主线程抛出，和系统AsyncTask一样让应用看到错误
	 */
	private void postRethrow(final RuntimeException e) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				status = Status.FINISHED;
				throw e;
			}
		});
	}
}
