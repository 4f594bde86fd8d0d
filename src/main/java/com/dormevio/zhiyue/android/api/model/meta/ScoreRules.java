/*
 * Wraps a list of ScoreRuleItem. The no-arg constructor leaves items null, and the other
 * constructor stores the given list reference.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class ScoreRules implements Serializable {

	List<ScoreRuleItem> items;

	public ScoreRules() {
	}

	public ScoreRules(List<ScoreRuleItem> items) {
		this.items = items;
	}

	public List<ScoreRuleItem> getItems() {
		return items;
	}

	public void setItems(List<ScoreRuleItem> items) {
		this.items = items;
	}
}
