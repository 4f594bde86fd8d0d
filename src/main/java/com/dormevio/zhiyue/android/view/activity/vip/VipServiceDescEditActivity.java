/*
 * Edits a service provider's description. The caller starts it for a result and passes the current
 * text, which is shown with a 500-character counter. The right header button sends the trimmed
 * text through ServiceAccountAsync.modifyProvider. A reply with code 0 returns the text under
 * KEY_SERVICE_DESC with RESULT_OK and closes the screen; the left button closes it without setting
 * a result.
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
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDescriptionPatchMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class VipServiceDescEditActivity extends FrameActivityBase implements View.OnClickListener {
	/**
	 * Used both as the input extra that carries the current text and as the key of the returned
	 * text.
	 */
	public static final String KEY_SERVICE_DESC = "service_desc";
	private ZhiyueApplication application;
	private EditText etDesc;
	private TextView tvLimit;

	public static void startForResult(Activity act, String desc, int requestCode) {
		Intent intent = new Intent(act, VipServiceDescEditActivity.class);
		intent.putExtra(KEY_SERVICE_DESC, desc);
		act.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_edit_service_desc);
		// Holds the application so postDesc can read the app id.
		application = ZhiyueApplication.getApplication();
		// findView must run before initView, because initView uses etDesc and tvLimit.
		findView();
		initView();
	}

	private void initView() {
		String desc = getIntent().getStringExtra(KEY_SERVICE_DESC);
		etDesc.setText(desc);
		// Links the edit field to tvLimit with a limit of 500.
		ViewUtils.addTextCountUpdater(etDesc, tvLimit, 500, getActivity());
	}

	private void findView() {
		etDesc = (EditText) findViewById(R.id.et_vesd_desc);
		TextView btnRight = (TextView) findViewById(R.id.btn_header_right_0);
		TextView btnLeft = (TextView) findViewById(R.id.btn_header_left);
		tvLimit = (TextView) findViewById(R.id.tv_vesd_limit);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	private void postDesc() {
		if (checkValid()) {
			// The text is trimmed, the same form that checkValid has already confirmed is not
			// blank.
			String desc = etDesc.getText().toString().trim();
			// Declared final so the callback can read back the exact description that was sent.
			final ProviderDescriptionPatchMeta providerDescriptionPatchMeta = new ProviderDescriptionPatchMeta();
			providerDescriptionPatchMeta.setApp_id(application.getAppId());
			providerDescriptionPatchMeta.setDescription(desc);
			ServiceAccountAsync serviceAccountAsync = new ServiceAccountAsync(
					application);
			serviceAccountAsync.modifyProvider(providerDescriptionPatchMeta,
					new GenericAsyncTask.Callback<ActionMessage>() {
						@Override public void onBegin() {

						}

						@Override
						public void handle(Exception ex, ActionMessage result, int actionId) {
							// Only code 0 counts as saved; the text sent is put back on the
							// starting intent and returned with RESULT_OK.
							if (ex == null && result != null) {
								if (result.getCode() == 0) {
									Intent intent = getIntent();
									intent.putExtra(KEY_SERVICE_DESC, providerDescriptionPatchMeta.getDescription());
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							} else {
								// The save-failed notice appears when there is an exception or a
								// null result.
								notice("保存失败");
							}
						}
					});

		}
	}

	private boolean checkValid() {
		// Trimming first makes a description of only spaces count as empty.
		if (StringUtils.isNotBlank(etDesc.getText().toString().trim())) {
			return true;
		} else {
			notice("请输入服务者简介");
			return false;
		}
	}

	@Override public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.btn_header_left:
			// Closing without setResult gives the caller Activity.RESULT_CANCELED.
			finish();
			break;
		case R.id.btn_header_right_0:
			postDesc();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
