package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * Every method of this class is static and holds no state of its own beyond the host fields below,
 * so callers never need an instance and results depend only on arguments and the current host
 * values.
 */
public class ZhiyueUrl {
	
	public static String internalHost = "internal.appsite.example";
	/**
	 * Read by domain() on every call, so a new value here changes baseUrl() and every endpoint
	 * derived from it from the next call on; nativeDomain() and the other literal roots ignore it.
	 */
	public static String host = "www.appsite.example";
	/**
	 * Feeds domainLog(), the root of the trace URLs such as traceOpUrl(); logUrlBase() and
	 * therefore logDomainUrl() use their own literal and do not follow this field.
	 */
	public static String hostLog = "log.appsite.example";
	/**
	 * Unlike the bare host names around it, this holds a complete address including scheme and
	 * path, and hostQueryUrl() wraps it unchanged rather than passing it through a root method.
	 */
	public static String hostQueryUrl = "http://img.appsite.example/hosts";
	/**
	 * Used by qnBaseImgUrl(), which genImageUrl0 falls back to for image ids without an "@";
	 * changing it moves those image addresses but not the nativeImgUrl() branch.
	 */
	public static String imageHost = "img.appsite.example";
	/**
	 * Root for the score mall REST calls built by getScoreMallRecommendUrl; domainScoreMallApi()
	 * adds the scheme and a trailing slash.
	 */
	public static String scoreMallApiHost = "mall.appsite.example";
	/**
	 * Root for score mall pages; domainScoreMall() adds only the scheme, with no trailing slash,
	 * so the prefix passed to getScoreMallProductDetailUrl supplies any separator.
	 */
	public static String scoreMallHost = "mall-score.appsite.example";
	/**
	 * Root for every shop endpoint in the lower part of the class, such as categories, providers,
	 * products, account, addresses, home and theme, through domainShopApi().
	 */
	public static String shopApiHost = "shop.appsite.example";
	
	private static int MIN_URL_LENGTH = 7;

	/**
	 * A fixed literal root that does not read the host field; auth0(), auth1() and jsapi() are
	 * built on it, so they stay on this address even when host is reassigned.
	 */
	public static final String nativeDomain() {
		return "http://www.appsite.example/";
	}

	
	public static final String qnBaseImgUrl() {
		return "http://" + imageHost + "/";
	}
	/**
	 * Fixed literal used for image ids containing "@"; genImageUrl0 appends the id and then a size
	 * segment to it.
	 */
	public static final String nativeImgUrl() {
		return "http://img1.appsite.example/img/";
	}
	
	public static final String logUrlBase() {
	    return "http://log.appsite.example/api/";
	}
	
	/**
	 * Central root: baseUrl(), extUrl(), the login paths and the sticker and image-view bases all
	 * start from this, and it is rebuilt from host at each call.
	 */
	public static final String domain() {
		return "http://" + host + "/";
	}

	/**
	 * Root for the trace endpoints near the Url factories; it ends in "/", so those append paths
	 * such as "trace/op" without a leading slash.
	 */
	public static final String domainLog() {
		return "http://" + hostLog + "/";
	}
	
	/**
	 * External upload service address, fixed and independent of every host field.
	 */
	public static final String qiniuUpdateUrl() {
		return "http://upload.qiniu.com/";
	}

	public static final String domainScoreMallApi() {
		return "http://" + scoreMallApiHost + "/";
	}

	public static final String domainScoreMall() {
		return "http://" + scoreMallHost;
	}
	
	public static final String domainShopApi() {
		return "http://" + shopApiHost + "/";
	}

	/**
	 * Fixed HTTPS root; only tokenInShopDomainUrl() builds on it, so that token address uses TLS
	 * while the other shop calls stay on plain HTTP.
	 */
	public static final String domainSslApi() {
		return "https://ssl.appsite.example/";
	}

	/**
	 * These three return short literal markers rather than full addresses, and they read no host
	 * field.
	 */
	public static final String baiduUMap() {
		return "baidumap";
	}

	public static final String weixin() {
		return "weixin:";
	}

	public static final String tel() {
		return "tel:";
	}

	/**
	 * Fixed third-party OAuth addresses; they are absolute HTTPS URLs and are not affected by any
	 * host field.
	 */
	public static final String wxAccessToken() {
		return "https://api.weixin.qq.com/sns/oauth2/access_token";
	}

	public static final String wxUserinfo() {
		return "https://api.weixin.qq.com/sns/userinfo";
	}

	/**
	 * auth0 and auth1 differ only in the final path digit and share the fixed nativeDomain() root.
	 */
	public static final String auth0() {
		return nativeDomain() + "auth/0";
	}
	
	public static final String auth1() {
		return nativeDomain() + "auth/1";
	}
	
	public static final String jsapi() {
		return nativeDomain() + "jsapi";
	}

	public static final String baseUrl() {
		return domain() + "api/";
	}

	public static final String extUrl(){
		 return domain() + "ext/";
	}

	/**
	 * Prefix for getSnsLoginUrl, which appends the channel name and then the query string.
	 */
	public static final String snsLoginBaseUrl() {
		return domain() + "auth/connect/";
	}

	/**
	 * Ends in "/", so getStickerUrl appends "id/icon" to form a two-segment sticker path.
	 */
	public static final String stickerUrlBase() {
		return domain() + "api/sticker/";
	}

	
	/**
	 * Has no trailing slash because genAudioUrl0 appends the query string directly to it.
	 */
	public static final String baseAudioUrl() {
		return baseUrl() + "audio";
	}
	
	/**
	 * Wrapped without further changes by genPushUrl().
	 */
	public static final String basePushUrl() {
		return baseUrl() + "push";
	}
	
	/**
	 * Base for genArticleDetailUrl0FromId0, which adds the article query; articleDomainUrl()
	 * returns the same path string.
	 */
	public static final String baseArticleDetailUrl() {
		return baseUrl() + "article/body";
	}

	/**
	 * The user/inform and user/informReasons paths are wrapped by informCommentUrl() and
	 * informReasonUrl() respectively.
	 */
	public static final String baseArticleCommentInformUrl() {
		return baseUrl() + "user/inform";
	}

	public static final String baseInformReasonUrl() {
		return baseUrl() + "user/informReasons";
	}
	
	public static final String myWalletUrl() {
		return baseUrl() + "user/myWallet";
	}

	/**
	 * Sits directly under the site root rather than under "api/", so it is not affected by changes
	 * to baseUrl().
	 */
	public static final String viewImageUrlBase() {
		return domain() + "viewImg/";
	}

	
	public static final String articleDomainUrl() {
		return baseUrl() + "article/body";
	}

	/**
	 * Each share endpoint is a fixed path under "api/share/"; the Url factories shareAppUrl(),
	 * shareAppTextUrl(), shareArticleUrl() and shareUserUrl() wrap them.
	 */
	public static final String shareAppDomainUrl() {
		return baseUrl() + "share/app";
	}
	
    public static final String shareAppTextDomainUrl() {
        return baseUrl() + "share/appText";
    }

	/**
	 * The article action endpoints below each have a matching Url factory with the same stem, e.g.
	 * articleLikeDomainUrl() and articleLikeUrl().
	 */
	public static final String articleLikeDomainUrl() {
		return baseUrl() + "article/like";
	}
	
	public static final String articleStarDomainUrl() {
		return baseUrl() + "article/star";
	}

	public static final String articleAgreeDomainUrl() {
		return baseUrl() + "article/agree";
	}
	
    public static final String articleAgreeUsersDomainUrl() {
        return baseUrl() + "article/agreedUsers";
    }

	public static final String articleResetDomainUrl() {
		return baseUrl() + "article/reset";
	}

	public static final String articleLikedDomainUrl() {
		return baseUrl() + "article/liked";
	}

	public static final String articleCommentsDomainUrl() {
		return baseUrl() + "article/comments";
	}

	public static final String articleCmtDomainUrl() {
		return baseUrl() + "article/cmt";
	}

    /**
     * The path lives under "grab/" although the method sits among the article comment endpoints;
     * grabCommentUrl() wraps it.
     */
    public static final String grabCmtDomainUrl() {
        return baseUrl() + "grab/doit";
    }

	public static final String articleCommentDomainUrl() {
		return baseUrl() + "article/comment";
	}

	public static final String articleLikeCommentDomainUrl() {
		return baseUrl() + "article/likeComment";
	}

	public static final String articleTradeDomainUrl() {
		return baseUrl() + "article/trade";
	}
	
	public static final String searchDomainUrl() {
		return baseUrl() + "search/article";
	}

	public static final String shareArticleDomainUrl() {
		return baseUrl() + "share/article";
	}

	public static final String shareUserDomainUrl() {
		return baseUrl() + "share/user";
	}

	public static final String feedbackDomainUrl() {
		return baseUrl() + "feedback";
	}

	public static final String cssDomainUrl() {
		return baseUrl() + "css";
	}

	public static final String unbindDomainUrl() {
		return baseUrl() + "unbind";
	}

	public static final String vendorsDomainUrl() {
		return baseUrl() + "vendors";
	}

    public static final String appCountsDomainUrl() {
        return baseUrl() + "app/counts";
    }

    /**
     * The returned path is "share/heroShareText", not a user/ path; userGradeShareInfoUrl() wraps
     * it.
     */
    public static final String userGradeShareInfoDomainUrl() {
        return baseUrl() + "share/heroShareText";
    }

	public static final String coverDomainUrl() {
		return baseUrl() + "cover";
	}

	public static final String coverHistoryDomainUrl() {
		return baseUrl() + "cover/history";
	}

	public static final String clipItemsDomainUrl() {
		return baseUrl() + "clip/items";
	}

	/**
	 * The user/feeds and app/clips strings are wrapped by userFeedUrl() and appClipsUrl().
	 */
	public static final String userFeedDomainUrl() {
		return baseUrl() + "user/feeds";
    }
	
