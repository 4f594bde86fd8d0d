/*
 * Holds one page of comments: the regular items, a hot list, users, grab winners, a like count,
 * and total and next as strings. The list constructor makes items non-null, using an empty list
 * for null input. With the no-arg constructor items stays null, and size and get throw until it is
 * filled.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentBvos implements Serializable {
	String next;
	/**
	 * total is kept as a string, unlike the int likes count.
	 */
	String total;
	int likes;
	List<CommentBvo> hot;
	List<CommentBvo> items;
	List<UserInfo> users;
	List<GrabWinnerMeta> winners;

	public CommentBvos() {
		super();
	}

	public CommentBvos(List<CommentBvo> comments) {
		super();
		if (comments == null)
			this.items = new ArrayList<CommentBvo>(0);
		else
			this.items = comments;
	}

	public int size() {
		return items.size();
	}

	/**
	 * idx must lie in 0..size()-1, else the list throws IndexOutOfBoundsException.
	 */
	public CommentBvo get(int idx) {
		return items.get(idx);
	}

	public List<CommentBvo> getItems() {
		return items;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getNext() {
		return next;
	}

	/**
	 * Parses next as a long and returns -1 when it is not a number. Null also gives -1, since
	 * Long.valueOf throws NumberFormatException for it. Example: "120" gives 120 and "end" gives
	 * -1.
	 */
	public long getLongNext() {
		long id = -1;
		try {
			id = Long.valueOf(next);
		} catch (NumberFormatException e) {
			// ignore
		}
		return id;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public List<GrabWinnerMeta> getWinners() {
		return winners;
	}

	public void setWinners(List<GrabWinnerMeta> winners) {
		this.winners = winners;
	}

	public List<CommentBvo> getHot() {
		return hot;
	}

	public void setHot(List<CommentBvo> hot) {
		this.hot = hot;
	}

}
