package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * Shows the count on a BadgeView, hidden while it is zero.
 */
public class BadgeRefresher implements BadgeRefreshable {
	private final BadgeView badgeView;

	public BadgeRefresher(BadgeView badgeView) {
		this.badgeView = badgeView;
	}

	@Override
	public void refresh(int count) {
		// The text is set even when the badge is hidden, so a later show never displays a stale
		// number.
		badgeView.setText(ViewUtils.badgeNumberBuilder(count));
		// Negative counts hide the badge just as zero does.
		if (count > 0) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}
}
