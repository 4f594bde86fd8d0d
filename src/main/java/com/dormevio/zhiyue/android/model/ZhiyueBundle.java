/*
 * Stores objects under increasing numeric ids in one lazily made singleton, so that one screen can
 * read back with peek what another put.
 */
package com.dormevio.zhiyue.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 进程内传递大对象：put 返回一个编号，放进Intent里，打开的界面用 peek 取回对象。
 * 只保留最近放入或取过的 MAX_OBJECTS 个对象，更早的被丢弃（peek 返回null，如同进程重启后）
 */
public class ZhiyueBundle {

	private static final int MAX_OBJECTS = 100;

	private static ZhiyueBundle instance;

	/**
	 * Access order is on, so peek counts as use; after the 101st put, the least recently used
	 * entry is dropped.
	 */
	private final Map<Long, Object> objects = new LinkedHashMap<Long, Object>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
			return size() > MAX_OBJECTS;
		}
	};
	private long nextId = 1;

	public static synchronized ZhiyueBundle getInstance() {
		if (instance == null) {
			instance = new ZhiyueBundle();
		}
		return instance;
	}

	public synchronized long put(Object object) {
		long id = nextId++;
		objects.put(id, object);
		return id;
	}

	/**
	 * 取回对象但不移除，编号不存在时返回null
	 */
	public synchronized Object peek(long id) {
		return objects.get(id);
	}
}
