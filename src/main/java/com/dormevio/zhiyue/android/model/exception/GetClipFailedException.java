/*
 * A checked exception whose four constructors only pass the message and cause to Exception, so
 * callers must catch or declare it.
 */
package com.dormevio.zhiyue.android.model.exception;

/**
 * 获取栏目失败
 */
public class GetClipFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public GetClipFailedException() {
		super();
	}

	public GetClipFailedException(String message) {
		super(message);
	}

	public GetClipFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public GetClipFailedException(Throwable cause) {
		super(cause);
	}
}
