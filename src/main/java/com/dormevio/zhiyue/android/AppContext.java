/*
 * Holds the running state of one app, either the default app or a sub-app inside a portal.
 * onCreate reads the bundled parameters and builds, in dependency order, the settings, system
 * managers, data model, image fetcher, draft and notice services, and it registers two badge
 * broadcast receivers. Most getters read fields that only onCreate fills, so they must not be
 * called before it. onTerminate stops the message checker, clears the chat state, unregisters the
 * receivers and empties the image caches. Navigation queries prefer the server's build parameters
 * once the model holds them, and fall back to AppParams otherwise.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.api.io.disk.ImageSaveStorage;
import com.dormevio.zhiyue.android.api.io.disk.LocalImageCache;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.im.RongCloudEvent;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一个应用（默认应用或门户中的子应用）的运行状态：参数、设置、数据模型、取图、徽标、聊天和消息检查
 */
public class AppContext {

	private static final String TAG = "AppContext";
	/**
	 * A single preferences file that is not keyed by appId, so the device id stored in it is the
	 * same for every AppContext in the process, while the used flag gets one key per app.
	 */
	static final String DEVICE_PREFS = "zhiyue_device";
	static final String KEY_DEVICE_ID = "device_id";
	/**
	 * Prefix joined with appId, e.g. "used_" + "42" gives the key "used_42".
	 */
	static final String KEY_USED = "used_";
	/**
	 * 摘要的字数
	 */
	static final int ABSTRACT_SIZE = 60;

	final ZhiyueApplication application;
	final String appId;
	/**
	 * A non-blank value marks this context as a sub-app for AppParams; null is passed to the model
	 * as an empty portal.
	 */
	final String parentAppId;
	final AppContext parentContext;

	/**
	 * These fields stay null until onCreate runs.
	 */
	AppParams appParams;
	UserSettings userSettings;
	SystemManagers systemManagers;
	ZhiyueModel zhiyueModel;
	ArticleContentTransform articleContentTransform;
	HtmlParserImpl htmlParserImpl;
	ZhiyueImageFetcher internalImageFetcher;
	DraftManager draftManager;
	MessageNotifyServiceImpl noticeServiceImpl;
	AppShareMaker appShareMaker;
	/**
	 * qqSession and newMessageChecker are created lazily by their synchronized getters, not by
	 * onCreate.
	 */
	QQSession qqSession;
	NewMessageChecker newMessageChecker;
	ImageSaveStorage imageSaveStorage;
	AppPackage appPackage;

	BadgeBroadcastReceiver badgeReceiver;
	BroadcastReceiver badgeRequestReceiver;
	/**
	 * The key is "TYPE|typeId" (see badgeKey). Every access locks on the map itself, because the
	 * broadcast receiver and callers may touch it at the same time.
	 */
	final Map<String, List<BadgeRefreshable>> badgeRefreshables = new HashMap<String, List<BadgeRefreshable>>();

	/**
	 * Plain flags that callers set and clear; nothing here synchronizes them.
	 */
	boolean bindStatChanged = false;
	boolean regionChanged = false;
	boolean needRefreshMainMenu = false;
	boolean appStartupSuccess = false;
	boolean appclipsExist = false;
	boolean appInUse = false;
	/**
	 * The last activity that reported being in use; setAppInUse clears it only when that same
	 * activity reports it has stopped.
	 */
	Activity inUseActivity;

	/**
	 * chattingWith and newMessageListener are always set together by setChattingWith and cleared
	 * together by teminalChatting.
	 */
	String chattingWith;
	RealtimeChatting.NewMessageListener newMessageListener;

	/**
	 * Paging cursor per media list, with the key "mp|wemediaId".
	 */
	final Map<String, String> mpListNext = new HashMap<String, String>();
	/**
	 * Keyed by clip id; grabClipLastUpdateTime creates missing entries with time 0.
	 */
	final Map<String, LastUpdateTime> lastUpdateTimes = new HashMap<String, LastUpdateTime>();

	public AppContext(ZhiyueApplication application, String appId, String parentAppId, AppContext parentContext) {
		this.application = application;
		this.appId = appId;
		this.parentAppId = parentAppId;
		this.parentContext = parentContext;
	}

