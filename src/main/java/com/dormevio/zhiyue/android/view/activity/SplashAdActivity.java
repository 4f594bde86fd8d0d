/*
 * Shows a splash image at full screen width and counts down once a second on a main-thread
 * handler, updating the skip label as it goes. Reaching zero, tapping skip and pressing back all
 * go through close, which stops the countdown and finishes with RESULT_OK. Callers start it
 * through startForResult with the image address, its size and the seconds to show. onDestroy drops
 * pending ticks and cancels image loads.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 启动广告页：全屏显示 SplashActivityBase 预下载的闪屏图片，倒计时结束或点跳过后返回启动页
 */
public class SplashAdActivity extends ZhiyueActivity {

	static final String EXTRA_SPLASH = "splash";
	static final String EXTRA_WIDTH = "width";
	static final String EXTRA_HEIGHT = "height";
	static final String EXTRA_SHOW_SECOND = "showSecond";

	/** 未给出显示时间时的秒数 */
	static final int DEFAULT_SHOW_SECOND = 3;

	final Handler handler = new Handler();
	ZhiyueScopedImageFetcher imageFetcher;
	TextView skip;
	/**
	 * Seconds still shown on the skip label, decremented by countDown.
	 */
	int secondLeft;

	final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// The count drops before the check, so 3 seconds shows 3, then 2, then 1, and the
			// third tick closes.
			secondLeft--;
			if (secondLeft <= 0) {
				close();
			} else {
				showSecondLeft();
				// The tick reposts itself only while time remains, so the chain ends on the
				// closing tick.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public static void startForResult(Activity activity, String splash, int width, int height, int showSecond,
			int requestCode) {
		Intent intent = new Intent(activity, SplashAdActivity.class);
		intent.putExtra(EXTRA_SPLASH, splash);
		intent.putExtra(EXTRA_WIDTH, width);
		intent.putExtra(EXTRA_HEIGHT, height);
		intent.putExtra(EXTRA_SHOW_SECOND, showSecond);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_ad);

		Intent intent = getIntent();
		String splash = intent.getStringExtra(EXTRA_SPLASH);
		int width = intent.getIntExtra(EXTRA_WIDTH, 0);
		int height = intent.getIntExtra(EXTRA_HEIGHT, 0);
		secondLeft = intent.getIntExtra(EXTRA_SHOW_SECOND, 0);
		// Zero, a negative value or a missing extra falls back to DEFAULT_SHOW_SECOND.
		if (secondLeft <= 0) {
			secondLeft = DEFAULT_SHOW_SECOND;
		}

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		// 与 SplashActivityBase.downloadSplash 取同一尺寸，命中已下载的本地文件
		DisplayMetrics metrics = application.getSystemManager().getDisplayMetrics();
		// The drawn size comes from the given width and height scaled to the screen width.
		ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(width, height,
				metrics.widthPixels);
		ImageView image = (ImageView) findViewById(R.id.splash_ad_image);
		imageFetcher.loadImage(splash, drawInfo.imageWidth, drawInfo.imageHeight, image);

		skip = (TextView) findViewById(R.id.splash_ad_skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		showSecondLeft();
		// The first tick comes a second after the initial label, so every count is shown for a
		// full second.
		handler.postDelayed(countDown, 1000);
	}

	void showSecondLeft() {
		skip.setText(getString(R.string.splash_ad_skip, secondLeft));
	}

	void close() {
		// Removing the callback first keeps an already queued tick from calling close again.
		handler.removeCallbacks(countDown);
		// A second close, e.g. a back press right after skip, finds the activity already finishing
		// and does nothing.
		if (!isFinishing()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like skip, so the caller also gets RESULT_OK rather than a cancel.
		close();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown when the activity is destroyed without going through close.
		handler.removeCallbacks(countDown);
		if (imageFetcher != null) {
			imageFetcher.cancelAll();
		}
		super.onDestroy();
	}
}
