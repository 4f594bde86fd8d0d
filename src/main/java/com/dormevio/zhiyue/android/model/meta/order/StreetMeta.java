/*
 * Holds the mall home page payload: app counts, a list of ClipMeta columns, a list of built
 * headlines, a list of OrderProductMeta products and a next-page cursor. Every field is a plain
 * getter and setter pair with no checks, and each list stays null until it is set.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.io.Serializable;
import java.util.List;

/**
 * 商城首页：栏目、头条、商品
 */
public class StreetMeta implements Serializable {

	AppCounts counts;
	List<ClipMeta> columns;
	List<HeadLine> headlineBuilded;
	List<OrderProductMeta> products;
	/**
	 * The cursor is kept as raw text. Unlike the review and region pages, this class has no
	 * numeric accessor for it.
	 */
	String next;

	public AppCounts getCounts() {
		return counts;
	}

	public void setCounts(AppCounts counts) {
		this.counts = counts;
	}

	public List<ClipMeta> getColumns() {
		return columns;
	}

	public void setColumns(List<ClipMeta> columns) {
		this.columns = columns;
	}

	public List<HeadLine> getHeadlineBuilded() {
		return headlineBuilded;
	}

	public void setHeadlineBuilded(List<HeadLine> headlineBuilded) {
		this.headlineBuilded = headlineBuilded;
	}

	public List<OrderProductMeta> getProducts() {
		return products;
	}

	public void setProducts(List<OrderProductMeta> products) {
		this.products = products;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
