/*
 * Fills a coupon preview layout inside the page's counpon_preview container. For timed rush
 * coupons it also runs a once-a-second countdown on a Handler. initView sets the text and the
 * first image, stores the start and end times, and calls updateRushTime. updateRushTime shows the
 * time until the start, then the time until the end, then hides the row, re-posting tick while a
 * countdown runs and firing each listener once. The owning activity must call onDestroy so that no
 * tick stays queued.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

/**
 * 优惠券的预览: 图片、名称、有效期和说明, 显示在页面的counpon_preview中。
 * 限时抢的优惠券还显示开抢或结束的倒计时, 开抢和结束时通知监听者。
 */
public class CouponPreviewItemView {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnEndListener {
		void onEnd();
	}

	final Activity activity;
	final View root;
	final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Bound to the thread that builds this object, so it must be built on the UI thread for tick
	 * to touch views.
	 */
	final Handler handler = new Handler();

	OnStartListener onStartListener;
	OnEndListener onEndListener;
	long clientStartTime;
	long clientEndTime;
	/**
	 * started and ended make each listener fire at most once per initView. destroyed stops tick
	 * and onResume from touching views after onDestroy.
	 */
	boolean delayDisplayRushEndTime = false;
	boolean started = false;
	boolean ended = false;
	boolean destroyed = false;

