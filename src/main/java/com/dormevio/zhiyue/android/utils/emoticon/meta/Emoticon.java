/*
 * Immutable pair of the code written into message text and the string drawn in its place,
 * serializable with a fixed version id.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import java.io.Serializable;

/**
 * 一个表情：文字中的代码（如“[微笑]”，发给服务器的就是它）和显示的表情字符
 */
public class Emoticon implements Serializable {

	private static final long serialVersionUID = 1L;

	final String code;
	final String emoji;

	public Emoticon(String code, String emoji) {
		this.code = code;
		this.emoji = emoji;
	}

	public String getCode() {
		return code;
	}

	public String getEmoji() {
		return emoji;
	}
}
