/*
 * Describes one scoring rule with an action key, a name, score and expr amounts, and a limit, all
 * stored without checks.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ScoreRuleItem implements Serializable {

	String action;
	String name;
	int score;
	int expr;
	/**
	 * limit is a plain int, and this class gives no special meaning to zero or negative values.
	 */
	int limit;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getExpr() {
		return expr;
	}

	public void setExpr(int expr) {
		this.expr = expr;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
