/*
 * Holds a result as an int code and a message string; this class does not interpret the code.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

public class LikeCommentMeta implements Serializable {

	int code;
	String message;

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
}
