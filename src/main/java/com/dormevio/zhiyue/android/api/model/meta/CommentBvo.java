/*
 * Comment bean: author id, name and avatar, text or voice content, a creation time, moderation
 * ints (blocked, pin, hot), an optional quoted comment, a floor number, image ids, like counters
 * and a list of agreeing users. All members are plain get/set pairs with no checks between related
 * fields.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class CommentBvo implements Serializable {

	String id;
	String userId;
	String name;
	String image; // 用户头像
	String text;
	int source;
	/**
	 * Seconds; multiply by 1000 for millisecond APIs, e.g. 90 s becomes 90000 ms.
	 */
	long createTime; // 秒
	/**
	 * seconds below matters for type 1; an unset type defaults to 0 and so reads as text.
	 */
	int type; // 0 文字 1 语音
	int seconds; // 语音长度
	int blocked;
	int pin;
	/**
	 * The quote carries its own floor, separate from this comment's floor.
	 */
	CommentQuoteBvo quote;
	int floor;
	/**
	 * Split on ',' to get the ids: "a1,b2" gives two ids and "a1" gives one; check for null before
	 * splitting.
	 */
	String images; // 图片id，逗号分隔
	int userLevel;
	/**
	 * likes is a count while liked is a separate int; setting one does not update the other.
	 */
	int likes;
	int liked;
	int hot;
	/**
	 * May be null or shorter than likes; the two are set independently.
	 */
	List<AgreeUser> agreeUsers;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public CommentQuoteBvo getQuote() {
		return quote;
	}

	public void setQuote(CommentQuoteBvo quote) {
		this.quote = quote;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public List<AgreeUser> getAgreeUsers() {
		return agreeUsers;
	}

	public void setAgreeUsers(List<AgreeUser> agreeUsers) {
		this.agreeUsers = agreeUsers;
	}
}
