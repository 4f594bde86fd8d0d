/*
 * Shows the outcome of a shopkeeper's coupon check and offers two exits. The caller passes the
 * coupon title, a success flag, a server message and a type code through start. onCreate picks the
 * headline from the success flag first and the type second, then shows the title. The message
 * appears only when it is not blank. Done simply closes the screen, while scan again opens the QR
 * scanner and then closes this one.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;

/**
 * 店主扫码验证优惠券的结果。
 * type: 0 验证成功, 1 网络异常, 2 已经使用过, 3 无效的优惠券。
 */
public class CouponManageDetailVerifiedResultActivity extends FrameActivity {

	/**
	 * Intent extra keys. start writes them and onCreate reads them back, so both sides must keep
	 * using these same constants.
	 */
	static final String TITLE = "TITLE";
	static final String SUCCESS = "SUCCESS";
	static final String MESSAGE = "MESSAGE";
	static final String STATUS = "STATUS";
	static final String TYPE = "TYPE";

	public static final int TYPE_SUCCESS = 0;
	public static final int TYPE_NETWORK_FAIL = 1;
	public static final int TYPE_USED = 2;
	public static final int TYPE_INVALID = 3;

	public static void start(Activity activity, String couponTitle, boolean success, String message, int status,
			int type) {
		Intent intent = new Intent(activity, CouponManageDetailVerifiedResultActivity.class);
		intent.putExtra(TITLE, couponTitle);
		intent.putExtra(SUCCESS, success);
		intent.putExtra(MESSAGE, message);
		intent.putExtra(STATUS, status);
		intent.putExtra(TYPE, type);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_verify_result);
		setHeaderTitle(R.string.coupon_result_title);

		Intent intent = getIntent();
		boolean success = intent.getBooleanExtra(SUCCESS, false);
		// A missing type reads as TYPE_INVALID, so an intent without extras lands on the invalid
		// headline.
		int type = intent.getIntExtra(TYPE, TYPE_INVALID);
		int stateText;
		// success wins over type, so start(..., true, ..., TYPE_USED) still shows the success
		// text. Any type other than TYPE_NETWORK_FAIL or TYPE_USED falls to the invalid text,
		// including TYPE_SUCCESS when success is false.
		if (success) {
			stateText = R.string.coupon_result_success;
		} else if (type == TYPE_NETWORK_FAIL) {
			stateText = R.string.coupon_result_network;
		} else if (type == TYPE_USED) {
			stateText = R.string.coupon_result_used;
		} else {
			stateText = R.string.coupon_result_invalid;
		}
		((TextView) findViewById(R.id.coupon_result_state)).setText(stateText);
		((TextView) findViewById(R.id.coupon_result_title)).setText(intent.getStringExtra(TITLE));
		String message = intent.getStringExtra(MESSAGE);
		TextView messageView = (TextView) findViewById(R.id.coupon_result_message);
		messageView.setText(message);
		// A blank or null message hides the row with GONE, so it takes no space.
		messageView.setVisibility(StringUtils.isNotBlank(message) ? View.VISIBLE : View.GONE);

		((TextView) findViewById(R.id.btn_ok)).setText(R.string.done);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.coupon_result_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner is started first and this screen then finishes, so backing out of
				// the scanner does not return to the old result.
				QrScanActivityFactory.start(getActivity(), "", "");
				finish();
			}
		});
	}
}
