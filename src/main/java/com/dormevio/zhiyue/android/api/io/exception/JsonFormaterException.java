/*
 * Checked exception, so callers must catch or declare it; each constructor only forwards its
 * message and cause to Exception.
 */
package com.dormevio.zhiyue.android.api.io.exception;

/**
 * 对象无法写成JSON
 */
public class JsonFormaterException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	public JsonFormaterException() {
		super();
	}

	public JsonFormaterException(String message) {
		super(message);
	}

	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}

	public JsonFormaterException(Throwable cause) {
		super(cause);
	}
}
