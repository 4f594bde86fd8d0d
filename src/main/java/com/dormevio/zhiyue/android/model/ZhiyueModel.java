/*
 * Acts as the app's central model: it builds one ZhiyueApi and a set of managers that share it,
 * hands those managers out through getters, and forwards most other calls to the api unchanged.
 * Responses from startup, login, code login, registration, confirmation and logout all pass
 * through preProcessAppStartup, which spreads the returned version, clips, user, feed,
 * contributions, build params, resources, counts, host URL, score rules, portal items and digest
 * into the managers and cached fields. The app resource and build params are each cached under
 * their own read-write lock. After a successful sign-in a new token goes to the api and the user
 * manager is told about it; logout clears the token, salt and app key.
 */
package com.dormevio.zhiyue.android.model;

import android.util.DisplayMetrics;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppDistrict;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.DataMessage;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.api.model.meta.TalkPostData;
import com.dormevio.zhiyue.android.api.model.meta.UpdateUserResult;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSetting;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Action;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Result;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Target;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Type;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.manager.AgreeUsersManager;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.AppPortalItemsManager;
import com.dormevio.zhiyue.android.model.manager.AppResBuilder;
import com.dormevio.zhiyue.android.model.manager.ArticleManager;
import com.dormevio.zhiyue.android.model.manager.CardMetaBuilder;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageUserManager;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.manager.CoverManager;
import com.dormevio.zhiyue.android.model.manager.CuttUserDataManager;
import com.dormevio.zhiyue.android.model.manager.DiscoverGroupManagers;
import com.dormevio.zhiyue.android.model.manager.DiscoverUserManagers;
import com.dormevio.zhiyue.android.model.manager.MessageManagers;
import com.dormevio.zhiyue.android.model.manager.MpMembersManager;
import com.dormevio.zhiyue.android.model.manager.MyArticleReverseManager;
import com.dormevio.zhiyue.android.model.manager.MyExtensionDataManager;
import com.dormevio.zhiyue.android.model.manager.MyGrabManager;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.manager.MySecondHandManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.OtherCenterCommentsManager;
import com.dormevio.zhiyue.android.model.manager.OtherCenterDongtaiManager;
import com.dormevio.zhiyue.android.model.manager.OtherCenterLikeManager;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.manager.PortalRegionListManager;
import com.dormevio.zhiyue.android.model.manager.QiniuUploadManager;
import com.dormevio.zhiyue.android.model.manager.ScoreRulesManager;
import com.dormevio.zhiyue.android.model.manager.ServiceAccountManager;
import com.dormevio.zhiyue.android.model.manager.ServiceProviderManager;
import com.dormevio.zhiyue.android.model.manager.SpManagers;
import com.dormevio.zhiyue.android.model.manager.StreetMoreClipManager;
import com.dormevio.zhiyue.android.model.manager.TraceActionManager;
import com.dormevio.zhiyue.android.model.manager.UserFeedManager;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.AccountHistory;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.model.meta.grab.GrabApplyResultMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabSettingsMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinDetailMeta;
import com.dormevio.zhiyue.android.model.meta.order.DiscountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReferMeta;
import com.dormevio.zhiyue.android.model.meta.order.ShareStatMeta;
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoMeta;
import com.dormevio.zhiyue.android.model.meta.pay.PayReportRespMeta;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.second_hand.SecondHandPortalData;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandPostActionMessage;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandTypeMeta;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandsListItems;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeHeader;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeSpecial;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeTopic;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.LocationDetecter;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Share.ShareSNSManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.http.AuthHandler;
import com.dormevio.zhiyue.android.utils.http.HttpUtils.GetStreamCallback;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper.ConnectCallback;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Only queryAppShareText is synchronized; appResource and buildParam have their own locks in the
 * load and get methods, and every other mutable field is read and written without locking.
 */
public class ZhiyueModel {
	static final String TAG = "ZhiyueModel";
	
    // inject outside
	final HtmlParserImpl htmlParserImpl;
    
	/**
	 * Used for every app-resource and build-param request made for this app, and compared with the
	 * argument of loadBuildParam(type, appId) to decide whether a fetched resource is cached here.
	 */
	final String appId;
	final ZhiyueApi api;

	/**
	 * Read and replaced under rwAppResLocker in loadAppResource and getAppResource;
	 * preProcessAppStartup also assigns it when a startup response carries resources.
	 */
	AppResource appResource;
	
	/**
	 * Read and replaced under rwBuildParamLocker in the build-param methods; preProcessAppStartup
	 * also assigns it when a startup response carries build params.
	 */
	BuildParam buildParam;
	/**
	 * Two separate locks, so reading the app resource does not wait on a build-param fetch.
	 * getLocalBuildParam and the two-argument loadBuildParam take this lock while already holding
	 * the build-param write lock.
	 */
	ReentrantReadWriteLock rwAppResLocker = new ReentrantReadWriteLock();
	ReentrantReadWriteLock rwBuildParamLocker = new ReentrantReadWriteLock();

	/**
	 * Filled by the first non-null result of queryAppShareText and kept from then on;
	 * getAppShareText returns it without fetching, so it is null until a query succeeds.
	 */
	AppShareText appShareText;
	
	final ArticleManager articleManager;
	final ClipManager clipManager;
	final UserManager userManager;
	final AppClipManager appClipManager;
	final CoverManager coverManager;
	final UserFeedManager userFeedManager;
	final AppResBuilder appResBuilder;
	final CardMetaBuilder cardMetaBuilder;
	final MyLikedManager myLikedManager;
	final MyArticleReverseManager myArticleReverseManager;
	final ContribManagers contribManagers;
	final QiniuUploadManager qiniuUploadManager;
	final ChattingMessageUserManager chattingMessageManagers; // 聊天
	final AppCountsManager appCountsManager;
	final PortalAppsManager portalAppsManager;
	final LocationDetecter locationDetector;
	final DiscoverUserManagers discoverUserManagers;
	final DiscoverGroupManagers discoverGroupManagers;
	final MyGrabManager myGrabManager;
	final CuttUserDataManager cuttUserDataManager;
	final AgreeUsersManager agreeUsersManager;			//  我的点赞
	final ShareSNSManager shareSNSManager;				// 第三方分享
	final TraceActionManager traceActionManager;
	
	final MpMembersManager mpMembersManager;
	final MessageManagers messageManagers;
	final OrderManagers orderManagers;
	final SpManagers spManagers;
	final PortalRegionListManager portalRegionListManager; // 站点列表
	final MyExtensionDataManager myExtensionDataManager;
	final ScoreRulesManager scoreRulesManager;
	final StreetMoreClipManager streetMoreClipManager;
	final AppPortalItemsManager appPortalItemsManager; // 频道

	/**
	 * Set only through setLocation; nothing in this class fills it from locationDetector, which is
	 * used separately when posting contributions.
	 */
	AMapLocation location;
	
	/**
	 * This class only ever sets the flag to true, in preProcessAppStartup, when the incoming user
	 * has no region but the current one has.
	 */
	public boolean mayRegionCovered;					// 登陆后，调用api/app/startup。有可能覆盖掉原地区
	
	SystemManagers systemManagers;
	/**
	 * Left null at construction so appVerion fetches on first use; any startup response that
	 * carries a version replaces it.
	 */
	AppVersion appVersion;
	/**
	 * Starts as the map saved by the api and may be null, in which case updateAppDigest creates a
	 * TreeMap before merging. Its JSON form is sent with every appStartup request.
	 */
	Map<String, String> appDigest;						// startup的返回值
	
	final ServiceProviderManager serviceProviderManager;
	final ServiceAccountManager serviceAccountManager;

	final OtherCenterDongtaiManager otherCenterDongtaiManager; // 他的动态
	final OtherCenterCommentsManager otherCenterCommentsManager; // 他的评论
	final OtherCenterLikeManager otherCenterLikeManager; // 他的点赞
	
	final MySecondHandManager mySecondHandManager;		//二手：我的买入，我的卖出

