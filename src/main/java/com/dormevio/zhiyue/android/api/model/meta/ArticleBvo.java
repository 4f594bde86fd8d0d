/*
 * Models one article: text, media, comments, topic ids, creator and contact, pay and sale data,
 * and the state of a timed grab event. It is Serializable, so its SecondHand field must be too,
 * which is why the nested class implements Serializable. Almost every member is a plain accessor.
 * The ones that compute are getSalePrice and getTradeType, which default to 0 without a
 * SecondHand, and getTopicId, which falls back to the first entry of topicIds. The others are the
 * isTradeClosed and isCanContributeEq1 checks, and two refresh methods that turn relative seconds
 * into local millisecond deadlines.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleCreatorInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleGrabRule;
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoDataMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class ArticleBvo extends ArticleImageBvo implements Serializable {

	private int cat;
	private int pin;
	private String issueUrl;
	/**
	 * Null when the article has no second-hand listing; the derived getters below handle that
	 * case.
	 */
	private SecondHand secondHand;

	public SecondHand getSecondHand() {
		return secondHand;
	}

	public void setSecondHand(SecondHand secondHand) {
		this.secondHand = secondHand;
	}

	/**
	 * Reads the listing's field directly; with no SecondHand the price is 0.0, which looks the
	 * same as a listing priced at zero.
	 */
	public double getSalePrice() {
		return secondHand == null ? 0 : secondHand.salePrice;
	}

	/**
	 * With no SecondHand this returns 0, the same value as TRADE_TYPE_SELL, so an article without
	 * a listing reads as a sell listing.
	 */
	public int getTradeType() {
		return secondHand == null ? 0 : secondHand.getTradeType();
	}

	/**
	 * startTime and endTime hold whatever their setters receive. They are separate from
	 * clientStartTime and clientEndTime, which the refresh methods compute.
	 */
	private long startTime;
	private long endTime;
	private boolean deleted;

	/**
	 * Second-hand trade details kept under the article; the outer getSalePrice and getTradeType
	 * read it behind a null check.
	 */
	public static class SecondHand implements Serializable{
		/**
		 * Values for tradeType: TRADE_TYPE_SELL is 0 and TRADE_TYPE_BUY is 1.
		 */
		public static int TRADE_TYPE_SELL = 0;
		public static int TRADE_TYPE_BUY = 1;

		long esposureTime;
		double salePrice;
		int tradeType;
		double oldPrice;
		int qualityLevel;

		/**
		 * This flag belongs to the listing; the outer isTradeClosed reads closed instead and never
		 * looks at it.
		 */
		boolean tradeColse;

		public double getSalePrice() {
			return salePrice;
		}

		public void setSalePrice(double salePrice) {
			this.salePrice = salePrice;
		}

		public long getEsposureTime() {
			return esposureTime;
		}

		public void setEsposureTime(long esposureTime) {
			this.esposureTime = esposureTime;
		}

		public int getTradeType() {
			return tradeType;
		}

		public void setTradeType(int tradeType) {
			this.tradeType = tradeType;
		}

		public double getOldPrice() {
			return oldPrice;
		}

		public void setOldPrice(double oldPrice) {
			this.oldPrice = oldPrice;
		}

		public int getQualityLevel() {
			return qualityLevel;
		}

		public void setQualityLevel(int qualityLevel) {
			this.qualityLevel = qualityLevel;
		}

		public boolean isTradeColse() {
			return tradeColse;
		}

		public void setTradeColse(boolean tradeColse) {
			this.tradeColse = tradeColse;
		}

	}


	private ArticleCreatorInfo contact;

	/**
	 * cmts holds a comment page with paging data, while comments holds a plain list; this class
	 * does not keep the two in sync.
	 */
	private CommentBvos cmts;
	public ArticleCreatorInfo getContact() {
		return contact;
	}

	public void setContact(ArticleCreatorInfo contact) {
		this.contact = contact;
	}

	private Ad ad;

	private UserInfo creator;

	private int fee;
	private SellItem sellItem;
	private PayInfoDataMeta payInfo;
	private String entity;
	private List<VoUserMe> users;
	private List<RelatedArticleList> related;
	/**
	 * cmtAble, likeAble and closed are int flags; only closed is read here, by isTradeClosed.
	 */
	private int cmtAble;

	private int likeAble;
	private int closed;
	private int action;

	public void setPin(int pin) {
		this.pin = pin;
	}

	public void setSellItem(SellItem sellItem) {
		this.sellItem = sellItem;
	}

	public void setCreator(UserInfo creator) {
		this.creator = creator;
	}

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

	public UserInfo getCreator() {
		return creator;
	}

	public SellItem getSellItem() {
		return sellItem;
	}

	public int getPin() {
		return pin;
	}

	private int share;
	private String itemId;
	private String cuttURL;
	private String clipId;
	private String abs;
	private int showType;

	public List<VoUserMe> getUsers() {
		return users;
	}

	public void setUsers(List<VoUserMe> users) {
		this.users = users;
	}

	public List<RelatedArticleList> getRelated() {
		return related;
	}

	public void setRelated(List<RelatedArticleList> related) {
		this.related = related;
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

	/**
	 * True only when closed is exactly 1; 0, 2 or a negative value all count as open.
	 */
	public boolean isTradeClosed() {
		return getClosed() == 1;
	}

	public void setClosed(int closed) {
		this.closed = closed;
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

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getCuttURL() {
		return cuttURL;
	}

	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getAbs() {
		return abs;
	}

	public void setAbs(String abs) {
		this.abs = abs;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	private String title;
	private VoSource source;
	private int sourcesCount;
	private int type;
	private int href;
	private String content;
	private List<CommentBvo> comments;
	private List<String> imageIds;
	private List<ImageInfo> images;
	private List<VideoBvo> videos;
	/**
	 * A single topic id with a list kept alongside; getTopicId prefers topicId and falls back to
	 * the list.
	 */
	private long topicId;
	private List<Long> topicIds;
	private int direct;
	private String orgUrl;
	private String prefix;
	private String cmtWords;
	private String desc;
	/**
	 * win is a single flag and wins holds a list of ints; neither is derived from the other here.
	 */
	private boolean win;
	/**
	 * Second counts relative to the moment they were received; the refresh methods add them to the
	 * local clock.
	 */
	private long remainSeconds;
	private long endSeconds;
	private int amount;
	private int status;
	/**
	 * Winners are UserInfo entries here, while ActionMessage and CommentBvos hold GrabWinnerMeta
	 * lists.
	 */
	private List<UserInfo> winners;
	private int subscribed;
	List<Integer> wins;
	private ArticleGrabRule rule;

	/**
	 * Stored as a string; isCanContributeEq1 compares it to "1".
	 */
	private String canContribute;

	/**
	 * Absolute local times in epoch milliseconds, filled by the refresh methods or by the setters.
	 */
	private long clientStartTime;
	private long clientEndTime;

	private boolean starred;

	private boolean agreed;
	private List<AgreeUser> agreeUsers;
	private String contentShowType;
	private int shared;
	private int times;
	private int extraTimes;
	private int requireShare;
	String owner;

	String shareTitle;

	private int pinType;
	private String weiboShareText;

	private int shareExtScore;

	private ArticleUrl urls;
	private String clipName;
	int remainTimes;

	private String summary;
	private List<ArticleRecommend> recommends;

	public CommentBvos getCmts() {
		return cmts;
	}

	public void setCmts(CommentBvos cmts) {
		this.cmts = cmts;
	}

	public Ad getAd() {
		return ad;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<String> imageIds) {
		this.imageIds = imageIds;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public VoSource getSource() {
		return source;
	}

	public void setSource(VoSource source) {
		this.source = source;
	}

	public int getSourcesCount() {
		return sourcesCount;
	}

	public void setSourcesCount(int sourcesCount) {
		this.sourcesCount = sourcesCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<VideoBvo> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoBvo> videos) {
		this.videos = videos;
	}

	/**
	 * A nonzero topicId wins; otherwise the first list entry is used. Example: topicId 0 with
	 * topicIds [42, 7] gives 42. topicId 5 gives 5 whatever the list holds. topicId 0 with a null
	 * or empty list gives 0.
	 */
	public long getTopicId() {
		if (topicId == 0 && topicIds != null && topicIds.size() > 0) {
			return topicIds.get(0);
		}

		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public List<Long> getTopicIds() {
		return topicIds;
	}

	public void setTopicIds(List<Long> topicIds) {
		this.topicIds = topicIds;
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

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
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

	/**
	 * Returns the endTime set through setEndTime, not the computed clientEndTime.
	 */
	public long getEndTime() {
		return endTime;
	}

	public boolean isWin() {
		return win;
	}

	public void setWin(boolean win) {
		this.win = win;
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

	public ArticleGrabRule getRule() {
		return rule;
	}

	public void setRule(ArticleGrabRule rule) {
		this.rule = rule;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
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

	/**
	 * Compares canContribute with the string "1" through StringUtils.equals, rather than parsing
	 * it as a number.
	 */
	public boolean isCanContributeEq1() {
		return StringUtils.equals(canContribute, "1");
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

	/**
	 * Adds endSeconds, converted to milliseconds, to the current clock. Example: endSeconds 90 at
	 * local time T gives T + 90000. Call it right after endSeconds is set; calling it again later
	 * moves the end time forward by the elapsed time.
	 */
	public void refreshClientEndTime() {
		long clientTime = System.currentTimeMillis();
		this.clientEndTime = endSeconds * 1000 + clientTime;
	}

	/**
	 * Same conversion for the start: remainSeconds 30 at local time T gives clientStartTime T +
	 * 30000.
	 */
	public void refreshClientStartTime() {
		long clientTime = System.currentTimeMillis();
		this.clientStartTime = remainSeconds * 1000 + clientTime;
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

	public String getContentShowType() {
		return contentShowType;
	}

	public void setContentShowType(String contentShowType) {
		this.contentShowType = contentShowType;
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

	public List<Integer> getWins() {
		return wins;
	}

	public void setWins(List<Integer> wins) {
		this.wins = wins;
	}

	public int getRemainTimes() {
		return remainTimes;
	}

	public void setRemainTimes(int remainTimes) {
		this.remainTimes = remainTimes;
	}

	public PayInfoDataMeta getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(PayInfoDataMeta payInfo) {
		this.payInfo = payInfo;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public int getPinType() {
		return pinType;
	}

	public void setPinType(int pinType) {
		this.pinType = pinType;
	}

	public String getWeiboShareText() {
		return weiboShareText;
	}

	public void setWeiboShareText(String weiboShareText) {
		this.weiboShareText = weiboShareText;
	}

	public int getShareExtScore() {
		return shareExtScore;
	}

	public void setShareExtScore(int shareExtScore) {
		this.shareExtScore = shareExtScore;
	}

	public ArticleUrl getUrls() {
		return urls;
	}

	public void setUrls(ArticleUrl urls) {
		this.urls = urls;
	}

	public String getClipName() {
		return clipName;
	}

	public void setClipName(String clipName) {
		this.clipName = clipName;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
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

	public void setRecommends(List<ArticleRecommend> recommends) {
		this.recommends = recommends;
	}

}
