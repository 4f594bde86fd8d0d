/*
 * Wraps ScoreDialog.show in checks that run in order. The user must be signed in and not
 * anonymous, no earlier notice may be stored for this user and operation, and the score rules must
 * give the operation's action a positive score. Only when all of these pass is the flag stored and
 * the parent dialog shown.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * 用户第一次完成某种操作(发帖、绑定手机、完善资料)时提示得到的积分。
 * 每个用户每种操作只提示一次; 积分规则中没有这种操作的积分时不提示。
 */
public class FirstOperationScoreDialog extends ScoreDialog {

	public enum OperationType {
		POST("first_post", R.string.first_post),
		BIND_PHONE("first_bind_phone", R.string.first_bind_phone),
		COMPLETE_VIP_INFO("first_complete_info", R.string.first_complete_info);

		/** 积分规则中的action */
		final String action;
		/**
		 * String resource used as the first text when show is given a blank one.
		 */
		final int textRes;

		OperationType(String action, int textRes) {
			this.action = action;
			this.textRes = textRes;
		}
	}

	final OperationType operationType;

	public FirstOperationScoreDialog(Activity activity, OperationType operationType, Callback callback) {
		super(activity, callback);
		this.operationType = operationType;
	}

	/**
	 * 参数为空时用操作的名称和规则中的积分
	 *
	 * @return 是否显示了提示
	 */
	@Override
	public boolean show(String text_signin, String text_integral) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		User user = zhiyueModel.getUser();
		if (user == null || user.isAnonymous()) {
			return false;
		}
		UserSettings userSettings = application.getUserSettings();
		// The key joins a fixed prefix with the action, for example POST gives
		// first_operation_first_post, and it is stored per user id.
		String key = "first_operation_" + operationType.action;
		if (userSettings.getBoolNoticeSetting(user.getId(), key, false)) {
			return false;
		}
		ScoreRuleItem rule = findRule(zhiyueModel.getScoreRulesManager().getScoreRules());
		if (rule == null || rule.getScore() <= 0) {
			return false;
		}
		// The flag is written before the dialog is shown, so this notice is not offered again for
		// this user and operation, even if super.show returns false.
		userSettings.setNoticeSetting(user.getId(), key, true);
		return super.show(StringUtils.isNotBlank(text_signin) ? text_signin : activity.getString(operationType.textRes),
				StringUtils.isNotBlank(text_integral) ? text_integral : Integer.toString(rule.getScore()));
	}

	private ScoreRuleItem findRule(ScoreRules rules) {
		if (rules == null || rules.getItems() == null) {
			return null;
		}
		// The first item whose action matches wins; later duplicates are ignored.
		for (ScoreRuleItem item : rules.getItems()) {
			if (StringUtils.equals(item.getAction(), operationType.action)) {
				return item;
			}
		}
		return null;
	}
}