	public static final String appClipsDomainUrl() {
		return baseUrl() + "app/clips";
    }

	/**
	 * The path is "app/navi" even though the method is named for columns; appColumns2Url() wraps
	 * it.
	 */
	public static final String appColumns2DomainUrl() {
		return baseUrl() + "app/navi";
	}

	public static final String contribListDomainUrl() {
		return baseUrl() + "contrib/list";
	}

	public static final String contribBymeDomainUrl() {
		return baseUrl() + "contrib/byme";
	}

	public static final String contribChangedDomainUrl() {
		return baseUrl() + "contrib/changed";
	}

	public static final String contribPostDomainUrl() {
		return baseUrl() + "contrib/post";
	}

	public static final String contribUpdateDomainUrl() {
		return baseUrl() + "contrib/update";
	}

	/**
	 * myLikedDomainUrl() sits under "my/" while myContribLikedDomainUrl() sits under "contrib/";
	 * the two are separate server paths.
	 */
	public static final String myLikedDomainUrl() {
		return baseUrl() + "my/liked";
	}

	public static final String myContribLikedDomainUrl() {
		return baseUrl() + "contrib/liked";
	}

	public static final String uploadAudioDomainUrl() {
		return baseUrl() + "audio/upload";
    }
	
	public static final String userMeDomainUrl() {
		return baseUrl() + "user/me";
	}

	/**
	 * The sign-in endpoints are split between the "user/" and "score/" path prefixes, so the
	 * method name alone does not show which prefix a call uses.
	 */
	public static final String userSignDomainUrl() {
		return baseUrl() + "user/sign";
	}

    public static final String userSignRemindDomainUrl() {
        return baseUrl() + "user/remind";
    }

    public static final String userSignLogsDomainUrl() {
        return baseUrl() + "score/signLogs";
    }

    /**
     * The returned path is "user/score"; getUserSorceUrl() wraps it.
     */
    public static final String getUserSorceDomainUrl() {
        return baseUrl() + "user/score";
    }

    public static final String userSignLogDomainUrl() {
        return baseUrl() + "score/signLog";
    }

    public static final String userRemedySignDomainUrl() {
        return baseUrl() + "score/remedySign";
    }

    public static final String userSignInfoDomainUrl() {
        return baseUrl() + "score/signInfo";
    }
	/**
	 * rong cloud token
	 * */
	public static final String rcTokenDomainUrl() {
		return baseUrl() + "rc/token";
	}

	/**
	 * rong cloud update rc token
	 * */
	public static final String rcRenewDomainUrl() {
		return baseUrl() + "rc/renew";
	}

    /**
     * The view endpoints for article, clip and product share the pattern "<kind>/view".
     */
    public static final String viewArticleDomainUrl() {
		return baseUrl() + "article/view";
	}
	
	public static final String viewClipDomainUrl() {
		return baseUrl() + "clip/view";
	}

	public static final String viewProductDomainUrl() {
		return baseUrl() + "product/view";
	}
	
	public static final String versionDomainUrl() {
		return baseUrl() + "version";
	}

	/**
	 * The app startup and portal item paths are wrapped by appStartupUrl() and
	 * appPortalItemsUrl().
	 */
	public static final String appStartupDomainUrl() {
		return baseUrl() + "app/startup";
	}
	public static final String appPortalItemsDomainUrl() {
		return baseUrl() + "app/portalItems";
	}

	/**
	 * Login check and logout sit directly under the site root, not under "api/", so a change to
	 * baseUrl() would not move them.
	 */
	public static final String loginCheckDomainUrl() {
		return domain() + "login/check";
	}

	public static final String loginLogoutDomainUrl() {
		return domain() + "login/logout";
	}

	public static final String clipImagesDomainUrl() {
		return baseUrl() + "clip/images";
	}

	public static final String mpListDomainUrl() {
		return baseUrl() + "mp/list";
	}

	public static final String mpLastDomainUrl() {
		return baseUrl() + "mp/last";
	}

	public static final String mpTextDomainUrl() {
		return baseUrl() + "mp/text";
	}
	
	public static final String mpImgIdDomainUrl() {
		return baseUrl() + "mp/imgId";
	}
	
	public static final String mpAudioDomainUrl() {
		return baseUrl() + "mp/audio";
	}

	public static final String mpClearDomainUrl() {
		return baseUrl() + "mp/clear";
	}

	public static final String mpDeleteDomainUrl() {
		return baseUrl() + "mp/delete";
	}

	public static final String mpApplyDomainUrl() {
		return baseUrl() + "mp/apply";
	}

	public static final String mpGroupDomainUrl() {
		return baseUrl() + "mp/group";
	}
	
	public static final String mpMembersDomainUrl() {
		return baseUrl() + "mp/members";
	}
	
	public static final String mpSetPushDomainUrl() {
		return baseUrl() + "mp/setPush";
	}

	public static final String mpRemoveDomainUrl() {
		return baseUrl() + "mp/remove";
	}


	/**
	 * Article posting, text editing and updating all map to paths under "clip/", not "article/".
	 */
	public static final String postArticleDomainUrl() {
		return baseUrl() + "clip/post";
	}

	public static final String editTextArticleDomainUrl() {
		return baseUrl() + "clip/editText";
	}

	public static final String updateArticleDomainUrl() {
		return baseUrl() + "clip/update";
	}

	/**
	 * The confirm and destroy endpoints both live under "contrib/"; the destroy method keeps its
	 * spelling "destory" in both the String and the Url factory.
	 */
	public static final String confirmContribDomainUrl() {
		return baseUrl() + "contrib/confirm";
	}
	
	public static final String destoryContribDomainUrl() {
		return baseUrl() + "contrib/destroy";
	}

	/**
	 * The portal and app directory endpoints are wrapped by portalAppsUrl(), portalAllUrl() and
	 * appSearchUrl().
	 */
	public static final String portalAppsDomainUrl() {
		return baseUrl() + "portal/apps";
	}

	public static final String appInfoDomainUrl() {
		return baseUrl() + "app/info";
	}

	public static final String appSearchDomainUrl() {
		return baseUrl() + "app/search";
	}

	public static final String portalAllDomainUrl() {
		return baseUrl() + "portal/all";
	}

	/**
	 * The path segment is "commentsToMe"; comment2meUrl() wraps it.
	 */
	public static final String comments2meDomainUrl() {
		return baseUrl() + "user/commentsToMe";
	}

	public static final String messages2meDomainUrl() {
		return baseUrl() + "user/messagesToMe";
	}

	public static final String userCommentsDomainUrl() {
		return baseUrl() + "user/comments";
	}

	public static final String userUpdateDomainUrl() {
		return baseUrl() + "user/update";
	}

	/**
	 * Built on the literal logUrlBase(), not on domainLog(), so reassigning hostLog leaves this
	 * address unchanged.
	 */
	public static final String logDomainUrl() {
		return logUrlBase() + "log";
	}

	public static final String appResDomainUrl() {
		return baseUrl() + "app/res";
	}

	public static final String contribActivityDomainUrl() {
		return baseUrl() + "contrib/activity";
	}

	public static final String contribMarkReadDomainUrl() {
		return baseUrl() + "contrib/markRead";
	}

	public static final String contribBlockDomainUrl() {
		return baseUrl() + "contrib/block";
	}

	public static final String contribRemoveBlockDomainUrl() {
		return baseUrl() + "contrib/removeBlock";
	}

	public static final String contribListBlockDomainUrl() {
		return baseUrl() + "contrib/listBlock";
	}
	
	/**
	 * The returned path is the same "contrib/markRead" that contribMarkReadDomainUrl() returns.
	 */
	public static final String contribListMarkReadDomainUrl() {
		return baseUrl() + "contrib/markRead";
	}

	public static final String userInfoDomainUrl() {
		return baseUrl() + "user/info";
	}

	public static final String userUpdateDescDomainUrl() {
		return baseUrl() + "user/updateDesc";
	}

	public static final String userSetAddrDomainUrl() {
		return baseUrl() + "user/setAddr";
	}

	public static final String userLikesDomainUrl() {
		return baseUrl() + "user/likes";
	}

	public static final String userCommentArticlesDomainUrl() {
		return baseUrl() + "user/commentArticles";
	}

	public static final String userPostsDomainUrl() {
		return baseUrl() + "user/posts";
	}

	public static final String contribByUserDomainUrl() {
		return baseUrl() + "contrib/byUser";
	}

	/**
	 * The token endpoint on the main API host; tokenInShopDomainUrl() is a different address on
	 * the SSL host.
	 */
	public static final String tokenDomainUrl() {
		return baseUrl() + "token";
	}

	public static final String tokenDataDomainUrl() {
		return baseUrl() + "token/data";
	}

	public static final String discoverUsersDomainUrl() {
		return baseUrl() + "discover/users";
	}

	public static final String discoverGroupsDomainUrl() {
		return baseUrl() + "discover/groups";
	}

	public static final String saveSettingDomainUrl() {
		return baseUrl() + "user/saveSetting";
	}

	public static final String userClickDomainUrl() {
		return baseUrl() + "user/click";
	}

	public static final String userBindDomainUrl() {
		return baseUrl() + "user/bind";
	}
	
	
	/**
	 * The method name keeps the spelling "Stricker" while the path is "mp/sticker"; mpStickerUrl()
	 * wraps it.
	 */
	public static final String mpStrickerDomainUrl() {
		return baseUrl() + "mp/sticker";
	}

	
	public static final String userShowDomainUrl() {
		return baseUrl() + "user/show";
	}

	
	public static final String memberDeviceDomainUrl() {
		return baseUrl() + "member/device";
	}
	
	public static final String memberSndSmsDomainUrl() {
		return baseUrl() + "member/sendSms";
	}
	
