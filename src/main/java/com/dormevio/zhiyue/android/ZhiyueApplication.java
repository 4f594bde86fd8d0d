/*
 * Builds one AppContext per app id in the main process and passes nearly every query to whichever
 * context is current. onCreate checks the process name first. Push-service processes only set
 * inBackGround, and the IM push process also initializes the IM client. The main process sets up
 * image loading and statistics, then the default context through reset2DefaultAppId, then an
 * optional region jump through checkJump, then the third-party SDKs. reset2App selects or creates
 * a context keyed by app id. A context created with a parent makes the getBase* accessors, and
 * some ad, push and SMS settings, read from that parent instead.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import cn.fraudmetrix.android.FMAgent;

import com.amap.api.location.AMapLocation;
import com.baidu.frontia.FrontiaApplication;
import com.dormevio.zhiyue.android.api.io.disk.LocalImageCache;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;
import com.igexin.sdk.PushManager;
import com.zxinsight.Session;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhiyueApplication extends FrontiaApplication {

	private final static String TAG = "ZhiyueApplication";
	/**
	 * The context that nearly all public methods delegate to. It stays null in push-service
	 * processes, where onCreate skips the main-process setup.
	 */
	AppContext appContext;
	/**
	 * Created contexts keyed by app id. reset2App reuses an entry rather than rebuilding it, and
	 * reset2DefaultAppId removes a non-default entry when leaving it.
	 */
	Map<String, AppContext> appContextMap;
	/**
	 * Read from the app string resource. isSubApp compares the current context against it,
	 * ignoring case.
	 */
	String defaultAppId;
	/**
	 * Captured from the default context in reset2DefaultAppId. checkJump, finishOnBack and
	 * needReturnHome read it.
	 */
	AppParams.AppType defaultAppType;
	/**
	 * Set to true in push-service processes; setAppInUse(true, ...) clears it.
	 */
	boolean inBackGround;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// 多个dex分包配置，不然65535报错
		MultiDex.install(this);
	}

	/**
	 * Assigned only in the main-process branch of onCreate, so it remains null in the push
	 * processes; the same holds for application below.
	 */
	public static ZhiyueApplication instance;
	private DataStatistic dataStatistic;

	static ZhiyueApplication application;

	/**
	 * Chooses a cache directory: the folder "cutt" under public external storage when it is
	 * mounted, otherwise the internal cache dir. It makes sure that path is a directory, then
	 * installs the bundled cacerts keystore and points the JSSE trust-store system properties at
	 * it.
	 */
	private void setSystemProperty() {
		String storageState = Environment.getExternalStorageState();
		File f = null;
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			File cacheDir = Environment.getExternalStoragePublicDirectory("cutt");
			f = new File(cacheDir, "com.dormevio.zhiyue.android.app");
		} else {
			f = this.getCacheDir();
		}
		if (f != null) {
			if (!f.exists()) {
				f.mkdirs();
			} else {
				// A plain file sitting on the directory path is deleted so that mkdirs can create
				// the directory in its place.
				if (!f.isDirectory()) {
					f.delete();
					f.mkdirs();
				}
			}

			File cert = new File(this.getFilesDir(), "cacerts");
			// The asset is copied only on the first run; later runs reuse the file already in the
			// files dir.
			if (!cert.exists()) {
				FileUtils.copyFilesFassets(this, "cacerts", cert.getAbsolutePath());
			}
			// The javax.net.ssl trust-store properties make default JSSE trust managers load this
			// keystore instead of the system one.
			System.setProperty("javax.net.ssl.trustStore", cert.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

			Notice.notice(this, cert.getAbsolutePath());
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The same Application class is instantiated in every process of the package, so the
		// process name decides which setup runs.
		String processName = getCurProcessName(this);
		// Push-service processes skip all context setup and only mark themselves as background.
		if (processName != null && (processName.contains(":pushservice") || processName.contains(":bdservice"))) {
			Log.d(TAG, processName);
			inBackGround = true;
		} else if (processName != null && processName.contains("io.rong.push")) {// 融云
			Log.d(TAG, processName);
			inBackGround = true;

			// The IM push process initializes the IM client with the flag true, while the main
			// process below passes false.
			RongCloudWrapper.init(this, true);
		} else {
			// The static references are set before the remaining initialization, so code reached
			// from the later steps can already call getApplication.
			application = this;
			// 初始化ImageLoader
			ImageLoaderZhiyue.getInstance();
			ImageLoaderZhiyue.initImageLoader(this);
			ZhiyueApplication.instance = this;
			dataStatistic = new DataStatistic();
			inBackGround = false;
			// The map must exist before reset2DefaultAppId, which reads and fills it through
			// reset2App.
			appContextMap = new HashMap<String, AppContext>(0);
			defaultAppId = getString(R.string.app);
			Log.d(TAG, "ApplicationOnCreate");
			// Creates the default context and records defaultAppType. It must come before
			// checkJump, which reads both.
			reset2DefaultAppId();
			try {
				// Forces the platform AsyncTask class to load and initialize on the main thread.
				// Any failure is ignored, because this is only a preload.
				Class.forName("android.os.AsyncTask");
			} catch (Throwable ignore) {
				// ignored
			}
			checkJump();
			initBlackbox();

			RongCloudWrapper.init(this, false);
			// Session tracking is enabled only when the base app params carry a non-blank key;
			// finish uses the same test before ending the session.
			if (StringUtils.isNotBlank(getMochuangAndroidKey())) {
				Session.setAutoSession(this);
			}
		}
	}

	public static ZhiyueApplication getApplication() {
		return application;
	}

	public DataStatistic getDataStatistic() {
		return dataStatistic;
	}

	/**
	 * For a REGION-type default app, this restores the region the user last selected. The stored
	 * JSON is parsed into a PortalRegion, and if it names an app id, reset2App switches to that
	 * app with the default app as its parent. For example, a stored region whose app id is X makes
	 * X current, and getBase* then reads the default context. A parse failure leaves the default
	 * context current.
	 */
	private void checkJump() {
		if (defaultAppType == AppParams.AppType.REGION) {
			String json = appContext.getUserSettings().getSelectedRegion();
			if (StringUtils.isNotBlank(json)) {
				try {
					PortalRegion portalRegion = JsonParser.getValueEx(json, PortalRegion.class);
					if (StringUtils.isNotBlank(portalRegion.getAppId())) {
						reset2App(portalRegion.getAppId(), defaultAppId);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public String getDefaultAppId() {
		return defaultAppId;
	}

	/**
	 * Returns false before any context exists, and true when the current app id differs from the
	 * default one, ignoring case.
	 */
	public boolean isSubApp() {
		return appContext != null && !appContext.getAppId().equalsIgnoreCase(defaultAppId);
	}

	public boolean finishOnBack() {
		return defaultAppType.equals(AppParams.AppType.PORTAL) && isSubApp();
	}

	public boolean needReturnHome() {
		return defaultAppType.equals(AppParams.AppType.PORTAL) && isSubApp();
	}

	/**
	 * Leaving a non-default context removes it from the map and terminates it, so a later visit
	 * builds it fresh. reset2App then selects or creates the default context, and defaultAppType
	 * is refreshed from it on every call.
	 */
	public void reset2DefaultAppId() {
		if (appContext != null) {
			String curAppId = appContext.getAppId();
			if (!curAppId.equals(defaultAppId)) {

				appContextMap.remove(appContext.getAppId());
				appContext.onTerminate();
				appContext = null;
			}
		}

		reset2App(defaultAppId, null);
		if (appContext != null) {
			defaultAppType = appContext.getAppType();
		}
	}

	public BadgeBroadcastReceiver getBadgeReceiver() {
		return appContext.getBadgeReceiver();
	}

	public AppPackage getAppPackage() {
		return appContext.getAppPackage();
	}

	public String getDeviceId_2() {
		return appContext.getDeviceId();
	}

	public String getAppId() {
		return appContext.getAppId();
	}

	/**
	 * The parent is looked up only for a non-blank parentAppId; if that id is not in the map, the
	 * new context gets a null parent. A context already in the map is reused as it is: its parent
	 * is not changed and the theme is not set again.
	 */
	public void reset2App(String appId, String parentAppId) {
		AppContext parent = null;
		if (StringUtils.isNotBlank(parentAppId)) {
			parent = appContextMap.get(parentAppId);
		}
		appContext = appContextMap.get(appId);
		if (appContext == null) {
			appContext = new AppContext(this, appId, parentAppId, parent);
			appContext.onCreate();
			appContextMap.put(appId, appContext);
			// The application theme follows the newly created context's theme resource.
			setTheme(appContext.getThemeRs());
		}

	}

	public AppContext getAppContext() {
		return appContext;
	}

	public UserSettings getUserSettings() {
		return appContext.getUserSettings();
	}

	public AppParams getAppParams() {
		return appContext.getAppParams();
	}

	public int getThemeRes() {
		return appContext.getThemeRs();
	}

	public boolean isUserChanged() {
		return appContext.isBindStatChanged();
	}

	public void onUserChanged() {
		appContext.onUserChanged();
	}

	public void clearUserChanged() {
		appContext.clearUserChanged();
	}

	public boolean isRegionChanged() {
		return appContext.isRegionChanged();
	}

	public void setRegionChanged(boolean regionChanged) {
		appContext.setRegionChanged(regionChanged);
	}

	public boolean isNeedPushService() {
		return appContext.isNeedPushService();
	}

	public AppShareMaker getAppShareMaker() {
		return appContext.getAppShareMaker();
	}

	public String getAppChName() {
		return appContext.getAppChName();
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		return appContext.getMainDefaultDataType();
	}

	public void setNeedRefreshMainMenu(boolean need) {
		appContext.setNeedRefreshMainMenu(need);
	}

	public boolean needRefreshMainMenu() {
		return appContext.needRefreshMainMenu();
	}

	/**
	 * Defers to the parent whenever there is one. The ad, debug-push, SMS and slot getters below
	 * also require a non-portal base before they do so.
	 */
	public boolean needWaterMark() {
		return appContext.getParentContext() != null ? appContext.getParentContext().needWaterMark()
				: appContext.needWaterMark();
	}

	public String getAboutText() {
		return appContext.getAboutText();
	}

	public String getKF() {
		return appContext.getKF();
	}

	public String getVerifyHot() {
		return appContext.getVerifyHot();
	}

	public boolean isFirstTime() {
		return appContext.isFirstTime();
	}

	public void setUnused() {
		appContext.setUnused();
	}

	public void setUsed() {
		appContext.setUsed();
	}

	public boolean isVipSystem() {
		return appContext.isVipSystem();
	}

	public boolean showSearch() {
		return appContext.showSearch();
	}

	public boolean showPublish() {
		return appContext.showPublish();
	}

	public void setAsPushServer(String appName) {
		appContext.setAsPushServer(appName);
	}

	public boolean isPortal() {
		// Judged on the base params, which are the parent's when a parent exists. A sub-app opened
		// from a portal therefore reports true.
		return getBaseAppParams().appType().equals(AppParams.AppType.PORTAL);
	}

	public AppParams.AppType getAppType() {
		return appContext.getAppType();
	}

	public String appStartupArgs() {
		return appContext.appStartupArgs();
	}

	public LastUpdateTime grabClipLastUpdateTime(String account) {
		return appContext.grabClipLastUpdateTime(account);
	}

	public void restoreLastUpdateTimes(LastUpdateTime LastUpdateTime) {
		appContext.restoreLastUpdateTimes(LastUpdateTime);
	}

	public boolean showAd() {
		// A sub-app whose parent is not a portal uses the parent's setting. When the base is a
		// portal, or there is no parent, the current context's own setting applies. getAdType,
		// isDebugPush, isEnableSMS and getAdSlot follow the same rule.
		return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().showAd()
				: appContext.showAd();
	}

	public AppParams.AdType getAdType() {
		return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().getAdType()
				: appContext.getAdType();
	}

	public String getAddrText() {
		return appContext.getAddrText();
	}

	public String getTrace() {
		return appContext.getTrace();
	}

	public String getVoiceCode() {
		return appContext.getVoiceCode();
	}

	public String getVoiceMsg() {
		return appContext.getVoiceMsg();
	}

	public boolean isDebugPush() {
		return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().isDebugPush()
				: appContext.isDebugPush();
	}

	public boolean isEnableSMS() {
		return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().enableSMS()
				: appContext.enableSMS();
	}

	public String getAdSlot() {
		return appContext.getParentContext() != null && !isPortal() ? appContext.getParentContext().getSlotId()
				: appContext.getSlotId();
	}

	public boolean autoShare() {
		return appContext.autoShare();
	}

	public boolean needCover() {
		return appContext.needCover();
	}

	public DisplayMetrics getDisplayMetrics() {
		return appContext.getDisplayMetrics();
	}

	public boolean isArticleNeedImage() {
		return appContext.isArticleNeedImage();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void closeImageCache() {
		appContext.closeImageCache();
	}

	public ZhiyueImageFetcher getInternalImageFetcher() {
		return appContext.getInternalImageFetcher();
	}

	public Class<?> getPostNewActivity() {
		return appContext.getPostNewActivity();
	}

	public ArticleContentTransform getArticleContentTransform() {
		return appContext.getArticleContentTransform();
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return appContext.getHtmlParserImpl();
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return appContext.createScopedImageFetcher();
	}

	public WebSettings.TextSize getArticleFontSize() {
		return appContext.getArticleFontSize();
	}

	public ZhiyueModel getZhiyueModel() {
		return appContext.getZhiyueModel();
	}

	/**
	 * The getBase* methods return the parent context's value when one exists and the current
	 * context's value otherwise.
	 */
	public ZhiyueModel getBaseZhiyueModel() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getZhiyueModel()
				: appContext.getZhiyueModel();
	}

	public String getBaseAboutText() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getAboutText()
				: appContext.getAboutText();
	}

	public AppShareMaker getBaseAppShareMaker() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getAppShareMaker()
				: appContext.getAppShareMaker();
	}

	public AppParams getBaseAppParams() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getAppParams()
				: appContext.getAppParams();
	}

	public int getBaseVersionCode() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getVersionCode()
				: appContext.getVersionCode();
	}

	public UserSettings getBaseUserSettings() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getUserSettings()
				: appContext.getUserSettings();
	}

	public String getBaseQQKey() {
		return appContext.getParentContext() != null ? appContext.getParentContext().qqKey() : appContext.qqKey();
	}

	private QQSession getBaseQqSession() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getQqSession()
				: appContext.getQqSession();
	}

	public String getBaseWxKey() {
		return appContext.getParentContext() != null ? appContext.getParentContext().getWxKey() : appContext.getWxKey();
	}

	public String getUrlDefaultParam() {
		return appContext.getUrlDefaultParam();
	}

	public SystemManagers getSystemManager() {
		return appContext.getSystemManager();
	}

	public DraftManager getDraftManager() {
		return appContext.getDraftManager();
	}

	public LocalImageCache getCache() {
		return appContext.getCache();
	}

	public CardLink.ShowType getDefaultShowType() {
		return appContext.getDefaultShowType();
	}

	public CardLink.ShowType feedShowType() {
		return appContext.feedShowType();
	}

	public boolean isAppStartupSuccess() {
		return appContext.isAppStartupSuccess();
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		appContext.setAppStartupSuccess(appStartupSuccess);
	}

	/**
	 * Runs System.gc on a background thread through the project's AsyncTask, logging before and
	 * after. It is static, so it can be called without an instance.
	 */
	public static void gc() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				Log.d(TAG, "onLowMemory 1");
				System.gc();
				Log.d(TAG, "onLowMemory 2");
				return null;
			}
		}.execute();
	}

	public boolean showNoteUser() {
		return appContext.showNoteUser();
	}

	public String getWxKey() {
		return appContext.getWxKey();
	}

	public AppParams.NavType getNavType() {
		return appContext.getNavType();
	}

	public boolean isNav() {
		return appContext.isNav();
	}

	public boolean isFixNav() {
		return appContext.isFixNav();
	}

	public int getFixNavType() {
		return appContext.getFixNavType();
	}

	public AppParams.NavBlockType getBlockType() {
		return appContext.getBlockType();
	}

	public boolean communityShowLoc() {
		return appContext.communityShowLoc();
	}

	public boolean isMpList() {
		return appContext.isMpList();
	}

	/**
	 * Under a portal base this returns the current context's own key. Otherwise it returns the
	 * base key, which is the parent's when a parent exists.
	 */
	public String qqKey() {
		return isPortal() ? appContext.qqKey() : getBaseQQKey();
	}

	public String getBarUrl() {
		return appContext.getBarUrl();
	}

	public String getWelcomeSlotId() {
		return appContext.getWelcomeSlotId();
	}

	/**
	 * The Handler binds to the calling thread's looper, so the caller must be on a looper thread.
	 * appContext is read when the task runs 100 ms later, so a context switch in between makes the
	 * new context do the check. synchronized covers only the scheduling.
	 */
	public synchronized void checkNewVersion(final Activity activity) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				appContext.checkNewVersion(activity);
			}
		}, 100);
	}

	/**
	 * Terminates and finishes the current context and ends the tracking session if one was
	 * enabled, then System.exit(0) kills the process.
	 */
	public void finish(Context context) {
		appContext.onTerminate();
		appContext.finish();
		if (StringUtils.isNotBlank(getMochuangAndroidKey())) {
			Session.onKillProcess();
		}
		System.exit(0);
		if (isSubApp()) {
			Intent intent = new Intent(context, AppSquareActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * Closes the activities tracked by the project ActivityManager and clears the statistics, but
	 * keeps the process alive.
	 */
	public void doubleBack() {
		ActivityManager.getInstance().exit();
		dataStatistic.clear();
	}

	/**
	 * Returns false when the base app is a portal. Otherwise it returns true only when appId
	 * matches the current context's id.
	 */
	public boolean inchargeAppId(String appId) {
		AppParams.AppType appType = getBaseAppParams().appType();
		if (appType == AppParams.AppType.PORTAL) {
			return false;
		}
		return StringUtils.equals(appId, getAppId());
	}

	public void startNewMessageChecker() {
		appContext.startNewMessageChecker();
	}

	public void wakeUpNewMessageChecker() {
		appContext.wakeUpNewMessageChecker();
	}

	public void stopNewMessageChecker() {
		appContext.stopNewMessageChecker();
	}

	public void setAppclipsExist(boolean appclipsExist) {
		appContext.setAppclipsExist(appclipsExist);
	}

	public Activity getInUserActivity() {
		return appContext.getInUserActivity();
	}

	/**
	 * Finds this process by matching its own pid against the running processes and returns null
	 * when no entry matches.
	 */
	public String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		android.app.ActivityManager mActivityManager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;

			}

		}

		return null;

	}

	public boolean isInBackGround() {
		return this.inBackGround;
	}

	public void setInBackGround(boolean background) {
		this.inBackGround = background;

	}

	/**
	 * Marking the app in use clears inBackGround; marking it not in use leaves the flag as it is.
	 */
	public void setAppInUse(boolean appInUse, Activity inuseActivity) {
		appContext.setAppInUse(appInUse, inuseActivity);
		if (appInUse) {
			inBackGround = false;
		}
	}

	public boolean isAppInUse() {
		return appContext.isAppInUse();
	}

	public boolean isChattingWith(String uid) {
		return appContext.isChattingWith(uid);
	}

	public void onNewChattingMessage() {
		appContext.onNewChattingMessage();

	}

	public void setChattingWith(String userId, RealtimeChatting.NewMessageListener listener) {
		appContext.setChattingWith(userId, listener);
	}

	public void teminalChatting() {
		appContext.teminalChatting();
	}

	public void startChattingMessageReciver() {
		appContext.startChattingMessageReciver();
	}

	public void stopChattingMessageReciver() {
		appContext.stopChattingMessageReciver();
	}

	public NewMessageChecker getNewMessageChecker() {
		return appContext.getNewMessageChecker();
	}

	public int getVersionCode() {
		return appContext.getVersionCode();
	}

	public void setMpListNext(String mp, String wemediaId, String next) {
		appContext.setMpListNext(mp, wemediaId, next);
	}

	public String getMpListNext(String mp, String wemediaId) {
		return appContext.getMpListNext(mp, wemediaId);
	}

	public List<ClipMeta> getComplierClips() {
		return appContext.getComplierClips();
	}

	public String getFeedTitle() {
		return appContext.getFeedTitle();
	}

	public AppParams.ArticleShareStat articleShareStat() {
		return appContext.articleShareStat();
	}

	/**
	 * The two-argument overloads use "-1" as the type id, so a listener added this way must be
	 * removed with the same overload or the same id.
	 */
	public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type) {
		addBadgeUpdateRefreshable(badgeRefresher, type, "-1");
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type) {
		removeBadgeUpdateRefreshable(badgeRefresher, type, "-1");
	}

	public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type, String typeId) {
		appContext.addBadgeUpdateRefreshable(badgeRefresher, type, typeId);
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type,
			String typeId) {
		appContext.removeBadgeUpdateRefreshable(badgeRefresher, type, typeId);
	}

	public BadgeTypeTree getBadgeTypeTree() {
		return appContext.getBadgeTypeTree();
	}

	public void refreshBadge(BadgeRequestFactory.Type type) {
		appContext.refreshBadge(type);
	}

	/**
	 * Chooses the entry activity. PORTAL maps to AppSquareActivity and MOMMY to MommyActivity;
	 * other types go by nav type, with CUBE further split by block type. The result is null for
	 * MAX and for any nav or block type without a case. The default label sits before MOMMY, but
	 * Java matches case labels regardless of their order, so MOMMY still reaches its own case.
	 */
	public Class getCurMainActivity() {
		Class curActivity = null;
		switch (getAppType()) {
		case PORTAL:
			curActivity = AppSquareActivity.class;
			break;
		default:
			final AppParams.NavType navType = getNavType();
			switch (navType) {
			case MENU:
				curActivity = MainFrameActivity.class;
				break;
			case CUBE:
				AppParams.NavBlockType navBlockType = getBlockType();
				switch (navBlockType) {
				case NORMAL:
					curActivity = GridMenuActivity.class;
					break;
				case VERTICAL:
					curActivity = VerticalMenuActivity.class;
					break;
				case HORIZONTAL:
					curActivity = SplitMenuWithHeadLineActivity.class;
					break;
				default:
					break;
				}
				break;
			case FIX:
				curActivity = FixNavActivity.class;
				break;
			default:
				break;
			}
			break;
		case MOMMY:
			curActivity = MommyActivity.class;
			break;
		case MAX:
			break;
		}

		return curActivity;
	}

	/**
	 * Decided by the default context found in the map, not the current one, so every sub-app
	 * answers like its root app.
	 */
	public boolean isQrSupportApp() {
		AppContext portal = appContextMap.get(defaultAppId);
		AppParams.AppType appType = portal.getAppType();
		switch (appType) {
		case MOMMY:
		case PORTAL:
			return true;
		default:
			return false;
		}

	}

	/**
	 * For a sub-app, this returns the home activity of the default context: AppSquareActivity for
	 * a portal, MommyActivity for a mommy app. It returns null for other types and when not in a
	 * sub-app.
	 */
	public Class getSupperActivity() {
		if (isSubApp()) {
			AppContext portal = appContextMap.get(defaultAppId);
			AppParams.AppType appType = portal.getAppType();
			switch (appType) {
			case PORTAL:
				return AppSquareActivity.class;
			case MOMMY:
				return MommyActivity.class;
			default:
				break;
			}
			return null;
		}
		return null;
	}

	public MessageNotifyServiceImpl getNoticeServiceImpl() {
		return appContext.getNoticeServiceImpl();
	}

	/**
	 * Follows the same rule as qqKey: the current context's session under a portal base, otherwise
	 * the base session.
	 */
	public QQSession getQqSession() {
		return isPortal() ? appContext.getQqSession() : getBaseQqSession();
	}

	public boolean showLogo() {
		return appContext.showLogo();

	}

	public HashMap<String, String> getWebviewHeader() {
		return appContext.getWebviewHeader();
	}

	/**
	 * Takes the push provider from the current context's params, starts it with the configured
	 * push key and stops the other provider. Any other push type does nothing.
	 */
	public void initPush() {
		final AppParams.PushType tpush = appContext.getAppParams().getPushType();
		switch (tpush) {
		case BAIDU:
			initBaiduPush(appContext.getAppParams().getPushKey());
			stopGetuiPush();
			break;
		case GETUI:
			initGetuiPush(appContext.getAppParams().getPushKey());
			stopBaiduPush();
			break;
		default:
			break;
		}
	}

	public void stopUnusedPush() {
		final AppParams.PushType tpush = appContext.getAppParams().getPushType();
		switch (tpush) {
		case BAIDU:
			break;
		default:
			break;
		}
	}

	private void initGetuiPush(String qqKey) {
		// 个推
		PushManager.getInstance().initialize(this);
	}

	private void stopGetuiPush() {
	}

	private void initBaiduPush(String pushKey) {
		// 百度推送
		com.baidu.android.pushservice.PushManager.startWork(this, 0, pushKey);
		// Push: 如果想基于地理位置推送，可以打开支持地理位置的推送的开关
		com.baidu.android.pushservice.PushManager.enableLbs(getApplicationContext());
	}

	private void stopBaiduPush() {
		com.baidu.android.pushservice.PushManager.stopWork(this);
	}

	/**
	 * Initializes the FMAgent SDK for this application; onCreate calls it in the main process.
	 */
	public void initBlackbox() {
		FMAgent.init(this, true);
	}

	/**
	 * Static and shared by all callers; it stays null until setUserLocation is called.
	 */
	public static AMapLocation userLocation;

	public static AMapLocation getUserLocation() {
		return userLocation;
	}

	public static void setUserLocation(AMapLocation userLocation) {
		ZhiyueApplication.userLocation = userLocation;
	}

	/**
	 * Read from the base params, so a sub-app uses its parent's key; onCreate and finish both test
	 * it for blankness.
	 */
	public String getMochuangAndroidKey() {
		return getBaseAppParams().getMochuangAndroidKey();
	}
}
