/*
 * Assembles the sliding menu in code as a vertical stack. An optional header holds the app name
 * and an avatar-and-name row, a list fills the remaining height, and an optional footer holds a
 * publish link (hidden until setPublishVisible) and a settings link. The constructor flags decide
 * which parts exist, so every setter checks its view for null and does nothing when that part was
 * not built. List rows come from the adapter given to setMainMenuAdapter, and setSelectedMenu
 * keeps one highlighted MenuItemView at a time.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * The sliding main menu: the user at the top (the app's name above it with appHeader), the
 * columns in between, and "发布" and "设置" at the bottom.
 */
public class MenuView extends LinearLayout {

	private final ListView list;
	/**
	 * userItem, avatar and userName stay null when hasHeader is false; newPost and settings stay
	 * null when hasFooter is false.
	 */
	private View userItem;
	private ImageView avatar;
	private TextView userName;
	private TextView newPost;
	private TextView settings;
	/**
	 * The row highlighted most recently, kept so the next selection can clear it. It is null until
	 * the first call.
	 */
	private MenuItemView selectedMenu;

	public MenuView(Context context, boolean hasHeader, boolean hasFooter, boolean appHeader) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = dip(12);

		if (hasHeader) {
			if (appHeader) {
				TextView appName = new TextView(context);
				// The application context must be a ZhiyueApplication, or this cast throws
				// ClassCastException.
				appName.setText(((ZhiyueApplication) context.getApplicationContext()).getAppChName());
				appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				appName.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				appName.setPadding(pad, pad, pad, 0);
				addView(appName);
			}
			LinearLayout user = new LinearLayout(context);
			user.setOrientation(HORIZONTAL);
			user.setGravity(Gravity.CENTER_VERTICAL);
			user.setPadding(pad, pad, pad, pad);
			avatar = new ImageView(context);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			user.addView(avatar, new LayoutParams(dip(48), dip(48)));
			userName = new TextView(context);
			userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			userName.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			userName.setPadding(pad, 0, 0, 0);
			user.addView(userName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			userItem = user;
			addView(user, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		list = new ListView(context);
		list.setCacheColorHint(Color.TRANSPARENT);
		// A height of 0 with weight 1 makes the list fill whatever the header and footer leave,
		// which keeps the footer at the bottom.
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		if (hasFooter) {
			LinearLayout footer = new LinearLayout(context);
			footer.setOrientation(HORIZONTAL);
			footer.setPadding(pad, pad, pad, pad);
			newPost = new TextView(context);
			newPost.setText("发布");
			newPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			newPost.setVisibility(View.GONE);
			footer.addView(newPost, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			settings = new TextView(context);
			settings.setText("设置");
			settings.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			settings.setGravity(Gravity.RIGHT);
			footer.addView(settings, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setMainMenuAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	/**
	 * No user, or an anonymous one, is asked to log in.
	 */
	public void setUserInfo(User user) {
		// Checking userName alone is enough, because avatar is created in the same branch.
		if (userName == null) {
			return;
		}
		if (user == null || user.isAnonymous()) {
			userName.setText("点击登录");
			avatar.setVisibility(View.GONE);
		} else {
			userName.setText(user.getName());
			// A blank avatar address hides the image instead of loading it, so the row shows the
			// name only.
			if (StringUtils.isNotBlank(user.getAvatar())) {
				avatar.setVisibility(View.VISIBLE);
				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(user.getAvatar(), avatar,
						ImageLoaderZhiyue.getUserAvatarImageOptions());
			} else {
				avatar.setVisibility(View.GONE);
			}
		}
	}

	public void setUserItemClickListener(View.OnClickListener listener) {
		if (userItem != null)
			userItem.setOnClickListener(listener);
	}

	public void setSettingsClickListener(View.OnClickListener listener) {
		if (settings != null)
			settings.setOnClickListener(listener);
	}

	public void setNewPostClickListener(View.OnClickListener listener) {
		if (newPost != null)
			newPost.setOnClickListener(listener);
	}

	public void setPublishVisible(boolean visible) {
		if (newPost != null)
			newPost.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Highlights the row of the column on screen, and only that row.
	 */
	public void setSelectedMenu(MenuItemView item) {
		// The previous row is cleared only when it is a different row, so selecting the same row
		// twice leaves it highlighted. item must not be null, because it is dereferenced below.
		if (selectedMenu != null && selectedMenu != item) {
			selectedMenu.setMenuSelected(false);
		}
		selectedMenu = item;
		item.setMenuSelected(true);
	}
}