	/**
	 * The method name keeps the spelling "Dimain"; memberCodeLoginUrl() is its wrapper.
	 */
	public static final String memberCodeLoginDimainUrl() {
		return baseUrl() + "member/codeLogin";
	}

	public static final String memberVerifyDomainUrl() {
		return baseUrl() + "member/verify";
	}

	public static final String memberSndPwdDomainUrl() {
		return baseUrl() + "member/setPwd";
	}

	public static final String memberChgPwdDomainUrl() {
		return baseUrl() + "member/chgPwd";
	}
	
	
	public static final String memberCreateDomainUrl() {
		return baseUrl() + "member/create";
	}

	public static final String memberBindDomainUrl() {
		return baseUrl() + "member/bind";
	}

	public static final String memberConfirmDomainUrl() {
		return baseUrl() + "member/confirm";
	}

	
	
	public static final String memberCheckDomainUrl() {
		return baseUrl() + "member/check";
	}

	public static final String memberInfoDomainUrl() {
		return baseUrl() + "member/info";
	}

	public static final String memberCheckPhoneDomainUrl() {
		return baseUrl() + "member/checkPhone";
	}


	public static final String userMessagesDomainUrl() {
		return baseUrl() + "user/messages";
	}

	public static final String userRemoveCommentDomainUrl() {
		return baseUrl() + "user/removeComment";
	}

	public static final String userRemoveItemDomainUrl() {
		return baseUrl() + "user/removeItem";
	}

	public static final String appColsDomainUrl() {
		return baseUrl() + "app/cols";
	}

	public static final String userContactDomainUrl() {
		return baseUrl() + "user/contact";
	}

	public static final String userSaveContactDomainUrl() {
		return baseUrl() + "user/saveContact";
	}

	public static final String orderTypesDomainUrl() {
		return baseUrl() + "order/types";
	}

	public static final String orderDefaultsDomainUrl() {
		return baseUrl() + "order/defaults";
	}

	public static final String orderItemsDomainUrl() {
		return baseUrl() + "order/items";
	}

	public static final String orderCreateDomainUrl() {
		return baseUrl() + "order/create";
	}

	public static final String orderSimpleDomainUrl() {
		return baseUrl() + "order/simple";
	}

	public static final String orderItemDomainUrl() {
		return baseUrl() + "order/item";
	}

	public static final String orderPlaceDomainUrl() {
		return baseUrl() + "order/place";
	}

	public static final String orderConfirmDomainUrl() {
		return baseUrl() + "order/confirm";
	}

	public static final String orderOrderDomainUrl() {
		return baseUrl() + "order/order";
	}

	public static final String orderOrdersDomainUrl() {
		return baseUrl() + "order/orders";
	}

	public static final String orderUpdateDomainUrl() {
		return baseUrl() + "order/update";
	}

	public static final String orderUpdateSimpleDomainUrl() {
		return baseUrl() + "order/updateSimple";
	}

	public static final String orderRemoveItemDomainUrl() {
		return baseUrl() + "order/removeItem";
	}

	public static final String orderPostDomainUrl() {
		return baseUrl() + "order/post";
	}

	public static final String orderCreateProductDomainUrl() {
		return baseUrl() + "order/createProduct";
	}

	public static final String productRemoveDomainUrl() {
		return baseUrl() + "product/remove";
	}

	public static final String productPinDomainUrl() {
		return baseUrl() + "product/pin";
	}

	public static final String productOnlineDomainUrl() {
		return baseUrl() + "product/offline";
	}

	public static final String productListDomainUrl() {
		return baseUrl() + "product/list";
	}

	public static final String productListClipsDomainUrl() {
		return baseUrl() + "product/listClips";
	}

	public static final String productApplyClipDomainUrl() {
		return baseUrl() + "product/applyClip";
	}

	public static final String productClipsDomainUrl() {
		return baseUrl() + "product/clips";
	}

	public static final String productInfoDomainUrl() {
		return baseUrl() + "product/info";
	}

	/**
	 * The commitment and share-info methods map to "product/get..." paths and are wrapped by
	 * getCommitmentInfoUrl() and getShareInfoUrl().
	 */
	public static final String commitmentInfoDomainUrl() {
		return baseUrl() + "product/getCommitmentInfo";
	}
	public static final String shareInfoDomainUrl() {
		return baseUrl() + "product/getShareInfo";
	}
	

	public static final String productRequestNoticeDomainUrl() {
		return baseUrl() + "product/requestNotice";
	}

	public static final String productReceiveNoticeDomainUrl() {
		return baseUrl() + "product/receiveNotice";
	}

	public static final String orderGroupOrdersDomainUrl() {
		return baseUrl() + "order/groupOrders";
	}

	public static final String productReferDomainUrl() {
		return baseUrl() + "product/refer";
	}

	/**
	 * Returns a String although its name ends in "Url", and the path sits under "account/", not
	 * "product/"; productAccounthistoryUrl() (lowercase h) wraps it.
	 */
	public static final String productAccountHistoryUrl() {
		return baseUrl() + "account/history";
	}

	public static final String productRecommendDomainUrl() {
		return baseUrl() + "product/recommend";
	}

	public static final String orderDeliveryGetDomainUrl() {
		return baseUrl() + "order/getDelivery";
	}

	public static final String orderDeliverySetDomainUrl() {
		return baseUrl() + "order/setDelivery";
	}

	public static final String orderShopsDomainUrl() {
		return baseUrl() + "order/shops";
	}

	public static final String orderLikeDomainUrl() {
		return baseUrl() + "order/like";
	}

	public static final String orderUnlikeDomainUrl() {
		return baseUrl() + "order/unlike";
	}

	public static final String orderLikedDomainUrl() {
		return baseUrl() + "order/liked";
	}

	public static final String orderStatusDomainUrl() {
		return baseUrl() + "order/status";
	}

	public static final String orderOpenMemberDomainUrl() {
		return baseUrl() + "order/openMember";
	}

	public static final String orderJoinMemberDomainUrl() {
		return baseUrl() + "order/joinMember";
	}

	public static final String orderRemoveMemberDomainUrl() {
		return baseUrl() + "order/removeMember";
	}

	public static final String orderMembersDomainUrl() {
		return baseUrl() + "order/members";
	}

	public static final String orderMemberStatusDomainUrl() {
		return baseUrl() + "order/memberStatus";
	}

	public static final String orderMessageDomainUrl() {
		return baseUrl() + "order/message";
	}

	public static final String smsCheckDomainUrl() {
		return baseUrl() + "sms/check";
	}

	/**
	 * Payment parameters and results are split between "order/" and "grab/" paths; each pair has
	 * matching Url factories further down.
	 */
	public static final String appPayDomainUrl() {
		return baseUrl() + "app/pay";
	}

	public static final String orderGetPayParamsDomainUrl() {
		return baseUrl() + "order/getPayParams";
	}

	public static final String orderPayResultDomainUrl() {
		return baseUrl() + "order/payResult";
	}

	public static final String grabGetPayParamsDomainUrl() {
		return baseUrl() + "grab/getPayParams";
	}

	public static final String grabPayResultDomainUrl() {
		return baseUrl() + "grab/payResult";
	}

	public static final String grabWinDetailDomainUrl() {
		return baseUrl() + "grab/winDetail";
	}

	public static final String orderUseDomainUrl() {
		return baseUrl() + "order/use";
	}

	public static final String spInfoDomainUrl() {
		return baseUrl() + "sp/info";
	}

	public static final String refundApplyDomainUrl() {
		return baseUrl() + "refund/apply";
	}

	public static final String refundConfirmDomainUrl() {
		return baseUrl() + "refund/confirm";
	}

	public static final String refundDenyDomainUrl() {
		return baseUrl() + "refund/deny";
	}

	public static final String refundComplainDomainUrl() {
		return baseUrl() + "refund/complain";
	}

	public static final String orderCancelDomainUrl() {
		return baseUrl() + "order/cancel";
	}

	public static final String orderFinishDomainUrl() {
		return baseUrl() + "order/finish";
	}

	/**
	 * The path is "order/reasons"; getCancelReasons() wraps it.
	 */
	public static final String cancelReasonsDomainUrl() {
		return baseUrl() + "order/reasons";
	}

	/**
	 * The three review endpoints sit on the main API host under "product/"; the shop host has its
	 * own reviews paths built by productsReviewsDomainUrl and reviewsDomainUrl.
	 */
	public static final String addReviewDomainUrl() {
		return baseUrl() + "product/addReview";
	}

	public static final String getReviewsDomainUrl() {
		return baseUrl() + "product/reviews";
	}

	public static final String removeReviewDomainUrl() {
		return baseUrl() + "product/removeReview";
	}

	/**
	 * The account and withdraw endpoints are wrapped by account*Url and withdraw*Url factories.
	 */
	public static final String accountInfoDomainUrl() {
		return baseUrl() + "account/info";
	}

	public static final String accountSetDomainUrl() {
		return baseUrl() + "account/set";
	}

	public static final String accountSmsDomainUrl() {
		return baseUrl() + "account/sms";
	}

	public static final String withdrawApplyDomainUrl() {
		return baseUrl() + "withdraw/apply";
	}

	public static final String withdrawListDomainUrl() {
		return baseUrl() + "withdraw/list";
	}

	public static final String withdrawBanksDomainUrl() {
		return baseUrl() + "withdraw/banks";
	}

	public static final String orderSetOnlinePayDomainUrl() {
		return baseUrl() + "order/setOnlinePay";
	}

	public static final String orderSetCashPayDomainUrl() {
		return baseUrl() + "order/setCashPay";
	}

	/**
	 * The method names carry an "order" prefix but the paths are under "product/".
	 */
	public static final String orderGetDiscountDomainUrl() {
		return baseUrl() + "product/getDiscount";
	}

	public static final String orderGetShareStatDomainUrl() {
		return baseUrl() + "product/getShareStat";
	}

	public static final String myMembersDomainUrl() {
		return baseUrl() + "my/members";
	}

