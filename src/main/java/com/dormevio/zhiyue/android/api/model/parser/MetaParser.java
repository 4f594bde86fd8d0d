/*
 * Turns JSON text into the app's typed model objects, one public method per target type, all
 * routed through a single injected JsonParser. Object-shaped text goes through jsonParser.getValue
 * with a class token, array-shaped text through getArray, and a few cases use getMap or
 * getHashSet. A handful of methods read fields by hand from the org.json tree that toJsonObject or
 * toJsonArray builds, and rewrap any JSONException as a DataParserException carrying the raw
 * input. The class keeps no state beyond that parser, so its methods can be called in any order.
 * Only toStreetMeta changes the parsed result before returning it.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUsersMeta;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppDistrict;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleCommentResult;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.DataMessage;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.TalkPostData;
import com.dormevio.zhiyue.android.api.model.meta.TougaoActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.UpdateUserResult;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResultWithToken;
import com.dormevio.zhiyue.android.api.model.meta.VoAppInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleCount;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleRelated;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.model.meta.VoChannel;
import com.dormevio.zhiyue.android.api.model.meta.VoCountResult;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverGroup;
import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverResult;
import com.dormevio.zhiyue.android.api.model.meta.VoFavorite;
import com.dormevio.zhiyue.android.api.model.meta.VoRecentArticle;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoShareInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.api.model.meta.VoTopic;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFavorites;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.model.meta.WalletMeta;
import com.dormevio.zhiyue.android.model.meta.AccountHistory;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalAllItem;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMetas;
import com.dormevio.zhiyue.android.model.meta.article.ArticleResultMeta;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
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
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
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
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanFavorMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanLikeMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.TokenMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ThemeApp;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeHeader;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeSpecial;
import com.dormevio.zhiyue.android.model.meta.sp.SpCallHomeTopic;
import com.dormevio.zhiyue.android.model.meta.sp.SpCats;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMeta;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.draft.DraftTypeFactory;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers pick a method by the type they need, and that type fixes the JSON shape: a method
 * returning List<T> expects a bare JSON array of T, while one returning T or a wrapper type such
 * as CommentBvos expects a single JSON object. Apart from the hand-written readers, exceptions
 * from JsonParser pass through unchanged, and the declared checked failure is DataParserException
 * throughout.
 */
public class MetaParser {

    /**
     * The only collaborator. It is final and set once by the constructor, and package-private so
     * code in the same package can reach the same parser. Nearly every conversion below starts
     * with a call on it; toDraftHistory and toResultMessage can return without touching it.
     */
    final JsonParser jsonParser;

    /**
     * The parser is stored as given with no null check, so a null argument only surfaces as a
     * NullPointerException on the first conversion call.
     */
    public MetaParser(JsonParser jsonParser) {
        super();
        this.jsonParser = jsonParser;
    }

