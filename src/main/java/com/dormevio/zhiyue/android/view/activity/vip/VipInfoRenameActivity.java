/*
 * Edits the user's nickname and saves it through ZhiyueModel.updateUserName. Submitting trims the
 * input, refuses blank text, is guarded by commiting while a request runs, and returns OK_RESULT
 * with the name only when the server answers 0. The type extra changes the rules. Type 1 shows the
 * illegal-name hint, hides the left header button and blocks leaving through both finish and the
 * back key, so the screen closes only after a successful save. Type 2 shows the suggestion hint;
 * any other type hides the hint.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
 * 修改昵称。
 * type: 0 用户主动修改; 1 昵称不合规, 必须修改后才能继续; 2 建议修改。
 * 修改成功时以结果码1(OK_REUSLT)返回, data中"name"为新昵称。
 */
public class VipInfoRenameActivity extends FrameActivityBase {

	public static final int OK_RESULT = 1;
	static final String NAME = "name";
	static final String TYPE = "type";

	private int type;
	private boolean commiting = false;

	public static void start(Activity activity, String name, int type, int requestCode) {
		Intent intent = new Intent(activity, VipInfoRenameActivity.class);
		intent.putExtra(NAME, name);
		intent.putExtra(TYPE, type);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_edit_text);

		// Defaults to 0, the ordinary case, when no type extra is given.
		type = getIntent().getIntExtra(TYPE, 0);
		final String oldName = getIntent().getStringExtra(NAME);

		((TextView) findViewById(R.id.header_title)).setText(R.string.rename_title);
		TextView hint = (TextView) findViewById(R.id.edit_hint);
		if (type == 1) {
			hint.setText(R.string.rename_hint_illegal);
			hint.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the button's space in the header layout.
			findViewById(R.id.btn_header_left).setVisibility(View.INVISIBLE);
		} else if (type == 2) {
			hint.setText(R.string.rename_hint_suggest);
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.GONE);
		}
		// For type 1 this listener is still attached, but the overridden finish below only shows
		// the hint.
		findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final EditText input = (EditText) findViewById(R.id.edit_input);
		input.setHint(R.string.rename_input_hint);
		if (StringUtils.isNotBlank(oldName)) {
			input.setText(oldName);
			input.setSelection(oldName.length());
		}

		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commiting) {
					return;
				}
				final String name = input.getText().toString().trim();
				if (StringUtils.isBlank(name)) {
					notice(R.string.rename_empty);
					return;
				}
				// 不合规的昵称必须改成别的
				if (type != 1 && StringUtils.equals(name, oldName)) {
					// Types 0 and 2 refuse an unchanged name. Type 1 skips this check, so the old
					// name can still be submitted and the server's answer decides.
					notice(R.string.rename_unchanged);
					return;
				}
				new GenericAsyncTask<ResultMessage>() {
					@Override
					protected void query(Result result) throws Exception {
						result.result = zhiyueModel.updateUserName(name);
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
							notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
									: getString(R.string.rename_fail));
						} else {
							Intent data = new Intent();
							data.putExtra(NAME, name);
							setResult(OK_RESULT, data);
							notice(R.string.rename_success);
							// Calls the base finish directly, because this class's own finish
							// refuses to close when type is 1. For type 1 a successful save is the
							// only way out.
							VipInfoRenameActivity.super.finish();
						}
					}
				}).execute();
			}
		});
	}

	@Override
	public void finish() {
		// Every close that goes through finish, including the header button, passes this check.
		if (type == 1) {
			// 昵称不合规时必须修改
			notice(R.string.rename_hint_illegal);
			return;
		}
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the system's back handling never runs for type
		// 1; other keys, and back for other types, go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && type == 1) {
			notice(R.string.rename_hint_illegal);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
