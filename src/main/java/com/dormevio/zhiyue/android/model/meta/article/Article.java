/*
 * Holds one article's full state on top of the base article fields: loaded body content, counters,
 * note, comments, viewer-specific stats, ad, second-hand sale data and a map of users. Partial
 * copies of the same article are folded together through merger, which overwrites each piece the
 * other copy carries and combines viewer stats instead of replacing them. Derived getters such as
 * getSalePrice, getLikeCount and getImageInfo tolerate missing pieces by returning -1, 0 or null
 * instead of throwing, so they can be called before the body or counters have loaded.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.Ad;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ArticleUrl;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;
import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章实体
 */
public class Article extends ArticleMeta implements Serializable {

    String creater;
    List<RelatedArticleList> related;
    Ad ad;

    UserStat userStat;

    List<ArticleComment> comment;

    ArticleBvo.SecondHand secondHand;


    // 是否客户端生成的稿件Item
    boolean isClientContribItem = false;

    Map<String, User> users;

    int tradeType;

    /**
     * Body content; null until set, which is the case isContentEmpty and getImageInfo check for.
     */
    ArticleContent content;

    /**
     * Counters; while null, getLikeCount reports 0 instead of failing.
     */
    ArticleStat stat;

    ArticleNote note;

    /**
     * Unlike the two other constructors, this one leaves comment null, so getComment can return
     * null for objects built this way.
     */
    public Article() {
    }

    /**
     * Passes every base field to ArticleMeta, starts with an empty comment list and stores ad
     * here. secondHand stays null, so getSalePrice returns -1 for articles built this way.
     */
    public Article(String id, String itemId, String title, long articleTime, long updateTime, String url,
                   String summary, String sourceName, String mainImageId, int showType, String shareUrl, int type,
                   int href, int share, int cmtAble, int likeAble, int action, int cat, String entity, int pin,
                   int pinType, SellItem sellItem, UserInfo creator, int priceType, String cmtHint, String clipId,
                   Ad ad, int closed, ArticleCreatorInfo contact, CommentBvos commentBvos, String prefix, String cmtWords, String desc, long startTime, long endTime, long remainSeconds, long endSeconds, int amount, int fee, int status, List<UserInfo> winners, int subscribed, List<String> imgList, int read, int like, int commented, ArticleGrabRule rule, boolean win, String issueUrl, String canContribute, String contentShowType, long clientStartTime, long clientEndTime, int shared, int times, int requireShare, int extraTimes, String owner, List<Integer> wins, int remainTimes, String shareTitle, String taoContent) {
        super(id, itemId, title, articleTime, updateTime, url, summary, sourceName, mainImageId, showType, shareUrl, type, href, share, cmtAble, likeAble, action, cat, entity, pin, pinType, sellItem, creator, priceType, cmtHint, clipId, closed, contact, commentBvos, prefix, cmtWords, desc, startTime, endTime, remainSeconds, endSeconds, amount, fee, status, winners, subscribed, imgList, read, like, commented, rule, win, issueUrl, canContribute, contentShowType, clientStartTime, clientEndTime, shared, times, requireShare, extraTimes, owner, wins, remainTimes,shareTitle, taoContent);
        // A zero-capacity list, so getComment returns an empty list rather than null until
        // comments are set.
        comment = new ArrayList<ArticleComment>(0);
        // The ad is kept only in this class and is not passed to the base constructor.
        this.ad = ad;
    }

    /**
     * Adds star and like state, likers, share scoring, article URL, share text and recommendations
     * to the base fields. It is the only constructor that also stores the second-hand block.
     */
    public Article(String id, String itemId, String title, long articleTime, long updateTime, String url, String summary, String sourceName, String mainImageId, int showType, String shareUrl, int type, int href, int share, int cmtAble, int likeAble, int action, int cat, String entity, int pin, int pinType, SellItem sellItem, UserInfo creator, int priceType, String cmtHint, String clipId, Ad ad, int closed, ArticleCreatorInfo contact, CommentBvos commentBvos, String prefix, String cmtWords, String desc, long startTime, long endTime, long remainSeconds, long endSeconds, int amount, int fee, int status, List<UserInfo> winners, int subscribed, List<String> imgList, int read, int like, int commented, ArticleGrabRule rule, boolean win, String issueUrl, String canContribute, String contentShowType, long clientStartTime, long clientEndTime, boolean stared, boolean liked, List<AgreeUser> liker, int shared, int times, int requireShare, int extraTimes, String owner, List<Integer> wins, int remainTimes, ArticleBvo.SecondHand secondHand, String shareTitle, int shareExtScore, ArticleUrl articleUrl, String taoContent, String shareText, List<ArticleRecommend> recBvo) {
        super(id, itemId, title, articleTime, updateTime, url, summary, sourceName, mainImageId, showType, shareUrl, type, href, share, cmtAble, likeAble, action, cat, entity, pin, pinType, sellItem, creator, priceType, cmtHint, clipId, closed, contact, commentBvos, prefix, cmtWords, desc, startTime, endTime, remainSeconds, endSeconds, amount, fee, status, winners, subscribed, imgList, read, like, commented, rule, win, issueUrl, canContribute, contentShowType, clientStartTime, clientEndTime, stared, liked, liker, shared, times, requireShare, extraTimes, owner, wins, remainTimes, shareTitle, shareExtScore, articleUrl, taoContent, shareText, recBvo);
        comment = new ArrayList<ArticleComment>(0);
        this.ad = ad;
        // Without this, getSalePrice would report -1 even when sale data was supplied.
        this.secondHand = secondHand;
    }

