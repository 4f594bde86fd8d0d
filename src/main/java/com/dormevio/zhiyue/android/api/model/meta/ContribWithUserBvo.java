/*
 * Bundles a page of contributions with a separate list of users and a MyFeedback counts object.
 * The two lists are independent, so nothing here links a post to its user.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

/**
 * 投稿列表：投稿、相关用户与新消息数
 */
public class ContribWithUserBvo implements Serializable {

	List<ContribBvo> items;
	List<VoUserMe> users;
	/**
	 * counts gives its total through MyFeedback.getContribCount(), which adds comment, reply and
	 * star.
	 */
	MyFeedback counts;
	String next;

	public List<ContribBvo> getItems() {
		return items;
	}

	public void setItems(List<ContribBvo> items) {
		this.items = items;
	}

	public List<VoUserMe> getUsers() {
		return users;
	}

	public void setUsers(List<VoUserMe> users) {
		this.users = users;
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
