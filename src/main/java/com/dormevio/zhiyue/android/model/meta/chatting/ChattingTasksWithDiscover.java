/*
 * Holds a list of conversations together with a list of discoverable groups.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 会话列表及可发现的群组
 */
public class ChattingTasksWithDiscover implements Serializable {

	List<ChattingTask> tasks;
	List<VoDiscoverGroup> discovers;

	/**
	 * False for both a null list and an empty one.
	 */
	public boolean hasDiscover() {
		return discovers != null && !discovers.isEmpty();
	}

	public boolean hasOnlyOneDiscover() {
		return discovers != null && discovers.size() == 1;
	}

	/**
	 * Returns the single group only when there is exactly one; with none, or with two or more, it
	 * returns null.
	 */
	public VoDiscoverGroup getTheOnlyOnDiscover() {
		return hasOnlyOneDiscover() ? discovers.get(0) : null;
	}

	public List<ChattingTask> getTasks() {
		return tasks;
	}

	public void setTasks(List<ChattingTask> tasks) {
		this.tasks = tasks;
	}

	public List<VoDiscoverGroup> getDiscovers() {
		return discovers;
	}

	public void setDiscovers(List<VoDiscoverGroup> discovers) {
		this.discovers = discovers;
	}
}
