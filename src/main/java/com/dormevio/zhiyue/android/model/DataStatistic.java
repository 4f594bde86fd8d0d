/*
 * Holds one mutable record of how the user reached a product. CURRENT names the entry kind, and
 * for each kind a type string and an args string are kept side by side. Each setCurrentX call
 * switches CURRENT to its kind, stores that kind's pair and empties the article type. The article
 * setters change only the article pair. reset ends the present entry but keeps every kind's last
 * pair, while clear empties those as well.
 */
package com.dormevio.zhiyue.android.model;

/**
 * 记录用户是从哪里进入商品的（入口类型和参数），下单统计时使用
 */
public class DataStatistic {

	/**
	 * NONE is the value after construction and after reset.
	 */
	public enum Current_type {
		NONE, SQ, CL, ST, GP, SHOPE, CENTER, PUSH
	}

	public final String SQ_PIC = "sq_pic";

	public Current_type CURRENT = Current_type.NONE;

	public String SQ_ARGS;
	public String CL_ARGS;
	public String ST_ARGS;
	public String GP_ARGS;
	public String SHOPE_ARGS;
	public String USER_CENTER_ARGS;
	public String PUSH_ARGS;
	public String ARTICLE_ARGS;

	public String serialNum;
	public String entranceId;
	public String goodId;
	public String actionId;

	// 取值从不为null，调用方直接对它们调用equals
	String currentSq = "";
	String currentCl = "";
	String curruntSt = "";
	String currentGp = "";
	String currentCenter = "";
	String currentPush = "";
	String currentArticle = "";

	/**
	 * A null type is stored as "", while args are stored exactly as given, null included.
	 */
	public void setCurrentSq(String type, String args) {
		CURRENT = Current_type.SQ;
		currentSq = type == null ? "" : type;
		SQ_ARGS = args;
		// Picking a new entry forgets the article opened under the previous one, so
		// getCurrentArticle returns "" until an article setter runs again.
		currentArticle = "";
	}

	public String getCurrentSq() {
		return currentSq;
	}

	public void setCurrentCl(String type, String args) {
		CURRENT = Current_type.CL;
		currentCl = type == null ? "" : type;
		CL_ARGS = args;
		currentArticle = "";
	}

	public String getCurrentCl() {
		return currentCl;
	}

	public void setCurruntSt(String type, String args) {
		CURRENT = Current_type.ST;
		curruntSt = type == null ? "" : type;
		ST_ARGS = args;
		currentArticle = "";
	}

	public String getCurruntSt() {
		return curruntSt;
	}

	public void setCurrentGp(String type, String args) {
		CURRENT = Current_type.GP;
		currentGp = type == null ? "" : type;
		GP_ARGS = args;
		currentArticle = "";
	}

	public String getCurrentGp() {
		return currentGp;
	}

	public void setCurrentCenter(String type, String args) {
		CURRENT = Current_type.CENTER;
		currentCenter = type == null ? "" : type;
		USER_CENTER_ARGS = args;
		currentArticle = "";
	}

	public String getCurrentCenter() {
		return currentCenter;
	}

	public void setCurrentPush(String type, String args) {
		CURRENT = Current_type.PUSH;
		currentPush = type == null ? "" : type;
		PUSH_ARGS = args;
		currentArticle = "";
	}

	/**
	 * 在当前入口下打开的文章，不改变入口类型
	 */
	public void setCurrentArticle(String type) {
		// ARTICLE_ARGS is left as the last two-argument call set it.
		currentArticle = type == null ? "" : type;
	}

	public void setCurrentArticle(String type, String args) {
		currentArticle = type == null ? "" : type;
		ARTICLE_ARGS = args;
	}

	public String getCurrentArticle() {
		return currentArticle;
	}

	/**
	 * 离开当前入口
	 */
	public void reset() {
		// The per-kind type strings and args survive, so after reset getCurrentSq and the other
		// getters still return their last values.
		CURRENT = Current_type.NONE;
		currentArticle = "";
		serialNum = null;
		entranceId = null;
		goodId = null;
		actionId = null;
	}

	/**
	 * 退出应用时清除所有记录
	 */
	public void clear() {
		// Runs reset first, so clear also sets CURRENT to NONE and drops the article type and the
		// four ids.
		reset();
		currentSq = "";
		currentCl = "";
		curruntSt = "";
		currentGp = "";
		currentCenter = "";
		currentPush = "";
		SQ_ARGS = null;
		CL_ARGS = null;
		ST_ARGS = null;
		GP_ARGS = null;
		SHOPE_ARGS = null;
		USER_CENTER_ARGS = null;
		PUSH_ARGS = null;
		ARTICLE_ARGS = null;
	}
}
