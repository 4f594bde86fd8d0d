/*
 * Sends the trimmed text of the feedback box through ZhiyueModel.feedback when the header's right
 * button is pressed. A progress mark shows while sending. The screen closes only when the server
 * returns true.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

/**
 * 意见反馈: the text the user writes is sent to the app's feedback address.
 */
public class FeedbackActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	private EditText text;
	/**
	 * True between onBegin and handle of the running send.
	 */
	private boolean sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		text = (EditText) findViewById(R.id.feedback_text);
		initSlidingMenu();
	}

	/**
	 * 发送
	 */
	@Override
	public void btnActionHeaderRight0(View view) {
		final String content = text.getText().toString().trim();
		// Whitespace-only input is rejected before any request is made.
		if (StringUtils.isBlank(content)) {
			notice("请输入反馈内容");
			return;
		}
		// While a send is under way, further taps are ignored.
		if (sending) {
			return;
		}
		new GenericAsyncTask<Boolean>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = ((ZhiyueApplication) getApplication()).getZhiyueModel().feedback(content);
			}
		}.setCallback(new GenericAsyncTask.Callback<Boolean>() {
			@Override
			public void onBegin() {
				sending = true;
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, Boolean result, int count) {
				sending = false;
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// Three outcomes: an exception is shown through Notice, true thanks the user and
				// closes, and false or null asks the user to retry.
				if (e != null) {
					Notice.noticeException(getActivity(), e);
				} else if (result != null && result) {
					notice("感谢您的反馈");
					finish();
				} else {
					notice("反馈失败，请稍后再试");
				}
			}
		}).execute();
	}
}
