/*
 * Holds one message with its id, the sender's id, name and avatar, a type code, a long time, and
 * fields for each kind of payload: text, stickerId, and audio with its length in seconds.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class MpMessageBvo implements Serializable {

	String id;
	String userId;
	String name;
	String avatar;
	int type; // 0 文字 1 表情 2 语音
	/**
	 * All payload fields sit side by side and type selects which to read; for example, type 2
	 * points to audio and seconds, while text and stickerId can be null.
	 */
	String text;
	String stickerId;
	String audio;
	int seconds;
	long time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStickerId() {
		return stickerId;
	}

	public void setStickerId(String stickerId) {
		this.stickerId = stickerId;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
