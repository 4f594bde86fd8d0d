/*
 * Edits the introduction text of a member function for one order item, and opens the function on
 * the server when needed. A caller launches it through startForResult with the item id, the
 * current enabled flag and the intro. onCreate reads those extras, picks the header and button
 * wording from the flag, and wires up the action button. The button either finishes at once or
 * calls OrderAsyncTask.openMember, and every exit goes through the overridden finish, which hands
 * the flag and the intro back to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MemberFunctionActivity extends FrameActivityBase {

	/**
	 * Extra keys shared by the launch intent and the result intent; ENABLED's value matches the
	 * JOINED key used by MemberFunctionViewActivity.
	 */
	static final String ITEMID = "ITEMID";
	static final String ENABLED = "JOINED";
	static final String DESC = "DESC";

	/**
	 * State reported back in finish; it becomes true only after a successful open or an exit with
	 * unchanged text.
	 */
	boolean enabled;
	String intro = "";

	public static void startForResult(Activity activity, String itemId,
			boolean enabled, String intro, int requestCode) {
		Intent intent = new Intent(activity,MemberFunctionActivity.class);
		intent.putExtra(ITEMID, itemId);
		intent.putExtra(ENABLED, enabled);
		intent.putExtra(DESC, intro);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_function_new);
		
		initSlidingMenu(true);
		
		findViewById(R.id.header_progress).setVisibility(View.GONE);
        
		final String itemId = getIntent().getStringExtra(ITEMID);
		enabled = getIntent().getBooleanExtra(ENABLED, false);
		// getStringExtra returns null when the extra is absent, so intro can end up null despite
		// the field's empty-string initializer.
		intro = getIntent().getStringExtra(DESC);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		// The flag only switches wording: edit labels for an enabled function, create labels
		// otherwise.
		if (enabled) {
			((TextView) findViewById(R.id.text_header_title))
					.setText(R.string.member_func_edit);
			((TextView) findViewById(R.id.text_action_name))
					.setText(R.string.member_func_edit_confirm);
		} else {
			((TextView) findViewById(R.id.text_header_title))
					.setText(R.string.member_func_new);
			((TextView) findViewById(R.id.text_action_name))
					.setText(R.string.member_func_new_confirm);
		}

		if (StringUtils.isNotBlank(intro))
			((TextView) findViewById(R.id.text_intro)).setText(intro);

		findViewById(R.id.text_action_name).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// The text is read from the view at click time, so edits made since
						// onCreate are what get sent.
						final String text = ((TextView) findViewById(R.id.text_intro))
								.getText().toString();
						// A blank entry shows a prompt and sends nothing; the trace exit call must
						// still run before the early return.
						if (StringUtils.isBlank(text)) {
							notice(R.string.msg_say_something_member);
							NBSEventTraceEngine.onClickEventExit();
							return;
						}

						// Unchanged text needs no server call once the function is open; a closed
						// one is opened by the server call below.
						if (enabled && StringUtils.equals(text, intro)) {
							// Leaving with unchanged text keeps the function enabled.
							enabled = true;
							finish();
							NBSEventTraceEngine.onClickEventExit();
							return;
						}

						// Sends the new text; enabled and intro change only in handle, after the
						// server replies.
						new OrderAsyncTask(application.getZhiyueModel())
								.openMember(itemId, text,
										new OrderAsyncTask.OrderItemCallback() {

											@Override
											public void onBegin() {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.VISIBLE);
											}

											@Override
											public void handle(
													Exception exception,
													OrderItemMeta result) {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.GONE);

												// An exception or a null result counts as failure;
												// the screen stays open and enabled and intro keep
												// their old values.
												if (exception != null
														|| result == null) {
													notice(R.string.action_fail);
												} else {
													// State is updated before finish so the result
													// intent carries the new text and the enabled flag.
													enabled = true;
													intro = text;
													finish();
												}
											}
										});
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra(ENABLED, enabled);
		intent.putExtra(DESC, intro);
		
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

}
