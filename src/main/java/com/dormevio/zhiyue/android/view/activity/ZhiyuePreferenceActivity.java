/*
 * The header buttons are wired in onPostCreate, which runs after a subclass's onCreate has set its
 * layout, so findViewById can find them there. Each button is wired only when the subclass
 * implements the matching FrameActivity header interface.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.ActivityManager;

/**
 * 设置类界面的基类：与 ZhiyueActivity 一样登记到 ActivityManager、使用应用主题，
 * 标题栏按钮交给 FrameActivity.FrameHeader1btn / FrameHeader2btn 的方法。
 */
public abstract class ZhiyuePreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with removal in onDestroy, so the manager lists exactly the
		// activities alive between the two.
		ActivityManager.getInstance().add(this);
		setTheme(((ZhiyueApplication) getApplication()).getThemeRes());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (this instanceof FrameActivity.FrameHeader1btn) {
			View left = findViewById(R.id.btn_header_left);
			// Skipped when the layout has no such button or the subclass has already set a
			// listener, so the subclass's own handling wins.
			if (left != null && !left.hasOnClickListeners()) {
				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FrameActivity.FrameHeader1btn) ZhiyuePreferenceActivity.this).btnActionHeaderLeft(v);
					}
				});
			}
		}
		if (this instanceof FrameActivity.FrameHeader2btn) {
			View right = findViewById(R.id.btn_header_right_0);
			// The same rule as for the left button: a missing view or an existing listener leaves
			// it as it is.
			if (right != null && !right.hasOnClickListeners()) {
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FrameActivity.FrameHeader2btn) ZhiyuePreferenceActivity.this).btnActionHeaderRight0(v);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed only after super.onDestroy has run.
		ActivityManager.getInstance().remove(this);
	}

	protected void notice(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * res is a string resource id, shown the same way as the text form.
	 */
	protected void notice(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}

	public Activity getActivty() {
		return this;
	}
}
