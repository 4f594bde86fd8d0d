/*
 * Holds a user's score and expr totals with today's gains, the gap to the next level, the level, a
 * signed flag and two URL strings.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoScore implements Serializable {

	int score;
	/**
	 * scoreToday and exprToday are separate ints that are stored on their own; they are not
	 * derived from score or expr here.
	 */
	int scoreToday;
	int expr;
	int exprToday;
	int gap; // 距下一级的经验
	int level;
	int signed; // 今天是否已签到 1 已签到
	String mallUrl;
	String historyUrl;

	/**
	 * Only signed == 1 counts as signed today; 0 or any other value gives false, so signed 2 also
	 * gives false.
	 */
	public boolean IsSignedToday() {
		return signed == 1;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScoreToday() {
		return scoreToday;
	}

	public void setScoreToday(int scoreToday) {
		this.scoreToday = scoreToday;
	}

	public int getExpr() {
		return expr;
	}

	public void setExpr(int expr) {
		this.expr = expr;
	}

	public int getExprToday() {
		return exprToday;
	}

	public void setExprToday(int exprToday) {
		this.exprToday = exprToday;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getSigned() {
		return signed;
	}

	public void setSigned(int signed) {
		this.signed = signed;
	}

	public String getMallUrl() {
		return mallUrl;
	}

	public void setMallUrl(String mallUrl) {
		this.mallUrl = mallUrl;
	}

	public String getHistoryUrl() {
		return historyUrl;
	}

	public void setHistoryUrl(String historyUrl) {
		this.historyUrl = historyUrl;
	}
}
