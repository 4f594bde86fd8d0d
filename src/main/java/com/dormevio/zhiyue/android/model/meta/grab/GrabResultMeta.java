/*
 * Holds a page of grab articles in a reply envelope: an int code, a message text, a list of
 * ArticleBvo items and a next cursor string. Unlike GrabArticleMetas it never replaces a null
 * list, so items stays null until set.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;

import java.io.Serializable;
import java.util.List;

/**
 * 一页抢单文章
 */
public class GrabResultMeta implements Serializable {

	int code;
	String message;
	List<ArticleBvo> items;
	String next;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<ArticleBvo> getItems() {
		return items;
	}

	public void setItems(List<ArticleBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
