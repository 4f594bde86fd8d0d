/*
 * A checked exception thrown by AppClipManager.queryAppClips when the API returns no list. Its
 * four constructors only pass the message and cause to Exception.
 */
package com.dormevio.zhiyue.android.model.exception;

/**
 * 获取应用栏目失败
 */
public class GetAppClipsFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public GetAppClipsFailedException() {
		super();
	}

	public GetAppClipsFailedException(String message) {
		super(message);
	}

	public GetAppClipsFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public GetAppClipsFailedException(Throwable cause) {
		super(cause);
	}
}
