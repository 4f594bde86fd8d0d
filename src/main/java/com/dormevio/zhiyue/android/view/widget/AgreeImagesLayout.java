/*
 * Rebuilds a horizontal row of round avatar views from image ids, capped at maxCount. It then adds
 * a grey ellipsis when the total is larger than the number shown. addAgreeUsersImages first turns
 * the user objects into their avatar ids and then goes through the same path.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of the users who liked something, in a row: at most maxCount of them, and "…" when
 * more liked it than are shown.
 */
public class AgreeImagesLayout extends LinearLayout {

	public AgreeImagesLayout(Context context) {
		super(context);
		init();
	}

	public AgreeImagesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Converts density-independent pixels to pixels and truncates: 30 dp at density 2.0 is 60
	 * pixels.
	 */
	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * @param avatarIds
	 *            the likers' avatar image ids, newest first
	 * @param total
	 *            how many liked it
	 */
	public void addImages(List<String> avatarIds, int total, int maxCount) {
		// Each call replaces the whole row, so calling again with new data never adds to the old
		// avatars.
		removeAllViews();
		int shown = 0;
		if (avatarIds != null) {
			int size = dip(30);
			for (String avatarId : avatarIds) {
				// A maxCount of zero or less shows no avatars at all.
				if (shown >= maxCount) {
					break;
				}
				RoundImageView avatar = new RoundImageView(getContext());
				avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams lp = new LayoutParams(size, size);
				lp.rightMargin = dip(5);
				addView(avatar, lp);
				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(avatarId, avatar,
						ImageLoaderZhiyue.getUserAvatarImageOptions());
				shown++;
			}
		}
		// Example: 8 ids, a total of 12 and a maxCount of 5 give five avatars and the ellipsis.
		// When no avatar is shown, the ellipsis is left out whatever the total says.
		if (total > shown && shown > 0) {
			TextView more = new TextView(getContext());
			more.setText("…");
			more.setTextColor(Color.GRAY);
			addView(more);
		}
	}

	public void addAgreeUsersImages(List<AgreeUser> users, int total, int maxCount) {
		List<String> avatarIds = new ArrayList<String>();
		if (users != null) {
			for (AgreeUser user : users) {
				// Null users are skipped, so they use up none of maxCount.
				if (user != null) {
					avatarIds.add(user.getAvatar());
				}
			}
		}
		addImages(avatarIds, total, maxCount);
	}
}
