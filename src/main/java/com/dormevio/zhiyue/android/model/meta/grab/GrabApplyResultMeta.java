/*
 * Holds a grab application reply in the same code, message and ArticleBvo shape as
 * GrabActionMessage, but as a separate type, so one cannot be assigned to the other.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;

import java.io.Serializable;

/**
 * 申请抢单的结果，data 为生成的抢单文章
 */
public class GrabApplyResultMeta implements Serializable {

	int code;
	String message;
	ArticleBvo data;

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

	public ArticleBvo getData() {
		return data;
	}

	public void setData(ArticleBvo data) {
		this.data = data;
	}
}
