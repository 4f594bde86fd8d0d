/*
 * Runs the app's launch screen: it shows a welcome background, may open a stored splash ad, and
 * then moves on to the main activity once the required steps are done. finish(int) ORs completion
 * bits from app startup, VIP login and the ad screen into finishMask. enterMainImpl starts the
 * main screen, runs the subclass inset step once, and holds back while a region choice is pending.
 * A launch from a push notice or a share draft skips the ad wait and enters at once.
 * downloadSplash prefetches the next ad image and records it in user settings, so later launches
 * can show it.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 *         splash公共类，其他serv splash从本类进行修改
 * 
 */
public abstract class SplashActivityBase extends FrameActivityBase {

	private static final String TAG = "SplashActivityBase";

	protected ZhiyueApplication application;
	protected ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Welcome bitmap owned by this activity; setBackGround and onDestroy recycle it before
	 * dropping it, which frees its pixel memory.
	 */
	protected Bitmap backGround = null;
	/**
	 * Only set and cleared by showLoading and hideLoading; nothing in this class reads it.
	 */
	protected boolean loading = false;

	/**
	 * Equals 0x0001 | 0x0002, so the direct mask is reached either in one call or once a
	 * startup/login bit and the ad bit have both arrived.
	 */
	protected int FINISH_MASK_FINISH_DIRECT = 0x0003;
	protected int FINISH_MASK_APPSTARTUP_TIMEOUT = 0x0001;
	protected int FINISH_MASK_APPSTARTUP_FINISHED = 0x0001;
	protected int FINISH_MASK_LOGIN_FINISHED = 0x0001;
	protected int FINISH_MASK_SHOWAD_FINISHED = 0x0002;

	/**
	 * Accumulated completion bits; it is only ever ORed, never cleared, so each finish call adds
	 * to earlier ones.
	 */
	int finishMask = 0;

	protected static final String RUNNED_INSET = "RUNNED_INSET";
	protected static final String WARTING_RESULT = "WARTING_RESULT";

	protected static final int REQUEST_CODE_LOGIN = 1;
	protected static final int REQUEST_CODE_AD = 2;
	protected static final int REQUEST_CODE_REGION = 3;

	/**
	 * When false, the next enterMainImpl runs runInset once before entering main; it is saved
	 * across recreation.
	 */
	protected boolean runnedInset = true;
	/**
	 * While true, enterMainImpl returns without starting main or finishing; the region result
	 * clears it.
	 */
	protected boolean waitResult = false;

	protected View loginButton;

	/** 启动页至少显示的时间 */
	protected static final long MIN_SPLASH_WAIT_MILLISECOND = 3000;

	/**
	 * 子类执行一些插入的操作
	 * 
	 * @return
	 */
	protected boolean runInset() {
		// The default does nothing, and the returned value is not used by enterMainImpl.
		return false;
	}

