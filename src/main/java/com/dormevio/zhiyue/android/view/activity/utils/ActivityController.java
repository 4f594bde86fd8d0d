/*
 * Base for screen logic that runs outside its host Activity. Subclasses fill in the abstract
 * lifecycle methods, which the host calls, and they look views up through findViewById. The same
 * code therefore works whether the controller owns the whole activity or one page's root view. The
 * flags for closing, slide-back and visibility are kept per controller, and each defaults to true.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * 界面控制器：把一个界面的逻辑放在宿主 Activity 之外，既可独占一个 Activity（root 为 null），
 * 也可作为固定导航中的一页（root 为该页的根视图）。宿主负责转发生命周期。
 */
public abstract class ActivityController {

	protected final Activity activity;
	protected final View root;
	protected final ZhiyueApplication application;

	private boolean needFinish = true;
	private boolean needSlideMenu = true;
	private boolean visible = true;

	public ActivityController(Activity activity, View root) {
		this.activity = activity;
		this.root = root;
		// The application is cast to ZhiyueApplication here, so a host whose Application is
		// another class fails at construction with ClassCastException.
		this.application = (ZhiyueApplication) activity.getApplication();
	}

	public Activity getActivity() {
		return activity;
	}

	public View getRoot() {
		return root;
	}

	/**
	 * When there is a root, only the root is searched, so a page cannot find the views of sibling
	 * pages in the same activity. With no root, the whole activity window is searched.
	 */
	public View findViewById(int id) {
		if (root != null) {
			return root.findViewById(id);
		}
		return activity.findViewById(id);
	}

	public Application getApplication() {
		return activity.getApplication();
	}

	public Context getApplicationContext() {
		return activity.getApplicationContext();
	}

	public Resources getResources() {
		return activity.getResources();
	}

	public String getString(int resId) {
		return activity.getString(resId);
	}

	public Intent getIntent() {
		return activity.getIntent();
	}

	protected void notice(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	protected void notice(int res) {
		Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
	}

	protected boolean userAnonymous() {
		return ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().isUserAnonymous();
	}

	/**
	 * 关闭按钮是否关闭宿主 Activity；作为固定导航的一页时为 false
	 */
	public boolean isNeedFinish() {
		return needFinish;
	}

	public void setNeedFinish(boolean needFinish) {
		this.needFinish = needFinish;
	}

	/**
	 * 是否给宿主挂侧滑返回；作为固定导航的一页时为 false
	 */
	public boolean isNeedSlideMenu() {
		return needSlideMenu;
	}

	public void setNeedSlideMenu(boolean needSlideMenu) {
		this.needSlideMenu = needSlideMenu;
	}

	public boolean getVisible() {
		return visible;
	}

	/**
	 * The flag is always stored, but only a page with a root is actually shown or hidden. GONE
	 * rather than INVISIBLE means a hidden page takes no layout space.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (root != null) {
			root.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 进入本页前的检查（如是否已登录）；不通过时不显示本页
	 */
	public boolean checkin() {
		return true;
	}

	public abstract boolean isCreated();

	/**
	 * @return false 表示创建失败，宿主应关闭
	 */
	public boolean onCreate(Bundle savedInstanceState, Object args) {
		return true;
	}

	public abstract void onResume(Object args, boolean skipCreate);

	public void onPause() {
	}

	public abstract void onDestroy();

	public abstract void onSaveInstanceState(Bundle outState);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void finish();

	/**
	 * 重新回到本页（已显示时再次点中）
	 */
	public void onReEntry() {
	}

	/**
	 * @return true 表示按键已被本页消费
	 */
	public boolean onKeyDownChild(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Hosts call this method, and subclasses override onKeyDownChild instead. The default returns
	 * false, so the key goes on to the host.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onKeyDownChild(keyCode, event);
	}
}
