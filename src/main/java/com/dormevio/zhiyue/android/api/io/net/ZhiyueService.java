/*
 * Wraps the app's server API as one blocking method per endpoint. Each method builds a
 * NameValuePair list with HttpParamFactory, picks an endpoint from ZhiyueUrl, sends it through the
 * shared ContentFetcher, and turns the returned JSON text into a model object with MetaParser.
 * Both helpers are built once in the constructor around a single JsonParser and kept for the life
 * of the service, so auth, user-agent and vip state set through this class live inside the
 * fetcher. Many reads come in three forms: a raw-string method, a parsed method, and a WithContent
 * method that returns the parsed object together with the string it came from. When no body comes
 * back, most methods fall back to an empty model object, some return null, and several order and
 * refund calls return an ActionMessage carrying CONTENT_NULL_ERROR_CODE. HttpException and
 * DataParserException pass straight through to the caller, uncaught.
 */
package com.dormevio.zhiyue.android.api.io.net;

import android.text.TextUtils;

import cn.fraudmetrix.android.FMAgent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl.Url;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUsersMeta;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppDistrict;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleCommentResult;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.DataMessage;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommend;
import com.dormevio.zhiyue.android.api.model.meta.TalkPostData;
import com.dormevio.zhiyue.android.api.model.meta.UpdateUserResult;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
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
import com.dormevio.zhiyue.android.model.meta.AccountHistory;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMetas;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.model.meta.grab.GrabApplyResultMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabResultMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabSettingsMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinDetailMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMetas;
import com.dormevio.zhiyue.android.model.meta.image.QiniuMeta;
import com.dormevio.zhiyue.android.model.meta.image.QiniuUploadResult;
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
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoMeta;
import com.dormevio.zhiyue.android.model.meta.pay.PayReportRespMeta;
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
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.http.AuthHandler;
import com.dormevio.zhiyue.android.utils.http.ContentFetcher;
import com.dormevio.zhiyue.android.utils.http.HttpUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * Keeps no per-request state: every public method builds its own parameter list and calls the
 * fetcher once, so calls do not depend on one another. The only shared state is what the fetcher
 * and parser hold.
 */
public class ZhiyueService {

    /**
     * Log tag for the three log-collecting methods near the end, which log the type and data after
     * their request returns.
     */
    private static final String TAG = "ZhiyueService";
    /**
     * Sent by appVerion through HttpParamFactory.buildClient as the only parameter of the version
     * query.
     */
    static final String clientName = "android";
    /**
     * Field initializers run before the constructor body, so this parser already exists when the
     * constructor hands the same instance to both metaParser and contentFetcher.
     */
    final JsonParser jsonParser = new JsonParser();
    final MetaParser metaParser;
    final ContentFetcher contentFetcher;

    /**
     * Placed in the ActionMessage returned by the refund, order-cancel, review and pay-setting
     * calls when the fetcher returns null. This lets a caller tell "no body" apart from a parsed
     * server result, which an argument-less ActionMessage would not show.
     */
    static final int CONTENT_NULL_ERROR_CODE = -1;
    static final String CONTENT_NULL_ERROR_MESSAGE = "";

    /**
     * Every argument except the parser goes straight to ContentFetcher, so app, device, version,
     * portal, vip flags and secret are held by the fetcher for all later requests, not by this
     * class.
     */
    public ZhiyueService(String app, String device, String version, String cuttVersion, String portal, boolean isVip, boolean vipBaned, String secret) {
        metaParser = new MetaParser(jsonParser);
        contentFetcher = new ContentFetcher(app, device, version, cuttVersion, portal, jsonParser, isVip, vipBaned, secret);
    }

    /**
     * 获取认证handler
     */
    public AuthHandler getAuthHandler() {
        // Returns the handler the fetcher holds; getTokenInShop reads the device id from this same
        // handler when it builds its request.
        return contentFetcher.getAuthHandler();
    }

    /**
     * 重设自定义User Agent
     */
    public void resetUserAgent(String ua) {
        // Forwards the new agent string to the fetcher, which is the only place this class keeps
        // it.
        contentFetcher.resetUserAgent(ua);
    }

    /**
     * Vip state is stored only in the fetcher; this setter and the two methods below forward to it
     * without keeping a copy here.
     */
    public void setIsVip(boolean isVip) {
        contentFetcher.setIsVip(isVip);
    }

    public boolean isVipBaned() {
        return contentFetcher.isVipBaned();

    }

    public void resetVipBined() {

        contentFetcher.resetVipBined();
    }

    /**
     * Callers holding a raw string from one of the *Content methods can parse it with the same
     * parser the service itself uses.
     */
    public MetaParser getMetaParser() {
        return metaParser;
    }

    /**
     * Streams the body of url into out; the boolean result and the callback handling come from the
     * fetcher.
     */
    public boolean getStream(String url, OutputStream out, HttpUtils.GetStreamCallback callback) throws HttpException {
        return contentFetcher.getStream(url, out, callback);
    }

    public boolean getAudioStream(String url, OutputStream out) throws HttpException {
        // A null or empty url short-circuits to false, so no request is made. Otherwise the value
        // is turned into an audio endpoint by ZhiyueUrl.genAudioUrl, and its getUrl1 form is
        // streamed into out with no callback.
        return !(url == null || url.length() == 0) && getStream(ZhiyueUrl.genAudioUrl(url).getUrl1(), out, null);
    }

    public List<PushVO> getPush() throws HttpException, DataParserException {
        // No parameters are sent; the push endpoint is fully described by genPushUrl.
        String d = contentFetcher.getContent(ZhiyueUrl.genPushUrl(), null);
        // Unlike most methods here, an empty body also counts as no data, so both null and "" give
        // a null list rather than an empty one.
        if (d != null && d.length() > 0)
            return metaParser.toPush(d);
        return null;
    }

    public String getArticleDetailJSONFromId(String id, boolean returnComment, int isLogin) throws HttpException, DataParserException {
        // The third argument is the same flag that status1 forwards as isPost, here set to false.
        // The detail JSON is returned unparsed for the caller to handle.
        String ret = contentFetcher.getContent(ZhiyueUrl.genArticleDetailFromId(id, returnComment, isLogin), null, false);
        return ret;
    }

    /**
     * 获取抢详情
     */
    public String getArticleGrabJSONFromId(String id) throws HttpException, DataParserException {
        // Sends only the id and returns the grab detail JSON unparsed; any parsing is left to the
        // caller.
        List<NameValuePair> p = HttpParamFactory.buildId(id);
        return contentFetcher.getContent(ZhiyueUrl.articleGrabUrl(), p);
    }

    /**
     * 举报评论
     */
    public ActionMessage infoComment(String itemId, int type, String comment) throws HttpException, DataParserException {
        // itemId, the int reason type and the free-text comment are all forwarded to
        // buildInformComment.
        List<NameValuePair> p = HttpParamFactory.buildInformComment(itemId, type, comment);
        String ret = contentFetcher.getContent(ZhiyueUrl.informCommentUrl(), p);
        // A body is parsed into a VoActionResult and wrapped in an ActionMessage; no body yields
        // an ActionMessage built with no arguments. Most action calls below repeat this two-branch
        // pattern.
        if (ret != null) {
            return new ActionMessage(metaParser.toActionResult(ret));
        }

        return new ActionMessage();
    }

    /**
     * 获取举报原因
     */
    public List<String> informReasons() throws HttpException, DataParserException {
        // No parameters are sent; the reply is read as a plain list of reason strings.
        String ret = contentFetcher.getContent(ZhiyueUrl.informReasonUrl(), null);
        return metaParser.toInformReason(ret);
    }

    /**
     * 上传语音评论
     */
    public CommentBvo uploadAudio(String filePath, String type, String len, String id, String product, String text) throws HttpException, DataParserException {
        // The file path goes in as a parameter and the request is sent with uploadAudio rather
        // than getContent, so the fetcher handles the file body.
        List<NameValuePair> p = HttpParamFactory.buildAudio(filePath, type, len, id, product, text);
        String d = contentFetcher.uploadAudio(ZhiyueUrl.uploadAudioUrl(), p);
        // The reply is parsed as a single comment; no body gives a fresh CommentBvo, never null.
        if (d != null)
            return metaParser.toComment(d);

        return new CommentBvo();
    }

    public QiniuUploadResult uploadQiniuImage(String filePath, String key, String token) throws HttpException, DataParserException {
        // filePath, key and token are built into the upload parameters; the token comes from the
        // caller, for example from getQiniuInfo.
        List<NameValuePair> p = HttpParamFactory.buildFile(filePath, key, token);
        // The endpoint from qiniuUpdateUrl is wrapped in a new Url here, the same way
        // getHostVerify wraps a host string, and the request goes out through uploadImage.
        String d = contentFetcher.uploadImage(new ZhiyueUrl.Url(ZhiyueUrl.qiniuUpdateUrl()), p);
        if (d != null)
            return metaParser.toQiniuUploadResult(d);

        // No body gives an empty upload result, not null.
        return new QiniuUploadResult();
    }

    /**
     * Raw cover JSON; getCover and getCoverWithContent each call this, so each of them makes its
     * own request.
     */
    public String getCoverContent() throws HttpException {
        return contentFetcher.getContent(ZhiyueUrl.coverUrl(), null);
    }

    public CoverBvo getCover() throws HttpException, DataParserException {
        String d = getCoverContent();
        // An empty body counts as missing here and gives null, whereas getCoverWithContent passes
        // any non-null body, even "", to the parser.
        if (d != null && d.length() > 0)
            return metaParser.toCover(d);

        return null;
    }

    public MetaWithContent<CoverBvo> getCoverWithContent() throws HttpException, DataParserException {
        String d = getCoverContent();
        // Pairs the parsed cover with the exact string it came from; on null the meta is an empty
        // CoverBvo and the content is null.
        return new MetaWithContent<CoverBvo>(d != null ? metaParser.toCover(d) : new CoverBvo(), d);
    }

    /**
     * 获取历史Cover列表
     */
    public String getCoverHistoryContent() throws HttpException {
        return contentFetcher.getContent(ZhiyueUrl.coverHistoryUrl(), null);
    }

    public List<CoverBvo> getCoverHistory() throws HttpException, DataParserException {
        String d = getCoverHistoryContent();
        // No body gives an empty list of capacity zero, so callers can iterate without a null
        // check.
        return d != null ? metaParser.toCoverHistory(d) : new ArrayList<CoverBvo>(0);
    }

    public MetaWithContent<List<CoverBvo>> getCoverHistoryWithContent() throws HttpException, DataParserException {
        String d = getCoverHistoryContent();
        // Same fallback as getCoverHistory, with the raw string kept beside the list; on null the
        // list is empty and the content is null.
        return new MetaWithContent<List<CoverBvo>>(d != null ? metaParser.toCoverHistory(d) : new ArrayList<CoverBvo>(0), d);
    }

    public String getClipImageItemsContent(String id, String offset, String productId) throws HttpException {
        // Uses the image-list builder and clipImagesUrl instead of the clip-items pair; the raw
        // JSON is returned for the caller to parse.
        List<NameValuePair> p = HttpParamFactory.buildClipImages(id, offset, productId);
        return contentFetcher.getContent(ZhiyueUrl.clipImagesUrl(), p);
    }

    /**
     * 获取栏目列表
     */
    public String getClipItemsContent(String id, String offset, boolean full, boolean onlyImage, String productId) throws HttpException {
        // full and onlyImage are handed to buildClip as booleans, and that builder decides how
        // they appear in the request.
        List<NameValuePair> p = HttpParamFactory.buildClip(id, offset, full, onlyImage, productId);
        return contentFetcher.getContent(ZhiyueUrl.clipItemsUrl(), p);
    }

    public MetaWithContent<ClipItemPage> getClipItemsWithContent(String id, String offset, boolean full, boolean onlyImage, String productId) throws HttpException,
            DataParserException {
        String d = getClipItemsContent(id, offset, full, onlyImage, productId);
        // Parsed with toClipItems; no body pairs an empty ClipItemPage with null content.
        return new MetaWithContent<ClipItemPage>(d != null ? metaParser.toClipItems(d) : new ClipItemPage(), d);
    }

    /**
     * 获取栏目
     */
    public ClipItemPage getClipItems(String id, String offset, boolean full, boolean onlyImage, String productId) throws HttpException, DataParserException {
        String d = getClipItemsContent(id, offset, full, onlyImage, productId);
        // Makes the same request as getClipItemsWithContent but drops the raw string.
        return d != null ? metaParser.toClipItems(d) : new ClipItemPage();
    }

    /**
     * 获取信息流
     */
    public String getUserFeedsContent(String offset, boolean full) throws HttpException {
        // offset pages through the feed; full is forwarded to buildFull unchanged.
        List<NameValuePair> p = HttpParamFactory.buildFull(offset, full);
        return contentFetcher.getContent(ZhiyueUrl.userFeedUrl(), p);
    }

    public VoUserFeeds getUserFeeds(String offset, boolean full) throws HttpException, DataParserException {
        String d = getUserFeedsContent(offset, full);
        // No body gives a fresh VoUserFeeds rather than null.
        return d != null ? metaParser.toUserFeeds(d) : new VoUserFeeds();
    }

    public MetaWithContent<VoUserFeeds> getUserFeedsWithContent(String offset, boolean full) throws HttpException, DataParserException {
        String d = getUserFeedsContent(offset, full);
        // Same parse as getUserFeeds with the raw string kept; on null both an empty VoUserFeeds
        // and null content are returned.
        return new MetaWithContent<VoUserFeeds>(d != null ? metaParser.toUserFeeds(d) : new VoUserFeeds(), d);
    }

    /**
     * 获取APP的栏目列表
     */
    @Deprecated
    public String getAppClipsContent() throws HttpException {
        // Older column request; getAppColumnsContent targets appColumns2Url and parses into
        // ClipMeta instead of ClipInfo.
        return contentFetcher.getContent(ZhiyueUrl.appClipsUrl(), null);
    }

    /**
     * 获取APP的栏目列表
     */
    @Deprecated
    public List<ClipInfo> getAppClips() throws HttpException, DataParserException {
        String d = getAppClipsContent();
        // Parsed with toAppClips into ClipInfo items; no body gives an empty list.
        return d != null ? metaParser.toAppClips(d) : new ArrayList<ClipInfo>(0);
    }

    /**
     * 获取APP的栏目列表
     */
    @Deprecated
    public MetaWithContent<List<ClipInfo>> getAppClipsWithContent() throws HttpException, DataParserException {
        String d = getAppClipsContent();
        return new MetaWithContent<List<ClipInfo>>(d != null ? metaParser.toAppClips(d) : new ArrayList<ClipInfo>(0), d);
    }

    /**
     * 获取APP的栏目列表
     */
    public String getAppColumnsContent() throws HttpException {
        // Second-version column endpoint with no parameters; its body is parsed by toAppColumns,
        // the same parser loadProductClips uses.
        return contentFetcher.getContent(ZhiyueUrl.appColumns2Url(), null);
    }

    /**
     * 获取APP的栏目列表
     */
    public List<ClipMeta> getAppColumns() throws HttpException, DataParserException {
        String d = getAppColumnsContent();
        // No body gives an empty ClipMeta list of capacity zero.
        return d != null ? metaParser.toAppColumns(d) : new ArrayList<ClipMeta>(0);
    }

    /**
     * 获取APP的栏目列表
     */
    public MetaWithContent<List<ClipMeta>> getAppColumnsWithContent() throws HttpException, DataParserException {
        String d = getAppColumnsContent();
        return new MetaWithContent<List<ClipMeta>>(d != null ? metaParser.toAppColumns(d) : new ArrayList<ClipMeta>(0), d);
    }

    /**
     * 获取投稿列表
     */
    public String getContribListContent(String offset, String size, String type, String sort, String cid) throws HttpException {
        // All five values go into one parameter list. getContribChangedContent,
        // getMyContribContent and getMyContribLikedContent reuse this builder with cid set to
        // null.
        List<NameValuePair> p = HttpParamFactory.buildContribList(offset, size, type, sort, cid);
        return contentFetcher.getContent(ZhiyueUrl.contribListUrl(), p);
    }

    public ContribWithUserBvo getContribList(String offset, String size, String type, String sort, String cid) throws HttpException, DataParserException {
        String d = getContribListContent(offset, size, type, sort, cid);
        // Parsed with toContribList; no body gives an empty ContribWithUserBvo.
        return d != null ? metaParser.toContribList(d) : new ContribWithUserBvo();
    }

    public MetaWithContent<ContribWithUserBvo> getContribListWithContent(String offset, String size, String type, String sort, String cid) throws HttpException,
            DataParserException {
        String d = getContribListContent(offset, size, type, sort, cid);
        // Same parse as getContribList with the raw string kept alongside.
        return new MetaWithContent<ContribWithUserBvo>(d != null ? metaParser.toContribList(d) : new ContribWithUserBvo(), d);
    }

    public String getContribChangedContent(String offset, String size, String type, String sort) throws HttpException {
        // cid is null here; getContribListContent is the only caller of buildContribList that
        // supplies one.
        List<NameValuePair> p = HttpParamFactory.buildContribList(offset, size, type, sort, null);
        return contentFetcher.getContent(ZhiyueUrl.contribChangedUrl(), p);
    }

    public AppCounts getAppCounts(String activity) throws HttpException, DataParserException {
        // The activity string is the only parameter; no body gives an empty AppCounts.
        List<NameValuePair> p = HttpParamFactory.buildAppCountsRequest(activity);
        String d = contentFetcher.getContent(ZhiyueUrl.appCountsUrl(), p);
        return d != null ? metaParser.toAppCounts(d) : new AppCounts();
    }

    public UserGradeShareMeta getUserGradeShareInfo() throws HttpException, DataParserException {
        // No parameters; no body gives an empty UserGradeShareMeta rather than null.
        String d = contentFetcher.getContent(ZhiyueUrl.userGradeShareInfoUrl(), null);
        return d != null ? metaParser.toUserGradeShareMeta(d) : new UserGradeShareMeta();
    }

    /**
     * 获取一组变化的投稿列表
     */
    public ContribWithUserBvo getContribChanged(String offset, String size, String type, String sort) throws HttpException, DataParserException {
        String d = getContribChangedContent(offset, size, type, sort);
        // Changed contributions are parsed by toContribList, the same parser as the full list, so
        // both replies must share that shape.
        return d != null ? metaParser.toContribList(d) : new ContribWithUserBvo();
    }

    public MetaWithContent<ContribWithUserBvo> getContribChangedWithContent(String offset, String size, String type, String sort) throws HttpException,
            DataParserException {
        String d = getContribChangedContent(offset, size, type, sort);
        return new MetaWithContent<ContribWithUserBvo>(d != null ? metaParser.toContribList(d) : new ContribWithUserBvo(), d);
    }

