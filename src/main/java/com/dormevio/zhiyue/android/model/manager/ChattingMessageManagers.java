package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * One user's chats: the conversation list with the groups and people to discover. It is read from
 * the device first and refreshed from the server by loadChattingTasks.
 */
public class ChattingMessageManagers {

	final ZhiyueApi api;
	final String userId;
	ChattingTasksWithDiscover chattingTasks;
	/**
	 * Set once the device copy has been tried, so a missing or unreadable copy is not read again
	 * on every call.
	 */
	boolean storedRead;

	public ChattingMessageManagers(ZhiyueApi api, String userId) {
		this.api = api;
		this.userId = userId;
	}

	/**
	 * The list held, or the one stored on the device; null when there is neither.
	 */
	public synchronized ChattingTasksWithDiscover getChattingTasks() {
		if (chattingTasks == null && !storedRead) {
			storedRead = true;
			try {
				chattingTasks = api.readChattingList(userId);
			} catch (Exception e) {
				chattingTasks = null;
			}
		}
		return chattingTasks;
	}

	public ChattingTasksWithDiscover loadChattingTasks() throws HttpException, DataParserException, IOException {
		// The server call runs outside the lock, so getChattingTasks is not held up by the
		// network. A null answer keeps the list held.
		ChattingTasksWithDiscover tasks = api.getChattingTasks(userId);
		synchronized (this) {
			if (tasks != null) {
				chattingTasks = tasks;
			}
			return chattingTasks;
		}
	}
}
