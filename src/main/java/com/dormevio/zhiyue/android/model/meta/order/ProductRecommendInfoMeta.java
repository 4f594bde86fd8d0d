/*
 * Holds one recommender's name, avatar, region name and recommendation words as four plain
 * strings. Each field has a getter and a setter, and there is no logic or checking.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 推荐人及推荐理由
 */
public class ProductRecommendInfoMeta implements Serializable {

	String name;
	String avatar;
	String regionName;
	/**
	 * Free text, stored exactly as set, and null until a value is assigned.
	 */
	String words;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}
}
