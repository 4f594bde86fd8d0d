/*
 * Shows a fixed page from the gradeeffect layout, titled with the vip_expr_behoof_des string,
 * whose left header button closes the activity by calling finish.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class GradeEffectActivity extends FrameActivity implements
		FrameActivity.FrameHeader1btn {

	/**
	 * The header title and left button, looked up in onCreate by the shared header ids.
	 */
	TextView textView;
	ImageButton imageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gradeeffect);
		initSlidingMenu(true);
		ZhiyueApplication myApplication = (ZhiyueApplication) getApplication();
		textView = (TextView) findViewById(R.id.header_title);
		imageButton = (ImageButton) findViewById(R.id.btn_header_left);
		textView.setText(R.string.vip_expr_behoof_des);
		// The back button only finishes this activity and sets no result.
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	private void back() {
		finish();
	}

}