	public static final String spCatsDomainUrl() {
		return baseUrl() + "sp/cats";
	}

	public static final String spListDomainUrl() {
		return baseUrl() + "sp/list";
	}

	public static final String spTimesDomainUrl() {
		return baseUrl() + "sp/times";
	}

	public static final String spLikeDomainUrl() {
		return baseUrl() + "sp/like";
	}

	public static final String spUnlikeDomainUrl() {
		return baseUrl() + "sp/unlike";
	}

	public static final String spLikedDomainUrl() {
		return baseUrl() + "sp/liked";
	}

	public static final String spStatusDomainUrl() {
		return baseUrl() + "sp/status";
	}

	/**
	 * The portal region endpoints; the search one returns "portal/search" and is the only one here
	 * with no Url factory further down.
	 */
	public static final String portalRegionsDomainUrl() {
		return baseUrl() + "portal/regions";
	}

	public static final String portalSetRegionDomainUrl() {
		return baseUrl() + "portal/setRegion";
	}

	public static final String portalStartupDomainUrl() {
		return baseUrl() + "portal/startup";
	}

	public static final String portalSearchRegionDomainUrl() {
		return baseUrl() + "portal/search";
	}

	public static final String couponAddDomainUrl() {
		return baseUrl() + "coupon/add";
	}

	public static final String couponMyDomainUrl() {
		return baseUrl() + "coupon/my";
	}

	public static final String couponEditDomainUrl() {
		return baseUrl() + "coupon/edit";
	}

	public static final String couponRemoveDomainUrl() {
		return baseUrl() + "coupon/remove";
	}

	public static final String couponShopDomainUrl() {
		return baseUrl() + "coupon/shop";
	}

	public static final String couponGetDomainUrl() {
		return baseUrl() + "coupon/get";
	}

	public static final String couponInstDomainUrl() {
		return baseUrl() + "coupon/inst";
	}

	public static final String couponUseDomainUrl() {
		return baseUrl() + "coupon/use";
	}

	public static final String couponRemoveInstDomainUrl() {
		return baseUrl() + "coupon/removeInst";
	}

	public static final String couponUsersDomainUrl() {
		return baseUrl() + "coupon/users";
	}

	public static final String couponClipDomainUrl() {
		return baseUrl() + "coupon/clip";
	}

	public static final String couponInfoDomainUrl() {
		return baseUrl() + "coupon/info";
	}

	public static final String couponUpdateParamDomainUrl() {
		return baseUrl() + "coupon/updateParam";
	}

	/**
	 * This trace path is on the main API host, whereas the other trace URLs built by pushLogurl(),
	 * traceOpUrl(), collectPayurl() and traceActionUrl() use domainLog().
	 */
	public static final String traceSmsDomainUrl() {
		return baseUrl() + "trace/sms";
	}

	/**
	 * A server-side upload path under "api/upload/", distinct from the external upload address
	 * returned by qiniuUpdateUrl().
	 */
	public static final String uploadQiniuDomainUrl() {
		return baseUrl() + "upload/qiniu";
	}
	
	public static final String uploadRotateDomainUrl() {
		return baseUrl() + "upload/rotate";
	}
	
	public static final String scoreRulesDomainUrl() {
		return baseUrl() + "score/rules";
	}

	public static final String adDomainUrl() {
		return baseUrl() + "ad";
	}

	public static final String issueDomainUrl() {
		return baseUrl() + "issue";
	}
	
	public static final String productClipDomainUrl() {
		return baseUrl() + "product/clip";
	}

	public static final String groupClipDomainUrl() {
		return baseUrl() + "product/groupbuyClip";
	}

	public static final String grabListDomainUrl() {
		return baseUrl() + "grab/list";
	}

	public static final String grabWinnersDomainUrl() {
		return baseUrl() + "grab/winners";
	}
	
	public static final String grabSettingsDomainUrl() {
		return baseUrl() + "grab/settings";
	}

	public static final String grabApplyDomainUrl() {
		return baseUrl() + "grab/apply";
	}
	
	public static final String grabSubscribeDomainUrl() {
		return baseUrl() + "grab/subscribe";
	}

	public static final String appStreetDomainUrl() {
		return baseUrl() + "app/street";
    }

    public static final String articleGrabDomainUrl() {
        return baseUrl() + "grab/detail";
    }
	
	/**
	 * The second-hand portal and re-expose paths have String forms with Url wrappers, while the
	 * two methods below build their Url directly with no String counterpart.
	 */
	public static final String secondHandPortalDomainUrl() {
		return baseUrl() + "secondHand/portalData";
	}
	
	public static final String secondHandReExposedDomainUrl() {
		return baseUrl() + "secondHand/reExposed";
	}
	
	/**
	 * Creates a new Url on each call from the current baseUrl(), so the host in effect at call
	 * time is used.
	 */
	public static  Url getSecondHands(){
		return new Url(baseUrl() + "secondHand/getSecondHands");
	}
	
	public static  Url searchSecondHands(){
		return new Url(baseUrl() + "secondHand/searchSecondHands");
	}

    public static final String myGrabDomainUrl() {
        return baseUrl() + "grab/my";
    }

	public static final String grabCancelDomainUrl() {
		return baseUrl() + "grab/cancel";
	}

	public static final String hotKeywordDomainUrl() {
		return baseUrl() + "search/hotKeyword";
    }

	public static final String adViewDomainUrl() {
		return baseUrl() + "article/adView";
    }
	
	public static final String appAppDistrictInfoDomainUrl() {
		return baseUrl() + "app/appDistrictInfo";
	}

    public static Url addProviderCalls(String provider_id){
        return new Url(domainShopApi() + "providers/" + provider_id + "/calls");
    }

    /**
     * Same pattern as addProviderCalls, inserting the product id into "products/<id>/recommend" on
     * the shop host.
     */
    public static Url listRecommendedProducts(String puduct_id){
        return new Url(domainShopApi() + "products/" + puduct_id + "/recommend");
    }
    /**
     * The returned address is the fixed "mp/getTalkAbout" path under baseUrl().
     */
    public static Url getTalkAbout(String userId, String targetId){
        return new Url(baseUrl() + "mp/getTalkAbout");
    }

    public static Url addTalkPost(){
        return new Url(baseUrl() + "mp/addTalkAbout");
    }

	public static final String payPayInfoDomainUrl() {
		return baseUrl() + "pay/payInfo";
	}

	public static final String payPayDomainUrl() {
		return baseUrl() + "pay/pay";
	}

	public static final String payReportPayResultDomainUrl() {
		return baseUrl() + "pay/reportPayResult";
	}

    /**
     * Wrapper carrying one finished address string; it holds no state beyond that value and does
     * no parsing or validation.
     */
    public static class Url {

        /**
         * Set once in the constructor and never reassigned, so a Url value always returns the
         * string it was built with.
         */
        final String url1;

        /**
         * Stores the argument as given; a null passes through and getUrl1() then returns null.
         */
        public Url(String url1) {
            this.url1 = url1;
        }

        public String getUrl1() {
            return url1;
        }

    }

	/**
	 * The factories from here on each wrap a *DomainUrl result in a new Url per call, so they pick
	 * up the host value current at that moment rather than a cached address.
	 */
	public static final Url articleUrl() {
		return new Url(articleDomainUrl());
	}

	public static final Url shareAppUrl() {
		return new Url(shareAppDomainUrl());
	}

	public static final Url articleLikeUrl() {
		return new Url(articleLikeDomainUrl());
	}
	public static final Url articleStarUrl() {
		return new Url(articleStarDomainUrl());
	}

	public static final Url articleAgreeUrl() {
		return new Url(articleAgreeDomainUrl());
	}
	
    public static final Url articleAgreeUsersUrl() {
        return new Url(articleAgreeUsersDomainUrl());
    }

	public static final Url articleLikedUrl() {
		return new Url(articleLikedDomainUrl());
	}

	public static final Url articleCommentsUrl() {
		return new Url(articleCommentsDomainUrl());
	}

	public static final Url articleCmtUrl() {
		return new Url(articleCmtDomainUrl());
	}

    public static final Url grabCommentUrl() {
        return new Url(grabCmtDomainUrl());
    }

	public static final Url articleCommentUrl() {
		return new Url(articleCommentDomainUrl());
	}

	public static final Url articleLikeCommentUrl() {
		return new Url(articleLikeCommentDomainUrl());
	}

	public static final Url articleTradeUrl() {
		return new Url(articleTradeDomainUrl());
	}
	
	
	public static final Url secondHandReExposedUrl() {
		return new Url(secondHandReExposedDomainUrl());
	}
	

	public static final Url searchUrl() {
		return new Url(searchDomainUrl());
	}

	public static final Url shareArticleUrl() {
		return new Url(shareArticleDomainUrl());
	}

	public static final Url shareUserUrl() {
		return new Url(shareUserDomainUrl());
	}

	public static final Url feedbackUrl() {
		return new Url(feedbackDomainUrl());
	}

	public static final Url cssUrl() {
		return new Url(cssDomainUrl());
	}

	public static final Url unbindUrl() {
		return new Url(unbindDomainUrl());
	}

	public static final Url vendorsUrl() {
		return new Url(vendorsDomainUrl());
	}

	public static final Url versionUrl() {
		return new Url(versionDomainUrl());
	}

	public static final Url coverUrl() {
		return new Url(coverDomainUrl());
	}

	public static final Url coverHistoryUrl() {
		return new Url(coverHistoryDomainUrl());
	}

	public static final Url clipItemsUrl() {
		return new Url(clipItemsDomainUrl());
	}
	
	
	public static final Url userFeedUrl() {
		return new Url(userFeedDomainUrl());
	}
	
	public static final Url appClipsUrl() {
		return new Url(appClipsDomainUrl());
	}

	public static final Url appColumns2Url() {
		return new Url(appColumns2DomainUrl());
	}

