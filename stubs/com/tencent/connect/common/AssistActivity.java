// Stand-in for the QQ app's side of sign-in and share (the QQ SDK's com.tencent.connect.common.AssistActivity, which
// on a phone hands the request to the QQ app). It answers at once with setResult and finishes:
// - sign-in is refused (RESULT_CANCELED, the listener's onCancel) unless a test's own call to QQApp.acceptSignIn
//   set an account; then it answers {"ret":0,"openid","access_token","expires_in"};
// - a share is kept and reported as it was given (QQApp.getShared(), and the log) and answered {"ret":0}.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.QQApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistActivity extends Activity {

	public static final String ACTION_LOGIN = "action_login";
	public static final String ACTION_SHARE_QQ = "action_share_qq";
	public static final String EXTRA_ACTION = "key_action";
	public static final String EXTRA_APP_ID = "key_appid";
	public static final String EXTRA_SCOPE = "key_scope";
	public static final String EXTRA_PARAMS = "key_params";
	public static final String EXTRA_RESPONSE = "key_response";
	public static final String EXTRA_ERROR_CODE = "key_error_code";
	public static final String EXTRA_ERROR_MSG = "key_error_msg";
	public static final String EXTRA_ERROR_DETAIL = "key_error_detail";

	public static Intent request(Context context, String action, String appId) {
		Intent intent = new Intent(context, AssistActivity.class);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_APP_ID, appId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String action = request.getStringExtra(EXTRA_ACTION);
		String appId = request.getStringExtra(EXTRA_APP_ID);
		Intent answer = new Intent();
		try {
			if (ACTION_LOGIN.equals(action)) {
				QQApp.Account account = QQApp.getAccount();
				if (appId == null || appId.length() == 0) {
					answer.putExtra(EXTRA_ERROR_CODE, -6);
					answer.putExtra(EXTRA_ERROR_MSG, "appid为空");
					setResult(RESULT_OK, answer);
				} else if (account == null) {
					setResult(RESULT_CANCELED);
				} else {
					JSONObject response = new JSONObject();
					response.put("ret", 0);
					response.put("openid", account.openId);
					response.put("access_token", account.accessToken);
					response.put("expires_in", String.valueOf(account.expiresInSeconds));
					response.put("pay_token", "");
					answer.putExtra(EXTRA_RESPONSE, response.toString());
					setResult(RESULT_OK, answer);
				}
			} else if (ACTION_SHARE_QQ.equals(action)) {
				Bundle params = request.getBundleExtra(EXTRA_PARAMS);
				String report = "qq|" + describe(params);
				QQApp.addShared(report);
				Log.i("QQApp", "share from " + appId + ": " + report);
				answer.putExtra(EXTRA_RESPONSE, new JSONObject().put("ret", 0).toString());
				setResult(RESULT_OK, answer);
			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (JSONException e) {
			answer.putExtra(EXTRA_ERROR_CODE, -4);
			answer.putExtra(EXTRA_ERROR_MSG, e.getMessage());
			setResult(RESULT_OK, answer);
		}
		finish();
	}

	private static String describe(Bundle params) {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : new java.util.TreeSet<String>(params.keySet())) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(key).append('=').append(params.get(key));
		}
		return sb.toString();
	}
}
