/*
 * Loads bitmaps for ImageViews asynchronously: load checks a process-wide LRU memory cache,
 * otherwise runs a LoadTask that calls the subclass's processBitmap off the main thread, caches
 * the result and hands it to deliver on the main thread. The static current map ties each
 * ImageView to its latest query, and deliver drops results for any query that is no longer
 * current, so a reused view does not show a stale image. recycleImageView moves a view's query
 * into the recycled map and clears the view; hasRecycledImageViewChilds later reissues those
 * queries through the worker that issued them. Each instance tracks its own tasks, so cancelAll
 * affects only requests it issued.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载图片并显示到ImageView：后台取图（子类决定从哪里取），主线程显示。
 * 内存缓存全局共用；每个ImageView只显示最后一次请求的结果。
 */
public abstract class ImageWorker {

	private static final String TAG = "ImageWorker";

	/**
	 * 一次图片请求
	 */
	public static class ImageQuery {

		public interface Callback {
			void handle(ImageQuery query, Bitmap bitmap);
		}

		/**
		 * 图片大于屏幕时按屏幕缩小后再交给下一个回调
		 */
		public static class DefaultCallback implements Callback {
			final DisplayMetrics displayMetrics;
			final Callback callback;

			public DefaultCallback(DisplayMetrics displayMetrics, Callback callback) {
				this.displayMetrics = displayMetrics;
				this.callback = callback;
			}

			@Override
			public void handle(ImageQuery query, Bitmap bitmap) {
				Bitmap result = bitmap;
				if (bitmap != null && displayMetrics != null) {
					int maxWidth = displayMetrics.widthPixels;
					int maxHeight = displayMetrics.heightPixels;
					if (maxWidth > 0 && maxHeight > 0
							&& (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
						// Scales down only, by the tighter ratio, keeping the aspect: a 2000x1000
						// bitmap on a 1080x1920 screen uses min(0.54, 1.92) and becomes 1080x540.
						float scale = Math.min((float) maxWidth / bitmap.getWidth(),
								(float) maxHeight / bitmap.getHeight());
						result = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
								Math.max(1, (int) (bitmap.getHeight() * scale)), true);
						// The scaled copy replaces what deliver already showed, but only while the
						// view still belongs to this query.
						if (query.imageView != null && query.worker != null
								&& query.worker.isCurrent(query.imageView, query)) {
							query.imageView.setImageBitmap(result);
						}
					}
				}
				// The next callback gets the scaled bitmap when scaling happened, otherwise the
				// original, which may be null.
				if (callback != null) {
					callback.handle(query, result);
				}
			}
		}

		final String key;
		final int width;
		final int height;
		final int rotate;
		final boolean cropped;
		final ImageView imageView;
		final Callback callback;
		/**
		 * Set by load; DefaultCallback and reloads after recycling reach the worker through it.
		 */
		ImageWorker worker;
		LoadTask task;
		/**
		 * Attach-state listener registered on the view whose only job is to hold a strong
		 * reference to this query, because both static maps hold queries only weakly.
		 */
		View.OnAttachStateChangeListener pin;

		public ImageQuery(String key, int width, int height, int rotate, boolean cropped, ImageView imageView,
				Callback callback) {
			this.key = key;
			this.width = width;
			this.height = height;
			this.rotate = rotate;
			this.cropped = cropped;
			this.imageView = imageView;
			this.callback = callback;
		}

		public String getKey() {
			return key;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public ImageView getImageView() {
			return imageView;
		}

		String cacheKey() {
			// Identifies a cached bitmap by source, size, rotation and crop flag, e.g. key k at
			// 100x80, rotate 0, cropped gives k#100x80r0c, so cropped and plain versions of one
			// image are cached apart.
			return key + "#" + width + "x" + height + "r" + rotate + (cropped ? "c" : "");
		}
	}

	/**
	 * 下载到本地的结果
	 */
	public interface Download2LocalCallback {
		void handle(boolean success, String url, File localFile);
	}

