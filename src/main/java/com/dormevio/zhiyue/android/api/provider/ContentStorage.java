package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * The providers' local store: one UTF-8 file per name in a folder of its own. Cached lists live
 * under the app cache dir, which the user may clear; data that must survive that (drafts, the
 * digest, bookmarks, the chosen region, build parameters) lives under the app's files dir.
 */
class ContentStorage {

	final SystemManagers systemManagers;
	final String folder;
	final boolean persistent;

	ContentStorage(SystemManagers systemManagers, String folder, boolean persistent) {
		this.systemManagers = systemManagers;
		this.folder = folder;
		this.persistent = persistent;
	}

	File getRootDir() {
		// Persistent stores go under the files dir, which survives clearing the cache. The others
		// go under the cache dir.
		File base = persistent ? systemManagers.getContext().getFilesDir() : systemManagers.getAppCacheDir();
		File rootDir = new File(base, folder);
		// The folder is checked on every access because the user may clear the cache dir at any
		// time.
		if (!rootDir.exists())
			rootDir.mkdirs();
		return rootDir;
	}

	File getFile(String name) {
		return new File(getRootDir(), safeName(name));
	}

	/**
	 * Ids become file names; anything but letters, digits, '-', '_' and '.' turns into '_', and a
	 * null part reads "null".
	 */
	static String safeName(String name) {
		// For example, "a/b:c" becomes "a_b_c". Since "a/b" and "a:b" both become "a_b", such
		// names share one file.
		return String.valueOf(name).replaceAll("[^A-Za-z0-9_.\\-]", "_");
	}

	/**
	 * Returns null when nothing is stored under the name.
	 */
	String read(String name) throws IOException {
		File file = getFile(name);
		if (!file.exists())
			return null;
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Writes to a temporary file first, so a failed write leaves the old content in place. A null
	 * content removes the entry.
	 */
	void store(String name, String content) throws IOException {
		if (content == null) {
			remove(name);
			return;
		}
		File file = getFile(name);
		// The temporary file sits in the same folder as the entry, so the rename does not leave
		// that folder.
		File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// If the rename does not replace an existing file, the old file is deleted and the rename
		// is tried once more.
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file))
				throw new IOException("cannot write " + file.getAbsolutePath());
		}
	}

	boolean remove(String name) {
		File file = getFile(name);
		// An entry that is already missing counts as removed.
		return !file.exists() || file.delete();
	}

	/**
	 * Removes every entry whose whole name matches the pattern. Returns false when one of them
	 * could not be deleted.
	 */
	boolean removeMatching(Pattern pattern) {
		File[] files = getRootDir().listFiles();
		boolean removed = true;
		// A folder that cannot be listed has nothing to remove, so it counts as success.
		if (files == null)
			return removed;
		for (File f : files) {
			if (pattern.matcher(f.getName()).matches() && !f.delete())
				removed = false;
		}
		return removed;
	}
}
