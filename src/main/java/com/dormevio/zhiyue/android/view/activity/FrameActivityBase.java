/*
 * Base screen adding a swipe-back SlidingMenu and optional location updates on top of
 * ZhiyueActivity. Location runs through one FrameActivityLocationController. It is started and
 * stopped with the activity's resume and pause. It falls back to the app model's last location
 * when disabled.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 带侧滑返回与定位的界面基类
 */
public abstract class FrameActivityBase extends ZhiyueActivity {

	/**
	 * Null until initSlidingMenu is called.
	 */
	protected SlidingMenu menu;

	private FrameActivityLocationController locationController;

	/**
	 * 侧滑返回，整屏可滑；须在 setContentView 之后调用
	 */
	protected void initSlidingMenu() {
		initSlidingMenu(true);
	}

	/**
	 * @param fullScreen
	 *            true 整屏可滑，false 只在屏幕边缘可滑（界面内有横向滑动的控件时）
	 */
	protected void initSlidingMenu(boolean fullScreen) {
		menu = new MenuSetter(this).initSlidingMenu(fullScreen ? SlidingMenu.TOUCHMODE_FULLSCREEN
				: SlidingMenu.TOUCHMODE_MARGIN);
	}

	public Context getThisContext() {
		return this;
	}

	protected void setEnableLocation(boolean enable) {
		setEnableLocation(enable, null);
	}

	/**
	 * 开启后界面可见时持续定位，结果经 callback 通知并可由 getLocation 取得
	 */
	protected void setEnableLocation(boolean enable, FrameActivityLocationController.Callback callback) {
		// Any running controller is stopped and dropped first, so at most one is active; disabling
		// leaves none.
		if (locationController != null) {
			locationController.stop();
			locationController = null;
		}
		if (enable) {
			// Started at once; the later onResume start returns early because the controller is
			// already running.
			locationController = new FrameActivityLocationController(this, callback);
			locationController.start();
		}
	}

	public AMapLocation getLocation() {
		if (locationController != null) {
			return locationController.getLocation();
		}
		// With location disabled, the last location stored in the app model is returned, which may
		// be null.
		return ((ZhiyueApplication) getApplication()).getZhiyueModel().getLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationController != null) {
			locationController.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The controller is only stopped, not dropped, so onResume can start it again.
		if (locationController != null) {
			locationController.stop();
		}
	}
}
