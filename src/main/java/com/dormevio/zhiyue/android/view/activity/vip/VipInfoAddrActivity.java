/*
 * Lets the user edit their address in one text field and saves it through
 * ZhiyueModel.updateUserAddr on a GenericAsyncTask. The old address arrives in the intent extra,
 * prefills the field and is compared with the trimmed input. Blank input is refused, unchanged
 * input just closes the screen, and anything else is sent. The commiting flag is set in onBegin
 * and cleared in handle, so taps made while a request is running do nothing. Only a server result
 * of 0 sets OK_RESULT with the new address and closes; errors and other codes show a notice and
 * keep the screen open.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

/**
 * 修改用户地址。成功时以结果码1返回, data中"address"为新地址。
 */
public class VipInfoAddrActivity extends FrameActivityBase {

	public static final int OK_RESULT = 1;
	static final String ADDRESS = "address";

	private boolean commiting = false;

	public static void start(Activity activity, String addr, int requestCode) {
		Intent intent = new Intent(activity, VipInfoAddrActivity.class);
		intent.putExtra(ADDRESS, addr);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_edit_text);

		((TextView) findViewById(R.id.header_title)).setText(R.string.addr_title);
		findViewById(R.id.edit_hint).setVisibility(View.GONE);
		findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final String oldAddr = getIntent().getStringExtra(ADDRESS);
		final EditText input = (EditText) findViewById(R.id.edit_input);
		input.setHint(R.string.addr_input_hint);
		if (StringUtils.isNotBlank(oldAddr)) {
			input.setText(oldAddr);
			// Puts the cursor at the end of the prefilled text.
			input.setSelection(oldAddr.length());
		}

		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commiting) {
					return;
				}
				final String addr = input.getText().toString().trim();
				if (StringUtils.isBlank(addr)) {
					notice(R.string.address_cannot_empty);
					return;
				}
				// An unchanged address closes with no result set, so the caller gets the default
				// cancelled result, not OK_RESULT.
				if (StringUtils.equals(addr, oldAddr)) {
					finish();
					return;
				}
				new GenericAsyncTask<ResultMessage>() {
					@Override
					protected void query(Result result) throws Exception {
						result.result = zhiyueModel.updateUserAddr(addr);
					}
				}.setCallback(new GenericAsyncTask.Callback<ResultMessage>() {
					@Override
					public void onBegin() {
						commiting = true;
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, ResultMessage result, int count) {
						commiting = false;
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						if (e != null) {
							Notice.noticeException(getActivity(), e);
						} else if (result == null || result.getResult() != 0) {
							// The server's own failure message is preferred; a null result or a
							// blank message falls back to rename_fail.
							notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
									: getString(R.string.rename_fail));
						} else {
							Intent data = new Intent();
							data.putExtra(ADDRESS, addr);
							// The caller reads the new address from the ADDRESS extra of this
							// data.
							setResult(OK_RESULT, data);
							notice(R.string.rename_success);
							finish();
						}
					}
				}).execute();
			}
		});
	}
}
