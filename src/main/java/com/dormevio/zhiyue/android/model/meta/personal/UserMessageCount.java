/*
 * Holds the user's level and counts of new items in several categories: comments, messages, msg,
 * orders, shops and myService. All are primitive ints, so any count that is not set reads 0.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;

/**
 * 用户的各类新消息数及等级
 */
public class UserMessageCount implements Serializable {

	int level;
	int comments;
	int messages;
	/**
	 * A field separate from messages. The two have their own getters and setters, and nothing here
	 * keeps them in step.
	 */
	int msg;
	int orders;
	int shops;
	int myService;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getMessages() {
		return messages;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public int getShops() {
		return shops;
	}

	public void setShops(int shops) {
		this.shops = shops;
	}

	public int getMyService() {
		return myService;
	}

	public void setMyService(int myService) {
		this.myService = myService;
	}
}
