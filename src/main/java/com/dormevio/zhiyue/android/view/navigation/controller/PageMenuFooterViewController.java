/*
 * Builds the footer's views in code inside the given ViewGroup: a row of page dots above a bar
 * with the user's avatar and name and a settings label. pageCount and currentPage are pushed in
 * from outside through setPageCount and setCurrentPage, in the grid screen by a
 * PageChangeListener, and each call rebuilds the dots. The user part is read from the
 * application's model when the controller is built and again whenever setUserInfo or
 * onDataSetChanged runs. currentPage can be saved into a Bundle and restored from it under
 * CURRENT_PAGE.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;

/**
 * Footer of a paged menu: a dot for each page with the current one lit, and below it the user
 * (avatar and name; tap: log in, or the user's centre) and the settings entry.
 */
public class PageMenuFooterViewController implements IDataSetChanger, IUserInfo {
	/**
	 * Bundle key kept apart from the pager's CURRENT_ITEM so both fit in the same saved state.
	 */
	static final String CURRENT_PAGE = "FOOTER_CURRENT_PAGE";

	private final ZhiyueApplication application;
	private final MenuAction menuAction;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final Context context;
	private final LinearLayout indicator;
	private final ImageView avatarView;
	private final TextView userView;

	/**
	 * Zero until setPageCount is called; while it is 1 or less no dots are drawn.
	 */
	private int pageCount = 0;
	private int currentPage = 0;

	public PageMenuFooterViewController(ViewGroup footer, ZhiyueApplication application, MenuAction menuAction,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.application = application;
		this.menuAction = menuAction;
		this.imageFetcher = imageFetcher;
		this.context = footer.getContext();

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// The one edge dimension serves as the bar's padding, the name's side padding and the
		// dots' margins.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
		bar.setPadding(padding, padding, padding, padding);

		// Shared by avatar and name; it checks anonymity at tap time, so a login after the footer
		// was built is honoured.
		View.OnClickListener userClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PageMenuFooterViewController.this.application.getZhiyueModel().isUserAnonymous()) {
					PageMenuFooterViewController.this.menuAction.gotoLogin();
				} else {
					PageMenuFooterViewController.this.menuAction.gotoShowVipInfo(null);
				}
			}
		};
		// The avatar is four dot sizes square; setUserInfo reads this width back to request an
		// image of that size.
		int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size) * 4;
		avatarView = new ImageView(context);
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		avatarView.setOnClickListener(userClick);
		bar.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
		userView = new TextView(context);
		userView.setPadding(padding, 0, padding, 0);
		userView.setOnClickListener(userClick);
		// Zero width with weight 1 makes the name fill the space between avatar and settings,
		// pushing the settings label to the right end.
		bar.addView(userView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView settingView = new TextView(context);
		settingView.setText("设置");
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageMenuFooterViewController.this.menuAction.gotoSetting();
			}
		});
		bar.addView(settingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Each controller adds its own root, so building two controllers on one footer would show
		// two footers.
		footer.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Filled at once so the footer is not blank before the first change arrives.
		setUserInfo();
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		// Keeps currentPage in range: current page 3 with a new count of 2 becomes 1, and a count
		// of 0 gives 0.
		if (currentPage >= pageCount) {
			currentPage = Math.max(0, pageCount - 1);
		}
		resetIndicator();
	}

	/**
	 * No range check here; a page at or past pageCount simply lights no dot.
	 */
	public void setCurrentPage(int page) {
		currentPage = page;
		resetIndicator();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * A single page needs no dots.
	 */
	private void resetIndicator() {
		// All dots are rebuilt on each call, so the focused drawable always follows currentPage.
		indicator.removeAllViews();
		if (pageCount <= 1) {
			return;
		}
		int size = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
		int edge = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Each dot has a left, top and bottom margin but no right one.
			lp.setMargins(edge, edge, 0, edge);
			dot.setBackgroundResource(i == currentPage ? R.drawable.indicator_district_menu_pager_focus
					: R.drawable.indicator_district_menu_pager_normal);
			indicator.addView(dot, lp);
		}
	}

	@Override
	public void setUserInfo() {
		User user = application.getZhiyueModel().getUser();
		// A null or anonymous user shows the login label without an avatar; a named user without
		// an avatar also hides the avatar.
		if (user == null || user.isAnonymous()) {
			userView.setText("登录");
			avatarView.setVisibility(View.GONE);
		} else {
			userView.setText(user.getName());
			if (StringUtils.isNotBlank(user.getAvatar())) {
				// The width in pixels set at construction is used for both sides of the requested
				// image.
				int size = avatarView.getLayoutParams().width;
				avatarView.setVisibility(View.VISIBLE);
				imageFetcher.loadImage(ZhiyueUrl.genImageUrl0(user.getAvatar(), size, size), avatarView);
			} else {
				avatarView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * New columns come with a new start-up, which may carry another user.
	 */
	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		setUserInfo();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putInt(CURRENT_PAGE, currentPage);
		}
	}

	public void resetCurrentPage(Bundle savedInstanceState) {
		// Goes through setCurrentPage so the dots redraw; a missing key falls back to page 0.
		if (savedInstanceState != null) {
			setCurrentPage(savedInstanceState.getInt(CURRENT_PAGE, 0));
		}
	}
}
