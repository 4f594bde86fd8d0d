/*
 * Builds the left sliding navigation menu for an activity and keeps it filled with the current
 * user and the app's clip list. The constructor creates the menu view and an adapter with an empty
 * list. It then calls loadData, which fills both from the model or from two async tasks, and
 * finally configures and attaches the sliding menu. A refresh can be requested through a flag kept
 * both here and on the application; opening the menu checks either copy, reloads items and user
 * header, and clears both. navigate opens the menu once on first use and closes it after a delay.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpException;

public class MainMenuController {

	static final String TAG = "MainMenuController";

	ZhiyueModel zhiyueModel;
	ZhiyueApplication application;

	private MenuView menuView;
	private SlidingMenu slidingMenu;
	private Activity context;
	private MenuAction menuAction;
	MainMenuAdapter mainMenuAdapter;

	private VendorQueryTask vendorQueryTask;

	private AppClipsLoader getMenuItemsTask;

	/**
	 * Local refresh flag. isNeedRefreshMenu ORs it with the application-wide flag, so a refresh
	 * requested through either copy is honored on the next menu open.
	 */
	private volatile AtomicBoolean needRefreshMenu = new AtomicBoolean(false);

	/**
	 * Monitor that makes the first-use check and application.setUsed() in navigate's delayed
	 * runnable happen as one step.
	 */
	Object navigateLock = new Object();

	public MainMenuController(Activity context, SlidingMenu slidingMenu,
			MenuAction menuAction, boolean hasHeader, boolean hasFooter,
			boolean appHeader) {
		this.context = context;
		this.menuAction = menuAction;
		this.application = (ZhiyueApplication) context.getApplicationContext();
		this.zhiyueModel = ((ZhiyueApplication) context.getApplicationContext())
				.getZhiyueModel();
		this.slidingMenu = slidingMenu;

		this.menuView = new MenuView(context, hasHeader, hasFooter, appHeader);

		// 动态栏目列表适配器
		mainMenuAdapter = new MainMenuAdapter(context,
				new ArrayList<>(0), menuView, menuAction, this);

		// The adapter must be attached before loadData, because setDynamicMenuItems and the loader
		// callback write clip data into it.
		menuView.setMainMenuAdapter(mainMenuAdapter);
		loadData();
		initSlidingMenu();
	}

	private void initSlidingMenu() {
		// configure the SlidingMenu
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow_sliding);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(context, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(menuView);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				if (menuView == null)
					return;

				// Both flags are cleared only after the reload, so a request made while the menu
				// was closed causes one reload on the next open.
				if (isNeedRefreshMenu()) {
					Log.d(TAG, "isNeedRefreshMenu() = " + isNeedRefreshMenu());
					refreshMenuItem();
					setNeedRefreshMenu(false);
				}
			}
		});
		delayRefreshMenu();
	}

	/**
	 * Returns true only when the menu was showing and a toggle was issued to close it; returns
	 * false when nothing was done, including when slidingMenu is null.
	 */
	public boolean closeMenu() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return true;
		} else {
			return false;
		}
	}

	public void toggleMenu() {
		if (slidingMenu != null) {
			slidingMenu.toggle();
		}
	}

	/**
	 * 更新动态栏目列表
	 */
	private void setDynamicMenuItems() {
		Log.d(TAG, "setDynamicMenuItems()");

		ClipMetaList items = zhiyueModel.getAppClips();

		mainMenuAdapter.resetClipMetas(items);
	}

	/**
	 * 刷新菜单数据
	 */
	public void refreshMenuItem() {
		setDynamicMenuItems();
		updateUserInfo();
	}

	/**
	 * @return 匿名为true
	 */
	private boolean isUserAnonymous() {
		return zhiyueModel.isUserAnonymous();
	}

	/**
	 * Rebinds the header on every call: sets the user, reinstalls the three click listeners, and
	 * shows the publish entry only for a non-null, non-anonymous admin. The user-item listener
	 * checks anonymity at click time, not at bind time.
	 */
	public void updateUserInfo() {

		User user = zhiyueModel.getUser();

		menuView.setUserInfo(user);
		menuView.setUserItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUserAnonymous()) {
					menuAction.gotoLogin();
				} else {
					menuAction.gotoShowVipInfo(null);
				}
			}
		});
		menuView.setSettingsClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuAction.gotoSetting();
			}
		});
		menuView.setNewPostClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuAction.gotoPublish();
			}
		});

		menuView.setPublishVisible(user != null && !user.isAnonymous()
				&& user.isAdmin());
	}

	/**
	 * The header is bound first even when the user is null. If there is no user, a VendorQueryTask
	 * is run and the header is rebound on success only if a user then exists. Clips already in the
	 * model are shown at once; otherwise a local-first loader is started.
	 */
	private void loadData() {

		updateUserInfo();

		if (zhiyueModel.getUser() == null) {
			vendorQueryTask = new VendorQueryTask(context);
			vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
				@Override
				public void success() {
					if (zhiyueModel.getUser() != null) {
						updateUserInfo();
					}
				}
			});
			vendorQueryTask.execute();
		}

		if (zhiyueModel.getAppClips() != null) {
			setDynamicMenuItems();
		} else {
			// Cancels a loader left from an earlier call before the reference is replaced.
			if (getMenuItemsTask != null) {
				getMenuItemsTask.cancel(true);
			}
			getMenuItemsTask = new AppClipsLoader(zhiyueModel,
					ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
					application.isNav(), application.isFixNav(), false);
			getMenuItemsTask.setCallback(new AppClipsLoader.Callback() {
				@Override
				public void handle(Exception exception, ClipMetaList restObj) {
					// On success the adapter is refilled from the model rather than from restObj.
					// Network and HTTP failures show the network-unusable notice, other exceptions
					// show the clip-load failure notice, and both are traced. A null result with
					// no exception does nothing.
					if (exception == null && restObj != null) {
						setDynamicMenuItems();
					} else if (exception != null) {
						if (exception instanceof NetworkUnusableException
								|| exception instanceof HttpException) {
							ZhiyueEventTrace.startException(
									MainMenuController.this.context, "Menu getAppClips - " + exception.getMessage());
							Notice.notifyNetWorkUnusable(MainMenuController.this.context);
						} else {
							ZhiyueEventTrace.startException(
									MainMenuController.this.context, "Menu getAppClips - " + exception.getMessage());
							Notice.notifyGetAppclipsFailed(MainMenuController.this.context);
						}
					}
				}
			});
			getMenuItemsTask.execute();
		}
	}

	/**
	 * Skips the retry once startup has succeeded. Otherwise it reloads items and user header a
	 * single time, 1000 ms later, through a Handler bound to the calling thread's Looper.
	 */
	private void delayRefreshMenu() {
		if (application.isAppStartupSuccess()) {
			return;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshMenuItem();
			}
		}, 1000);
	}

	final void setNeedRefreshMenu(boolean needRefresh) {
		Log.d(TAG, "setNeedRefreshMenu = " + needRefresh);
		this.needRefreshMenu.set(needRefresh);
		application.setNeedRefreshMainMenu(needRefresh);
	}

	public boolean isNeedRefreshMenu() {
		Log.d(TAG, "needRefreshMenu.get() = " + needRefreshMenu.get());
		Log.d(TAG,
				"application.needRefreshMainMenu() = "
						+ application.needRefreshMainMenu());
		return needRefreshMenu.get() || application.needRefreshMainMenu();
	}

	/**
	 *
	 * @param delaySecond
	 *            首次使用则开启一次菜单导航，间隔几秒
	 * @param showSecond
	 *            显示菜单导航的时间，多少秒后隐藏
	 */
	public void navigate(final int delaySecond, final int showSecond) {
		// The first-use check is repeated inside the delayed runnable under navigateLock, so two
		// pending calls open the menu only once. The first one to run calls setUsed, and the other
		// then sees isFirstTime as false. Example: navigate(2, 3) opens the menu 2000 ms after the
		// call and closes it 3000 ms after opening.
		if (!application.isFirstTime()) {
			return;
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				synchronized (navigateLock) {
					if (application.isFirstTime()) {
						toggleMenu();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								closeMenu();
							}
						}, showSecond * 1000);
						application.setUsed();
					}
				}
			}
		}, delaySecond * 1000);
	}
}
