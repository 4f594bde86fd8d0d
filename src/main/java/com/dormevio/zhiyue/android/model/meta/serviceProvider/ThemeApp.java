/*
 * Serializable response with a status code and a nested static Theme, whose one string,
 * category_theme, picks the category page style. Theme is Serializable too, so the whole response
 * can be serialized.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

public class ThemeApp implements Serializable {

	int code;
	Theme data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Theme getData() {
		return data;
	}

	public void setData(Theme data) {
		this.data = data;
	}

	/**
	 * category_theme 为 "1" 时分类页用图标样式
	 */
	public static class Theme implements Serializable {

		String category_theme;

		public String getCategory_theme() {
			return category_theme;
		}

		public void setCategory_theme(String category_theme) {
			this.category_theme = category_theme;
		}
	}
}
