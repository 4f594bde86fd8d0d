/*
 * Shows the level-benefit page, which the experience screen opens from its benefit row. onCreate
 * sets the layout, enables the sliding menu, titles the header from a string resource and makes
 * the header's left button close the screen.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 等级功效
 */
public class VipGradeEffectActivity extends FrameActivity implements
		FrameActivity.FrameHeader1btn {

	public static void start(Activity act) {
		Intent intent = new Intent(act, VipGradeEffectActivity.class);
		act.startActivity(intent);
	}

	TextView textView;
	ImageButton imageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gradeeffect);
		initSlidingMenu(true);
		@SuppressWarnings("unused")
		ZhiyueApplication application = (ZhiyueApplication) getApplication();


		textView = (TextView) findViewById(R.id.header_title);
		imageButton = (ImageButton) findViewById(R.id.btn_header_left);
		textView.setText(R.string.vip_expr_behoof_des);
		
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Only finishes the activity; no result is set for the caller.
	 */
	private void back() {
		finish();
	}

}