	protected void enterMainImpl() {

		// The flag is set before runInset is called, so a subclass that re-enters enterMainImpl
		// from runInset does not run the inset a second time.
		if (!runnedInset) {
			runnedInset = true;
			runInset();
		}

		if (waitResult)
			return;

		// The main activity is started only when this splash was still registered and gets removed
		// here, so a second call does not launch main twice; the splash finishes either way.
		if (ActivityManager.getInstance().containAndRemove(this)) {
			String noticeJson = getNoticeJson();
			String draft = getDraft();
			String noticeTag = getNoticeTag();
			MainActivityFactory.supperStart(getActivity(), application, noticeJson, noticeTag, draft, getIntent()
					.getData());
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		finish();
	}

	public void finish(int finishmask) {
		// When an ad is stored, main is entered only when the mask equals 3. Example: startup
		// reports 1, giving mask 1, so the splash waits; the ad result adds 2, giving 1|2 = 3, so
		// main is entered. With no stored ad, any call enters at once.
		finishMask |= finishmask;
		String splash = application.getAppContext().getUserSettings().getStoredSplashName();
		if (StringUtils.isNotBlank(splash)) {
			if (finishMask == FINISH_MASK_FINISH_DIRECT) {
				enterMainImpl();
			}
		} else {
			enterMainImpl();
		}
	}

	// 异步下载资源
	protected void asyncResDownload() {
		downloadSplash();
	}

	/**
	 * 预下载闪屏图片
	 */
	protected void downloadSplash() {
		final AppResource appResource = application.getZhiyueModel().getAppResource();
		if (appResource != null) {
			final String splash = appResource.getSplash();
			if (StringUtils.isBlank(splash)) {
				// A blank splash clears the stored name, so on the next launch finish(int) enters
				// main without waiting for an ad.
				application.getAppContext().getUserSettings().setSplashStoreInfo("", 640, 1136, 4);
			} else {
				DisplayMetrics metrics = application.getSystemManager().getDisplayMetrics();
				// The draw size is fitted to the screen width, so the image URL requests a copy
				// scaled for this device.
				ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(appResource.getSplashWidth(),
						appResource.getSplashHeight(), metrics.widthPixels);
				final String url = ZhiyueUrl.genImageUrl0(splash, drawInfo.imageWidth, drawInfo.imageHeight);
				imageFetcher.loadImageToLocal(url, new ImageWorker.Download2LocalCallback() {
					@Override
					public void handle(boolean success, String url, File localFile) {
						// Settings are updated only after the file is saved locally. A failure
						// requests the same URL again, passing this same callback.
						if (success) {
							application.getAppContext().getUserSettings()
									.setSplashStoreInfo(appResource.getSplash(), appResource.getSplashWidth(),
											appResource.getSplashHeight(), appResource.getSplashTime());
						} else {
							imageFetcher.loadImageToLocal(url, this);
						}
					}
				});
			}
		}
	}

	protected void setBackGround() {
		// Any previous bitmap is recycled first, so calling this again does not keep two decoded
		// backgrounds in memory.
		if (backGround != null && (!backGround.isRecycled())) {
			backGround.recycle();
		}
		backGround = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		InputStream stream = null;
		try {
			// The asset copy is tried first; any failure leaves backGround null, and the drawable
			// resource is decoded instead.
			stream = getAssets().open("raw/bg_welcome");
			backGround = ImageResizer.decodeStream(stream);
		} catch (Exception ignore) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		if (backGround == null) {
			backGround = ImageResizer.decodeResource(getResources(), R.drawable.bg_welcome, options);
		} else {
			Log.d(TAG, "read bg_welcom from assets success");
		}

		if (backGround != null) {
			int userFrameHeight = application.getSystemManager().getUserFrameHeight();
			int userFrameWidth = application.getSystemManager().getDisplayMetrics().widthPixels;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// The layout params are sized from the user frame height and screen width, and the
			// helper adjusts them to the bitmap so its head part is shown.
			ImageUtils.setLayoutParamsForCropHead(layoutParams, userFrameWidth, userFrameHeight, backGround);
			((ImageView) getActivity().findViewById(R.id.bg)).setLayoutParams(layoutParams);
			((ImageView) findViewById(R.id.bg)).setImageDrawable(new BitmapDrawable(backGround));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			switch (resultCode) {
			// A successful login counts as the startup bit. A refused login starts the enter flow
			// again, and any other code leaves the splash waiting.
			case VipLoginActivityController.RESULT_CODE_LOGIN:
				finish(FINISH_MASK_LOGIN_FINISHED);
				break;
			case VipLoginActivityController.RESULT_CODE_UNLOGIN:
				tryEnter();
				break;
			default:
				break;
			}
			break;
		case REQUEST_CODE_AD:
			// The ad screen's result of any kind counts as the ad bit, 0x0002.
			finish(FINISH_MASK_SHOWAD_FINISHED);
			break;
		case REQUEST_CODE_REGION:
			// The wait is cleared even when no region comes back, but main is entered only when a
			// region was chosen.
			waitResult = false;
			if (data != null) {
				PortalRegion region = PortalRegionListActivity.getPortalRegionForResult(data);
				if (region != null) {
					// The region is stored only when a user is loaded; entering main does not
					// depend on it.
					if (application.getZhiyueModel().getUser() != null) {
						application.getZhiyueModel().getUser().setRegion(region);
					}
					enterMainImpl();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onKeyDownImpl(keyCode, event);
	}

	public abstract boolean onKeyDownImpl(int keyCode, KeyEvent event);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(RUNNED_INSET, runnedInset);
		outState.putBoolean(WARTING_RESULT, waitResult);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (ZhiyueApplication) getApplication();

		// The activity registry is reset on every creation, so enterMainImpl's containAndRemove
		// check depends on how this splash is registered afterwards.
		ActivityManager.getInstance().reset();

		if (savedInstanceState != null) {
			// The literals match RUNNED_INSET and WARTING_RESULT as written by
			// onSaveInstanceState.
			this.runnedInset = savedInstanceState.getBoolean("RUNNED_INSET", true);
			this.waitResult = savedInstanceState.getBoolean("WARTING_RESULT", false);
		} else {
			// The inset is pending (false) only when regions are enabled and this is not a sub
			// app; every other case marks it as already run.
			this.runnedInset = application.getAppParams().isRegionEnabled() ? (application.isSubApp() ? true : false)
					: true;
			this.waitResult = false;
		}

		setContentView(R.layout.splash);

		application.initPush();

		imageFetcher = application.createScopedImageFetcher();

		loginButton = findViewById(R.id.btn_login);

		String noticeJson = getNoticeJson();
		String draft = getDraft();
		// A notice or a draft means the launch came from a push or a share.
		if (StringUtils.isNotBlank(draft) || StringUtils.isNotBlank(noticeJson)) {
			// 来自分享或者push消息.......
			try {
				ZhiyueModel data = application.getZhiyueModel();

				// Only locally cached user and clip data are checked; if either is missing, or
				// anything throws, the normal init and ad path is used instead.
				data.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(), application.isFixNav());

				if (data.getUser() == null || data.getUserId() == null) {
					// 离线信息交由首页进行处理
					init();
					showAd();
					return;
				}

				if (data.getAppClips() == null) {
					data.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(), application.isFixNav());
				}

				if (data.getAppClips() == null) {
					// 离线信息交由首页进行处理...
					init();
					showAd();
					return;
				}

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				String noticeType = getNoticeType();
				int idNum = getNoticeId();

				// For order, shop and group-product notices with a nonzero id, only that
				// notification is cancelled; any other notice clears all notifications and the
				// notice history.
				if ((StringUtils.equals(noticeType, NoticeType.ORDER.toString())
						|| StringUtils.equals(noticeType, NoticeType.SHOPER.toString())
						|| StringUtils.equals(noticeType, NoticeType.GROUP_PRODUCT_NOTICE.toString()))
						&& idNum != 0) {
					mNotificationManager.cancel(idNum);
				} else {
					mNotificationManager.cancelAll();
					application.getNoticeServiceImpl().clearHistory();
				}

				// The direct mask makes finishMask 3 at once, so main is entered whether or not an
				// ad is stored.
				finish(FINISH_MASK_FINISH_DIRECT);

				if (StringUtils.isNotBlank(noticeJson)) {
					PushVO pushVO = JsonParser.getValueEx(noticeJson, PushVO.class);
					new UserClickCommiter(application).commitMessageNofity(
							"noticeClick", noticeJson,
							UserClickCommiter.MessageProcessResult.NOTIFICATION_CLICKED);
				}
				return;

			} catch (Exception e) {
				// 离线信息交由首页进行处理
				init();
				showAd();
				return;
			}

		} else {
			// Only a normal launch records the app start log event.
			application.getZhiyueModel().log(LoggerProvider.Type.app, LoggerProvider.Action.start, null, null, null);
		}

		init();

		showAd();
	}

	protected void showAd() {
		final String splash = application.getAppContext().getUserSettings().getStoredSplashName();
		if (StringUtils.isNotBlank(splash)) {
			// 加一个保护延迟
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int showSecond = application.getAppContext().getUserSettings().getStoredSplashTime();
					int width = application.getAppContext().getUserSettings().getStoredSplashWidth();
					int height = application.getAppContext().getUserSettings().getStoredSplashHeight();
					SplashAdActivity.startForResult(getActivity(), splash, width, height, showSecond, REQUEST_CODE_AD);
				}
			}, 1000);
		}
	}

	abstract protected boolean isSubMain();

	protected String getNoticeTag() {
		// This reads the same intent value as getNoticeType.
		return SplashActivityFactory.getNoticeType(getIntent());
	}

	protected String getNoticeJson() {
		return SplashActivityFactory.getNoticeJson(getIntent());
	}

	protected String getNoticeType() {
		return SplashActivityFactory.getNoticeType(getIntent());
	}

	protected int getNoticeId() {
		return SplashActivityFactory.getNoticeId(getIntent());
	}

	protected String getDraft() {
		return SplashActivityFactory.getDraft(getIntent());
	}

	protected void showLoading() {
		this.loading = true;
	}

	protected void hideLoading() {
		this.loading = false;
	}

	protected void init() {
	}

	/**
	 * 设置在经历splash广告后应当怎么执行
	 */
	protected abstract void setDelayFinishSplash();

	/**
	 * 由子类实现 try enter main
	 */
	protected abstract void tryEnter();

	/**
	 * 启动结束（success 为 false 表示等待超时）后离开启动页，可在任意线程调用
	 */
	protected void onAppStart(final boolean success) {
		// The callback may run off the main thread, so the mask update and any activity start are
		// posted to the UI thread. Both outcomes set the same bit, 0x0001.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish(success ? FINISH_MASK_APPSTARTUP_FINISHED : FINISH_MASK_APPSTARTUP_TIMEOUT);
			}
		});
	}

	/**
	 * login
	 */
	protected void checkVipLogic() {
		boolean isVipSystem = application.isVipSystem();
		if (isVipSystem) {
			Log.d(TAG, "vip system");
			// A user already loaded in the model counts as logged in, so the vendor query is
			// skipped.
			if (application.getZhiyueModel().getUser() != null) {
				Log.d(TAG, "vip system is logged in");
				tryEnter();
			} else {
				VendorQueryTask task = new VendorQueryTask(this);
				task.setCallback(new VendorQueryTask.Callback() {
					@Override
					public void success() {
						Log.d(TAG, "VendorQueryTask callbacked");
						if (application.getZhiyueModel().getUser() != null) {
							Log.d(TAG, "vip system is logged in");
							tryEnter();
						} else {
							Log.d(TAG, "vip system not a vip");
							// On first use without a VIP user, a logout task runs before the login
							// prompt appears.
							if (application.isFirstTime()) {
								Log.d(TAG, "vip system first time used");
								// 退出用户登录
								new VipLogout(SplashActivityBase.this.getActivity()).execute();
							} else {
								Log.d(TAG, "vip system, not the first time used");
							}
							hideLoading();
							// The login button, hint and watermark change is the splash's waiting
							// state. Entry then waits for the login screen's result under
							// REQUEST_CODE_LOGIN.
							loginButton.setVisibility(View.VISIBLE);
							findViewById(R.id.hint).setVisibility(View.VISIBLE);
							findViewById(R.id.watermark).setVisibility(View.GONE);
							loginButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN);
								}
							});
						}
					}
				});
				task.execute();
			}
		} else {
			tryEnter();
			Log.d(TAG, "not a vip system");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Image loading resumes here after onPause told the fetcher to end its tasks early.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		// The fetcher's cache is flushed on every pause, so prefetched splash data is kept even if
		// the process is killed afterwards.
		imageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only when it exists and has not been recycled yet.
		if (backGround != null && !backGround.isRecycled()) {
			backGround.recycle();
			backGround = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected void initWatermark() {
		// The watermark's visibility follows the application's setting, and it is set both ways,
		// so a watermark hidden by checkVipLogic can be shown again.
		if (application.needWaterMark()) {
			findViewById(R.id.watermark).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.watermark).setVisibility(View.GONE);
		}
	}
}
