/*
 * Holds one coupon as received from the server and turns its relative countdowns into a rush state
 * on this device. The server gives seconds until the rush opens and until it ends; the two refresh
 * methods convert them into absolute device times in milliseconds, and getCouponRushState compares
 * the current clock with those stored times. The refresh calls must therefore run before the state
 * is read, since until then both device times are 0 unless set directly.
 */
package com.dormevio.zhiyue.android.model.meta.coupon;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.order.ShopInfoMeta;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券；remainSeconds、endSeconds 为距开抢、距结束的秒数
 */
public class CouponItemMeta implements Serializable {

	String id;
	String num; // 券号
	String title;
	String desc;
	String from; // 有效期起
	String to; // 有效期止
	String url;
	String qr;
	String itemId; // 商家
	List<ImageInfo> images;
	int total; // -1 为不限量
	int left;
	int status;
	int result;
	String message;
	boolean enableLbs;
	/**
	 * Relative seconds as sent by the server; nothing here decrements them, so the countdown is
	 * carried by the device times below.
	 */
	long remainSeconds;
	long endSeconds;
	/**
	 * Absolute device times in milliseconds, where 0 means no limit or not yet refreshed.
	 */
	long clientStartTime;
	long clientEndTime;
	UserInfo user;
	ShopInfoMeta shop;

	// 秒数为0的（不限）本机时间也记0
	public void reFreshClientStartTime() {
		// With remainSeconds 30 refreshed at device time 1,000,000 ms, clientStartTime becomes
		// 1,030,000; a negative value is not special-cased and yields a time already past.
		this.clientStartTime = remainSeconds == 0 ? 0 : remainSeconds * 1000 + System.currentTimeMillis();
	}

	public void reFreshClientEndTime() {
		// Same conversion for the end; endSeconds 0 leaves clientEndTime at 0.
		this.clientEndTime = endSeconds == 0 ? 0 : endSeconds * 1000 + System.currentTimeMillis();
	}

	/**
	 * 按客户端时间算抢券的状态；没有开抢、结束时间（秒数都为0）的为 INVALID
	 */
	public CouponRushState getCouponRushState() {
		// When either countdown is positive the result depends on the stored device times, so
		// reading this before the refresh calls, with both times still 0 and endSeconds positive,
		// yields END.
		if (remainSeconds <= 0 && endSeconds <= 0)
			return CouponRushState.INVALID;
		long now = System.currentTimeMillis();
		// A start time of 0 never satisfies this, so a coupon with remainSeconds 0 goes straight
		// to the end checks.
		if (now < clientStartTime)
			return CouponRushState.WAIT;
		// With no end limit the rush stays open once started; endSeconds 60 refreshed at 1,000,000
		// ms gives BEGIN until 1,060,000 and END from then on.
		if (endSeconds <= 0 || now < clientEndTime)
			return CouponRushState.BEGIN;
		return CouponRushState.END;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isEnableLbs() {
		return enableLbs;
	}

	public void setEnableLbs(boolean enableLbs) {
		this.enableLbs = enableLbs;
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

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public ShopInfoMeta getShop() {
		return shop;
	}

	public void setShop(ShopInfoMeta shop) {
		this.shop = shop;
	}

	/**
	 * Computed afresh on each call to getCouponRushState and never stored on the coupon.
	 */
	public enum CouponRushState {

		INVALID, // 不限时
		WAIT, // 未开始
		BEGIN, // 进行中
		END, // 已结束
	}
}
