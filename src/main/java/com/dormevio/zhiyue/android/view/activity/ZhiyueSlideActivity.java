/*
 * Gives subclasses a SlidingMenu that MenuSetter builds for this activity.
 */
package com.dormevio.zhiyue.android.view.activity;

import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 可侧滑返回的界面
 */
public abstract class ZhiyueSlideActivity extends ZhiyueActivity {

	/**
	 * Null until initSlidingMenu runs.
	 */
	protected SlidingMenu menu;

	/**
	 * 须在 setContentView 之后调用
	 */
	protected void initSlidingMenu() {
		menu = new MenuSetter(this).initSlidingMenu();
	}
}
