/*
 * Puts plain text on the system clipboard through the platform service.
 */
package com.dormevio.zhiyue.android.system;

import android.content.ClipData;
import android.content.Context;

/**
 * 复制文字到系统剪贴板
 */
public class ClipboardManager {

	final Context context;

	public ClipboardManager(Context context) {
		this.context = context;
	}

	public void copy(String text) {
		// The type is fully qualified because this class shares the platform class's simple name.
		// A null service makes copy do nothing.
		android.content.ClipboardManager cm = (android.content.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}
}