	/**
	 * Budget in bytes: one eighth of the heap, capped at 32 MB; a 128 MB heap gives 16 MB, a 512
	 * MB heap is capped at 32 MB. All workers share this cache.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Entries are measured in bytes to match the byte budget.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * 每个ImageView当前的请求；被回收过的ImageView记在recycled里，以便重新加载
	 */
	private static final Map<ImageView, WeakReference<ImageQuery>> current = new WeakHashMap<ImageView, WeakReference<ImageQuery>>();
	private static final Map<ImageView, WeakReference<ImageQuery>> recycled = new WeakHashMap<ImageView, WeakReference<ImageQuery>>();

	private static ImageQuery deref(WeakReference<ImageQuery> ref) {
		return ref == null ? null : ref.get();
	}

	private static void pin(final ImageQuery query) {
		// Pinning a query a second time does nothing.
		if (query.pin != null) {
			return;
		}
		query.pin = new View.OnAttachStateChangeListener() {
			// Captured so the view, through its listener list, keeps the query reachable while the
			// query is current or recycled.
			final ImageQuery held = query;

			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		};
		query.imageView.addOnAttachStateChangeListener(query.pin);
	}

	private static void unpin(ImageQuery query) {
		if (query != null && query.pin != null) {
			query.imageView.removeOnAttachStateChangeListener(query.pin);
			query.pin = null;
		}
	}

	protected final Context context;
	private final List<LoadTask> tasks = new ArrayList<LoadTask>();
	/**
	 * volatile because background tasks read it.
	 */
	private volatile boolean exitTasksEarly = false;

	protected ImageWorker(Context context) {
		this.context = context;
	}

	/**
	 * 在后台线程取图，取不到返回null
	 */
	protected abstract Bitmap processBitmap(ImageQuery query);

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/**
	 * 取消本对象发出的所有请求
	 */
	public void cancelAll() {
		List<LoadTask> copy;
		synchronized (tasks) {
			// Snapshot and clear under the lock, then cancel outside it; onCancelled later removes
			// from the same list and takes the same lock.
			copy = new ArrayList<LoadTask>(tasks);
			tasks.clear();
		}
		for (LoadTask task : copy) {
			task.cancel(true);
		}
	}

	public static void clearMemoryCache() {
		memoryCache.evictAll();
	}

	boolean isCurrent(ImageView imageView, ImageQuery query) {
		synchronized (current) {
			// Identity comparison: a newer query for the same view makes older ones non-current
			// even when their parameters are identical.
			return deref(current.get(imageView)) == query;
		}
	}

	/**
	 * 发出请求：有内存缓存时直接显示，否则后台加载
	 */
	protected void load(final ImageQuery query) {
		// Recorded first so DefaultCallback and later reloads can reach this worker.
		query.worker = this;
		if (query.imageView != null) {
			ImageQuery old;
			ImageQuery stale;
			synchronized (current) {
				// Registering the new query first makes deliver drop any in-flight result of the
				// old one.
				old = deref(current.put(query.imageView, new WeakReference<ImageQuery>(query)));
			}
			synchronized (recycled) {
				// A view that is loaded directly loses its recycled entry, so
				// hasRecycledImageViewChilds will not reload it again.
				stale = deref(recycled.remove(query.imageView));
			}
			// Replaced and recycled queries are unpinned so they can be collected.
			if (old != query) {
				unpin(old);
			}
			if (stale != query) {
				unpin(stale);
			}
			pin(query);
			// The replaced query's download is cancelled; deliver would discard its result anyway.
			if (old != null && old.task != null && old != query) {
				old.task.cancel(true);
			}
		}
		// A null key never hits the cache, and its task returns null without fetching.
		Bitmap cached = query.key == null ? null : memoryCache.get(query.cacheKey());
		if (cached != null && !cached.isRecycled()) {
			// Cache hits are delivered synchronously on the calling thread, before load returns.
			deliver(query, cached);
			return;
		}
		LoadTask task = new LoadTask(query);
		query.task = task;
		synchronized (tasks) {
			// Tracked so cancelAll can reach it; onPostExecute or onCancelled removes it again.
			tasks.add(task);
		}
		task.execute();
	}

