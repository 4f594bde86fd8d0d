/*
 * Holds one comment on an article as received from the server: its author, text or voice length,
 * quote, floor, images, likes and the users who agreed. The full constructor takes every field
 * except user and turns the image id string into an array. The no-argument constructor and the
 * setters leave each field at its default until set. Fields such as source, blocked, pin, liked
 * and hot are plain ints that this class does not interpret.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.CommentQuoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class ArticleComment implements Serializable {

	String id;
	String creater; // 评论者id
	String userName;
	String userImageId;
	String text;
	int source;
	long createTime; // 毫秒
	int type; // 0 文字 1 语音
	int second; // 语音长度
	int blocked;
	int pin;
	CommentQuoteBvo quote;
	int floor;
	/**
	 * Image ids split from the server string; null rather than an empty array when the server sent
	 * none.
	 */
	String[] images;
	int userLevel;
	int likes;
	int liked;
	int hot;
	/**
	 * Stored as the same list object that was passed in, so later changes the caller makes to that
	 * list show up here.
	 */
	List<AgreeUser> agreeUsers;
	UserInfo user;

	public ArticleComment() {
	}

	/**
	 * Copies each argument into its field. user is not a parameter and stays null until setUser is
	 * called.
	 */
	public ArticleComment(String id, String creater, String userName, String userImageId, String text, int source,
			long createTime, int type, int second, int blocked, int pin, CommentQuoteBvo quote, int floor,
			String images, int userLevel, int likes, int liked, int hot, List<AgreeUser> agreeUsers) {
		this.id = id;
		this.creater = creater;
		this.userName = userName;
		this.userImageId = userImageId;
		this.text = text;
		this.source = source;
		this.createTime = createTime;
		this.type = type;
		this.second = second;
		this.blocked = blocked;
		this.pin = pin;
		this.quote = quote;
		this.floor = floor;
		// 服务器以逗号分隔的图片id
		this.images = StringUtils.isBlank(images) ? null : images.split(",");
		this.userLevel = userLevel;
		this.likes = likes;
		this.liked = liked;
		this.hot = hot;
		this.agreeUsers = agreeUsers;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImageId() {
		return userImageId;
	}

	public void setUserImageId(String userImageId) {
		this.userImageId = userImageId;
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

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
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

	/**
	 * Returns the array itself, so a caller that edits it changes this comment's images.
	 */
	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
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

	/**
	 * Filled only through setUser, because neither constructor sets it.
	 */
	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}