	public static final Url contribListUrl() {
		return new Url(contribListDomainUrl());
	}

	public static final Url contribBymeUrl() {
		return new Url(contribBymeDomainUrl());
	}

	public static final Url contribChangedUrl() {
		return new Url(contribChangedDomainUrl());
	}

	public static final Url contribPostUrl() {
		return new Url(contribPostDomainUrl());
	}

	public static final Url contribUpdateUrl() {
		return new Url(contribUpdateDomainUrl());
	}

	public static final Url myContribLikedUrl() {
		return new Url(myContribLikedDomainUrl());
	}

	public static final Url myLikedUrl() {
		return new Url(myLikedDomainUrl());
	}

	/**
	 * Wraps baseArticleCommentInformUrl(), so the resulting path is "user/inform" despite the
	 * factory's name.
	 */
	public static final Url informCommentUrl() {
		return new Url(baseArticleCommentInformUrl());
	}

	public static final Url informReasonUrl() {
		return new Url(baseInformReasonUrl());
	}
	
	
	public static final Url uploadAudioUrl() {
		return new Url(uploadAudioDomainUrl());
	}
	
	public static final Url articleResetUrl() {
		return new Url(articleResetDomainUrl());
	}
	
	public static final Url userMeUrl() {
		return new Url(userMeDomainUrl());
	}

	public static final Url userSignUrl() {
		return new Url(userSignDomainUrl());
	}

    public static final Url userSignRemindUrl() {
        return new Url(userSignRemindDomainUrl());
    }

    public static final Url userSignLogsUrl() {
        return new Url(userSignLogsDomainUrl());
    }

    public static final Url getUserSorceUrl() {
        return new Url(getUserSorceDomainUrl());
    }

    public static final Url userSignLogUrl() {
        return new Url(userSignLogDomainUrl());
    }

    public static final Url userRemedySignUrl(){
        return new Url(userRemedySignDomainUrl());
    }
    public static final Url userSignInfoUrl(){
        return new Url(userSignInfoDomainUrl());
    }

	public static final Url rcTokenUrl() {
		return new Url(rcTokenDomainUrl());
    }
	
    
	public static final Url rcRenewUrl() {
		return new Url(rcRenewDomainUrl());
   }
	
	public static final Url viewArticleUrl() {
		return new Url(viewArticleDomainUrl());
    }
	
	public static final Url viewClipUrl() {
		return new Url(viewClipDomainUrl());
    }

	public static final Url viewProductUrl() {
		return new Url(viewProductDomainUrl());
	}

	public static final Url appStartupUrl() {
		return new Url(appStartupDomainUrl());
	}

	public static final Url appPortalItemsUrl() {
		return new Url(appPortalItemsDomainUrl());
	}
	public static final Url loginCheckUrl() {
		return new Url(loginCheckDomainUrl());
	}

	public static final Url loginLogoutUrl() {
		return new Url(loginLogoutDomainUrl());
	}

	public static final Url clipImagesUrl() {
		return new Url(clipImagesDomainUrl());
	}

	public static final Url mpListUrl() {
		return new Url(mpListDomainUrl());
	}

	public static final Url mpLastUrl() {
		return new Url(mpLastDomainUrl());
	}

	public static final Url mpTextUrl() {
		return new Url(mpTextDomainUrl());
	}
	public static final Url mpImgIdUrl() {
		return new Url(mpImgIdDomainUrl());
	}
	public static final Url mpAudioUrl() {
		return new Url(mpAudioDomainUrl());
	}

	public static final Url mpClearUrl() {
		return new Url(mpClearDomainUrl());
	}

	public static final Url mpDeleteUrl() {
		return new Url(mpDeleteDomainUrl());
	}

	public static final Url mpApplyUrl() {
		return new Url(mpApplyDomainUrl());
	}

	public static final Url mpGroupUrl() {
		return new Url(mpGroupDomainUrl());
	}
	public static final Url mpMembersUrl() {
		return new Url(mpMembersDomainUrl());
	}
	public static final Url mpRemoveUrl() {
		return new Url(mpRemoveDomainUrl());
	}

	public static final Url confirmContribUrl() {
		return new Url(confirmContribDomainUrl());
	}

	public static final Url postArticleUrl() {
		return new Url(postArticleDomainUrl());
	}

	public static final Url editTextArticleUrl() {
		return new Url(editTextArticleDomainUrl());
	}

	public static final Url updateArticleUrl() {
		// The factory keeps the spelling "destory" used by its String counterpart.
		return new Url(updateArticleDomainUrl());
	}

	public static final Url destoryContribUrl(){
		return new Url(destoryContribDomainUrl());
	}
	public static final Url portalAppsUrl() {
		return new Url(portalAppsDomainUrl());
	}

	public static final Url portalAllUrl() {
		return new Url(portalAllDomainUrl());
	}

	public static final Url appSearchUrl() {
		return new Url(appSearchDomainUrl());
	}

	public static final Url shareAppTextUrl() {
		return new Url(shareAppTextDomainUrl());
	}

	public static final Url comment2meUrl() {
		return new Url(comments2meDomainUrl());
	}

	public static final Url messages2meUrl() {
		return new Url(messages2meDomainUrl());
	}

	public static final Url userCommentsUrl() {
		return new Url(userCommentsDomainUrl());
	}

	public static final Url userUpdateUrl() {
		return new Url(userUpdateDomainUrl());
	}

	public static final Url logUrl() {
		return new Url(logDomainUrl());
	}

	public static final Url appResUrl() {
		return new Url(appResDomainUrl());
	}

	public static final Url contribActivityUrl() {
		return new Url(contribActivityDomainUrl());
	}

	public static final Url contribMarkReadUrl() {
		return new Url(contribMarkReadDomainUrl());
	}

	public static final Url contribBlockUrl() {
		return new Url(contribBlockDomainUrl());
	}

	public static final Url contribRemoveBlockUrl() {
		return new Url(contribRemoveBlockDomainUrl());
	}

	public static final Url contribListBlockUrl() {
		return new Url(contribListBlockDomainUrl());
	}

	public static final Url contribListMarkReadUrl() {
		return new Url(contribListMarkReadDomainUrl());
	}

	public static final Url appCountsUrl() {
		return new Url(appCountsDomainUrl());
	}

	public static final Url userGradeShareInfoUrl() {
		return new Url(userGradeShareInfoDomainUrl());
	}

	public static final Url userInfoUrl() {
		return new Url(userInfoDomainUrl());
	}

	public static final Url userUpdateDescUrl() {
		return new Url(userUpdateDescDomainUrl());
	}

	public static final Url userSetAddrUrl() {
		return new Url(userSetAddrDomainUrl());
	}

	public static final Url userLikesUrl() {
		return new Url(userLikesDomainUrl());
	}

	public static final Url userCommentArticlesUrl() {
		return new Url(userCommentArticlesDomainUrl());
	}

	public static final Url userPostsUrl() {
		return new Url(userPostsDomainUrl());
	}


	public static final Url contribByUserUrl() {
		return new Url(contribByUserDomainUrl());
	}
	
	public static final Url tokenUrl() {
		return new Url(tokenDomainUrl());
	}

	public static final Url tokenDataUrl(){
		return new Url(tokenDataDomainUrl());
	}

	
	public static final Url discoverUsersUrl() {
		return new Url(discoverUsersDomainUrl());
	}

	public static final Url discoverGroupsUrl() {
		return new Url(discoverGroupsDomainUrl());
	}

	
	public static final Url saveSettingUrl() {
		return new Url(saveSettingDomainUrl());
	}

	public static final Url userClickUrl() {
		return new Url(userClickDomainUrl());
	}
	
	public static final Url userBindUrl() {
		return new Url(userBindDomainUrl());
	}

	public static final Url mpStickerUrl() {
		// Wraps the misspelled mpStrickerDomainUrl(); the address itself ends in "mp/sticker".
		return new Url(mpStrickerDomainUrl());
	}
	
	
	public static final Url userShowUrl() {
		return new Url(userShowDomainUrl());
	}


	public static final Url memberDeviceUrl() {
		return new Url(memberDeviceDomainUrl());
	}


	public static final Url memberSndSmsUrl() {
		return new Url(memberSndSmsDomainUrl());
	}

	public static final Url memberCodeLoginUrl() {
		// Wraps memberCodeLoginDimainUrl(), the member code-login path.
		return new Url(memberCodeLoginDimainUrl());
	}

	public static final Url memberVerifyUrl() {
		return new Url(memberVerifyDomainUrl());
	}

	public static final Url memberSndPwdUrl() {
		return new Url(memberSndPwdDomainUrl());
	}

	public static final Url memberChgPwdUrl() {
		return new Url(memberChgPwdDomainUrl());
	}
	
	public static final Url memberCreateUrl() {
		return new Url(memberCreateDomainUrl());
	}

	public static final Url memberBindUrl() {
		return new Url(memberBindDomainUrl());
	}

	public static final Url memberConfirmUrl() {
		return new Url(memberConfirmDomainUrl());
	}

	public static final Url memberCheckUrl() {
		return new Url(memberCheckDomainUrl());
	}

	public static final Url memberInfoUrl() {
		return new Url(memberInfoDomainUrl());
	}

	public static final Url mpSetPushUrl() {
		return new Url(mpSetPushDomainUrl());
	}

	public static final Url memberCheckPhoneUrl() {
		return new Url(memberCheckPhoneDomainUrl());
	}


	public static final Url appColsUrl() {
		return new Url(appColsDomainUrl());
	}

	/**
	 * Wraps the hostQueryUrl field directly, which already holds a full address, so no root method
	 * or scheme is added here.
	 */
	public static final Url hostQueryUrl() {
		return new Url(hostQueryUrl);
	}
	public static final Url userMessagesUrl() {
		return new Url(userMessagesDomainUrl());
	}

