package com.dormevio.zhiyue.android.view.badge;

import android.view.View;
import android.widget.TextView;

/**
 * A badge drawn by a TextView: the count as its text, shown only while the count is above zero.
 * Subclasses may decide visibility themselves.
 */
public class TextBadgeView implements BadgeBroadcastReceiver.Badge {
	protected final TextView view;

	public TextBadgeView(TextView view) {
		this.view = view;
	}

	@Override
	public void setCount(int count) {
		// Above 99 the text is "99+", e.g. 150 shows "99+". Zero or negative counts still set the
		// text but are hidden.
		view.setText(count > 99 ? "99+" : String.valueOf(count));
		setVisible(count > 0);
	}

	protected void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
