/*
 * Stores serializable objects as files in one folder under the internal cache dir, one file per
 * key, through a single shared instance whose methods lock on it. put writes with Java
 * serialization, getAsObject reads an entry back and deletes any file it cannot read, and
 * getAsList returns a copy of a stored list.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 把可序列化的对象按key缓存到文件（缓存目录下的ACache）
 */
public class ACache {

	private static final String TAG = "ACache";
	private static ACache instance;

	final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The first Context decides the folder; later calls return the same instance whatever context
	 * they pass.
	 */
	public static synchronized ACache get(Context context) {
		if (instance == null) {
			instance = new ACache(new File(context.getCacheDir(), "ACache"));
		}
		return instance;
	}

	private File fileOf(String key) {
		// Naming files by the key's MD5 keeps any key a valid file name. The same key always hits
		// the same file, so put overwrites.
		return new File(cacheDir, MD5String.getMD5(key));
	}

	/**
	 * 保存对象；列表按ArrayList保存。不能序列化的对象不保存
	 */
	public synchronized void put(String key, Object value) {
		if (value == null) {
			remove(key);
			return;
		}
		// A list that isn't Serializable is copied into an ArrayList, which is. Its elements still
		// have to be serializable, or writeObject throws NotSerializableException, an IOException,
		// and the half-written file is deleted below.
		Object stored = value instanceof List && !(value instanceof Serializable)
				? new ArrayList<Object>((List<?>) value) : value;
		if (!(stored instanceof Serializable)) {
			Log.d(TAG, "not serializable: " + value.getClass().getName());
			// An entry already stored under the key is kept when the new value is skipped.
			return;
		}
		File file = fileOf(key);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(stored);
		} catch (IOException e) {
			Log.d(TAG, "put " + key + " failed: " + e.getMessage());
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 取回对象，没有或读不出时为null
	 */
	public synchronized Object getAsObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (IOException e) {
			Log.d(TAG, "get " + key + " failed: " + e.getMessage());
			file.delete();
			return null;
		} catch (ClassNotFoundException e) {
			file.delete();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public List<Object> getAsList(String key) {
		Object value = getAsObject(key);
		if (value instanceof List) {
			return new ArrayList<Object>((List<?>) value);
		}
		return null;
	}

	public synchronized boolean remove(String key) {
		return fileOf(key).delete();
	}
}