	public static final Url userRemoveCommentUrl() {
		return new Url(userRemoveCommentDomainUrl());
	}

	public static final Url userRemoveItemUrl() {
		return new Url(userRemoveItemDomainUrl());
	}

	public static final Url userContactUrl() {
		return new Url(userContactDomainUrl());
	}

	public static final Url userSaveContactUrl() {
		return new Url(userSaveContactDomainUrl());
	}

	public static final Url orderTypesUrl() {
		return new Url(orderTypesDomainUrl());
	}

	public static final Url orderDefaultsUrl() {
		return new Url(orderDefaultsDomainUrl());
	}

	public static final Url orderItemsUrl() {
		return new Url(orderItemsDomainUrl());
	}

	public static final Url orderCreateUrl() {
		return new Url(orderCreateDomainUrl());
	}

	public static final Url orderSimpleUrl() {
		return new Url(orderSimpleDomainUrl());
	}

	public static final Url orderItemUrl() {
		return new Url(orderItemDomainUrl());
	}

	public static final Url orderPlaceUrl() {
		return new Url(orderPlaceDomainUrl());
	}

	public static final Url orderConfirmUrl() {
		return new Url(orderConfirmDomainUrl());
	}

	public static final Url orderOrderUrl() {
		return new Url(orderOrderDomainUrl());
	}

	public static final Url orderOrdersUrl() {
		return new Url(orderOrdersDomainUrl());
	}

	public static final Url orderUpdateUrl() {
		return new Url(orderUpdateDomainUrl());
	}

	public static final Url orderUpdateSimpleUrl() {
		return new Url(orderUpdateSimpleDomainUrl());
	}

	public static final Url orderRemoveItemUrl() {
		return new Url(orderRemoveItemDomainUrl());
	}

	public static final Url orderPostUrl() {
		return new Url(orderPostDomainUrl());
	}

	public static final Url orderCreateProductUrl() {
		return new Url(orderCreateProductDomainUrl());
	}

	public static final Url productRemoveUrl() {
		return new Url(productRemoveDomainUrl());
	}

	public static final Url productPinUrl() {
		return new Url(productPinDomainUrl());
	}

	public static final Url productOnlineUrl() {
		return new Url(productOnlineDomainUrl());
	}

	public static final Url productListUrl() {
		return new Url(productListDomainUrl());
	}

	public static final Url productListClipsUrl() {
		return new Url(productListClipsDomainUrl());
	}

	public static final Url productApplyClipUrl() {
		return new Url(productApplyClipDomainUrl());
	}

	public static final Url productClipsUrl() {
		return new Url(productClipsDomainUrl());
	}

	public static final Url productInfoUrl() {
		return new Url(productInfoDomainUrl());
	}
	public static final Url getCommitmentInfoUrl(){
		return new Url(commitmentInfoDomainUrl());
	}

	public static final Url getShareInfoUrl(){
		return new Url(shareInfoDomainUrl());
	}

	public static final Url productRequestNoticeUrl() {
		return new Url(productRequestNoticeDomainUrl());
	}

	public static final Url productReceiveNoticeUrl() {
		return new Url(productReceiveNoticeDomainUrl());
	}

	public static final Url orderGroupOrdersUrl() {
		return new Url(orderGroupOrdersDomainUrl());
	}

	public static final Url productReferUrl() {
		return new Url(productReferDomainUrl());
	}

	/**
	 * Wraps productAccountHistoryUrl(), which yields the "account/history" path.
	 */
	public static final Url productAccounthistoryUrl() {
		return new Url(productAccountHistoryUrl());
	}

	public static final Url productRecommendUrl() {
		return new Url(productRecommendDomainUrl());
	}

	public static final Url orderDeliveryGetUrl() {
		return new Url(orderDeliveryGetDomainUrl());
	}

	public static final Url orderDeliverySetUrl() {
		return new Url(orderDeliverySetDomainUrl());
	}

	/**
	 * The four trace factories have no String counterparts and build on domainLog(), so
	 * reassigning hostLog redirects them.
	 */
	public static final Url pushLogurl() {
		return new Url(domainLog() + "trace/push");
	}

	public static final Url traceOpUrl() {
		return new Url(domainLog() + "trace/op");
	}

	public static final Url collectPayurl() {
		return new Url(domainLog() + "trace/pay");
	}

	public static final Url traceActionUrl(){
		return new Url(domainLog() + "trace/action");
	}

	public static final Url orderShopsUrl() {
		return new Url(orderShopsDomainUrl());
	}

	public static final Url orderLikeUrl() {
		return new Url(orderLikeDomainUrl());
	}

	public static final Url orderUnlikeUrl() {
		return new Url(orderUnlikeDomainUrl());
	}

	public static final Url orderLikedUrl() {
		return new Url(orderLikedDomainUrl());
	}

	public static final Url orderStatusUrl() {
		return new Url(orderStatusDomainUrl());
	}

	public static final Url orderOpenMemberUrl() {
		return new Url(orderOpenMemberDomainUrl());
	}

	public static final Url orderJoinMemberUrl() {
		return new Url(orderJoinMemberDomainUrl());
	}

	public static final Url orderRemoveMemberUrl() {
		return new Url(orderRemoveMemberDomainUrl());
	}

	public static final Url orderMembersUrl() {
		return new Url(orderMembersDomainUrl());
	}

	public static final Url smsCheckUrl() {
		return new Url(smsCheckDomainUrl());
	}

	public static final Url myMembersUrl() {
		return new Url(myMembersDomainUrl());
	}

	public static final Url orderMemberStatusUrl() {
		return new Url(orderMemberStatusDomainUrl());
	}

	public static final Url orderMessageUrl() {
		return new Url(orderMessageDomainUrl());
	}

	public static final Url appPayUrl() {
		return new Url(appPayDomainUrl());
	}

	public static final Url orderGetPayParamsUrl() {
		return new Url(orderGetPayParamsDomainUrl());
	}

	public static final Url orderPayResultUrl() {
		return new Url(orderPayResultDomainUrl());
	}

	public static final Url grabGetPayParamsUrl() {
		return new Url(grabGetPayParamsDomainUrl());
	}

	public static final Url grabPayResultUrl() {
		return new Url(grabPayResultDomainUrl());
	}

	public static final Url grabWinDetailUrl() {
		return new Url(grabWinDetailDomainUrl());
	}

	public static final Url refundApplyUrl() {
		return new Url(refundApplyDomainUrl());
	}

	public static final Url refundConfirmUrl() {
		return new Url(refundConfirmDomainUrl());
	}

	public static final Url refundDenyUrl() {
		return new Url(refundDenyDomainUrl());
	}

	public static final Url refundComplainUrl() {
		return new Url(refundComplainDomainUrl());
	}

	public static final Url orderCancelUrl() {
		return new Url(orderCancelDomainUrl());
	}

	public static final Url orderFinishUrl() {
		return new Url(orderFinishDomainUrl());
	}

	/**
	 * These four factories drop the "Url" suffix used elsewhere; each still wraps the matching
	 * *DomainUrl string.
	 */
	public static final Url getCancelReasons() {
		return new Url(cancelReasonsDomainUrl());
	}

	public static final Url addReview() {
		return new Url(addReviewDomainUrl());
	}

	public static final Url getReviews() {
		return new Url(getReviewsDomainUrl());
	}

	public static final Url removeReview() {
		return new Url(removeReviewDomainUrl());
	}

	public static final Url accountInfoUrl() {
		return new Url(accountInfoDomainUrl());
	}

	public static final Url accountSetUrl() {
		return new Url(accountSetDomainUrl());
	}

	public static final Url accountSmsUrl() {
		return new Url(accountSmsDomainUrl());
	}

	public static final Url withdrawApplyUrl() {
		return new Url(withdrawApplyDomainUrl());
	}

	public static final Url withdrawListUrl() {
		return new Url(withdrawListDomainUrl());
	}

	public static final Url withdrawBanksUrl() {
		return new Url(withdrawBanksDomainUrl());
	}

	public static final Url orderSetOnlinePayUrl() {
		return new Url(orderSetOnlinePayDomainUrl());
	}

	public static final Url orderSetCashPayUrl() {
		return new Url(orderSetCashPayDomainUrl());
	}

	public static final Url orderGetDiscountUrl() {
		return new Url(orderGetDiscountDomainUrl());
	}

	public static final Url orderGetShareStatUrl() {
		return new Url(orderGetShareStatDomainUrl());
	}

	public static final Url spCatsUrl() {
		return new Url(spCatsDomainUrl());
	}

	public static final Url spListUrl() {
		return new Url(spListDomainUrl());
	}

	public static final Url spTimesUrl() {
		return new Url(spTimesDomainUrl());
	}

	public static final Url spLikeUrl() {
		return new Url(spLikeDomainUrl());
	}

	public static final Url spUnlikeUrl() {
		return new Url(spUnlikeDomainUrl());
	}

	public static final Url spLikedUrl() {
		return new Url(spLikedDomainUrl());
	}

	public static final Url spStatusUrl() {
		return new Url(spStatusDomainUrl());
	}

	public static final Url orderUseUrl() {
		return new Url(orderUseDomainUrl());
	}

	public static final Url spInfoUrl() {
		return new Url(spInfoDomainUrl());
	}

	public static final Url portalRegionsUrl() {
		return new Url(portalRegionsDomainUrl());
	}

	public static final Url portalSetRegionUrl() {
		return new Url(portalSetRegionDomainUrl());
	}

	public static final Url portalStartupUrl() {
		return new Url(portalStartupDomainUrl());
	}

	public static final Url couponAddUrl() {
		return new Url(couponAddDomainUrl());
	}

	public static final Url couponMyUrl() {
		return new Url(couponMyDomainUrl());
	}

	public static final Url couponEditUrl() {
		return new Url(couponEditDomainUrl());
	}

	public static final Url couponRemoveUrl() {
		return new Url(couponRemoveDomainUrl());
	}