	void deliver(ImageQuery query, Bitmap bitmap) {
		if (query.imageView != null) {
			// Results for a replaced or recycled query are dropped, callback included.
			if (!isCurrent(query.imageView, query)) {
				return;
			}
			// A null result leaves the current image in place but still reaches the callback.
			if (bitmap != null) {
				query.imageView.setImageBitmap(bitmap);
			}
		}
		if (query.callback != null) {
			query.callback.handle(query, bitmap);
		}
	}

	class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		final ImageQuery query;

		LoadTask(ImageQuery query) {
			this.query = query;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Any of these returns null without calling processBitmap; with exitTasksEarly,
			// onPostExecute also skips delivery.
			if (exitTasksEarly || isCancelled() || query.key == null) {
				return null;
			}
			Bitmap bitmap = null;
			try {
				bitmap = processBitmap(query);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "out of memory: " + query.key, null);
			}
			if (bitmap != null) {
				// Cached from the background thread; android.util.LruCache synchronizes
				// internally.
				memoryCache.put(query.cacheKey(), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			synchronized (tasks) {
				tasks.remove(this);
			}
			// When exiting early, the bitmap stays cached but is neither shown nor passed to the
			// callback.
			if (!exitTasksEarly) {
				deliver(query, bitmap);
			}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			// A cancelled task only leaves the list; no delivery or callback happens.
			synchronized (tasks) {
				tasks.remove(this);
			}
		}
	}

	/**
	 * Depth-first, with the view itself collected before its children.
	 */
	private static void collectImageViews(View view, List<ImageView> out) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			out.add((ImageView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectImageViews(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * 释放ImageView的图片：取消未完成的请求，去掉显示的图片，记下请求以便之后恢复
	 */
	public static void recycleImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		ImageQuery query;
		synchronized (current) {
			// Removing the entry from current makes deliver drop any result still arriving for
			// this query.
			query = deref(current.remove(imageView));
		}
		if (query != null) {
			if (query.task != null) {
				query.task.cancel(true);
			}
			synchronized (recycled) {
				// The query stays pinned, so this weak entry survives until the view is reloaded.
				recycled.put(imageView, new WeakReference<ImageQuery>(query));
			}
		}
		// The image is cleared even when the view had no tracked query.
		imageView.setImageDrawable(null);
	}

	/**
	 * 释放view（及其子view）中所有ImageView的图片
	 */
	public static void recycleImageViewChilds(View view) {
		List<ImageView> imageViews = new ArrayList<ImageView>();
		collectImageViews(view, imageViews);
		for (ImageView imageView : imageViews) {
			recycleImageView(imageView);
		}
	}

	/**
	 * 重新加载view中被释放过的图片，有需要重新加载的返回true
	 */
	public static boolean hasRecycledImageViewChilds(View view) {
		List<ImageView> imageViews = new ArrayList<ImageView>();
		collectImageViews(view, imageViews);
		boolean found = false;
		for (ImageView imageView : imageViews) {
			ImageQuery query;
			synchronized (recycled) {
				// Each entry is taken out, so a second call finds nothing to reload and returns
				// false.
				query = deref(recycled.remove(imageView));
			}
			unpin(query);
			if (query != null && query.worker != null) {
				found = true;
				// The new query copies every parameter and the callback, targets the same view,
				// and goes through the worker that issued the original, so that worker's
				// processBitmap is used.
				ImageQuery again = new ImageQuery(query.key, query.width, query.height, query.rotate, query.cropped,
						imageView, query.callback);
				query.worker.load(again);
			}
		}
		return found;
	}

	/**
	 * 转成JPEG字节（微信分享缩略图用），needRecycle为true时转换后回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality; bmp must be non-null.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			// Recycled only after compress has read its pixels.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
