/*
 * Standalone host for a street or group-buy page. The intent's clip id, name and group flag go to
 * a StreetController, which holds all content and behavior, and this activity only forwards
 * lifecycle calls to it. If the controller's onCreate returns false, the activity finishes at
 * once.
 */
package com.dormevio.zhiyue.android.view.activity.order.street;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 单独打开的商品街(或团购)页面, 内容由StreetController负责。
 */
public class StreetActivity extends FrameActivity {

	static final String CLIP_ID = "CLIP_ID";
	static final String CLIP_NAME = "CLIP_NAME";
	static final String IS_GROUP = "IS_GROUP";

	StreetController controller;

	public static void start(Context context, String clipId, String clipName, boolean isGroup) {
		Intent intent = new Intent(context, StreetActivity.class);
		intent.putExtra(CLIP_ID, clipId);
		intent.putExtra(CLIP_NAME, clipName);
		intent.putExtra(IS_GROUP, isGroup);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.street_page);

		Intent intent = getIntent();
		controller = new StreetController(getActivity(), intent.getStringExtra(CLIP_ID),
				intent.getStringExtra(CLIP_NAME), intent.getBooleanExtra(IS_GROUP, false));
		// A false return ends the activity right away, and finish below still lets the controller
		// act first.
		if (!controller.onCreate(savedInstanceState, null)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume(null, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	@Override
	protected void onDestroy() {
		// The controller is cleaned up before super.onDestroy. onResume and onPause instead call
		// super first.
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every finish, including the one from onCreate, reaches the controller before the
		// activity finishes.
		controller.finish();
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The controller adds its state after super, into the bundle that later comes back to
		// controller.onCreate.
		controller.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, whatever its request code.
		controller.onActivityResult(requestCode, resultCode, data);
	}
}
