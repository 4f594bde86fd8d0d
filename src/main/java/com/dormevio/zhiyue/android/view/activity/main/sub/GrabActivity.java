/*
 * Opens the screen for one grab column and hands all of its list work to a GrabController. The
 * static start method packs the column id, title and slide-menu flag into the intent, and onCreate
 * reads them back to build the controller. Each later lifecycle callback is forwarded to that
 * controller.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * Screen of a grab (lucky draw) column; the list and its actions live in GrabController.
 */
public class GrabActivity extends FrameActivity {
	private static final String EXTRA_CLIP_ID = "clipId";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_NEED_SLIDE_MENU = "needSlideMenu";

	GrabController controller;

	/**
	 * Each extra is stored under the same key that onCreate reads, so a key changed on one side
	 * must be changed on the other.
	 */
	public static void start(Context context, String clipId, String title, boolean needSlideMenu) {
		Intent intent = new Intent(context, GrabActivity.class);
		intent.putExtra(EXTRA_CLIP_ID, clipId);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_NEED_SLIDE_MENU, needSlideMenu);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grab_main);

		String clipId = getIntent().getStringExtra(EXTRA_CLIP_ID);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// A blank or missing title leaves the header text set by the layout.
		if (StringUtils.isNotBlank(title))
			((TextView) findViewById(R.id.header_title)).setText(title);

		controller = new GrabController(getActivity(), clipId, title,
				getIntent().getBooleanExtra(EXTRA_NEED_SLIDE_MENU, false));
		// If the controller reports that it could not set up, the screen closes at once.
		if (!controller.onCreate(savedInstanceState, null))
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume(null, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before the superclass, while the activity is still usable.
		controller.onDestroy();
		super.onDestroy();
	}
}
