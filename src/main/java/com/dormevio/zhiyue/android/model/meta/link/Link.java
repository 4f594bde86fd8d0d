/*
 * Keeps a chain of LinkNode objects whose data are collections, and tracks size as the total
 * element count across nodes, not the node count. Nodes are added at the front, singly or in list
 * order, or appended at the end, and reset detaches the chain. size is added at insertion, so
 * later changes to a node's collection are not counted.
 */
package com.dormevio.zhiyue.android.model.meta.link;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 由节点组成的双向链表，每个节点的数据是一组条目，size 为所有节点的条目总数
 */
public class Link<T extends Collection<?>> implements Serializable {

	protected LinkNode<T> head;
	protected int size;

	public LinkNode<T> firstNode() {
		return head;
	}

	public int size() {
		return size;
	}

	/**
	 * 清空，返回原来的第一个节点
	 */
	public LinkNode<T> reset() {
		LinkNode<T> old = head;
		head = null;
		size = 0;
		return old;
	}

	public void addBeforHead(T data) {
		if (data == null)
			return;
		LinkNode<T> node = new LinkNode<T>(data);
		node.setNext(head);
		if (head != null)
			head.setPre(node);
		head = node;
		size += data.size();
	}

	/**
	 * 按原顺序加在链表头部之前
	 */
	public void addBeforeHead(List<T> datas) {
		if (datas == null)
			return;
		// Walks backward so that each item lands in front of the one after it. For example, datas
		// [A, B] before head H gives A, B, H.
		for (int i = datas.size() - 1; i >= 0; --i) {
			addBeforHead(datas.get(i));
		}
	}

	public void append(List<T> datas) {
		if (datas == null || datas.isEmpty())
			return;
		LinkNode<T> tail = head;
		while (tail != null && tail.hasNext()) {
			tail = tail.getNext();
		}
		for (T data : datas) {
			if (data == null)
				continue;
			LinkNode<T> node = new LinkNode<T>(data);
			if (tail == null) {
				head = node;
			} else {
				tail.setNext(node);
				node.setPre(tail);
			}
			tail = node;
			// Example: appending lists of 2 and 3 elements plus a null adds two nodes and raises
			// size by 5.
			size += data.size();
		}
	}
}
