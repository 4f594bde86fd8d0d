/*
 * Holds an int result and a message text; UpdateUserResult extends it to add score and region.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ResultMessage implements Serializable {

	int result;
	String message;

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
}
