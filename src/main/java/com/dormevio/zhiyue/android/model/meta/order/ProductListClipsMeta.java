/*
 * Holds a product's column application status and time plus three column lists, all, approved and
 * clips, each read or written as is.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;

import java.io.Serializable;
import java.util.List;

/**
 * 商品可申请的栏目：status 为申请状态
 */
public class ProductListClipsMeta implements Serializable {

	/**
	 * A bare int; its values are not defined in this class.
	 */
	int status;
	long applyTime;
	/**
	 * The three lists are filled independently; nothing here checks that approved or clips are
	 * subsets of all, and any of them may be null.
	 */
	List<ClipBasic> all;
	List<ClipBasic> approved;
	List<ClipBasic> clips;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(long applyTime) {
		this.applyTime = applyTime;
	}

	public List<ClipBasic> getAll() {
		return all;
	}

	public void setAll(List<ClipBasic> all) {
		this.all = all;
	}

	public List<ClipBasic> getApproved() {
		return approved;
	}

	public void setApproved(List<ClipBasic> approved) {
		this.approved = approved;
	}

	public List<ClipBasic> getClips() {
		return clips;
	}

	public void setClips(List<ClipBasic> clips) {
		this.clips = clips;
	}
}
