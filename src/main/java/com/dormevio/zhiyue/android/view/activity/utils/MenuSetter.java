/*
 * Attaches a left SlidingMenu whose behind view is an empty transparent View. Its opened listener
 * finishes the activity, so dragging the content aside closes the screen.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 给非首页的界面挂上侧滑菜单：菜单本身是空的，滑开即关闭当前界面（侧滑返回）。
 */
public class MenuSetter {

	private final Activity activity;

	public MenuSetter(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		// With the default touch mode, a drag may start anywhere on the content, not only at the
		// edge.
		return initSlidingMenu(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * 须在 setContentView 之后调用
	 * 
	 * @param touchModeAbove
	 *            SlidingMenu.TOUCHMODE_*
	 */
	public SlidingMenu initSlidingMenu(int touchModeAbove) {
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(touchModeAbove);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow_sliding);
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT slides the content area rather than the whole window.
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		View behind = new View(activity);
		behind.setBackgroundColor(Color.TRANSPARENT);
		menu.setMenu(behind);
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				activity.finish();
			}
		});
		return menu;
	}
}
