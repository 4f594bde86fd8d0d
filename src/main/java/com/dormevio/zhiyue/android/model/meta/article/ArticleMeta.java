/*
 * Carries one article record as a Serializable bean: integer code constants for article
 * categories, share scoring, grab-coupon status and share requirements, then a large set of plain
 * fields with getters and setters. Values are stored exactly as given; apart from isTradeClosed,
 * which reads the closed flag, no method validates, converts or derives anything. The two
 * positional constructors fill most fields at once: the longer one delegates to the shorter and
 * then sets seven extra fields. Setters can also patch fields one at a time after the no-argument
 * constructor.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.ArticleRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ArticleUrl;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without declaring serialVersionUID, so the runtime derives one from the
 * class shape; adding, removing or retyping fields can make previously serialized instances fail
 * to deserialize. Java serialization of an instance also needs every non-null referenced object,
 * such as the UserInfo, SellItem and list contents, to be serializable itself.
 */
public class ArticleMeta implements Serializable {
    /**
     * Static, so it is never part of the serialized state; it is package-private and also returned
     * by the static getTAG.
     */
    final static String TAG = "ArticleMeta";

    /**
     * 普通帖
     */
    public static final int ARTILCE_CAT_NORMAL = 0;
    /**
     * 有实物商品的帖
     */
    public static final int ARTILCE_CAT_PRODUCT = 1;
    /**
     * 领券帖
     */
    public static final int ARTILCE_CAT_COUPON = 2;

    /**
     * 客户赠券帖
     */
    public static final int ARTILCE_CAT_CUSTOMER_COUPON = 3;
    /**
     * 集赞帖
     */
    public static final int ARTILCE_CAT_COLLECT = 4;
    /**
     * 抢购帖
     */
    public static final int ARTILCE_CAT_RUSH = 5;
    /**
     * 团购帖
     */
    public static final int ARTILCE_CAT_GROUP = 6;
    /**
     * 抢券帖
     */
    public static final int ARTILCE_CAT_GRAB = 7;

    /**
     * 普通二手帖
     */
    public static final int ARTILCE_CAT_SECOND_HANDE = 9;

    /**
     * 分享不送积分
     */
    public static final int ARTICLE_SHARE_NOT_SCORE = 0;
    /**
     * 分享送积分
     */
    public static final int ARTICLE_SHARE_ADD_SCORE = 1;

    /**
     * 抢券未支付
     */
    public static final int GRAB_STATUS_UNPAY = 0;

    /**
     * 抢券审核中
     */
    public static final int GRAB_STATUS_EXAMINING = 1;

    /**
     * 抢券待上线
     */
    public static final int GRAB_STATUS_TO_ONLINE = 2;

    /**
     * 抢券进行中
     */
    public static final int GRAB_STATUS_DOING = 3;

    /**
     * 抢券已结束
     */
    public static final int GRAB_STATUS_END = 4;

    /**
     * 未通过等待退款
     */
    public static final int GRAB_STATUS_UNPASS_REFUNDING = 5;

    /**
     * 未通过退款成功
     */
    public static final int GRAB_STATUS_UNPASS_REFUNDED = 6;

    /**
     * 抢券取消退款中
     */
    public static final int GRAB_STATUS_CANCEL_REFUNDING = 7;

    /**
     * 抢券取消成功
     */
    public static final int GRAB_STATUS_CANCEL_REFUNDED = 8;

    /**
     * 抢券下架
     */
    public static final int GRAB_STATUS_OFFLINE = 9;

    /**
     * 未支付取消
     */
    public static final int GRAB_STATUS_UNPAY_CANCEL = 10;

    /**
     * 分享才能参与抢券
     */
    public static final int GRAB_REQUIRE_SHARE = 1;

    /**
     * 不需要分享才能参与抢券
     */
    public static final int GRAB_REQUIRE_NO_SHARE = 0;

