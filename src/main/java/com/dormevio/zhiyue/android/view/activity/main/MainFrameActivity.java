/*
 * A thin activity shell: it inflates the main frame layout, reads MainMeta through
 * MainActivityFactory, and forwards each lifecycle, result, focus and key event to a
 * MainActivityController.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

public class MainFrameActivity extends FrameActivity {
	MainActivityController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_frame);

		ZhiyueApplication app = (ZhiyueApplication) getApplication();

		MainMeta meta = MainActivityFactory.readMeta(getActivity(),
				savedInstanceState, app);

		controller = new MainActivityController(this);
		// A false result closes the activity. The finish override below also routes through
		// controller.finish().
		if (!controller.onCreate(savedInstanceState, meta))
			finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The controller writes its state before the framework saves the bundle.
		controller.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		controller.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Always resumes with a null first argument and true.
		controller.onResume(null, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller gets the key first; the default handling runs only if it returns false.
		return controller.onKeyDown(keyCode, event) ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The controller's teardown runs before the framework's.
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		controller.finish();
		super.finish();
	}
}