	public static final Url couponShopUrl() {
		return new Url(couponShopDomainUrl());
	}

	public static final Url couponGetUrl() {
		return new Url(couponGetDomainUrl());
	}

	public static final Url couponInstUrl() {
		return new Url(couponInstDomainUrl());
	}

	public static final Url couponUseUrl() {
		return new Url(couponUseDomainUrl());
	}

	public static final Url couponRemoveInstUrl() {
		return new Url(couponRemoveInstDomainUrl());
	}

	public static final Url couponUsersUrl() {
		return new Url(couponUsersDomainUrl());
	}

	public static final Url couponClipUrl() {
		return new Url(couponClipDomainUrl());
	}

	public static final Url couponInfoUrl() {
		return new Url(couponInfoDomainUrl());
	}

	public static final Url couponUpdateParamUrl() {
		return new Url(couponUpdateParamDomainUrl());
	}

	public static final Url traceSmsUrl() {
		return new Url(traceSmsDomainUrl());
	}

	public static final Url uploadQiniuUrl() {
		return new Url(uploadQiniuDomainUrl());
	}
	
	public static final Url uploadRotateUrl() {
		return new Url(uploadRotateDomainUrl());
	}
	
	public static final Url scoreRulesUrl() {
		return new Url(scoreRulesDomainUrl());
	}

	public static final Url adUrl() {
		return new Url(adDomainUrl());
	}

	public static final Url issueUrl() {
		return new Url(issueDomainUrl());
	}

	public static final Url productClipUrl() {
		return new Url(productClipDomainUrl());
	}

	public static final Url groupClipUrl() {
		return new Url(groupClipDomainUrl());
	}

	public static final Url grabListUrl() {
		return new Url(grabListDomainUrl());
	}

	public static final Url grabWinnersUrl() {
		return new Url(grabWinnersDomainUrl());
	}

	public static final Url grabSettingsUrl() {
		return new Url(grabSettingsDomainUrl());
	}

	public static final Url grabSubscribeUrl() {
		return new Url(grabSubscribeDomainUrl());
	}

	public static final Url grabApplyUrl() {
		return new Url(grabApplyDomainUrl());
	}

	public static final Url appStreetUrl() {
		return new Url(appStreetDomainUrl());
	}

    public static final Url myGrabUrl() {
        return new Url(myGrabDomainUrl());
    }

    public static final Url articleGrabUrl() {
        return new Url(articleGrabDomainUrl());
    }

	public static final Url grabCancelUrl() {
		return new Url(grabCancelDomainUrl());
	}

	public static final Url hotKeywordUrl() {
		return new Url(hotKeywordDomainUrl());
    }

	public static final Url adViewUrl() {
		return new Url(adViewDomainUrl());
    }

	public static final Url appAppDistrictInfoUrl() {
		return new Url(appAppDistrictInfoDomainUrl());
	}
	public static final Url secondHandPortalUrl() {
		return new Url(secondHandPortalDomainUrl());
	}
	
	public static final Url payPayInfoUrl(){
		return new Url(payPayInfoDomainUrl());
	}
	public static final Url payPayUrl(){
		return new Url(payPayDomainUrl());
    }
	public static final Url payReportPayResultUrl(){
		return new Url(payReportPayResultDomainUrl());
	}

	/**
	 * Wraps basePushUrl(), which has no trailing segment or query.
	 */
	public static Url genPushUrl() {
		return new Url(basePushUrl());
	}
	/**
	 * Wraps genAudioUrl0, so the Url and String forms always carry the same query.
	 */
	public static Url genAudioUrl(String audioId) {
		return new Url(genAudioUrl0(audioId));
	}

	public static String genAudioUrl0(String audioId) {
		return baseAudioUrl() + "?audioId=" + audioId + "&type=mp3";
	}
	
	/**
	 * Thin wrapper that delegates all query building to genArticleDetailUrl0FromId0.
	 */
	public static Url genArticleDetailFromId(String articleId, boolean returnComment, int sort) {
    	return new Url(genArticleDetailUrl0FromId0(articleId, returnComment, sort));
    }

    /**
     * Returns the same address as articleGrabUrl().
     */
    public static Url genArticleGrabFromId(String articleId) {
        return articleGrabUrl();
    }

    /**
     * The sort value is only added when returnComment is true; with id "42", true and sort 1 the
     * result is ".../api/article/body?articleId=42&type=articleId&comments=1&sort=1", and with
     * false it ends at "&type=articleId".
     */
    public static String genArticleDetailUrl0FromId0(String articleId, boolean returnComment, int sort) {
    	if (returnComment) {
        	return baseArticleDetailUrl() + "?articleId=" + articleId + "&type=articleId&comments=1&sort=" + sort;
        } else {
    		return baseArticleDetailUrl() + "?articleId=" + articleId + "&type=articleId";
        }
    }

    
    /**
     * Chooses the image host from the id: ids containing "@" go to the fixed nativeImgUrl() root
     * with a path size segment, the rest to imageHost with a resize query.
     */
    public static String genImageUrl0(String imageId, int width, int height) {
		// The null check keeps contains() from throwing; a null id takes the second branch, where
		// concatenation renders it as the text "null".
		if(imageId != null && imageId.contains("@")){
			return nativeImgUrl() + imageId + "/" + width + "x" + height;
		}else {
			return qnBaseImgUrl() + imageId + "?imageView2/2/w/" + width + "/h/" + height;
		}
    }
    
    public static String genImageUrl0(String imageId) {
		if(imageId != null && imageId.contains("@")){
			return nativeImgUrl() + imageId + "/0";
		}else {
			return qnBaseImgUrl() + imageId;
		}
    }
    

    /**
     * The clip id is appended directly after "ext/" with no encoding or separator check.
     */
    public static String genAppColumnUrl(String clipId) {
    	return extUrl() + clipId;
    }

    /**
     * 解析uri：返回主机之后、查询参数之前的路径部分
     */
    public static String getUri(String url) {
    	if (!StringUtils.isNotBlank(url) || url.length() <= MIN_URL_LENGTH) {
    		return "";
    	}
    	int begin = url.indexOf("/", Math.max(MIN_URL_LENGTH, url.indexOf("://") + 3));
    	if (begin == -1 || begin >= url.length()) {
    		return "";
    	}
    	// Only the first "?" after the path start ends the path; without one, the path runs to the
    	// end of the string.
    	int end = url.indexOf("?", begin);
    	if (end == -1) {
    		end = url.length();
    	}
    	// In the traced example this returns "/api/user/me"; any "#fragment" with no "?" before it
    	// stays in the result, because only "?" ends the path.
    	return url.substring(begin, end);
    }
    
	/**
	 * 获取第三方登录连接
	 * 
	 * @param target
	 *            第三方渠道，比如：qq 微信等
	 * @param appId
	 *            appId
	 * @param deviceId
	 *            设备ID
	 */
	public static String getSnsLoginUrl(String target, String appId,
			String deviceId) {
		return snsLoginBaseUrl() + target + "?uid=" + deviceId + "&app="
				+ appId;
	}

	public static String getStickerUrl(Sticker sticker) {
		// Needs a non-null sticker, since getId() and getIcon() are called on it; the result has
		// the form ".../api/sticker/<id>/<icon>".
		return stickerUrlBase() + sticker.getId() + "/" + sticker.getIcon();
	}

	
	public static String getScoreMallRecommendUrl(String userId, int count, String appId) {
		return domainScoreMallApi() + "api/rest/products/recommend/" + userId
				+ "/app/" + appId + "/limit/" + count;
	}
	
	public static String getScoreMallProductDetailUrl(String prefix, String productId, String token) {
		return domainScoreMall() + prefix
				+ "?productId=" + productId + "&token=" + token;
	}

	/**
	 * Shop-host resources from here on use snake_case path segments and insert ids as path
	 * segments, unlike the main API, which uses fixed paths.
	 */
	public static final String categoriesDomainUrl() {
        return domainShopApi() + "categories";
    }

    public static final Url listCategoriesUrl() {
        return new Url(categoriesDomainUrl());
    }

    public static final Url categoriesUrl(String category_id) {
        return new Url(categoriesDomainUrl() + "/" + category_id);
    }

    /**
     * Puts the app id in the path after a literal "app_id" segment, e.g. providers/7/app_id/a1,
     * not in a query string.
     */
    public static final Url providersUrl(String provider_id,String app_id) {
        return new Url(providersDomainUrl() + "/" + provider_id +"/app_id/" + app_id);
    }

    public static final Url providersCategoriesUrl(String provider_id) {
        return new Url(providersDomainUrl() + "/" + provider_id +"/categories");
    }

    public static final Url providersProductsUrl(String provider_id) {
        return new Url(providersDomainUrl() + "/" + provider_id +"/products");
    }

    /**
     * The providers root is declared after the methods that use it, which Java allows for methods.
     */
    public static final String providersDomainUrl() {
        return domainShopApi() + "providers";
    }

    public static final Url providersUrl() {
        return new Url(providersDomainUrl());
    }

    /**
     * Produces the same address as productsUrl(String) below: "products/<id>" on the shop host.
     */
    public static final Url productUrl(String product_id) {
        return new Url(productsDomainUrl() + "/" + product_id);
    }

    public static final String productsDomainUrl() {
        return domainShopApi() + "products";
    }

    public static final Url productsUrl() {
        return new Url(productsDomainUrl());
    }

    /**
     * A per-product reviews path on the shop host, separate from the review endpoints on the main
     * API host.
     */
    public static final String productsReviewsDomainUrl(String productId) {
        return domainShopApi() + "products/" + productId + "/reviews";
    }
    public static final Url productsReviewsUrl(String productId) {
        return new Url(productsReviewsDomainUrl(productId));
    }

    public static final String reviewsDomainUrl() {
        return domainShopApi() + "reviews";
    }

