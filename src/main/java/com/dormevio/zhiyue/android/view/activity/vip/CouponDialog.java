/*
 * Shows a dialog that announces a coupon, with a tip line, the coupon name, its validity period
 * and an image loaded through an image fetcher tied to this dialog. The confirm button opens
 * MyCouponActivity and then closes the dialog, and the cancel button only closes it. The
 * SafeDialog and the fetcher are made once in the constructor. Each show call inflates and fills a
 * fresh layout before showing it.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;

public class CouponDialog {

	final Activity activity;

	final SafeDialog dialog;

	ZhiyueScopedImageFetcher imageFetcher;

	public CouponDialog(final Activity activity, ZhiyueApplication app) {
		this.activity = activity;
		dialog = new SafeDialog(activity, R.style.signin_dialog);

		imageFetcher = app.createScopedImageFetcher();
	}

	public void show(String tip, String couponName, String imageUrl,
			String startTime, String endTime) {
		// The window is stretched to fill the screen in both directions.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		final View root = View.inflate(activity, R.layout.dialog_coupon, null);
		((TextView) root.findViewById(R.id.text_dia_coupon)).setText(tip);
		((TextView) root.findViewById(R.id.coupon_name)).setText(couponName);
		String time;
		// When both dates are blank the text says the coupon is valid at all times. Otherwise the
		// start date, the coupon_valid_time_to string and the end date are joined, so start "A"
		// and end "B" read as A, then that string, then B.
		if (StringUtils.isBlank(startTime) && StringUtils.isBlank(endTime)) {
			time = activity.getString(R.string.coupon_valid_time_all);
		} else {
			time = startTime + activity.getString(R.string.coupon_valid_time_to) + endTime;
		}
		((TextView) root.findViewById(R.id.coupon_dia_time)).setText(time);
		if (StringUtils.isNotBlank(imageUrl)) {
			ImageView image = ((ImageView) root
					.findViewById(R.id.img_dia_coupon));
			// The image is requested at 90 by 90, and the progress bar stays visible until the
			// fetcher calls back.
			imageFetcher.loadImage(imageUrl, 90, 90, image,
					new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery iq, Bitmap bitmap) {
							root.findViewById(R.id.coupon_progress_bar)
									.setVisibility(View.GONE);
						}
					});
		} else {
			// Without a URL nothing is loaded, so the progress bar is hidden at once and a
			// placeholder drawable is shown.
			root.findViewById(R.id.coupon_progress_bar).setVisibility(
					View.GONE);
			((ImageView) root.findViewById(R.id.img_dia_coupon))
					.setImageResource(R.drawable.coupon_nophoto);
		}
		root.findViewById(R.id.btn_sure_coupon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MyCouponActivity.start(activity);
						dismiss();
					}
				});
		root.findViewById(R.id.btn_cancle_dia).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
