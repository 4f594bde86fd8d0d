/*
 * Collects a written appeal reason from a customer for an order and submits it. onCreate reuses a
 * generic edit-text layout, picks a hint by pay type, turns the input into a multi-line box and
 * wires the submit button. The submit handler validates the reason and calls refundComplain, and
 * success returns RESULT_OK to the caller. The private commiting flag blocks repeat submits while
 * one is pending.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 顾客对订单(退款)提出申诉: 填写申诉理由后提交, 成功时以RESULT_OK返回。
 */
public class OrderCustomerAppealActivity extends FrameActivityBase {

	static final String ORDER_ID = "ORDER_ID";
	static final String PAY_TYPE = "PAY_TYPE";

	private boolean commiting = false;

	/**
	 * The caller gets the outcome in onActivityResult under requestCode; only a successful submit
	 * sets RESULT_OK, and finishing any other way returns the default canceled result.
	 */
	public static void startForResult(Activity activity, String orderId, String payType, int requestCode) {
		Intent intent = new Intent(activity, OrderCustomerAppealActivity.class);
		intent.putExtra(ORDER_ID, orderId);
		intent.putExtra(PAY_TYPE, payType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_edit_text);

		final String orderId = getIntent().getStringExtra(ORDER_ID);
		((TextView) findViewById(R.id.header_title)).setText(R.string.order_appeal_text);
		TextView hint = (TextView) findViewById(R.id.edit_hint);
		// 1为在线支付, 申诉成立时货款退回
		hint.setText(StringUtils.equals("1", getIntent().getStringExtra(PAY_TYPE)) ? R.string.appeal_hint_online
				: R.string.appeal_hint);
		hint.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These lines reshape the shared layout's input into a top-aligned box at least five lines
		// tall whose height follows its content.
		final EditText input = (EditText) findViewById(R.id.edit_input);
		input.setSingleLine(false);
		input.setMinLines(5);
		input.setGravity(Gravity.TOP);
		input.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		input.setHint(R.string.appeal_input_hint);

		((TextView) findViewById(R.id.btn_ok)).setText(R.string.submit);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commiting) {
					return;
				}
				// Trimmed, so a reason made only of spaces is rejected as empty.
				String reason = input.getText().toString().trim();
				if (StringUtils.isBlank(reason)) {
					notice(R.string.appeal_empty);
					return;
				}
				new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).refundComplain(orderId,
						reason, new GenericAsyncTask.Callback<ActionMessage>() {
							@Override
							public void onBegin() {
								commiting = true;
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e, ActionMessage result, int count) {
								// Reset before the outcome is checked, so the user can submit
								// again after an error.
								commiting = false;
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								if (e != null) {
									Notice.noticeException(getActivity(), e);
								} else if (result == null || result.getCode() != 0) {
									notice(result != null && StringUtils.isNotBlank(result.getMessage())
											? result.getMessage() : getString(R.string.action_fail));
								} else {
									notice(R.string.appeal_success);
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						});
			}
		});
	}
}
