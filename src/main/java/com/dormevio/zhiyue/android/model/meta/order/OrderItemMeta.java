/*
 * Holds a shop record: identity, text and image ids, opening times, location, owner details,
 * settings, sales and article statistics, and images. canPay, canCash and canMessage read the
 * params map and return true only for the exact string "1" under their key. Owner details appear
 * three ways: as flat owner strings, as the nested Owner, and as ownerUser of type UserInfo.
 * Nothing here keeps them in step.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 商家（店铺）；params 中为店铺设置，如 pay、cash、message 为 "1" 时可在线支付、货到付款、留言
 */
public class OrderItemMeta implements Serializable {

	String itemId;
	String title;
	String memo;
	String imageId;
	String clipId;
	String cuttURL;
	String rev;
	/**
	 * status and times are ints that read 0 when unset, so an absent value and a real 0 look the
	 * same.
	 */
	int status;
	int times;
	String openTime;
	String closeTime;
	/**
	 * createTime is a long while openTime and closeTime are Strings, so the two kinds of time need
	 * different handling.
	 */
	long createTime;
	/**
	 * Coordinates are Strings that are null when unset; they must be parsed before any numeric
	 * use.
	 */
	String lat;
	String lng;
	String ownerName;
	String ownerTel;
	String ownerAddress;
	String ownerAvatar;
	String ownerUserId;
	String ownerUserName;
	int ownerUserLevel;
	UserInfo ownerUser;
	Owner owner;
	/**
	 * A field of its own; no method here reads it from params.
	 */
	String paramArea; // 配送范围
	/**
	 * Only the keys pay, cash and message are read here; other entries pass through untouched.
	 */
	Map<String, String> params;
	SellStat sellStat;
	/**
	 * Reuses ArticleStat from the article model, next to the shop-specific SellStat.
	 */
	ArticleStat stat;
	List<ImageInfo> images;

	public OrderItemMeta() {
	}

	/**
	 * Sets only itemId; every other field stays null or 0.
	 */
	public OrderItemMeta(String itemId) {
		this.itemId = itemId;
	}

	public boolean canPay() {
		// A null map gives false. The value must equal "1" exactly: "1" gives true, while "0",
		// "true", " 1" or a missing key give false, and "1".equals also copes with a null value.
		return params != null && "1".equals(params.get("pay"));
	}

	public boolean canCash() {
		// Same rule as canPay, applied to the cash key.
		return params != null && "1".equals(params.get("cash"));
	}

	public boolean canMessage() {
		// Same rule, applied to the message key.
		return params != null && "1".equals(params.get("message"));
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

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getCuttURL() {
		return cuttURL;
	}

	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}

	public String getRev() {
		return rev;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerTel() {
		return ownerTel;
	}

	public void setOwnerTel(String ownerTel) {
		this.ownerTel = ownerTel;
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}

	public void setOwnerAddress(String ownerAddress) {
		this.ownerAddress = ownerAddress;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getOwnerUserName() {
		return ownerUserName;
	}

	public void setOwnerUserName(String ownerUserName) {
		this.ownerUserName = ownerUserName;
	}

	public int getOwnerUserLevel() {
		return ownerUserLevel;
	}

	public void setOwnerUserLevel(int ownerUserLevel) {
		this.ownerUserLevel = ownerUserLevel;
	}

	public UserInfo getOwnerUser() {
		return ownerUser;
	}

	public void setOwnerUser(UserInfo ownerUser) {
		this.ownerUser = ownerUser;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public String getParamArea() {
		return paramArea;
	}

	public void setParamArea(String paramArea) {
		this.paramArea = paramArea;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public SellStat getSellStat() {
		return sellStat;
	}

	public void setSellStat(SellStat sellStat) {
		this.sellStat = sellStat;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public void setStat(ArticleStat stat) {
		this.stat = stat;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	/**
	 * 店主的联系方式
	 */
	public static class Owner implements Serializable {

		/**
		 * Overlaps ownerName, ownerTel and ownerAddress on the outer class; setting one does not
		 * change the other.
		 */
		String name;
		String tel;
		String address;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	/**
	 * 店铺的销量及评分
	 */
	public static class SellStat implements Serializable {

		int sells;
		/**
		 * A String, while sells is an int.
		 */
		String rate;

		public int getSells() {
			return sells;
		}

		public void setSells(int sells) {
			this.sells = sells;
		}

		public String getRate() {
			return rate;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}
	}
}
