/*
 * Stand-alone page for service categories. It reads the title from the intent, wraps it in Meta,
 * and passes its lifecycle steps, saved state and activity results on to SpCatsController, which
 * builds the content.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

import java.io.Serializable;

/**
 * 单独打开的服务分类页, 内容由SpCatsController负责。
 */
public class SpCatsActivity extends ZhiyueActivity {

	static final String TITLE = "TITLE";

	/**
	 * 打开分类页时的参数: 标题
	 */
	public static class Meta implements Serializable {
		final String title;

		public Meta(String title) {
			this.title = title;
		}
	}

	SpCatsController controller;

	public static void start(Context context, String title) {
		Intent intent = new Intent(context, SpCatsActivity.class);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_cats_page);
		controller = new SpCatsController(getActivity());
		// On a false from the controller, the page closes at once.
		if (!controller.onCreate(savedInstanceState, new Meta(getIntent().getStringExtra(TITLE)))) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume(null, false);
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before the activity's own onDestroy.
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// finish is overridden so the controller hears of every close, including the one in
		// onCreate; controller is already set by then.
		controller.finish();
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}
}
