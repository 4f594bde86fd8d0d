/*
 * Serializable merchant record: id, name, memo, address, phone text, coordinates as strings, an
 * int times, an ImageInfo and an ArticleStat. getFirstTel picks the first number out of tel.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;

/**
 * 商家（精品推荐）
 */
public class SpItem implements Serializable {

	String id;
	String name;
	String memo;
	String address;
	String tel; // 多个号码以空格或逗号分隔
	String lat;
	String lng;
	int times;
	ImageInfo image;
	ArticleStat stat;

	public String getFirstTel() {
		// When StringUtils.isBlank(tel) holds, tel is returned unchanged, so null or whitespace
		// may come back.
		if (StringUtils.isBlank(tel))
			return tel;
		// Trims, then splits on runs of whitespace or of ASCII or full-width commas and
		// semicolons; " 123, 456" trims to "123, 456" and yields "123".
		return tel.trim().split("[\\s,;，；]+")[0];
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

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public ImageInfo getImage() {
		return image;
	}

	public void setImage(ImageInfo image) {
		this.image = image;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public void setStat(ArticleStat stat) {
		this.stat = stat;
	}
}
