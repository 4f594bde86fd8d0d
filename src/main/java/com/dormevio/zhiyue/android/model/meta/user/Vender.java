/*
 * Serializable app-side copy of a third-party account, built from a VoVendor or filled through
 * setters. It turns the vendor's int flags into booleans, and it uses the tag constants to decide
 * which accounts need a cookie.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor.VendorKey;

import java.io.Serializable;

/**
 * 第三方账号，id 即评论来源 source 的编号
 */
public class Vender implements Serializable {

	public static final String SINA_WEIBO_TAG = "1";
	public static final String TENGXUN_WEIBO_TAG = "2";
	public static final String RENREN_TAG = "3";
	public static final String QQ_TAG = "4";
	public static final String WEIXIN_TAG = "5";
	String id;
	String name;
	String url; // 绑定页面
	boolean binded;
	boolean snsSpaceForbade;
	VoVendor.VendorKey key;

	public Vender() {
	}

	/**
	 * Reads vendor with no null check, so a null argument throws NullPointerException; Vendors
	 * skips null entries before calling this.
	 */
	public Vender(VoVendor vendor) {
		this.id = vendor.getId();
		this.name = vendor.getName();
		this.url = vendor.getUrl();
		// Any nonzero value counts as bound, so 1 and -1 both give true and only 0 gives false.
		this.binded = vendor.getBinded() != 0;
		this.snsSpaceForbade = vendor.getSpaceForbade() != 0;
		this.key = vendor.getKey();
	}

	/**
	 * 微博、人人通过网页授权绑定，网页需要带上登录的cookie
	 */
	public static boolean needCookie(String venderId) {
		// The constant-first equals makes a null id yield false; only the tags "1", "2" and "3"
		// return true.
		return SINA_WEIBO_TAG.equals(venderId) || TENGXUN_WEIBO_TAG.equals(venderId)
				|| RENREN_TAG.equals(venderId);
	}

	public boolean needCookie() {
		return needCookie(id);
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isBinded() {
		return binded;
	}

	public void setBinded(boolean binded) {
		this.binded = binded;
	}

	public boolean isSnsSpaceForbade() {
		return snsSpaceForbade;
	}

	public void setSnsSpaceForbade(boolean snsSpaceForbade) {
		this.snsSpaceForbade = snsSpaceForbade;
	}

	public VoVendor.VendorKey getKey() {
		return key;
	}

	public void setKey(VoVendor.VendorKey key) {
		this.key = key;
	}
}
