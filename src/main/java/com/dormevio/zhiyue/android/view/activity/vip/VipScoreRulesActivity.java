/*
 * Lists the score rules, one row per rule showing its name, its limit text, and the points or,
 * when showExpr returns true, the experience it earns. A SimpleSetViewCallBack handed to a
 * GenericListController binds each row. Rules the ScoreRulesManager already holds are shown at
 * once with no request. Otherwise fetchScoreRules runs on a GenericAsyncTask, and its callback
 * shows the rules, a notice for an empty answer, or the exception.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.model.manager.ScoreRulesManager;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

/**
 * 积分规则: 每种操作得到的积分和每天的次数上限。
 */
public class VipScoreRulesActivity extends FrameActivity {

	GenericListController<ScoreRuleItem> listController;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, VipScoreRulesActivity.class));
	}

	/**
	 * 显示经验值而不是积分
	 */
	protected boolean showExpr() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		setHeaderTitle(showExpr() ? R.string.expr_rules_title : R.string.score_rules_title);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		listController = new GenericListController<ScoreRuleItem>(getActivity(), R.layout.list_item, null, null,
				(ListView) findViewById(R.id.simple_list), new SimpleSetViewCallBack<ScoreRuleItem>() {
					// A limit of 0 or below shows the no-limit text; a positive limit such as 5 is
					// formatted into rule_limit.
					@Override
					public void setData(View view, ScoreRuleItem item) {
						((TextView) view.findViewById(R.id.item_title)).setText(item.getName());
						((TextView) view.findViewById(R.id.item_desc)).setText(item.getLimit() > 0
								? String.format(getString(R.string.rule_limit), item.getLimit())
								: getString(R.string.rule_no_limit));
						((TextView) view.findViewById(R.id.item_extra)).setText(showExpr()
								? String.format(getString(R.string.rule_expr), item.getExpr())
								: String.format(getString(R.string.rule_score), item.getScore()));
					}
				});

		final ScoreRulesManager rulesManager = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getScoreRulesManager();
		// Rules already held skip the request and the progress bar entirely.
		if (rulesManager.getScoreRules() != null) {
			setRules(rulesManager.getScoreRules());
			return;
		}
		new GenericAsyncTask<ScoreRules>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = rulesManager.fetchScoreRules();
			}
		}.setCallback(new GenericAsyncTask.Callback<ScoreRules>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, ScoreRules result, int count) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					Notice.noticeException(getActivity(), e);
				} else if (result == null) {
					// A null answer without an exception leaves the list empty and shows
					// rules_empty.
					notice(R.string.rules_empty);
				} else {
					setRules(result);
				}
			}
		}).execute();
	}

	private void setRules(ScoreRules rules) {
		// Replaces whatever the controller currently shows with the rules' items.
		listController.setData(rules.getItems());
	}
}
