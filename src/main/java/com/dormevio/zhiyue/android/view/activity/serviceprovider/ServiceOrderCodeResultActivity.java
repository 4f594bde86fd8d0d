/*
 * Shows the result of scanning an order code and lets the user confirm it. The scanned text
 * arrives through startForResult and is split on commas. The order_id and accept_key values are
 * taken from the text after the first colon of each part, and the key is shown on a button.
 * Pressing the action button while it does not read "i_know" submits the pair through
 * ServiceAccountAsync.acceptInOrder. The callback then shows success or error and sets flag. If
 * the page closes while flag is true, RESULT_CODE_QR_TO_QR_RESULT_CODE is returned to the caller.
 * Without a network at creation, an error view replaces the content and no parsing or listeners
 * are set up.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 结果显示页面
 */
public class ServiceOrderCodeResultActivity extends BaseServiceActivity
		implements View.OnClickListener {

	/**
	 * Extra key under which startForResult puts the raw scanned string.
	 */
	public static final String TAG_ORDER_CODE = "tag_order_code";

	private TextView tvSuccess;
	private TextView tvDesc;

	/**
	 * Becomes true only when the server answers with code 0; it decides whether a close reports
	 * the success result.
	 */
	private boolean flag = false;

	private Button btCode;
	private Button btAction;
	/**
	 * Both values stay "" when no part of the scanned text mentions them.
	 */
	String order_id = "";// 订单ID
	String accept_key = "";// 券码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_service_qr_result);
		initHeader1Btn(R.string.qr_title, 0);

		// Connectivity is checked once. When offline, the buttons and text views are never looked
		// up, so nothing on the page responds to a click.
		if (!isNetworkConnected(this)) {
			findViewById(R.id.ll_lsqr_show).setVisibility(View.GONE);
			findViewById(R.id.tv_lsqr_network_error).setVisibility(
					View.VISIBLE);
		} else {
			btCode = (Button) findViewById(R.id.bt_lsqr_error);
			btAction = (Button) findViewById(R.id.bt_lsqr_know);
			tvSuccess = (TextView) findViewById(R.id.tv_lsqr_success);
			tvDesc = (TextView) findViewById(R.id.tv_lsqr_used);

			// 状态默认操作错误
			flag = false;

			// The extra must be present. For example "service_order:1,order_id:12,accept_key:AB9"
			// gives order_id "12" and accept_key "AB9".
			String codeStr = getIntent().getStringExtra(TAG_ORDER_CODE);
			String temp[] = codeStr.split(",");

			for (int k = 0; k < temp.length; k++) {
				String item = temp[k];
				// A part that contains "service_order:" is skipped even if it also names a key. A
				// part with no colon gives indexOf -1, so the whole part is taken.
				if (item.contains("service_order:")) {
					continue;
				} else {
					// order_id is checked first, so a part naming both keys sets only order_id; a
					// later matching part overwrites an earlier one.
					if (item.contains("order_id")) {
						order_id = item.substring(item.indexOf(":") + 1,
								item.length());
					} else if (item.contains("accept_key")) {
						accept_key = item.substring(item.indexOf(":") + 1,
								item.length());
					}
				}
			}
			btCode.setText(accept_key);
			btAction.setOnClickListener(this);
		}
	}

	
	@Override
	public void btnActionHeaderLeft(View v) {

		if (flag) {
			// RESULT_CODE_QR_TO_QR_RESULT_CODE is reported only after a successful accept; otherwise
			// the caller gets the default result.
			setResult(QrScanActivity.RESULT_CODE_QR_TO_QR_RESULT_CODE);
		}
		finish();
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param mContext
	 * @return
	 */
	public boolean isNetworkConnected(Context mContext) {
		// A null context or no active network gives false; otherwise the active network's
		// isAvailable() decides.
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 订单结果
	 * 
	 * @param ac
	 * @param requestCode
	 * @param meta
	 */
	public static void startForResult(Activity ac, int requestCode, String meta) {
		// The caller receives RESULT_CODE_QR_TO_QR_RESULT_CODE only if this page closes after a
		// successful accept.
		Intent intent = new Intent(ac, ServiceOrderCodeResultActivity.class);
		intent.putExtra(TAG_ORDER_CODE, meta);
		ac.startActivityForResult(intent, requestCode);
	}

	private void code() {
		ServiceAccountAsync async = new ServiceAccountAsync(
				ZhiyueApplication.getApplication());
		// Runs asynchronously with the order_id and accept_key parsed in onCreate; the callback
		// updates the views.
		async.acceptInOrder(order_id, accept_key,
				new GenericAsyncTask.Callback<ActionMessage>() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, ActionMessage result,
							int updateSizeForReference) {

						// Re-enables the button that onClick disabled, whatever the outcome.
						btAction.setClickable(true);

						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						
						if (result != null) {
							// 操作错误时候flag为false,操作正常后flag为true
							if (result.getCode() == 0) {
								flag = true;
								tvDesc.setVisibility(View.INVISIBLE);
								btCode.setVisibility(View.INVISIBLE);
								tvSuccess.setVisibility(View.VISIBLE);
								tvSuccess
										.setText(R.string.service_qr_success);
								btAction.setText(R.string.i_know);
							} else if (result.getCode() == 0) {
								flag = false;
								tvDesc.setVisibility(View.VISIBLE);
								tvDesc.setText(R.string.service_code_used);
								tvSuccess.setVisibility(View.INVISIBLE);
								btCode.setVisibility(View.VISIBLE);
								btAction.setText(R.string.i_know);
							} else {
								// Any other code is shown as an error, and the button text changes
								// to the retry label, so the next click submits again.
								flag = false;
								tvDesc.setVisibility(View.INVISIBLE);
								btCode.setVisibility(View.INVISIBLE);
								tvSuccess.setVisibility(View.VISIBLE);
								tvSuccess
										.setText(R.string.service_qr_error);
								btAction.setText(R.string.service_qr_again);
							}
						} else {
							// A null result, for example after a failed request, is treated like
							// an error code.
							flag = false;
							tvDesc.setVisibility(View.INVISIBLE);
							btCode.setVisibility(View.INVISIBLE);
							tvSuccess.setVisibility(View.VISIBLE);
							tvSuccess.setText(R.string.service_qr_error);
							btAction.setText(R.string.service_qr_again);
						}
					}

				});
	}

	/**
	 * click 响应
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);

		switch (v.getId()) {
		case R.id.bt_lsqr_know:
			// Disabled until the request callback re-enables it, so a second tap cannot send a
			// duplicate request while one is running.
			btAction.setClickable(false);
			Button btWord = (Button) v;
			String str = btWord.getText().toString();
			// 点击我已知道按钮
			if (StringUtils
					.equals(getString(R.string.i_know), str)) {
				if (flag) {
					setResult(QrScanActivity.RESULT_CODE_QR_TO_QR_RESULT_CODE);
				}
				finish();
			} else {
				code();
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
