/*
 * Holds the detail of a grab result: a description, an int count in myFloors, two lists of
 * GrabWinnerMeta and an optional share block. floors and winners have the same element type, so
 * each entry carries a user, a floor number and an amount.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import java.io.Serializable;
import java.util.List;

/**
 * 抢单结果：中奖楼层、我的中奖数及分享
 */
public class GrabWinDetailDataMeta implements Serializable {

	String desc;
	int myFloors;
	List<GrabWinnerMeta> floors;
	List<GrabWinnerMeta> winners;
	/**
	 * Reuses GrabShareMeta, the same type that GrabWinMeta carries as shareInfo.
	 */
	GrabShareMeta share;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getMyFloors() {
		return myFloors;
	}

	public void setMyFloors(int myFloors) {
		this.myFloors = myFloors;
	}

	public List<GrabWinnerMeta> getFloors() {
		return floors;
	}

	public void setFloors(List<GrabWinnerMeta> floors) {
		this.floors = floors;
	}

	public List<GrabWinnerMeta> getWinners() {
		return winners;
	}

	public void setWinners(List<GrabWinnerMeta> winners) {
		this.winners = winners;
	}

	public GrabShareMeta getShare() {
		return share;
	}

	public void setShare(GrabShareMeta share) {
		this.share = share;
	}
}
