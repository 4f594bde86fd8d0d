/*
 * Holds one conversation entry: its id, type, title, image id, last message text, time and a count
 * of new items.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.io.Serializable;

/**
 * 会话，type 为 TaskType 的序号（与会话类型的值一致）
 */
public class ChattingTask implements Serializable {

	String id;
	/**
	 * An int matching TaskType ordinals: NONE is 0, USER 1, DISCUSSION 2 and GROUP 3. Reordering
	 * the enum would change this mapping.
	 */
	int type;
	String title;
	String imageId;
	String lastMessage;
	long time;
	int newCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public enum TaskType {

		NONE,
		USER, // 私聊
		DISCUSSION, // 讨论组
		GROUP, // 群聊
	}
}
