/*
 * Base activity for menu screens that builds the menu's actions, loads the app's clip list and
 * pushes every new list to registered IDataSetChanger listeners. onAbstractCreate runs the whole
 * start-up in a fixed order: layout, portrait lock, initData, background, the subclass's view
 * controller, then the meta-driven jump and clip loading. A user change, seen on resume or after
 * the VIP centre returns 1, refreshes the IUserInfo listeners when a user exists and re-sends the
 * cached clips. Login screens started by MenuAction or the vendor check callback report back
 * through onActivityResult, keyed by the request codes below.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoAutoSaveActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.ClipNavigarotImp;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.navigation.utils.GotoArticleImp;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;

public abstract class AbstractMenuActivity extends FrameActivityBase {
	private static final String TAG = "AbstractMenuActivity";
	/**
	 * These request codes are handed to MenuAction and AttachedVenderCheckCallback, and
	 * onActivityResult routes results by them, so every value must stay distinct.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
	private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;

	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;

	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	private static final int REQUEST_FOR_CONTRIB_FLAG = 8;
	private static final int REQUEST_LOGIN_FOR_ORDER = 9;
	private static final int REQUEST_LOGIN_FOR_SHAREAPP = 10;

	protected ZhiyueApplication application;
	protected MainMeta metaData;
	protected MenuAction menuAction;
	protected ZhiyueScopedImageFetcher scopedImageFetcher;
	private Bitmap bgGroundBitMap;
	/**
	 * Receivers of each clip list, called in the order they were added; the same changer added
	 * twice is called twice.
	 */
	private Collection<IDataSetChanger> changers = new LinkedList<IDataSetChanger>();

	private Collection<IUserInfo> userInfos = new LinkedList<IUserInfo>();

	/**
	 * Must run before anything reads application, menuAction, cvc or scopedImageFetcher;
	 * onAbstractCreate calls it right after the layout is set.
	 */
	protected void initData() {
		application = (ZhiyueApplication) getApplication();
		menuAction = new MenuAction(this, new Reloader(this),
				REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
				REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
				REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
				REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG,
				REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);

		// REQUEST_FOR_VIPCENTER_FLAG is given to both MenuAction and this callback, so a
		// VIP-centre result from either path lands in the same branch of onActivityResult.
		cvc = new AttachedVenderCheckCallback(this, REQUEST_LOGIN_FOR_CHAT_FLAG,
				REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);
		scopedImageFetcher = application.createScopedImageFetcher();
	}

	protected abstract void initViewController(Bundle savedInstanceState);

	/**
	 * Calls super.onCreate itself. setContentView comes first because setBackGround looks up
	 * nav_grid_bg. initViewController runs before any clip load starts, so changers it adds are in
	 * place when the first list arrives.
	 */
	protected void onAbstractCreate(Bundle savedInstanceState, int sourceId) {
		super.onCreate(savedInstanceState);
		setContentView(sourceId);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initData();
		application.checkNewVersion(this);
		setBackGround();
		initViewController(savedInstanceState);

		metaData = MainActivityFactory.readMeta(this, savedInstanceState,
				application);

		MainAttatchedEventController eventController = new MainAttatchedEventController(
				metaData, this, new GotoArticleImp(
						AbstractMenuActivity.this.getActivity()),
				new ClipNavigarotImp(
						(ZhiyueApplication) AbstractMenuActivity.this
								.getApplication(), menuAction), cvc);
		eventController.tryJump();
		ClipMetaList clips = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getAppClips();
		// A full reload runs only when the model has no cached clips; tryUpdateAppClips is still
		// called either way.
		if (clips == null) {
			reloadAppClipsPage();
		}
		tryUpdateAppClips();

		// Clears the first-launch flag so later starts no longer count as the first time.
		if (((ZhiyueApplication) getApplication()).isFirstTime()) {
			((ZhiyueApplication) getApplication()).setUsed();
		}
		application.startNewMessageChecker();
	}

	/**
	 * 增加数据集变更器
	 * 
	 * @param changer
	 */
	public void addChanger(IDataSetChanger changer) {
		changers.add(changer);
	}

	public void addUserInfo(IUserInfo userInfo) {
		userInfos.add(userInfo);
	}

	@Override
	protected void onDestroy() {
		ViewGroup navpager = (ViewGroup) findViewById(R.id.nav_grid_pager);
		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		ViewGroup header = (ViewGroup) findViewById(R.id.header);
		// Image children of the pager, footer and header are recycled before super.onDestroy,
		// while the views can still be found.
		ImageWorker.recycleImageViewChilds(navpager);
		ImageWorker.recycleImageViewChilds(footer);
		ImageWorker.recycleImageViewChilds(header);

		if (bgGroundBitMap != null && !bgGroundBitMap.isRecycled()) {
			bgGroundBitMap.recycle();
		}
		// cancel(true) also interrupts the loader's worker thread if it is still running.
		if (appClipsLoaderTask != null && !appClipsLoaderTask.isCancelled()) {
			appClipsLoaderTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Unknown request codes, and any result code a branch does not test for, fall through with
		// nothing done.
		if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			ChattingActivityFactory.onBindSnsActivityResult(this, resultCode,
					menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH) {
			PublishActivity.onBindSnsActivityResult(this, resultCode,
					menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO) {
			TougaoAutoSaveActivity.onBindSnsActivityResult(this, resultCode,
					menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_ORDER) {
			// RESULT_CODE_LOGIN means the login succeeded; any other code leaves the user on the menu.
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				OrderDetailEditActivity.start(getActivity(), null, 0);

			}
		} else if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG) {
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				cvc.onNotAnonymous(null);
			}
		} else if (requestCode == REQUEST_FOR_VIPCENTER_FLAG) {
			// Only result code 1 from the VIP centre triggers a refresh; other codes leave the
			// menu as it is.
			if (resultCode == 1) {
				updateIfUserChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final ZhiyueApplication application = (ZhiyueApplication) this
				.getApplication();
		// The application-wide flag is consumed here: it is cleared after the refresh so the next
		// resume does not repeat it.
		if (application.isUserChanged()) {
			updateIfUserChanged();
			application.clearUserChanged();
		}
	}

	/**
	 * IUserInfo listeners run only when a user exists, but the changers always get the model's
	 * current clip list.
	 */
	private void updateIfUserChanged() {
		User user = application.getZhiyueModel().getUser();
		if (user != null) {
			setUserInfo();
		}
		ClipMetaList clips = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getAppClips();
		onDataSetChanged(clips);
	}

	private void setUserInfo() {
		for (IUserInfo ui : userInfos) {
			ui.setUserInfo();
		}
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit notice; 0 until the first
	 * press.
	 */
	long tmpTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the application finishes on back, the default key handling is used; otherwise a
		// double back press is needed to leave.
		if (application.finishOnBack()) {
			return super.onKeyDown(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				long nowTime = System.currentTimeMillis();
				// Example: a press at 10000 ms finds 10000 - 0 > 2000, so it shows the notice and
				// stores 10000. A press at 11500 gives 1500, not over 2000, so doubleBack runs. A
				// press at 12500 instead gives 2500, so the notice shows again.
				if (nowTime - tmpTime > 2000) {
					Notice.notifyReadyToExit(this);
					tmpTime = nowTime;
				} else {
					((ZhiyueApplication) getApplication()).doubleBack();
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
			// The back press is consumed in both cases, so the activity is not closed by the
			// default handler.
			return true;
		}
	}

	private AppClipsLoader appClipsLoaderTask;
	private AttachedVenderCheckCallback cvc;

	protected void reloadAppClipsPage() {
		final ZhiyueApplication application = (ZhiyueApplication) this
				.getApplication();

		// Any earlier load is cancelled, so at most one loader started here is running at a time.
		if (appClipsLoaderTask != null) {
			appClipsLoaderTask.cancel(true);
		}
		Log.d(TAG,
				"reloadAppClipsPage() "
						+ ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		// Loads with LOCAL_FIRST, passing the application's isNav and isFixNav flags and false for
		// the last option; the callback passes the result to reloadAppClipsPageHandle.
		appClipsLoaderTask = new AppClipsLoader(
				application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
				application.isNav(),
				application.isFixNav(), false)
				.setCallback(new AppClipsLoader.Callback() {

					@Override
					public void handle(Exception ze, ClipMetaList clips) {
						reloadAppClipsPageHandle(ze, clips);
					}
				});
		Void[] params = new Void[] {};
		// Both paths run the task with an empty parameter array; an AsyncTask goes through the NBS
		// instrumentation wrapper.
		if (!(appClipsLoaderTask instanceof AsyncTask)) {
			appClipsLoaderTask.execute(params);
		} else {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) appClipsLoaderTask,
					params);
		}
	}

	/**
	 * A success that brings a list notifies the changers. An error is traced and shown with a
	 * network-specific or a general notice. A null error with null clips does nothing.
	 */
	protected void reloadAppClipsPageHandle(Exception ze, ClipMetaList clips) {
		if (ze == null && clips != null) {
			onDataSetChanged(clips);
		} else if (ze != null) {
			if (ze instanceof NetworkUnusableException) {
				ZhiyueEventTrace.startException(AbstractMenuActivity.this
						.getActivity(),
						"Menu getAppClips - " + ze.getMessage());
				Notice.notifyNetWorkUnusable(AbstractMenuActivity.this
						.getActivity());
			} else {
				ZhiyueEventTrace.startException(AbstractMenuActivity.this
						.getActivity(),
						"Menu getAppClips - " + ze.getMessage());
				Notice.notifyGetAppclipsFailed(AbstractMenuActivity.this
						.getActivity());
			}
		}
	}

	protected void tryUpdateAppClips() {
		final ZhiyueApplication application = (ZhiyueApplication) this
				.getApplication();
		// The background check is scheduled only when app start-up did not succeed. new Handler()
		// binds to the calling thread's looper, and the check starts one second later.
		if (!application.isAppStartupSuccess()) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					// This AsyncTask is the project's class under utils.bitmap, not
					// android.os.AsyncTask, and it is started with its own execute rather than the
					// instrumentation wrapper.
					new com.dormevio.zhiyue.android.utils.bitmap.AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							Log.d(TAG, "tryUpdateAppClips");

							return application
									.getZhiyueModel()
									.checkAndUpdateAppClips(
											((ZhiyueApplication) AbstractMenuActivity.this
													.getApplication()).isNav(),
											((ZhiyueApplication) AbstractMenuActivity.this
													.getApplication())
													.isFixNav());
						}

						@Override
						protected void onPostExecute(Boolean b) {
							// true means the model's clips changed. The fresh list is read back
							// from the model and sent to the changers only if it is not null.
							if (b == true) {
								Log.d(TAG, "appclips changed");
								ClipMetaList clips = ((ZhiyueApplication) AbstractMenuActivity.this
										.getApplication()).getZhiyueModel()
										.getAppClips();
								if (clips != null) {
									Log.d(TAG, "appclips refresh");
									onDataSetChanged(clips);
								}
							} else {
								Log.d(TAG, "appclips not changed");
							}
						};
					}.execute();
				}
			}, 1 * 1000);
		}
	}

	private void onDataSetChanged(ClipMetaList clips) {
		for (IDataSetChanger changer : changers) {
			changer.onDataSetChanged(clips);
		}
	}

	/**
	 * Decodes the bundled background asset and keeps the bitmap so onDestroy can recycle it. Any
	 * failure to open or decode is swallowed: the bitmap stays null, the view is left untouched
	 * and only a log line is written. The stream is closed in finally whether or not decoding
	 * worked.
	 */
	protected void setBackGround() {
		ImageView v = (ImageView) findViewById(R.id.nav_grid_bg);
		InputStream is = null;
		try {
			is = getAssets().open("raw/nav_grid_bg.png");
			bgGroundBitMap = ImageResizer.decodeStream(is);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		if (bgGroundBitMap != null) {
			v.setImageBitmap(bgGroundBitMap);
		} else {
			Log.d(TAG, "load bgground failed");
		}
	}

}
