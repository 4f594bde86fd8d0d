/*
 * Opens the score rules screen in its experience variant by overriding showExpr to return true.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;

/**
 * 经验规则: 每种操作得到的经验值和每天的次数上限。
 */
public class VipExprRulesActivity extends VipScoreRulesActivity {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, VipExprRulesActivity.class));
	}

	@Override
	protected boolean showExpr() {
		return true;
	}
}