    /**
     * Meant to hold one of the ARTILCE_CAT_* codes above, which cover 0 through 7 and 9; setCat
     * and the constructors accept any int without checking, so the caller must keep the value in
     * that set.
     */
    private int             cat;
    // 对应类型所需要的实体信息
    private String entity;
    /**
     * From here most fields are package-private rather than private, so any class in this package
     * can read or assign them directly, bypassing the setters; among instance fields only cat,
     * entity, issueUrl, urls, recommends, weiboShareText and shareExtScore are private.
     */
    String id;
    String itemId;
    String title;
    long articleTime;
    long updateTime;
    String url;
    String shareText;
    String sourceName;
    String imageId;
    int showType;
    String shareUrl;
    int type;
    int href;
    int share;
    int cmtAble;
    int likeAble;
    /**
     * Read by isTradeClosed, which treats only the value 1 as closed.
     */
    int closed;
    int action;
    int pin;
    int pinType;
    String prefix;
    String phone;
    String memo;
    String cmtWords;
    String desc;
    /**
     * startTime, endTime, remainSeconds, endSeconds and the later clientStartTime and
     * clientEndTime are stored side by side with no arithmetic between them, so changing one never
     * updates the others; a caller that shifts a time window must set every related field itself.
     */
    long startTime;
    long endTime;
    long remainSeconds;
    long endSeconds;
    int amount;
    // 费用
    int fee;
    /**
     * No code in this class ties status to the GRAB_STATUS_* codes, which run from 0 to 10; any
     * int is stored, and an object made with the no-argument constructor starts at 0, the same
     * number as GRAB_STATUS_UNPAY.
     */
    int status;
    /**
     * The list is kept by reference, as are imageIds, wins, agreeUsers and recommends, so later
     * changes to the passed list show up through the getter and in this object's serialized form.
     */
    List<UserInfo> winners;
    int subscribed;
    List<String> imageIds;
    /**
     * sellItem and creator have getters but no setters; only the two full constructors, direct
     * field access from this package, or deserialization assign them, so after the no-argument
     * constructor both read null.
     */
    SellItem sellItem;
    UserInfo creator;
    int direct;
    String orgUrl;
    String clipId;
    /**
     * contact and cmts hold nested objects whose contents this class never inspects; both stay
     * null unless a constructor or setter fills them.
     */
    ArticleCreatorInfo contact;
    CommentBvos cmts;
    int read;
    int like;
    int commented;
    ArticleGrabRule rule;
    /**
     * Plain flag behind isWin and setWin; it is not linked to the wins list or to winners, which
     * are kept separately.
     */
    boolean win;
    /**
     * Private unlike its neighbours, so code in this package must go through getIssueUrl and
     * setIssueUrl.
     */
    private String issueUrl;
    String canContribute;
    String contentShowType;
    long clientStartTime;
    long clientEndTime;
    // 用户点赞状态
    boolean starred;
    // 用户赞了文章
    boolean agreed;
    // 赞用户
    List<AgreeUser> agreeUsers;

    /**
     * 抢购是否是分享成功
     */
    int shared;
    /**
     * 参与次数
     */
    int times;
    /**
     * 分享才能参与抢购
     */
    int requireShare;
    /**
     * 抢券额外的参与次数
     */
    int extraTimes;
    /**
     * 该客户对此活动具体楼层客户的归属
     */
    String owner;
    /**
     * 抢券活动中中奖的人
     */
    List<Integer> wins;
    /**
     * 剩余的参与次数
     */
    int remainTimes;

    /**
     * shareTitle is the last field the shorter constructor fills before summary; starred, agreed,
     * agreeUsers, urls, weiboShareText, shareExtScore and recommends are filled only by the longer
     * constructor or their setters, so objects built with the shorter one keep false, null or 0 in
     * them.
     */
    String shareTitle;

    /**
     * 分享Url
     */
    private ArticleUrl urls;

    /**
     * In the shorter constructor summary is the final parameter, while in the longer one it comes
     * after weiboShareText and before recommends.
     */
    String summary;

    /**
     * Private and set only by the longer constructor or setRecommends; otherwise null, so callers
     * iterating it need a null check.
     */
    private List<ArticleRecommend> recommends;

    /**
     * 新浪微博分享
     */
    private String weiboShareText;

    /**
     * 是否送积分
     */
    private int shareExtScore;


    public UserInfo getCreator() {
        return creator;
    }

