/*
 * Stores text under a key as a file in the configured root directory, named by the MD5 of the key.
 * store writes a temp file and renames it into place, then trims the directory to the configured
 * item count by deleting the least recently modified files. read returns the UTF-8 text, or null
 * when the key was never stored. Both methods lock the same instance, so a read never overlaps a
 * store made through it.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.MD5String;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 按key把文本存成文件，超过最多条数时删除最早保存的
 */
class TextFileStorage {

	final StorageConfig config;

	TextFileStorage(StorageConfig config) {
		this.config = config;
	}

	File fileOf(String key) {
		// A null key maps to the same file as "".
		return new File(config.getRootDir(), MD5String.getMD5(key == null ? "" : key));
	}

	synchronized void store(String key, String content) throws IOException {
		File file = fileOf(key);
		// The full content goes into a ".tmp" file in the same directory first, so a failed write
		// leaves the previous file untouched.
		File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			// Null content is stored as "", so a later read returns "" rather than null.
			out.write((content == null ? "" : content).getBytes("UTF-8"));
		} finally {
			out.close();
		}
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot replace " + file);
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
		// Trimming counts every file in the root directory, including any leftover ".tmp" files.
		trim();
	}

	/**
	 * 没有保存过时返回null
	 */
	synchronized String read(String key) throws IOException {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private void trim() {
		File[] files = config.getRootDir().listFiles();
		int max = config.getMaxItems();
		// A max of 0 or less turns trimming off.
		if (files == null || max <= 0 || files.length <= max) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Files are sorted oldest first. Example: 12 files with max 10 deletes the two oldest; a
		// failed delete is ignored.
		for (int i = 0; i < files.length - max; i++) {
			files[i].delete();
		}
	}
}