    public static final Url reviewsUrl() {
        return new Url(reviewsDomainUrl());
    }

    /**
     * Appends the order id to "account/orders" on the shop host.
     */
    public static final Url accountOrdersUrl(String order_id) {
        return new Url(accountOrdersDomainUrl() + "/" + order_id);
    }

    public static final String accountProviderDomainUrl() {
        return domainShopApi() + "account/provider";
    }

    public static final Url accountProviderUrl() {
        return new Url(accountProviderDomainUrl());
    }

    public static final String accountDomainUrl() {
        return domainShopApi() + "account";
    }

    public static final Url accountUrl() {
        return new Url(accountDomainUrl());
    }

    public static final String accountCategoriesDomainUrl() {
        return domainShopApi() + "account/categories";
    }

    public static final Url accountCategoriesUrl() {
        return new Url(accountCategoriesDomainUrl());
    }

    /**
     * Unlike accountCategoriesUrl(), this overload adds the id and a trailing "/app" segment:
     * "account/categories/<id>/app".
     */
    public static final Url accountCategoriesUrl(String category_id) {
        return new Url(accountCategoriesDomainUrl() + "/" + category_id + "/app");
    }

    public static final String accountProductsDomainUrl() {
        return domainShopApi() + "account/products";
    }
    public static final Url accountProductsUrl() {
        return new Url(accountProductsDomainUrl());
    }
    /**
     * Built inline with no String counterpart; the path is "account/favors".
     */
    public static final Url listFavorUrl(){
        return new Url(domainShopApi()+"account/favors");
    }
    /**
     * The incoming-orders path is under "provider/", not "account/", despite the method name;
     * accountInOrders() further down returns the same string.
     */
    public static final String accountInOrdersDomainUrl(){ return domainShopApi()+"provider/in_orders"; }
    public static final Url accountInOrdersUrl(){ return new Url(accountInOrdersDomainUrl());}

    public static final String accountOrdersDomainUrl() {
        return domainShopApi() + "account/orders";
    }

    public static final Url accountOrdersUrl() {
        return new Url(accountOrdersDomainUrl());
    }

    /**
     * The service order paths have a list form, a per-id form and a cancel form that adds
     * "/cancel" after the id.
     */
    public static final String accountServiceOrdersDomainUrl() {
        return domainShopApi() + "account/service_orders";
    }

    public static final Url accountServiceOrdersUrl() {
        return new Url(accountServiceOrdersDomainUrl());
    }
    public static final Url accountServiceOrdersUrl(String order_id) {
        return new Url(accountServiceOrdersDomainUrl() + "/" + order_id);
    }
    public static final Url accountServiceOrdersCancelUrl(String order_id) {
        return new Url(accountServiceOrdersDomainUrl() + "/" + order_id + "/" + "cancel");
    }
    public static final Url accountProductsUrl(String product_id) {
        return new Url(accountProductsDomainUrl() + "/" + product_id);
    }

    public static final Url productsUrl(String product_id) {
        return new Url(productsDomainUrl() + "/" + product_id);
    }

    /**
     * The like endpoints share one pattern, "products/<id>/<action>", with actions can_like,
     * do_like and undo_like; each String method has a Url wrapper.
     */
    public static final String productsCanLikeDomainUrl(String product_id) {
        return domainShopApi() + "products/" + product_id + "/can_like";
    }

    public static final Url productsCanLikeUrl(String product_id) {
        return new Url(productsCanLikeDomainUrl(product_id));
    }

    public static final String productsDoLikeDomainUrl(String product_id) {
        return domainShopApi() + "products/" + product_id + "/do_like";
    }

    public static final Url productsDoLikeUrl(String product_id) {
        return new Url(productsDoLikeDomainUrl(product_id));
    }

    public static final String productsUndoLikeDomainUrl(String product_id) {
        return domainShopApi() + "products/" + product_id + "/undo_like";
    }

    public static final Url productsUndoLikeUrl(String product_id) {
        return new Url(productsUndoLikeDomainUrl(product_id));
    }

    public static final String accountReviewsDomainUrl() {
        return domainShopApi() + "account/reviews";
    }
    /**
     * Returns the same string as accountInOrdersDomainUrl(); accountAcceptInOrder builds on this
     * one.
     */
    public static final String accountInOrders(){
        return domainShopApi()+"provider/in_orders";
    }

    public static final Url accountReviewsUrl() {
        return new Url(accountReviewsDomainUrl());
    }
    public static final Url accountReviewsUrl(String review_id) { return new Url(accountReviewsDomainUrl()+"/"+review_id);}
    /**
     * Adds the accept key as a query parameter, so order "9" with key "k" gives
     * ".../provider/in_orders/9/accept?accept_key=k"; the key is not encoded.
     */
    public static final Url accountAcceptInOrder(String order_id,String accept_key) {
        return new Url(accountInOrders() + "/" + order_id +"/accept"+"?accept_key="+accept_key);
    }

     /**
      * The per-id form of the incoming-orders address, without the accept segment.
      */
     public static final Url accountInOrdersUrl(String order_id){
        return new Url(accountInOrdersDomainUrl()+"/"+order_id);
    }


    /**
     * The address lookup paths are under "addresses/" on the shop host, separate from the per-user
     * "account/addresses" paths.
     */
    public static final String addressesProvinceRegionDomainUrl() {
        return domainShopApi() + "addresses/province_region";
    }

    public static final Url addressesProvinceRegion() {
        return new Url(addressesProvinceRegionDomainUrl());
    }

    public static final String addressesStreetDomainUrl() {
        return domainShopApi() + "addresses/street";
    }

    public static final Url addressesStreetUrl() {
        return new Url(addressesStreetDomainUrl());
    }

    /**
     * Uses domainSslApi(), so this token address is HTTPS on its own fixed host and does not
     * follow shopApiHost.
     */
    public static final String tokenInShopDomainUrl(){return domainSslApi()+"token";}
    public static final Url tokenInShopUrl(){return new Url(tokenInShopDomainUrl());}
    public static final String accountAddressesDomainUrl() {
        return domainShopApi() + "account/addresses";
    }
    public static final Url accountAddressesUrl() {return new Url(accountAddressesDomainUrl());}
    public static final Url accountAddressesUrl(String id) {return new Url(accountAddressesDomainUrl()+"/"+id);}
    /**
     * Adds "/default" after the address id, e.g. "account/addresses/3/default".
     */
    public static final Url accountAddressesDefaultUrl(String id){return new Url(accountAddressesDomainUrl()+"/"+id+"/default");}
    public static final String addressesAreasDomainUrl(){return domainShopApi()+"addresses/areas";}
    public static final Url addressesAreasUrl(){return new Url(addressesAreasDomainUrl());}
    /**
     * The favor endpoints mirror the like endpoints: "products/<id>/can_favor", "do_favor" and
     * "undo_favor".
     */
    public static final String productsCanFavorDomainUrl(String id) {
        return domainShopApi()+"products/"+id + "/can_favor";
    }

    public static final Url productsCanFavorUrl(String id) {
        return new Url(productsCanFavorDomainUrl(id));
    }

    public static final String productsDoFavorDomainUrl(String id) {
        return domainShopApi()+"products/"+id + "/do_favor";
    }

    public static final Url productsDoFavorUrl(String id) {
        return new Url(productsDoFavorDomainUrl(id));
    }

    public static final String productsUndoFavorDomainUrl(String id) {
        return domainShopApi()+"products/"+ id + "/undo_favor";
    }

    public static final Url productsUndoFavorUrl(String id) {
        return new Url(productsUndoFavorDomainUrl(id));
    }
    /**
     * A fixed sub-path of the favorites list, built inline with no String counterpart.
     */
    public static final Url accountFavorsInvalid() {
        return new Url(domainShopApi()+"account/favors/invalid");
    }

    //服务类接口
    public static final String serviceProductsDomainUrl(){return domainShopApi()+"service_products";}
    /**
     * The service product list and the per-id form "service_products/<id>" on the shop host.
     */
    public static final Url serviceProductsUrl(){return new Url(serviceProductsDomainUrl());}
    public static final Url serviceProductsUrl(String product_id){return new Url(serviceProductsDomainUrl() + "/" + product_id);}

    /**
     * A fixed shop-host path with no parameters.
     */
    public static final Url theme(){
        return new Url(domainShopApi()+"theme");
    }
    /**
     * This second-hand endpoint is on the main API host, under "secondHand/".
     */
    public static final String secondHandAllTypesDomainUrl() {return baseUrl() + "secondHand/getAllSecondHandTypes";}
    public static final Url secondHandAllTypesUrl() {return new Url(secondHandAllTypesDomainUrl());}

	//按appId获取首页头部的内容
	public static final Url callHomeHeader(String appId){
		// The app id becomes a path segment between "home/" and "header", with no encoding.
		String url = domainShopApi() + "home/" + appId + "/header";
		return new Url(url);
	}

	//按appId获取首页专项的内容
	public static final Url callHomeSpecial(String appId){
		// Same layout as callHomeHeader, with "special" as the last segment.
		String url = domainShopApi() + "home/" + appId + "/special";
		return new Url(url);
	}

	//按appId分页获取首页推荐的内容
	public static final Url callHomeTopic(String appId,int curPage,int perPage){
		// Page values go into a query string after "topic/"; appId "a", page 1 and 20 per page
		// give ".../home/a/topic/?cur_page=1&per_page=20".
		String url = domainShopApi() + "home/" + appId + "/topic" + "/?cur_page=" + curPage + "&per_page=" + perPage;
		return new Url(url);
	}

	/**
	 * Main API path under "user/"; userMySecondHandUrl() wraps it.
	 */
	public static final String userMySecondHandDomainUrl() {
		return baseUrl() + "user/mySecondHand";
	}

	public static final Url userMySecondHandUrl() {
		return new Url(userMySecondHandDomainUrl());
	}
	
}
