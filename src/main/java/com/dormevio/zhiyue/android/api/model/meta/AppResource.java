/*
 * Holds the same fields with the same types as AppResourceBvo, so any copy between them goes field
 * for field. The ad and the headline list are object references, so copying them shares the
 * objects rather than duplicating them.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

/**
 * 由 AppResourceBvo 生成的应用资源：启动图、导航标题图、广告、头条
 */
public class AppResource implements Serializable {

	String splash;
	/**
	 * Width and height default to 0 when unset, so any aspect ratio derived from them must avoid
	 * dividing by zero.
	 */
	int splashWidth;
	int splashHeight;
	/**
	 * An int with the same meaning as AppResourceBvo.splashTime.
	 */
	int splashTime;
	String naviTitleImg;
	AdBvo ad;
	List<HeadLine> headLines;

	public String getSplash() {
		return splash;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public int getSplashWidth() {
		return splashWidth;
	}

	public void setSplashWidth(int splashWidth) {
		this.splashWidth = splashWidth;
	}

	public int getSplashHeight() {
		return splashHeight;
	}

	public void setSplashHeight(int splashHeight) {
		this.splashHeight = splashHeight;
	}

	public int getSplashTime() {
		return splashTime;
	}

	public void setSplashTime(int splashTime) {
		this.splashTime = splashTime;
	}

	public String getNaviTitleImg() {
		return naviTitleImg;
	}

	public void setNaviTitleImg(String naviTitleImg) {
		this.naviTitleImg = naviTitleImg;
	}

	public AdBvo getAd() {
		return ad;
	}

	public void setAd(AdBvo ad) {
		this.ad = ad;
	}

	public List<HeadLine> getHeadLines() {
		return headLines;
	}

	public void setHeadLines(List<HeadLine> headLines) {
		this.headLines = headLines;
	}
}
