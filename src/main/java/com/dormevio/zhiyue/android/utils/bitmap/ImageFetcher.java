/*
 * Extends the resizer so http and https keys are downloaded into a disk cache before decoding,
 * while other keys take the parent's local-file path. A cached file is named by the MD5 of its URL
 * and reused when non-empty. Each reuse refreshes its modified time, so flushCache drops the least
 * recently used files first. Downloads write to a per-thread temp file, and only a complete,
 * non-empty one is renamed into place.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpException;

/**
 * 从网络取图：先下载到磁盘缓存（文件名为url的MD5），再按需要的尺寸解码
 */
public class ImageFetcher extends ImageResizer {

	private static final String TAG = "ImageFetcher";
	static final long MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024;

	final File cacheDir;

	public ImageFetcher(Context context, File cacheDir) {
		super(context);
		this.cacheDir = cacheDir;
	}

	/**
	 * url对应的磁盘缓存文件
	 */
	public File getLocalFile(String url) {
		return new File(cacheDir, MD5String.getMD5(url));
	}

	public void loadImageByUrl(String url, ImageView imageView, ImageQuery.Callback callback) {
		// Zero width and height mean no subsampling (calculateInSampleSize returns 1), and there
		// is no rotation or cropping.
		load(new ImageQuery(url, 0, 0, 0, false, imageView, callback));
	}

	static boolean isRemote(String key) {
		return key.startsWith("http://") || key.startsWith("https://");
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		if (!isRemote(query.key)) {
			return super.processBitmap(query);
		}
		File file = download(query.key);
		if (file == null) {
			return null;
		}
		Bitmap bitmap = decodeSampledBitmapFromFile(file.getAbsolutePath(), query.width, query.height);
		return afterDecode(bitmap, query);
	}

	/**
	 * 下载到磁盘缓存，已下载过的直接返回文件；失败返回null。在后台线程调用
	 */
	File download(String url) {
		File file = getLocalFile(url);
		if (file.exists() && file.length() > 0) {
			// Touching the file marks it as recently used for flushCache.
			file.setLastModified(System.currentTimeMillis());
			return file;
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The thread id in the temp name stops two threads downloading the same URL from writing
		// one file; the cache name only ever points at a finished file.
		File tmp = new File(cacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
		OutputStream out = null;
		boolean ok = false;
		try {
			out = new FileOutputStream(tmp);
			ok = HttpUtils.getStream(url, out, null, null, null);
		} catch (IOException e) {
			Log.d(TAG, "download failed " + url + " " + e.getMessage());
		} catch (HttpException e) {
			Log.d(TAG, "download failed " + url + " " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		// ok stays false when getStream throws or returns false. A failed or empty download, or a
		// failed rename, deletes the temp file and returns null.
		if (ok && tmp.length() > 0 && tmp.renameTo(file)) {
			return file;
		}
		tmp.delete();
		return null;
	}

	public void loadImageToLocal(String url) {
		loadImageToLocal(url, null);
	}

	/**
	 * 只下载到本地，不解码
	 */
	public void loadImageToLocal(final String url, final Download2LocalCallback callback) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// A null url skips the download, and the callback reports failure with a null
				// file.
				return url == null ? null : download(url);
			}

			@Override
			protected void onPostExecute(File file) {
				if (callback != null) {
					callback.handle(file != null, url, file);
				}
			}
		}.execute();
	}

	/**
	 * 磁盘缓存超过上限时删除最久未用的文件
	 */
	public void flushCache() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= MAX_DISK_CACHE_SIZE) {
			return;
		}
		// Oldest modification time first. For example, with 60 MB cached, files are deleted from
		// the oldest until the total is at or under 50 MB.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= MAX_DISK_CACHE_SIZE) {
				break;
			}
			total -= f.length();
			f.delete();
		}
	}
}