    /**
     * 获取我的投稿列表
     */
    public String getMyContribContent(String offset, String size, String type, String sort) throws HttpException {
        // Same builder as the other contribution lists, sent to contribBymeUrl.
        List<NameValuePair> p = HttpParamFactory.buildContribList(offset, size, type, sort, null);
        return contentFetcher.getContent(ZhiyueUrl.contribBymeUrl(), p);
    }

    public ContribWithUserBvo getMyContrib(String offset, String size, String type, String sort) throws HttpException, DataParserException {
        String d = getMyContribContent(offset, size, type, sort);
        return d != null ? metaParser.toContribList(d) : new ContribWithUserBvo();
    }

    public MetaWithContent<ContribWithUserBvo> getMyContribWithContent(String offset, String size, String type, String sort) throws HttpException,
            DataParserException {
        String d = getMyContribContent(offset, size, type, sort);
        return new MetaWithContent<ContribWithUserBvo>(d != null ? metaParser.toContribList(d) : new ContribWithUserBvo(), d);
    }

    public String getMyContribLikedContent(String offset, String size, String type, String sort) throws HttpException {
        // Same builder again, sent to the liked-contribution endpoint.
        List<NameValuePair> p = HttpParamFactory.buildContribList(offset, size, type, sort, null);
        return contentFetcher.getContent(ZhiyueUrl.myContribLikedUrl(), p);
    }

    public ContribWithUserBvo getMyContribLiked(String offset, String size, String type, String sort) throws HttpException, DataParserException {
        String d = getMyContribLikedContent(offset, size, type, sort);
        return d != null ? metaParser.toContribList(d) : new ContribWithUserBvo();
    }

    /**
     * 当前用户喜欢的投稿
     */
    public MetaWithContent<ContribWithUserBvo> getMyContribLikedWithContent(String offset, String size, String type, String sort) throws HttpException,
            DataParserException {
        String d = getMyContribLikedContent(offset, size, type, sort);
        return new MetaWithContent<ContribWithUserBvo>(d != null ? metaParser.toContribList(d) : new ContribWithUserBvo(), d);
    }

    /**
     * 发表投稿
     */
    public ActionMessage postContribute(String text, String images, String loc, String target) throws HttpException, DataParserException {
        // images and loc arrive as single strings and are forwarded unchanged with the text and
        // target.
        List<NameValuePair> p = HttpParamFactory.buildContribPost(text, images, loc, target);
        String d = contentFetcher.getContent(ZhiyueUrl.contribPostUrl(), p);
        // A body becomes an ActionMessage around the parsed VoActionResult; no body gives an empty
        // ActionMessage.
        if (d != null)
            return new ActionMessage(metaParser.toActionResult(d));
        return new ActionMessage();
    }

    /**
     * 修改投稿
     */
    public ActionMessage updateContribute(String id, String text, String images, String loc, String target) throws HttpException, DataParserException {
        // Same shape as postContribute with the contribution id added and a separate update
        // endpoint.
        List<NameValuePair> p = HttpParamFactory.buildContribUpdate(id, text, images, loc, target);
        String d = contentFetcher.getContent(ZhiyueUrl.contribUpdateUrl(), p);
        if (d != null)
            return new ActionMessage(metaParser.toActionResult(d));
        return new ActionMessage();

    }

    public String getArticleDetailContent(String id) throws HttpException {
        // Builds only an id parameter; haveLikedArticle and resetArticle build the same parameter
        // for their own endpoints.
        List<NameValuePair> p = HttpParamFactory.buildArticle(id);
        return contentFetcher.getContent(ZhiyueUrl.articleUrl(), p);
    }

    public VoActionResult shareApp(String text, String target) throws HttpException, DataParserException {
        // text and target are forwarded to buildShareApp.
        List<NameValuePair> p = HttpParamFactory.buildShareApp(text, target);
        String d = contentFetcher.getContent(ZhiyueUrl.shareAppUrl(), p);

        // Returns the VoActionResult itself rather than wrapping it in an ActionMessage, unlike
        // the contribution calls.
        return d != null ? metaParser.toActionResult(d) : new VoActionResult();
    }

    /**
     * 获得特定文章的详细信息
     */
    public MetaWithContent<VoArticleDetail> getArticleDetailWithContent(String id) throws HttpException, DataParserException {
        String d = getArticleDetailContent(id);
        // Pairs the parsed detail with its raw string; no body gives an empty VoArticleDetail and
        // null content.
        return new MetaWithContent<VoArticleDetail>(d != null ? metaParser.toArticleDetail(d) : new VoArticleDetail(), d);
    }

    public VoArticleDetail getArticleDetail(String id) throws HttpException, DataParserException {
        String d = getArticleDetailContent(id);
        // Same request and parse as getArticleDetailWithContent without the raw string.
        return d != null ? metaParser.toArticleDetail(d) : new VoArticleDetail();
    }

    /**
     * 获取我喜欢的信息列表
     */
    public String getMyLikedContent(String offset) throws HttpException {
        // Paging uses offset alone.
        List<NameValuePair> p = HttpParamFactory.buildMyLiked(offset);
        return contentFetcher.getContent(ZhiyueUrl.myLikedUrl(), p);
    }

    /**
     * 获取我喜欢的信息列表
     */
    public ClipItemPage getMyLiked(String offset) throws HttpException, DataParserException {
        String d = getMyLikedContent(offset);
        // Liked items are parsed with toClipItems, so they share the ClipItemPage shape with clip
        // lists.
        return d != null ? metaParser.toClipItems(d) : new ClipItemPage();
    }

    /**
     * 获取我喜欢的信息列表
     */
    public MetaWithContent<ClipItemPage> getMyLikedWithContent(String offset) throws HttpException, DataParserException {
        String d = getMyLikedContent(offset);
        return new MetaWithContent<ClipItemPage>(d != null ? metaParser.toClipItems(d) : new ClipItemPage(), d);
    }

    /**
     * 获取文章评论列表，preId为空时按"0"请求
     */
    public String getArticleCommentsContent(String id, String preId, int filter, String user, int sort, int type) throws HttpException {
        List<NameValuePair> p = HttpParamFactory.buildArticleComment(id, preId == null ? "0" : preId, filter, user, sort, type);
        return contentFetcher.getContent(ZhiyueUrl.articleCmtUrl(), p);
    }

    public MetaWithContent<CommentBvos> getArticleCommentsWithContent(String id, String lastCommentId, int filter, String user, int sort, int type)
            throws DataParserException, HttpException {
        // lastCommentId is passed in as preId, so a null id reaches the builder as "0"; filter,
        // user, sort and type pass through unchanged.
        String d = getArticleCommentsContent(id, lastCommentId, filter, user, sort, type);
        return new MetaWithContent<CommentBvos>(d != null ? metaParser.toArticleComments(d) : new CommentBvos(), d);
    }

    /**
     * 评论文章
     */
    public ActionMessage commentArticle(String id, String parent, String text, boolean source, String images, String type) throws HttpException, DataParserException {
        // source is a boolean and type a string, both forwarded to buildCommentArticle with the
        // article id and parent comment id.
        List<NameValuePair> p = HttpParamFactory.buildCommentArticle(id, parent, text, source, images, type);
        String d = contentFetcher.getContent(ZhiyueUrl.articleCommentUrl(), p);
        // r stays null both when no body comes back and when the parser returns null.
        ArticleCommentResult r = null;

        if (d != null) {
            r = metaParser.toArticleCommentResult(d);
        }

        // Either null case gives an empty ActionMessage; only a non-null result is wrapped.
        return r != null ? new ActionMessage(r) : new ActionMessage();
    }

    /**
     * 抢评论
     */
    public ActionMessage commentGrab(String itemId) throws HttpException, DataParserException {
        // Sends only the item id to the grab-comment endpoint, but parses the reply with the same
        // ArticleCommentResult parser as commentArticle.
        List<NameValuePair> p = HttpParamFactory.buildCommentGrab(itemId);
        String d = contentFetcher.getContent(ZhiyueUrl.grabCommentUrl(), p);
        ArticleCommentResult r = null;

        if (d != null) {
            r = metaParser.toArticleCommentResult(d);
        }

        return r != null ? new ActionMessage(r) : new ActionMessage();
    }

    public boolean haveLikedArticle(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildArticle(id);
        String d = contentFetcher.getContent(ZhiyueUrl.articleLikedUrl(), p);
        // No body counts as not liked; otherwise the parser's liked value decides.
        return d != null ? metaParser.liked(d) : false;
    }

