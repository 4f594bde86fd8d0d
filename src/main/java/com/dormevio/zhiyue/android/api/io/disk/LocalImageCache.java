/*
 * Copies a local image into a given directory so that later uploads no longer depend on the
 * original file. It returns the copy's path, or null when there is no readable source or the copy
 * fails.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把草稿用到的本地图片复制一份到应用的图片目录，原图被删除后草稿仍可上传
 */
public class LocalImageCache {

	private static final String TAG = "LocalImageCache";

	final File imageDir;

	public LocalImageCache(File imageDir) {
		this.imageDir = imageDir;
	}

	/**
	 * 复制后的文件路径；原图不存在时为null
	 */
	public String putImage(String path) {
		if (path == null) {
			return null;
		}
		File source = new File(path);
		if (!source.isFile()) {
			return null;
		}
		File target = new File(imageDir, source.getName());
		// A source that already sits in imageDir is its own target and is returned without
		// copying. Any other source gets the hex of its path's hashCode as a prefix, so "/a/x.jpg"
		// and "/b/x.jpg" get different copies.
		if (!target.getAbsolutePath().equals(source.getAbsolutePath())) {
			target = new File(imageDir, Integer.toHexString(source.getAbsolutePath().hashCode()) + "_" + source.getName());
		}
		// An existing copy is reused when its length matches the source; the content is not
		// compared.
		if (target.getAbsolutePath().equals(source.getAbsolutePath())
				|| (target.exists() && target.length() == source.length())) {
			return target.getAbsolutePath();
		}
		try {
			InputStream in = new FileInputStream(source);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "copy " + path + " failed", e);
			// Removes the partial copy before returning null.
			target.delete();
			return null;
		}
	}
}
