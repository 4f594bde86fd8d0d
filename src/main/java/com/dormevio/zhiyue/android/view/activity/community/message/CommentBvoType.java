package com.dormevio.zhiyue.android.view.activity.community.message;

/**
 * Kind of a comment, by the type code the server sends.
 */
public enum CommentBvoType {
	TEXT(0), // 文字
	VOICE(1); // 语音

	/**
	 * Matches the type field of a comment.
	 */
	private final int code;

	CommentBvoType(int code) {
		this.code = code;
	}

	/**
	 * Unknown codes count as text.
	 */
	public static CommentBvoType getByCode(int code) {
		// Scans both values; any other code falls through to TEXT.
		for (CommentBvoType type : values()) {
			if (type.code == code)
				return type;
		}
		return TEXT;
	}
}