    /**
     * 赞 踩文章或帖子
     */
    public LikeResult agreeArticle(String id, String action) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildArticleAgree(id, action);
        // The endpoint is the same for both directions; only the action string in the parameters
        // tells them apart.
        String d = contentFetcher.getContent(ZhiyueUrl.articleAgreeUrl(), p);
        return d != null ? metaParser.toLikeResult(d) : new LikeResult();
    }

    public LikeResult starArticle(String articleId, String action, boolean sync) throws HttpException, DataParserException {
        // sync is forwarded as a boolean beside the action string; the reply is a LikeResult, as
        // in agreeArticle.
        List<NameValuePair> p = HttpParamFactory.buildArticleStar(articleId, action, sync);
        String d = contentFetcher.getContent(ZhiyueUrl.articleStarUrl(), p);
        return d != null ? metaParser.toLikeResult(d) : new LikeResult();
    }

    public AgreeUsersMeta getArticleAgreeUsers(String id, String offset, String size) throws HttpException, DataParserException {
        // offset and size page through the users who agreed; no body gives an empty
        // AgreeUsersMeta.
        List<NameValuePair> p = HttpParamFactory.buildAgreeUsers(id, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.articleAgreeUsersUrl(), p);
        return d != null ? metaParser.toAgreeUsersMeta(d) : new AgreeUsersMeta();
    }

    public LikeResult dislikeArticle(String id) throws HttpException, DataParserException {
        // Sends type "1" to the same articleLikeUrl that likeArticle uses; the two calls differ
        // only in the parameter list they build.
        List<NameValuePair> p = HttpParamFactory.buildArticleType(id, "1");
        String d = contentFetcher.getContent(ZhiyueUrl.articleLikeUrl(), p);
        return d != null ? metaParser.toLikeResult(d) : new LikeResult();
    }

    public LikeResult likeArticle(String id, boolean likeSync) throws HttpException, DataParserException {
        // likeSync goes to buildArticleShare; the endpoint is articleLikeUrl, shared with
        // dislikeArticle.
        List<NameValuePair> p = HttpParamFactory.buildArticleShare(id, likeSync);
        String d = contentFetcher.getContent(ZhiyueUrl.articleLikeUrl(), p);
        return d != null ? metaParser.toLikeResult(d) : new LikeResult();
    }

    public LikeResult resetArticle(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildArticle(id);
        // The reset reply is parsed into the same LikeResult as like and dislike.
        String d = contentFetcher.getContent(ZhiyueUrl.articleResetUrl(), p);
        return d != null ? metaParser.toLikeResult(d) : new LikeResult();
    }

    public ArticleBvo tradeArticle(String id, boolean setClose) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildArticleTrade(id, setClose);
        String d = contentFetcher.getContent(ZhiyueUrl.articleTradeUrl(), p);
        // setClose is forwarded to buildArticleTrade; no body gives null rather than an empty
        // ArticleBvo, so callers must check.
        return d != null ? metaParser.toArticleBvo(d) : null;
    }

    /**
     * 二手信息重新发布
     */
    public VoActionResult secondHandReExposed(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.secondHandReExposedUrl(), p);
        // The item id goes in through buildItemId; no body gives null, not an empty result.
        return d != null ? metaParser.toActionResult(d) : null;
    }

    public String getCssContent() throws HttpException {
        // Raw CSS JSON with no parameters, shared by getCss and getCssWithContent.
        return contentFetcher.getContent(ZhiyueUrl.cssUrl(), null);
    }

    public VoCss getCss() throws HttpException, DataParserException {
        String d = getCssContent();
        // No body gives an empty VoCss rather than null.
        return d != null ? metaParser.toCss(d) : new VoCss();
    }

    public MetaWithContent<VoCss> getCssWithContent() throws HttpException, DataParserException {
        String d = getCssContent();
        return new MetaWithContent<VoCss>(d != null ? metaParser.toCss(d) : new VoCss(), d);
    }

    public String getVendorsContent() throws HttpException {
        // Raw vendor list with no parameters, shared by getVendors and getVendorsWithContent.
        return contentFetcher.getContent(ZhiyueUrl.vendorsUrl(), null);
    }

    public List<VoVendor> getVendors() throws HttpException, DataParserException {
        String d = getVendorsContent();
        // No body gives an empty vendor list of capacity zero.
        return d != null ? metaParser.toVendors(d) : new ArrayList<VoVendor>(0);
    }

    public MetaWithContent<List<VoVendor>> getVendorsWithContent() throws HttpException, DataParserException {
        String d = getVendorsContent();
        return new MetaWithContent<List<VoVendor>>(d != null ? metaParser.toVendors(d) : new ArrayList<VoVendor>(0), d);
    }

    public boolean unbind(String type) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildUnbind(type);
        Url url = ZhiyueUrl.unbindUrl();
        // Success is judged by status0: true only when a body arrives and its integer status is 0.
        return status0(url, p);
    }

    public VoUserMe userMe() throws HttpException, DataParserException {
        // No parameters are sent; userMeWithContent makes the same request and keeps the raw
        // string too.
        String d = contentFetcher.getContent(ZhiyueUrl.userMeUrl(), null);
        return d != null ? metaParser.toUserMe(d) : new VoUserMe();
    }

    /**
     * 签到
     */
    public VoUserSign userSign() throws HttpException, DataParserException {
        // VoUserSign also holds the replies of userSupplementSign and userSignInfo, so all three
        // endpoints share one shape.
        String d = contentFetcher.getContent(ZhiyueUrl.userSignUrl(), null);
        return d != null ? metaParser.toUserSign(d) : new VoUserSign();
    }

    /**
     * 设置提醒
     */
    public ActionMessage userSignRemind(String action) throws HttpException, DataParserException {
        // action is forwarded unchanged to buildUserSigninRemind.
        List<NameValuePair> p = HttpParamFactory.buildUserSigninRemind(action);
        String d = contentFetcher.getContent(ZhiyueUrl.userSignRemindUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 签到日志
     */
    public List<UserSignLog> getUserSignLogs(String days) throws HttpException, DataParserException {
        // days is forwarded as a string; no body gives an empty log list.
        List<NameValuePair> p = HttpParamFactory.buildUserSigninLogs(days);
        String d = contentFetcher.getContent(ZhiyueUrl.userSignLogsUrl(), p);
        return d != null ? metaParser.toUserSignLog(d) : new ArrayList<UserSignLog>(0);
    }

    public VoScore getUserSorce() throws HttpException, DataParserException {
        // No parameters; no body gives an empty VoScore.
        String result = contentFetcher.getContent(ZhiyueUrl.getUserSorceUrl(), null);
        return result != null ? metaParser.toUserVoScore(result) : new VoScore();
    }

    /**
     * 签到日志
     */
    public Map<String, String> getUserSignLog(String month) throws HttpException, DataParserException {
        // The body is parsed as a flat string map by toMap, the parser orderStatus,
        // orderMemberStatus and getCommitmentInfo also use; no body gives an empty HashMap.
        List<NameValuePair> p = HttpParamFactory.buildUserSigninLog(month);
        String d = contentFetcher.getContent(ZhiyueUrl.userSignLogUrl(), p);
        return d != null ? metaParser.toMap(d) : new HashMap<String, String>(0);
    }

    /**
     * 补签
     */
    public VoUserSign userSupplementSign(boolean auto, String days, String day) throws HttpException, DataParserException {
        // auto is a boolean, days and day are strings; the reply is parsed as a VoUserSign like a
        // normal sign-in.
        List<NameValuePair> p = HttpParamFactory.buildUserSupplementSign(auto, days, day);
        String d = contentFetcher.getContent(ZhiyueUrl.userRemedySignUrl(), p);
        return d != null ? metaParser.toUserSign(d) : new VoUserSign();
    }

    /**
     * 签到信息
     */
    public VoUserSign userSignInfo() throws HttpException, DataParserException {
        String d = contentFetcher.getContent(ZhiyueUrl.userSignInfoUrl(), null);
        // No parameters; same VoUserSign parse and empty fallback as userSign.
        return d != null ? metaParser.toUserSign(d) : new VoUserSign();
    }

    public MetaWithContent<VoUserMe> userMeWithContent() throws HttpException, DataParserException {
        // Same request as userMe; the raw string is kept beside the parsed VoUserMe.
        String d = contentFetcher.getContent(ZhiyueUrl.userMeUrl(), null);
        return new MetaWithContent<VoUserMe>(d != null ? metaParser.toUserMe(d) : new VoUserMe(), d);
    }

    public VoActionResult rcToken() throws HttpException, DataParserException {
        // No parameters; returns the VoActionResult itself, or an empty one when no body comes
        // back.
        String d = contentFetcher.getContent(ZhiyueUrl.rcTokenUrl(), null);
        return d != null ? metaParser.toActionResult(d) : new VoActionResult();

    }

    public DataMessage rcRenew() throws HttpException, DataParserException {
        // Parses into DataMessage rather than the VoActionResult used by rcToken.
        String d = contentFetcher.getContent(ZhiyueUrl.rcRenewUrl(), null);
        return d != null ? metaParser.toDataMessage(d) : new DataMessage();

    }

    /**
     * 分享文章
     */
    public VoActionResult shareArticle(String articleId, String itemId, String target, String text, String imageId, int type) throws HttpException,
            DataParserException {

        // articleId, itemId, target, text, imageId and the int type all go into one parameter
        // list.
        List<NameValuePair> p = HttpParamFactory.buildShareArticle(articleId, itemId, target, text, imageId, type);
        String d = contentFetcher.getContent(ZhiyueUrl.shareArticleUrl(), p);
        return d != null ? metaParser.toActionResult(d) : new VoActionResult();
    }

    /**
     * 分享优惠券
     */
    public VoActionResult shareCoupon(String couponId, String target, String text, String imageId, int type) throws HttpException, DataParserException {

        // Coupon shares go to shareArticleUrl, the same endpoint as shareArticle, with coupon
        // parameters in place of article ones.
        List<NameValuePair> p = HttpParamFactory.buildShareCoupon(couponId, target, text, imageId, type);
        String d = contentFetcher.getContent(ZhiyueUrl.shareArticleUrl(), p);
        return d != null ? metaParser.toActionResult(d) : new VoActionResult();
    }

    /**
     * 分享用户
     */
    public VoActionResult shareUser(String text, String userId, String imageId, String target) throws HttpException, DataParserException {
        // Sent to shareUserUrl; the reply shape matches the other share calls.
        List<NameValuePair> p = HttpParamFactory.buildShareUser(text, userId, imageId, target);
        String d = contentFetcher.getContent(ZhiyueUrl.shareUserUrl(), p);
        return d != null ? metaParser.toActionResult(d) : new VoActionResult();
    }

    /**
     * 提交反馈
     */
    public boolean feedback(String msg) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildFeedback(msg);
        Url url = ZhiyueUrl.feedbackUrl();
        // True only when status0 reads status 0 from the feedback reply.
        return status0(url, p);
    }

    /**
     * 查看文章统计
     */
    public boolean viewArticle(String module, String source, String id, String productId, int index, int type, int isCmt, String localArticleId)
            throws HttpException, DataParserException {
        // The first parameter is a key joined with underscores: module "home", source "list", id
        // "42" and index 3 give "home_list_42_3". A null part appears as the text null, since
        // string concatenation converts it. productId, type, isCmt and localArticleId are sent
        // beside the key.
        List<NameValuePair> p = HttpParamFactory.buildIdAndProductIdAndCat(module + "_" + source + "_" + id + "_" + index, productId, type, isCmt, localArticleId);
        Url url = ZhiyueUrl.viewArticleUrl();
        return status0(url, p);
    }

    /**
     * 发送栏目点击统计信息
     */
    public boolean viewClip(String clipId, int clipType, int clipSub, int isBanner, int bannerType, String localId) throws HttpException, DataParserException {
        // All six values go into the view-clip parameters; the call returns true only when status0
        // reads status 0.
        List<NameValuePair> p = HttpParamFactory.buildViewClip(clipId, clipType, clipSub, isBanner, bannerType, localId);
        Url url = ZhiyueUrl.viewClipUrl();
        return status0(url, p);
    }

    /**
     * 浏览产品信息
     */
    public boolean viewProduct(String module, String source, String id, String product_id) throws HttpException, DataParserException {
        // The key has three parts and no index, so "home", "list" and "42" give "home_list_42";
        // product_id is sent beside it.
        List<NameValuePair> p = HttpParamFactory.buildIdAndProductId(module + "_" + source + "_" + id, product_id);
        Url url = ZhiyueUrl.viewProductUrl();
        return status0(url, p);
    }

    /**
     * 查询最新版本
     */
    public String appVerion() throws HttpException {
        // The client name is the only parameter; the version reply is returned unparsed.
        List<NameValuePair> params = HttpParamFactory.buildClient(clientName);
        String result = contentFetcher.getContent(ZhiyueUrl.versionUrl(), params);
        return result;
    }

    /**
     * 启动应用
     */
    public AppStartup appStartup(String clip, String condensed) throws HttpException, DataParserException {
        // clip and condensed are forwarded. The reply is an AppStartup, the same type that login,
        // logout, memberCodeLogin, memberCreate and memberConfirm return.
        List<NameValuePair> p = HttpParamFactory.buildStartup(clip, condensed);
        String d = contentFetcher.getContent(ZhiyueUrl.appStartupUrl(), p);
        return d != null ? metaParser.toAppStartup(d) : new AppStartup();
    }

    public String getAppPortalItems(String id, boolean forceFull, boolean hintOnly) throws HttpException {
        // forceFull and hintOnly are forwarded as booleans; the raw JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildAppPortalItems(id, forceFull, hintOnly);
        String d = contentFetcher.getContent(ZhiyueUrl.appPortalItemsUrl(), p);
        return d;
    }

    public String appPay() throws HttpException {
        // No parameters; the raw pay JSON is returned.
        String d = contentFetcher.getContent(ZhiyueUrl.appPayUrl(), null);
        return d;
    }

    /**
     * 登录应用
     */
    public AppStartup login(String name, String pass, String condensed) throws HttpException, DataParserException {
        // name and pass go out as request parameters. Any body is parsed into an AppStartup, and
        // no body gives an empty one rather than null.
        List<NameValuePair> p = HttpParamFactory.buildLogin(name, pass, condensed);
        String d = contentFetcher.getContent(ZhiyueUrl.loginCheckUrl(), p);
        return d != null ? metaParser.toAppStartup(d) : new AppStartup();
    }

    /**
     * 登出应用
     */
    public AppStartup logout(String condensed) throws HttpException, DataParserException {
        // Logout also replies with an AppStartup, parsed the same way as login.
        List<NameValuePair> p = HttpParamFactory.buildLogout(condensed);
        String d = contentFetcher.getContent(ZhiyueUrl.loginLogoutUrl(), p);
        return d != null ? metaParser.toAppStartup(d) : new AppStartup();
    }

    /**
     * 消息清空
     */
    public ActionMessage mpClear(String until) throws HttpException, DataParserException {
        // The until value is the only argument to buildTaskId.
        List<NameValuePair> p = HttpParamFactory.buildTaskId(until);
        String d = contentFetcher.getContent(ZhiyueUrl.mpClearUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 消息删除
     */
    public ActionMessage mpRemove(String id) throws HttpException, DataParserException {
        // The message id goes in through buildId; the two-branch ActionMessage fallback applies.
        List<NameValuePair> p = HttpParamFactory.buildId(id);
        String result = contentFetcher.getContent(ZhiyueUrl.mpRemoveUrl(), p);
        return result != null ? new ActionMessage(metaParser.toActionResult(result)) : new ActionMessage();
    }

    /**
     * 删除
     */
    public ActionMessage mpDelete(String taskId, String type) throws HttpException, DataParserException {

        // taskId and type are forwarded to buildMpDelete.
        List<NameValuePair> p = HttpParamFactory.buildMpDelete(taskId, type);
        String d = contentFetcher.getContent(ZhiyueUrl.mpDeleteUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 加入群组
     */
    public ActionMessage mpApply(String groupId) throws HttpException, DataParserException {
        // Only the group id is sent; the reply becomes an ActionMessage.
        List<NameValuePair> p = HttpParamFactory.buildGroupId(groupId);
        String d = contentFetcher.getContent(ZhiyueUrl.mpApplyUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 群组详情
     */
    public GroupMeta mpGroup(String groupId) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildGroupId(groupId);
        // No body gives an empty GroupMeta rather than null.
        String d = contentFetcher.getContent(ZhiyueUrl.mpGroupUrl(), p);
        return d != null ? metaParser.toGroupMeta(d) : new GroupMeta();
    }

    public String getMpList(String last, String oldest, int min, String latest) throws HttpException {
        // The four paging markers are forwarded, min as an int; the raw list JSON is returned for
        // the caller to parse.
        List<NameValuePair> p = HttpParamFactory.buildMpList(last, oldest, min, latest);
        return contentFetcher.getContent(ZhiyueUrl.mpListUrl(), p);
    }

    /**
     * 设置push
     */
    public ActionMessage mpSetPushUrl(String taskId, String on) throws HttpException, DataParserException {
        // on is forwarded as a string, not a boolean.
        List<NameValuePair> p = HttpParamFactory.buildMpSetPush(taskId, on);
        String ret = contentFetcher.getContent(ZhiyueUrl.mpSetPushUrl(), p);

        return ret != null ? new ActionMessage(metaParser.toActionResult(ret)) : new ActionMessage();
    }

    /**
     * 获取最新消息
     */
    public String getMpLast() throws HttpException {
        // Passes an empty parameter list rather than null.
        List<NameValuePair> p = new ArrayList<NameValuePair>(0);
        return contentFetcher.getContent(ZhiyueUrl.mpLastUrl(), p);
    }

    /**
     * 发送文字消息
     */
    public String uploadMpText(String text, String next, String taskId) throws HttpException {
        List<NameValuePair> p = HttpParamFactory.buildMpText(text, next, taskId);

        // Text messages come back as raw JSON, whereas uploadMpImage parses its reply into
        // MpMessageBvo.
        String ret = contentFetcher.getContent(ZhiyueUrl.mpTextUrl(), p);

        return ret;
    }

    /**
     * 发送图片消息
     */
    public MpMessageBvo uploadMpImage(String imgId, String next, String taskId) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildMpImgId(imgId, next, taskId);

        // Sent through uploadImage with only the image id, next marker and task id as parameters.
        String d = contentFetcher.uploadImage(ZhiyueUrl.mpImgIdUrl(), p);

        if (d != null) {
            return metaParser.toChattingMessage(d);
        }

        // No body gives null here, unlike uploadQiniuImage, which returns an empty result object.
        return null;
    }

    public String uploadMpAudio(String id, int len, String next, String taskId) throws HttpException {
        // len is an int length; the request goes through uploadAudio and the raw reply is
        // returned.
        List<NameValuePair> p = HttpParamFactory.buildMpAudio(id, len, next, taskId);

        return contentFetcher.uploadAudio(ZhiyueUrl.mpAudioUrl(), p);
    }

    public String uploadMpSticker(String next, String taskId, Sticker sticker) throws HttpException {
        // The sticker object is turned into parameters by buildMpSticker, which takes the sticker
        // first; the request goes out through getContent, not an upload call.
        List<NameValuePair> p = HttpParamFactory.buildMpSticker(sticker, next, taskId);
        return contentFetcher.getContent(ZhiyueUrl.mpStickerUrl(), p);
    }

    /**
     * 投稿确认
     */
    public ActionMessage confirmContrib(String id, String clipId, String title, String content, String note, String tagId) throws HttpException, DataParserException {
        // id, clipId, title, content, note and tagId are forwarded in that order.
        List<NameValuePair> p = HttpParamFactory.buildConfirmContrib(id, clipId, title, content, note, tagId);
        String d = contentFetcher.getContent(ZhiyueUrl.confirmContribUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 投稿销毁
     */
    public ActionMessage destoryContrib(String id) throws HttpException, DataParserException {
        // Only the contribution id is sent.
        List<NameValuePair> p = HttpParamFactory.buildDestoryContrib(id);
        String d = contentFetcher.getContent(ZhiyueUrl.destoryContribUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取APP订阅的列表
     */
    public String getPortalAppsContent(String offset, String size) throws HttpException {
        // offset and size are forwarded; the raw JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildPortalApps(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.portalAppsUrl(), p);
    }

    public PortalApps getPortalApps(String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildPortalApps(offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.portalAppsUrl(), p);
        // No body gives null here, while most other parsed reads fall back to an empty object.
        return d == null ? null : metaParser.toPortalApps(d);
    }

    /**
     * 获取Build参数
     */
    public String getBuildParam(String appId) throws HttpException {
        // The app id goes through the one-argument buildPortalApps overload and is sent to the
        // app-info endpoint.
        List<NameValuePair> p = HttpParamFactory.buildPortalApps(appId);
        return contentFetcher.getContent(ZhiyueUrl.appInfoDomainUrl(), p);
    }

    /**
     * No parameters; the raw resource JSON is returned.
     */
    public String getAppRes() throws HttpException {
        return contentFetcher.getContent(ZhiyueUrl.appResUrl(), null);
    }

    /**
     * UnsupportedEncodingException is declared for the step that builds the query parameters from
     * q.
     */
    public String appSearch(String q, String offset) throws HttpException, UnsupportedEncodingException {
        List<NameValuePair> p = HttpParamFactory.buildAppSearch(q, offset);
        return contentFetcher.getContent(ZhiyueUrl.appSearchUrl(), p);
    }

    public String appShareText() throws HttpException {
        return contentFetcher.getContent(ZhiyueUrl.shareAppTextUrl(), null);
    }

    /**
     * getComment2Me and getMessages2Me build the same offset and size parameters and differ only
     * by endpoint.
     */
    public String getComment2Me(String offset, String size) throws HttpException {
        List<NameValuePair> p = HttpParamFactory.buildComment2Me(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.comment2meUrl(), p);
    }

    public String getMessages2Me(String offset, String size) throws HttpException {
        // Same parameters as getComment2Me, sent to messages2meUrl.
        List<NameValuePair> p = HttpParamFactory.buildComment2Me(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.messages2meUrl(), p);
    }

    public ResultMessage userUpdate(String name, String face) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildUserUpdate(name, face);
        String d = contentFetcher.getContent(ZhiyueUrl.userUpdateUrl(), p);
        // Two-field update parsed into ResultMessage; the longer overloads below use the same
        // endpoint and parse into UpdateUserResult.
        return metaParser.toResultMessage(d);
    }

    public UpdateUserResult userUpdate(String name, String logo, String gender, String birth) throws HttpException, DataParserException {
        // gender and birth are sent as strings beside the name and logo.
        List<NameValuePair> p = HttpParamFactory.buildUserUpdate(name, logo, gender, birth);
        String d = contentFetcher.getContent(ZhiyueUrl.userUpdateUrl(), p);
        return metaParser.toUpdateUserResult(d);
    }

    public UpdateUserResult userUpdate(String name, String logo, String gender, String bir, String region_id) throws HttpException, DataParserException {
        // Adds region_id to the four fields of the previous overload; same endpoint and parser.
        List<NameValuePair> p = HttpParamFactory.buildUserUpdate(name, logo, gender, bir, region_id);
        String d = contentFetcher.getContent(ZhiyueUrl.userUpdateUrl(), p);
        return metaParser.toUpdateUserResult(d);
    }

    public ResultMessage postLog(String file, String type, InputStream in) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildLogPost(file, type);
        // The stream is read by postStream, with file and type as parameters; this method does not
        // close it.
        String d = contentFetcher.postStream(ZhiyueUrl.logUrl(), p, in);
        return metaParser.toResultMessage(d);
    }

    public String getContribMessage(String offset, String size, String since, String isNew) throws HttpException {
        // offset, size, since and isNew are all forwarded as strings; the raw JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildContribMessage(offset, size, since, isNew);
        return contentFetcher.getContent(ZhiyueUrl.contribActivityUrl(), p);
    }

    public ActionMessage markContribRead(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.contribMarkReadUrl(), p);
        // Parsed directly by toActionMessage instead of wrapping toActionResult; no body gives
        // null. contribBlock and contribRemoveBlock follow the same pattern.
        return d != null ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage contribBlock(String target_uid) throws HttpException, DataParserException {
        // The target user id goes in through buildUid; blocking and unblocking differ only by
        // endpoint.
        List<NameValuePair> p = HttpParamFactory.buildUid(target_uid);
        String d = contentFetcher.getContent(ZhiyueUrl.contribBlockUrl(), p);
        return d != null ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage contribRemoveBlock(String target_uid) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildUid(target_uid);
        String d = contentFetcher.getContent(ZhiyueUrl.contribRemoveBlockUrl(), p);
        return d != null ? metaParser.toActionMessage(d) : null;
    }

    /**
     * offset and size are forwarded; the raw block list is returned.
     */
    public String contribBlockList(String offset, String size) throws HttpException {
        List<NameValuePair> p = HttpParamFactory.buildOffsetSize(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.contribListBlockUrl(), p);
    }

    public ActionMessage updateUserDesc(String desc) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildDesc(desc);
        String d = contentFetcher.getContent(ZhiyueUrl.userUpdateDescUrl(), p);
        // No body gives null rather than an empty ActionMessage.
        return d != null ? metaParser.toActionMessage(d) : null;
    }

    public ResultMessage updateUserAddr(String addr) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildAddr(addr);
        String d = contentFetcher.getContent(ZhiyueUrl.userSetAddrUrl(), p);
        // Parsed as a ResultMessage; no body gives null.
        return d != null ? metaParser.toResultMessage(d) : null;
    }

    public String userInfo(String id) throws HttpException {
        // Only the user id is sent; the raw profile JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildUserId(id);
        return contentFetcher.getContent(ZhiyueUrl.userInfoUrl(), p);
    }

    public String userLiked(String uid, String offset, String size, String articleEntry) throws HttpException {
        // uid, offset, size and articleEntry go into one builder shared by userLiked,
        // userCommentArticles and userPosts; each returns the raw JSON of its own endpoint.
        List<NameValuePair> p = HttpParamFactory.buildUserIdOffsetSize(uid, offset, size, articleEntry);
        return contentFetcher.getContent(ZhiyueUrl.userLikesUrl(), p);
    }

    public String userCommentArticles(String uid, String offset, String size, String articleEntry) throws HttpException {
        List<NameValuePair> p = HttpParamFactory.buildUserIdOffsetSize(uid, offset, size, articleEntry);
        return contentFetcher.getContent(ZhiyueUrl.userCommentArticlesUrl(), p);
    }

    public String userPosts(String uid, String offset, String size, String articleEntry) throws HttpException {
        List<NameValuePair> p = HttpParamFactory.buildUserIdOffsetSize(uid, offset, size, articleEntry);
        return contentFetcher.getContent(ZhiyueUrl.userPostsUrl(), p);
    }

    public String contribByUser(String uid, String offset, String size) throws HttpException {
        // articleEntry is sent as "" because this call has no entry argument.
        List<NameValuePair> p = HttpParamFactory.buildUserIdOffsetSize(uid, offset, size, "");
        return contentFetcher.getContent(ZhiyueUrl.contribByUserUrl(), p);
    }

    public VoSearchResult search(String keyword, String offset, String clipId) throws HttpException, DataParserException {
        // keyword, offset and clipId go to buildSearch.
        List<NameValuePair> p = HttpParamFactory.buildSearch(keyword, offset, clipId);
        String d = contentFetcher.getContent(ZhiyueUrl.searchUrl(), p);

        // No body gives an empty VoSearchResult rather than null.
        return d != null ? metaParser.toSearchResult(d) : new VoSearchResult();
    }

    /**
     * Shared success test for calls that only need a yes or no.
     */
    private boolean status0(Url url, List<NameValuePair> p) throws HttpException, DataParserException {
        String d = contentFetcher.getContent(url, p);
        // A null body gives false. Otherwise the status read by toIntStatus must equal 0, so a
        // reply whose status is 1 also gives false.
        return d != null ? metaParser.toIntStatus(d) == 0 : false;
    }

    @SuppressWarnings("unused")
    private boolean status1(Url url, List<NameValuePair> p, boolean isPost) throws HttpException, DataParserException {
        String d = contentFetcher.getContent(url, p, isPost);
        return d != null ? metaParser.toIntStatus(d) == 1 : false;
    }

    /**
     * 发表主题
     */
    public ActionMessage postArticle(String text, String images, String clip, String title, String note, String loc, String target, int needContact, String tagId,
            String entry, String issueId) throws HttpException, DataParserException {
        // needContact is turned into text by concatenation, so 1 becomes "1"; the other ten values
        // pass through as strings.
        List<NameValuePair> p = HttpParamFactory.buildPostArticle(text, images, clip, title, note, loc, target, "" + needContact, tagId, entry, issueId);
        String d = contentFetcher.getContent(ZhiyueUrl.postArticleUrl(), p);
        // Parsed by toTougaoActionMessage, not by the plain action parser most posting calls use.
        return d != null ? metaParser.toTougaoActionMessage(d) : new ActionMessage();
    }

    /**
     * 发布二手信息
     */
    public SecondHandPostActionMessage postSecondHand(String text, String images, String clip, String title, String note, String loc, String target, int needContact,
            String tagId, String entry, String issueId, String typeId, String tradeType, String salePrice, String oldPrice, String qualityLevel) throws HttpException,
            DataParserException {
        // Shares postArticleUrl with postArticle; the extra type, trade, price and quality fields
        // set this request apart, and needContact is converted the same way.
        List<NameValuePair> p = HttpParamFactory.buildPostSecondHand(text, images, clip, title, note, loc, target, "" + needContact, tagId, entry, issueId, typeId,
                tradeType, salePrice, oldPrice, qualityLevel);
        String d = contentFetcher.getContent(ZhiyueUrl.postArticleUrl(), p);
        // The reply is parsed into SecondHandPostActionMessage; no body gives an empty one.
        return d != null ? metaParser.toSecondHandPostActionMessage(d) : new SecondHandPostActionMessage();
    }

    /**
     * 文章编辑
     */
    public ArticleEditText getEditTextArticle(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildEditTextArticle(itemId);
        // The item id is the only parameter; no body gives an empty ArticleEditText.
        String d = contentFetcher.getContent(ZhiyueUrl.editTextArticleUrl(), p);
        return d != null ? metaParser.toArticleEditText(d) : new ArticleEditText();
    }

    /**
     * 更新文章
     */
    public ActionMessage updateArticle(String itemId, String title, String text, String name, String address, String phone) throws HttpException, DataParserException {
        // name, address and phone are sent with title and text for the given item.
        List<NameValuePair> p = HttpParamFactory.buildUpdateArticle(itemId, title, text, name, address, phone);
        String d = contentFetcher.getContent(ZhiyueUrl.updateArticleUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取用户评论列表
     */
    public List<MyCommentBvo> getUserComments(String uid, String offset, String size, String agreeableEntry) throws HttpException, DataParserException {
        // agreeableEntry is forwarded beside uid, offset and size; no body gives an empty list.
        List<NameValuePair> p = HttpParamFactory.buildUserComments(uid, offset, size, agreeableEntry);
        String d = contentFetcher.getContent(ZhiyueUrl.userCommentsUrl(), p);
        return d != null ? metaParser.toMyCommentBvoList(d) : new ArrayList<MyCommentBvo>(0);
    }

    /**
     * 获取所有栏目与APP的关系
     */
    public String getPortalAll() throws HttpException {
        // No parameters; the raw mapping JSON is returned.
        return contentFetcher.getContent(ZhiyueUrl.portalAllUrl(), null);
    }

    public ActionMessage commitToken(String token, String type) throws HttpException, DataParserException {
        // token and type are forwarded to buildToken.
        List<NameValuePair> params = HttpParamFactory.buildToken(token, type);
        String d = contentFetcher.getContent(ZhiyueUrl.tokenUrl(), params);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage commitTokenData(String data) throws HttpException, DataParserException {
        // The data string is the only parameter; traceAction builds the same parameter for another
        // endpoint.
        List<NameValuePair> params = HttpParamFactory.buildData(data);
        String d = contentFetcher.getContent(ZhiyueUrl.tokenDataUrl(), params);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public DiscoverUsers getMpMembers(String groupId, String offset, String size) throws HttpException, DataParserException {
        // Group members are parsed into DiscoverUsers, the same type getDiscoverUsers returns.
        List<NameValuePair> params = HttpParamFactory.buildMpMembers(groupId, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.mpMembersUrl(), params);
        return d != null ? metaParser.toDiscoverUser(d) : new DiscoverUsers();
    }

    public String getDiscoverUsersContent(String type, String offset, String loc) throws HttpException {
        // type, offset and loc are forwarded; the raw JSON is returned.
        List<NameValuePair> params = HttpParamFactory.buildDiscoverUsers(type, offset, loc);
        return contentFetcher.getContent(ZhiyueUrl.discoverUsersUrl(), params);
    }

    public String getDiscoverGroupsContent(String type, String offset, String size) throws HttpException {
        // type, offset and size are forwarded; the raw JSON is returned.
        List<NameValuePair> params = HttpParamFactory.buildDiscoverGroups(type, offset, size);
        return contentFetcher.getContent(ZhiyueUrl.discoverGroupsUrl(), params);
    }

    public GroupMetas getDiscoverGroups(String type, String offset, String size) throws HttpException, DataParserException {
        String d = getDiscoverGroupsContent(type, offset, size);
        // No body gives an empty GroupMetas.
        return d != null ? metaParser.toGroupMetas(d) : new GroupMetas();
    }

    public DiscoverUsers getDiscoverUsers(String type, String offset, String loc) throws HttpException, DataParserException {
        String d = getDiscoverUsersContent(type, offset, loc);
        // No body gives an empty DiscoverUsers.
        return d != null ? metaParser.toDiscoverUser(d) : new DiscoverUsers();
    }

    public ActionMessage commitSetting(String name, String val) throws HttpException, DataParserException {
        // A single name and value pair is sent.
        List<NameValuePair> params = HttpParamFactory.buildKeyValue(name, val);
        String d = contentFetcher.getContent(ZhiyueUrl.saveSettingUrl(), params);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage commitUserClick(String type, String num, String articleId, String imageId, String clipId) throws HttpException, DataParserException {
        // This overload sends a count plus article, image and clip ids; the three-argument
        // overload below uses the same endpoint with an id and entry.
        List<NameValuePair> params = HttpParamFactory.buildUserClick(type, num, articleId, imageId, clipId);
        String d = contentFetcher.getContent(ZhiyueUrl.userClickUrl(), params);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage commitUserClick(String type, String id, String entry) throws HttpException, DataParserException {
        // Same userClickUrl as the five-argument overload, with a smaller parameter set.
        List<NameValuePair> params = HttpParamFactory.buildUserClick(type, id, entry);
        String d = contentFetcher.getContent(ZhiyueUrl.userClickUrl(), params);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage traceSMS(String process, String step, String num, String act) throws HttpException, DataParserException {
        // process, step, num and act are forwarded as strings.
        List<NameValuePair> params = HttpParamFactory.buildTraceSMS(process, step, num, act);
        String d = contentFetcher.getContent(ZhiyueUrl.traceSmsUrl(), params);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public BindUser userBind(String provider, String uid, String name, String token, String expires, String secret) throws HttpException, DataParserException {
        // The two userBind overloads share userBindUrl. This one sends uid, token, expiry and
        // secret; the next sends openid, url and unionid. Both return null when no body comes
        // back.
        List<NameValuePair> params = HttpParamFactory.buildUserBind(provider, uid, name, token, expires, secret);
        String d = contentFetcher.getContent(ZhiyueUrl.userBindUrl(), params);
        return d != null ? metaParser.toUserBind(d) : null;
    }

    public BindUser userBind(String provider, String openid, String name, String url, String unionid) throws HttpException, DataParserException {
        // The second binding form, parsed into the same BindUser.
        List<NameValuePair> params = HttpParamFactory.buildUserBind(provider, openid, name, url, unionid);
        String d = contentFetcher.getContent(ZhiyueUrl.userBindUrl(), params);
        return d != null ? metaParser.toUserBind(d) : null;
    }

    public WxAccessToken getWxAccessToken(String appid, String secret, String code, String grant_type) throws HttpException, DataParserException {
        // appid, secret, code and grant_type are forwarded to the wxAccessToken endpoint; no body
        // gives null.
        List<NameValuePair> params = HttpParamFactory.buildWxAccessToken(appid, secret, code, grant_type);
        String d = contentFetcher.getContent(ZhiyueUrl.wxAccessToken(), params);
        return d != null ? metaParser.toWxAccessToken(d) : null;
    }

    public WxUserInfo getWxUserInfo(String accessToken, String openid) throws HttpException, DataParserException {
        // accessToken and openid are forwarded; no body gives null.
        List<NameValuePair> params = HttpParamFactory.buildWxUserInfo(accessToken, openid);
        String d = contentFetcher.getContent(ZhiyueUrl.wxUserinfo(), params);
        return d != null ? metaParser.toWxUserInfo(d) : null;
    }

    public ActionMessage commitUserShow(String type, String adId) throws HttpException, DataParserException {
        // type and adId are forwarded.
        List<NameValuePair> params = HttpParamFactory.buildUserShow(type, adId);
        String d = contentFetcher.getContent(ZhiyueUrl.userShowUrl(), params);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public VoSendSmsResult memberSendSms(int type, String phone, String send, String voiceCode) throws HttpException, DataParserException {
        // type is an int, voiceCode a string; no body gives null, whereas memberVerify returns an
        // empty meta.
        List<NameValuePair> p = HttpParamFactory.buildSndSms(type, phone, send, voiceCode);
        String d = contentFetcher.getContent(ZhiyueUrl.memberSndSmsUrl(), p);
        return d != null ? metaParser.toSendSmsResult(d) : null;
    }

    public AppStartup memberCodeLogin(String phone, String code) throws HttpException, DataParserException {
        // No body gives null here, whereas login returns an empty AppStartup.
        List<NameValuePair> p = HttpParamFactory.buildCodeLogin(phone, code);
        String d = contentFetcher.getContent(ZhiyueUrl.memberCodeLoginUrl(), p);
        return d != null ? metaParser.toAppStartup(d) : null;
    }

    public MemberVerifyMeta memberVerify(String phone, String code) throws HttpException, DataParserException {
        // The two memberVerify overloads share one endpoint; the second adds targetId.
        List<NameValuePair> p = HttpParamFactory.buildMemberVerify(phone, code);
        String d = contentFetcher.getContent(ZhiyueUrl.memberVerifyUrl(), p);
        return d != null ? metaParser.toMemberVerifyMeta(d) : new MemberVerifyMeta();
    }

    public MemberVerifyMeta memberVerify(String phone, String code, String targetId) throws HttpException, DataParserException {
        // Same endpoint and parser as the two-argument overload, with targetId added.
        List<NameValuePair> p = HttpParamFactory.buildMemberVerify(phone, code, targetId);
        String d = contentFetcher.getContent(ZhiyueUrl.memberVerifyUrl(), p);
        return d != null ? metaParser.toMemberVerifyMeta(d) : new MemberVerifyMeta();
    }

    public ActionMessage memberSetPwd(String phone, String code, String pwd) throws HttpException, DataParserException {
        // phone, code and the new password are sent to memberSndPwdUrl.
        List<NameValuePair> p = HttpParamFactory.buildMemberSetPwd(phone, code, pwd);
        String d = contentFetcher.getContent(ZhiyueUrl.memberSndPwdUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage memberChgPwd(String old, String pwd) throws HttpException, DataParserException {
        // The old and new passwords are forwarded together.
        List<NameValuePair> p = HttpParamFactory.buildMemberChgPwd(old, pwd);
        String d = contentFetcher.getContent(ZhiyueUrl.memberChgPwdUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public AppStartup memberCreate(String phone, String nick, String pwd, String code, String avatar) throws DataParserException, HttpException {
        // getSec calls FMAgent.onEvent once per request, so every account creation carries its own
        // value. The reply is parsed into an AppStartup.
        List<NameValuePair> p = HttpParamFactory.buildMemberCreate(phone, nick, pwd, code, avatar, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.memberCreateUrl(), p);
        return d != null ? metaParser.toAppStartup(d) : new AppStartup();
    }

    public ActionMessageWithToken memberBind(String phone, String nick, String pwd, String code, String targetId) throws DataParserException, HttpException {
        // getSec is added as the last builder argument, as in memberCreate.
        List<NameValuePair> p = HttpParamFactory.buildMemberBind(phone, nick, pwd, code, targetId, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.memberBindUrl(), p);

        // Parsed with toActionResultWithToken and wrapped in ActionMessageWithToken; no body gives
        // an empty one.
        return d != null ? new ActionMessageWithToken(metaParser.toActionResultWithToken(d)) : new ActionMessageWithToken();
    }

    public AppStartup memberConfirm(String nick, String password, String code, String avatar) throws DataParserException, HttpException {

        // No phone is sent here; nick, password, code and avatar go with getSec.
        List<NameValuePair> p = HttpParamFactory.buildMemberConfirm(nick, password, code, avatar, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.memberConfirmUrl(), p);
        // No body gives null rather than an empty AppStartup.
        return d != null ? metaParser.toAppStartup(d) : null;
    }

    public ActionMessage memberCheck(String code) throws DataParserException, HttpException {

        // Only the code is sent.
        List<NameValuePair> p = HttpParamFactory.buildMemberCode(code);
        String d = contentFetcher.getContent(ZhiyueUrl.memberCheckUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage memberCheckPhone(String phone) throws HttpException, DataParserException {

        // Only the phone is sent.
        List<NameValuePair> p = HttpParamFactory.buildMemberCheckPhone(phone);
        String d = contentFetcher.getContent(ZhiyueUrl.memberCheckPhoneUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage memberInfo() throws DataParserException, HttpException {

        // No parameters; the reply is wrapped like other action results.
        String d = contentFetcher.getContent(ZhiyueUrl.memberInfoUrl(), null);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public HostQueryResult getHost() throws HttpException, DataParserException {
        // No parameters; no body gives an empty HostQueryResult.
        String d = contentFetcher.getContent(ZhiyueUrl.hostQueryUrl(), null);
        return d != null ? metaParser.toHostQueryResult(d) : new HostQueryResult();

    }

    public String getHostVerify(String host) throws HttpException, DataParserException {
        // Requests the given host string directly as a Url rather than a ZhiyueUrl endpoint,
        // returning the raw body.
        return contentFetcher.getContent(new Url(host), null);
    }

    public ActionMessage userRemoveComment(String id) throws HttpException, DataParserException {
        // The comment id goes in through buildCommentId.
        List<NameValuePair> p = HttpParamFactory.buildCommentId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.userRemoveCommentUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public ActionMessage userRemoveItem(String id) throws HttpException, DataParserException {
        // The item id goes in through buildItemId.
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.userRemoveItemUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    public String userMessages(String type, String offset, String size) throws HttpException {
        // type, offset and size are forwarded; the raw JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildTypeOffsetSize(type, offset, size);
        return contentFetcher.getContent(ZhiyueUrl.userMessagesUrl(), p);
    }

    /*
     * 获取默认配置信息
     */
    public OrderDefaultsMeta getOrderDefaults() throws HttpException, DataParserException {
        String d = contentFetcher.getContent(ZhiyueUrl.orderDefaultsUrl(), null);
        // The empty fallback is built with a null argument, as are several order list types below.
        return d != null ? metaParser.toOrderDefaultsMeta(d) : new OrderDefaultsMeta(null);
    }

    /**
     * 获取商品信息列表
     */
    public OrderItemMetas getOrderItems(String offset, String size) throws HttpException, DataParserException {
        // offset and size are the only parameters.
        List<NameValuePair> p = HttpParamFactory.buildOffsetSize(offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.orderItemsUrl(), p);
        return d != null ? metaParser.toOrderItemsMetas(d) : new OrderItemMetas(null);
    }

    /**
     * 获取某用户的商品列表
     */
    public OrderItemMetas getUserOrderItems(String id, String offset, String size) throws HttpException, DataParserException {
        // Same orderItemsUrl as getOrderItems, with a user id in the parameters and articleEntry
        // sent as "".
        List<NameValuePair> p = HttpParamFactory.buildUserIdOffsetSize(id, offset, size, "");
        String d = contentFetcher.getContent(ZhiyueUrl.orderItemsUrl(), p);
        return d != null ? metaParser.toOrderItemsMetas(d) : new OrderItemMetas(null);
    }

    /**
     * 获取商品信息
     */
    public OrderItemMeta getOrderItem(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.orderItemUrl(), p);
        // Parsed with toOrderItemsMeta, the same parser orderSimpleCreate, orderSimpleUpdate and
        // orderOpenMember use.
        return d != null ? metaParser.toOrderItemsMeta(d) : new OrderItemMeta(null);
    }


    /**
     * 移除商品信息
     */
    public OrderRemoveMeta removeOrderItem(String id, String withdraw) throws HttpException, DataParserException {
        // withdraw is forwarded as a string with the item id.
        List<NameValuePair> p = HttpParamFactory.buildOrderRemove(id, withdraw);
        String d = contentFetcher.getContent(ZhiyueUrl.orderRemoveItemUrl(), p);
        return d != null ? metaParser.toOrderRemoveMeta(d) : new OrderRemoveMeta();
    }

    /**
     * 创建商家信息
     */
    public OrderItemMeta orderSimpleCreate(String name, String tel, String qq, String email, String address, String memo, String fields, String title, String desc,
            String image, String clip, String tag, String open, String close, String welcome, String products, String lat, String lng) throws HttpException, DataParserException {
        // Passes "" where orderSimpleUpdate passes orderId, so create and update share
        // buildOrderSimply and differ by that one value and the endpoint.
        List<NameValuePair> p = HttpParamFactory.buildOrderSimply(name, tel, qq, email, address, memo, fields, title, desc, "", image, clip, tag, open, close, welcome,
                products, lat, lng);
        String d = contentFetcher.getContent(ZhiyueUrl.orderSimpleUrl(), p);
        return d != null ? metaParser.toOrderItemsMeta(d) : new OrderItemMeta(null);
    }

    /**
     * 修改商家信息
     */
    public OrderItemMeta orderSimpleUpdate(String name, String tel, String qq, String email, String address, String memo, String fields, String title, String desc,
            String orderId, String image, String clip, String tag, String open, String close, String welcome, String products, String lat, String lng) throws HttpException,
            DataParserException {
        // The same builder as orderSimpleCreate, with the real orderId in the tenth position.
        List<NameValuePair> p = HttpParamFactory.buildOrderSimply(name, tel, qq, email, address, memo, fields, title, desc, orderId, image, clip, tag, open, close,
                welcome, products, lat, lng);
        String d = contentFetcher.getContent(ZhiyueUrl.orderUpdateSimpleUrl(), p);
        return d != null ? metaParser.toOrderItemsMeta(d) : new OrderItemMeta(null);
    }

    /**
     * 创建订单
     */
    public OrderOrderMeta orderPlace(String itemId, String revision, String data, String products, String amounts, String types, String codes, String payId) throws HttpException, DataParserException {
        // revision, products, amounts, types and codes are passed as strings, and getSec is added
        // as the last argument.
        List<NameValuePair> p = HttpParamFactory.buildItemPlaceData(itemId, revision, data, products, amounts, types, codes, payId, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.orderPlaceUrl(), p);
        return d != null ? metaParser.toOrderOrderMeta(d) : new OrderOrderMeta();
    }

    /**
     * 确认订单
     */
    public OrderOrderMeta orderConfirm(String id) throws HttpException, DataParserException {
        // The order id is sent with getSec through buildOrderIdSec; orderFinish builds the same
        // pair.
        List<NameValuePair> p = HttpParamFactory.buildOrderIdSec(id, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.orderConfirmUrl(), p);
        return d != null ? metaParser.toOrderOrderMeta(d) : new OrderOrderMeta();
    }

    /**
     * 完成订单
     */
    public ActionMessage orderFinish(String id) throws HttpException, DataParserException {
        // Same id-and-sec parameters as orderConfirm, sent to the finish endpoint.
        List<NameValuePair> p = HttpParamFactory.buildOrderIdSec(id, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.orderFinishUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 提交订单
     */
    public ActionMessage orderPost(String order) throws HttpException, DataParserException {
        // The order goes in through buildOrderId; postOrder below sends item data to this same
        // endpoint.
        List<NameValuePair> p = HttpParamFactory.buildOrderId(order);
        String d = contentFetcher.getContent(ZhiyueUrl.orderPostUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取订单信息
     */
    public OrderOrderMeta getOrderOrder(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildOrderId(id);
        // No body gives an empty OrderOrderMeta.
        String d = contentFetcher.getContent(ZhiyueUrl.orderOrderUrl(), p);
        return d != null ? metaParser.toOrderOrderMeta(d) : new OrderOrderMeta();
    }

    /**
     * 获取订单列表
     */
    public OrderOrderMetas getOrderOrders(String type, String status, String offset, String size) throws HttpException, DataParserException {
        // type, status, offset and size are forwarded; no body gives an OrderOrderMetas built with
        // null.
        List<NameValuePair> p = HttpParamFactory.buildTypeStatusOffsetSize(type, status, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.orderOrdersUrl(), p);
        return d != null ? metaParser.toOrderOrderMetas(d) : new OrderOrderMetas(null);
    }

    /**
     * 团购订单
     */
    public OrderOrderMetas orderGroupOrders(String id, String status) throws HttpException, DataParserException {
        // The order id and status are forwarded; the reply has the same list shape as
        // getOrderOrders.
        List<NameValuePair> p = HttpParamFactory.buildOrderIdStatus(id, status);
        String d = contentFetcher.getContent(ZhiyueUrl.orderGroupOrdersUrl(), p);
        return d != null ? metaParser.toOrderOrderMetas(d) : new OrderOrderMetas(null);
    }

    /**
     * 发布商家信息
     */
    public ActionMessage postOrder(String id, String clip, String note) throws HttpException, DataParserException {
        // Shares orderPostUrl with orderPost but sends the item id, clip and note.
        List<NameValuePair> p = HttpParamFactory.buildItemPostData(id, clip, note);
        String d = contentFetcher.getContent(ZhiyueUrl.orderPostUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 创建商品
     */
    public OrderProductMeta createOrderProduct(String id, String itemId, String image, String name, String desc, String price, String regularPrice, int stock, int type,
            String groupPrice, int groupMaxAmount, int groupMinAmount, int groupLimit, String groupStart, String groupClose, String groupNotice, int deliveryTime,
            String deliveryArea, int overrideShop) throws HttpException, DataParserException {
        // Nineteen values are forwarded in order. stock, type, the group amounts and limit,
        // deliveryTime and overrideShop are ints; prices and times are strings.
        List<NameValuePair> p = HttpParamFactory.buildCreateProduct(id, itemId, image, name, desc, price, regularPrice, stock, type, groupPrice, groupMaxAmount, groupMinAmount,
                groupLimit, groupStart, groupClose, groupNotice, deliveryTime, deliveryArea, overrideShop);
        String d = contentFetcher.getContent(ZhiyueUrl.orderCreateProductUrl(), p);
        // The reply goes through transToOrderProductMeta, so the result is never null.
        return transToOrderProductMeta(d);
    }


    /**
     * Turns a body into an OrderProductMeta and refreshes its client-side start and end times.
     * Then it does the same for each related product one level down; relations nested deeper are
     * not visited.
     */
    private OrderProductMeta transToOrderProductMeta(String d) throws DataParserException {
        OrderProductMeta orderProductMeta;
        if (d != null)
            orderProductMeta = metaParser.toOrderProductMeta(d);
        else
            orderProductMeta = new OrderProductMeta();
        // The refresh runs on both parsed and empty metas, so it happens whether or not a body
        // arrived.
        orderProductMeta.reFreshClientStartTime();
        orderProductMeta.reFreshClientEndTime();
        // The guard skips both a null list and an empty one.
        if (orderProductMeta.getRelatedProducts() != null && orderProductMeta.getRelatedProducts().size() > 0) {
            for (OrderProductMeta meta : orderProductMeta.getRelatedProducts()) {
                meta.reFreshClientStartTime();
                meta.reFreshClientEndTime();
            }
        }
        // Never null: a missing body still yields a refreshed empty meta.
        return orderProductMeta;
    }

    /**
     * Unlike transToOrderProductMeta, a missing body gives null here, and the loops are skipped.
     */
    private OrderProductMetas transToOrderProductMetas(String d) throws DataParserException {
        OrderProductMetas orderProductMetas;
        if (d != null)
            orderProductMetas = metaParser.toOrderProductMetas(d);
        else
            orderProductMetas = null;
        // Keeps a null metas object or a null item list away from the loop.
        List<OrderProductMeta> listItem = orderProductMetas != null ? orderProductMetas.getItems() : null;
        // Each listed product and each of its direct related products gets its client times
        // refreshed.
        if (listItem != null && listItem.size() > 0) {
            for (OrderProductMeta itemMeta : listItem) {
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
                if (itemMeta.getRelatedProducts() != null && itemMeta.getRelatedProducts().size()>0){
                    for (OrderProductMeta meta : itemMeta.getRelatedProducts()) {
                        meta.reFreshClientStartTime();
                        meta.reFreshClientEndTime();
                    }
                }
            }
        }
        // May be null, so productList callers must check.
        return orderProductMetas;
    }

    /**
     * 移除商品
     */
    public ActionMessage productRemove(String id) throws HttpException, DataParserException {
        // Single and batch removal share productRemoveUrl and differ only by builder:
        // buildProductId here, buildProductRemove in productBatchRemove.
        List<NameValuePair> p = HttpParamFactory.buildProductId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.productRemoveUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 批量移除商品
     */
    public ActionMessage productBatchRemove(String id) throws HttpException, DataParserException {
        // The id string goes through buildProductRemove; same endpoint as productRemove.
        List<NameValuePair> p = HttpParamFactory.buildProductRemove(id);
        String d = contentFetcher.getContent(ZhiyueUrl.productRemoveUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 商品置顶
     */
    public ActionMessage productPin(String id, boolean set) throws HttpException, DataParserException {
        // true is sent as "1" and false as "0".
        List<NameValuePair> p = HttpParamFactory.buildProductPin(id, set ? "1" : "0");
        String d = contentFetcher.getContent(ZhiyueUrl.productPinUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 批量商品置顶
     */
    public ActionMessage productBatchPin(String id, boolean set) throws HttpException, DataParserException {
        // Same conversion: true gives "1" and false gives "0".
        List<NameValuePair> p = HttpParamFactory.buildProductPin(id, set ? "1" : "0");
        String d = contentFetcher.getContent(ZhiyueUrl.productPinUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }


    /**
     * 商品列表批量上下线
     */
    public ActionMessage productBatchOnline(String id, boolean set) throws HttpException, DataParserException {
        // The online flag is converted the same way, "1" for true, and sent through
        // buildProductOffline to productOnlineUrl.
        List<NameValuePair> p = HttpParamFactory.buildProductOffline(id, set ? "1" : "0");
        String d = contentFetcher.getContent(ZhiyueUrl.productOnlineUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取商品列表
     */
    public OrderProductMetas productList(String userId, String itemId, boolean deleted, String offset, String size, String order, String asc, String type, String status)
            throws HttpException, DataParserException {
        // Nine filters are forwarded, with deleted kept as a boolean.
        List<NameValuePair> p = HttpParamFactory.buildItemIdDeletedOffsetSize(userId, itemId, deleted, offset, size, order, asc, type, status);
        String d = contentFetcher.getContent(ZhiyueUrl.productListUrl(), p);
        // Normalized by transToOrderProductMetas, so the result may be null.
        return transToOrderProductMetas(d);
    }

    /**
     * 获取产品的栏目列表
     */
    public ProductListClipsMeta productListClips(String id, boolean isGroup) throws HttpException, DataParserException {
        // isGroup is forwarded as a boolean with the product id.
        List<NameValuePair> p = HttpParamFactory.buildProductIdAll(id, isGroup);
        String d = contentFetcher.getContent(ZhiyueUrl.productListClipsUrl(), p);
        // No body gives null.
        return d != null ? metaParser.toProductListClipsMeta(d) : null;
    }

    /**
     * 将商品应用到栏目
     */
    public ActionMessage productApplyClip(String id, String clip) throws HttpException, DataParserException {
        // The product id and clip id are forwarded together.
        List<NameValuePair> p = HttpParamFactory.buildProductIdClipId(id, clip);
        String d = contentFetcher.getContent(ZhiyueUrl.productApplyClipUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取商品的栏目列表
     */
    public List<ClipMeta> loadProductClips() throws HttpException, DataParserException {
        // Product clips reuse toAppColumns, so they share ClipMeta with the app columns.
        String d = contentFetcher.getContent(ZhiyueUrl.productClipsUrl(), null);
        return d != null ? metaParser.toAppColumns(d) : new ArrayList<ClipMeta>(0);
    }

    /**
     * 商品信息
     */
    public OrderProductMeta productInfo(String id) throws HttpException, DataParserException {
        // The product id goes through buildProductIdShop.
        List<NameValuePair> p = HttpParamFactory.buildProductIdShop(id);
        String d = contentFetcher.getContent(ZhiyueUrl.productInfoUrl(), p);
        // Normalized by transToOrderProductMeta, so the result is never null.
        return transToOrderProductMeta(d);
    }



    /**
     * 获取商品承诺
     */
    public Map<String, String> getCommitmentInfo(String commitment) throws HttpException, DataParserException {
        // The commitment string is forwarded.
        List<NameValuePair> p = HttpParamFactory.buildGetCommitmentInfo(commitment);
        String d = contentFetcher.getContent(ZhiyueUrl.getCommitmentInfoUrl(), p);
        // No body gives an empty HashMap.
        return d != null ? metaParser.toMap(d) : new HashMap<String, String>();
    }

    /**
     * 获取分享信息
     */
    public ShareInfoMeta getShareInfo(String id) throws HttpException, DataParserException {
        // Only the id is sent; no body gives an empty ShareInfoMeta.
        List<NameValuePair> p = HttpParamFactory.buildGetShareInfo(id);
        String d = contentFetcher.getContent(ZhiyueUrl.getShareInfoUrl(), p);
        return d != null ? metaParser.toShareInfoMeta(d) : new ShareInfoMeta();
    }

    /**
     * 商品请求通知
     */
    public ActionMessage productRequestNotice(String id, int action) throws HttpException, DataParserException {
        // action is forwarded as an int with the product id.
        List<NameValuePair> p = HttpParamFactory.buildProductIdAction(id, action);
        String d = contentFetcher.getContent(ZhiyueUrl.productRequestNoticeUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 商品接收通知
     */
    public ActionMessage productReceiveNotice(String id) throws HttpException, DataParserException {
        // Only the product id is sent.
        List<NameValuePair> p = HttpParamFactory.buildProductId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.productReceiveNoticeUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }



    /**
     * 获取默认联系人
     */
    public Contact contactGet() throws HttpException, DataParserException {
        // Passes an empty list rather than null as parameters; no body gives an empty Contact.
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        String d = contentFetcher.getContent(ZhiyueUrl.userContactUrl(), p);
        return d != null ? metaParser.toContact(d) : new Contact();
    }

    /** 获取联系人信息的原始数据 */
    public String contactGetRaw() throws HttpException {
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        // Same request as contactGet, returned unparsed.
        return contentFetcher.getContent(ZhiyueUrl.userContactUrl(), p);
    }

    /**
     * 保存联系人
     */
    public Contact contactUpdate(String name, String address, String phone) throws HttpException, DataParserException {
        // The saved contact is parsed from the reply; no body gives an empty Contact.
        List<NameValuePair> p = HttpParamFactory.buildCreateContact(name, address, phone);
        String d = contentFetcher.getContent(ZhiyueUrl.userSaveContactUrl(), p);
        return d != null ? metaParser.toContact(d) : new Contact();
    }


    /**
     * 获取商家列表
     */
    public OrderItemMetas getShopItems(String clip, String tag, String offset, String size) throws HttpException, DataParserException {
        // Same clip, tag, offset and size builder as getCouponClip; no body gives an empty
        // OrderItemMetas.
        List<NameValuePair> p = HttpParamFactory.buildClipTagOffsetSize(clip, tag, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.orderShopsUrl(), p);
        return d != null ? metaParser.toOrderItemsMetas(d) : new OrderItemMetas();
    }


    /**
     * 收藏商品
     */
    public ActionMessage orderLike(String id) throws HttpException, DataParserException {
        // Liking and unliking send the same item-id parameter and differ only by endpoint.
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.orderLikeUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 取消收藏商品
     */
    public ActionMessage orderUnlike(String id) throws HttpException, DataParserException {
        // Item id only, sent to the unlike endpoint.
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.orderUnlikeUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取收藏的商品列表
     */
    public OrderItemMetas orderLiked(String offset, String size) throws HttpException, DataParserException {
        // offset and size are forwarded; no body gives an empty list object.
        List<NameValuePair> p = HttpParamFactory.buildOffsetSize(offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.orderLikedUrl(), p);
        return d != null ? metaParser.toOrderItemsMetas(d) : new OrderItemMetas();
    }

    /**
     * 检查收藏商品状态
     */
    public Map<String, String> orderStatus(List<String> ids) throws HttpException, DataParserException {
        // The list is handed to buildIdList as it is, whereas orderMemberStatus first joins its
        // ids into one string.
        List<NameValuePair> p = HttpParamFactory.buildIdList(ids);
        String d = contentFetcher.getContent(ZhiyueUrl.orderStatusUrl(), p);
        // No body gives an empty TreeMap.
        return d != null ? metaParser.toMap(d) : new TreeMap<String, String>();
    }

    /**
     * 开通会员
     */
    public OrderItemMeta orderOpenMember(String id, String intro) throws HttpException, DataParserException {
        // intro is sent with the item id; the reply is parsed as a single item.
        List<NameValuePair> p = HttpParamFactory.buildItemIntro(id, intro);
        String d = contentFetcher.getContent(ZhiyueUrl.orderOpenMemberUrl(), p);
        return d != null ? metaParser.toOrderItemsMeta(d) : new OrderItemMeta();
    }

    /**
     * 加入会员
     */
    public ActionMessage orderJoinMember(String id) throws HttpException, DataParserException {
        // Joining and leaving send the same item-id parameter to different endpoints.
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.orderJoinMemberUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 退出会员
     */
    public ActionMessage orderRemoveMember(String id) throws HttpException, DataParserException {
        // Item id only, sent to the remove-member endpoint.
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.orderRemoveMemberUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 会员列表
     */
    public OrderMemberMetas orderMembers(String id, String offset) throws HttpException, DataParserException {
        // The item id and offset are forwarded; no body gives an OrderMemberMetas built with null.
        List<NameValuePair> p = HttpParamFactory.buildItemIdOffset(id, offset);
        String d = contentFetcher.getContent(ZhiyueUrl.orderMembersUrl(), p);
        return d != null ? metaParser.toOrderMemberMetas(d) : new OrderMemberMetas(null);
    }

    /**
     * 短信校验
     */
    public VoSendSmsResult smsCheck(String tel) throws HttpException, DataParserException {
        // The phone goes through buildPhone.
        List<NameValuePair> p = HttpParamFactory.buildPhone(tel);
        String d = contentFetcher.getContent(ZhiyueUrl.smsCheckUrl(), p);
        // No body gives null.
        return d != null ? metaParser.toSendSmsResult(d) : null;
    }

    /**
     * 检查会员状态，id以";"连接
     */
    public Map<String, String> orderMemberStatus(List<String> ids) throws HttpException, DataParserException {
        // The ids are joined with ";" before sending, so ["a","b","c"] becomes "a;b;c".
        String idsStr = StringUtils.join(ids, ";");
        List<NameValuePair> p = HttpParamFactory.buildIds(idsStr);
        String d = contentFetcher.getContent(ZhiyueUrl.orderMemberStatusUrl(), p);
        return d != null ? metaParser.toMap(d) : new TreeMap<String, String>();
    }


    /**
     * 我的会员
     */
    public String myMember(String offset, String size) throws HttpException {
        // offset and size are forwarded; the raw JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildOffsetSize(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.myMembersUrl(), p);
    }

    /**
     * 会员群发通知
     */
    public ActionMessage memberGroupNotice(String message, String id) throws HttpException, DataParserException {
        // The message text and item id go through buildTextItemId to orderMessageUrl.
        List<NameValuePair> p = HttpParamFactory.buildTextItemId(message, id);
        String d = contentFetcher.getContent(ZhiyueUrl.orderMessageUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 申请退款
     */
    public ActionMessage refundApply(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildOrderId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.refundApplyUrl(), p);
        // No body gives an ActionMessage carrying CONTENT_NULL_ERROR_CODE (-1) rather than an
        // empty one, so the missing reply shows in the result.
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 确认退款
     */
    public ActionMessage refundConfirm(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildOrderId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.refundConfirmUrl(), p);
        // Same -1 fallback as refundApply.
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 拒绝退款
     */
    public ActionMessage refundDeny(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildOrderId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.refundDenyUrl(), p);
        // Same -1 fallback as refundApply.
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 申诉退款
     */
    public ActionMessage refundComplain(String id, String note) throws HttpException, DataParserException {
        // The note is sent with the order id through buildRefundComplain.
        List<NameValuePair> p = HttpParamFactory.buildRefundComplain(id, note);
        String d = contentFetcher.getContent(ZhiyueUrl.refundComplainUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 取消订单
     */
    public ActionMessage orderCancel(String id, String reason, String details) throws HttpException, DataParserException {
        // reason and details are forwarded with the id; the same -1 fallback applies.
        List<NameValuePair> p = HttpParamFactory.buildOrderCancle(id, reason, details);
        String d = contentFetcher.getContent(ZhiyueUrl.orderCancelUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }


    /**
     * 添加产品评论
     */
    public ActionMessage addReview(String product_id, String order, String comment, String images, int rating) throws HttpException, DataParserException {
        // rating is an int; images is one string.
        List<NameValuePair> p = HttpParamFactory.buildAddReview(product_id, order, comment, images, rating);
        String d = contentFetcher.getContent(ZhiyueUrl.addReview(), p);
        // Uses the -1 fallback like the refund calls.
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 删除评论
     */
    public ActionMessage removeReview(String product_id, String reviewId) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildRemoveReview(product_id, reviewId);
        String d = contentFetcher.getContent(ZhiyueUrl.removeReview(), p);
        // The product id and review id are forwarded; the -1 fallback applies.
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 获取取消原因
     */
    public List<String> getCancelReasons() throws HttpException, DataParserException {
        // No parameters; the reply is read as a string list by toStringArray, and no body gives an
        // empty list.
        String d = contentFetcher.getContent(ZhiyueUrl.getCancelReasons(), null);
        return d != null ? metaParser.toStringArray(d) : new ArrayList<String>();
    }

    /**
     * 获取评论列表
     */
    public ProductReviewMetas getReviews(String id, String offset, boolean isProductId) throws HttpException, DataParserException {
        // isProductId is forwarded to buildGetReview beside the id and offset; no body gives a
        // ProductReviewMetas built with null.
        List<NameValuePair> p = HttpParamFactory.buildGetReview(id, offset, isProductId);
        String d = contentFetcher.getContent(ZhiyueUrl.getReviews(), p);
        return d != null ? metaParser.toProductReviews(d) : new ProductReviewMetas(null);
    }

    /**
     * 显示银行账号
     */
    public AccountInfoMeta accountInfo(String owner) throws HttpException, DataParserException {
        // The owner goes in as an item id through buildItemId.
        List<NameValuePair> p = HttpParamFactory.buildItemId(owner);
        String d = contentFetcher.getContent(ZhiyueUrl.accountInfoUrl(), p);
        // No body gives null.
        return d != null ? metaParser.toAccountInfoMeta(d) : null;
    }

    /**
     * 设置银行账号
     */
    public AccountInfoMeta accountSet(String owner, String bankCard, String ownerName, String bankName, String subBankName, String verifyCode) throws HttpException,
            DataParserException {
        // The card, holder name, bank, branch and verify code are sent together; the reply has the
        // same AccountInfoMeta shape as accountInfo.
        List<NameValuePair> p = HttpParamFactory.buildAccountSet(owner, bankCard, ownerName, bankName, subBankName, verifyCode);
        String d = contentFetcher.getContent(ZhiyueUrl.accountSetUrl(), p);
        return d != null ? metaParser.toAccountInfoMeta(d) : null;
    }

    /**
     * 发送短信验证码
     */
    public VoSendSmsResult accountSms() throws HttpException, DataParserException {
        // 此处不需要参数
        String d = contentFetcher.getContent(ZhiyueUrl.accountSmsUrl(), null);
        // No body gives null.
        return d != null ? metaParser.toSendSmsResult(d) : null;
    }

    /**
     * 提现申请
     */
    public AccountInfoMeta withdrawApply(String owner, Float bill, String vcode) throws HttpException, DataParserException {
        // bill is a boxed Float passed on to the builder; the reply is parsed as an
        // AccountInfoMeta.
        List<NameValuePair> p = HttpParamFactory.buildWithdrawApply(owner, bill, vcode);
        String d = contentFetcher.getContent(ZhiyueUrl.withdrawApplyUrl(), p);
        return d != null ? metaParser.toAccountInfoMeta(d) : null;
    }

    /**
     * 提现列表
     */
    public OrderWithdrawMetas withdrawList(String owner, int state, String offset, String size) throws HttpException, DataParserException {
        // state is an int; no body gives null.
        List<NameValuePair> p = HttpParamFactory.buildItemIdStatusOffsetSize(owner, state, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.withdrawListUrl(), p);
        return d != null ? metaParser.toOrderWithdrawMetas(d) : null;
    }

    /**
     * 银行信息列表
     */
    public List<BankInfoMeta> withdrawBanks() throws HttpException, DataParserException {
        // No parameters; no body gives an empty bank list.
        String d = contentFetcher.getContent(ZhiyueUrl.withdrawBanksUrl(), null);
        return d != null ? metaParser.toWithdrawBanks(d) : new ArrayList<BankInfoMeta>();
    }

    /**
     * 是否设置在线支付
     */
    public ActionMessage orderSetOnlinePay(String owner, boolean action) throws HttpException, DataParserException {
        // action is a boolean handed to buildItemIdEnable; the cash-pay setter builds the same
        // parameters.
        List<NameValuePair> p = HttpParamFactory.buildItemIdEnable(owner, action);
        String d = contentFetcher.getContent(ZhiyueUrl.orderSetOnlinePayUrl(), p);
        // Same -1 fallback as the refund calls.
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 是否设置线下支付
     */
    public ActionMessage orderSetCashPay(String owner, boolean action) throws HttpException, DataParserException {
        // Same parameters as orderSetOnlinePay, sent to the cash-pay endpoint.
        List<NameValuePair> p = HttpParamFactory.buildItemIdEnable(owner, action);
        String d = contentFetcher.getContent(ZhiyueUrl.orderSetCashPayUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }


    /**
     * 抢订阅
     */
    public VoActionResult grabSubscribe(String id) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.grabSubscribeUrl(), p);
        // Returns the VoActionResult directly, without the ActionMessage wrapper.
        return metaParser.toActionResult(d);
    }

    /**
     * 获取折扣
     */
    public DiscountMeta orderGetDiscount(String productId, String code, int amount) throws HttpException, DataParserException {
        // amount is an int, sent with the product id and code.
        List<NameValuePair> p = HttpParamFactory.buildProductIdCodeAmount(productId, code, amount);
        String d = contentFetcher.getContent(ZhiyueUrl.orderGetDiscountUrl(), p);
        return d != null ? metaParser.toDiscountMeta(d) : null;
    }

    /**
     * 获取分享状态
     */
    public ShareStatMeta orderGetShareStat(String id) throws HttpException, DataParserException {
        // Only the product id is sent; no body gives null.
        List<NameValuePair> p = HttpParamFactory.buildProductId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.orderGetShareStatUrl(), p);
        return d != null ? metaParser.toShareStatMeta(d) : null;
    }



    /**
     * 获取Sp分类
     */
    public String getSpCats() throws HttpException {
        // Passes an empty parameter list; the raw category JSON is returned.
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        return contentFetcher.getContent(ZhiyueUrl.spCatsUrl(), p);
    }

    /**
     * 获取sp列表
     */
    public String getSpList(String nodeId, String offset, String size) throws HttpException {
        // The node id, offset and size are forwarded.
        List<NameValuePair> p = HttpParamFactory.buildIdOffsetSize(nodeId, offset, size);
        return contentFetcher.getContent(ZhiyueUrl.spListUrl(), p);
    }

    /**
     * Sp点赞
     */
    public ActionMessage spLike(String spId) throws HttpException, DataParserException {
        // Liking and unliking send the same id parameter and differ only by endpoint.
        List<NameValuePair> p = HttpParamFactory.buildId(spId);
        String d = contentFetcher.getContent(ZhiyueUrl.spLikeUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * Sp取消赞
     */
    public ActionMessage spUnlike(String spId) throws HttpException, DataParserException {
        // Id only, sent to the unlike endpoint.
        List<NameValuePair> p = HttpParamFactory.buildId(spId);
        String d = contentFetcher.getContent(ZhiyueUrl.spUnlikeUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取自己的赞Sp列表
     */
    public String getSpLikeList(String offset, String size) throws HttpException {
        // offset and size are forwarded; the raw JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildOffsetSize(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.spLikedUrl(), p);
    }

    /**
     * 获取Sp的赞状态
     */
    public String getSpLikeStatus(List<String> spIds) throws HttpException {
        // The list goes through buildIdList; the raw status JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildIdList(spIds);
        return contentFetcher.getContent(ZhiyueUrl.spStatusUrl(), p);
    }

    /**
     * 获取地区列表
     */
    public PortalRegions getPortalRegions(String appId, String deviceId, String lbs, String offset, String size) throws HttpException, DataParserException {
        // appId, deviceId, lbs, offset and size are forwarded; no body gives an empty
        // PortalRegions.
        List<NameValuePair> p = HttpParamFactory.buildAppIdOffsetSize(appId, deviceId, lbs, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.portalRegionsUrl(), p);
        return d != null ? metaParser.toPortalRegions(d) : new PortalRegions();
    }

    /**
     * 搜索地区列表
     */
    public PortalRegions searchPortalRegions(String key, String appId, String deviceId, String lbs, String offset, String size) throws HttpException, DataParserException {
        // Search uses the domain search endpoint but shares the PortalRegions result type with
        // getPortalRegions.
        List<NameValuePair> p = HttpParamFactory.buildSearchRegion(key, appId, deviceId, lbs, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.portalSearchRegionDomainUrl(), p);
        return d != null ? metaParser.toPortalRegions(d) : new PortalRegions();
    }

    /**
     * 选择地区
     */
    public PortalRegion portalSetRegion(String region) throws HttpException, DataParserException {
        // Only the region is sent; no body gives an empty PortalRegion.
        List<NameValuePair> p = HttpParamFactory.buildRegion(region);
        String d = contentFetcher.getContent(ZhiyueUrl.portalSetRegionUrl(), p);
        return d != null ? metaParser.toPortalRegion(d) : new PortalRegion();
    }

    /**
     * 门户启动APP
     */
    public PortalStartup portalStartup(String appId) throws HttpException, DataParserException {
        // Only the app id is sent; no body gives an empty PortalStartup.
        List<NameValuePair> p = HttpParamFactory.buildPortalStartup(appId);
        String d = contentFetcher.getContent(ZhiyueUrl.portalStartupUrl(), p);
        return d != null ? metaParser.toPortalStartup(d) : new PortalStartup();
    }


    /**
     * Parses a coupon or makes an empty one.
     */
    private CouponItemMeta transToCouponItemMeta(String d) throws DataParserException {
        CouponItemMeta meta;
        if (d != null)
            meta = metaParser.toCouponItemMeta(d);
        else
            meta = new CouponItemMeta();
        // The client start and end times are refreshed on either result, so this helper never
        // returns null.
        meta.reFreshClientStartTime();
        meta.reFreshClientEndTime();
        return meta;
    }
    /**
     * A null body becomes a CouponItemMetas built with null.
     */
    private CouponItemMetas transToCouponItemMetas(String d) throws DataParserException {
        CouponItemMetas couponItemMetas;
        if (d != null)
            couponItemMetas = metaParser.toCouponItemMetas(d);
        else
            couponItemMetas = new CouponItemMetas(null);
        // Each listed coupon has its times refreshed; the guard handles a null or empty list.
        List<CouponItemMeta> listItem = couponItemMetas.getItems();
        if (listItem != null && listItem.size() > 0) {
            for (CouponItemMeta itemMeta : listItem) {
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
            }
        }

        return couponItemMetas;
    }
    /**
     * Same normalization for clip coupon lists, whose items are also CouponItemMeta.
     */
    private CouponClipMetas transToCouponClipMetas(String d) throws DataParserException {
        CouponClipMetas couponClipMetas;
        if (d != null)
            couponClipMetas = metaParser.toCouponClipMetas(d);
        else
            couponClipMetas = new CouponClipMetas(null);
        List<CouponItemMeta> listItem = couponClipMetas.getItems();
        if (listItem != null && listItem.size() > 0) {
            for (CouponItemMeta itemMeta : listItem) {
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
            }
        }
        return couponClipMetas;
    }
    /**
     * 创建优惠券
     */
    public CouponItemMeta createCoupon(String shopItemId, String title, String icon, String quota, String startTime, String endTime, int maxQty, String validTime)
            throws HttpException, DataParserException {
        // maxQty is an int; validTime is sent only on create, since updateCoupon has no such
        // argument.
        List<NameValuePair> p = HttpParamFactory.buildCreateCoupon(shopItemId, title, icon, quota, startTime, endTime, maxQty, validTime);
        String d = contentFetcher.getContent(ZhiyueUrl.couponAddUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 编辑优惠券
     */
    public CouponItemMeta updateCoupon(String id, String title, String icon, String quota, String startTime, String endTime, int maxQty) throws HttpException, DataParserException {
        // The coupon id replaces the shop item id, and no valid time is sent; the reply goes
        // through the same normalization.
        List<NameValuePair> p = HttpParamFactory.buildUpdateCoupon(id, title, icon, quota, startTime, endTime, maxQty);
        String d = contentFetcher.getContent(ZhiyueUrl.couponEditUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 移除优惠券
     */
    public ActionMessage removeCoupon(String itemId) throws HttpException, DataParserException {
        // The coupon id goes through buildCouponId.
        List<NameValuePair> p = HttpParamFactory.buildCouponId(itemId);
        String d = contentFetcher.getContent(ZhiyueUrl.couponRemoveUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 获取某个商家的优惠券列表
     */
    public CouponItemMetas getCouponItems(String itemId, int status) throws HttpException, DataParserException {
        // status is an int; the list is normalized by transToCouponItemMetas.
        List<NameValuePair> p = HttpParamFactory.buildItemIdStatus(itemId, status);
        String d = contentFetcher.getContent(ZhiyueUrl.couponShopUrl(), p);
        return transToCouponItemMetas(d);
    }

    /**
     * 获取领取该优惠券的用户
     */
    public CouponItemMetas getCouponUsers(String itemId, String offset, String size) throws HttpException, DataParserException {
        // offset and size page through the coupon's users; the list is normalized the same way.
        List<NameValuePair> p = HttpParamFactory.buildCouponIdOffsetSize(itemId, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.couponUsersUrl(), p);
        return transToCouponItemMetas(d);
    }

    /**
     * 我的优惠券
     */
    public String getCouponMy(int status, String offset) throws HttpException {
        // status is an int; the raw JSON is returned.
        List<NameValuePair> p = HttpParamFactory.buildStatusOffset(status, offset);
        return contentFetcher.getContent(ZhiyueUrl.couponMyUrl(), p);
    }

    /**
     * 领取优惠券
     */
    public CouponItemMeta getCouponForCustomer(String itemId, String lat, String lng) throws HttpException, DataParserException {
        // lat and lng are sent with getSec; the result is normalized and never null.
        List<NameValuePair> p = HttpParamFactory.buildGetCoupon(itemId, lat, lng, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.couponGetUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 从我的优惠券列表中移除
     */
    public CouponItemMeta removeCouponForCustomer(String id) throws HttpException, DataParserException {
        // buildNum carries the id; previewCoupon sends a code through the same builder.
        List<NameValuePair> p = HttpParamFactory.buildNum(id);
        String d = contentFetcher.getContent(ZhiyueUrl.couponRemoveInstUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 预览优惠券
     */
    public CouponItemMeta previewCoupon(String code) throws HttpException, DataParserException {
        // The code goes through buildNum to couponInstUrl.
        List<NameValuePair> p = HttpParamFactory.buildNum(code);
        String d = contentFetcher.getContent(ZhiyueUrl.couponInstUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 预览订单
     */
    public OrderOrderMeta previewOrder(String code) throws HttpException, DataParserException {
        // The code is sent with getSec to orderUseUrl; verifyCoupon builds the same pair for
        // couponUseUrl.
        List<NameValuePair> p = HttpParamFactory.buildNumSec(code, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.orderUseUrl(), p);
        return d != null ? metaParser.toOrderOrderMeta(d) : new OrderOrderMeta();
    }

    /**
     * 获取Sp商家信息
     */
    public SpItem getSpShopInfo(String id) throws HttpException, DataParserException {
        // Only the id is sent; no body gives an empty SpItem.
        List<NameValuePair> p = HttpParamFactory.buildSpInfo(id);
        String d = contentFetcher.getContent(ZhiyueUrl.spInfoUrl(), p);
        return d != null ? metaParser.toSpItem(d) : new SpItem();
    }

    /**
     * 使用优惠券
     */
    public CouponItemMeta verifyCoupon(String code) throws HttpException, DataParserException {
        // Same code-and-sec parameters as previewOrder, sent to the coupon-use endpoint.
        List<NameValuePair> p = HttpParamFactory.buildNumSec(code, getSec());
        String d = contentFetcher.getContent(ZhiyueUrl.couponUseUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 栏目优惠券列表
     */
    public CouponClipMetas getCouponClip(String clip, String tag, String offset, String size) throws HttpException, DataParserException {
        // Normalized by transToCouponClipMetas, so the result is never null.
        List<NameValuePair> p = HttpParamFactory.buildClipTagOffsetSize(clip, tag, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.couponClipUrl(), p);
        return transToCouponClipMetas(d);
    }

    /**
     * 获得优惠券的详细信息
     */
    public CouponItemMeta getCouponInfo(String id) throws HttpException, DataParserException {
        // Only the id is sent; the coupon is normalized.
        List<NameValuePair> p = HttpParamFactory.buildId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.couponInfoUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 优惠券参数调整
     */
    public CouponItemMeta updateCouponParam(String id, String param, String value) throws HttpException, DataParserException {
        // param and value are both strings, forwarded with the coupon id.
        List<NameValuePair> p = HttpParamFactory.buildUpdateCouponParam(id, param, value);
        String d = contentFetcher.getContent(ZhiyueUrl.couponUpdateParamUrl(), p);
        return transToCouponItemMeta(d);
    }

    /**
     * 获取七牛上传信息
     */
    public QiniuMeta getQiniuInfo() throws HttpException, DataParserException {
        // Passes an empty raw ArrayList; no body gives an empty QiniuMeta.
        String d = contentFetcher.getContent(ZhiyueUrl.uploadQiniuUrl(), new ArrayList());
        return d != null ? metaParser.toQiniuMeta(d) : new QiniuMeta();
    }

    /**
     * 图片旋转
     */
    public ActionMessage uploadRotate(String id, String angle, String newId) throws HttpException, DataParserException {
        // id, angle and newId are forwarded as strings.
        List<NameValuePair> p = HttpParamFactory.buildRotate(id, angle, newId);
        String d = contentFetcher.getContent(ZhiyueUrl.uploadRotateUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    /**
     * 积分规则
     */
    public String getScoreRules() throws HttpException {
        // Passes an empty raw ArrayList; the raw rules JSON is returned.
        String d = contentFetcher.getContent(ZhiyueUrl.scoreRulesUrl(), new ArrayList());
        return d;
    }

    /**
     * 广告获取
     */
    public AdItemMetas getAd() throws HttpException, DataParserException {
        // Passes an empty raw ArrayList; no body gives an empty AdItemMetas.
        String d = contentFetcher.getContent(ZhiyueUrl.adUrl(), new ArrayList());
        return d != null ? metaParser.toAdItemMetas(d) : new AdItemMetas();
    }

    /**
     * Get issue
     */
    public ArticleIssue getIssue(String id) throws HttpException, DataParserException {
        // The id goes through buildItemId; no body gives an empty ArticleIssue.
        List<NameValuePair> p = HttpParamFactory.buildItemId(id);
        String d = contentFetcher.getContent(ZhiyueUrl.issueUrl(), p);
        return d != null ? metaParser.toArticleIssue(d) : new ArticleIssue();
    }

    /**
     * 支付：获取第三方支付参数
     */
    public OrderPayParams getPayParams(String orderId, String payMethodId, String orderType) throws HttpException, DataParserException {
        // orderType is a string; no body gives an empty OrderPayParams.
        List<NameValuePair> p = HttpParamFactory.buildOrderPayMethod(orderId, payMethodId, orderType);
        String d = contentFetcher.getContent(ZhiyueUrl.orderGetPayParamsUrl(), p);
        return d != null ? metaParser.toOrderPayParams(d) : new OrderPayParams();
    }

    /**
     * 支付：上报支付结果
     */
    public ActionMessage orderPayResult(String orderId, String payMethodId, String orderType) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildOrderPayMethodResult(orderId, payMethodId, orderType);
        String d = contentFetcher.getContent(ZhiyueUrl.orderPayResultUrl(), p);
        // Parsed with toActionMessage directly; no body gives an empty ActionMessage.
        return d != null ? metaParser.toActionMessage(d) : new ActionMessage();
    }

    /**
     * 支付：获取第三方支付参数
     */
    public OrderPayParams getGrabPayParams(String grabId, String payMethodId) throws HttpException, DataParserException {
        // Grab payment parameters share the OrderPayParams type with order payments.
        List<NameValuePair> p = HttpParamFactory.buildGrabPayMethod(grabId, payMethodId);
        String d = contentFetcher.getContent(ZhiyueUrl.grabGetPayParamsUrl(), p);
        return d != null ? metaParser.toOrderPayParams(d) : new OrderPayParams();
    }

    /**
     * 支付：上报支付结果
     */
    public GrabActionMessage grabPayResult(String grabId, String payMethodId) throws HttpException, DataParserException {
        // The reply is parsed into GrabActionMessage; no body gives an empty one.
        List<NameValuePair> p = HttpParamFactory.buildGrabPayMethodResult(grabId, payMethodId);
        String d = contentFetcher.getContent(ZhiyueUrl.grabPayResultUrl(), p);
        return d != null ? metaParser.toGrabActionMessage(d) : new GrabActionMessage();
    }

    /**
     * 获取抢中奖详情
     */
    public GrabWinDetailMeta grabWinDetail(String winId, String itemId) throws HttpException, DataParserException {
        // winId and itemId are forwarded; no body gives null.
        List<NameValuePair> p = HttpParamFactory.buildIdAndItemId(winId, itemId);
        String d = contentFetcher.getContent(ZhiyueUrl.grabWinDetailUrl(), p);
        return d != null ? metaParser.toGrabWinDetailMeta(d) : null;
    }

    /**
     * 栏目产品列表
     */
    public ProductClipMetas getProductClip(String clip, String order, String lbs, String offset, String size, String productType, String nextStatus) throws HttpException,
            DataParserException {
        // Seven filters are forwarded; the result goes through transToProductClipMetas, so it is
        // never null.
        List<NameValuePair> p = HttpParamFactory.buildClipOrderLbsOffsetSize(clip, order, lbs, offset, size, productType, nextStatus);
        String d = contentFetcher.getContent(ZhiyueUrl.productClipUrl(), p);
        return transToProductClipMetas(d);
    }

    /**
     * 获得团购列表
     */
    public ProductClipMetas getGroupClip(String clip, String status, String offset, String size) throws HttpException, DataParserException {
        // Group lists go through the same normalization as product clip lists.
        List<NameValuePair> p = HttpParamFactory.buildClipGroupOffsetSize(clip, status, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.groupClipUrl(), p);
        return transToProductClipMetas(d);
    }

    /**
     * 抢列表
     */
    public GrabResultMeta getGrabList(String type, String offset, String size) throws HttpException, DataParserException {
        // The reply is parsed into GrabResultMeta, the type getMyGrabMetas also returns.
        List<NameValuePair> p = HttpParamFactory.buildGrabListOffsetSize(type, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.grabListUrl(), p);
        return metaParser.toGrabResultMeta(d);
    }

    /**
     * 获取抢中奖用户
     */
    public GrabWinnerMetas getGrabWinners(String winId) throws HttpException, DataParserException {
        // Only the win id is sent; the reply is parsed into GrabWinnerMetas.
        List<NameValuePair> p = HttpParamFactory.buildId(winId);
        String d = contentFetcher.getContent(ZhiyueUrl.grabWinnersUrl(), p);
        return metaParser.toGrabWinnerMeta(d);
    }

    /**
     * A null body becomes a ProductClipMetas built with null, so this helper never returns null.
     */
    private ProductClipMetas transToProductClipMetas(String d) throws DataParserException {
        ProductClipMetas productClipMetas;
        if (d != null) {
            productClipMetas = metaParser.toProductClipMetas(d);
        } else {
            productClipMetas = new ProductClipMetas(null);
        }

        // Every listed product and each of its direct related products has its client times
        // refreshed; a null or empty list skips the loop.
        List<OrderProductMeta> listItem = productClipMetas.getItems();
        if (listItem != null && listItem.size() > 0) {
            for (OrderProductMeta itemMeta : listItem) {
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
                if (itemMeta.getRelatedProducts() != null && itemMeta.getRelatedProducts().size()>0){
                    for (OrderProductMeta meta : itemMeta.getRelatedProducts()) {
                        meta.reFreshClientStartTime();
                        meta.reFreshClientEndTime();
                    }
                }
            }
        }
        return productClipMetas;
    }

    /**
     * isSell is forwarded as a boolean with type, offset, size and lbs; the raw JSON is returned.
     */
    public String getAppStreet(String type, String offset, String size, String lbs, boolean isSell) throws HttpException {
        List<NameValuePair> p = HttpParamFactory.buildTypeOffsetSizeLbsCounts(type, offset, size, lbs, isSell);
        String d = contentFetcher.getContent(ZhiyueUrl.appStreetUrl(), p);
        return d;
    }

    /**
     * 推荐商品
     */
    public ProductRecommendMeta productRecommend(String word, String productId) throws HttpException, DataParserException {
        // word and productId are forwarded; no body gives an empty ProductRecommendMeta.
        List<NameValuePair> p = HttpParamFactory.buildRecommendWord(word, productId);
        String d = contentFetcher.getContent(ZhiyueUrl.productRecommendUrl(), p);
        return d != null ? metaParser.toProductRecommendMeta(d) : new ProductRecommendMeta();
    }

    /**
     * 点赞／取消点赞评论
     */
    public LikeCommentMeta likeComment(String itemId, int type) throws HttpException, DataParserException {
        // type is an int forwarded with the item id; no body gives an empty LikeCommentMeta.
        List<NameValuePair> p = HttpParamFactory.buildLikeComment(itemId, type);
        String d = contentFetcher.getContent(ZhiyueUrl.articleLikeCommentUrl(), p);
        return d != null ? metaParser.toLikeCommentMeta(d) : new LikeCommentMeta();
    }

    /**
     * 获取外卖信息
     */
    public OrderDeliveryMeta getOrderDelivery(String order) throws HttpException, DataParserException {
        // Same request as getOrderDeliveryJson, parsed into OrderDeliveryMeta.
        List<NameValuePair> p = HttpParamFactory.buildOrderDeliveryGet(order);
        String d = contentFetcher.getContent(ZhiyueUrl.orderDeliveryGetUrl(), p);
        return d != null ? metaParser.toOrderDeliveryMeta(d) : new OrderDeliveryMeta();
    }

    /**
     * 外卖表单返回json
     */
    public String getOrderDeliveryJson(String order) throws HttpException {
        // Same request as getOrderDelivery, returned unparsed.
        List<NameValuePair> p = HttpParamFactory.buildOrderDeliveryGet(order);
        String d = contentFetcher.getContent(ZhiyueUrl.orderDeliveryGetUrl(), p);
        return d;
    }

    /**
     * 设置外卖信息
     */
    public ActionMessage setOrderDelivery(String order, OrderDeliveryMeta meta) throws HttpException, DataParserException {
        // The delivery meta object is turned into parameters by buildOrderDeliverySet.
        List<NameValuePair> p = HttpParamFactory.buildOrderDeliverySet(order, meta);
        String d = contentFetcher.getContent(ZhiyueUrl.orderDeliverySetUrl(), p);
        return d != null ? new ActionMessage(metaParser.toActionResult(d)) : new ActionMessage();
    }

    // 风控SDK生成的设备信息，随敏感请求一起提交
    private String getSec() {
        return FMAgent.onEvent();
    }

    public ProductReferMeta getProductReferMeta(String id, String time) throws HttpException, DataParserException {
        // The id and time string are forwarded; no body gives an empty ProductReferMeta.
        List<NameValuePair> p = HttpParamFactory.buildProductReferGet(id, time);
        String d = contentFetcher.getContent(ZhiyueUrl.productReferUrl(), p);
        return d != null ? metaParser.toProductReferMeta(d) : new ProductReferMeta();
    }

    public AccountHistory getAccountHistory(String offset, String size) throws HttpException, DataParserException {
        // offset and size are forwarded; no body gives an empty AccountHistory.
        List<NameValuePair> p = HttpParamFactory.buildAccountHistory(offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.productAccounthistoryUrl(), p);
        return d != null ? metaParser.toAccountHistory(d) : new AccountHistory();
    }

    /**
     * The reply is ignored. The log line runs only after getContent returns, so an HttpException
     * skips it.
     */
    public void collectPushLog(String type, String data) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildPushLog(type, data);
        contentFetcher.getContent(ZhiyueUrl.pushLogurl(), p);
        Log.d(TAG, "collectPushLog  TYPE_ " + type + "--data--" + data);
    }

    public void traceOp(String op, String id) throws HttpException, DataParserException {
        // Reuses buildPushLog with op and id as its two values, and ignores the reply.
        List<NameValuePair> p = HttpParamFactory.buildPushLog(op, id);
        contentFetcher.getContent(ZhiyueUrl.traceOpUrl(), p);
        Log.d(TAG, "collectGoodsLog   TYPE_ " + op + "--data--" + id);
    }

    public void collectPayLog(String type, String data) throws HttpException, DataParserException {
        // Same builder and pattern as collectPushLog, sent to collectPayurl.
        List<NameValuePair> p = HttpParamFactory.buildPushLog(type, data);
        contentFetcher.getContent(ZhiyueUrl.collectPayurl(), p);
        Log.d(TAG, "collectPayLog   TYPE_ " + type + "--data--" + data);
    }

    public void traceAction(String data) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildData(data);
        // The data goes out with the flag set to true, the same flag status1 forwards as isPost;
        // the reply is ignored.
        contentFetcher.getContent(ZhiyueUrl.traceActionUrl(), p, true);
    }

    /**
     * 获取我的抢
     */
    public GrabResultMeta getMyGrabMetas(String type, String offset, String size) throws HttpException, DataParserException {
        // type, offset and size are forwarded; no body gives an empty GrabResultMeta.
        List<NameValuePair> p = HttpParamFactory.buildMyGrabGet(type, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.myGrabUrl(), p);
        return d != null ? metaParser.toGrabResultMeta(d) : new GrabResultMeta();
    }

    /**
     * 抢取消
     */
    public GrabActionMessage grabCancel(String grabId) throws HttpException, DataParserException {
        // Only the grab id is sent; no body gives an empty GrabActionMessage.
        List<NameValuePair> p = HttpParamFactory.buildId(grabId);
        String d = contentFetcher.getContent(ZhiyueUrl.grabCancelUrl(), p);
        return d != null ? metaParser.toGrabActionMessage(d) : new GrabActionMessage();
    }

    /**
     * 获取抢设置
     */
    public GrabSettingsMeta getGrabSettings() throws HttpException, DataParserException {
        String d = contentFetcher.getContent(ZhiyueUrl.grabSettingsUrl(), null);
        // TextUtils.isEmpty treats null and "" alike, so both give a default GrabSettingsMeta.
        return TextUtils.isEmpty(d) ? new GrabSettingsMeta() : metaParser.toGrabSettingsMeta(d);
    }

    /**
     * 申请抢
     */
    public GrabApplyResultMeta applyGrab(final String owner, final String type, final String title, final String prefix, final String cmtWords, final String phone,
            final String memo, final String imageIds, final String desc, final String startTime, final String endTime, final int amount, final int fee)
            throws HttpException, DataParserException {

        // amount and fee are turned into strings by concatenation, so 100 becomes "100".
        List<NameValuePair> p = HttpParamFactory.buildGrabApply(owner, type, title, prefix, cmtWords, phone, memo, imageIds, desc, startTime, endTime, "" + amount,
                "" + fee);
        String d = contentFetcher.getContent(ZhiyueUrl.grabApplyUrl(), p);
        // The body goes straight to the parser.
        return metaParser.toGrabApplyResultMeta(d);
    }

    public ScoreMallRecommend getScoreMallRecommend(String uid, int limit, String appId) throws HttpException, DataParserException {
        // uid, limit and appId are built into the URL, so the parameter list is null; the flag is
        // false, as in getArticleDetailJSONFromId.
        String d = contentFetcher.getContent(ZhiyueUrl.getScoreMallRecommendUrl(uid, limit, appId), null, false);
        return d != null ? metaParser.toScoreMallRecommend(d) : null;
    }

    /**
     * 获取热词
     */
    public List<String> getHotKeywords(String appId) throws HttpException, DataParserException {
        String d = contentFetcher.getContent(ZhiyueUrl.hotKeywordUrl(), HttpParamFactory.buildHotKeywords(appId));
        // A null or empty body gives null, not an empty list.
        return TextUtils.isEmpty(d) ? null : metaParser.toHotKyewordsMeta(d);
    }

    /**
     * 广告记录
     */
    public String adView(String id, String action) throws HttpException, DataParserException {
        // The id and action are forwarded; the raw reply is returned.
        return contentFetcher.getContent(ZhiyueUrl.adViewUrl(), HttpParamFactory.buildAdView(id, action));
    }

    /**
     * 获取行政区域信息
     */
    public AppDistrict appAppDistrictInfo() throws HttpException, DataParserException {
        // No parameters; no body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.appAppDistrictInfoUrl(), null);
        return d != null ? metaParser.toAppDistrict(d) : null;
    }

    /**
     * 获取支付信息
     */
    public PayInfoMeta payPayInfo(String orderId, String type) throws HttpException, DataParserException {
        // orderId and type are forwarded; no body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.payPayInfoUrl(), HttpParamFactory.buildOrderIdType(orderId, type));
        return d != null ? metaParser.toPayInfoMeta(d) : null;
    }

    /**
     * 获得第三方支付参数
     */
    public OrderPayParams payPay(String refer_id, String refer_type, String paymethod_id, float user_account_amount, float pay_amount) throws HttpException,
            DataParserException {
        // user_account_amount and pay_amount are floats passed to buildPayPay beside the reference
        // and pay method ids.
        String d = contentFetcher.getContent(ZhiyueUrl.payPayUrl(),
                HttpParamFactory.buildPayPay(refer_id, refer_type, paymethod_id, user_account_amount, pay_amount));
        return d != null ? metaParser.toOrderPayParams(d) : null;
    }

    /**
     * 把支付结果回调给服务端
     */
    public PayReportRespMeta payReportPayResult(String orderId, String type, String payMethodId, String clientResult) throws HttpException, DataParserException {
        // The client's own result string is sent with the order, type and pay method; no body
        // gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.payReportPayResultUrl(),
                HttpParamFactory.buildPayReportPayResult(orderId, type, payMethodId, clientResult));
        return d != null ? metaParser.toPayReportRespMeta(d) : null;
    }


    /**
     * From here on, the service-provider calls test the body with StringUtils.isBlank instead of a
     * null check and return null when it is blank.
     */
    public ServiceCategoryMetas listCategories(String parent, int level, String app_id) throws HttpException, DataParserException {
        String d = contentFetcher.getContent(ZhiyueUrl.listCategoriesUrl(), HttpParamFactory.buildCategories(parent, level, app_id), false);
        return StringUtils.isBlank(d) ? null : metaParser.toServiceCategoryMetas(d);
    }

    public ServiceCategoryRespMeta getCategory(String id) throws HttpException, DataParserException {
        // The id is part of the URL, so no parameter list is sent.
        String d = contentFetcher.getContent(ZhiyueUrl.categoriesUrl(id), null, false);
        return (StringUtils.isBlank(d)) ? null : metaParser.toServiceCategoryRespMeta(d);
    }

    public ProviderRespMeta getProvider(String id, String app_id) throws HttpException, DataParserException {
        // Both the id and the app id are built into the URL.
        String d = contentFetcher.getContent(ZhiyueUrl.providersUrl(id, app_id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toProviderRespMeta(d) : null;
    }

    public ServiceCategoryMetas listProviderCategories(String provider_id, String app_id) throws HttpException, DataParserException {
        // The provider id is in the URL and the app id goes as a parameter.
        String d = contentFetcher.getContent(ZhiyueUrl.providersCategoriesUrl(provider_id),
                HttpParamFactory.buildApp_Id(app_id), false);
        return StringUtils.isBlank(d) ? null : metaParser.toServiceCategoryMetas(d);
    }

    public ProductMetas listProviderProducts(String provider_id, String app_id, int page, int size, String sort_order, int desc) throws HttpException,
            DataParserException {
        // page, size and desc are ints, and sort_order a string, forwarded with the app id.
        String d = contentFetcher.getContent(ZhiyueUrl.providersProductsUrl(provider_id), HttpParamFactory.buildProviderProducts(app_id, page, size, sort_order, desc),
                false);
        return StringUtils.isBlank(d) ? null : metaParser.toProductMetas(d);
    }

    public ProviderMetas listProviders(String location_latitude, String location_longitude, String app_id, int page, int size, String sort_order, int desc,
            String filter_category, String filter_name) throws HttpException, DataParserException {
        // Nine values are forwarded, with latitude and longitude as strings; a blank body gives
        // null.
        String d = contentFetcher.getContent(ZhiyueUrl.providersUrl(),HttpParamFactory.buildProviders(location_latitude, location_longitude, app_id, page, size, sort_order, desc,filter_category,filter_name),false);
        return StringUtils.isBlank(d) ? null : metaParser.toProviderMetas(d);
    }

    public ProductRespMeta getProduct(String id, String attribute) throws HttpException, DataParserException {
        // The product id is in the URL and attribute is the only parameter.
        String d = contentFetcher.getContent(ZhiyueUrl.productUrl(id), HttpParamFactory.buildAttribute(attribute), false);
        return StringUtils.isBlank(d) ? null : metaParser.toProductRespMeta(d);
    }

    public ProductMetas listProducts(String app_id, String product_type, int page, int size, String sort_order, int desc, String filter)
            throws HttpException, DataParserException {
        // product_type and filter are strings forwarded with the paging and sort values.
        String d = contentFetcher.getContent(ZhiyueUrl.productsUrl(),
                HttpParamFactory.buildProducts(app_id, product_type, page, size, sort_order, desc, filter), false);
        return StringUtils.isBlank(d) ? null : metaParser.toProductMetas(d);
    }

    public ReviewMetas listProductReviews(String id, int page, int size, String sort_order, int desc, String filter) throws HttpException, DataParserException {
        // The product id is in the URL; paging, sort and filter are parameters.
        String d = contentFetcher.getContent(ZhiyueUrl.productsReviewsUrl(id), HttpParamFactory.buildProductReviews(page, size, sort_order, desc, filter),
                false);
        return StringUtils.isBlank(d) ? null : metaParser.toReviewMetas(d);
    }

    public ReviewMetas listReviews(String provider_id, String product_id, int page, int size, String sort_order, int desc, String filter) throws HttpException,
            DataParserException {
        // provider_id and product_id are both parameters here, not part of the URL.
        String d = contentFetcher.getContent(ZhiyueUrl.reviewsUrl(), HttpParamFactory.buildReviews(provider_id, product_id, page, size, sort_order, desc, filter),
                false);
        return StringUtils.isBlank(d) ? null : metaParser.toReviewMetas(d);
    }

    public OrderDetailMeta getOrder(String order_id) throws HttpException, DataParserException {
        // accountServiceOrdersUrl with an id gives one order; listServiceOrders and
        // createServiceOrder use the same builder without one.
        String d = contentFetcher.getContent(ZhiyueUrl.accountServiceOrdersUrl(order_id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toOrderDetailMeta(d) : null;
    }

    public ActionMessage modifyOrder(String order_id, String json) throws HttpException, DataParserException {
        // uploadJson sends the JSON string with true. The other modify calls also pass true, while
        // the create and update calls pass false.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountOrdersUrl(order_id), json, true);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public ProviderRespMeta getProvider(String app_id) throws HttpException, DataParserException {
        // This one-argument overload targets the account's own provider, with the app id as a
        // parameter.
        String d = contentFetcher.getContent(ZhiyueUrl.accountProviderUrl(), HttpParamFactory.buildApp_Id(app_id), false);
        return StringUtils.isBlank(d) ? null : metaParser.toProviderRespMeta(d);
    }

    public ActionMessage modifyProvider(String json) throws HttpException, DataParserException {
        // modifyProvider and updateProvider send to the same URL and differ only by the boolean
        // passed to uploadJson: true here, false there.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountProviderUrl(), json, true);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public ActionMessage updateProvider(String json) throws HttpException, DataParserException {
        // Same URL as modifyProvider with the uploadJson flag false.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountProviderUrl(), json, false);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public AccountMeta getAccount() throws HttpException, DataParserException {
        // No parameters; a blank body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.accountUrl(), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toAccountMeta(d) : null;
    }

    public ActionMessage createProviderCategory(String json) throws HttpException, DataParserException {
        // The category JSON is posted with the flag false, as for other create calls.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountCategoriesUrl(), json, false);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public ActionMessage deleteProviderCategory(String id) throws HttpException, DataParserException {
        // Deleting sends null parameters to the id-specific category URL.
        String d = contentFetcher.delete(ZhiyueUrl.accountCategoriesUrl(id), null);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public CreateProductRespMeta createServiceProduct(String json) throws HttpException, DataParserException {
        // The reply is parsed into CreateProductRespMeta.
        String d = contentFetcher.uploadJson(ZhiyueUrl.serviceProductsUrl(), json, false);
        return StringUtils.isBlank(d) ? null : metaParser.toCreateProductRespMeta(d);
    }

    public ProductMetas listProducts(int page, int size) throws HttpException, DataParserException {
        // page and size go through buildCurPagePerPage, which listFavors and listReview also use.
        String d = contentFetcher.getContent(ZhiyueUrl.accountProductsUrl(), HttpParamFactory.buildCurPagePerPage(page, size), false);
        return StringUtils.isBlank(d) ? null : metaParser.toProductMetas(d);
    }

    public ProductMetas listFavors(int page, int size) throws HttpException, DataParserException {
        // Same paging builder as listProducts, sent to listFavorUrl.
        String d = contentFetcher.getContent(ZhiyueUrl.listFavorUrl(), HttpParamFactory.buildCurPagePerPage(page, size), false);
        return StringUtils.isBlank(d) ? null : metaParser.toProductMetas(d);
    }

    public OrderDetailMetas listInOrders(String app_id, String filter_status, int page, int size) throws HttpException, DataParserException {
        // The app id and status filter are sent with page and size.
        String d = contentFetcher.getContent(ZhiyueUrl.accountInOrdersUrl(),
                HttpParamFactory.buildAppidFilterStatusCurPagePerPage(app_id, filter_status, page, size), false);
        return StringUtils.isBlank(d) ? null : metaParser.toOrderDetailMetas(d);
    }

    public OrderDetailMeta getInOrder(String order_id) throws HttpException, DataParserException {
        // The order id is in the URL; a blank body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.accountInOrdersUrl(order_id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toOrderDetailMeta(d) : null;
    }

    public ActionMessage modifyInOrder(String order_id, String json) throws HttpException, DataParserException {
        // The flag is true, as in the other modify calls.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountInOrdersUrl(order_id), json, true);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public OrderDetailMetas listServiceOrders(String filter_status, int page, int size, String appId) throws HttpException, DataParserException {
        // The status filter, page, size and app id go through buildListServiceOrders.
        String d = contentFetcher.getContent(ZhiyueUrl.accountServiceOrdersUrl(), HttpParamFactory.buildListServiceOrders(filter_status, page, size, appId), false);
        return StringUtils.isBlank(d) ? null : metaParser.toOrderDetailMetas(d);
    }

    public CreateOrderRespMeta createServiceOrder(String json) throws HttpException, DataParserException {
        // The new order JSON is posted with the flag false; the reply is a CreateOrderRespMeta.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountServiceOrdersUrl(), json, false);
        return StringUtils.isBlank(d) ? null : metaParser.toCreateOrderRespMeta(d);
    }

    public ActionMessage cancelServiceOrder(String order_id) throws HttpException, DataParserException {
        // Uses getContent with the flag true and no parameters.
        String d = contentFetcher.getContent(ZhiyueUrl.accountServiceOrdersCancelUrl(order_id), null, true);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public ProductRespMeta getProduct(String product_id) throws HttpException, DataParserException {
        // This overload uses productsUrl(id) with no parameters, while the two-argument getProduct
        // uses productUrl(id) and an attribute.
        String d = contentFetcher.getContent(ZhiyueUrl.productsUrl(product_id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toProductRespMeta(d) : null;
    }

    public ActionMessage modifyServiceProduct(String product_id, String json) throws HttpException, DataParserException {
        // modifyServiceProduct (flag true) and updataServiceProduct (flag false) send to the same
        // product URL.
        String d = contentFetcher.uploadJson(ZhiyueUrl.serviceProductsUrl(product_id), json, true);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public ActionMessage deleteServiceProduct(String product_id) throws HttpException, DataParserException {
        // Deletes with null parameters.
        String d = contentFetcher.delete(ZhiyueUrl.serviceProductsUrl(product_id), null);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage updataServiceProduct(String product_id, String json) throws HttpException, DataParserException {
        // Same URL as modifyServiceProduct with the uploadJson flag false.
        String d = contentFetcher.uploadJson(ZhiyueUrl.serviceProductsUrl(product_id), json, false);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public CanLikeMeta productsCanLike(String id) throws HttpException, DataParserException {
        // The product id is in the URL and the flag is false.
        String d = contentFetcher.getContent(ZhiyueUrl.productsCanLikeUrl(id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toCanLikeMeta(d) : null;
    }

    public ActionMessage productsDoLike(String id) throws HttpException, DataParserException {
        // Uses getContent with the flag false and no parameters.
        String d = contentFetcher.getContent(ZhiyueUrl.productsDoLikeUrl(id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage postReview(String json) throws HttpException, DataParserException {
        // The review JSON is posted with the flag false.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountReviewsUrl(), json, false);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public ReviewMetas listReview(int page, int size) throws HttpException, DataParserException {
        // Same page and size builder as listProducts.
        String d = contentFetcher.getContent(ZhiyueUrl.accountReviewsUrl(), HttpParamFactory.buildCurPagePerPage(page, size), false);
        return StringUtils.isBlank(d) ? null : metaParser.toReviewMetas(d);
    }

    public ActionMessage deleteReview(String review_id) throws HttpException, DataParserException {
        // The review id is in the URL; delete sends null parameters.
        String d = contentFetcher.delete(ZhiyueUrl.accountReviewsUrl(review_id), null);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage acceptInOrder(String id, String accept_key) throws HttpException, DataParserException {
        // id and accept_key are built into the URL, and the two-argument getContent is used.
        String d = contentFetcher.getContent(ZhiyueUrl.accountAcceptInOrder(id, accept_key), null);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage setDefaultAddress(String id) throws HttpException, DataParserException {
        // The address id is in the URL; the flag is true.
        String d = contentFetcher.getContent(ZhiyueUrl.accountAddressesDefaultUrl(id), null, true);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public AddressDetailMetas listAddress() throws HttpException, DataParserException {
        // No parameters; a blank body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.accountAddressesUrl(), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toAddressDetailMetas(d) : null;
    }

    public ActionMessage createAddress(String json) throws HttpException, DataParserException {
        // New addresses are posted with the flag false.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountAddressesUrl(), json, false);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public ActionMessage modifyAddress(String id, String json) throws HttpException, DataParserException {
        // The flag is true for modify, as elsewhere.
        String d = contentFetcher.uploadJson(ZhiyueUrl.accountAddressesUrl(id), json, true);
        return StringUtils.isBlank(d) ? null : metaParser.toActionMessage(d);
    }

    public ActionMessage deleteAddress(String id) throws HttpException, DataParserException {
        // Deletes with null parameters to the id-specific address URL.
        String d = contentFetcher.delete(ZhiyueUrl.accountAddressesUrl(id), null);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public TokenMeta getTokenInShop() throws HttpException, DataParserException {
        // The device id is read from the fetcher's auth handler at call time and sent as the only
        // parameter.
        String d = contentFetcher.getContent(ZhiyueUrl.tokenInShopUrl(), HttpParamFactory.buildDeviceId(contentFetcher.getAuthHandler().getDevice()), false);
        return StringUtils.isBlank(d) ? null : metaParser.toTokenMeta(d);
    }

    public AddressAreaMetas addressesAreas(String country_id) throws HttpException, DataParserException {
        // The country id goes through buildCountryId.
        String d = contentFetcher.getContent(ZhiyueUrl.addressesAreasUrl(), HttpParamFactory.buildCountryId(country_id), false);
        return StringUtils.isBlank(d) ? null : metaParser.toAddressAreaMetas(d);
    }

    public CanFavorMeta productsCanFavor(String id) throws HttpException, DataParserException {
        // The product id is in the URL; a blank body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.productsCanFavorUrl(id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toCanFavorMeta(d) : null;
    }

    public ActionMessage productsDoFavor(String id) throws HttpException, DataParserException {
        // Favor, unfavor and can-favor each take the product id in the URL and send no parameters.
        String d = contentFetcher.getContent(ZhiyueUrl.productsDoFavorUrl(id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage productsUndoFavor(String id) throws HttpException, DataParserException {
        // Same pattern as productsDoFavor, sent to the undo URL.
        String d = contentFetcher.getContent(ZhiyueUrl.productsUndoFavorUrl(id), null, false);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    public ActionMessage accountFavorsInvalid() throws HttpException, DataParserException {
        // Sends a delete with null parameters to accountFavorsInvalid.
        String d = contentFetcher.delete(ZhiyueUrl.accountFavorsInvalid(), null);
        return !StringUtils.isBlank(d) ? metaParser.toActionMessage(d) : null;
    }

    // ---------------------second hand------------------

    /**
     * 获取二手频道数据
     */
    public SecondHandPortalData getSecondHandPortal(String clipId) throws HttpException, DataParserException {
        // Only the clip id is sent; no body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.secondHandPortalUrl(), HttpParamFactory.buildSecondHandPortal(clipId));
        return d != null ? metaParser.toSecondHandPortalData(d) : null;
    }

    /**
     * 获取二手所有分类
     */
    public List<SecondHandTypeMeta> getAllSecondHandTypes(String clipId) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildClipId(clipId);
        String d = contentFetcher.getContent(ZhiyueUrl.secondHandAllTypesUrl(), p);
        // A blank body gives null rather than an empty list.
        return StringUtils.isBlank(d) ? null : metaParser.toSecondHandTypes(d);
    }

    /**
     * 获取二手列表，结果中保存请求参数
     */
    public SecondHandsListItems getSecondHands(String clipId, String typeId, String areaId, int tradeType, String orderType, int isAll, int havePrice, int lowestPrice,
            int highestPrice, int size, int offset) throws HttpException, DataParserException {
        // Eleven filters are forwarded, with the trade type, flags, price bounds, size and offset
        // as ints.
        List<NameValuePair> p = HttpParamFactory.buildSecondHandsGet(clipId, typeId, areaId, tradeType, orderType, isAll, havePrice, lowestPrice, highestPrice, size, offset);
        String d = contentFetcher.getContent(ZhiyueUrl.getSecondHands(), p, false);
        SecondHandsListItems secondHandsListItems;
        // A blank body gives null.
        if (StringUtils.isBlank(d)) {
            secondHandsListItems = null;
        } else {
            secondHandsListItems = metaParser.toSecondHands(d);
            // The same list p that went out with the request is stored on the result with
            // setParams, so the result carries every filter value used; this happens only when the
            // parser returns an object.
            if (secondHandsListItems != null) {
                secondHandsListItems.setParams(p);
            }
        }
        return secondHandsListItems;
    }

    /**
     * 搜索二手列表，结果中保存请求参数
     */
    public SecondHandsListItems searchSecondHands(String keyword, String clipId, String typeId, String areaId, int tradeType, String orderType, int isAll, int havePrice,
            int lowestPrice, int highestPrice, int size, int offset) throws HttpException, DataParserException {
        // The keyword is added before the same filters as getSecondHands; the result is handled
        // the same way, including setParams.
        List<NameValuePair> p = HttpParamFactory.buildsearchSecondHands(keyword, clipId, typeId, areaId, tradeType, orderType, isAll, havePrice, lowestPrice, highestPrice, size,
                offset);
        String d = contentFetcher.getContent(ZhiyueUrl.searchSecondHands(), p, false);
        SecondHandsListItems secondHandsListItems;
        if (StringUtils.isBlank(d)) {
            secondHandsListItems = null;
        } else {
            secondHandsListItems = metaParser.toSecondHands(d);
            if (secondHandsListItems != null) {
                secondHandsListItems.setParams(p);
            }
        }
        return secondHandsListItems;
    }

    /**
     * 获取主题
     */
    public ThemeApp getTheme(String app_id) throws HttpException, DataParserException {
        // The app id is the only parameter; a blank body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.theme(), HttpParamFactory.buildApp_Id(app_id), false);
        return StringUtils.isBlank(d) ? null : metaParser.toTheme(d);
    }

    /**
     * 呼叫服务
     */
    public String addProviderCalls(String id, String app_id) throws HttpException, DataParserException {
        // Sent with the fetcher's put method, with the app id as a parameter; the raw reply is
        // returned.
        String d = contentFetcher.put(ZhiyueUrl.addProviderCalls(id), HttpParamFactory.buildApp_Id(app_id));
        return d;
    }

    public SpCallHomeHeader getCallHomeHeader(String app_id) throws HttpException, DataParserException {
        String d = contentFetcher.getContent(ZhiyueUrl.callHomeHeader(app_id), null, false);
        // Header, special and topic data for one app id come from separate URLs with no
        // parameters; each body goes straight to its parser.
        return metaParser.toSpCallHomeHeader(d);
    }

    public SpCallHomeSpecial getCallHomeSpecial(String app_id) throws HttpException, DataParserException {
        String d = contentFetcher.getContent(ZhiyueUrl.callHomeSpecial(app_id), null, false);
        // Same pattern as getCallHomeHeader, for the special section.
        return metaParser.toSpCallHomeSpecial(d);
    }

    public SpCallHomeTopic getCallHomeTopic(String app_id, int curPage, int perPage) throws HttpException, DataParserException {
        // curPage and perPage are built into the URL rather than sent as parameters.
        String d = contentFetcher.getContent(ZhiyueUrl.callHomeTopic(app_id, curPage, perPage), null, false);
        return metaParser.toSpCallHomeTopic(d);
    }

    public ProductMetas listRecommendedProducts(String latitude, String longitude, String id) throws HttpException, DataParserException {
        // The id is in the URL; latitude and longitude are parameters.
        String d = contentFetcher.getContent(ZhiyueUrl.listRecommendedProducts(id), HttpParamFactory.buildLatLng(latitude, longitude), false);
        return StringUtils.isBlank(d) ? null : metaParser.toProductMetas(d);
    }

    /**
     * 我的钱包
     */
    public WalletMeta myWallet() throws HttpException, DataParserException {
        // No parameters; a blank body gives null.
        String d = contentFetcher.getContent(ZhiyueUrl.myWalletUrl(), null);
        return !StringUtils.isBlank(d) ? metaParser.toWalletMeta(d) : null;
    }

    /**
     * 获取聊天相关内容
     */
    public TalkPostData getTalkAbout(String userId, String targetId) throws HttpException, DataParserException {
        // userId and targetId appear both in the URL and in the parameter list.
        List<NameValuePair> p = HttpParamFactory.buildGetTalk(userId, targetId);
        String d = contentFetcher.getContent(ZhiyueUrl.getTalkAbout(userId, targetId), p);
        return StringUtils.isBlank(d) ? null : metaParser.toTalkDataMeta(d);
    }

    /**
     * 添加聊天相关内容
     */
    public void addTalkPost(String userId, String targetId, String talkAboutId, String talkAboutType) throws HttpException, DataParserException {
        List<NameValuePair> p = HttpParamFactory.buildAddPost(userId, targetId, talkAboutId, talkAboutType);
        // The reply is ignored; the flag is true.
        contentFetcher.getContent(ZhiyueUrl.addTalkPost(), p, true);

    }

    /**
     * 我的二手
     */
    public ArticleMetas userMySecondHand(String userId, String tradeType, String offset, int size) throws HttpException, DataParserException {
        // tradeType and offset are strings and size an int; the request goes out with the flag
        // true.
        List<NameValuePair> p = HttpParamFactory.buildMySecondHand(userId, tradeType, offset, size);
        String d = contentFetcher.getContent(ZhiyueUrl.userMySecondHandUrl(), p, true);
        // The body goes straight to toArticleMetas.
        return metaParser.toArticleMetas(d);
    }
}