    /**
     * Expects a single JSON object. Any DataParserException raised by jsonParser.getValue reaches
     * the caller unchanged, as in all the other one-line delegations.
     */
    public ChattingTasksWithDiscover toChattingTask(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ChattingTasksWithDiscover.class);
    }

    /**
     * Expects a JSON array whose elements map to the model type AppInfo. toAppInfo and toAppInfos
     * further down produce the separate api-level type VoAppInfo.
     */
    public List<AppInfo> toAppInfoList(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, AppInfo.class);
    }

    public BuildParam toBuildParam(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, BuildParam.class);
    }

    public AppResourceBvo toAppRes(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, AppResourceBvo.class);
    }

    public AppShareText toAppShareText(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, AppShareText.class);
    }

    public PortalApps toPortalApps(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, PortalApps.class);
    }

    public BookmarkApps toBookmarkApps(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, BookmarkApps.class);
    }

    /**
     * Portal data comes in two shapes: PortalApps and BookmarkApps above are wrapper objects,
     * while this method expects a bare JSON array of PortalAllItem.
     */
    public List<PortalAllItem> toPortalAll(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, PortalAllItem.class);
    }

    /**
     * Returns one ClipItemPage object for the whole text, so array input does not fit here;
     * toAppClips below reads an array of ClipInfo instead.
     */
    public ClipItemPage toClipItems(String jsonStr) throws DataParserException {
        return jsonParser.getValue(jsonStr, ClipItemPage.class);
    }

    public VoArticles toVoArticles(String jsonStr) throws DataParserException {
        return jsonParser.getValue(jsonStr, VoArticles.class);
    }

    public VoUserFeeds toUserFeeds(String jsonStr) throws DataParserException {
        return jsonParser.getValue(jsonStr, VoUserFeeds.class);
    }

    public List<ClipInfo> toAppClips(String jsonStr) throws DataParserException {
        return jsonParser.getArray(jsonStr, ClipInfo.class);
    }

    /**
     * The elements become ClipMeta from the model clip package, not the ClipInfo that toAppClips
     * just above produces.
     */
    public List<ClipMeta> toAppColumns(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, ClipMeta.class);
    }

    public ContribMessageListBvo toContriActivity(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ContribMessageListBvo.class);
    }

    public BlockedUserList toBlockedUserList(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, BlockedUserList.class);
    }

    public ContribWithUserBvo toContribList(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ContribWithUserBvo.class);
    }

    public MpMessageListBvo toChattingMessageList(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, MpMessageListBvo.class);
    }

    /**
     * Single-message counterpart of toChattingMessageList: one MpMessageBvo object rather than the
     * MpMessageListBvo wrapper.
     */
    public MpMessageBvo toChattingMessage(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, MpMessageBvo.class);
    }

    public CoverBvo toCover(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, CoverBvo.class);
    }

    /**
     * Uses the same element type as toCover, but the text must be a JSON array, and each element
     * is parsed as its own CoverBvo.
     */
    public List<CoverBvo> toCoverHistory(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, CoverBvo.class);
    }

    /**
     * Object form. toChannels further down reads a JSON array of the same VoChannel type.
     */
    public VoChannel toChannel(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoChannel.class);
    }

    /**
     * Reads a single VoTopic object. The array form is toTopicArray, which the three discover-list
     * methods share.
     */
    public VoTopic toTopic(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoTopic.class);
    }

    public VoSource toSource(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoSource.class);
    }

    /**
     * Reads one VoArticleDetail object. toArticlesDetails reads an array of the same type, while
     * toArticleResult reads the different ArticleResultMeta type.
     */
    public VoArticleDetail toArticleDetail(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoArticleDetail.class);
    }

    public ArticleResultMeta toArticleResult(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ArticleResultMeta.class);
    }

    public List<ArticleBvo> toArticleList(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, ArticleBvo.class);
    }

    /**
     * Single-object form of toArticleList above. Both use ArticleBvo, so a change to that model
     * affects both readers.
     */
    public ArticleBvo toArticleBvo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ArticleBvo.class);
    }

    /**
     * Uses the same VoArticleImageInfo type that toTopicImages reads as an array.
     */
    public VoArticleImageInfo toArticleImageInfo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoArticleImageInfo.class);
    }

    public ArticleEditText toArticleEditText(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ArticleEditText.class);
    }

    /**
     * Object form. toMyArticles reads an array of VoRecentArticle.
     */
    public VoRecentArticle toRecentArticle(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoRecentArticle.class);
    }

    public CommentBvo toComment(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, CommentBvo.class);
    }

    /**
     * ArticleCommentResult is its own type, distinct from the CommentBvo and CommentBvos types
     * read by toComment and toArticleComments.
     */
    public ArticleCommentResult toArticleCommentResult(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ArticleCommentResult.class);
    }

    public VoDiscoverGroup toDiscoverGroup(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoDiscoverGroup.class);
    }

    public AppVersion toVersionInfo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, AppVersion.class);
    }

    public AppStartup toAppStartup(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, AppStartup.class);
    }

    /**
     * Array input, where each element becomes an AppPayItem.
     */
    public List<AppPayItem> toAppPay(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, AppPayItem.class);
    }

    /**
     * Maps to VoAppInfo from the api meta package. toAppInfoList near the top returns the separate
     * model type AppInfo.
     */
    public VoAppInfo toAppInfo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoAppInfo.class);
    }

    public VoVendor toVendor(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoVendor.class);
    }

    public VoShareInfo toShareInfo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoShareInfo.class);
    }

    public VoFavorite toFavorite(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoFavorite.class);
    }

    public VoCss toCss(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoCss.class);
    }

    public VoUserMe toUserMe(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoUserMe.class);
    }

    public VoUserSign toUserSign(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoUserSign.class);
    }

    /**
     * Reads only the "result" field and converts its string form to an int. Trace: {"result":"3"}
     * makes getString return "3", and then parseInt returns 3. A missing key makes getString throw
     * JSONException, which is rewrapped as DataParserException holding the whole input.
     */
    public int toIntStatus(String pojoStr) throws DataParserException {
        // This default is returned when toJsonObject yields null. It is the same value a literal
        // "result":"-1" gives, so a caller cannot tell the two cases apart.
        int status = -1;
        JSONObject jb = jsonParser.toJsonObject(pojoStr);
        if (jb != null) {
            try {
                String resultString = jb.getString("result");
                // parseInt accepts only a decimal integer string. Text such as "ok" or "1.5"
                // raises NumberFormatException, which the JSONException catch does not cover, so
                // it reaches the caller unchecked.
                status = Integer.parseInt(resultString);
            } catch (JSONException e) {
                // Only the JSON lookup failure is converted here. The exception message is the raw
                // input text, not the name of the missing key.
                throw new DataParserException(pojoStr);
            }
        }
        return status;
    }

    /**
     * Reads the "liked" field as a string and compares it with the exact text "true". Trace:
     * {"liked":"true"} returns true, while "True", "TRUE", "1" or "yes" all return false. A
     * missing key becomes DataParserException, and a null tree from toJsonObject yields false, the
     * same as an explicit non-true value.
     */
    public boolean liked(String pojoStr) throws DataParserException {
        boolean liked = false;
        JSONObject jb = jsonParser.toJsonObject(pojoStr);
        if (jb != null) {
            try {
                String likedString = jb.getString("liked");
                // String.equals is case-sensitive, so only lowercase "true" counts as liked.
                liked = likedString.equals("true");
            } catch (JSONException e) {
                throw new DataParserException(pojoStr);
            }
        }
        return liked;
    }

    public ActionMessage toActionMessage(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ActionMessage.class);
    }

    /**
     * SecondHandsListItems is a wrapper object type, so the input must be a JSON object, not a
     * bare array.
     */
    public SecondHandsListItems toSecondHands(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, SecondHandsListItems.class);
    }

    public BindUser toUserBind(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, BindUser.class);
    }

    public WxAccessToken toWxAccessToken(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, WxAccessToken.class);
    }

    public WxUserInfo toWxUserInfo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, WxUserInfo.class);
    }

    public VoActionResult toActionResult(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoActionResult.class);
    }

    public TougaoActionMessage toTougaoActionMessage(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, TougaoActionMessage.class);
    }

    public VoScore toUserVoScore(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoScore.class);
    }

    /**
     * Reads an array of UserSignLog entries. toUserSign above reads a single VoUserSign object
     * instead.
     */
    public List<UserSignLog> toUserSignLog(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, UserSignLog.class);
    }

    /**
     * Differs from toActionResult only in the target class: VoActionResultWithToken instead of
     * VoActionResult. Pick the one whose fields match the response text.
     */
    public VoActionResultWithToken toActionResultWithToken(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoActionResultWithToken.class);
    }

    public VoSendSmsResult toSendSmsResult(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoSendSmsResult.class);
    }

    public MemberVerifyMeta toMemberVerifyMeta(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, MemberVerifyMeta.class);
    }

    public VoSearchResult toSearchResult(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoSearchResult.class);
    }

    public VoDiscoverResult toDiscoverInfo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoDiscoverResult.class);
    }

    /**
     * Yields VoCountResult. toAppCounts further down yields the separate AppCounts type.
     */
    public VoCountResult toCounts(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoCountResult.class);
    }

    public VoUserFavorites toUserFavorites(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoUserFavorites.class);
    }

    public VoArticleRelated toArticleRelated(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, VoArticleRelated.class);
    }

    /**
     * Maps the whole object to LikeResult. By contrast, liked pulls a single string field out by
     * hand.
     */
    public LikeResult toLikeResult(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, LikeResult.class);
    }

    public List<VoChannel> toChannels(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoChannel.class);
    }

    public List<VoArticleDetail> toArticlesDetails(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoArticleDetail.class);
    }

    public List<VoRecentArticle> toMyArticles(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoRecentArticle.class);
    }

    public List<VoArticleCount> toArticlesCount(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoArticleCount.class);
    }

    public List<VoArticleImageInfo> toTopicImages(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoArticleImageInfo.class);
    }

    /**
     * Input must be a JSON object shaped as the CommentBvos wrapper, not a bare array of comments.
     */
    public CommentBvos toArticleComments(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, CommentBvos.class);
    }

    /**
     * All three discover lists delegate to toTopicArray, so they accept the same JSON array of
     * VoTopic; changing toTopicArray changes all three.
     */
    public List<VoTopic> toDiscoverSub(String pojoStr) throws DataParserException {
        return toTopicArray(pojoStr);
    }

    public List<VoTopic> toDiscoverHot(String pojoStr) throws DataParserException {
        return toTopicArray(pojoStr);
    }

    public List<VoTopic> toDiscoverRecent(String pojoStr) throws DataParserException {
        return toTopicArray(pojoStr);
    }

    /**
     * Shared array reader for topics. It is public, so callers may also use it directly.
     */
    public List<VoTopic> toTopicArray(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoTopic.class);
    }

    /**
     * Builds the list by hand from the org.json array and never returns null: a null tree from
     * toJsonArray gives an empty list. Trace: ["a","b"] gives a list of size 2 holding a and b, in
     * array order.
     */
    public List<String> toStringArray(String pojoStr) throws DataParserException {
        List<String> arr = null;
        JSONArray jarr = jsonParser.toJsonArray(pojoStr);
        if (jarr != null) {
            // Pre-sized to the array length, so no resizing happens while the list is filled.
            arr = new ArrayList<String>(jarr.length());
            try {
                for (int i = 0; i < jarr.length(); i++) {
                    // A failure at any index aborts the whole call and discards the entries
                    // already added, so no partial list is returned.
                    String value = jarr.getString(i);
                    arr.add(value);
                }
            } catch (JSONException e) {
                throw new DataParserException(pojoStr);
            }
        } else {
            // Capacity 0 is enough because nothing is added to this list, and callers can iterate
            // it without a null check.
            arr = new ArrayList<String>(0);
        }
        return arr;
    }

    /**
     * Array form of toAppInfo. Its elements are VoAppInfo, not the model AppInfo returned by
     * toAppInfoList.
     */
    public List<VoAppInfo> toAppInfos(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoAppInfo.class);
    }

    public List<VoVendor> toVendors(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoVendor.class);
    }

    public List<VoShareInfo> toShareInfos(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, VoShareInfo.class);
    }

    /**
     * Reads an array of PushVO. toPushVo below reads one PushVO object.
     */
    public List<PushVO> toPush(String pojoStr) throws DataParserException {
        return jsonParser.getArray(pojoStr, PushVO.class);
    }

    /**
     * Chooses the element class at run time from the draft type via DraftTypeFactory, so one
     * method serves every draft kind the factory maps. When the factory has no class for the given
     * type, the result is an empty, mutable list and the JSON is not read at all. Because clazz is
     * raw, the compiler cannot check that the chosen class implements Draft. The list holds
     * whatever jsonParser.getArray builds for that class.
     */
    public List<Draft> toDraftHistory(String jsonStr, DraftType draftType) throws DataParserException {
        Class clazz = DraftTypeFactory.getClazz(draftType);

        // An unmapped type returns before any parsing happens, so malformed jsonStr is never
        // reported for it.
        if (clazz == null) {
            return new ArrayList<Draft>();
        } else {
            // The raw clazz makes getArray's result assignable to List<Draft> through an unchecked
            // conversion, with no cast.
            return jsonParser.getArray(jsonStr, clazz);
        }

    }

    public List<ImageInfo> toImageList(String jsonStr) throws DataParserException {
        return jsonParser.getArray(jsonStr, ImageInfo.class);
    }

    /**
     * Parses elements into AppPackage from the service package rather than into a meta model type.
     */
    public List<AppPackage> toAppPackageList(String jsonStr) throws DataParserException {
        return jsonParser.getArray(jsonStr, AppPackage.class);
    }

    public ArticleDraft toArticleDraft(String json) throws DataParserException {
        return jsonParser.getValue(json, ArticleDraft.class);
    }

    public PushVO toPushVo(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, PushVO.class);
    }

    /**
     * Each draft reader here takes one fixed class. toDraftHistory above is the one that picks the
     * class from a DraftType.
     */
    public TougaoDraft toTougaoDraft(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, TougaoDraft.class);
    }

    public SecondHandTougaoDraft toSecondHandTougaoDraft(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, SecondHandTougaoDraft.class);
    }

    public ArticlePostDraft toArticlePostDraft(String pojoStr) throws DataParserException {
        return jsonParser.getValue(pojoStr, ArticlePostDraft.class);
    }

    /**
     * This single-image form reads LocalImgInfo. toLocalImgInfos below reads elements of
     * ImageDraftImpl, a different class.
     */
    public LocalImgInfo toLocalImgInfo(String selectedImageJson) throws DataParserException {
        return jsonParser.getValue(selectedImageJson, LocalImgInfo.class);
    }

    /**
     * Its elements are ImageDraftImpl, not LocalImgInfo, even though its parameter name matches
     * toLocalImgInfo.
     */
    public List<ImageDraftImpl> toLocalImgInfos(String selectedImageJson) throws DataParserException {
        return jsonParser.getArray(selectedImageJson, ImageDraftImpl.class);
    }

    public CommentMessage toCommentMessage(String message) throws DataParserException {
        return jsonParser.getValue(message, CommentMessage.class);
    }

    public CommentMessageListBvo toCommentMessageListBvo(String message) throws DataParserException {
        return jsonParser.getValue(message, CommentMessageListBvo.class);
    }

    /**
     * Reads a bare JSON array of MyCommentBvo, while the two readers above expect objects.
     */
    public List<MyCommentBvo> toMyCommentBvoList(String message) throws DataParserException {
        return jsonParser.getArray(message, MyCommentBvo.class);
    }

    /**
     * 转换消息对象
     */
    public Message2MeListBvo toMessages2MeList(String content) throws DataParserException {
        return jsonParser.getValue(content, Message2MeListBvo.class);
    }

    /**
     * The only method here that checks its input before parsing. When StringUtils.isNotBlank
     * rejects the content, null comes back instead of an exception, so callers must handle a null
     * result. Non-blank content that fails to parse still throws DataParserException from
     * getValue.
     */
    public ResultMessage toResultMessage(String content) throws DataParserException {
        ResultMessage resultMessage = null;
        if (StringUtils.isNotBlank(content)) {
            resultMessage = jsonParser.getValue(content, ResultMessage.class);
        }
        return resultMessage;
    }

    public UpdateUserResult toUpdateUserResult(String content) throws DataParserException {
        return jsonParser.getValue(content, UpdateUserResult.class);
    }

    /**
     * AppCounts is a different type from the VoCountResult that toCounts returns.
     */
    public AppCounts toAppCounts(String content) throws DataParserException {
        return jsonParser.getValue(content, AppCounts.class);
    }

    public UserGradeShareMeta toUserGradeShareMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, UserGradeShareMeta.class);
    }

    public DiscoverUsers toDiscoverUser(String content) throws DataParserException {
        return jsonParser.getValue(content, DiscoverUsers.class);
    }

    public GroupMetas toGroupMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, GroupMetas.class);
    }

    /**
     * Reads a single GroupMeta. toGroupMetas above reads the GroupMetas wrapper.
     */
    public GroupMeta toGroupMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, GroupMeta.class);
    }

    /**
     * Reads a bare array of UserFollowMeta.
     */
    public List<UserFollowMeta> toUserFollowMetaList(String content) throws DataParserException {
        return jsonParser.getArray(content, UserFollowMeta.class);
    }

    public Messages toUserMessage(String content) throws DataParserException {
        return jsonParser.getValue(content, Messages.class);
    }

    public OrderDefaultsMeta toOrderDefaultsMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderDefaultsMeta.class);
    }

    /**
     * Reads the OrderItemMetas wrapper object. toOrderItemsMeta below reads one OrderItemMeta.
     */
    public OrderItemMetas toOrderItemsMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderItemMetas.class);
    }

    public OrderItemMeta toOrderItemsMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderItemMeta.class);
    }

    public OrderOrderMeta toOrderOrderMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderOrderMeta.class);
    }

    public SpItem toSpItem(String content) throws DataParserException {
        return jsonParser.getValue(content, SpItem.class);
    }

    /**
     * Wrapper form of toOrderOrderMeta.
     */
    public OrderOrderMetas toOrderOrderMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderOrderMetas.class);
    }

    /**
     * OrderProductMeta is read in several ways here: as one object, as a bare array in
     * toOrderProductMetaList, and inside the OrderProductMetas wrapper or the StreetMeta product
     * list further down.
     */
    public OrderProductMeta toOrderProductMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderProductMeta.class);
    }

    public ShareInfoMeta toShareInfoMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, ShareInfoMeta.class);
    }

    /**
     * Array form. Unlike toStreetMeta, it runs no client time refresh on these products.
     */
    public List<OrderProductMeta> toOrderProductMetaList(String content) throws DataParserException {
        return jsonParser.getArray(content, OrderProductMeta.class);
    }

    public Contact toContact(String content) throws DataParserException {
        return jsonParser.getValue(content, Contact.class);
    }

    public OrderMemberMetas toOrderMemberMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderMemberMetas.class);
    }

    /**
     * Keys and values are both typed as String, so how nested objects or numbers in the input turn
     * into String values is up to jsonParser.getMap.
     */
    public Map<String, String> toMap(String content) throws DataParserException {
        return jsonParser.getMap(content, String.class, String.class);
    }

    public SpCats toSpCats(String json) throws DataParserException {
        return jsonParser.getValue(json, SpCats.class);
    }

    public SpItemList toSpItemList(String json) throws DataParserException {
        return jsonParser.getValue(json, SpItemList.class);
    }

    public PortalRegion toPortalRegion(String content) throws DataParserException {
        return jsonParser.getValue(content, PortalRegion.class);
    }

    /**
     * Reads the PortalRegions wrapper. toPortalRegion above reads one PortalRegion.
     */
    public PortalRegions toPortalRegions(String content) throws DataParserException {
        return jsonParser.getValue(content, PortalRegions.class);
    }

    public PortalStartup toPortalStartup(String json) throws DataParserException {
        return jsonParser.getValue(json, PortalStartup.class);
    }

    public CouponItemMeta toCouponItemMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, CouponItemMeta.class);
    }

    /**
     * Reads the wrapper of coupon items. It sits between the single-item reader above and the clip
     * wrapper below.
     */
    public CouponItemMetas toCouponItemMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, CouponItemMetas.class);
    }

    public CouponClipMetas toCouponClipMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, CouponClipMetas.class);
    }

    public QiniuMeta toQiniuMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, QiniuMeta.class);
    }

    /**
     * Reads an upload result object. It is parsed separately from the QiniuMeta read above.
     */
    public QiniuUploadResult toQiniuUploadResult(String content) throws DataParserException {
        return jsonParser.getValue(content, QiniuUploadResult.class);
    }

    public OrderPayParams toOrderPayParams(String json) throws DataParserException {
        return jsonParser.getValue(json, OrderPayParams.class);
    }

    /**
     * A HashSet keeps neither duplicates nor order: ["a","b","a"] comes back as a set of two
     * strings, iterated in no fixed order. Use toStringArray where order or repeats matter.
     */
    public HashSet<String> toHashSetString(String json) throws DataParserException {
        return jsonParser.getHashSet(json, String.class);
    }

    public HostQueryResult toHostQueryResult(String json) throws DataParserException {
        return jsonParser.getValue(json, HostQueryResult.class);
    }

    public List<ScoreRuleItem> toScoreRules(String json) throws DataParserException {
        return jsonParser.getArray(json, ScoreRuleItem.class);
    }

    public AdItemMetas toAdItemMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, AdItemMetas.class);
    }

    public ArticleIssue toArticleIssue(String json) throws DataParserException {
        return jsonParser.getValue(json, ArticleIssue.class);
    }

    public AccountInfoMeta toAccountInfoMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, AccountInfoMeta.class);
    }

    public OrderWithdrawMetas toOrderWithdrawMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, OrderWithdrawMetas.class);
    }

    /**
     * Reads a bare array of BankInfoMeta. The OrderWithdrawMetas wrapper above is read as an
     * object.
     */
    public List<BankInfoMeta> toWithdrawBanks(String json) throws DataParserException {
        return jsonParser.getArray(json, BankInfoMeta.class);

    }

    public ProductReviewMetas toProductReviews(String content) throws DataParserException {
        return jsonParser.getValue(content, ProductReviewMetas.class);
    }

    public ProductClipMetas toProductClipMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, ProductClipMetas.class);
    }

    public GrabResultMeta toGrabResultMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, GrabResultMeta.class);
    }

    public GrabWinnerMetas toGrabWinnerMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, GrabWinnerMetas.class);
    }

    /**
     * Reads the wrapper of products. Unlike toStreetMeta, the products here get no client time
     * refresh.
     */
    public OrderProductMetas toOrderProductMetas(String json) throws DataParserException {

        return jsonParser.getValue(json, OrderProductMetas.class);

    }

    public ProductListClipsMeta toProductListClipsMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, ProductListClipsMeta.class);
    }

    /**
     * The one conversion that post-processes its result: after parsing, each product in the
     * StreetMeta has reFreshClientStartTime and then reFreshClientEndTime called on it, in that
     * order. The parsed object is used without a null check, so this method needs
     * jsonParser.getValue to return an object; a null there throws NullPointerException at
     * getProducts. Products parsed by other methods, such as toOrderProductMetaList or
     * toOrderProductMetas, do not get this refresh.
     */
    public StreetMeta toStreetMeta(String content) throws DataParserException {
        StreetMeta streetMeta = jsonParser.getValue(content, StreetMeta.class);

        // A null list would make the for-each throw, so the null check has to stay. An empty list
        // simply skips the loop.
        if (streetMeta.getProducts() != null && streetMeta.getProducts().size() > 0) {
            for (OrderProductMeta product : streetMeta.getProducts()) {
                // Both refresh calls run on every product before the StreetMeta is returned, so
                // callers only see products that have gone through them.
                product.reFreshClientStartTime();
                product.reFreshClientEndTime();
            }

        }

        return streetMeta;

    }

    public ProductRecommendMeta toProductRecommendMeta(String json) throws DataParserException {

        return jsonParser.getValue(json, ProductRecommendMeta.class);

    }

    /**
     * LikeCommentMeta comes from the article model package. It is separate from the LikeResult
     * that toLikeResult reads.
     */
    public LikeCommentMeta toLikeCommentMeta(String json) throws DataParserException {

        return jsonParser.getValue(json, LikeCommentMeta.class);

    }

    public OrderDeliveryMeta toOrderDeliveryMeta(String json) throws DataParserException {

        return jsonParser.getValue(json, OrderDeliveryMeta.class);

    }

    public OrderRemoveMeta toOrderRemoveMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, OrderRemoveMeta.class);

    }

    public DiscountMeta toDiscountMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, DiscountMeta.class);

    }

    public ShareStatMeta toShareStatMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, ShareStatMeta.class);
    }

    public ProductReferMeta toProductReferMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, ProductReferMeta.class);
    }

    public AccountHistory toAccountHistory(String json) throws DataParserException {
        return jsonParser.getValue(json, AccountHistory.class);
    }

    public GrabSettingsMeta toGrabSettingsMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, GrabSettingsMeta.class);
    }

    public GrabApplyResultMeta toGrabApplyResultMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, GrabApplyResultMeta.class);
    }

    /**
     * GrabActionMessage is its own type, distinct from the ActionMessage and TougaoActionMessage
     * read earlier.
     */
    public GrabActionMessage toGrabActionMessage(String json) throws DataParserException {
        return jsonParser.getValue(json, GrabActionMessage.class);
    }

    public GrabWinDetailMeta toGrabWinDetailMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, GrabWinDetailMeta.class);
    }

    /**
     * Reads a bare array of strings through jsonParser.getArray, so null or non-array input is
     * handled however getArray handles it. toStringArray differs: it returns an empty list when
     * toJsonArray yields null.
     */
    public List<String> toInformReason(String json) throws DataParserException {
        return jsonParser.getArray(json, String.class);
    }

    public DataMessage toDataMessage(String json) throws DataParserException {
        return jsonParser.getValue(json, DataMessage.class);
    }

    public ScoreMallRecommend toScoreMallRecommend(String content) throws DataParserException {
        return jsonParser.getValue(content, ScoreMallRecommend.class);
    }

    public AgreeUsersMeta toAgreeUsersMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, AgreeUsersMeta.class);
    }

    /**
     * Does the same conversion as toInformReason: a bare JSON array of strings through getArray.
     */
    public List<String> toHotKyewordsMeta(String json) throws DataParserException {

        return jsonParser.getArray(json, String.class);
    }

    public ServiceCategoryMetas toServiceCategoryMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, ServiceCategoryMetas.class);
    }

    /**
     * Reads a category response object. It is separate from the ServiceCategoryMetas wrapper read
     * just above.
     */
    public ServiceCategoryRespMeta toServiceCategoryRespMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, ServiceCategoryRespMeta.class);
    }

    public ProductMetas toProductMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, ProductMetas.class);
    }

    public ProviderMetas toProviderMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, ProviderMetas.class);
    }

    public ProductRespMeta toProductRespMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, ProductRespMeta.class);
    }

    public ReviewMetas toReviewMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, ReviewMetas.class);
    }

    public AddressDetailMetas toAddressDetailMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, AddressDetailMetas.class);
    }

    public TokenMeta toTokenMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, TokenMeta.class);
    }

    public AddressAreaMetas toAddressAreaMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, AddressAreaMetas.class);
    }

    public CanFavorMeta toCanFavorMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, CanFavorMeta.class);
    }

    public OrderDetailMetas toOrderDetailMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, OrderDetailMetas.class);
    }

    /**
     * Reads a single order detail. toOrderDetailMetas above reads the wrapper.
     */
    public OrderDetailMeta toOrderDetailMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, OrderDetailMeta.class);
    }

    public ProviderRespMeta toProviderRespMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, ProviderRespMeta.class);
    }

    public AccountMeta toAccountMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, AccountMeta.class);
    }

    public CanLikeMeta toCanLikeMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, CanLikeMeta.class);
    }

    public CreateOrderRespMeta toCreateOrderRespMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, CreateOrderRespMeta.class);
    }

    public CreateProductRespMeta toCreateProductRespMeta(String json) throws DataParserException {
        return jsonParser.getValue(json, CreateProductRespMeta.class);
    }

    public AppDistrict toAppDistrict(String content) throws DataParserException {
        return jsonParser.getValue(content, AppDistrict.class);
    }

    public PayInfoMeta toPayInfoMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, PayInfoMeta.class);
    }

    public PayReportRespMeta toPayReportRespMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, PayReportRespMeta.class);
    }

    /**
     * Reads a bare array of SecondHandTypeMeta, unlike the portal and post-action readers below,
     * which expect objects.
     */
    public List<SecondHandTypeMeta> toSecondHandTypes(String json) throws DataParserException {
        return jsonParser.getArray(json, SecondHandTypeMeta.class);
    }

    public SecondHandPortalData toSecondHandPortalData(String content) throws DataParserException {
        return jsonParser.getValue(content, SecondHandPortalData.class);
    }

    public SecondHandPostActionMessage toSecondHandPostActionMessage(String content) throws DataParserException {
        return jsonParser.getValue(content, SecondHandPostActionMessage.class);
    }

    public ThemeApp toTheme(String content) throws DataParserException {
        return jsonParser.getValue(content, ThemeApp.class);
    }

    /**
     * Each of the three SpCallHome readers parses one object of its own type.
     */
    public SpCallHomeHeader toSpCallHomeHeader(String content) throws DataParserException {
        return jsonParser.getValue(content, SpCallHomeHeader.class);
    }

    public SpCallHomeSpecial toSpCallHomeSpecial(String content) throws DataParserException {
        return jsonParser.getValue(content, SpCallHomeSpecial.class);
    }

    public SpCallHomeTopic toSpCallHomeTopic(String content) throws DataParserException {
        return jsonParser.getValue(content, SpCallHomeTopic.class);
    }

    public WalletMeta toWalletMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, WalletMeta.class);
    }

    public TalkPostData toTalkDataMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, TalkPostData.class);

    }

    /**
     * ArticleMetas is the model article wrapper. It is separate from the VoArticles that
     * toVoArticles reads.
     */
    public ArticleMetas toArticleMetas(String json) throws DataParserException {
        return jsonParser.getValue(json, ArticleMetas.class);
    }

}
