/*
 * Holds the second-hand section home page: a list of categories, each with an id, name and icon,
 * and a list of VoArticleDetail articles. The nested entity describes one category entry.
 */
package com.dormevio.zhiyue.android.model.meta.second_hand;

import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 二手栏目首页：分类及推荐
 */
public class SecondHandPortalData implements Serializable {

	List<SecondHandTypeListEntity> secondHandTypeList;
	/**
	 * Starts as an empty ArrayList, so getArticles is not null unless setArticles is given null.
	 * The category list has no such default and starts null.
	 */
	List<VoArticleDetail> articles = new ArrayList<VoArticleDetail>();

	public List<SecondHandTypeListEntity> getSecondHandTypeList() {
		return secondHandTypeList;
	}

	public void setSecondHandTypeList(List<SecondHandTypeListEntity> secondHandTypeList) {
		this.secondHandTypeList = secondHandTypeList;
	}

	public List<VoArticleDetail> getArticles() {
		return articles;
	}

	public void setArticles(List<VoArticleDetail> articles) {
		this.articles = articles;
	}

	/**
	 * One category entry: its id, name and icon, all strings that are null until set.
	 */
	public static class SecondHandTypeListEntity implements Serializable {

		String id;
		String name;
		String icon;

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

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