    /**
     * Returns whatever a constructor stored, which is null after the no-argument constructor since
     * there is no setSellItem.
     */
    public SellItem getSellItem() {
        return sellItem;

    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getPinType() {
        return pinType;
    }

    public void setPinType(int pinType) {
        this.pinType = pinType;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * memo and phone appear in neither constructor's parameter list, so setMemo, setPhone or
     * direct field access are the only ways they get values.
     */
    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCmtWords() {
        return cmtWords;
    }

    public void setCmtWords(String cmtWords) {
        this.cmtWords = cmtWords;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getRemainSeconds() {
        return remainSeconds;
    }

    public void setRemainSeconds(long remainSeconds) {
        this.remainSeconds = remainSeconds;
    }

    public long getEndSeconds() {
        return endSeconds;
    }

    public void setEndSeconds(long endSeconds) {
        this.endSeconds = endSeconds;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<UserInfo> getWinners() {
        return winners;
    }

    public void setWinners(List<UserInfo> winners) {
        this.winners = winners;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Leaves every field at its Java default: objects null, booleans false, numbers 0. Since the
     * code constants start at 0, such an instance reads as ARTILCE_CAT_NORMAL for cat,
     * ARTICLE_SHARE_NOT_SCORE for shareExtScore, GRAB_REQUIRE_NO_SHARE for requireShare and
     * GRAB_STATUS_UNPAY for status, without any of these being set.
     */
    public ArticleMeta() {

    }

    /**
     * Stores the code as given with no range check; for example setCat(ARTILCE_CAT_SECOND_HANDE)
     * stores 9.
     */
    public void setCat(int cat) {
        this.cat = cat;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public int getCat() {
        return cat;
    }

    public String getEntity() {
        return entity;
    }

    /**
     * type is a separate field from cat, showType and the String contentShowType; each getter
     * returns only its own field, with no fallback between them.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Takes 61 arguments purely by position, many of them neighbouring ints or longs, so swapping
     * two of the same type compiles and silently stores wrong values. The order differs from the
     * field declarations: closed comes after clipId here but after likeAble among the fields.
     * phone, memo, starred, agreed, agreeUsers, shareExtScore, urls, weiboShareText and recommends
     * are not parameters.
     */
    public ArticleMeta(String id, String itemId, String title, long articleTime,
                       long updateTime, String url, String shareText, String sourceName,
                       String imageId, int showType, String shareUrl, int type, int href,
                       int share, int cmtAble, int likeAble, int action, int cat,
                       String entity, int pin, int pinType, SellItem sellItem, UserInfo creator,
                       int direct, String orgUrl, String clipId, int closed,
                       ArticleCreatorInfo contact, CommentBvos cmts, String prefix, String cmtWords,
                       String desc, long startTime, long endTime, long remainSeconds,
                       long endSeconds, int amount, int fee, int status,
                       List<UserInfo> winners, int subscribed, List<String> imageIds, int read,
                       int like, int commented, ArticleGrabRule rule, boolean win,
                       String issueUrl, String canContribute, String contentShowType, long clientStartTime,
                       long clientEndTime, int shared, int times, int requireShare, int extraTimes,
                       String owner, List<Integer> wins, int remainTimes, String shareTitle, String summary) {
        // Each assignment is independent, so their order has no effect; it also does not follow
        // the parameter order, so when adding a field check that every parameter is assigned
        // exactly once.
        this.cmtAble = cmtAble;
        this.likeAble = likeAble;
        this.closed = closed;
        this.action = action;

        this.cat = cat;
        this.entity = entity;

        this.id = id;
        this.itemId = itemId;
        this.title = title;
        this.articleTime = articleTime;
        this.updateTime = updateTime;
        this.url = url;
        this.shareText = shareText;
        this.sourceName = sourceName;
        this.imageId = imageId;

        this.showType = showType;
        this.shareUrl = shareUrl;
        this.type = type;
        this.href = href;
        this.share = share;
        this.pin = pin;
        this.pinType = pinType;
        this.sellItem = sellItem;
        this.creator = creator;
        this.direct = direct;
        this.orgUrl = orgUrl;

        this.clipId = clipId;
        this.contact = contact;
        this.cmts = cmts;
        this.prefix = prefix;
        this.cmtWords = cmtWords;
        this.desc = desc;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remainSeconds = remainSeconds;
        this.endSeconds = endSeconds;
        this.amount = amount;
        this.fee = fee;
        this.status = status;
        this.winners = winners;
        this.subscribed = subscribed;
        this.imageIds = imageIds;
        this.read = read;
        this.like = like;
        this.commented = commented;
        this.rule = rule;
        this.win = win;
        this.issueUrl = issueUrl;
        this.canContribute = canContribute;
        this.contentShowType = contentShowType;
        this.clientStartTime = clientStartTime;
        this.clientEndTime = clientEndTime;
        this.shared = shared;
        this.times = times;
        this.requireShare = requireShare;
        this.extraTimes = extraTimes;
        this.owner = owner;
        this.remainTimes = remainTimes;
        this.wins = wins;
        this.shareTitle = shareTitle;
        this.summary = summary;
    }

    /**
     * Same leading parameters as the shorter constructor, with starred, agreed and agreeUsers
     * inserted after clientEndTime, shareExtScore, urls and weiboShareText inserted after
     * shareTitle, and recommends added after summary; because of these inserted positions, a call
     * cannot be switched between the two constructors just by appending arguments.
     */
    public ArticleMeta(String id, String itemId, String title, long articleTime,
                       long updateTime, String url, String shareText, String sourceName,
                       String imageId, int showType, String shareUrl, int type, int href,
                       int share, int cmtAble, int likeAble, int action, int cat,
                       String entity, int pin, int pinType, SellItem sellItem, UserInfo creator,
                       int direct, String orgUrl, String clipId, int closed,
                       ArticleCreatorInfo contact, CommentBvos cmts, String prefix, String cmtWords,
                       String desc, long startTime, long endTime, long remainSeconds,
                       long endSeconds, int amount, int fee, int status,
                       List<UserInfo> winners, int subscribed, List<String> imageIds, int read,
                       int like, int commented, ArticleGrabRule rule, boolean win,
                       String issueUrl, String canContribute, String contentShowType, long clientStartTime,
                       long clientEndTime, boolean starred, boolean agreed, List<AgreeUser> agreeUsers,
                       int shared, int times, int requireShare, int extraTimes,
                       String owner, List<Integer> wins, int remainTimes, String shareTitle,
                       int shareExtScore, ArticleUrl urls, String weiboShareText,
                       String summary, List<ArticleRecommend> recommends) {
        // Java requires this delegation to be the first statement; it fills the 61 shared fields
        // in the shorter constructor's order before the extras below.
        this(id, itemId, title, articleTime, updateTime, url, shareText, sourceName,
                imageId, showType, shareUrl, type, href, share, cmtAble, likeAble, action, cat, entity,
                pin, pinType, sellItem, creator, direct, orgUrl, clipId, closed, contact, cmts, prefix,
                cmtWords, desc, startTime, endTime, remainSeconds, endSeconds, amount, fee, status,
                winners, subscribed, imageIds, read, like, commented, rule, win, issueUrl, canContribute,
                contentShowType, clientStartTime, clientEndTime, shared, times, requireShare, extraTimes,
                owner, wins, remainTimes, shareTitle, summary);
        // The delegated constructor never touches these seven fields, so setting them afterwards
        // neither overwrites nor is overwritten by it.
        this.starred = starred;
        this.agreed = agreed;
        this.agreeUsers = agreeUsers;
        this.shareExtScore = shareExtScore;
        this.urls = urls;
        this.weiboShareText = weiboShareText;
        this.recommends = recommends;
    }

    public int getCmtAble() {
        return cmtAble;
    }

    public void setCmtAble(int cmtAble) {
        this.cmtAble = cmtAble;
    }

    public int getLikeAble() {
        return likeAble;
    }

    public void setLikeAble(int likeAble) {
        this.likeAble = likeAble;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    /**
     * Reads through getClosed and needs exact equality with 1: closed 1 gives true, while closed
     * 0, 2 or -1 all give false.
     */
    public boolean isTradeClosed() {
        return 1 == this.getClosed();
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getHref() {
        return href;
    }

    public void setHref(int href) {
        this.href = href;

    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;

    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;

    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;

    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(long articleTime) {
        this.articleTime = articleTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;

    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;

    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;

    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getOrgUrl() {
        return orgUrl;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;

    }

    public ArticleCreatorInfo getContact() {
        return contact;
    }

    public void setContact(ArticleCreatorInfo contact) {
        this.contact = contact;
    }

    public CommentBvos getCmts() {
        return cmts;
    }

    public void setCmts(CommentBvos cmts) {
        this.cmts = cmts;
    }

    public List<String> getImageIds() {
        return imageIds;
    }

    public void setImageIds(List<String> imageIds) {
        this.imageIds = imageIds;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getCommented() {
        return commented;
    }

    public void setCommented(int commented) {
        this.commented = commented;
    }

    public ArticleGrabRule getRule() {
        return rule;
    }

    public void setRule(ArticleGrabRule rule) {
        this.rule = rule;
    }

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public String getIssueUrl() {
        return issueUrl;
    }

    public void setIssueUrl(String issueUrl) {
        this.issueUrl = issueUrl;

    }

    public String getCanContribute() {
        return canContribute;
    }

    public void setCanContribute(String canContribute) {
        this.canContribute = canContribute;

    }

    public String getContentShowType() {
        return contentShowType;
    }

    public void setContentShowType(String contentShowType) {
        this.contentShowType = contentShowType;

    }

    public long getClientStartTime() {
        return clientStartTime;
    }

    public void setClientStartTime(long clientStartTime) {
        this.clientStartTime = clientStartTime;

    }

    public long getClientEndTime() {
        return clientEndTime;
    }

    public void setClientEndTime(long clientEndTime) {
        this.clientEndTime = clientEndTime;

    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public List<AgreeUser> getAgreeUsers() {
        return agreeUsers;
    }

    public void setAgreeUsers(List<AgreeUser> agreeUsers) {
        this.agreeUsers = agreeUsers;

    }

    /**
     * Static accessor for TAG, so it needs no instance.
     */
    public static String getTAG() {
        return TAG;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * The GRAB_REQUIRE_* constants are 1 and 0; the setter accepts any int, and the field is 0
     * until something sets it.
     */
    public int getRequireShare() {
        return requireShare;
    }

    public void setRequireShare(int requireShare) {
        this.requireShare = requireShare;
    }

    public int getExtraTimes() {
        return extraTimes;
    }

    public void setExtraTimes(int extraTimes) {
        this.extraTimes = extraTimes;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this object.
     */
    public List<Integer> getWins() {
        return wins;
    }

    public void setWins(List<Integer> wins) {
        this.wins = wins;
    }

    /**
     * remainTimes is not derived from times or extraTimes here; each of the three is set on its
     * own, so callers must keep them consistent.
     */
    public int getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(int remainTimes) {
        this.remainTimes = remainTimes;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;

    }

    /**
     * Static, and always returns 0, the value of ARTILCE_CAT_NORMAL.
     */
    public static int getArtilceCatNormal() {
        return ARTILCE_CAT_NORMAL;
    }

    public String getWeiboShareText() {
        return weiboShareText;
    }

    public void setWeiboShareText(String weiboShareText) {
        this.weiboShareText = weiboShareText;

    }

    /**
     * The ARTICLE_SHARE_* constants are 0 and 1; no code here restricts this field to them, and it
     * stays 0 unless the longer constructor or setShareExtScore sets it.
     */
    public int getShareExtScore() {
        return shareExtScore;
    }

    public void setShareExtScore(int shareExtScore) {
        this.shareExtScore = shareExtScore;

    }

    /**
     * urls is separate from url, shareUrl, orgUrl and issueUrl; none of these is derived from
     * another.
     */
    public ArticleUrl getUrls() {
        return urls;
    }

    public void setUrls(ArticleUrl urls) {
        this.urls = urls;

    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;

    }

    public List<ArticleRecommend> getRecommends() {
        return recommends;
    }

    /**
     * Stores the reference as given, so passing null clears it and later reads return null.
     */
    public void setRecommends(List<ArticleRecommend> recommends) {
        this.recommends = recommends;
    }
}
