/*
 * Defines the common shape of one entry in the community list, whether it comes from a
 * contribution or from an article card. The two subclasses shown, ContribItem and
 * CommunityCardMetaAtom, fill these package-private fields directly in their static build methods,
 * and each supplies toArticle to turn the entry back into an Article. Every other method is a
 * plain accessor with no checks, and the class is Serializable so entries can be stored or passed
 * whole.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

import java.io.Serializable;
import java.util.List;

/**
 * 社区列表中的一项：投稿或由文章生成的条目
 */
public abstract class CommunityItem implements Serializable {

	/**
	 * ContribItem falls back to id when the server gives a blank itemId, so there itemId is
	 * non-blank whenever id is; CommunityCardMetaAtom copies both from the article unchanged.
	 */
	String id;
	String itemId;
	String title;
	ContribContent content;
	/**
	 * creater is the creator's user id; createrName, createrImageId and createrLevel are display
	 * details that stay null or 0 when no user record was found for that id.
	 */
	String creater;
	String createrName;
	String createrImageId;
	int createrLevel;
	/**
	 * ContribItem multiplies the server's seconds by 1000 to reach this unit, so 1,000 s becomes
	 * 1,000,000 ms.
	 */
	long createTime; // 毫秒
	long updateTime; // 毫秒
	int type;
	/**
	 * Sources give pin as an int; both builders turn any non-zero int into true.
	 */
	boolean pin;
	String shareText;
	String shareUrl;
	/**
	 * ContribItem uses the caller's value when non-zero and otherwise the server's;
	 * CommunityCardMetaAtom derives it from the article's cmtAble.
	 */
	int blocked; // 非0时不可评论
	/**
	 * When the server omits them, ContribItem puts an all-zero ArticleStat here and an empty
	 * comment list below, while CommunityCardMetaAtom copies whatever the article holds, null
	 * included.
	 */
	ArticleStat stat;
	UserStat userStat;
	List<ArticleComment> comments;

	/**
	 * ContribItem builds a new Article through ArticleBuilder.make, while CommunityCardMetaAtom
	 * returns the article its atom already holds and gives null when there is none.
	 */
	public abstract Article toArticle();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ContribContent getContent() {
		return content;
	}

	public void setContent(ContribContent content) {
		this.content = content;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreaterImageId() {
		return createrImageId;
	}

	public void setCreaterImageId(String createrImageId) {
		this.createrImageId = createrImageId;
	}

	public int getCreaterLevel() {
		return createrLevel;
	}

	public void setCreaterLevel(int createrLevel) {
		this.createrLevel = createrLevel;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPin() {
		return pin;
	}

	public void setPin(boolean pin) {
		this.pin = pin;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public void setStat(ArticleStat stat) {
		this.stat = stat;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public void setUserStat(UserStat userStat) {
		this.userStat = userStat;
	}

	public List<ArticleComment> getComments() {
		return comments;
	}

	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
	}
}
