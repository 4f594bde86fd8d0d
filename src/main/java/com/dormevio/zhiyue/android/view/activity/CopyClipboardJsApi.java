/*
 * Handles the copyClipboard JS call: the first parameter is put on the system clipboard as plain
 * text, and a "copied" notice is shown.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dormevio.zhiyue.android.utils.Notice;

/**
 * copyClipboard/&lt;text&gt;: puts the text on the clipboard.
 */
public class CopyClipboardJsApi extends JsApi {

	public CopyClipboardJsApi(Activity context) {
		super(context);
	}

	@Override
	protected String getName() {
		return "copyClipboard";
	}

	@Override
	public void doJsApi() {
		String text = getParam(0);
		// Only a missing parameter is skipped; an empty string is still copied and the notice
		// shown.
		if (text == null) {
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		Notice.notice(context, "已复制");
	}
}
