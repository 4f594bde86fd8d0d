/*
 * Holds paging state for the list responses, which each keep one of these next to their data list.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

/**
 * 分页：当前页、总数、总页数
 */
public class PageInfo implements Serializable {

	int cur_page;
	int total_count;
	int total_page;

	/**
	 * More pages remain only while the current page is below the total: cur_page 2 of total_page 5
	 * gives true, 5 of 5 gives false, and an unset 0 of 0 gives false.
	 */
	public boolean hasMore() {
		return cur_page < total_page;
	}

	public int getCur_page() {
		return cur_page;
	}

	public void setCur_page(int cur_page) {
		this.cur_page = cur_page;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}
}
