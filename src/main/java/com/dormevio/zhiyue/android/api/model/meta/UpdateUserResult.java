package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;

import java.io.Serializable;

public class UpdateUserResult implements Serializable {

	int result;
	String message;
	int score;
	PortalRegion region;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}
}
