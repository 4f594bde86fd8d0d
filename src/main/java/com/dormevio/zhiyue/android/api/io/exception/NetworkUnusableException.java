/*
 * Checked exception, so callers must catch or declare it; each of the four constructors only
 * forwards its message and cause to Exception.
 */
package com.dormevio.zhiyue.android.api.io.exception;

/**
 * 网络不可用
 */
public class NetworkUnusableException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	public NetworkUnusableException() {
		super();
	}

	public NetworkUnusableException(String message) {
		super(message);
	}

	public NetworkUnusableException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetworkUnusableException(Throwable cause) {
		super(cause);
	}
}
