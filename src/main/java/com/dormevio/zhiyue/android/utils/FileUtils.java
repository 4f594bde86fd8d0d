/*
 * Copies asset files or directory trees to the file system and reads file sizes.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 把assets中的文件或目录复制到newPath
	 */
	public static void copyFilesFassets(Context context, String oldPath, String newPath) {
		// An asset path with children is treated as a directory: the directory is created and each
		// child is copied by recursion. A path with no children is opened and streamed as a file,
		// after its parent directories are created. Each recursive call catches its own
		// IOException, so one failed file is logged and its siblings are still copied.
		try {
			String[] fileNames = context.getAssets().list(oldPath);
			if (fileNames != null && fileNames.length > 0) {
				File dir = new File(newPath);
				dir.mkdirs();
				for (String fileName : fileNames) {
					copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
				}
			} else {
				InputStream is = context.getAssets().open(oldPath);
				File out = new File(newPath);
				if (out.getParentFile() != null) {
					out.getParentFile().mkdirs();
				}
				OutputStream fos = new FileOutputStream(out);
				try {
					byte[] buffer = new byte[4096];
					int count;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					fos.flush();
				} finally {
					fos.close();
					is.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * 文件大小，文件不存在时返回0
	 */
	public static long getLength(File file) {
		// Null, missing or directory paths all give 0.
		if (file == null || !file.exists() || !file.isFile()) {
			return 0;
		}
		return file.length();
	}
}
