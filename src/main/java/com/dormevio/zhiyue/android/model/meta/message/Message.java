/*
 * Holds one message-center entry: id, raw type string, time, text, images and optional related
 * objects such as a user, a linked item, a comment, a coupon or an order. getEnumType turns the
 * raw type into the nested MessageType enum, and Item carries the id and name of the linked
 * article.
 */
package com.dormevio.zhiyue.android.model.meta.message;

import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;

import java.io.Serializable;

/**
 * 消息中心的一条消息，type 为 MessageType 的名字
 */
public class Message implements Serializable {

	String id;
	String type;
	long time;
	String msg;
	String images; // 以;分隔
	String itemId;
	VoUserMe user;
	/**
	 * Uses the nested Item type, not the Article model used in the grab lists.
	 */
	Item article;
	ContribBvo contrib;
	CommentBvo comment;
	/**
	 * audio uses the same CommentBvo type as comment.
	 */
	CommentBvo audio;
	CouponItemMeta coupon;
	OrderMessageMeta order;

	/**
	 * Compares type with each constant's name exactly and case-sensitively. For example,
	 * "comment_like" gives comment_like, while "Comment_Like", an unknown name or null falls back
	 * to system.
	 */
	public MessageType getEnumType() {
		if (type != null) {
			for (MessageType messageType : MessageType.values()) {
				if (messageType.name().equals(type))
					return messageType;
			}
		}
		return MessageType.system;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public VoUserMe getUser() {
		return user;
	}

	public void setUser(VoUserMe user) {
		this.user = user;
	}

	public Item getArticle() {
		return article;
	}

	public void setArticle(Item article) {
		this.article = article;
	}

	public ContribBvo getContrib() {
		return contrib;
	}

	public void setContrib(ContribBvo contrib) {
		this.contrib = contrib;
	}

	public CommentBvo getComment() {
		return comment;
	}

	public void setComment(CommentBvo comment) {
		this.comment = comment;
	}

	public CommentBvo getAudio() {
		return audio;
	}

	public void setAudio(CommentBvo audio) {
		this.audio = audio;
	}

	public CouponItemMeta getCoupon() {
		return coupon;
	}

	public void setCoupon(CouponItemMeta coupon) {
		this.coupon = coupon;
	}

	public OrderMessageMeta getOrder() {
		return order;
	}

	public void setOrder(OrderMessageMeta order) {
		this.order = order;
	}

	/**
	 * getEnumType matches on these constant names, so renaming a constant changes which type
	 * strings map to it, and strings that no longer match become system.
	 */
	public enum MessageType {

		system, // 系统消息
		follow, // 关注
		like, // 喜欢
		comment, // 评论
		placed_order, // 下单
		confirmed_order, // 订单确认
		group_product_notice, // 拼团通知
		comment_like, // 评论被赞
		article_like, // 文章被赞
		sign_in, // 签到提醒
		push, // 推送
	}

	/**
	 * 消息关联的文章
	 */
	public static class Item implements Serializable {

		String id;
		String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
