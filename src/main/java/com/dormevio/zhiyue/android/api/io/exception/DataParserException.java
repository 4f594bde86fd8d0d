/*
 * Checked exception, so callers must catch or declare it; each constructor only forwards its
 * message and cause to Exception.
 */
package com.dormevio.zhiyue.android.api.io.exception;

/**
 * 服务器返回的数据无法解析
 */
public class DataParserException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	public DataParserException() {
		super();
	}

	public DataParserException(String message) {
		super(message);
	}

	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataParserException(Throwable cause) {
		super(cause);
	}
}
