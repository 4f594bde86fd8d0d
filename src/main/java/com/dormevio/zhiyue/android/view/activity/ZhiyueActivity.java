/*
 * Base activity for the app's screens. It registers each instance with ActivityManager from
 * onCreate to onDestroy, applies the application's theme, sets the app-in-use flags while resumed
 * and forwards resume and pause to ZhiyueEventTrace. On start, every screen except SplashActivity
 * and ChattingRongCloundActivity passes the launching intent's data to MLink, with a 500 ms delay
 * for FixNavActivity, and the class also offers short, long and positioned toast helpers.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingRongCloundActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;
import com.zxinsight.MLink;

public abstract class ZhiyueActivity extends FragmentActivity {
	static final String TAG = "ZhiyueActivity";
	static final float TARGET_HEAP_UTILIZATION = 0.75f;

	protected void notice(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void longNotice(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	protected void notice(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}

	protected void longNotice(int res) {
		Toast.makeText(this, res, Toast.LENGTH_LONG).show();
	}

	protected void noticeCustom(int res, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(this, res, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// Subclasses such as SquareSearchResultActivity call setContentView only after
		// super.onCreate, so this theme is set before their views inflate.
		setTheme(application.getThemeRes());
		LoadingEssentialDialog.asyncCheckAndLoad(getActivity());
		Log.d("actname", this.getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause; when one of these screens opens another, the old one's pause runs
		// before the new one's resume, so the flags end as true.
		NetworkReceiver.setAppInuse(true);
		((ZhiyueApplication) getApplication()).setAppInUse(true, this);
		ZhiyueEventTrace.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetworkReceiver.setAppInuse(false);
		((ZhiyueApplication) getApplication()).setAppInUse(false, this);
		ZhiyueEventTrace.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!(this instanceof SplashActivity)
				&& !(this instanceof ChattingRongCloundActivity)) {
			// instanceof also matches subclasses, so every FixNavActivity subclass gets the 500 ms
			// delay.
			if (this instanceof FixNavActivity) {// fix nav 等待500ms
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goMagicWindow();
					}
				}, 500);
			} else {
				goMagicWindow();
			}
		}
	}

	private void goMagicWindow() {
		// When the intent carries data it is passed to router; otherwise checkYYB is called.
		if (getIntent().getData() != null) {
			MLink.getInstance(this).router(getIntent().getData());
		} else {
			MLink.getInstance(this).checkYYB();
		}
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick layout attribute
	 * needs.
	 */
	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
