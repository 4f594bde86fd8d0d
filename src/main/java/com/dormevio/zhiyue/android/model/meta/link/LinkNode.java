/*
 * Holds one value and links to its neighbours in both directions. Link sets pre and next itself,
 * and this class never updates the other side of a link.
 */
package com.dormevio.zhiyue.android.model.meta.link;

import java.io.Serializable;

/**
 * 双向链表的节点
 */
public class LinkNode<T> implements Serializable {

	T data;
	LinkNode<T> pre;
	LinkNode<T> next;

	public LinkNode() {
	}

	public LinkNode(T data) {
		this.data = data;
	}

	public boolean hasNext() {
		return next != null;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public LinkNode<T> getPre() {
		return pre;
	}

	public void setPre(LinkNode<T> pre) {
		this.pre = pre;
	}

	public LinkNode<T> getNext() {
		return next;
	}

	public void setNext(LinkNode<T> next) {
		this.next = next;
	}
}