	/**
	 * Construction order matters: api must exist before any manager, systemManagers must be
	 * assigned before getMaxArticleImageWidth or getMaxWidthPixels is called, and each manager
	 * must be built before the managers that take it as an argument.
	 */
	public ZhiyueModel(String app, String device, String version, String cuttVersion, String portal, 
			boolean isVip, boolean vipBaned, SystemManagers systemManagers, UserSettings userSettings, HtmlParserImpl htmlParserImpl, boolean needSummary, String secret) {
		appId = app;
		this.systemManagers = systemManagers;
		
		this.htmlParserImpl = htmlParserImpl;
		// Every manager below receives this same api instance, so token, salt and app key changes
		// made later through the api are seen by all of them.
		api = new ZhiyueApi(app, device, version, cuttVersion, portal, isVip, vipBaned, systemManagers, userSettings, secret);
		articleManager = new ArticleManager(api);
		appClipManager = new AppClipManager(api);
		// appClipManager is built on the line above because the user manager needs it.
		userManager = new UserManager(api, userSettings, appClipManager);
		appCountsManager = new AppCountsManager(api, userSettings);
		// A single transform instance is shared by clipManager, userFeedManager, appResBuilder,
		// cardMetaBuilder and orderManagers.
		ArticleAbstractTransform articleAbstractTransform = new ArticleAbstractTransform(htmlParserImpl.getSize(), htmlParserImpl);
		// getMaxArticleImageWidth reads systemManagers' display metrics, which is why
		// systemManagers is assigned before any manager is created.
		clipManager = new ClipManager(api, articleManager, userManager, appCountsManager, appClipManager, articleAbstractTransform, htmlParserImpl, getMaxArticleImageWidth());
		coverManager = new CoverManager(api);
		userFeedManager = new UserFeedManager(api, appClipManager, clipManager, articleManager, articleAbstractTransform, htmlParserImpl, getMaxArticleImageWidth(), needSummary);
		appResBuilder = new AppResBuilder(articleAbstractTransform, htmlParserImpl, getMaxWidthPixels());
		// cardMetaBuilder has to be built before myLikedManager, cuttUserDataManager,
		// myGrabManager and appPortalItemsManager, which all take it.
		cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, clipManager, articleAbstractTransform, htmlParserImpl, getMaxArticleImageWidth());
		myLikedManager = new MyLikedManager(api, userManager, articleManager, cardMetaBuilder, needSummary);
		myArticleReverseManager = new MyArticleReverseManager(api, userManager);
		cuttUserDataManager = new CuttUserDataManager(api, cardMetaBuilder, needSummary);
		contribManagers = new ContribManagers(api, htmlParserImpl, getMaxArticleImageWidth());
		qiniuUploadManager=new QiniuUploadManager(api);
		// Built after qiniuUploadManager, which it receives, and given absolute paths of the app's
		// audio and image directories taken from systemManagers.
		chattingMessageManagers = new ChattingMessageUserManager(api, qiniuUploadManager, systemManagers.getAppAudioDir().getAbsolutePath(), systemManagers.getAppImageDir().getAbsolutePath());
		portalAppsManager = new PortalAppsManager(api);
		
		// The location detector is built from the system location manager and context and is
		// shared with discoverUserManagers and the contribution post and update calls.
		locationDetector = new LocationDetecter(systemManagers.getLocationManager(), systemManagers.getContext());
		discoverUserManagers = new DiscoverUserManagers(api, locationDetector);
		discoverGroupManagers = new DiscoverGroupManagers(api);
		myGrabManager = new MyGrabManager(api, htmlParserImpl, getMaxWidthPixels(), cardMetaBuilder, needSummary);
		agreeUsersManager = new AgreeUsersManager(api);
		shareSNSManager = new ShareSNSManager();
		traceActionManager = new TraceActionManager();
		mpMembersManager = new MpMembersManager(api);
		messageManagers = new MessageManagers(api);
		orderManagers = new OrderManagers(api, userManager, userSettings, articleAbstractTransform, htmlParserImpl, getMaxWidthPixels());
		spManagers = new SpManagers(api, appClipManager);

		portalRegionListManager = new PortalRegionListManager(api, userManager);
		myExtensionDataManager = new MyExtensionDataManager(api);

		scoreRulesManager = new ScoreRulesManager(api, userSettings);
		streetMoreClipManager = new StreetMoreClipManager();
		appPortalItemsManager = new AppPortalItemsManager(api, appClipManager, cardMetaBuilder);
		
		// These run after every manager exists and before the saved digest is read, so the api
		// state is restored before any request can be made.
		api.setSavedToken();
		api.setSavedAppKey();
		api.setSavedSalt();
		
		appVersion = null;
		// May return null; updateAppDigest handles that case.
		appDigest = api.getSavedAppDigestMap();
		
		serviceProviderManager = new ServiceProviderManager(api);
    	serviceAccountManager = new ServiceAccountManager(api);

    	otherCenterDongtaiManager = new OtherCenterDongtaiManager(api);
    	otherCenterCommentsManager = new OtherCenterCommentsManager(api);
    	otherCenterLikeManager = new OtherCenterLikeManager(api);

