/*
 * Gathers a per-clip time map, other string and integer maps, contribution and user message info,
 * chat info and two new-item counters in one bean. clipModified compares its time map with an
 * earlier AppCounts and returns only the entries that are new or changed; the remaining members
 * are plain getters and setters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 各栏目更新时间及用户消息数
 */
public class AppCounts implements Serializable {

	Map<String, String> time; // 栏目id -> 最后更新时间
	Map<String, String> order;
	/**
	 * Values are boxed Integers, so looking up a missing key yields null and unboxing that into an
	 * int throws.
	 */
	Map<String, Integer> tasks;
	MyFeedback contrib;
	UserMessageCount user;
	ChattingInfo mp;
	int mpNewCount;
	int contribNewCount;

	/**
	 * 与旧的计数相比，更新时间变了（或新出现）的栏目
	 */
	public Map<String, String> clipModified(AppCounts old) {
		// A fresh map is built on every call, so callers may change the result without touching
		// this object.
		Map<String, String> modified = new HashMap<String, String>();
		// Without a current time map nothing can be reported, so the result is empty even if old
		// has entries.
		if (time == null)
			return modified;
		// A null old object, or one without a time map, makes every current entry count as
		// modified.
		Map<String, String> oldTime = old == null ? null : old.getTime();
		for (Map.Entry<String, String> entry : time.entrySet()) {
			String oldValue = oldTime == null ? null : oldTime.get(entry.getKey());
			// An entry counts when the old map lacks its key or holds a different string; e.g. old
			// {a=1, b=2} and new {a=1, b=3, c=4} give {b=3, c=4}. Keys found only in the old map
			// are not reported.
			if (oldValue == null || !oldValue.equals(entry.getValue())) {
				modified.put(entry.getKey(), entry.getValue());
			}
		}
		return modified;
	}

	public Map<String, String> getTime() {
		return time;
	}

	public void setTime(Map<String, String> time) {
		this.time = time;
	}

	public Map<String, String> getOrder() {
		return order;
	}

	public void setOrder(Map<String, String> order) {
		this.order = order;
	}

	public Map<String, Integer> getTasks() {
		return tasks;
	}

	public void setTasks(Map<String, Integer> tasks) {
		this.tasks = tasks;
	}

	public MyFeedback getContrib() {
		return contrib;
	}

	public void setContrib(MyFeedback contrib) {
		this.contrib = contrib;
	}

	public UserMessageCount getUser() {
		return user;
	}

	public void setUser(UserMessageCount user) {
		this.user = user;
	}

	public ChattingInfo getMp() {
		return mp;
	}

	public void setMp(ChattingInfo mp) {
		this.mp = mp;
	}

	public int getMpNewCount() {
		return mpNewCount;
	}

	public void setMpNewCount(int mpNewCount) {
		this.mpNewCount = mpNewCount;
	}

	public int getContribNewCount() {
		return contribNewCount;
	}

	public void setContribNewCount(int contribNewCount) {
		this.contribNewCount = contribNewCount;
	}

	/**
	 * Pairs a long time with an int count; both default to 0 when unset.
	 */
	public static class ChattingInfo implements Serializable {

		long time;
		int count;

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
