/*
 * Lets the user write a notice for the member group of one order item and post it through
 * OrderAsyncTask.memberGroupNotice. The item id comes from the launch intent, and a single
 * OrderAsyncTask built in onCreate serves every post attempt. doPost checks and sends the text; on
 * failure it reports the error, and onPostFail offers a retry dialog that calls doPost again. The
 * screen is launched with startActivity, so it returns no result.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MemberGroupNoticeActivity extends FrameActivityBase {

	public static final String ORDER_ITEM_ID = "orderItemId";
	OrderAsyncTask orderAsyncTask;

	String orderItemId;

	public static void start(Activity activity, String orderItemId) {
		Intent intent = new Intent(activity, MemberGroupNoticeActivity.class);
		intent.putExtra(ORDER_ITEM_ID, orderItemId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.member_group_notice);
		initSlidingMenu();

		orderItemId = getIntent().getStringExtra(ORDER_ITEM_ID);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		application.getZhiyueModel();

		// Created once here and reused by doPost, including retries.
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication())
				.getZhiyueModel());
		findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						finish();
						NBSEventTraceEngine.onClickEventExit();
					}
		});
		findViewById(R.id.btn_post).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						doPost();
						NBSEventTraceEngine.onClickEventExit();
					}
		});
		// A touch-down anywhere in the body hides the keyboard; returning false leaves the event
		// to the touched view's normal handling.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					ViewUtils.hideSoftInputMode(v,
							getApplicationContext(), true);
				return false;
			}
		});

		AutoHideSoftInputEditView etName = (AutoHideSoftInputEditView) this
				.findViewById(R.id.text_notice);
		TextView textCount = (TextView) findViewById(R.id.text_count_hint);
		ViewUtils.addTextCountUpdater(etName, textCount, 42, getActivity());
	}

	void doPost() {
		AutoHideSoftInputEditView etName = (AutoHideSoftInputEditView) findViewById(R.id.text_notice);
		// The text is read at call time, so a retry sends whatever the editor holds at that
		// moment.
		String notice = etName.getText().toString();

		// Blank text shows an error and sends nothing.
		if (StringUtils.isBlank(notice)) {
			Notice.notice(getActivity(), R.string.content_empty_error);
			return;
		}

		orderAsyncTask.memberGroupNotice(notice, orderItemId, new ActionTask.ActionCallback() {
			@Override
			public void onBegin() {
				// Disabling the post button while the request runs stops a second tap from sending
				// the notice twice; handle turns it back on for both outcomes.
				findViewById(R.id.btn_post).setClickable(false);
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception exception, ActionMessage result) {
				findViewById(R.id.btn_post).setClickable(true);
				findViewById(R.id.header_progress).setVisibility(View.GONE);

				// Success needs no exception and a code of 0; the screen then closes after the
				// success message.
				if (exception == null && result.getCode() == 0) {
					Notice.notice(getActivity(),
							R.string.member_group_notice_post_success);
					finish();
				} else {
					// An exception is shown through noticeException, while a non-zero code falls
					// back to a fixed error message; both paths then offer a retry.
					if (exception != null)
						Notice.noticeException(getActivity(), exception);
					else
						Notice.notice(getActivity(), R.string.error_send_sms);

					onPostFail();
				}
			}
		});
	}

	/**
	 * The retry button reruns doPost, which rereads the editor, so any edits made in between are
	 * sent.
	 */
	void onPostFail() {
		CuttDialog
				.createConfirmDialog(
						getActivity(),
						getLayoutInflater(),
						getString(R.string.action_fail),
						getString(R.string.action_fail_retry),
						getString(R.string.action_retry),
						false,
						new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								doPost();
								NBSEventTraceEngine.onClickEventExit();
							}
						});
	}
}