		mySecondHandManager = new MySecondHandManager(api);

	}
	
	public AuthHandler getAuthHandler() {
		return api.getAuthHandler();
	}
	
	public void setNewToken(String token) {
		api.setNewToken(token);
	}
	 public QiniuUploadManager getQiniuUploadManager(){
			return qiniuUploadManager;
		}
	 public SpManagers getSpManagers() {
		return spManagers;
	}
	 
	 public PortalRegionListManager getPortalRegionListManager() {
		return portalRegionListManager;
	}
	 
	 public SystemManagers getSystemManagers() {
		return systemManagers;
	}
	
	/**
	 * Passes an empty clip id to the five-argument form.
	 */
	public ActionMessage commitUserClick(String type, String num, String articleId, String imageId) throws HttpException, DataParserException {
		return commitUserClick(type, num, articleId, imageId, "");
	}

	public ActionMessage commitUserClick(String type, String num, String articleId, String imageId,
			String clipId) throws HttpException, DataParserException {
		return api.commitUserClick(type, num, articleId, imageId, clipId);
	}

	public ActionMessage commitUserClick(String type, String id, String entry) throws HttpException, DataParserException {
		return api.commitUserClick(type, id, entry);
	}

	public ActionMessage traceSMS(String process, String step, String num,String act) throws HttpException, DataParserException {
		return api.traceSMS(process, step, num,act);
	}
	
	public ActionMessage commitSetting(String key, String value) throws HttpException, DataParserException{
		return api.commitSetting(key, value);
	}

	public CuttUserDataManager getCuttUserDataManager() {
		return cuttUserDataManager;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public MyExtensionDataManager getMyExtensionDataManager() {
		return myExtensionDataManager;
	}
	
	public void log(Type type, Action action, String id, Target target, Result result) {
		api.log(type, action, id, target, result);
	}
	
	public void closeLogger() {
		api.closeLogger();
	}

	public void stopBackgroundPost() {
		api.stopBackgroundPost();
	}
	
	public boolean tryPost() throws FileNotFoundException, HttpException, DataParserException {
		return api.tryPost();
	}

	/**
	 * Synchronized so concurrent callers share one cached value. Once a non-null value is cached,
	 * later calls return it without any request; while nothing is cached, each call asks the api
	 * again, and a null answer leaves the cache empty.
	 */
	public synchronized AppShareText queryAppShareText(ExcuteType type) 
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		if (appShareText != null) {
			return appShareText;
		}
		AppShareText st = api.getAppShareText(type);
		if (st != null)
			appShareText = st;
		return appShareText;									// st!=null时、返回st；为空时，返回成员变量
	}

	public AppShareText getAppShareText() {
		return appShareText;
	}
	
	public void resetUserAgent(String userAgent) {
		api.resetUserAgent(userAgent);
	}
	
	public PortalAppsManager getPortalAppsManager() {
		return portalAppsManager;
	}
	
	public ChattingMessageUserManager getChattingMessageManagers(){
		return chattingMessageManagers;
	}
	
	/**
	 * Converts the screen width from pixels to density-independent units and subtracts a margin of
	 * 40. For example, a 1080-pixel-wide screen at density 3.0 gives 1080 / 3.0 = 360, then 360 -
	 * 40 = 320. The division is done in float and truncated by the int cast.
	 */
	public int getMaxArticleImageWidth() {
		DisplayMetrics dm = systemManagers.getDisplayMetrics();
		return (int) (dm.widthPixels / dm.density) - 40;
	}
	
	/**
	 * Raw pixel width, with no density conversion; used for appResBuilder, myGrabManager and
	 * orderManagers.
	 */
	public int getMaxWidthPixels() {
		return systemManagers.getDisplayMetrics().widthPixels;
	}
	
	public void setIsVip(boolean isVip) {
		api.setIsVip(isVip);
	}
		
	public boolean isVipBaned() {
		return api.isVipBaned();
	}
	
	/*
	 * 用户登录
	 */
	public AppStartup login(String username, String psw, String pArg,boolean navi,boolean fixNav)
			throws HttpException, DataParserException {
		// preProcessAppStartup runs before the new token is applied, and with isFirst false, so
		// the navi and fixNav arguments are used as given rather than derived from the build
		// params.
		AppStartup as = api.login(username, psw, pArg);
		preProcessAppStartup(as,false,navi,fixNav);
		// The token is replaced only when the response carries a non-blank one; otherwise the api
		// keeps its current token and the user manager is not notified.
		if (as != null && StringUtils.isNotBlank(as.getToken())) {
			api.setNewToken(as.getToken());
			getUserManager().handleTokenChanged();
		}
		return as;
	}
	
	public Message2MeListBvo getMessage2Me(ExcuteType excuteType, String next, int size,
			String userId)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return api.getMessage2Me(excuteType, next, size, userId);
	}

	/*
	 * 消息中心：评论
	 */
	public CommentMessageListBvo getComment2Me(ExcuteType excuteType, String next, int size,
			String userId)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return api.getComment2Me(excuteType, next, size, userId);
	}

	public List<MyCommentBvo> getUserComments(String userId, String page, String size,
			String entry)
			throws HttpException, DataParserException {
		return api.getUserComments(userId, page, size, entry);
	}

	public AppStartup logout(String pArg,boolean navi,boolean fixNav)
			throws HttpException, DataParserException {
		// The logout response is processed first, then the token, salt and app key are all set to
		// empty strings.
		AppStartup as = api.logout(pArg);
		preProcessAppStartup(as,false,navi,fixNav);
		
		// reset token to default
		api.setNewToken("");
		api.setNewSalt("");
		api.setNewAppKey("");
		return as;
	}
	
	/**
	 * Applies each part of a startup response only when that part is present, so a partial
	 * response leaves the other cached values untouched. A null response does nothing at all.
	 */
	private void preProcessAppStartup(final AppStartup as, boolean isFirst,boolean isNav,boolean isFixNav) {
		if (as != null) {
			// When isFirst is set and build params came back, the navigation flags are taken from
			// those build params instead of from the arguments, and they then apply to both the
			// startup columns and the user's navi list.
			if(isFirst&&as.getBuildParam()!=null){
				isNav=AppParams.isNav(as.getBuildParam());
				isFixNav=AppParams.isFixNav(as.getBuildParam());
			}
			AppVersion v = as.getVersion();
			if (v != null) {
				appVersion = v;
			}
			
			// The startup columns become the startup clip list even when the user part below also
			// supplies a navi list.
			List<ClipMeta> columns = as.getColumns();
			if(columns!=null){
				ClipMetaList cml = new ClipMetaList(columns,isNav,isFixNav);
				appClipManager.setStartupAppClips(cml);
		
				Log.d("ZhiyueModel", "setStartupAppClips size = " + cml.size());
			}
			
			VoUserMe user = as.getUser();
			if (user != null) {
				// Checked before setUser replaces the current user. For example, if the current
				// user has a region and the new VoUserMe has none, the flag becomes true.
				if (user.getRegion() == null && getUser() != null && getUser().getRegion() != null)
					mayRegionCovered = true;
				// From here on getUser, getUserId and isUserAnonymous refer to this new user,
				// which the IM connection and the counts reset below depend on.
				userManager.setUser(new User(user));
								
				if(user.getNavi() != null){
					appClipManager.setAppClips(new ClipMetaList(user.getNavi(),isNav,isFixNav));
				}
				
				// An IM connection is opened only for a signed-in user with a non-blank IM token;
				// both callbacks are empty, so the result of the connection is not acted on here.
				if (!isUserAnonymous() && StringUtils.isNotBlank(getUser().getImToken())) {
					RongCloudWrapper.connect(getUser().getImToken(), getUser(), new ConnectCallback() {
						@Override
						public void onSuccess() {
						}
						@Override
						public void onFailed() {
							
						}});

				}
			}
			
			VoUserFeeds feed = as.getFeed();
			// Only a feed with at least one item is offered, and the manager is asked to set it
			// only if it has none yet.
			if (feed != null && feed.getItems() != null && feed.getItems().size() > 0) {
				userFeedManager.ifNullThenSetUserFeed(feed);
			}
			
			ContribWithUserBvo contrib = as.getContrib();
			if (contrib != null) {
				Log.d("ZhiyueModel", "get contrib in appStartup");
				// The contribution list is likewise offered only as a default for the ALL type,
				// wrapped with the parser and the article image width.
				contribManagers.ifNullThenSet(ContribType.ALL, new ContribList(contrib, htmlParserImpl, getMaxArticleImageWidth()));
			}

			BuildParam representativeBuildParam = as.getBuildParam();
			
			if (representativeBuildParam != null) {
				buildParam = representativeBuildParam;
			}
			
			AppResourceBvo representativeRes = as.getResources();
			if (representativeRes != null) {
				appResource = appResBuilder.build(representativeRes);
			}
			
			AppCounts representativeCounts = as.getCounts();
			if (representativeCounts != null) {
				// Counts are reset under the id of the user set above, not the one signed in
				// before this response.
				appCountsManager.resetNewAppCounts(getUserId(), representativeCounts);
			}
			
			VoSetting st = as.getSetting();
			// The host-query URL is trimmed and written to the user settings only when it is
			// non-blank and differs from the stored one, so repeated startups with the same value
			// cause no write.
			if (st != null && StringUtils.isNotBlank(st.getDmURL())) {
				UserSettings userSettings = systemManagers.getUserSettings();
				
				String oldUrl = userSettings.getHostQueryUrl();
				String newUrl = st.getDmURL().trim();
				if (!newUrl.equals(oldUrl)) {
					userSettings.setHostQueryUrl(newUrl);
				}
			}
			
			List<ScoreRuleItem> scoreRules = as.getScoreRules();
			// An empty rule list is treated like a missing one and keeps the rules already held.
			if (scoreRules != null && scoreRules.size() > 0) {
				scoreRulesManager.setScoreRules(new ScoreRules(scoreRules));
			}			
			
			ClipItemPage appPortalItems = as.getItems();
			if (appPortalItems != null) {
				// Both the portal items and their ads are taken from the same page object.
				appPortalItemsManager.setAppPortalItems(appPortalItems);
				appPortalItemsManager.setAds(appPortalItems.getAds());
			}
			
			// Called even when the response has no digest; then nothing is merged and nothing is
			// saved.
			updateAppDigest(as.getDigest());
		}
	}

	/**
	 * The argument is the digest string from the server response. Each parsed entry with a
	 * non-blank value that differs from the stored one is copied in; blank values are skipped, so
	 * keys are never removed. For example, stored {a:1} merged with {"a":"1","b":"2","c":""} adds
	 * b, skips c, and sets hasChanged.
	 */
	private void updateAppDigest(String oldDigestString) {
		if (appDigest == null)
			appDigest = new TreeMap<String, String>();
		boolean hasChanged = false;
		if (StringUtils.isNotBlank(oldDigestString)) {
			Map<String, String> oldDigest = null;
			try {
				MetaParser metaParser = new MetaParser(new JsonParser());
				// A string that fails to parse leaves oldDigest null, so the stored digest stays
				// as it was and nothing is saved.
				oldDigest = metaParser.toMap(oldDigestString);
			} catch (Exception e) {
			}
			
			if (oldDigest != null) {
				for (Map.Entry<String, String> entry : oldDigest.entrySet()) {
					if (StringUtils.isNotBlank(entry.getValue()) && 
							!StringUtils.equals(entry.getValue(), appDigest.get(entry.getKey()))) {
						appDigest.put(entry.getKey(), entry.getValue());
						hasChanged = true;
					}
				}
			}
		}
		
		// The map is written back through the api only when an entry changed; a serialization or
		// save failure is ignored and the in-memory map keeps the merged values.
		if (hasChanged) {
			try {
				String newDigestString = JsonWriter.writeValue(appDigest);
				api.saveNewAppDigest(newDigestString);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Fetches score rules only when none are held yet, for example when no startup has delivered
	 * them; any failure is ignored and the rules stay null.
	 */
	public void initAppStartupFetchLocal() {
		ScoreRules currentRules = scoreRulesManager.getScoreRules();
		if (currentRules == null) {
			try {
				scoreRulesManager.fetchScoreRules();
			} catch (Exception e) {
			}
		}
	}
	
	public AppResource loadAppResource(ExcuteType type, String appId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// The request and the build step run before the lock is taken, so the write lock is held
		// only while swapping the cached value.
		AppResourceBvo appResBvo = api.appResource(type, appId);
		AppResource builtResource = null;
		if (appResBvo != null) {
			builtResource = appResBuilder.build(appResBvo);
		}
		
		try {
			rwAppResLocker.writeLock().lock();
			
			// A null response keeps and returns the previous resource, which may itself be null if
			// nothing has loaded yet.
			if (builtResource != null) {
				appResource = builtResource;
				return builtResource;
			}
			return appResource;
		} finally {
			rwAppResLocker.writeLock().unlock();
		}
	}
	
	public AppResource getAppResource() {
		try {
			rwAppResLocker.readLock().lock();
			return appResource;
		} finally {
			rwAppResLocker.readLock().unlock();
		}
	}
	
	/**
	 * Loads the app resource first and ignores any failure there, then takes the build-param write
	 * lock; the two locks are not held together in this method.
	 */
	public BuildParam loadBuildParam(ExcuteType type)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			try {
				loadAppResource(type, appId);
			} catch (Exception e) {
			}
			
			rwBuildParamLocker.writeLock().lock();
			
			// The fetch runs while the write lock is held, so getBuildParam callers wait until it
			// finishes. A null result keeps and returns the previously cached params.
			BuildParam bp = api.buildParam(type, appId);
			if (bp != null)
				buildParam = bp;
			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}
	
	/**
	 * Unlike the overload above, this one takes the write lock before loading the resource, so
	 * both locks are held at once when appId is this app's. It also returns the fetched value without caching it in
	 * buildParam, because appId here may belong to a different app.
	 */
	public BuildParam loadBuildParam(ExcuteType type, String appId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwBuildParamLocker.writeLock().lock();
			try {
				// Only this app's resource goes through loadAppResource and is cached; for another
				// app the resource is fetched and the result dropped.
				if (StringUtils.equals(appId, this.appId)) {
					loadAppResource(type, appId);
				} else {
					api.appResource(type, appId);
				}
			} catch (Exception e) {
			}
			return api.buildParam(type, appId);
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}
	
	/**
	 * Takes the write lock because it may assign; the LOCAL source is read only while nothing is
	 * cached, so an existing value is returned as is.
	 */
	public BuildParam fetchLocalBuildParam() throws DataParserException, NetworkUnusableException, IOException, HttpException {
		try {
			rwBuildParamLocker.writeLock().lock();

			if (buildParam == null) {
				buildParam = api.buildParam(ExcuteType.LOCAL, appId);
			}
			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	/**
	 * Like fetchLocalBuildParam, but also loads the app resource from the LOCAL source when none
	 * is cached. A failure from that load is not caught here, and the finally block still releases
	 * the write lock.
	 */
	public BuildParam getLocalBuildParam() throws DataParserException, NetworkUnusableException, IOException, HttpException {
		try {
			rwBuildParamLocker.writeLock().lock();

			if (buildParam == null) {
				buildParam = api.buildParam(ExcuteType.LOCAL, appId);
			}
			
			// Takes the app-resource read lock while the build-param write lock is held.
			AppResource ar = getAppResource();
			if (ar == null) {
				loadAppResource(ExcuteType.LOCAL, appId);
			}
			
			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}
	
	/**
	 * Returns whatever is cached without fetching; null until some load or startup has supplied
	 * build params.
	 */
	public BuildParam getBuildParam() {
		try {
			rwBuildParamLocker.readLock().lock();
			return buildParam;
		} finally {
			rwBuildParamLocker.readLock().unlock();
		}
	}
	
	/**
	 * When buildParamNull is true, preProcessAppStartup takes the navigation flags from the
	 * returned build params instead of from navi and fixNav.
	 */
	public AppStartup appStartup(String pArg, boolean buildParamNull,boolean navi,boolean fixNav) throws HttpException, DataParserException {
		String currentDigest = "";
		// If the digest cannot be serialized the request goes out with the empty string set above.
		try {
			currentDigest = JsonWriter.writeValue(appDigest);
		} catch (Exception e) {
		}
		AppStartup as = api.appStartup(pArg, currentDigest);
		preProcessAppStartup(as,buildParamNull,navi,fixNav);
		return as;
	}

	/**
	 * Fetched only while no version is known; after that the cached value is returned until a
	 * startup response replaces it.
	 */
	public AppVersion appVerion() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		if (appVersion == null) {
			appVersion = api.appVerion();
		}
		return appVersion;
	}
	
	public boolean getStream(String url, OutputStream os, GetStreamCallback callback) throws HttpException {
		return api.getStream(url, os, callback);
	}
	
	public File getAudio(String audioId) throws HttpException {
		return api.getAudio(audioId);
	}
	
	public ArticleComment uploadAudio(String filename, String type, String lenSecond, String articleId, String commentId,
			String text) throws HttpException, DataParserException {
		return api.uploadAudio(filename, type, lenSecond, articleId, commentId, text);
	}
	
	public ActionMessage uploadImage(String filename,int degrees)
			throws HttpException, DataParserException {
		return qiniuUploadManager.upload(filename, degrees);
	}
	
	/**
	 * The current location from the detector is attached to each post; updateContribute does the
	 * same.
	 */
	public ActionMessage postContribute(String text, String imgId, String targets)
			throws HttpException, DataParserException {
		return api.postContribute(text, imgId, locationDetector.detect(false), targets);
	}
	
	public ActionMessage updateContribute(String id, String text, String imgId, String targets)
			throws HttpException, DataParserException {
		return api.updateContribute(id, text, imgId, locationDetector.detect(false), targets);
	}

	public boolean feedback(String content) throws HttpException,
			DataParserException {
		return api.feedback(content);
	}

	public ActionMessage shareArticle(String articleId, String itemId, String target, String text,
			String imageId, int type) throws HttpException, DataParserException {
		// Each share call wraps the api's result in a new ActionMessage; the same holds for
		// shareCoupon, shareUser and shareApp.
		return new ActionMessage(api.shareArticle(articleId, itemId, target, text, imageId, type));
	}
	
	public ActionMessage shareCoupon(String couponId, String target, String text, String imageId,int type) throws HttpException,
	DataParserException {
		return new ActionMessage(api.shareCoupon(couponId, target, text, imageId,type));
	}
	
	public ActionMessage shareUser(String text, String userId, String imageId, String targets)
			throws HttpException, DataParserException {
		return new ActionMessage(api.shareUser(text, userId, imageId, targets));
	}

	public ActionMessage shareApp(String text, String targets) throws HttpException,
			DataParserException {
		return new ActionMessage(api.shareApp(text, targets));
	}
	
	/**
	 * The unbind result is returned whether or not the user refresh runs; the refresh always goes
	 * to the REMOTE source, and a failure there propagates and discards the unbind result.
	 */
	public boolean unbind(String target,boolean refreshUser,boolean navi,boolean fixNav) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		boolean r=api.unbind(target);
		if(refreshUser){
			userManager.queryUser(ExcuteType.REMOTE,navi,fixNav);
		}
		
		return r;
	}
	
	public Vendors getVendors() {
		return userManager.getVendors();
	}

	public User getUser() {
		// return null pointer means anonymous
		return userManager.getUser();
	}
	
	public boolean isUserAnonymous() {
		User user = getUser();
		// A missing user counts as anonymous, as does a user flagged anonymous.
		return user == null || user.isAnonymous();
	}
	
	public User queryUser(ExcuteType type,boolean navi,boolean fixNav) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return userManager.queryUser(type,navi,fixNav);
	}
	
	public User queryUser(String uid,
			ExcuteType type) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		return userManager.getUser(uid, type);
	}

	public ActionMessage commentArticle(String articleId, String commentId,
			String text, boolean share, String images, String type)
			throws HttpException, DataParserException {
		return api.commentArticle(articleId, commentId, text, share, images, type);
	}
	
	public ActionMessage commentGrab(String articleId)
			throws HttpException, DataParserException {
		return api.commentGrab(articleId);
	}
	
	/**
	 * Returns null when no user is set; getUserAvatar does the same.
	 */
	public String getUserId() {
		User user = getUser();
		return user != null ? user.getId() : null;
	}
	
	public String getUserAvatar() {
		User user = getUser();
		return user != null ? user.getAvatar() : null;
	}
	
	public LikeResult agreeArticle(Article article, boolean agreed) throws HttpException,
			DataParserException {
		// The api receives "1" for agreed and "0" otherwise, and the local article is updated only
		// when the result code is 0.
		LikeResult lr = api.agreeArticle(article.getId(), agreed ? "1" : "0");
		if (lr.getCode() == 0) {
			ArticleManager.setUserAgree(article, agreed, getUser());
		}
		return lr;
	}

	public LikeResult starArtcle(Article article, boolean starred, boolean share) throws HttpException,
			DataParserException {
		// On code 0 the article's star flag is updated locally; the article is also added to the
		// liked list when it has both content and an item id.
		LikeResult lr = api.starArticle(article.getId(), starred ? "1" : "0", share);
		if (lr.getCode() == 0) {
			ArticleManager.setUserStar(article, starred);
			if (article.getContent() != null && article.getItemId() != null) {
				try {
					myLikedManager.likeArticle(article);
				}catch(NetworkUnusableException e) {
					Log.d("ZhiyueModle", "NetworkUnusableException - " + e.getMessage());
				}catch(IOException e) {
					Log.d("ZhiyueModle", "IOException - " + e.getMessage());
				}
			}
		}
		return lr;
	}
	
	public int likeArticle(Article article, boolean share) throws DataParserException, HttpException {
		LikeResult r = api.likeArticle(article.getId(), share);
		int code = r.getCode();
		if (code == 0) {
			// Marks the article as liked with the value 1; dislikeArticle uses -1 and resetArticle
			// uses 0.
			ArticleManager.setUserLikedOnly(article, 1);
			if (article.getContent() != null && article.getItemId() != null) {
				try {
					myLikedManager.likeArticle(article);
				}catch(NetworkUnusableException e) {
					Log.d("ZhiyueModle", "NetworkUnusableException - " + e.getMessage());
				}catch(IOException e) {
					Log.d("ZhiyueModle", "IOException - " + e.getMessage());
				}
			}
		}
		return code;
	}
	
	public int dislikeArticle(Article article) throws HttpException, DataParserException {
		LikeResult r = api.dislikeArticle(article.getId());
		int code = r.getCode();
		if (code == 0) {
			ArticleManager.setUserLikedOnly(article, -1);
			// The liked-list entry is cancelled by item id on success, without the content check
			// made when liking.
			myLikedManager.cancelLikeArticle(article.getItemId());
		}
		return code;
	}
	
	public int resetArticle(Article article) throws DataParserException, HttpException {
		LikeResult r = api.resetArticle(article.getId());
		int code = r.getCode();
		if (code == 0) {
			ArticleManager.setUserLikedOnly(article, 0);
			myLikedManager.cancelLikeArticle(article.getItemId());
		}
		return code;
	}
	
	public ArticleBvo tradeArticle(Article article, boolean setClose) throws DataParserException, HttpException {
		// Sends the article's item id, not its article id, so this and tradeArticleItemId reach
		// the same api call.
		return api.tradeArticle(article.getItemId(), setClose);
	}
	
	public ArticleBvo tradeArticleItemId(String itemId, boolean setClose) throws DataParserException, HttpException {
		return api.tradeArticle(itemId, setClose);
	}
	
	// 重新曝光
	public VoActionResult secondHandReExposed(String articleItemId) throws DataParserException, HttpException {
		return api.secondHandReExposed(articleItemId);
	}

	public ClipManager getClipManager() {
		return clipManager;
	}
	
	public CoverManager getCoverManager() {
		return coverManager;
	}
	
	public UserFeedManager getUserFeedManager() {
		return userFeedManager;
	}
	
	public MyLikedManager getMyLikedManager() {
		return myLikedManager;
	}

	public MyArticleReverseManager getMyArticleReverseManager() {
		return myArticleReverseManager;
	}
	
	public ContribManagers getContribManagers() {
		return contribManagers;
	}

	public VoCss getCss() throws HttpException, DataParserException {
		return api.getCss();
	}

	public String getCssFileName() {
		return api.getCssFileName();
	}
	
	public File getCssFile() throws HttpException, IOException {
		return api.getCssFile();
	}
	
	public void genLocalCssFile() throws IOException {
		api.genLocalCssFile();
	}

	public ClipMetaList queryAppClips(ExcuteType type,boolean navi,boolean fixNav)
			throws GetAppClipsFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return appClipManager.queryAppClips(type,navi,fixNav);
	}

	public ClipMetaList getAppClips(ExcuteType type,boolean navi,boolean fixNav)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return api.getAppClips(type,navi,fixNav);
	}
	
	public boolean setComplierAppClips(ClipMetaList appClips) {
		return appClipManager.setComplierAppClips(appClips);
	}

	public ClipMetaList getAppClips() {
		return appClipManager.getAppClips();
	}
	
	public ClipMetaList getGroupAppClips(){
		return appClipManager.getGroupAppClips();
	}
	
	public void setGroupAppClips(ClipMetaList list){
		appClipManager.setGroupAppClips(list);
	}
	
	public boolean checkAndUpdateAppClips(boolean navi,boolean fixNav){
		return appClipManager.checkAndUpdateAppClips(navi,fixNav);
	}

	public List<PushVO> getPush() throws HttpException, DataParserException {
		return api.getPush();
	}

	public String  getArticleDetailJSONFromId(final String articleId,
			final boolean returnComment, int sort) throws HttpException,
			DataParserException {
		return api.getArticleDetailJSONFromId(articleId, returnComment, sort);
	}
	
	public String  getArticleGrabJSONFromId(final String articleId)
			throws HttpException,
			DataParserException {
		return api.getArticleGrabJSONFromId(articleId);
	}

	public CommentBvos getArticleComment(String articleId, String preId, int sourceFilter, String author,
			int sort, int entityType) throws HttpException, DataParserException {
		return api.getArticleComment(articleId, preId, sourceFilter, author, sort, entityType);
	}

	public ActionMessage infoComment(String commentId, int type, String message) throws HttpException,
			DataParserException {
		return api.infoComment(commentId, type, message);
	}

	public List<String> informReasons() throws HttpException,
			DataParserException {
		return api.informReasons();
	}

	public boolean viewArticle(String type, String source,
			String articleId, String productId, int position, int cat,
			int template, String detail) throws HttpException,
			DataParserException {
		return api.viewArticle(type, source, articleId, productId, position, cat, template, detail);
	}
	public boolean viewClip(String id, int type, int sub, int hpos, int showOrder,
			String loc) throws HttpException,
			DataParserException {
		return api.viewClip(id, type, sub, hpos, showOrder, loc);
	}
	public boolean viewProduct(String type, String source,
			String articleId, String productId) throws HttpException,
			DataParserException {
		return api.viewProduct(type, source, articleId, productId);
	}

	public VoSearchResult searchMoreArticles(String keyword, String offset,
			String clipId) throws HttpException, DataParserException {
		return api.searchMoreArticles(keyword, offset, clipId);
	}
	
	/**
	 * An IOException from the draft store yields a new empty list instead of an exception.
	 */
	public List<Draft> getDraftHistory(DraftType draftType) {
		List<Draft> drafts;
		try {
			drafts = api.getDraftHistory(draftType);
		} catch (IOException e) {
			drafts = new ArrayList<Draft>();
		}
		return drafts;
	}
	
	/**
	 * I/O failures while storing drafts are ignored, so the caller gets no sign that the drafts
	 * were not stored.
	 */
	public void storeDraft(List<Draft> uploads, DraftType draftType) {
		try {
			api.storeDraft(uploads, draftType);
		} catch (IOException e) {
		}
	}
	
	public ActionMessage confirmContrib(String contribId, String clipId,String title, 
			String text, String note, String tagId)
			throws HttpException, DataParserException {
		return api.confirmContrib(contribId, clipId, title, text, note, tagId);
	}
	
	public ActionMessage destoryContrib(String contribId)
			throws HttpException, DataParserException {
		return api.destoryContrib(contribId);
	}

	public ActionMessage postArticle(String text, String imageId,
			String clipId, String title, String note, String loc, String target,
			int needContact, String tagId, String entry) throws HttpException,
			DataParserException {
		// Sends an empty issue id through the eleven-argument form.
		return postArticle(text, imageId, clipId, title, note, loc, target, needContact, tagId, entry, "");
	}

	public ActionMessage postArticle(String text, String imageId,
			String clipId, String title, String note, String loc, String target,
			int needContact, String tagId, String entry,String issueId) throws HttpException,
			DataParserException {
		return api.postArticle(text, imageId, clipId, title, note, loc, target,
				needContact, tagId, entry, issueId);
	}
	
	public SecondHandPostActionMessage postSecondHand(String text, String imageId,
			String clipId, String title, String note, String loc, String target,
			int needContact, String tagId, String entry,String issueId,String typeId,String tradeType,String salePrice,String oldPrice,String qualityLevel) throws HttpException,
			DataParserException {
		return api.postSecondHand(text, imageId, clipId, title, note, loc, target,
				needContact, tagId, entry, issueId, typeId, tradeType, salePrice, oldPrice, qualityLevel);
	}
	
	public ActionMessage updateArticle(String itemId, String title, String text, String name, String address, String phone) throws HttpException,
	DataParserException {
		return api.updateArticle(itemId, title, text, name, address, phone);
	}
	
	public ArticleEditText getEditTextArticle(String itemId) throws HttpException, DataParserException{
		return api.getEditTextArticle(itemId);
	}

	public ResultMessage updateUserName(String name) throws HttpException,
			DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		// Only the name is sent; on result 0 the nick status of the local user is also reset to 0,
		// after userUpdate has stored the new name.
		UpdateUserResult uu = userUpdate(name, null, null, null);
		if(uu!=null&&uu.getResult()==0)
			getUser().setNickStatus(0);
		return uu;
	}
	
	public ResultMessage updateUserBirth(String birth) throws HttpException, IOException, DataParserException, JsonFormaterException, NetworkUnusableException {
		return userUpdate(null, null, null, birth);
	}

	public ResultMessage updateUserGender(String gender) throws HttpException, IOException, DataParserException, JsonFormaterException, NetworkUnusableException {
		return userUpdate(null, null, gender, null);
			
	}
	
	public ResultMessage updateUserAddr(String addr) throws HttpException,
	DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		ResultMessage um = api.updateUserAddr(addr);
		// The local address is changed only when the server reports result 0.
		if (um != null && um.getResult() == 0) {
			getUser().setAddr(addr);
		}
		return um;
	}

	public ResultMessage updateUserAvatar(String avatar) throws HttpException,
			DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		return userUpdate(null, avatar, null, null);
	}
	
	public ResultMessage updateUserAvatar(String avatar,String regionId,String bir)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException, JsonFormaterException {
		// Argument order differs from this method's: bir is sent as the birth field and regionId
		// goes last, with name and gender left null.
		return userUpdate(null, avatar, null,bir,regionId);
	}
	
	/**
	 * Local fields are updated only on result 0, and only for values that are non-blank, so
	 * passing null leaves that field untouched.
	 */
	public ResultMessage userUpdate(String name, String avatar) throws HttpException,
	DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		ResultMessage um = api.userUpdate(name, avatar);
		if (um != null && um.getResult() == 0) {
			if (StringUtils.isNotBlank(name)) {
				getUser().setName(name);
			}
			if (StringUtils.isNotBlank(avatar)) {
				getUser().setAvatar(avatar);
			}
		}
		return um;
	}
	
	
	/**
	 * Each null or blank argument is left out of the local update, which lets the single-field
	 * wrappers above pass null for everything they do not change.
	 */
	public UpdateUserResult userUpdate(String name, String avatar, String gender, String birth) throws HttpException,
	DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		UpdateUserResult um = api.userUpdate(name, avatar, gender, birth);
		if (um != null && um.getResult() == 0) {
			if (StringUtils.isNotBlank(name)) {
				getUser().setName(name);
			}
			if (StringUtils.isNotBlank(avatar)) {
				getUser().setAvatar(avatar);
			}
			if (StringUtils.isNotBlank(gender)) {
				getUser().setGender(gender);
			}
			
			if (StringUtils.isNotBlank(birth)) {
				getUser().setBirth(birth);
			}
		}
		return um;
	}
	
	public UpdateUserResult userUpdate(String name, String avatar, String gender, String birth, String regionId) throws HttpException,
	DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		UpdateUserResult um = api.userUpdate(name, avatar, gender, birth, regionId);
		if (um != null && um.getResult() == 0) {
			if (StringUtils.isNotBlank(name)) {
				getUser().setName(name);
			}
			if (StringUtils.isNotBlank(avatar)) {
				getUser().setAvatar(avatar);
			}
			if (StringUtils.isNotBlank(gender)) {
				getUser().setGender(gender);
			}
			
			if (StringUtils.isNotBlank(birth)) {
				getUser().setBirth(birth);
			}
			
			// The region from the response is stored only when it has a non-blank app id and a
			// user is present.
			PortalRegion reg = um.getRegion();
			if (reg != null 
					&& StringUtils.isNotBlank(reg.getAppId())
					&& getUser() != null) {
				getUser().setRegion(reg);
			}
		}
		return um;
	}

	public ActionMessage updateUserDesc(String desc) throws HttpException,
			DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		ActionMessage um = api.updateUserDesc(desc);
		if (um != null && um.getCode() == 0) {
			getUser().setDesc(desc);
		}
		return um;
	}
	
	public VoActionResult updateUserImToken() throws HttpException,
	DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		VoActionResult message =  api.updateUserImToken();
		// A new IM token is stored only on result 0 with a non-blank message, and the IM
		// connection is opened right after with that token.
		if(message!=null&&message.getResult() == 0 && StringUtils.isNotBlank(message.getMessage())){
			getUser().setImToken(message.getMessage());
			if (!isUserAnonymous() && StringUtils.isNotBlank(getUser().getImToken())) {
				RongCloudWrapper.connect(getUser().getImToken(), getUser(), new ConnectCallback() {
				@Override
				public void onSuccess() {
					
				}

				@Override
				public void onFailed() {
					
				}});
			}
		}
		return message;
	}
	
	public DataMessage reNewUserImToken() throws HttpException,
	DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		// Unlike updateUserImToken, this stores the renewed token without opening an IM
		// connection.
		DataMessage um = api.reNewImToken();
		if (um != null && um.getCode() == 0 && StringUtils.isNotBlank(um.getData())) {
			
			getUser().setImToken(um.getData());
		}
		return um;
	}

	public ActionMessage commitToken(String token, String type) 
			throws HttpException, DataParserException {
		return api.commitToken(token, type);
	}
	
	public ActionMessage commitTokenData(String data)
			throws HttpException, DataParserException {
		return api.commitTokenData(data);
	}
	
	public DiscoverGroupManagers getDiscoverGroupManagers(){
		return discoverGroupManagers;
	}

	public DiscoverUserManagers getDiscoverUserManagers(){
		return discoverUserManagers;
	}

	public BindUser userBind(String provider, String user, String openId, String token, String expireTime)
			throws HttpException, DataParserException {
		return userManager.userBind(provider, user, openId, token, expireTime);
	}
	
	public ActionMessage commitUserShow(String type, String adId)
			throws HttpException, DataParserException {
		return api.commitUserShow(type, adId);
	}
	
	public VoSendSmsResult memberSendSms(int type, String phone,
			String send, String voiceCode) throws HttpException,
			DataParserException {
		return api.memberSendSms(type, phone, send, voiceCode);
	}

	public AppStartup memberCodeLogin(String phone, String code,boolean navi,boolean fixNav)
			throws HttpException, DataParserException {
		// Same flow as login: process the response first, then switch tokens only when a non-blank
		// one came back.
		AppStartup as = api.memberCodeLogin(phone, code);
		preProcessAppStartup(as,false,navi,fixNav);
		if (as != null && StringUtils.isNotBlank(as.getToken())) {
			api.setNewToken(as.getToken());
			getUserManager().handleTokenChanged();
		}
		return as;
	}

	public MemberVerifyMeta memberVerify(String phone, String code)
			throws HttpException, DataParserException {
		return api.memberVerify(phone, code);
	}
	
	public MemberVerifyMeta memberVerify(String phone, String code,
			String targetId) throws HttpException, DataParserException {
		return api.memberVerify(phone, code, targetId);
	}
	
	public ActionMessage memberSetPwd(String phone, String code, String password)
			throws HttpException, DataParserException {
		return api.memberSetPwd(phone, code, password);
	}
	
	public ActionMessage memberChgPwd(String old, String password)
			throws HttpException, DataParserException {
		return api.memberChgPwd(old, password);
	}
	
	public AppStartup memberCreate(String phone, String nick,
			String password, String code, String avatar,boolean navi,boolean fixNav) throws DataParserException,
			HttpException {
		AppStartup as = api.memberCreate(phone, nick, password, code,
				avatar);
		preProcessAppStartup(as,false,navi,fixNav);
		if (as != null && StringUtils.isNotBlank(as.getToken())) {
			api.setNewToken(as.getToken());
			getUserManager().handleTokenChanged();
		}
		return as;
	}
	
	public ActionMessageWithToken memberBind(String phone, String nick,
			String password, String code, String targetId,boolean navi,boolean fixNav) throws DataParserException,
			HttpException {
		// No startup data is processed here, so navi and fixNav are not used; the token changes
		// only when the code is 0 and the token is non-blank.
		ActionMessageWithToken emt = api
				.memberBind(phone, nick, password, code, targetId);
		if (emt != null && emt.getCode() == 0
				&& StringUtils.isNotBlank(emt.getToken())) {
			String newToken = emt.getToken();
			api.setNewToken(newToken);
			getUserManager().handleTokenChanged();
		}
		return emt;
	}
	
	public AppStartup memberConfirm(String nick, String password,
			String code, String avatar,boolean navi,boolean fixNav) throws DataParserException,
			HttpException {
		// Follows the login pattern, with the response processed before the token switch.
		AppStartup as = api.memberConfirm(nick, password, code, avatar);
		preProcessAppStartup(as,false,navi,fixNav);
		if (as != null && StringUtils.isNotBlank(as.getToken())) {
			api.setNewToken(as.getToken());
			getUserManager().handleTokenChanged();
		}
		return as;

	}

	public ActionMessage memberCheck(String code) throws DataParserException,
			HttpException {
		return api.memberCheck(code);
	}

	public ActionMessage memberCheckPhone(String phone) throws HttpException, DataParserException {
		return api.memberCheckPhone(phone);
	}
	
	public ActionMessage memberInfo() throws DataParserException,
			HttpException {
		return api.memberInfo();
	}
	
	public HostQueryResult getHost() throws DataParserException, HttpException {
		return api.getHost();
	}
	
	public String getHostVerify(String hostVerifyUrl) throws DataParserException, HttpException {
		return api.getHostVerify(hostVerifyUrl);
	}

	public ActionMessage mpClear(String taskId) throws HttpException,
			DataParserException {
		return api.mpClear(taskId);
	}

	public ActionMessage mpRemove(String msgId) throws HttpException,
			DataParserException {
		return api.mpRemove(msgId);
	}
	
	public ActionMessage mpDelete(String taskId, String type) throws HttpException,
			DataParserException {
		return api.mpDelete(taskId, type);
	}

	public ActionMessage mpApply(String groupId) throws HttpException,
			DataParserException {
		return api.mpApply(groupId);
	}

	public GroupMeta mpGroup(String groupId) throws HttpException,
			DataParserException {
		return api.mpGroup(groupId);
	}
	
	public MpMembersManager getMpMembersManager() {
		return mpMembersManager;
	}

	public ActionMessage mpSetPushUrl(String taskId, String on) throws HttpException,
			DataParserException {
		return api.mpSetPushUrl(taskId, on);
	}

	public ActionMessage userRemoveComment(String commentId) throws HttpException,
			DataParserException {
		return api.userRemoveComment(commentId);
	}
	
	public ActionMessage userRemoveItem(String itemId) throws HttpException,
			DataParserException {
		return api.userRemoveItem(itemId);
	}
	
	public MessageManagers getMessageManagers() {
		return messageManagers;
	}
	public OrderManagers getOrderManagers() {
		return orderManagers;
	}
	
	public MyGrabManager getMyGrabManager() {
		return myGrabManager;
	}

	public MySecondHandManager getMySecondHandManager() {
		return mySecondHandManager;
	}
	
	public AgreeUsersManager getAgreeUsersManager() {
		return agreeUsersManager;
	}
	
	public ServiceProviderManager getServiceProviderManager() {
		return serviceProviderManager;
	}

	public ServiceAccountManager getServiceAccountManager() {
		return serviceAccountManager;
	}
	
	public OrderItemMeta getOrderItem(String itemId) throws HttpException,
			DataParserException {
		return api.getOrderItem(itemId);
	}

	public OrderOrderMeta getOrderOrder(String ordId) throws HttpException,
			DataParserException {
		return api.getOrderOrder(ordId);
	}
	
	public OrderMemberMetas orderMembers(String itemId,String offset)throws HttpException,DataParserException{
		return api.orderMembers(itemId,offset);
	}

	public VoSendSmsResult smsCheck(String phone) throws HttpException,
			DataParserException {
		return api.smsCheck(phone);
	}

	public ActionMessage memberGroupNotice(String notice,String itemId) throws HttpException,
			DataParserException {
		return api.memberGroupNotice(notice,itemId);
	}

	public CouponItemMetas getCouponUsers(String couponId, String offset, String size) throws HttpException, DataParserException {
		return api.getCouponUsers(couponId, offset, size);
	}

	public CouponItemMeta previewCoupon(String couponNum) throws HttpException, DataParserException {
		return api.previewCoupon(couponNum);
	}

	public CouponItemMeta verifyCoupon(String couponNum) throws HttpException, DataParserException {
		return api.verifyCoupon(couponNum);
	}

	public CouponItemMeta getCouponInfo(String id) throws HttpException, DataParserException {
		return api.getCouponInfo(id);
	}

	public CouponItemMeta updateCouponParam(String id, String name, String val) throws HttpException, DataParserException {
		return api.updateCouponParam(id, name,val);
	}

	public CouponItemMetas getAllCouponExcludeDeleted() throws HttpException, DataParserException {
		return api.getCouponItems(null, -2); // exclude delete coupons.
	}
	
	public UserManager getUserManager() {
		return userManager;
	}
	
	/**
	 * Drops the per-user caches so data from the previous account is not shown; the counts reset
	 * is keyed by the given user id.
	 */
	public void clearOnUserChanged(String userId) {
		getClipManager().invalidData("1010", null);
		getOrderManagers().clear();
		getAppCountsManager().reset(userId);				// invalidate unread-count
		getMyLikedManager().clear();
		getSpManagers().clear();
		getMyArticleReverseManager().clear();
		getMyGrabManager().clear();
		getMySecondHandManager().clear();
	}

	public ScoreRulesManager getScoreRulesManager() {
		return scoreRulesManager;
	}
	
	public AdItemMetas getAd() throws HttpException, DataParserException {
		return api.getAd();
	}
	
	public ArticleIssue getIssue(String itemId) throws HttpException, DataParserException {
		return api.getIssue(itemId);
	}
	
	public List<AppPayItem> getAppPay(ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return api.getAppPay(type);
	}

	public OrderPayParams getPayParams(String orderId,String payMethodId,String orderType) throws HttpException, DataParserException {
		return api.getPayParams(orderId, payMethodId,orderType);
	}
	
	public ActionMessage orderPayResult(String orderId, String payMethodId,String orderType) throws HttpException, DataParserException {
		return api.orderPayResult(orderId, payMethodId,orderType);
	}

	public OrderPayParams getGrabPayParams(String grabId,String payMethodId) throws HttpException, DataParserException {
		return api.getGrabPayParams(grabId,payMethodId);
	}
	
	public GrabActionMessage grabPayResult(String grabId,String payMethodId) throws HttpException, DataParserException {
		return api.grabPayResult(grabId, payMethodId);
	}
	
	public GrabWinDetailMeta grabWinDetail(String id,String itemId) throws HttpException, DataParserException {
		return api.grabWinDetail(id, itemId);
	}
	
	public ProductRecommendMeta  commitProductRecommend(String words,String productId) throws HttpException, DataParserException{
		return api.commitProductRecommend(words, productId);
	}
	
	public LikeCommentMeta  likeComment(String commentId, int action) throws HttpException, DataParserException{
		return api.likeComment(commentId, action);
	} 
	
	public OrderDeliveryMeta getOrderDelivery(String itemId) throws HttpException, DataParserException{
		return api.getOrderDelivery(itemId);
	} 
	/**
	 * Lets the caller choose the source through ExcuteType, at the cost of also throwing
	 * NetworkUnusableException and IOException.
	 */
	public OrderDeliveryMeta getOrderDelivery(ExcuteType type,String itemId)
			throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return api.getOrderDelivery(type,itemId);
	}
	public ActionMessage setOrderDelivery(String itemId,OrderDeliveryMeta orderDeliveryMeta) throws HttpException, DataParserException{
		return api.setOrderDelivery(itemId, orderDeliveryMeta);
	} 
	public DiscountMeta orderGetDiscount(String productId, String code, int amount) throws HttpException, DataParserException{
		return api.orderGetDiscount(productId, code, amount);
	} 
	public ShareStatMeta orderGetShareStat(String productId) throws HttpException, DataParserException{
		return api.orderGetShareStat(productId);
	} 
	
	/**
	 * Declares no checked exceptions, unlike the other delivery calls.
	 */
	public void updateOrderDelivery(OrderDeliveryMeta orderDeliveryMeta, String itemId){
		api.updateOrderDelivery(orderDeliveryMeta, itemId);
	}
	
	public ProductReferMeta getProductRefer(String productId, String startTime) throws HttpException, DataParserException {
		return api.getProductRefer(productId, startTime);
	}
	
	public AccountHistory getAccountHistory(String offset, String size) throws HttpException, DataParserException {
		return api.getAccountHistory(offset, size);
	}

	public void collectPushLog(String type, String data) throws HttpException, DataParserException{
		api.collectPushLog(type, data);
	}

	public void traceOp(String type,String data) throws HttpException, DataParserException{
		api.traceOp(type, data);
	}

	public void collectPayLog(String type, String data) throws HttpException, DataParserException {
		api.collectPayLog(type, data);
	}
	public void traceAction(String data) throws HttpException, DataParserException {
		api.traceAction(data);
	}

	/**
	 * Both more-clip lists are held only in streetMoreClipManager; these four methods read and
	 * replace them without touching the api.
	 */
	public ArrayList<ClipMeta> getSelectMoreClips(){
		return streetMoreClipManager.getSelectMoreClips();
	}
	
	public ArrayList<ClipMeta> getGroupMoreClips(){
		return streetMoreClipManager.getGroupMoreClips();
	}
	
	public void setSelectMoreClips(ArrayList<ClipMeta> selectMoreClips){
		streetMoreClipManager.setSelectMoreClips(selectMoreClips);
	}
	
	public void setGroupMoreClips(ArrayList<ClipMeta> groupMoreClips){
		streetMoreClipManager.setGroupMoreClips(groupMoreClips);
	}

	public AppPortalItemsManager getAppPortalItemsManager() {
		return appPortalItemsManager;
	}
	
	public GrabSettingsMeta getGrabSettingsMeta() throws HttpException, DataParserException{
		return api.getGrabSettings();
	}
	
	/**
	 * All arguments are forwarded unchanged; amount and fee travel as ints.
	 */
	public GrabApplyResultMeta applyGrab(String owner,String type,String title,String prefix,String cmtWords,String phone,String memo,String imageIds,String desc,String startTime,String endTime,int amount,int fee) throws HttpException, DataParserException{
		return api.applyGrab(owner, type, title, prefix, cmtWords, phone, memo, imageIds, desc, startTime, endTime, amount, fee);
	}
	
	public GrabActionMessage grabCancel(String grabId) throws HttpException, DataParserException{
		return api.grabCancel(grabId);
	}
	
	public ScoreMallRecommend getScoreMallRecommend(String userId, int count,String appId) throws HttpException, DataParserException{
		return api.getScoreMallRecommend(userId, count,appId);
	}
	
	public CardMetaBuilder getCardMetaBuilder() {
		return cardMetaBuilder;
	}
	
	public List<String> getHotKeywords(String appId) throws HttpException, DataParserException{
		return api.getHotKeywords(appId);
	}

	public String adView(String adId, String action) throws HttpException, DataParserException{
		return api.adView(adId, action);
	}
	
	public AppDistrict appAppDistrictInfo() throws HttpException, DataParserException{
		return api.appAppDistrictInfo();
	}
	public PayInfoMeta payPayInfo(String orderId, String type)
			throws HttpException, DataParserException {
		return api.payPayInfo(orderId, type);
	}
	/**
	 * Both amounts are passed as floats, exactly as given.
	 */
	public OrderPayParams payPay(String orderId, String type, String payMethodId,float accountAmount,float payAmount)
			throws HttpException, DataParserException {
		return api.payPay(orderId, type, payMethodId,accountAmount,payAmount);
	}
	public PayReportRespMeta payReportPayResult(String orderId, String type,String payMethodId, String clientResult) 
			throws HttpException, DataParserException {
		return api.payReportPayResult(orderId, type, payMethodId, clientResult);
	}
	
	public AMapLocation getLocation() {
		return location;
	}

	/**
	 * Overwrites the stored location with whatever is passed, including null.
	 */
	public void setLocation(AMapLocation location) {
		this.location = location;
	}

	public ShareSNSManager getShareSNSManager() {
		return shareSNSManager;
	}
	
	/**
	 * Every filter and the size and offset paging values are forwarded as given; searchSecondHands
	 * adds the keyword in front.
	 */
	public SecondHandsListItems getSecondHands(String clipId, String typeId,String areaId,
			int tradeType,String orderType,int onlyNew,int havePrice,int lowestPrice,int highestPrie,int size, int offset) throws HttpException, DataParserException {
		return api.getSecondHands(clipId, typeId, areaId, tradeType, orderType, onlyNew, havePrice, lowestPrice, highestPrie, size, offset);
	}
	
	public SecondHandsListItems searchSecondHands(String keywork, String clipId, String typeId,String areaId,
			int tradeType,String orderType,int onlyNew,int havePrice,int lowestPrice,int highestPrie,int size, int offset) throws HttpException, DataParserException {
		return api.searchSecondHands(keywork, clipId, typeId, areaId, tradeType, orderType, onlyNew, havePrice, lowestPrice, highestPrie, size, offset);
	}
	
	// 获取二手的分类列表
	public List<SecondHandTypeMeta> getAllSecondHandTypes(String clipId) throws HttpException, DataParserException {
		return api.getAllSecondHandTypes(clipId);
	}
	
	// 二手频道的主pannel
	public SecondHandPortalData getSecondHandPortal(String clipId) throws HttpException, DataParserException {
		return api.getSecondHandPortal(clipId);
	}

	public TraceActionManager getTraceActionManager() {
		return traceActionManager;
	}
	
	public SpCallHomeHeader getCallHomeHeader(String appId) throws HttpException, DataParserException {
		return api.getCallHomeHeader(appId);
	}

	public SpCallHomeSpecial getCallHomeSpecial(String appId) throws HttpException, DataParserException {
		return api.getCallHomeSpecial(appId);
	}
	
	public SpCallHomeTopic getCallHomeTopic(String appId, int curPage, int perPage) throws HttpException, DataParserException {
		return api.getCallHomeTopic(appId, curPage, perPage);
	}

	public OtherCenterDongtaiManager getOtherCenterDontaiManager() {
		return otherCenterDongtaiManager;
	}
	
	public OtherCenterCommentsManager getOtherCenterCommentsManager() {
		return otherCenterCommentsManager;
	}
	
	public OtherCenterLikeManager getOtherCenterLikeManager() {
		return otherCenterLikeManager;
	}
	
	/**
	 * Reads through the api's getTalkAbout call, while addTalkPost below sends a new entry for the
	 * same user and target pair.
	 */
	public TalkPostData getTalkPostData(String userId, String targetId) throws HttpException, DataParserException {
		return api.getTalkAbout(userId, targetId);
	}

	public void addTalkPost(String userId, String targetId, String talkAboutId, String talkAboutType) throws HttpException, DataParserException {
		api.addTalkPost(userId, targetId, talkAboutId, talkAboutType);
	}
}
