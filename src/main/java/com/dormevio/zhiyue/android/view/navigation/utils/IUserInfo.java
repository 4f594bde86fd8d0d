package com.dormevio.zhiyue.android.view.navigation.utils;

/**
 * A part of a menu screen that shows the current user, redrawn when the user changes.
 */
public interface IUserInfo {
	/**
	 * Takes no argument: implementations read the current user themselves.
	 */
	void setUserInfo();
}