	/**
	 * 读参数，建设置、系统服务、数据模型和取图对象，注册徽标广播
	 */
	public void onCreate() {
		appParams = new AppParams(application, appId, StringUtils.isNotBlank(parentAppId));
		userSettings = new UserSettings(application, appId);
		systemManagers = new SystemManagers(application, userSettings);
		// systemManagers must exist first, because the transform and the fetcher both take its
		// image directory, and the parser wraps the transform.
		articleContentTransform = new ArticleContentTransform(systemManagers.getAppImageDir());
		htmlParserImpl = new HtmlParserImpl(articleContentTransform, ABSTRACT_SIZE);
		internalImageFetcher = new ZhiyueImageFetcher(application, systemManagers.getAppImageDir());
		imageSaveStorage = new ImageSaveStorage();

		// The model receives "" rather than null when there is no parent app.
		String portal = parentAppId == null ? "" : parentAppId;
		// getDeviceId may create and commit the device id here on the first run.
		zhiyueModel = new ZhiyueModel(appId, getDeviceId(), getVersionName(), appParams.cuttVersion(), portal,
				userSettings.isVip(), false, systemManagers, userSettings, htmlParserImpl, appParams.needSummary(),
				appParams.secret());

		// The draft manager and everything below it depend on zhiyueModel and appParams, so they
		// come after them.
		draftManager = new DraftManager(application, systemManagers, zhiyueModel);
		noticeServiceImpl = new MessageNotifyServiceImpl(application, userSettings);
		appPackage = new AppPackage(appId, appParams.appChName(), application.getPackageName());
		appShareMaker = new AppShareMaker(appParams.appChName(), appParams.appQrImage(), articleContentTransform);

		badgeReceiver = new BadgeBroadcastReceiver();
		application.registerReceiver(badgeReceiver, BadgeBroadcastReceiver.getIntentFilter());
		// Turns each badge request broadcast into a refresh of the registered views; intents whose
		// type cannot be read are ignored.
		badgeRequestReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BadgeRequestFactory.Type type = BadgeRequestFactory.getType(intent);
				if (type != null) {
					refreshBadgeRefreshables(type, BadgeRequestFactory.getTypeId(intent),
							BadgeRequestFactory.getCount(intent));
				}
			}
		};
		application.registerReceiver(badgeRequestReceiver, BadgeRequestFactory.getIntentFilter());
		Log.d(TAG, "onCreate " + appId + " type " + getAppType());
	}

	/**
	 * 离开这个应用：停止消息检查，结束聊天，注销广播，清理图片内存缓存
	 */
	public void onTerminate() {
		// Both calls tolerate having nothing to stop: the checker may never have been created.
		stopNewMessageChecker();
		teminalChatting();
		if (badgeReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Swallowing it and nulling the field lets a repeated onTerminate pass
			// through quietly.
			try {
				application.unregisterReceiver(badgeReceiver);
			} catch (IllegalArgumentException ignored) {
			}
			badgeReceiver = null;
		}
		if (badgeRequestReceiver != null) {
			try {
				application.unregisterReceiver(badgeRequestReceiver);
			} catch (IllegalArgumentException ignored) {
			}
			badgeRequestReceiver = null;
		}
		closeImageCache();
	}

	/**
	 * 退出：关闭所有界面并保存草稿
	 */
	public void finish() {
		// Skips an activity that is already finishing, then drops the reference whether or not
		// finish was called.
		if (inUseActivity != null && !inUseActivity.isFinishing()) {
			inUseActivity.finish();
		}
		inUseActivity = null;
		appInUse = false;
		// draftManager is null when onCreate never ran.
		if (draftManager != null) {
			draftManager.saveDrafts();
		}
	}

	// 基本信息

	public Context getContext() {
		return application;
	}

	public String getAppId() {
		return appId;
	}

	public AppContext getParentContext() {
		return parentContext;
	}

	public AppParams getAppParams() {
		return appParams;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public DisplayMetrics getDisplayMetrics() {
		return systemManagers.getDisplayMetrics();
	}

	/**
	 * 设备号：第一次使用时生成并保存，所有应用共用
	 */
	public String getDeviceId() {
		// Reads the preferences on every call instead of caching the id in a field.
		SharedPreferences prefs = application.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		if (StringUtils.isBlank(id)) {
			// A random UUID with the dashes removed, i.e. 32 hex characters; commit writes it
			// synchronously so later calls read the same id.
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	private PackageInfo packageInfo() {
		try {
			// Returns null only when the package manager cannot find this app's own package name.
			return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public int getVersionCode() {
		PackageInfo info = packageInfo();
		// Falls back to 0 when the package info is unavailable.
		return info != null ? info.versionCode : 0;
	}

	String getVersionName() {
		PackageInfo info = packageInfo();
		// Falls back to "" when the info or its versionName is null.
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public String getAppChName() {
		return appParams.appChName();
	}

	public AppPackage getAppPackage() {
		return appPackage;
	}

	// 类型和导航

	public AppParams.AppType getAppType() {
		return appParams.appType();
	}

	private BuildParam buildParam() {
		// Null before onCreate, and also until the model has received a build parameter.
		return zhiyueModel != null ? zhiyueModel.getBuildParam() : null;
	}

	/**
	 * 已取到服务器的编译参数时按它，否则按应用参数
	 */
	public AppParams.NavType getNavType() {
		// Server value wins when it is in range. Example: getNavType() 2 maps to FIX, while 7 maps
		// to null and falls through to the bundled "nav" value, which itself defaults to MENU.
		BuildParam bp = buildParam();
		if (bp != null) {
			AppParams.NavType navType = AppParams.ofOrdinal(AppParams.NavType.class, bp.getNavType());
			if (navType != null) {
				return navType;
			}
		}
		return appParams.navType();
	}

	public boolean isNav() {
		return getNavType() == AppParams.NavType.CUBE;
	}

	public boolean isFixNav() {
		return getNavType() == AppParams.NavType.FIX;
	}

	public AppParams.NavBlockType getBlockType() {
		return appParams.navBlockType();
	}

	/**
	 * AppParams.FixNavType 的序号
	 */
	public int getFixNavType() {
		// Same fallback as getNavType, but returns the ordinal: DISTRICT gives 1, NORMAL gives 0.
		BuildParam bp = buildParam();
		if (bp != null) {
			AppParams.FixNavType fixNavType = AppParams.ofOrdinal(AppParams.FixNavType.class, bp.getFixNavType());
			if (fixNavType != null) {
				return fixNavType.ordinal();
			}
		}
		return appParams.fixNavType().ordinal();
	}

	public int getThemeRs() {
		// Matched case-insensitively; any other value, including "", selects the red style.
		String theme = appParams.theme();
		if ("Blue".equalsIgnoreCase(theme)) {
			return R.style.cuttThemeStyle_Blue;
		} else if ("Pink".equalsIgnoreCase(theme)) {
			return R.style.cuttThemeStyle_Pink;
		} else if ("Grey".equalsIgnoreCase(theme)) {
			return R.style.cuttThemeStyle_Grey;
		} else if ("District".equalsIgnoreCase(theme)) {
			return R.style.cuttThemeStyle_District;
		}
		return R.style.cuttThemeStyle_Red_ckxx01;
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		// toEnum trims and upper-cases the text, so "clip_feed" and blank both end up as
		// CLIP_FEED.
		return AppParams.toEnum(IReLoadableMainActivity.DataType.class, appParams.mainDataType(),
				IReLoadableMainActivity.DataType.CLIP_FEED);
	}

	public CardLink.ShowType getDefaultShowType() {
		return AppParams.toEnum(CardLink.ShowType.class, appParams.defaultShowType(), CardLink.ShowType.LIEFTPIC_LIST);
	}

	public CardLink.ShowType feedShowType() {
		return AppParams.toEnum(CardLink.ShowType.class, appParams.feedShowType(), CardLink.ShowType.CARD);
	}

	/**
	 * 用户发帖的界面
	 */
	public Class<?> getPostNewActivity() {
		return TougaoActivity.class;
	}

	// 应用参数中的开关和文字

	public boolean isVipSystem() {
		return appParams.isVipSystem();
	}

	public boolean isOrderEnabled() {
		return appParams.isOrderEnabled();
	}

	public boolean showSearch() {
		return appParams.showSearch();
	}

	public boolean showPublish() {
		return appParams.showPublish();
	}

	public boolean showAd() {
		return appParams.showAd();
	}

	public AppParams.AdType getAdType() {
		return appParams.adType();
	}

	public String getSlotId() {
		return appParams.slotId();
	}

	public String getWelcomeSlotId() {
		return appParams.welcomeSlotId();
	}

	public AppParams.ArticleShareStat articleShareStat() {
		return appParams.articleShareStat();
	}

	public boolean needWaterMark() {
		return appParams.needWaterMark();
	}

	public boolean needCover() {
		return appParams.needCover();
	}

	/**
	 * 省流量模式（阅读模式为"1"）下不加载文章图片
	 */
	public boolean isArticleNeedImage() {
		return appParams.articleNeedImage() && !"1".equals(userSettings.getReadMode());
	}

	public boolean showNoteUser() {
		return appParams.showNoteUser();
	}

	public boolean showLogo() {
		return appParams.showLogo();
	}

	public boolean communityShowLoc() {
		return appParams.communityShowLoc();
	}

	public boolean isMpList() {
		return appParams.isMpList();
	}

	/**
	 * 用户在设置中打开了自动分享，或应用默认自动分享
	 */
	public boolean autoShare() {
		return userSettings.isAutoShareLike() || appParams.autoShare();
	}

	public boolean isDebugPush() {
		return appParams.isDebugPush();
	}

	public boolean enableSMS() {
		return appParams.enableSMS();
	}

	public boolean isNeedPushService() {
		return appParams.needPushService();
	}

	public String getAboutText() {
		return appParams.aboutText();
	}

	public String getKF() {
		return appParams.kf();
	}

	public String getVerifyHot() {
		return appParams.verifyHot();
	}

	public String getVoiceCode() {
		return appParams.voiceCode();
	}

	public String getVoiceMsg() {
		return appParams.voiceMsg();
	}

	public String getAddrText() {
		return appParams.addrText();
	}

	public String getTrace() {
		return appParams.trace();
	}

	public String getBarUrl() {
		return appParams.barUrl();
	}

	public String getFeedTitle() {
		return appParams.feedTitle();
	}

	public String getTingyunAndroid() {
		return appParams.getTingyunAndroid();
	}

	public String qqKey() {
		return appParams.qqKey();
	}

	public String getWxKey() {
		return appParams.wxKey();
	}

	/**
	 * 内置浏览器打开的页面默认带的参数
	 */
	public String getUrlDefaultParam() {
		// Example: appId "42" gives "app=42&device=" followed by the 32-hex device id. Neither
		// value is URL-encoded.
		return "app=" + appId + "&device=" + getDeviceId();
	}

	/**
	 * 内置浏览器请求时带上客户端身份
	 */
	public HashMap<String, String> getWebviewHeader() {
		// Returns a new map copied from the auth handler's headers, so callers can add entries
		// without changing the handler's own map.
		return new HashMap<String, String>(zhiyueModel.getAuthHandler().getHeaders());
	}

	/**
	 * 请求启动数据时要服务器一并返回的内容
	 */
	public String appStartupArgs() {
		// Semicolon-separated names of the sections the startup request asks for.
		return "build;version;user;navi;columns;css;feed;contrib;resources;counts;setting;score;items;digest";
	}

	public WebSettings.TextSize getArticleFontSize() {
		try {
			// valueOf needs the exact, case-sensitive constant name; any other name falls back to
			// NORMAL.
			return WebSettings.TextSize.valueOf(userSettings.getArticleFontSize());
		} catch (IllegalArgumentException e) {
			return WebSettings.TextSize.NORMAL;
		}
	}

	/**
	 * 第一次使用（还没打开过菜单）
	 */
	public boolean isFirstTime() {
		// The flag is per app, e.g. key "used_42", and an absent key counts as first time.
		return !application.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_USED + appId,
				false);
	}

	public void setUsed() {
		application.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_USED + appId, true)
				.commit();
	}

	public void setUnused() {
		application.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_USED + appId, false).commit();
	}

	/**
	 * 推送服务由该应用负责时记下应用名
	 */
	public void setAsPushServer(String appName) {
		// One key shared by all apps in the file, so the last caller overwrites the earlier name.
		application.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).edit()
				.putString("push_server", appName).commit();
	}

	// 状态

	public boolean isBindStatChanged() {
		return bindStatChanged;
	}

	public void onUserChanged() {
		bindStatChanged = true;
	}

	public void clearUserChanged() {
		bindStatChanged = false;
	}

	public boolean isRegionChanged() {
		return regionChanged;
	}

	public void setRegionChanged(boolean regionChanged) {
		this.regionChanged = regionChanged;
	}

	public void setNeedRefreshMainMenu(boolean need) {
		needRefreshMainMenu = need;
	}

	public boolean needRefreshMainMenu() {
		return needRefreshMainMenu;
	}

	public boolean isAppStartupSuccess() {
		return appStartupSuccess;
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		this.appStartupSuccess = appStartupSuccess;
	}

	public void setAppclipsExist(boolean appclipsExist) {
		this.appclipsExist = appclipsExist;
	}

	public void setAppInUse(boolean appInUse, Activity activity) {
		this.appInUse = appInUse;
		if (appInUse) {
			inUseActivity = activity;
			// 新消息检查在应用不在使用时停下：回到使用时重新开始
			if (newMessageChecker != null && !newMessageChecker.isScheduled()) {
				newMessageChecker.checkCycle();
			}
		} else if (inUseActivity == activity) {
			inUseActivity = null;
		}
	}

	public boolean isAppInUse() {
		return appInUse;
	}

	public Activity getInUserActivity() {
		return inUseActivity;
	}

	public void setMpListNext(String mp, String wemediaId, String next) {
		mpListNext.put(mp + "|" + wemediaId, next);
	}

	public String getMpListNext(String mp, String wemediaId) {
		return mpListNext.get(mp + "|" + wemediaId);
	}

	/**
	 * 栏目上次更新的时间，还没有时新建一个（时间为0）
	 */
	public LastUpdateTime grabClipLastUpdateTime(String account) {
		LastUpdateTime lastUpdateTime = lastUpdateTimes.get(account);
		if (lastUpdateTime == null) {
			lastUpdateTime = new LastUpdateTime(account, 0);
			lastUpdateTimes.put(account, lastUpdateTime);
		}
		return lastUpdateTime;
	}

	public void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
		if (lastUpdateTime != null) {
			// Replaces any entry with the same clip id; null is ignored.
			lastUpdateTimes.put(lastUpdateTime.getClipId(), lastUpdateTime);
		}
	}

	/**
	 * 已加载的栏目
	 */
	public List<ClipMeta> getComplierClips() {
		ClipMetaList clips = zhiyueModel.getAppClips();
		// Returns a copy, so callers cannot change the model's clip list; an empty list when the
		// model has none.
		return clips != null ? new ArrayList<ClipMeta>(clips) : new ArrayList<ClipMeta>(0);
	}

	// 各功能对象

	public ArticleContentTransform getArticleContentTransform() {
		return articleContentTransform;
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return htmlParserImpl;
	}

	public ZhiyueImageFetcher getInternalImageFetcher() {
		return internalImageFetcher;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		// Each call builds a new fetcher over the same image directory as the internal one.
		return new ZhiyueScopedImageFetcher(application, systemManagers.getAppImageDir());
	}

	public void closeImageCache() {
		if (internalImageFetcher != null) {
			// Pending loads are cancelled before the flush, so none of them writes into the cache
			// afterwards.
			internalImageFetcher.cancelAll();
			internalImageFetcher.flushCache();
		}
		// A static call that is not tied to this context's fetcher, and it runs even when
		// internalImageFetcher is null.
		ImageWorker.clearMemoryCache();
	}

	public ImageSaveStorage getImageSaveStorage() {
		return imageSaveStorage;
	}

	public LocalImageCache getCache() {
		// A new instance on every call, rooted at the app's image directory.
		return new LocalImageCache(systemManagers.getAppImageDir());
	}

	public DraftManager getDraftManager() {
		return draftManager;
	}

	public MessageNotifyServiceImpl getNoticeServiceImpl() {
		return noticeServiceImpl;
	}

	public AppShareMaker getAppShareMaker() {
		return appShareMaker;
	}

	public synchronized QQSession getQqSession() {
		if (qqSession == null) {
			// The QQ key is read once, when the session is first created.
			qqSession = new QQSession(application, qqKey());
		}
		return qqSession;
	}

	/**
	 * 检查新版本（自动检查，有新版本时在WiFi下后台下载）
	 */
	public void checkNewVersion(Activity activity) {
		// Downloads go to the directory that systemManagers supplies.
		new UpdateController(application, activity, systemManagers.getDownloadDir().getAbsolutePath())
				.execute(getUserSettings(), false);
	}

	// 新消息检查

	public synchronized NewMessageChecker getNewMessageChecker() {
		if (newMessageChecker == null) {
			// Built with the current zhiyueModel, so it needs onCreate to have run first.
			newMessageChecker = new NewMessageChecker(application, zhiyueModel);
		}
		return newMessageChecker;
	}

	public void startNewMessageChecker() {
		NewMessageChecker checker = getNewMessageChecker();
		// 应用还不在使用（界面尚未 onResume）时由 setAppInUse 开始
		if (appInUse && !checker.isRuning()) {
			checker.checkCycle();
		}
	}

	public void wakeUpNewMessageChecker() {
		if (newMessageChecker != null) {
			// Does nothing if the checker was never created.
			newMessageChecker.wakeUp();
		}
	}

	public void stopNewMessageChecker() {
		if (newMessageChecker != null) {
			newMessageChecker.stop();
		}
	}

	// 聊天

	public boolean isChattingWith(String uid) {
		// False when nobody is being chatted with, and false for a null uid.
		return chattingWith != null && chattingWith.equals(uid);
	}

	public void setChattingWith(String userId, RealtimeChatting.NewMessageListener listener) {
		chattingWith = userId;
		newMessageListener = listener;
	}

	/**
	 * 正在聊天的界面收到新消息
	 */
	public void onNewChattingMessage() {
		if (newMessageListener != null) {
			newMessageListener.onNewMessage();
		}
	}

	public void teminalChatting() {
		chattingWith = null;
		newMessageListener = null;
	}

	/**
	 * 接收聊天消息（交给 RongCloudEvent）
	 */
	public void startChattingMessageReciver() {
		// The listener is registered on the IM client class rather than on this context, so the
		// last context to call either method decides the listener.
		RongIMClient.setOnReceiveMessageListener(RongCloudEvent.getInstance());
	}

	public void stopChattingMessageReciver() {
		RongIMClient.setOnReceiveMessageListener(null);
	}

	// 徽标

	public BadgeBroadcastReceiver getBadgeReceiver() {
		return badgeReceiver;
	}

	public BadgeTypeTree getBadgeTypeTree() {
		// A new tree on every call; the second argument is true only for the DISTRICT fixed-nav
		// style.
		return new BadgeTypeTree(getNavType(), getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal());
	}

	private static String badgeKey(BadgeRequestFactory.Type type, String typeId) {
		// Example: type draft with typeId "-1" gives "draft|-1"; a null typeId gives "draft|null".
		return type.name() + "|" + typeId;
	}

	public void addBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type, String typeId) {
		synchronized (badgeRefreshables) {
			String key = badgeKey(type, typeId);
			List<BadgeRefreshable> list = badgeRefreshables.get(key);
			if (list == null) {
				list = new ArrayList<BadgeRefreshable>();
				badgeRefreshables.put(key, list);
			}
			// Uses equals, so registering the same view twice for one key adds it only once.
			if (!list.contains(refreshable)) {
				list.add(refreshable);
			}
		}
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type,
			String typeId) {
		synchronized (badgeRefreshables) {
			List<BadgeRefreshable> list = badgeRefreshables.get(badgeKey(type, typeId));
			if (list != null) {
				list.remove(refreshable);
			}
		}
	}

	/**
	 * typeId为"-1"时刷新该类型的全部
	 */
	void refreshBadgeRefreshables(BadgeRequestFactory.Type type, String typeId, int count) {
		// Matches are copied while holding the lock and refreshed after releasing it, so a
		// refreshable that adds or removes itself during refresh does not modify the map while it
		// is being iterated.
		List<BadgeRefreshable> targets = new ArrayList<BadgeRefreshable>();
		synchronized (badgeRefreshables) {
			String prefix = type.name() + "|";
			for (Map.Entry<String, List<BadgeRefreshable>> e : badgeRefreshables.entrySet()) {
				// The prefix includes "|", so one type name never matches another that merely
				// starts with it. Example: type draft with typeId "5" refreshes only "draft|5",
				// while "-1" or null refreshes every draft key.
				if (e.getKey().startsWith(prefix)
						&& (typeId == null || "-1".equals(typeId) || e.getKey().equals(badgeKey(type, typeId)))) {
					targets.addAll(e.getValue());
				}
			}
		}
		for (BadgeRefreshable refreshable : targets) {
			refreshable.refresh(count);
		}
	}

	/**
	 * 用当前的数目刷新徽标
	 */
	public void refreshBadge(BadgeRequestFactory.Type type) {
		switch (type) {
		case draft:
			// Only the draft type has a current count here, taken from the draft manager's failed
			// count; every other type does nothing.
			refreshBadgeRefreshables(type, "-1", draftManager.getFailed());
			break;
		default:
			break;
		}
	}
}