	/**
	 * Posted with a one-second delay by updateRushTime, which re-posts it while a countdown
	 * remains.
	 */
	final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!destroyed) {
				updateRushTime();
			}
		}
	};

	public CouponPreviewItemView(Activity activity) {
		this.activity = activity;
		// Old children are removed first, so building a second preview on the same page replaces
		// the old one rather than stacking.
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.counpon_preview);
		container.removeAllViews();
		root = activity.getLayoutInflater().inflate(R.layout.coupon_preview, container, false);
		container.addView(root);
		imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
	}

	/**
	 * 没有抢购时间的优惠券
	 */
	public void initView(String title, String desc, String from, String to, List<ImageInfo> images,
			List<ImageDraftImpl> localImages) {
		// Zero for both times means no rush limits. With those values, started is true at once,
		// the row is hidden and neither listener fires.
		initView(title, desc, from, to, images, localImages, 0, 0, false);
	}

	/**
	 * @param clientStartTime 开抢时间(本机时间, 毫秒), 0为不限
	 * @param clientEndTime 抢购结束时间(本机时间, 毫秒), 0为不限
	 * @param isReload 重新加载时不再重新显示图片
	 */
	public void initView(String title, String desc, String from, String to, List<ImageInfo> images,
			List<ImageDraftImpl> localImages, long clientStartTime, long clientEndTime, boolean isReload) {
		((TextView) root.findViewById(R.id.coupon_title)).setText(title);
		((TextView) root.findViewById(R.id.coupon_desc)).setText(desc);
		TextView time = (TextView) root.findViewById(R.id.coupon_time);
		// A blank from means the coupon has no validity window. to is only used when from is set.
		if (StringUtils.isBlank(from)) {
			time.setText(R.string.coupon_valid_all);
		} else {
			time.setText(String.format(activity.getString(R.string.coupon_valid_time), from, to));
		}

		if (!isReload) {
			ImageView imageView = (ImageView) root.findViewById(R.id.coupon_image);
			// A remote image takes priority over local drafts, and only the first entry of either
			// list is shown.
			if (images != null && images.size() > 0 && StringUtils.isNotBlank(images.get(0).getImageId())) {
				imageView.setVisibility(View.VISIBLE);
				imageFetcher.loadImage(images.get(0).getImageId(), imageView);
			} else if (localImages != null && localImages.size() > 0 && localImages.get(0) != null) {
				imageView.setVisibility(View.VISIBLE);
				// The local file is loaded at the screen width.
				imageFetcher.loadLocalImage(localImages.get(0).getPath(), activity.getResources().getDisplayMetrics().widthPixels,
						0, imageView, null);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

		this.clientStartTime = clientStartTime;
		this.clientEndTime = clientEndTime;
		// A start time already past counts as started, so onStart fires only when a running
		// countdown crosses the start. For example, with the start 5 s ahead, started is false and
		// the first update at or after the start sets it and calls onStart.
		started = clientStartTime <= 0 || System.currentTimeMillis() >= clientStartTime;
		// Reset so that a reload with a new end time can fire onEnd again.
		ended = false;
		// Drops any pending tick before recomputing, so only one tick chain runs.
		handler.removeCallbacks(tick);
		updateRushTime();
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}

	/**
	 * 为true时暂不显示抢购结束的倒计时(刚开抢时页面显示开抢提示)
	 */
	public void setDelayDisplayRushEndTime(boolean delayDisplayRushEndTime) {
		this.delayDisplayRushEndTime = delayDisplayRushEndTime;
		// Redraws at once, so the row switches between the end countdown and hidden without
		// waiting for the next tick.
		updateRushTime();
	}

	/**
	 * 优惠券的时间刷新后重新计算倒计时
	 */
	public void doTimeChange() {
		updateRushTime();
	}

	/**
	 * 回到页面时按当前时间刷新倒计时
	 */
	public void onResume() {
		if (!destroyed) {
			updateRushTime();
		}
	}

	public void onDestroy() {
		destroyed = true;
		handler.removeCallbacks(tick);
	}

	/**
	 * 每秒刷新一次倒计时, 到开抢或结束时回调一次
	 */
	private void updateRushTime() {
		// Every call cancels the pending tick first. Together with the postDelayed calls below,
		// this keeps at most one tick queued.
		handler.removeCallbacks(tick);
		TextView rushTime = (TextView) root.findViewById(R.id.coupon_rush_time);
		long now = System.currentTimeMillis();
		// Before the start, only the start countdown is shown and the end time is not looked at
		// yet.
		if (clientStartTime > 0 && now < clientStartTime) {
			rushTime.setText(String.format(activity.getString(R.string.coupon_rush_start),
					formatLeft(clientStartTime - now)));
			rushTime.setVisibility(View.VISIBLE);
			handler.postDelayed(tick, 1000);
			return;
		}
		if (!started) {
			started = true;
			if (onStartListener != null) {
				onStartListener.onStart();
			}
		}
		// Between start and end, ticking continues even while delayDisplayRushEndTime hides the
		// row, so onEnd still fires on time.
		if (clientEndTime > 0 && now < clientEndTime) {
			if (delayDisplayRushEndTime) {
				rushTime.setVisibility(View.GONE);
			} else {
				rushTime.setText(String.format(activity.getString(R.string.coupon_rush_end),
						formatLeft(clientEndTime - now)));
				rushTime.setVisibility(View.VISIBLE);
			}
			handler.postDelayed(tick, 1000);
			return;
		}
		// Past the end, or with no limits, the row is hidden and no further tick is scheduled.
		rushTime.setVisibility(View.GONE);
		// Fires only when an end time was set; with clientEndTime 0 the coupon never ends here.
		if (clientEndTime > 0 && !ended) {
			ended = true;
			if (onEndListener != null) {
				onEndListener.onEnd();
			}
		}
	}

	private String formatLeft(long millis) {
		// The remaining time is truncated to whole seconds. For example, 90061500 ms is 90061 s,
		// which gives 1 day, 1 hour, 1 minute and 1 second and uses the day string. Under 86400 s
		// the day part is dropped.
		long seconds = millis / 1000;
		long days = seconds / 86400;
		// Hours come from the remainder after whole days, and minutes and seconds from the
		// remainders of the hour and minute, so each field stays within its range.
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		if (days > 0) {
			return String.format(activity.getString(R.string.time_left_day), days, hours, minutes, secs);
		}
		return String.format(activity.getString(R.string.time_left), hours, minutes, secs);
	}
}
