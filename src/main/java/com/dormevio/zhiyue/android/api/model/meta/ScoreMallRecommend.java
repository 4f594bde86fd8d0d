/*
 * Holds a recommendation response with a success flag, an error string and a list of gifts in
 * data; success is false and data is null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class ScoreMallRecommend implements Serializable {

	boolean success;
	String error;
	List<ScoreMallRecommendGift> data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<ScoreMallRecommendGift> getData() {
		return data;
	}

	public void setData(List<ScoreMallRecommendGift> data) {
		this.data = data;
	}
}
