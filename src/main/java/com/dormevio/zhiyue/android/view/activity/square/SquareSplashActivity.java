/*
 * Splash screen that switches the running application to the app id carried in the intent.
 * onCreate resets the application to that id before the base setup runs. init then hides the hint,
 * watermark and login button, shows loading, and starts a SplashInitTask together with a
 * delayed-start timer, once only. When the task reports back, the model must hold a build param, a
 * clip list and a user; if any is missing the screen shows a notice and closes, and otherwise it
 * sets the watermark and finishes through tryEnter.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.SplashActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;

public class SquareSplashActivity extends SplashActivityBase {
	private static final String TAG = "SquareSplashActivity";

	SplashInitTask splashInitTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without an app id there is nothing to switch to, so the activity closes; super.onCreate
		// is still called, as Android requires, and init and showAd then do nothing.
		String appId = SquareSplashActivityFactory.getAppId(getIntent());
		if (StringUtils.isBlank(appId)) {
			finish();
			super.onCreate(savedInstanceState);
		} else {
			application = (ZhiyueApplication) getApplication();
			// reset2App runs before super.onCreate, so the base class's creation work already sees
			// the switched app.
			application.reset2App(appId, application.getDefaultAppId());
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	public boolean onKeyDownImpl(int keyCode, KeyEvent event) {
		// Only the down press of the back key is consumed, and it just closes the screen; every
		// other key returns false.
		boolean isProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				isProcessed = true;
			}
		}
		return isProcessed;
	}

	@Override
	protected void setDelayFinishSplash() {
		// Waits MIN_SPLASH_WAIT_MILLISECOND off the main thread and then calls onAppStart(false);
		// an interrupted sleep skips onAppStart.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(MIN_SPLASH_WAIT_MILLISECOND);
					onAppStart(false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	@Override
	protected void showAd() {
		// Matches onCreate: with no app id the screen is already finishing, so no ad is shown.
		if (StringUtils.isNotBlank(SquareSplashActivityFactory.getAppId(getIntent()))) {
			super.showAd();
		}
	}

	@Override
	protected void init() {
		super.init();
		// The check comes after super.init, so the base setup always runs even when the screen is
		// about to close.
		if (StringUtils.isBlank(SquareSplashActivityFactory.getAppId(getIntent()))) {
			return;
		}

		findViewById(R.id.hint).setVisibility(View.GONE);
		findViewById(R.id.watermark).setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);

		showLoading();

		// Checking for null keeps a second call to init from starting another task and another
		// timer.
		if (splashInitTask == null) { // 只执行一次
			Log.d(TAG, "start SplashInitTask");
			splashInitTask = new SplashInitTask(getActivity(), application).setCallback(new SplashInitTask.Callback() {

				@Override
				public void doInBackgroundOnStartupSuccess() {
				}

				@Override
				public void doInBackgroundOnStartupFailed() {
					// On a failed startup, the build param and app clips are loaded from local
					// storage as a fallback; any exception here is only printed.
					try {
						Log.d(TAG, "SplashInitTask failed");
						application.getZhiyueModel().loadBuildParam(ContentProviderTemplateMethod.ExcuteType.LOCAL);
						LocalAppClipLoader loader = new LocalAppClipLoader(application);
						loader.syncLoad();

						application.getZhiyueModel().getLocalBuildParam();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void doInBackgroundBeforeAppStartup() {
				}

				@Override
				public void handle(SplashInitTask.Result result) {
					Log.d(TAG, "SplashInitTask handler");
					final BuildParam buildParam = application.getZhiyueModel().getBuildParam();
					final ClipMetaList clipMetaList = application.getZhiyueModel().getAppClips();
					final User user = application.getZhiyueModel().getUser();
					// All three model values are required; if any one is null, the switch is
					// abandoned.
					if (buildParam == null || clipMetaList == null || user == null) {
						hideLoading();
						notice("加载数据失败，请重试");
						finish();
						Log.d(TAG, "SplashInitTask handler failed");
					} else {
						initWatermark();
						tryEnter();
					}

				}
			});

			splashInitTask.execute();
			setDelayFinishSplash();
		}
	}

	private static String getBackgroundImageUrl(BuildParam param) {
		String url = param.getSplash() == null ? param.getCover5() : param.getSplash();
		return ZhiyueUrl.genImageUrl0(url);
	}

	@Override
	protected void tryEnter() {
		Log.d(TAG, "tryEnter");
		// Entering here means finishing with FINISH_MASK_APPSTARTUP_FINISHED rather than opening
		// another screen.
		finish(FINISH_MASK_APPSTARTUP_FINISHED);
	}

	@Override
	protected boolean isSubMain() {
		return true;
	}
}
