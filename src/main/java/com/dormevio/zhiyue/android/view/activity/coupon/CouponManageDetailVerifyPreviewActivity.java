/*
 * Lets a shopkeeper look over a scanned coupon and confirm its use. start writes the
 * CouponItemMeta into the intent as JSON and opens the screen for a result. onCreate parses it
 * back, fills a CouponPreviewItemView, the coupon number and the holder's name, and wires the
 * verify button. verify runs one request at a time, guarded by commiting. Each finished request
 * opens CouponManageDetailVerifiedResultActivity with the outcome and closes this screen,
 * returning RESULT_OK only when the server reports success.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;

/**
 * 店主扫码后预览顾客的优惠券, 确认后核销(验证使用), 并打开验证结果页。
 */
public class CouponManageDetailVerifyPreviewActivity extends FrameActivity {

	/**
	 * Extra key that holds the coupon as a JSON string.
	 */
	static final String COUPON = "COUPON";

	/**
	 * Parsed from the intent in onCreate. A null coupon finishes the screen before any listener is
	 * set, so the listeners below always see a coupon.
	 */
	CouponItemMeta coupon;
	CouponPreviewItemView couponPreviewItemView;
	/**
	 * True from onBegin until handle, so a tap on verify while a request is running is ignored.
	 */
	boolean commiting = false;

	public static void start(Activity activity, CouponItemMeta coupon, int requestCode) {
		Intent intent = new Intent(activity, CouponManageDetailVerifyPreviewActivity.class);
		try {
			// If writing throws, the extra is left out. onCreate then finds a blank string and
			// treats the coupon as invalid.
			intent.putExtra(COUPON, JsonWriter.writeValue(coupon));
		} catch (Exception e) {
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_verify_preview);
		setHeaderTitle(R.string.coupon_verify_title);
		// The frame's shared ok button is hidden; the verify button carries the action on this
		// screen.
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		String json = getIntent().getStringExtra(COUPON);
		if (StringUtils.isNotBlank(json)) {
			try {
				coupon = JsonParser.getValueEx(json, CouponItemMeta.class);
			} catch (Exception e) {
			}
		}
		// Covers both a missing extra and JSON that failed to parse. The result screen opens with
		// the invalid headline and this one closes, so nothing below runs with a null coupon.
		if (coupon == null) {
			CouponManageDetailVerifiedResultActivity.start(getActivity(), "", false, "", 0,
					CouponManageDetailVerifiedResultActivity.TYPE_INVALID);
			finish();
			return;
		}

		// Built after the null check because its constructor fills the counpon_preview container
		// of this layout. With null local images, only a remote image is shown, or the image view
		// is hidden.
		couponPreviewItemView = new CouponPreviewItemView(getActivity());
		couponPreviewItemView.initView(coupon.getTitle(), coupon.getDesc(), coupon.getFrom(), coupon.getTo(),
				coupon.getImages(), null);
		((TextView) findViewById(R.id.coupon_verify_num)).setText(String.format(getString(R.string.coupon_num),
				coupon.getNum()));
		UserInfo user = coupon.getUser();
		TextView userView = (TextView) findViewById(R.id.coupon_verify_user);
		// A missing user or a blank name hides the line rather than formatting an empty name.
		if (user != null && StringUtils.isNotBlank(user.getName())) {
			userView.setText(String.format(getString(R.string.coupon_verify_user), user.getName()));
		} else {
			userView.setVisibility(View.GONE);
		}

		findViewById(R.id.coupon_verify_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
	}

	private void verify() {
		// The flag is raised in the task's onBegin, so this guard holds from the moment onBegin
		// runs.
		if (commiting) {
			return;
		}
		new CouponAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).verifyCoupon(coupon.getNum(),
				new CouponAsyncTask.CouponItemCallback() {
					@Override
					public void onBegin() {
						commiting = true;
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, CouponItemMeta result) {
						commiting = false;
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// Three outcomes. An exception or a null result is shown as a network
						// failure with no message. A non-zero result code is shown as an invalid
						// coupon with the server's message and status. Zero is shown as success.
						if (e != null || result == null) {
							CouponManageDetailVerifiedResultActivity.start(getActivity(), coupon.getTitle(), false, "",
									0, CouponManageDetailVerifiedResultActivity.TYPE_NETWORK_FAIL);
						} else if (result.getResult() != 0) {
							CouponManageDetailVerifiedResultActivity.start(getActivity(), coupon.getTitle(), false,
									result.getMessage(), result.getStatus(), CouponManageDetailVerifiedResultActivity.TYPE_INVALID);
						} else {
							CouponManageDetailVerifiedResultActivity.start(getActivity(), coupon.getTitle(), true,
									result.getMessage(), result.getStatus(), CouponManageDetailVerifiedResultActivity.TYPE_SUCCESS);
							// Only success sets RESULT_OK, which tells the caller that started
							// this screen with a request code that the coupon changed. The other
							// paths finish with the default result.
							setResult(Activity.RESULT_OK);
						}
						// Runs on every outcome, so the preview never stays beneath the result
						// screen.
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmaps in the preview container and stops the countdown.
		// couponPreviewItemView is null when onCreate returned early for an invalid coupon.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
		if (couponPreviewItemView != null) {
			couponPreviewItemView.onDestroy();
		}
		super.onDestroy();
	}
}
