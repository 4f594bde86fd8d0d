/*
 * ZhiyueApi is a single facade over the app's server calls and local caches. Most methods forward
 * to one shared ZhiyueService, which makes the network request. Others forward to a provider,
 * whose ExcuteType argument picks between stored and remote data. Startup, login, logout and
 * account-creation responses are spread into the provider caches. Profile edits first update the
 * server, then patch the cached user. Methods that send a meta object serialize it to JSON first;
 * a null or unserializable object gives a -1 message and no request.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUsersMeta;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppDistrict;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage.ClipType;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.DataMessage;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.TalkPostData;
import com.dormevio.zhiyue.android.api.model.meta.UpdateUserResult;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.model.meta.WalletMeta;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.api.provider.AppClipProvider;
import com.dormevio.zhiyue.android.api.provider.AppDigestProvider;
import com.dormevio.zhiyue.android.api.provider.AppPortalItemsProvider;
import com.dormevio.zhiyue.android.api.provider.AppShareTextProvider;
import com.dormevio.zhiyue.android.api.provider.AppVersionProvider;
import com.dormevio.zhiyue.android.api.provider.AudioProvider;
import com.dormevio.zhiyue.android.api.provider.BuildParamProvider;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.api.provider.CoverProvider;
import com.dormevio.zhiyue.android.api.provider.CssProvider;
import com.dormevio.zhiyue.android.api.provider.DeliveryProvider;
import com.dormevio.zhiyue.android.api.provider.DraftProvider;
import com.dormevio.zhiyue.android.api.provider.ExtProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.api.provider.MessagesProvider;
import com.dormevio.zhiyue.android.api.provider.MpListProvider;
import com.dormevio.zhiyue.android.api.provider.PersonalMessagesProvider;
import com.dormevio.zhiyue.android.api.provider.PortalAppsProvider;
import com.dormevio.zhiyue.android.api.provider.RegionsProvider;
import com.dormevio.zhiyue.android.api.provider.SpProvider;
import com.dormevio.zhiyue.android.api.provider.StreetProvider;
import com.dormevio.zhiyue.android.api.provider.UserArticleReverseProvider;
import com.dormevio.zhiyue.android.api.provider.UserExtensionProvider;
import com.dormevio.zhiyue.android.api.provider.UserFeedProvider;
import com.dormevio.zhiyue.android.api.provider.UserInfoProvider;
import com.dormevio.zhiyue.android.api.provider.UserLikedProvider;
import com.dormevio.zhiyue.android.api.provider.UserPostsProvider;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.AccountHistory;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMetas;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.model.meta.grab.GrabApplyResultMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabResultMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabSettingsMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinDetailMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMetas;
import com.dormevio.zhiyue.android.model.meta.image.QiniuMeta;
import com.dormevio.zhiyue.android.model.meta.image.QiniuUploadResult;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.DiscountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReferMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.order.ShareInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.ShareStatMeta;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoMeta;
import com.dormevio.zhiyue.android.model.meta.pay.PayReportRespMeta;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.personal.UserGradeShareMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.region.PortalStartup;
import com.dormevio.zhiyue.android.model.meta.second_hand.SecondHandPortalData;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandPostActionMessage;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandTypeMeta;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandsListItems;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AccountMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressAreaMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanFavorMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanLikeMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateProviderCategoryMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderModifyMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.PostReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ProductModifyMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.TokenMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ThemeApp;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeHeader;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeSpecial;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeTopic;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.service.draft.Utils;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.http.AuthHandler;
import com.dormevio.zhiyue.android.utils.http.HttpUtils.GetStreamCallback;
import com.dormevio.zhiyue.android.utils.http.SnsAuthHandler;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;

public class ZhiyueApi {

	/**
	 * The one network client in this class. The same instance goes to every provider built with it
	 * below, so a change made here, such as the user agent or the vip flag, applies to all of
	 * them. Its auth handler holds the token, salt and app key.
	 */
	final ZhiyueService zhiyueService;
	/**
	 * Persistent store that the setSaved methods read the token, salt and app key from and that
	 * the setNew methods write them to. It is also given to the build-param provider.
	 */
	final UserSettings userSettings;

	/**
	 * Providers used as caches. Where a provider is built with the service, its getters take an
	 * ExcuteType that decides whether stored or remote data is used.
	 */
	final AppClipProvider appClipProvider;
	final CoverProvider coverProvider;
	final UserFeedProvider userFeedProvider;
	final PersonalMessagesProvider personalMessagesProvider;
	final DraftProvider draftProvider;
	final CssProvider cssProvider;
	final UserInfoProvider userInfoProvider;
	final UserLikedProvider userLikeProvider;
	final UserPostsProvider userPostsProvider;
	final UserArticleReverseProvider userArticleReverseProvider;
	final ContribProvider contribProvider;
	final AudioProvider audioProvider;
	final BuildParamProvider buildParamProvider;
	final MpListProvider mpListProvider;
	final PortalAppsProvider portalAppsProvider;
	final AppShareTextProvider appShareTextProvider;
	final MessagesProvider messagesProvider;
	final SpProvider spProvider;
	final RegionsProvider regionsProvider;
	final UserExtensionProvider userExtensionProvider;
	final ExtProvider extProvider;
	final StreetProvider streetProvider;
	final DeliveryProvider deliveryProvider;
	final AppPortalItemsProvider appPortalItemsProvider;
	final AppVersionProvider appVersionProvider;
	final AppDigestProvider appDigestProvider;

	public ZhiyueApi(String app, String device, String version,
			String cuttVersion, String portal, boolean isVip, boolean vipBaned,
			SystemManagers systemManagers, UserSettings userSettings,
			String secret) {
		// Settings are kept first. The service must be built before any provider, because most
		// providers receive it in their constructors.
		this.userSettings = userSettings;
		// Every scalar argument and the secret go only into the service. This class keeps none of
		// them itself.
		this.zhiyueService = new ZhiyueService(app, device, version, cuttVersion,
				portal, isVip, vipBaned, secret);

		this.appClipProvider = new AppClipProvider(systemManagers,
				zhiyueService);
		this.coverProvider = new CoverProvider(systemManagers, zhiyueService);
		this.userFeedProvider = new UserFeedProvider(systemManagers,
				zhiyueService);
		this.personalMessagesProvider = new PersonalMessagesProvider(
				zhiyueService, systemManagers);
		// Built with systemManagers alone, without the service, as is the digest provider at the
		// end.
		this.draftProvider = new DraftProvider(systemManagers);
		this.userInfoProvider = new UserInfoProvider(systemManagers,
				zhiyueService);
		this.userLikeProvider = new UserLikedProvider(systemManagers,
				zhiyueService);
		this.userPostsProvider = new UserPostsProvider(systemManagers,
				zhiyueService);
		this.userArticleReverseProvider = new UserArticleReverseProvider(
				systemManagers, zhiyueService);
		this.contribProvider = new ContribProvider(systemManagers,
				zhiyueService);
		this.audioProvider = new AudioProvider(systemManagers, zhiyueService);
		this.cssProvider = new CssProvider(systemManagers, zhiyueService);
		// The only provider that also receives userSettings.
		this.buildParamProvider = new BuildParamProvider(systemManagers,
				userSettings, zhiyueService);
		this.mpListProvider = new MpListProvider(zhiyueService, systemManagers);
		this.portalAppsProvider = new PortalAppsProvider(systemManagers,
				zhiyueService);
		this.appShareTextProvider = new AppShareTextProvider(systemManagers,
				zhiyueService);
		this.messagesProvider = new MessagesProvider(systemManagers,
				zhiyueService);
		this.spProvider = new SpProvider(systemManagers, zhiyueService);
		this.regionsProvider = new RegionsProvider(systemManagers,
				zhiyueService);
		this.userExtensionProvider = new UserExtensionProvider(systemManagers,
				zhiyueService);
		this.extProvider = new ExtProvider(systemManagers, zhiyueService);
		this.streetProvider = new StreetProvider(systemManagers, zhiyueService);
		this.deliveryProvider = new DeliveryProvider(systemManagers,
				zhiyueService);
		this.appPortalItemsProvider = new AppPortalItemsProvider(
				systemManagers, zhiyueService);
		this.appVersionProvider = new AppVersionProvider(systemManagers,
				zhiyueService);
		// Holds the digest text that saveNewAppDigest writes and getSavedAppDigestMap reads.
		this.appDigestProvider = new AppDigestProvider(systemManagers);
	}

	public AuthHandler getAuthHandler() {
		// The result may be null or another AuthHandler type. Each credential setter below checks
		// for an SnsAuthHandler and otherwise leaves the handler untouched.
		return zhiyueService.getAuthHandler();
	}

	public void setSavedToken() {
		// Restores the token persisted by setNewToken into the live handler, for example after the
		// app restarts. Nothing is written back to settings.
		String token = userSettings.getUserToken();
		// A blank saved token is skipped, so whatever token the handler already has stays in
		// effect.
		if (StringUtils.isNotBlank(token)) {
			AuthHandler auth = getAuthHandler();
			if (auth != null && auth instanceof SnsAuthHandler) {
				((SnsAuthHandler) auth).setToken(token);
			}
		}
	}

	public void setNewToken(String token) {
		// Unlike setSavedToken, this has no blank check. An empty or null token is set on the
		// handler and persisted as given, and a later setSavedToken then skips it.
		AuthHandler auth = getAuthHandler();
		if (auth != null && auth instanceof SnsAuthHandler) {
			((SnsAuthHandler) auth).setToken(token);
		}
		// Settings are written even when the handler is not an SnsAuthHandler, so the token still
		// reaches the handler on the next setSavedToken if a suitable handler exists by then.
		userSettings.setUserToken(token);
	}

	public void setSavedSalt() {
		// Same pattern as setSavedToken, for the salt: a blank stored salt leaves the handler
		// unchanged.
		String salt = userSettings.getUserSalt();
		if (StringUtils.isNotBlank(salt)) {
			AuthHandler auth = getAuthHandler();
			if (auth != null && auth instanceof SnsAuthHandler) {
				((SnsAuthHandler) auth).setSalt(salt);
			}
		}
	}

	public void setNewSalt(String salt) {
		// Applies and persists the salt with no blank check, mirroring setNewToken.
		AuthHandler auth = getAuthHandler();
		if (auth != null && auth instanceof SnsAuthHandler) {
			((SnsAuthHandler) auth).setSalt(salt);
		}
		userSettings.setUserSalt(salt);
	}

	public void setSavedAppKey() {
		// Restores the persisted app key into the handler; a blank value is skipped.
		String appKey = userSettings.getUserAppKey();
		if (StringUtils.isNotBlank(appKey)) {
			AuthHandler auth = getAuthHandler();
			if (auth != null && auth instanceof SnsAuthHandler) {
				((SnsAuthHandler) auth).setApp_key(appKey);
			}
		}
	}

	public void setNewAppKey(String appKey) {
		// Applies and persists the app key with no blank check, mirroring setNewToken.
		AuthHandler auth = getAuthHandler();
		if (auth != null && auth instanceof SnsAuthHandler) {
			((SnsAuthHandler) auth).setApp_key(appKey);
		}
		userSettings.setUserAppKey(appKey);
	}

	public void saveNewAppDigest(String appDigest) throws IOException {
		// The text is stored as given. getSavedAppDigestMap parses it back as a JSON object, so
		// text that is not a JSON object reads back as an empty map.
		appDigestProvider.storeAppDigest(appDigest);
	}

	public Map<String, String> getSavedAppDigestMap() {
		// The empty-map fallback means the caller gets a fresh empty TreeMap when the stored
		// digest is blank or when reading or parsing throws anything. A missing digest and a
		// corrupt one look the same to the caller.
		try {
			String json = appDigestProvider.getAppDigest();
			if (StringUtils.isNotBlank(json)) {
				// Parsed with a MetaParser created for this call from a new JsonParser.
				return new MetaParser(new JsonParser()).toMap(json);
			}
		} catch (Exception e) {
		}
		// Reached on both the blank path and the exception path, each time as a new map that the
		// caller may modify.
		return new TreeMap<String, String>();
	}

	public ActionMessage commitUserShow(String type, String adId)
			throws HttpException, DataParserException {
		// The reporting calls from here to commitSetting go straight to the service. No provider
		// cache is read or written.
		return zhiyueService.commitUserShow(type, adId);
	}

	public ActionMessage commitUserClick(String type, String num,
			String articleId, String imageId, String clipId)
			throws HttpException, DataParserException {
		// This overload sends the position number and the article, image and clip ids in the given
		// order.
		return zhiyueService.commitUserClick(type, num, articleId, imageId,
				clipId);
	}

	public ActionMessage commitUserClick(String type, String id,
			String entry) throws HttpException, DataParserException {
		// Shorter overload for clicks identified by a single id and an entry string.
		return zhiyueService.commitUserClick(type, id, entry);
	}

	public ActionMessage traceSMS(String process, String step, String num,
			String act) throws HttpException, DataParserException {
		// The four SMS trace fields go to the service unchanged.
		return zhiyueService.traceSMS(process, step, num, act);
	}

	public ActionMessage commitSetting(String key, String value)
			throws HttpException, DataParserException {
		// Sends one key and value pair to the server. The local userSettings are not touched.
		return zhiyueService.commitSetting(key, value);
	}

	public void log(LoggerProvider.Type type, LoggerProvider.Action action,
			String id, LoggerProvider.Target target,
			LoggerProvider.Result result) {
	}

	public void closeLogger() {
	}

	public void stopBackgroundPost() {
	}

	public boolean tryPost() throws FileNotFoundException, HttpException,
			DataParserException {
		return true;
	}

	public AppShareText getAppShareText(ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The provider uses the ExcuteType to choose stored or remote text. That is why this
		// method also declares IOException and NetworkUnusableException, which plain service
		// forwards do not.
		return appShareTextProvider.getAppShareText(type);
	}

	public void resetUserAgent(String userAgent) {
		// Changes the user agent on the shared service, so later requests from every provider that
		// holds the service use it.
		zhiyueService.resetUserAgent(userAgent);
	}

	public PortalApps getPortalApps(ExcuteType type, String offst,
			String size) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		// Offset and size stay strings and reach the provider unchanged; paging is the provider's
		// job.
		return portalAppsProvider.getPortalApps(type, offst, size);
	}

	public PortalAll getPortalAll(ExcuteType type)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// Whole-portal counterpart of getPortalApps, with no paging arguments.
		return portalAppsProvider.getPortalAll(type);
	}

	public List<AppInfo> searchApp(String keyword, String offset)
			throws HttpException, DataParserException,
			UnsupportedEncodingException {
		// Search goes through the portal-apps provider, not the service directly. It declares
		// UnsupportedEncodingException in addition to the usual network and parse failures.
		return portalAppsProvider.searchApp(keyword, offset);
	}

	public ActionMessage mpSetPushUrl(String taskId, String on)
			throws HttpException, DataParserException {
		// The on argument is passed through as text, not as a boolean.
		return zhiyueService.mpSetPushUrl(taskId, on);
	}

	public void storeMpList(String taskId, MpMessageListBvo mpMessageListBvo, String userId)
			throws IOException, JsonFormaterException {
		// Writes a message list for the given task and user into the provider's store, where
		// getMpList can find it when its ExcuteType allows a local read.
		mpListProvider.storeMpList(taskId, mpMessageListBvo, userId);
	}

	public void storeChattingList(String userId, String chattingList)
			throws IOException {
		// Stores the chat list as a ready-made string, with no serialization here.
		// readChattingList parses it later, so a malformed string surfaces there as a
		// DataParserException.
		mpListProvider.storeChattingList(userId, chattingList);
	}

	public ChattingTasksWithDiscover readChattingList(String userId)
			throws IOException, DataParserException {
		// Reads back what storeChattingList wrote for this user id.
		return mpListProvider.readChattingList(userId);
	}

	public ChattingTasksWithDiscover getChattingTasks(String userId)
			throws HttpException, DataParserException, IOException {
		// Loads the chat tasks through the provider rather than from the raw stored string.
		return mpListProvider.getChattingTasks(userId);
	}

	public MpMessageListBvo getMpList(ExcuteType excuteType, String before,
			String after, int size, String userId, String taskId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// before and after are the paging cursors and size is the page length. All are passed to
		// the provider with the ExcuteType that picks stored or remote data.
		return mpListProvider.getMpList(excuteType, before, after, size, userId,
				taskId);
	}

	public MpMessageBvo uploadMpText(String text, String next, String taskId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// Text, sticker and audio messages go through the provider. Only image messages, below, go
		// straight to the service.
		return mpListProvider.uploadMpText(text, next, taskId);
	}

	public MpMessageBvo uploadMpSticker(String next, String taskId,
			Sticker sticker) throws HttpException, NetworkUnusableException,
			DataParserException, IOException {
		return mpListProvider.uploadMpSticker(next, taskId, sticker);
	}

	public MpMessageBvo uploadMpImage(String imageId, String next,
			String taskId) throws HttpException, DataParserException {
		// Takes an image id rather than a file and bypasses mpListProvider. So, unlike the other
		// upload methods, it declares neither IOException nor NetworkUnusableException.
		return zhiyueService.uploadMpImage(imageId, next, taskId);
	}

	public MpMessageBvo uploadMpAudio(String audioFile, int len, String next,
			String taskId) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		// Takes a path to the audio file and its length as an int, and hands both to the provider.
		return mpListProvider.uploadMpAudio(audioFile, len, next, taskId);
	}

	public ActionMessage confirmContrib(String contribId, String clipId,
			String title, String text, String note, String tagId)
			throws HttpException, DataParserException {
		// Confirms a contribution into a clip with the given title, text, note and tag. The
		// contrib cache is not updated here.
		return zhiyueService.confirmContrib(contribId, clipId, title, text,
				note, tagId);
	}

	public ActionMessage destoryContrib(String contribId) throws HttpException,
			DataParserException {
		// Forwarded as is. No cached contrib list is changed by this call.
		return zhiyueService.destoryContrib(contribId);
	}

	public void setIsVip(boolean isVip) {
		// Changes the flag on the shared service only. Nothing is persisted here.
		zhiyueService.setIsVip(isVip);
	}

	public boolean isVipBaned() {
		// Read from the service. login, memberCreate and memberConfirm clear it via resetVipBined
		// when auth is 0.
		return zhiyueService.isVipBaned();
	}

	public AppStartup logout(String pArg) throws HttpException,
			DataParserException {
		// The logout response is an AppStartup, so the next line caches it like a startup. Parts
		// present in the response overwrite the stored user, clips, feed and the rest; parts
		// absent from it leave the old stored values in place.
		AppStartup appStartup = zhiyueService.logout(pArg);
		preProcessAppStartup(appStartup);
		return appStartup;
	}

	public AppStartup login(String username, String psw, String pArg)
			throws HttpException, DataParserException {
		// Caching runs before the auth check. A response with auth other than 0 therefore still
		// overwrites the stored startup data.
		AppStartup appStartup = zhiyueService.login(username, psw, pArg);
		preProcessAppStartup(appStartup);
		// Only a successful login, marked by auth 0, resets the vip-ban state on the service. A
		// null response skips both caching and the reset.
		if (appStartup != null && appStartup.getAuth() == 0) {
			zhiyueService.resetVipBined();
		}
		return appStartup;
	}

	private void preProcessAppStartup(AppStartup appStartup) {
		// Each part of the startup is stored only if present, and each store has its own try. One
		// failing cache therefore never stops the others. Most failures are dropped silently; the
		// build param, resources and portal items print a stack trace. Two steps depend on order:
		// the user comes first because its id is reused for the contrib list, and the build param
		// comes before resources because its id names the resource entry.
		if (appStartup != null) {
			// Stays null when the response has no user. The contrib list is then stored under a
			// null user id.
			String validUserId = null;

			VoUserMe me = appStartup.getUser();
			if (me != null) {
				validUserId = me.getUserId();
				try {
					// The user is cached as JSON. A serialization failure drops only this part,
					// and the user id taken above is still used.
					String json = JsonWriter.writeValue(me);
					userInfoProvider.storeUserInfo(json);
				} catch (JsonFormaterException e) {
				}
			}

			List<ClipMeta> columns = appStartup.getColumns();
			if (columns != null) {
				try {
					String json = JsonWriter.writeValue(columns);
					// Written with the same storeClipList call that storeAppClips uses, so later
					// clip reads see the startup columns.
					appClipProvider.storeClipList(json);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}

			VoCss css = appStartup.getCss();
			// Only the article CSS is stored. A CSS block without an article part stores nothing,
			// and any earlier stored CSS is left as it was.
			if (css != null && css.getArticle() != null) {
				try {
					cssProvider.storeCss(css.getArticle());
				} catch (IOException e) {
				}
			}

			VoUserFeeds feed = appStartup.getFeed();
			if (feed != null) {
				try {
					String json = JsonWriter.writeValue(feed);
					// The feed is written as JSON, and getUserFeeds can then read it through the
					// same provider.
					userFeedProvider.storeUserFeed(json);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}

			ContribWithUserBvo contribs = appStartup.getContrib();
			if (contribs != null) {
				try {
					// Stored as the ALL contrib type with a null last argument, under the user id
					// from the user block above.
					contribProvider.storeContribList(validUserId, contribs,
							ContribType.ALL, null);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}

			// The empty default means that a response with resources but no build param still
			// stores those resources, under an empty app id.
			String appId = "";
			BuildParam buildParam = appStartup.getBuildParam();
			if (buildParam != null) {
				// String concatenation turns whatever getId returns into text; for example, an id
				// of 1024 becomes "1024" and names the resource entry below.
				appId = "" + buildParam.getId();
				try {
					buildParamProvider.store(buildParam);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				}
			}

			AppResourceBvo resourceBvo = appStartup.getResources();
			if (resourceBvo != null) {
				try {
					// Uses the appId derived above, so this must stay after the build-param block.
					buildParamProvider.storeAppRes(appId, resourceBvo);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				}
			}

			List<ScoreRuleItem> scoreRules = appStartup.getScoreRules();
			if (scoreRules != null) {
				try {
					// Score rules cached here are what getScoreRules can later read back through
					// extProvider.
					extProvider.storeScoreRules(scoreRules);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}

			ClipItemPage items = appStartup.getItems();
			if (items != null) {
				try {
					// Stored as JSON for getAppPortalItems to read.
					String json = JsonWriter.writeValue(items);
					appPortalItemsProvider.storeAppPortalItems(json);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			List<AppPayItem> pays = appStartup.getPay();
			if (pays != null) {
				try {
					// Pay items cached here are what getAppPay can later read back through
					// extProvider.
					extProvider.storeAppPay(pays);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}
		}
	}

	public BuildParam buildParam(ExcuteType type, String appId)
			throws DataParserException, NetworkUnusableException, IOException,
			HttpException {
		// The ExcuteType picks stored or remote build params for the given app id. The startup
		// handlers above write the stored copy.
		return buildParamProvider.load(type, appId);
	}

	public AppResourceBvo appResource(ExcuteType type, String appId)
			throws DataParserException, NetworkUnusableException, IOException,
			HttpException {
		// Reads the resource entry that preProcessAppStartup stores under the build param's id.
		return buildParamProvider.loadAppResource(type, appId);
	}

	public AppStartup appStartup(String pArg, String check)
			throws DataParserException, HttpException {
		// The check argument goes to the service unchanged. The response is cached like login's,
		// but the vip-ban state is not reset here.
		AppStartup appStartup = zhiyueService.appStartup(pArg, check);
		preProcessAppStartup(appStartup);
		return appStartup;
	}

	public ClipItemPage getAppPortalItems(ExcuteType excuteType, String offset,
			boolean full, boolean onlyImage)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// full and onlyImage go to the provider with the offset. The stored copy comes from the
		// startup items block.
		return appPortalItemsProvider.getAppPortalItems(excuteType, offset,
				full, onlyImage);
	}

	public AppVersion appVerion() throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		// The ExcuteType is fixed at REMOTE_FIRST, so callers cannot ask for a local-only version
		// read here.
		return appVersionProvider.appVerion(ExcuteType.REMOTE_FIRST);
	}

	public boolean getStream(String url, OutputStream os,
			GetStreamCallback callback) throws HttpException {
		// Writes the URL's body into the caller's stream through the shared service and reports
		// progress through the callback. The boolean result comes from the service.
		return zhiyueService.getStream(url, os, callback);
	}

	public String getCssFileName() {
		// Only a name. Use getCssFile to fetch the file itself.
		return cssProvider.getCssFileName();
	}

	public File getCssFile() throws HttpException, IOException {
		// Queries the provider for the CSS file, which may involve a request, hence HttpException.
		return cssProvider.queryCssFile();
	}

	public void genLocalCssFile() throws IOException {
		// Generates the CSS file locally, with no HTTP exception declared.
		cssProvider.genLocalCssFile();
	}

	public File getAudio(String audioId) throws HttpException {
		// Looks up an audio file by id through the provider; the result is a local File.
		return audioProvider.getAudioFile(audioId);
	}

	public QiniuMeta getQiniuInfo() throws HttpException, DataParserException {
		// Fetched from the service each time; nothing is cached here.
		return zhiyueService.getQiniuInfo();
	}

	public QiniuUploadResult uploadQiniuImage(String filename,
			String key, String token) throws HttpException,
			DataParserException {
		// Uploads the local file named by filename, using the key and token the caller supplies.
		return zhiyueService.uploadQiniuImage(filename, key, token);
	}

	public ArticleComment uploadAudio(String fileUrl, String type,
			String lenSecond, String articleId, String commentId, String text)
			throws HttpException, DataParserException {
		// The provider's upload result is converted by ArticleBuilder.transform, so callers get an
		// ArticleComment instead of the provider's own type. The type, length in seconds and
		// comment id go through as strings.
		return ArticleBuilder.transform(audioProvider
				.uploadAudioFile(fileUrl, type, lenSecond, articleId,
						commentId, text));
	}

	public boolean feedback(String content) throws HttpException,
			DataParserException {
		// Returns the service's boolean for the feedback post.
		return zhiyueService.feedback(content);
	}

	public boolean unbind(String target) throws HttpException,
			DataParserException {
		// Removes the binding for the named target on the server; nothing local changes here.
		return zhiyueService.unbind(target);
	}

	public MetaWithContent<List<VoVendor>> getVendorsWithContent()
			throws HttpException, DataParserException {
		// Returns the meta together with its content wrapper, without unwrapping, unlike
		// getArticleComment and getCss.
		return zhiyueService.getVendorsWithContent();
	}

	public ActionMessage commentArticle(String articleId, String commentId,
			String text, boolean share, String images, String type)
			throws HttpException, DataParserException {
		// images is one string, not a list, and share is passed as a flag. No comment cache is
		// updated here.
		return zhiyueService.commentArticle(articleId, commentId, text, share,
				images, type);
	}

	public ActionMessage commentGrab(String articleId) throws HttpException,
			DataParserException {
		// Single-argument comment call for grab articles.
		return zhiyueService.commentGrab(articleId);
	}

	public LikeResult agreeArticle(String artcieId, String action)
			throws HttpException, DataParserException {
		// The action string picks the operation on the server. The result is a LikeResult, as in
		// the other reaction calls below.
		return zhiyueService.agreeArticle(artcieId, action);
	}

	public LikeResult starArticle(String article, String action, boolean starSync)
			throws HttpException, DataParserException {
		// starSync is passed through to the service with the action.
		return zhiyueService.starArticle(article, action, starSync);
	}

	public LikeResult dislikeArticle(String articleId) throws HttpException,
			DataParserException {
		// dislike, reset and like each make one service call. None of them touches a local cache.
		return zhiyueService.dislikeArticle(articleId);
	}

	public LikeResult resetArticle(String articleId) throws HttpException,
			DataParserException {
		return zhiyueService.resetArticle(articleId);
	}

	public LikeResult likeArticle(String articleId, boolean likeSync)
			throws HttpException, DataParserException {
		return zhiyueService.likeArticle(articleId, likeSync);
	}

	public VoActionResult shareArticle(String articleId, String itemId,
			String target, String text, String imageId, int type) throws HttpException, DataParserException {
		// The int type is passed through with the target, text and image id.
		return zhiyueService.shareArticle(articleId, itemId, target, text, imageId, type);
	}

	public ArticleBvo tradeArticle(String articleItemId, boolean setClose) throws HttpException,
			DataParserException {
		// setClose tells the service whether to close the trade item.
		return zhiyueService.tradeArticle(articleItemId, setClose);
	}

	public VoActionResult secondHandReExposed(String articleItemId) throws HttpException,
			DataParserException {
		// Takes the article item id rather than the article id.
		return zhiyueService.secondHandReExposed(articleItemId);
	}

	public VoActionResult shareCoupon(String couponId, String target,
									String text, String imageId, int type) throws HttpException, DataParserException {
		// Same shape as shareArticle but keyed by coupon id, with no item id.
		return zhiyueService.shareCoupon(couponId, target, text, imageId, type);
	}

	public VoActionResult shareUser(String text, String userId,
			String imageId, String targets) throws HttpException,
			DataParserException {
		// targets is one string holding the share destinations.
		return zhiyueService.shareUser(text, userId, imageId, targets);
	}

	public VoActionResult shareApp(String text, String targets)
			throws HttpException, DataParserException {
		// Shares the app itself with the given text and targets.
		return zhiyueService.shareApp(text, targets);
	}

	public AppCounts getAppCounts(String lastChattingTime) throws HttpException,
			DataParserException {
		// The last chatting time is sent as a string, and the server answers with the counts.
		return zhiyueService.getAppCounts(lastChattingTime);
	}

	public UserGradeShareMeta getUserGradeShareInfo() throws HttpException,
			DataParserException {
		// Fetched directly, with no cache.
		return zhiyueService.getUserGradeShareInfo();
	}

	public VoUserMe userMe(ExcuteType type) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		// The ExcuteType chooses between the cached user, which the startup handlers and the
		// profile updates write, and a remote load.
		return userInfoProvider.getUserMe(type);
	}

	public VoUserMe getUser(String userId, ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Same as userMe but for any user id.
		return userInfoProvider.getUser(userId, type);
	}

	public MetaWithContent<VoUserMe> userMeWithContent()
			throws HttpException, DataParserException {
		// Goes to the service directly, so the cached user is neither read nor updated.
		return zhiyueService.userMeWithContent();
	}

	public ActionMessage postContribute(String text, String imgId,
			String loc, String targets) throws HttpException,
			DataParserException {
		// The image id, location and targets are single strings. The contrib cache is not updated.
		return zhiyueService.postContribute(text, imgId, loc, targets);
	}

	public ActionMessage updateContribute(String id, String text,
			String imgId, String loc, String targets) throws HttpException,
			DataParserException {
		// Same fields as postContribute plus the id of the contribution to change.
		return zhiyueService.updateContribute(id, text, imgId, loc, targets);
	}

	public ContribWithUserBvo getContribListWithContent(String uid,
			ExcuteType ioType, String offset, String size, ContribType type,
			String sort, String filter) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		// Reads through contribProvider with the given ExcuteType. uid, offset, size, sort and
		// filter go through unchanged.
		return contribProvider.getContribList(uid, ioType, offset,
				size, type, sort, filter);
	}

	public ContribMessageListBvo getContribMessage(ExcuteType ioType,
			String offset, String size, String since, String isNew)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// since and isNew are strings and go to the provider unchanged.
		return contribProvider.getContribMessage(ioType, offset, size,
				since, isNew);
	}

	public ActionMessage markContribRead(String id) throws HttpException,
			DataParserException {
		// Routed through contribProvider, not the service, unlike the other contrib actions here.
		return contribProvider.markContribRead(id);
	}

	public BlockedUserList getBlockedUserList(ExcuteType ioType,
			String offset, String size) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		// Blocked users are read through the provider with the ExcuteType, while block and unblock
		// below go straight to the service.
		return contribProvider.getBlockedUserList(ioType, offset, size);
	}

	public ActionMessage contribBlock(String uid) throws HttpException,
			DataParserException {
		// The provider's blocked list is not refreshed by this call. A stored copy may lag until
		// it is next loaded remotely.
		return zhiyueService.contribBlock(uid);
	}

	public ActionMessage contribRemoveBlock(String uid)
			throws HttpException, DataParserException {
		return zhiyueService.contribRemoveBlock(uid);
	}

	public VoArticleDetail getArticleDetail(String articleId)
			throws DataParserException, HttpException {
		// Parsed detail, fetched with no cache.
		return zhiyueService.getArticleDetail(articleId);
	}

	public String getArticleDetailJSONFromId(String articleId, boolean returnComment,
			int sort) throws DataParserException, HttpException {
		// Returns the detail as a JSON string, for callers that handle the raw text. sort is an
		// int and returnComment asks for comments in the same response.
		return zhiyueService.getArticleDetailJSONFromId(articleId, returnComment, sort);
	}

	public String getArticleGrabJSONFromId(String articleId)
			throws DataParserException, HttpException {
		// Raw JSON string for a grab article.
		return zhiyueService.getArticleGrabJSONFromId(articleId);
	}

	public ActionMessage infoComment(String commentId, int type,
			String message) throws HttpException, DataParserException {
		// The report type is an int and the message is free text.
		return zhiyueService.infoComment(commentId, type, message);
	}

	public List<String> informReasons() throws HttpException,
			DataParserException {
		// The list of report reasons, fetched from the server on each call.
		return zhiyueService.informReasons();
	}

	public VoUserFeeds getUserFeeds(String offset, ExcuteType type,
			ExcuteTrace status) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// ExcuteTrace is passed with the ExcuteType. The provider uses both to decide how the feed
		// page is loaded.
		return userFeedProvider.getUserFeed(offset, type, status);
	}

	public CommentBvos getArticleComment(String articleId, String preId,
			int source_filter, String author, int sort, int entityType)
			throws HttpException, DataParserException {
		// source_filter, sort and entityType are ints, and preId is the paging anchor.
		MetaWithContent<CommentBvos> metaWithContent = zhiyueService
				.getArticleCommentsWithContent(articleId, preId, source_filter,
						author, sort, entityType);
		// Unwraps the meta. A null wrapper gives null instead of throwing.
		return metaWithContent != null ? metaWithContent.getMeta() : null;
	}

	public ClipItemPage getMyLiked(String uid, String offset,
			ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The liked, comment and post lists below each use a provider with the given ExcuteType.
		return userLikeProvider.getMyLiked(uid, offset, excuteType);
	}

	public ClipItemPage getUserLiked(String uid, String offset,
			ExcuteType excuteType, String entry) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		// Like getMyLiked but for any user, with an extra entry string.
		return userLikeProvider.getUserLiked(uid, offset, excuteType, entry);
	}

	public ClipItemPage getUserCommentArticles(String uid, String offset,
			ExcuteType excuteType, String entry) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		// Served by the liked-items provider, not the posts provider.
		return userLikeProvider.getUserCommentArticles(uid, offset, excuteType, entry);
	}

	public VoArticles getUserPosts(String uid, String offset,
			ExcuteType excuteType, String entry) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		// Without a size; the overload below takes an explicit page size.
		return userPostsProvider.getUserPosts(uid, offset, excuteType, entry);
	}

	public VoArticles getUserPosts(String userId, String offset, String size, ExcuteType excuteType, String entry) throws HttpException, IOException, DataParserException, NetworkUnusableException {
		// Same provider call with a page size string.
		return userPostsProvider.getUserPosts(userId, offset, size, excuteType, entry);
	}

	public void storeAppClips(ClipMetaList clipMetas) {
		// A null list wrapper, or a null dumped list, stores nothing and leaves the old clip cache
		// in place.
		if (clipMetas != null) {
			List<ClipMeta> list = clipMetas.dumpList();
			if (list != null) {
				try {
					// Serialized to JSON and written with the same storeClipList used by
					// preProcessAppStartup. Serialization and IO failures are swallowed.
					String json = JsonWriter.writeValue(list);
					appClipProvider.storeClipList(json);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}
		}
	}

	public ClipMetaList getAppClips(ExcuteType type, boolean navi,
			boolean fixNav) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// navi and fixNav pass to the provider to select which clip list is returned.
		return appClipProvider.getAppClipList(type, navi, fixNav);
	}

	public ClipItemPage getClip(String userId, ClipType clipType,
			String clipId, String offset, boolean full,
			ExcuteType type, ExcuteTrace status, String tagId)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The user, clip type, clip id and tag id together pick the page; offset, full, ExcuteType
		// and trace shape the load.
		return appClipProvider.getClipItem(userId, clipType, clipId, offset,
				full, type, status, tagId);
	}

	public void removeStoredClip(String userId, String clipId, String tagId)
			throws IOException {
		// Drops one stored clip page for the user, clip and tag combination. Errors reach the
		// caller as IOException.
		appClipProvider.removeStoredClip(userId, clipId, tagId);
	}

	public CoverBvo getCover() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Declares NetworkUnusableException because the provider can fall back between stored and
		// remote data.
		return coverProvider.getCover();
	}

	public VoCss getCss() throws DataParserException, HttpException {
		// Uses the service's content-wrapped CSS call and does not store the result. storeCss is
		// only reached through preProcessAppStartup.
		MetaWithContent<VoCss> metaWithContent = zhiyueService
				.getCssWithContent();
		// Null-safe unwrap, as in getArticleComment.
		return metaWithContent != null ? metaWithContent.getMeta() : null;
	}

	public List<CoverBvo> getCoverHistory() throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		// History list from the cover provider.
		return coverProvider.getCoverHistory();
	}

	public List<PushVO> getPush() throws HttpException, DataParserException {
		// Fetched from the service directly.
		return zhiyueService.getPush();
	}

	public List<Draft> getDraftHistory(DraftType draftType) throws IOException {
		// Starts empty so the failure branch has a list to both write and return.
		List<Draft> list = new ArrayList<Draft>();
		try {
			// Reading the stored text can throw IOException, and that reaches the caller. Only a
			// parse failure is handled here.
			list = zhiyueService.getMetaParser().toDraftHistory(
					draftProvider.getDraftHistory(draftType), draftType);
		} catch (DataParserException e) {
			// unreadable drafts are replaced by an empty list
			storeDraft(list, draftType);
		}
		return list;
	}

	public void storeDraft(List<Draft> uploads, DraftType draftType)
			throws IOException {
		// Serializes the whole list in one JSON string, so each call writes the complete draft
		// list for this type.
		String json = Utils.getJson(uploads);
		// The DraftProvider was built without the service, so drafts stay local.
		draftProvider.storeDraft(json, draftType);
	}

	public boolean viewArticle(String type, String source,
			String articleId, String productId, int position, int cat,
			int template, String detail) throws HttpException,
			DataParserException {
		// A view-logging call with the position, category and template as ints. The boolean comes
		// from the service.
		return zhiyueService.viewArticle(type, source, articleId,
				productId, position, cat, template, detail);
	}

	public boolean viewClip(String id, int type, int sub, int hpos,
			int showOrder, String loc) throws HttpException,
			DataParserException {
		// hpos and showOrder give where the clip was shown, and loc is passed as text.
		return zhiyueService.viewClip(id, type, sub, hpos, showOrder, loc);
	}

	public boolean viewProduct(String type, String source, String articleId,
			String productId) throws HttpException, DataParserException {
		// Product views use the same type and source fields as viewArticle but no position data.
		return zhiyueService.viewProduct(type, source, articleId, productId);
	}

	public VoSearchResult searchMoreArticles(String keyword, String offset,
			String clipId) throws HttpException, DataParserException {
		// Forwards to the service's search with the keyword, offset and optional clip id.
		return zhiyueService.search(keyword, offset, clipId);
	}

	public ActionMessage postArticle(String text, String imageId,
			String clipId, String title, String note,
			String loc, String target, int needContact,
			String tagId, String entry, String issueId)
			throws HttpException, DataParserException {
		// Eleven fields pass through in order. needContact is the only int; issueId and entry go
		// last.
		return zhiyueService.postArticle(text, imageId, clipId, title,
				note, loc, target, needContact, tagId,
				entry, issueId);
	}

	public SecondHandPostActionMessage postSecondHand(String text, String imageId,
													  String clipId, String title, String note,
													  String loc, String target, int needContact,
													  String tagId, String entry, String issueId,
													  String typeId, String tradeType, String salePrice,
													  String oldPrice, String qualityLevel) throws HttpException, DataParserException {
		// Same first eleven fields as postArticle, followed by the second-hand type, trade type,
		// the two prices as strings, and the quality level.
		return zhiyueService.postSecondHand(text, imageId, clipId, title,
				note, loc, target, needContact, tagId,
				entry, issueId, typeId, tradeType, salePrice, oldPrice, qualityLevel);
	}

	public ArticleEditText getEditTextArticle(String itemId)
			throws HttpException, DataParserException {
		// Loads the editable text of one item for updateArticle.
		return zhiyueService.getEditTextArticle(itemId);
	}

	public ActionMessage updateArticle(String itemId, String title,
			String text, String name, String address, String phone) throws HttpException, DataParserException {
		// Sends the title and text with the contact name, address and phone. Nothing local is
		// updated.
		return zhiyueService.updateArticle(itemId, title, text,
				name, address, phone);
	}

	public BookmarkApps loadBookmarks(ExcuteType type)
			throws IOException, NetworkUnusableException, DataParserException,
			HttpException {
		// The ExcuteType picks stored or remote bookmarks.
		return portalAppsProvider.getBookmarkApps(type);
	}

	public void storeBookmarks(String content) throws IOException {
		// Stores the bookmark content as a ready-made string, which loadBookmarks reads back
		// through the same provider.
		portalAppsProvider.storeBookmarks(content);
	}

	public List<MyCommentBvo> getUserComments(String userId, String page,
			String size, String entry) throws HttpException,
			DataParserException {
		// page and size are strings, and entry is passed through.
		return zhiyueService.getUserComments(userId, page, size, entry);
	}

	public CommentMessageListBvo getComment2Me(ExcuteType excuteType,
			String next, int size, String userId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		// next is a cursor and size is an int page length, both handed to the provider with the
		// user id.
		return personalMessagesProvider.getComments2Me(excuteType, next,
				size, userId);
	}

	public Message2MeListBvo getMessage2Me(ExcuteType excuteType,
			String next, int size, String userId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		// Same cursor scheme as getComment2Me, for messages.
		return personalMessagesProvider.getMessages2Me(excuteType, next,
				size, userId);
	}

	/**
	 * The server is updated first. The cached user is changed only when the result is 0 and a
	 * cached user exists. A blank name or avatar keeps the old one.
	 */
	public ResultMessage userUpdate(String name, String avatar)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException, JsonFormaterException {
		ResultMessage rm = zhiyueService.userUpdate(name, avatar);
		// Only a result of 0 counts as success. Any other value returns the server's message
		// without touching the cache.
		if (rm.getResult() == 0) {
			// A local read only. If nothing is cached, the change reaches the server but no local
			// copy is created.
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				if (StringUtils.isNotBlank(name)) {
					me.setName(name);
				}
				if (StringUtils.isNotBlank(avatar)) {
					me.setAvatar(avatar);
				}
				// Writes back the whole cached user, so fields this method does not set keep their
				// cached values.
				userInfoProvider.storeUserInfo(me);
			}
		}
		return rm;
	}

	/**
	 * Name, avatar, gender and birth are copied into the cache on success only when not blank.
	 */
	public UpdateUserResult userUpdate(String name, String avatar,
			String gender, String birth) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		UpdateUserResult rm = zhiyueService.userUpdate(name, avatar, gender,
				birth);
		// Same success rule as the two-argument overload. A blank field is still sent to the
		// server; only the local copy skips it.
		if (rm.getResult() == 0) {
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				if (StringUtils.isNotBlank(name)) {
					me.setName(name);
				}
				if (StringUtils.isNotBlank(avatar)) {
					me.setAvatar(avatar);
				}
				// For example, a successful call with name "", avatar "", gender "1" and birth ""
				// changes only the cached gender.
				if (StringUtils.isNotBlank(gender)) {
					me.setGender(gender);
				}
				if (StringUtils.isNotBlank(birth)) {
					me.setBirth(birth);
				}
				userInfoProvider.storeUserInfo(me);
			}
		}
		return rm;
	}

	/**
	 * As in the shorter overloads, a blank name keeps the cached one. The region from the
	 * response is stored as the selected region and set on the user only when it has a non-blank
	 * app id. The selected region is stored even if no cached user exists.
	 */
	public UpdateUserResult userUpdate(String name, String avatar,
			String gender, String birth, String regionId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		UpdateUserResult rm = zhiyueService.userUpdate(name, avatar, gender,
				birth, regionId);
		// A non-zero result returns immediately and leaves both the cached user and the selected
		// region as they were.
		if (rm.getResult() == 0) {
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				if (StringUtils.isNotBlank(name)) {
					me.setName(name);
				}
				if (StringUtils.isNotBlank(avatar)) {
					me.setAvatar(avatar);
				}
				if (StringUtils.isNotBlank(gender)) {
					me.setGender(gender);
				}
				if (StringUtils.isNotBlank(birth)) {
					me.setBirth(birth);
				}
				// This block runs inside the cached-user branch. With no cached user, neither the
				// region is stored nor the user saved. A region without an app id is also ignored.
				PortalRegion region = rm.getRegion();
				if (region != null && StringUtils.isNotBlank(region.getAppId())) {
					regionsProvider.storeSelected(region);
					me.setRegion(region);
				}
				userInfoProvider.storeUserInfo(me);
			}
		}
		return rm;
	}

	public ResultMessage updateUserAddr(String addr) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// The address is sent as given.
		ResultMessage rm = zhiyueService.updateUserAddr(addr);
		// There is no blank check. A successful update with an empty address writes that empty
		// value into the cached user.
		if (rm.getResult() == 0) {
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				me.setAddr(addr);
				userInfoProvider.storeUserInfo(me);
			}
		}
		return rm;
	}

	public ActionMessage updateUserDesc(String desc)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException, JsonFormaterException {
		// The service returns an ActionMessage here, so success is read from getCode rather than
		// getResult.
		ActionMessage rm = zhiyueService.updateUserDesc(desc);
		if (rm.getCode() == 0) {
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				// The description is cached as given, blank included.
				me.setDesc(desc);
				userInfoProvider.storeUserInfo(me);
			}
		}
		return rm;
	}

	public void updateUserShop(int shop) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// Local only, with no server call. With no cached user the value is dropped.
		VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
		if (me != null) {
			me.setShop(shop);
			userInfoProvider.storeUserInfo(me);
		}
	}

	public void updateUserScore(VoScore score) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// Local only, like updateUserShop. The score object is stored as given.
		VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
		if (me != null) {
			me.setScore(score);
			userInfoProvider.storeUserInfo(me);
		}
	}

	public VoActionResult updateUserImToken() throws DataParserException,
			HttpException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// A result of 0 carries the new IM token in the message field.
		VoActionResult ar = zhiyueService.rcToken();
		// A blank message is ignored even when the result is 0, so the cached token is not
		// cleared.
		if (ar.getResult() == 0 && StringUtils.isNotBlank(ar.getMessage())) {
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				me.setImToken(ar.getMessage());
				userInfoProvider.storeUserInfo(me);
			}
		}
		return ar;
	}

	public DataMessage reNewImToken() throws DataParserException,
			HttpException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// Here the renewed token comes in the data field and success is read from getCode, unlike
		// updateUserImToken.
		DataMessage dm = zhiyueService.rcRenew();
		if (dm.getCode() == 0 && StringUtils.isNotBlank(dm.getData())) {
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				me.setImToken(dm.getData());
				userInfoProvider.storeUserInfo(me);
			}
		}
		return dm;
	}

	public ActionMessage commitToken(String token, String type)
			throws HttpException, DataParserException {
		// Sends a token and its type to the server. The auth handler is not touched, unlike
		// setNewToken.
		return zhiyueService.commitToken(token, type);
	}

	public ActionMessage commitTokenData(String data) throws HttpException,
			DataParserException {
		// Variant that sends one prepared data string.
		return zhiyueService.commitTokenData(data);
	}

	public DiscoverUsers getDiscoverUsers(String type, String offset,
			String loc) throws HttpException, DataParserException {
		// type, offset and location are strings, and nothing is cached.
		return zhiyueService.getDiscoverUsers(type, offset, loc);
	}

	public GroupMetas getDiscoverGroups(String type, String offset, String size)
			throws HttpException, DataParserException {
		// Groups counterpart of getDiscoverUsers, with an explicit size.
		return zhiyueService.getDiscoverGroups(type, offset, size);
	}

	public BindUser userBind(String provider, String user, String openId,
			String token, String expireTime, String oldId)
			throws HttpException, DataParserException {
		// Overload taking the user, token and expire time, with oldId passed last.
		return zhiyueService.userBind(provider, user, openId, token, expireTime,
				oldId);
	}

	public BindUser userBind(String provider, String openId, String name,
			String avatar, String unionid)
			throws HttpException, DataParserException {
		// Overload taking the profile fields: name, avatar and unionid.
		return zhiyueService.userBind(provider, openId, name, avatar,
				unionid);
	}

	public WxAccessToken getWxAccessToken(String appId, String secret,
			String code, String grant_type)
			throws HttpException, DataParserException {
		// Exchanges the caller-supplied app id, secret, code and grant type through the service.
		// Nothing here stores the returned token.
		return zhiyueService.getWxAccessToken(appId, secret, code,
				grant_type);
	}

	public WxUserInfo getWxUserInfo(String access_token,
			String openid) throws HttpException, DataParserException {
		// Profile lookup using an access token the caller already holds.
		return zhiyueService.getWxUserInfo(access_token, openid);
	}

	public VoSendSmsResult memberSendSms(int type, String phone,
			String send, String voiceCode) throws HttpException,
			DataParserException {
		// type is an int, and send and voiceCode go as strings.
		return zhiyueService.memberSendSms(type, phone, send, voiceCode);
	}

	public AppStartup memberCodeLogin(String phone, String code)
			throws HttpException, DataParserException {
		// Unlike login, memberCreate and memberConfirm, the result is returned as is: no startup
		// data is cached and the vip-ban state is not reset.
		return zhiyueService.memberCodeLogin(phone, code);
	}

	public MemberVerifyMeta memberVerify(String phone, String code)
			throws HttpException, DataParserException {
		// Returns the verify meta directly. The overload below adds a target id.
		return zhiyueService.memberVerify(phone, code);
	}

	public MemberVerifyMeta memberVerify(String phone, String code,
			String targetId) throws HttpException, DataParserException {
		// targetId is sent along with the phone number and code.
		return zhiyueService.memberVerify(phone, code, targetId);
	}

	public ActionMessage memberSetPwd(String phone, String code,
			String password) throws HttpException, DataParserException {
		// Sets a password using the phone number and a code.
		return zhiyueService.memberSetPwd(phone, code, password);
	}

	public ActionMessage memberChgPwd(String old, String password)
			throws HttpException, DataParserException {
		// Changes the password from the old value.
		return zhiyueService.memberChgPwd(old, password);
	}

	public AppStartup memberCreate(String phone, String nick, String password,
			String code, String avatar) throws DataParserException, HttpException {
		// Account creation returns a full startup, which is cached like login's.
		AppStartup appStartup = zhiyueService.memberCreate(phone, nick, password,
				code, avatar);
		preProcessAppStartup(appStartup);
		// The vip-ban reset follows the same auth 0 rule as login.
		if (appStartup != null && appStartup.getAuth() == 0) {
			zhiyueService.resetVipBined();
		}
		return appStartup;
	}

	public ActionMessageWithToken memberBind(String phone, String nick,
			String password, String code, String targetId)
			throws DataParserException, HttpException {
		// The token in the result is not applied here. Passing it to setNewToken is what puts it
		// into the auth handler and settings.
		ActionMessageWithToken messageWithToken = zhiyueService.memberBind(
				phone, nick, password, code, targetId);
		return messageWithToken;
	}

	public AppStartup memberConfirm(String nick, String password, String code,
			String avatar) throws DataParserException, HttpException {
		// Handled exactly like login: the startup is cached, then the vip-ban state is reset when
		// auth is 0.
		AppStartup appStartup = zhiyueService.memberConfirm(nick, password, code, avatar);
		preProcessAppStartup(appStartup);
		if (appStartup != null && appStartup.getAuth() == 0) {
			zhiyueService.resetVipBined();
		}
		return appStartup;
	}

	public ActionMessage memberCheck(String code)
			throws DataParserException, HttpException {
		// Plain forward of the code check. No credentials change here.
		ActionMessage messageWithToken = zhiyueService.memberCheck(code);
		return messageWithToken;
	}

	public ActionMessage memberCheckPhone(String phone) throws HttpException,
			DataParserException {
		// Asks the server about a phone number.
		return zhiyueService.memberCheckPhone(phone);
	}

	public ActionMessage memberInfo() throws DataParserException,
			HttpException {
		// Plain forward; the result is not cached.
		ActionMessage messageWithToken = zhiyueService.memberInfo();
		return messageWithToken;
	}

	public Messages userMessages(ExcuteType excuteType, String uid,
			String type, String offset, String size) throws HttpException,
			NetworkUnusableException, DataParserException, IOException {
		// Typed, provider-backed message list. The three-argument overload further down returns
		// raw text from the service instead.
		return messagesProvider.userMessages(excuteType, uid, type, offset, size);
	}

	public HostQueryResult getHost() throws HttpException,
			DataParserException {
		// Host query through the service.
		return zhiyueService.getHost();
	}

	public String getHostVerify(String hostVerifyUrl) throws HttpException,
			DataParserException {
		// Fetches from the given verify URL and returns the response as a string.
		return zhiyueService.getHostVerify(hostVerifyUrl);
	}

	public ActionMessage mpClear(String taskId) throws HttpException,
			DataParserException {
		// Clears a task's messages on the server. Any list stored by storeMpList is left as it is.
		return zhiyueService.mpClear(taskId);
	}

	public ActionMessage mpRemove(String msgId) throws HttpException,
			DataParserException {
		// Removes one message by id.
		return zhiyueService.mpRemove(msgId);
	}

	public ActionMessage mpDelete(String taskId, String type)
			throws HttpException, DataParserException {
		// Deletes a task; the type string is passed along.
		return zhiyueService.mpDelete(taskId, type);
	}

	public ActionMessage mpApply(String groupId) throws HttpException,
			DataParserException {
		// Applies to join a group.
		return zhiyueService.mpApply(groupId);
	}

	public GroupMeta mpGroup(String groupId) throws HttpException,
			DataParserException {
		// Loads group details directly.
		return zhiyueService.mpGroup(groupId);
	}

	public DiscoverUsers getMpMembers(String groupId, String offset, String size)
			throws HttpException, DataParserException {
		// Members are returned in the DiscoverUsers shape, paged by offset and size strings.
		return zhiyueService.getMpMembers(groupId, offset, size);
	}

	public ActionMessage userRemoveComment(String commentId)
			throws HttpException, DataParserException {
		// Removes the user's own comment. No local list is updated here.
		return zhiyueService.userRemoveComment(commentId);
	}

	public ActionMessage userRemoveItem(String itemId) throws HttpException,
			DataParserException {
		// Removes the user's own item by id.
		return zhiyueService.userRemoveItem(itemId);
	}

	public String userMessages(String type, String offset, String size)
			throws HttpException {
		// Raw string result. No parsing here, so only HttpException is declared.
		return zhiyueService.userMessages(type, offset, size);
	}

	public OrderDefaultsMeta getOrderDefaults() throws HttpException,
			DataParserException {
		// Defaults for order forms, fetched each time.
		return zhiyueService.getOrderDefaults();
	}

	public OrderItemMetas getOrderItems(String offset, String size)
			throws HttpException, DataParserException {
		// Paged by offset and size strings. The shop and user variants below add filters.
		return zhiyueService.getOrderItems(offset, size);
	}

	public OrderItemMetas getUserOrderItems(String userId, String offset,
			String size) throws HttpException, DataParserException {
		// Same as getOrderItems, restricted to one user.
		return zhiyueService.getUserOrderItems(userId, offset, size);
	}

	public OrderItemMetas getShopItems(String clip, String tag,
			String offset, String size) throws HttpException, DataParserException {
		// Filtered by clip and tag.
		return zhiyueService.getShopItems(clip, tag, offset, size);
	}

	public OrderItemMeta orderSimpleCreate(String name, String tel,
			String qq, String email, String address, String memo, String fields,
			String title, String desc, String imageId, String clipId,
			String tagId, String openTime, String closeTime, String msg,
			String pics, String lat, String lng)
			throws HttpException, DataParserException {
		// Eighteen strings go to the service in order. The location is lat then lng as text, and
		// pics is one string.
		return zhiyueService.orderSimpleCreate(name, tel, qq, email, address,
				memo, fields, title, desc, imageId, clipId, tagId, openTime,
				closeTime, msg, pics, lat, lng);
	}

	public OrderRemoveMeta removeOrderItem(String itemId, String withdraw)
			throws HttpException, DataParserException {
		// withdraw is passed as a string alongside the item id.
		return zhiyueService.removeOrderItem(itemId, withdraw);
	}

	public OrderItemMeta orderSimpleUpdate(String name, String tel,
			String qq, String email, String address, String memo, String fields,
			String title, String desc, String itemId, String imageId,
			String clipId, String tagId, String openTime, String closeTime,
			String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		// Same fields as orderSimpleCreate, with itemId inserted after desc. Keep the argument
		// order aligned with the service when editing.
		return zhiyueService.orderSimpleUpdate(name, tel, qq, email, address,
				memo, fields, title, desc, itemId, imageId, clipId, tagId,
				openTime, closeTime, msg, pics, lat, lng);
	}

	public OrderItemMeta getOrderItem(String itemId) throws HttpException,
			DataParserException {
		// A single item, loaded directly.
		return zhiyueService.getOrderItem(itemId);
	}

	public OrderOrderMeta orderPlace(String itemId, String rev,
			String data, String pids, String amounts,
			String types, String codes, String payMethod)
			throws HttpException, DataParserException {
		// pids, amounts, types and codes are each one string, passed with the item id, revision,
		// data and payment method.
		return zhiyueService.orderPlace(itemId, rev, data, pids,
				amounts, types, codes, payMethod);
	}

	public OrderOrderMeta orderConfirm(String orderId) throws HttpException,
			DataParserException {
		// Returns the updated order meta.
		return zhiyueService.orderConfirm(orderId);
	}

	public ActionMessage finishOrder(String orderId) throws HttpException,
			DataParserException {
		// Forwards to the service's orderFinish, whose name differs from this method's.
		return zhiyueService.orderFinish(orderId);
	}

	public ActionMessage postOrder(String orderId) throws HttpException,
			DataParserException {
		// Maps to orderPost. The three-argument postOrder below maps to a different service
		// method.
		return zhiyueService.orderPost(orderId);
	}

	public OrderOrderMeta getOrderOrder(String orderId) throws HttpException,
			DataParserException {
		// Loads a single order by id.
		return zhiyueService.getOrderOrder(orderId);
	}

	public OrderOrderMetas getOrderOrders(String type, String status,
			String offset, String size) throws HttpException,
			DataParserException {
		// Orders filtered by type and status, paged by offset and size strings.
		return zhiyueService.getOrderOrders(type, status, offset, size);
	}

	public OrderOrderMetas orderGroupOrders(String orderId, String status)
			throws HttpException, DataParserException {
		// Group orders related to one order, filtered by status.
		return zhiyueService.orderGroupOrders(orderId, status);
	}

	public ActionMessage postOrder(String itemId, String clipId,
			String note) throws HttpException, DataParserException {
		// Posts an item to a clip with a note. This is unrelated to the single-argument postOrder
		// above.
		return zhiyueService.postOrder(itemId, clipId, note);
	}

	public OrderProductMeta createOrderProduct(String productId, String itemId,
			String imageId, String name, String desc, String price,
			String regularPrice, int stock, int type, String groupPrice,
			int groupMaxAmount, int groupMinAmount, int groupLimit,
			String groupStart, String groupClose, String groupNotice,
			int deliveryTime, String deliveryArea, int overrideShop)
			throws HttpException, DataParserException {
		// Nineteen fields in order, with the group-buy settings in the middle and the delivery
		// settings and overrideShop at the end.
		return zhiyueService.createOrderProduct(productId, itemId, imageId, name,
				desc, price, regularPrice, stock, type, groupPrice, groupMaxAmount,
				groupMinAmount, groupLimit, groupStart, groupClose, groupNotice,
				deliveryTime, deliveryArea, overrideShop);
	}

	public ActionMessage productRemove(String productId)
			throws HttpException, DataParserException {
		// Removes one product.
		return zhiyueService.productRemove(productId);
	}

	public ActionMessage productBatchRemove(String productIdList)
			throws HttpException, DataParserException {
		// The batch methods take all ids as one string.
		return zhiyueService.productBatchRemove(productIdList);
	}

	public ActionMessage productPin(String productId, boolean pin)
			throws HttpException, DataParserException {
		// pin true or false is forwarded as the flag.
		return zhiyueService.productPin(productId, pin);
	}

	public ActionMessage productBatchPin(String productIdList, boolean pin)
			throws HttpException, DataParserException {
		// Batch form of productPin.
		return zhiyueService.productBatchPin(productIdList, pin);
	}

	public ActionMessage productBatchOnline(String productIdList, boolean pin)
			throws HttpException, DataParserException {
		// The boolean named pin is passed as the online flag for the batch.
		return zhiyueService.productBatchOnline(productIdList, pin);
	}

	public OrderProductMetas productList(String userId, String itemId,
			boolean deleted, String offset, String size, String order,
			String asc, String type, String status)
			throws HttpException, DataParserException {
		// deleted is a boolean; the other filters and the paging values are strings.
		return zhiyueService.productList(userId, itemId, deleted, offset, size,
				order, asc, type, status);
	}

	public ProductListClipsMeta productListClips(String productId, boolean isGroup)
			throws HttpException, DataParserException {
		// isGroup is passed with the product id.
		return zhiyueService.productListClips(productId, isGroup);
	}

	public ActionMessage productApplyClip(String productIdList, String clipId) throws HttpException, DataParserException {
		// Applies a clip to several products given as one id string.
		return zhiyueService.productApplyClip(productIdList, clipId);
	}

	public List<ClipMeta> loadProductClips() throws HttpException,
			DataParserException {
		// Product clips, loaded with no cache.
		return zhiyueService.loadProductClips();
	}

	public OrderProductMeta productInfo(String productId)
			throws HttpException, DataParserException {
		// Single product info.
		return zhiyueService.productInfo(productId);
	}

	public Map<String, String> getCommitmentInfo(String commitment) throws HttpException, DataParserException {
		// Returns a string map for the commitment.
		return zhiyueService.getCommitmentInfo(commitment);
	}

	public ShareInfoMeta getShareInfo(String productId) throws HttpException,
			DataParserException {
		// Share data for a product.
		return zhiyueService.getShareInfo(productId);
	}

	public ActionMessage productRequestNotice(String productId,
			int action) throws HttpException, DataParserException {
		// action is an int code passed through.
		return zhiyueService
				.productRequestNotice(productId, action);
	}

	public ActionMessage productReceiveNotice(String productId)
			throws HttpException, DataParserException {
		// Receive-notice counterpart of productRequestNotice.
		return zhiyueService.productReceiveNotice(productId);
	}

	public Contact contactGet() throws HttpException,
			DataParserException {
		// No-argument form goes straight to the service. The overload below reads through the
		// provider with an ExcuteType.
		return zhiyueService.contactGet();
	}

	public Contact contactGet(String userId, ExcuteType type)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		// Provider-backed contact for any user, so it may come from the stored copy.
		return userInfoProvider.getContact(userId, type);
	}

	public Contact contactUpdate(String name, String address, String phone)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException, JsonFormaterException {
		// The server update comes first.
		Contact contact = zhiyueService.contactUpdate(name, address, phone);
		// Only a contact carrying a user id is stored. A null contact, or one without an id,
		// returns without touching the cache.
		if (contact != null && contact.getUserId() != null) {
			userInfoProvider.storeContact(contact);
		}
		return contact;
	}

	public ActionMessage orderLike(String itemId) throws HttpException,
			DataParserException {
		// Like and unlike are server-only; no liked list is cached here.
		return zhiyueService.orderLike(itemId);
	}

	public ActionMessage orderUnlike(String itemId) throws HttpException,
			DataParserException {
		// Counterpart of orderLike.
		return zhiyueService.orderUnlike(itemId);
	}

	public OrderItemMetas orderLiked(String offset, String size)
			throws HttpException, DataParserException {
		// Paged liked orders.
		return zhiyueService.orderLiked(offset, size);
	}

	public Map<String, String> orderStatus(List<String> ids)
			throws HttpException, DataParserException {
		// Sends a list of ids and gets back a string map.
		return zhiyueService.orderStatus(ids);
	}

	public OrderItemMeta orderOpenMember(String itemId,
			String intro) throws HttpException, DataParserException {
		// Opens membership on an item with an intro text.
		return zhiyueService.orderOpenMember(itemId, intro);
	}

	public ActionMessage orderJoinMember(String itemId)
			throws HttpException, DataParserException {
		// Joins the membership of an item.
		return zhiyueService.orderJoinMember(itemId);
	}

	public ActionMessage orderRemoveMember(String itemId)
			throws HttpException, DataParserException {
		// Removes the membership of an item.
		return zhiyueService.orderRemoveMember(itemId);
	}

	public OrderMemberMetas orderMembers(String itemId,
			String offset) throws HttpException, DataParserException {
		// Paged by an offset string only.
		return zhiyueService.orderMembers(itemId, offset);
	}

	public VoSendSmsResult smsCheck(String phone) throws HttpException,
			DataParserException {
		// Phone check through the service.
		return zhiyueService.smsCheck(phone);
	}

	public ActionMessage refundApply(String orderId) throws HttpException,
			DataParserException {
		// The refund calls each send one order id, plus a reason for complaints.
		return zhiyueService.refundApply(orderId);
	}

	public ActionMessage refundComplain(String orderId, String reason)
			throws HttpException, DataParserException {
		// Complaint on a refund with a reason.
		return zhiyueService.refundComplain(orderId, reason);
	}

	public ActionMessage refundConfirm(String orderId) throws HttpException,
			DataParserException {
		// Confirms a refund.
		return zhiyueService.refundConfirm(orderId);
	}

	public ActionMessage refundDeny(String orderId) throws HttpException,
			DataParserException {
		// Denies a refund.
		return zhiyueService.refundDeny(orderId);
	}

	public ActionMessage orderCancel(String orderId, String reason, String remark)
			throws HttpException, DataParserException {
		// Cancels an order with a reason and a remark.
		return zhiyueService.orderCancel(orderId, reason, remark);
	}

	public List<String> getCancelReasons() throws HttpException,
			DataParserException {
		// Reason list fetched each time.
		return zhiyueService.getCancelReasons();
	}

	public ProductReviewMetas getReviews(String id, String offset, boolean isProductId)
			throws HttpException, DataParserException {
		// isProductId tells the service whether id is a product id.
		return zhiyueService.getReviews(id, offset, isProductId);
	}

	public ActionMessage addReview(String productId, String orderId,
			String review, String images, int rate) throws HttpException,
			DataParserException {
		// rate is an int and images is one string.
		return zhiyueService.addReview(productId, orderId, review, images, rate);
	}

	public ActionMessage removeReview(String productId, String reviewId)
			throws HttpException, DataParserException {
		// Removes one review of a product.
		return zhiyueService.removeReview(productId, reviewId);
	}

	public AccountInfoMeta accountInfo(String itemId) throws HttpException,
			DataParserException {
		// Account info for an item.
		return zhiyueService.accountInfo(itemId);
	}

	public AccountInfoMeta accountSet(String itemId, String account,
			String name, String bankName, String branchName, String code)
			throws HttpException, DataParserException {
		// Bank details are strings, passed in order with the item id.
		return zhiyueService.accountSet(itemId, account, name, bankName, branchName, code);
	}

	public VoSendSmsResult accountSms() throws HttpException,
			DataParserException {
		// Requests the account SMS.
		return zhiyueService.accountSms();
	}

	public AccountInfoMeta withdrawApply(String itemId, Float amount,
			String password) throws HttpException, DataParserException {
		// amount is a boxed Float and goes to the service with the password.
		return zhiyueService.withdrawApply(itemId, amount, password);
	}

	public OrderWithdrawMetas withdrawList(String itemId, int status, String offset, String size) throws HttpException, DataParserException {
		// status is an int filter, with offset and size strings.
		return zhiyueService.withdrawList(itemId, status, offset, size);
	}

	public List<BankInfoMeta> withdrawBanks() throws HttpException,
			DataParserException {
		// Bank list for withdrawals.
		return zhiyueService.withdrawBanks();
	}

	public ActionMessage orderSetOnlinePay(String itemId, boolean enable)
			throws HttpException, DataParserException {
		// enable turns online payment on or off for the item.
		return zhiyueService.orderSetOnlinePay(itemId, enable);
	}

	public ActionMessage orderSetCashPay(String itemId, boolean enable)
			throws HttpException, DataParserException {
		// Cash-payment counterpart of orderSetOnlinePay.
		return zhiyueService.orderSetCashPay(itemId, enable);
	}

	public VoActionResult grabSubscribe(String grabId) throws HttpException,
			DataParserException {
		// Subscribes to a grab.
		return zhiyueService.grabSubscribe(grabId);
	}

	public DiscountMeta orderGetDiscount(String productId, String code,
			int amount) throws HttpException, DataParserException {
		// amount is an int quantity sent with the product and code.
		return zhiyueService.orderGetDiscount(productId, code, amount);
	}

	public ShareStatMeta orderGetShareStat(String productId)
			throws HttpException, DataParserException {
		// Share statistics for a product.
		return zhiyueService.orderGetShareStat(productId);
	}

	public Map<String, String> orderMemberStatus(List<String> ids)
			throws HttpException, DataParserException {
		// Membership status for several ids, returned as a string map.
		return zhiyueService.orderMemberStatus(ids);
	}

	public OrderItemMetas myMemberCards(ExcuteType type,
			String offset) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		// Read through userExtensionProvider with the ExcuteType, unlike most order calls.
		return userExtensionProvider.getMyMemberCardList(type, offset);
	}

	public ActionMessage memberGroupNotice(String notice, String itemId)
			throws HttpException, DataParserException {
		// Sets a group notice on an item.
		return zhiyueService.memberGroupNotice(notice, itemId);
	}

	public SpCatList getSpCats(ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The ExcuteType chooses stored or remote categories.
		return spProvider.getSpCatList(type);
	}

	public void updateSpItemList(String id, SpItemList list)
			throws JsonFormaterException, IOException {
		// Local write of an item list for one category id, which getSpItemList can read back.
		spProvider.updateSpItemList(id, list);
	}

	public SpItemList getSpItemList(ExcuteType type, ExcuteTrace trace, String id, String offset) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// ExcuteTrace is passed with the ExcuteType, and offset pages within the category.
		return spProvider.getSpItemList(type, trace, id, offset);
	}

	public ActionMessage spLike(String id) throws HttpException,
			DataParserException {
		// Server-only; the stored liked list is kept in step through updateSpLikedList.
		return zhiyueService.spLike(id);
	}

	public ActionMessage spUnlike(String id) throws HttpException,
			DataParserException {
		// Counterpart of spLike.
		return zhiyueService.spUnlike(id);
	}

	public SpItemList getSpLikedList(ExcuteType type, String offset)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Provider-backed liked list.
		return spProvider.getSpLikedList(type, offset);
	}

	public void updateSpLikedList(SpItemList list)
			throws JsonFormaterException, IOException {
		// Local write of the liked list.
		spProvider.updateSpLikedList(list);
	}

	public Map<String, String> getSpStatus(ExcuteType type,
			String id, List<String> ids)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Status for a list of ids under one category, returned as a string map.
		return spProvider.getSpStatus(type, id, ids);
	}

	public void updateSpStatus(String id, Map<String, String> stringMap)
			throws JsonFormaterException, IOException {
		// Stores a status map for one id.
		spProvider.updateSpStatus(id, stringMap);
	}

	public void storeSpExpireList(List<String> catIds) {
		// Declares no checked exceptions, unlike the other sp store methods.
		spProvider.storeSpExpireList(catIds);
	}

	public List<String> readSpExpireList() {
		// Reads back the ids stored by storeSpExpireList.
		return spProvider.readSpExpireList();
	}

	public PortalRegions getPortalRegions(String appId, String deviceId,
			String lbs, String offset, String size)
			throws HttpException, DataParserException {
		// Regions are paged by offset and size strings and located by the lbs string.
		return zhiyueService.getPortalRegions(appId, deviceId, lbs, offset, size);
	}

	public PortalRegions searchPortalRegions(String keyWord, String appId,
			String deviceId, String lbs, String offset, String size)
			throws HttpException, DataParserException {
		// Adds a keyword to the same fields.
		return zhiyueService.searchPortalRegions(keyWord, appId, deviceId, lbs, offset, size);
	}

	public PortalRegion portalSetRegion(String regionId)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException, JsonFormaterException {
		// A null region from the server changes nothing locally.
		PortalRegion region = zhiyueService.portalSetRegion(regionId);
		if (region != null) {
			// The selection is stored even without a cached user, which portalgetRegionFromLocal
			// then returns.
			regionsProvider.storeSelected(region);
			VoUserMe me = userInfoProvider.getUserMe(ExcuteType.LOCAL);
			if (me != null) {
				me.setRegion(region);
				userInfoProvider.storeUserInfo(me);
			}
		}
		return region;
	}

	public PortalRegion portalgetRegionFromLocal() throws HttpException,
			DataParserException {
		// Returns the region last stored by portalSetRegion, portalStartup or the five-argument
		// userUpdate.
		return regionsProvider.readSelected();
	}

	public PortalStartup portalStartup(String pArg)
			throws DataParserException, HttpException {
		// The response is cached by postProcessPortalStartup before it is returned.
		PortalStartup portalStartup = zhiyueService.portalStartup(pArg);
		postProcessPortalStartup(portalStartup);
		return portalStartup;
	}

	private void postProcessPortalStartup(PortalStartup portalStartup) {
		// A smaller counterpart of preProcessAppStartup: only the build param and the region are
		// stored, each skipped when absent.
		if (portalStartup != null) {
			String appId = "";
			BuildParam buildParam = portalStartup.getBuildParam();
			if (buildParam != null) {
				appId = "" + buildParam.getId();
				try {
					buildParamProvider.store(buildParam);
				} catch (JsonFormaterException e) {
					// A serialization failure is printed. The region is still stored afterwards.
					e.printStackTrace();
				}
			}

			PortalRegion region = portalStartup.getRegion();
			if (region != null) {
				// Overwrites the selected region with the startup's region.
				regionsProvider.storeSelected(region);
			}
		}
	}


	public CouponItemMeta createCoupon(String shopItemId,
			String title, String images, String desc, String from,
			String to, int total, String startTime)
			throws HttpException, DataParserException {
		// total is an int; the from, to and startTime values are strings.
		return zhiyueService.createCoupon(shopItemId, title, images, desc, from, to, total, startTime);
	}

	public CouponItemMeta updateCoupon(String couponId, String title,
			String images, String desc, String from, String to, int total)
			throws HttpException, DataParserException {
		// Same fields as createCoupon but keyed by coupon id, with no start time.
		return zhiyueService.updateCoupon(couponId, title, images, desc, from, to, total);
	}

	public ActionMessage removeCoupon(String couponId)
			throws HttpException, DataParserException {
		// Removes a coupon.
		return zhiyueService.removeCoupon(couponId);
	}

	public CouponItemMetas getCouponItems(String shopItemId, int status)
			throws HttpException, DataParserException {
		// status is an int filter.
		return zhiyueService.getCouponItems(shopItemId, status);
	}

	public CouponItemMetas getCouponUsers(String couponId, String offset,
			String size) throws HttpException, DataParserException {
		// Paged users of one coupon.
		return zhiyueService.getCouponUsers(couponId, offset, size);
	}

	public CouponItemMetas getCouponMy(ExcuteType type, int status,
									   String offset) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		// Read through userExtensionProvider with the ExcuteType, filtered by an int status.
		return userExtensionProvider.getMyCouponList(type, status,
				offset);
	}

	public void storeCouponMy(int status, CouponItemMetas metas)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		// Writes the list for that status into the provider's store. Other statuses are not
		// touched.
		userExtensionProvider.update(status, metas);
	}

	public CouponItemMeta getCouponForCustomer(String couponId,
			String lat, String lng) throws HttpException,
			DataParserException {
		// lat and lng are strings passed with the coupon id.
		return zhiyueService.getCouponForCustomer(couponId, lat, lng);
	}

	public CouponItemMeta removeCouponForCustomer(String couponNum)
			throws HttpException, DataParserException {
		// Takes a coupon number, not a coupon id.
		return zhiyueService.removeCouponForCustomer(couponNum);
	}

	public CouponItemMeta previewCoupon(String couponNum)
			throws HttpException, DataParserException {
		// Preview by coupon number.
		return zhiyueService.previewCoupon(couponNum);
	}

	public OrderOrderMeta previewOrder(String orderNum)
			throws HttpException, DataParserException {
		// Preview by order number.
		return zhiyueService.previewOrder(orderNum);
	}

	public SpItem getSpShopInfo(String spId)
			throws HttpException, DataParserException {
		// Shop info for an sp id.
		return zhiyueService.getSpShopInfo(spId);
	}

	public CouponItemMeta verifyCoupon(String couponNum)
			throws HttpException, DataParserException {
		// Verification by coupon number.
		return zhiyueService.verifyCoupon(couponNum);
	}

	public CouponClipMetas getCouponClip(String clip, String tagId, String offset, String size) throws HttpException, DataParserException {
		// Filtered by clip and tag, paged by offset and size.
		return zhiyueService.getCouponClip(clip, tagId, offset, size);
	}

	public CouponItemMeta getCouponInfo(String id)
			throws HttpException, DataParserException {
		// Coupon info by id.
		return zhiyueService.getCouponInfo(id);
	}

	public CouponItemMeta updateCouponParam(String id,
			String name, String val) throws HttpException,
			DataParserException {
		// Updates one named parameter with a value.
		return zhiyueService.updateCouponParam(id, name, val);
	}

	public ActionMessage uploadRotate(String id, String degree, String newId) throws HttpException, DataParserException {
		// degree is a string, and newId is sent along.
		return zhiyueService.uploadRotate(id, degree, newId);
	}

	public HashSet<String> getUserArticleReverse(String userId)
			throws DataParserException, IOException {
		// Parse and read failures reach the caller here, unlike the store method below.
		return userArticleReverseProvider.getUserArticleReverse(userId);
	}

	public void storeUserArticleReverse(final String userId,
			HashSet<String> userArticleReverse) {
		// A blank user id or null set stores nothing.
		if (StringUtils.isNotBlank(userId) && userArticleReverse != null) {
			try {
				String json = JsonWriter.writeValue(userArticleReverse);
				// The set is serialized to JSON. Serialization and IO errors are swallowed, so the
				// caller cannot tell whether it was stored.
				userArticleReverseProvider.storeUserArticleReverse(userId, json);
			} catch (JsonFormaterException e) {
			} catch (IOException e) {
			}
		}
	}

	public VoUserSign userSign() throws HttpException, DataParserException {
		// The sign-in calls below go to the service directly.
		return zhiyueService.userSign();
	}

	public ActionMessage userSignRemind(String action) throws HttpException,
			DataParserException {
		// action is a string passed through.
		return zhiyueService.userSignRemind(action);
	}

	public List<UserSignLog> getUserSignLogs(String days)
			throws HttpException, DataParserException {
		// days is a string.
		return zhiyueService.getUserSignLogs(days);
	}

	public VoScore getUserSorce() throws HttpException,
			DataParserException {
		// Fetched score; updateUserScore can copy a score into the cached user.
		return zhiyueService.getUserSorce();
	}

	public Map<String, String> getUserSignLog(String month)
			throws HttpException, DataParserException {
		// One month's log as a string map.
		return zhiyueService.getUserSignLog(month);
	}

	public VoUserSign userSupplementSign(boolean auto, String days,
			String day) throws HttpException, DataParserException {
		// auto plus the days and day strings pick what to fill in.
		return zhiyueService.userSupplementSign(auto, days, day);
	}

	public VoUserSign userSignInfo() throws HttpException,
			DataParserException {
		// Sign-in info, fetched directly.
		return zhiyueService.userSignInfo();
	}

	public List<ScoreRuleItem> getScoreRules(ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// May return the rules stored by preProcessAppStartup, depending on the ExcuteType.
		return extProvider.getScoreRules(type);
	}

	public List<AppPayItem> getAppPay(ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// May return the pay items stored by preProcessAppStartup, depending on the ExcuteType.
		return extProvider.getAppPay(type);
	}

	public AdItemMetas getAd() throws HttpException, DataParserException {
		// Ad list fetched directly.
		return zhiyueService.getAd();
	}

	public ArticleIssue getIssue(String itemId)
			throws HttpException, DataParserException {
		// Issue for an item.
		return zhiyueService.getIssue(itemId);
	}

	public OrderPayParams getPayParams(String orderId, String payMethodId, String orderType) throws HttpException, DataParserException {
		// orderType is passed with the order and payment-method ids.
		return zhiyueService.getPayParams(orderId, payMethodId, orderType);
	}

	public ActionMessage orderPayResult(String orderId, String payMethodId, String orderType) throws HttpException, DataParserException {
		// Reports the payment result for the same three ids.
		return zhiyueService.orderPayResult(orderId, payMethodId, orderType);
	}

	public OrderPayParams getGrabPayParams(String grabId, String payMethodId) throws HttpException, DataParserException {
		// Grab counterpart of getPayParams.
		return zhiyueService.getGrabPayParams(grabId, payMethodId);
	}

	public GrabActionMessage grabPayResult(String grabId, String payMethodId) throws HttpException, DataParserException {
		// Grab counterpart of orderPayResult.
		return zhiyueService.grabPayResult(grabId, payMethodId);
	}

	public GrabWinDetailMeta grabWinDetail(String id, String itemId) throws HttpException, DataParserException {
		// Win detail for a grab and item.
		return zhiyueService.grabWinDetail(id, itemId);
	}

	public ProductClipMetas getProductClip(String clip, String order, String lbs, String offset, String size, String productType, String nextStatus) throws HttpException, DataParserException {
		// Seven strings in order, including the sort order and the location string.
		return zhiyueService.getProductClip(clip, order, lbs, offset, size, productType, nextStatus);
	}

	public GrabResultMeta getGrabList(String type, String size, String offset) throws HttpException, DataParserException {
		// This method takes size before offset, but the service receives offset before size.
		return zhiyueService.getGrabList(type, offset, size);
	}

	public ProductClipMetas getGroupClip(String clip, String status, String size, String offset) throws HttpException, DataParserException {
		// Same swap as getGrabList: the service receives offset before size.
		return zhiyueService.getGroupClip(clip, status, offset, size);
	}

	public GrabWinnerMetas getGrabWinners(String id) throws HttpException, DataParserException {
		// Winners of one grab.
		return zhiyueService.getGrabWinners(id);
	}

	public StreetMeta getAppStreet(String type, String offset, String size, String lbs, ExcuteType excuteType, ExcuteTrace status, boolean isSell) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Provider-backed. isSell goes with the paging, location, ExcuteType and trace.
		return streetProvider.getAppStreet(type, offset, size, lbs, excuteType, status, isSell);
	}

	public ProductRecommendMeta commitProductRecommend(String words, String productId) throws HttpException, DataParserException {
		// Forwards to productRecommend with the words first.
		return zhiyueService.productRecommend(words, productId);
	}

	public LikeCommentMeta likeComment(String commentId, int action) throws HttpException, DataParserException {
		// action is an int code.
		return zhiyueService.likeComment(commentId, action);
	}

	public OrderDeliveryMeta getOrderDelivery(String itemId) throws HttpException, DataParserException {
		// Fetched directly. The two-argument overload below reads through the provider.
		return zhiyueService.getOrderDelivery(itemId);
	}

	public OrderDeliveryMeta getOrderDelivery(ExcuteType type, String itemId) throws HttpException, IOException, DataParserException, NetworkUnusableException {
		// The ExcuteType chooses stored or remote delivery data.
		return deliveryProvider.getOrderDelivery(type, itemId);
	}

	public ActionMessage setOrderDelivery(String itemId, OrderDeliveryMeta orderDeliveryMeta) throws HttpException, DataParserException {
		// Sends the meta to the server. Use updateOrderDelivery to refresh the stored copy.
		return zhiyueService.setOrderDelivery(itemId, orderDeliveryMeta);
	}

	public void updateOrderDelivery(OrderDeliveryMeta orderDeliveryMeta,String itemId) {
		// Local update only. This overload takes the meta first and the item id second.
		deliveryProvider.updateDeliveryMete(orderDeliveryMeta,itemId);
	}

	public ProductReferMeta getProductRefer(String productId, String startTime) throws HttpException, DataParserException {
		// Refer data from a start time.
		return zhiyueService.getProductReferMeta(productId, startTime);
	}

	public AccountHistory getAccountHistory(String offset, String size) throws HttpException, DataParserException {
		// Paged history.
		return zhiyueService.getAccountHistory(offset, size);
	}

	public void collectPushLog(String type, String data) throws HttpException, DataParserException {
		// The logging calls below return nothing; any result from the service is dropped.
		zhiyueService.collectPushLog(type, data);
	}

	public void traceOp(String type, String data) throws HttpException, DataParserException {
		// Same shape as collectPushLog.
		zhiyueService.traceOp(type, data);
	}

	public void collectPayLog(String type, String data) throws HttpException, DataParserException {
		// Same shape as collectPushLog.
		zhiyueService.collectPayLog(type, data);
	}

	public void traceAction(String data) throws HttpException, DataParserException {
		// Sends one data string.
		zhiyueService.traceAction(data);
	}

	public GrabResultMeta getMyGrabMetas(String type, String offset,
			String size) throws HttpException, DataParserException {
		// Same type, offset and size order as the service.
		return zhiyueService.getMyGrabMetas(type, offset, size);
	}

	public GrabActionMessage grabCancel(String grabId) throws HttpException, DataParserException {
		// Cancels a grab.
		return zhiyueService.grabCancel(grabId);
	}

	public GrabSettingsMeta getGrabSettings() throws HttpException, DataParserException {
		// Grab settings fetched directly.
		return zhiyueService.getGrabSettings();
	}

	public GrabApplyResultMeta applyGrab(String owner, String type, String title, String prefix, String cmtWords, String phone, String memo, String imageIds, String desc, String startTime, String endTime, int amount, int fee) throws HttpException, DataParserException {
		// Thirteen fields in order. amount and fee are ints and the times are strings.
		return zhiyueService.applyGrab(owner, type, title, prefix, cmtWords, phone, memo, imageIds, desc, startTime, endTime, amount, fee);
	}

	public ScoreMallRecommend getScoreMallRecommend(String userId,int count, String appId) throws HttpException, DataParserException {
		// count is an int.
		return zhiyueService.getScoreMallRecommend(userId,count, appId);
	}

	public AgreeUsersMeta getAgreeUsers(String id, String offset, String size) throws HttpException, DataParserException {
		// Forwards to getArticleAgreeUsers.
		return zhiyueService.getArticleAgreeUsers(id, offset, size);
	}

	public List<String> getHotKeywords(String appId) throws HttpException, DataParserException {
		// Keywords for one app id.
		return zhiyueService.getHotKeywords(appId);
	}

	public String adView(String adId, String action) throws HttpException, DataParserException {
		// Returns the service's string result.
		return zhiyueService.adView(adId, action);
	}

	public AppDistrict appAppDistrictInfo() throws HttpException, DataParserException{
		// District info fetched directly.
		return zhiyueService.appAppDistrictInfo();
	}

	public PayInfoMeta payPayInfo(String orderId, String type) throws HttpException, DataParserException {
		// Pay info for an order and type.
		return zhiyueService.payPayInfo(orderId, type);
	}

	public OrderPayParams payPay(String orderId, String type, String payMethodId, float accountAmount, float payAmount) throws HttpException, DataParserException {
		// Amounts are floats, so decimal values such as 0.1 are not exact. They go to the service
		// unchanged.
		return zhiyueService.payPay(orderId, type, payMethodId, accountAmount, payAmount);
	}

	public PayReportRespMeta payReportPayResult(String orderId, String type, String payMethodId, String clientResult) throws HttpException, DataParserException {
		// clientResult is sent as a string.
		return zhiyueService.payReportPayResult(orderId, type, payMethodId, clientResult);
	}

	public ServiceCategoryMetas listCategories(String parent, int level, String app_id) throws HttpException, DataParserException{
		// level is an int, and parent and app_id are strings.
		return zhiyueService.listCategories(parent,level,app_id);
	}

	public ServiceCategoryRespMeta getCategory(String category_id) throws HttpException, DataParserException{
		// A single category.
		return zhiyueService.getCategory(category_id);
	}

	public ProviderRespMeta getProvider(String provider_id, String app_id) throws HttpException, DataParserException{
		// Two-argument form. The one-argument getProvider further down takes only the app id.
		return zhiyueService.getProvider(provider_id, app_id);
	}

	public ServiceCategoryMetas listProviderCategories(String provider_id, String app_id)throws HttpException, DataParserException{
		// Categories for one provider.
		return zhiyueService.listProviderCategories(provider_id, app_id);
	}

	public ProductMetas listProviderProducts(String provider_id, String app_id, int cur_page, int per_page, String sort_order, int desc)throws HttpException, DataParserException{
		// cur_page and per_page are ints, and desc is an int flag.
		return zhiyueService.listProviderProducts(provider_id, app_id, cur_page, per_page, sort_order, desc);
	}

	public ProviderMetas listProviders(String location_latitude, String location_longitude, String app_id, int page, int size, String sort_order, int desc, String filter_category, String filter_name)throws HttpException, DataParserException{
		// Location as latitude and longitude strings, followed by paging, sort and two filters.
		return zhiyueService.listProviders(location_latitude, location_longitude, app_id, page, size, sort_order, desc, filter_category, filter_name);
	}

	public ProductRespMeta getProduct(String product_id, String attribute)throws HttpException, DataParserException{
		// attribute is passed with the product id.
		return zhiyueService.getProduct(product_id, attribute);
	}

	public ProductMetas listProducts(String app_id, String product_type, int page, int size, String sort_order, int desc, String filter)throws HttpException, DataParserException{
		// Seven-argument form. listProducts(page, size) below is a separate service call.
		return zhiyueService.listProducts(app_id, product_type, page, size, sort_order, desc, filter);
	}

	public ReviewMetas listProductReviews(String product_id, int page, int size, String sort_order, int desc, String filter)throws HttpException, DataParserException{
		// Reviews for one product.
		return zhiyueService.listProductReviews(product_id, page, size, sort_order, desc, filter);
	}

	public ReviewMetas listReviews(String provider_id, String product_id, int page, int size, String sort_order, int desc, String filter)throws HttpException, DataParserException{
		// Reviews filtered by provider and product.
		return zhiyueService.listReviews(provider_id, product_id, page, size, sort_order, desc, filter);
	}

	public TokenMeta getTokenInShop() throws HttpException, DataParserException {
		// Token fetched from the service and not given to the auth handler.
		return zhiyueService.getTokenInShop();
	}

	public AddressAreaMetas addressesAreas(String country_id) throws HttpException, DataParserException {
		// Areas for a country id.
		return zhiyueService.addressesAreas(country_id);
	}

	public CanFavorMeta productsCanFavor(String producId) throws HttpException, DataParserException {
		// Favor state for a product.
		return zhiyueService.productsCanFavor(producId);
	}

	public ActionMessage productsDoFavor(String producId) throws HttpException, DataParserException {
		// Adds the product to favors.
		return zhiyueService.productsDoFavor(producId);
	}

	public ActionMessage productsUndoFavor(String producId) throws HttpException, DataParserException {
		// Removes the product from favors.
		return zhiyueService.productsUndoFavor(producId);
	}

	public ActionMessage accountFavorsInvalid() throws HttpException, DataParserException {
		// Forwarded to the service with no arguments.
		return zhiyueService.accountFavorsInvalid();
	}

	public OrderDetailMeta getOrder(String order_id) throws HttpException, DataParserException {
		// Single order detail.
		return zhiyueService.getOrder(order_id);
	}

	public ActionMessage modifyOrder(String order_id, OrderModifyMeta orderModifyMeta) throws HttpException, DataParserException {
		// A null meta gets a -1 message with empty text, and no request is made.
		if (orderModifyMeta == null) {
			return new ActionMessage(-1, "");
		}

		// Starts empty so that a serialization error, which is swallowed, falls into the blank
		// check below.
		String data = "";
		try {
			data = JsonWriter.writeValue(orderModifyMeta);
		} catch (Exception e) {
		}
		// A blank body is not sent; the method answers -1 locally. Otherwise the order id and JSON
		// body go to the service.
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.modifyOrder(order_id, data);
		}
	}

	public ProviderRespMeta getProvider(String app_id) throws HttpException, DataParserException {
		// One-argument form keyed by app id only.
		return zhiyueService.getProvider(app_id);
	}

	public ActionMessage modifyProvider(Object modifyMeta) throws HttpException, DataParserException {
		// Accepts any Object; it is serialized with the same null and blank guards as modifyOrder.
		if (modifyMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(modifyMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.modifyProvider(data);
		}
	}

	public ActionMessage updateProvider(ProviderMeta providerMeta) throws HttpException, DataParserException {
		// Same null and serialization guard as modifyOrder, with the result from updateProvider.
		if (providerMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(providerMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.updateProvider(data);
		}
	}

	public AccountMeta getAccount() throws HttpException, DataParserException {
		// Account fetched directly.
		return zhiyueService.getAccount();
	}

	public ActionMessage createProviderCategory(CreateProviderCategoryMeta createProviderCategoryMeta) throws HttpException, DataParserException {
		// Same guard as modifyOrder before createProviderCategory.
		if (createProviderCategoryMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(createProviderCategoryMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.createProviderCategory(data);
		}
	}

	public ActionMessage deleteProviderCategory(String category_id) throws HttpException, DataParserException {
		// Deletes a category by id.
		return zhiyueService.deleteProviderCategory(category_id);
	}

	public CreateProductRespMeta createServiceProduct(ProductMeta productMeta) throws HttpException, DataParserException {
		// Same guard, but failures return a CreateProductRespMeta with -1 instead of an
		// ActionMessage.
		if (productMeta == null) {
			return new CreateProductRespMeta(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(productMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new CreateProductRespMeta(-1, "");
		} else {
			return zhiyueService.createServiceProduct(data);
		}
	}

	public ProductMetas listProducts(int page, int size) throws HttpException, DataParserException {
		// Two-int form, separate from the seven-argument listProducts.
		return zhiyueService.listProducts(page, size);
	}

	public ProductMetas listFavors(int page, int size) throws HttpException, DataParserException {
		// Favors, paged by int page and size.
		return zhiyueService.listFavors(page, size);
	}

	public OrderDetailMetas listInOrders(String app_id, String filter_status, int page, int size) throws HttpException, DataParserException {
		// filter_status with int paging.
		return zhiyueService.listInOrders(app_id, filter_status, page, size);
	}

	public OrderDetailMeta getInOrder(String order_id) throws HttpException, DataParserException {
		// Incoming order detail.
		return zhiyueService.getInOrder(order_id);
	}

	public ActionMessage modifyInOrder(String order_id, OrderModifyMeta orderModifyMeta) throws HttpException, DataParserException {
		// Same guard as modifyOrder, sent to modifyInOrder with the order id.
		if (orderModifyMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(orderModifyMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.modifyInOrder(order_id, data);
		}
	}

	public OrderDetailMetas listServiceOrders(String filter_status, int page, int size, String appId) throws HttpException, DataParserException {
		// Note that the app id comes last here.
		return zhiyueService.listServiceOrders(filter_status, page, size, appId);
	}

	public CreateOrderRespMeta createServiceOrder(CreateOrderMeta createOrderMeta) throws HttpException, DataParserException {
		// Same guard, with failures returned as CreateOrderRespMeta -1.
		if (createOrderMeta == null) {
			return new CreateOrderRespMeta(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(createOrderMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new CreateOrderRespMeta(-1, "");
		} else {
			return zhiyueService.createServiceOrder(data);
		}
	}

	public ActionMessage cancelServiceOrder(String order_id) throws HttpException, DataParserException {
		// Cancels a service order.
		return zhiyueService.cancelServiceOrder(order_id);
	}

	public ProductRespMeta getProduct(String product_id) throws HttpException, DataParserException {
		// One-argument form of getProduct.
		return zhiyueService.getProduct(product_id);
	}

	public ActionMessage modifyServiceProduct(String product_id, ProductModifyMeta productModifyMeta) throws HttpException, DataParserException {
		// Same guard, with the product id sent alongside the JSON.
		if (productModifyMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(productModifyMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.modifyServiceProduct(product_id, data);
		}
	}

	public ActionMessage deleteServiceProduct(String product_id) throws HttpException, DataParserException {
		// Deletes a service product.
		return zhiyueService.deleteServiceProduct(product_id);
	}

	public ActionMessage updataServiceProduct(String product_id, ProductMeta productMeta) throws HttpException, DataParserException {
		// Same guard as modifyServiceProduct but serializes a full ProductMeta.
		if (productMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(productMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.updataServiceProduct(product_id, data);
		}
	}

	public CanLikeMeta productsCanLike(String product_id) throws HttpException, DataParserException {
		// Like state for a product.
		return zhiyueService.productsCanLike(product_id);
	}

	public ActionMessage productsDoLike(String product_id) throws HttpException, DataParserException {
		// Likes the product.
		return zhiyueService.productsDoLike(product_id);
	}

	public ActionMessage postReview(PostReviewMeta postReviewMeta) throws HttpException, DataParserException {
		// Same guard before postReview.
		if (postReviewMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(postReviewMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.postReview(data);
		}
	}

	public ReviewMetas listReview(int page, int size) throws HttpException, DataParserException {
		// Int paging.
		return zhiyueService.listReview(page, size);
	}

	public ActionMessage deleteReview(String review_id) throws HttpException, DataParserException {
		// Deletes a review.
		return zhiyueService.deleteReview(review_id);
	}

	public ActionMessage acceptInOrder(String order_id, String accept_key) throws HttpException, DataParserException {
		// accept_key is sent with the order id.
		return zhiyueService.acceptInOrder(order_id, accept_key);
	}

	public ActionMessage setDefaultAddress(String id) throws HttpException, DataParserException {
		// Sets the default address by id.
		return zhiyueService.setDefaultAddress(id);
	}

	public AddressDetailMetas listAddress() throws HttpException, DataParserException {
		// Address list fetched directly.
		return zhiyueService.listAddress();
	}

	public ActionMessage createAddress(AddressDetailMeta addressDetailMeta) throws HttpException, DataParserException {
		// Same guard before createAddress.
		if (addressDetailMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(addressDetailMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.createAddress(data);
		}
	}

	public ActionMessage modifyAddress(AddressDetailMeta addressDetailMeta) throws HttpException, DataParserException {
		// Same guard; the address id sent to the service is read from the meta itself.
		if (addressDetailMeta == null) {
			return new ActionMessage(-1, "");
		}

		String data = "";
		try {
			data = JsonWriter.writeValue(addressDetailMeta);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(data)) {
			return new ActionMessage(-1, "");
		} else {
			return zhiyueService.modifyAddress(addressDetailMeta.getAddress_id(), data);
		}
	}

	public ActionMessage deleteAddress(String id) throws HttpException, DataParserException {
		// Deletes an address.
		return zhiyueService.deleteAddress(id);
	}

	public SecondHandPortalData getSecondHandPortal(String clipId) throws HttpException, DataParserException {
		// Portal data for a clip.
		return zhiyueService.getSecondHandPortal(clipId);
	}

	public SecondHandsListItems getSecondHands(String clipId, String typeId,
											   String areaId, int tradeType, String orderType, int onlyNew,
											   int havePrice, int lowestPrice, int highestPrie, int size, int offset) throws HttpException, DataParserException {
		// Eleven filters and paging values in order. tradeType, onlyNew, havePrice, the prices,
		// size and offset are ints.
		return zhiyueService.getSecondHands(clipId,typeId,areaId,tradeType,orderType,onlyNew,havePrice,lowestPrice,highestPrie,size,offset);
	}

	public List<SecondHandTypeMeta> getAllSecondHandTypes(String clipId) throws HttpException, DataParserException {
		// All types for a clip.
		return zhiyueService.getAllSecondHandTypes(clipId);
	}

	public SecondHandsListItems searchSecondHands(String keyword, String clipId,
												   String typeId, String areaId, int tradeType, String orderType,
												   int onlyNew, int havePrice, int lowestPrice, int highestPrie,
												  int size, int offset)  throws HttpException, DataParserException {
		// Same filters as getSecondHands, preceded by the keyword.
		return zhiyueService.searchSecondHands(keyword,clipId,typeId,areaId,tradeType,orderType,onlyNew,havePrice,lowestPrice,highestPrie,size,offset);
	}

	public ThemeApp getTheme(String app_id) throws HttpException, DataParserException {
		// Theme for an app id.
		return zhiyueService.getTheme(app_id);
	}

	public String addProviderCalls(String provider_id, String app_id) throws HttpException, DataParserException {
		// Returns the service's string result.
		return zhiyueService.addProviderCalls(provider_id,app_id);
	}

	public SpCallHomeHeader getCallHomeHeader(String appId) throws HttpException, DataParserException {
		// Header, special and topic data come from three separate calls keyed by app id.
		return zhiyueService.getCallHomeHeader(appId);
	}

	public SpCallHomeSpecial getCallHomeSpecial(String appId) throws HttpException, DataParserException {
		// Keyed by app id.
		return zhiyueService.getCallHomeSpecial(appId);
	}

	public SpCallHomeTopic getCallHomeTopic(String appId, int curPage,int perPage) throws HttpException, DataParserException {
		// curPage and perPage are ints.
		return zhiyueService.getCallHomeTopic(appId,curPage,perPage);
	}

	public ProductMetas listRecommendedProducts(String lat, String lng, String puduct_id) throws HttpException, DataParserException {
		// lat and lng are strings, followed by the product id.
		return zhiyueService.listRecommendedProducts(lat,lng,puduct_id);
	}

	public WalletMeta myWallet() throws HttpException, DataParserException {
		// Wallet fetched directly.
		return zhiyueService.myWallet();
	}

	public TalkPostData getTalkAbout(String userId, String targetId) throws HttpException, DataParserException {
		// Talk data between a user and a target.
		return zhiyueService.getTalkAbout(userId, targetId);
	}

	public void addTalkPost(String userId, String targetId, String talkAboutId, String talkAboutType) throws HttpException, DataParserException {
		 // Any result from the service is dropped.
		 zhiyueService.addTalkPost(userId, targetId,talkAboutId,talkAboutType);
	}

	public ArticleMetas userMySecondHand(String userId, String tradeType, String offset, int size) throws HttpException, DataParserException {
		// size is an int while offset is a string.
		return zhiyueService.userMySecondHand(userId, tradeType, offset, size);
	}
}