    /**
     * -1 means no second-hand block is attached, so callers must not read a negative value as a
     * real price of zero.
     */
    public double getSalePrice() {
        return secondHand == null ? -1: secondHand.getSalePrice();
    }

    public int getTradeType() {
        return tradeType;
    }

    /**
     * No constructor sets tradeType, so it stays 0 until this setter runs.
     */
    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public List<RelatedArticleList> getRelated() {
        return related;
    }

    public void setRelated(List<RelatedArticleList> related) {
        this.related = related;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setUserStat(UserStat userStat) {
        this.userStat = userStat;
    }

    public UserStat getUserStat() {
        return userStat;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this article's
     * comments.
     */
    public List<ArticleComment> getComment() {
        return comment;
    }

    /**
     * 根据 ImageId获取ImageInfo
     */
    public ImageInfo getImageInfo(String imageId) {
        // Looks the id up in the content's image map. Each missing link in the chain (null id,
        // content not loaded, no image map, unknown id) yields null rather than an exception.
        if (imageId == null) {
            return null;
        }

        ArticleContent content = getContent();
        if (content == null) {
            return null;
        }

        HashMap<String, ImageInfo> images = content.getImages();
        if (images == null) {
            return null;
        }

        return images.get(imageId);
    }

    /**
     * 与另一个文章对象的合并，将另一个文章对象的非空字段更新到当前对象
     */
    public void merger(Article a2) {
        // a2 must be non-null, because its id is read for the log before any check. Content, stat
        // and note are replaced whole whenever a2 has them and are left alone when a2's value is
        // null, so a partial copy never wipes loaded data.
        Log.d("Article", "merger article " + a2.getId());
        if (a2.getContent() != null) {
            setContent(a2.getContent());
        }
        if (a2.getStat() != null) {
            setStat(a2.getStat());
        }
        if (a2.getNote() != null) {
            setNote(a2.getNote());
        }
        // Only null is skipped, so an empty comment list from a2 still replaces the current
        // comments.
        if (a2.getComment() != null) {
            setComment(a2.getComment());
        }
        // When both copies have viewer stats, they are combined through UserStat.meger instead of
        // replaced. If this copy has none, it takes a2's object itself, so both articles then
        // share that one instance.
        if (a2.getUserStat() != null) {
            if (userStat == null) {
                setUserStat(a2.getUserStat());
            } else {
                userStat.meger(a2.getUserStat());
            }
        }
        if (a2.getAd() != null) {
            setAd(a2.getAd());
        }
    }

    public void setComment(List<ArticleComment> comment) {
        this.comment = comment;
    }

    public void setContent(ArticleContent content) {
        this.content = content;
    }

    public void setStat(ArticleStat stat) {
        this.stat = stat;
    }

    public void setNote(ArticleNote note) {
        this.note = note;
    }

    /**
     * Returns 0 while the counters have not been loaded.
     */
    public int getLikeCount() {
        return stat == null ? 0 : stat.getLikeCount();
    }

    /**
     * Uses the image id from the base fields. The result is null when that id is missing or the
     * content is not loaded yet.
     */
    public ImageInfo getMainImageInfo() {
        return getImageInfo(getImageId());
    }

    public ArticleContent getContent() {
        return content;
    }

    public ArticleStat getStat() {
        return stat;
    }

    public ArticleNote getNote() {
        return note;
    }

    /**
     * 判断当前文章对象的是否还有未加载的原文字段，
     * 如果有，返回true，否则返回false.
     */
    public boolean isContentEmpty() {
        // Also true when a content object exists but reports itself empty.
        return getContent() == null || getContent().isEmpty();
    }

    /**
     * 是否客户端生成的稿件Item
     */
    public boolean isClientContribItem() {
        return isClientContribItem;
    }

    /**
     * 设置否客户端生成的稿件Item
     */
    public void setClientContribItem(boolean isClientContribItem) {
        this.isClientContribItem = isClientContribItem;
    }

    public ArticleBvo.SecondHand getSecondHand() {
        return secondHand;
    }

    public void setSecondHand(ArticleBvo.SecondHand secondHand) {
        this.secondHand = secondHand;
    }
}
