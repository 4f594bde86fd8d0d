/*
 * Drives the coupon-taking part of an activity's layout: it shows the remaining or unlimited count
 * and exactly one action button for the current take status. The constructor looks up the three
 * buttons once, so the activity's content view must already be set when it runs. initView sets
 * counts, button visibility and clickability; reloadLeft later refreshes only the counts. The
 * listener setters are meant to follow initView, because initView either installs its own click
 * listeners or marks the buttons non-clickable, and the setters replace that state.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Holds the activity and its three buttons; every other view is looked up again through the
 * activity on each call.
 */
public class CouponTakeStatuItemView {

	public enum Status {
		WAITING_BEGIN, NOT_TAKE, TAKED, RUSH_END
	}

	Activity activity;

	Button btnTakeCoupon;
	Button btnCheckCoupon;
	Button btnWaitingCoupon;

	public CouponTakeStatuItemView(Activity activity) {
		super();
		this.activity = activity;
		btnTakeCoupon = (Button) activity.findViewById(R.id.btn_take_coupon);
		btnCheckCoupon = (Button) activity.findViewById(R.id.btn_check_coupon);
		btnWaitingCoupon = (Button) activity
				.findViewById(R.id.btn_waiting_coupon);
	}

	/**
	 * @param total total number of coupons, -1 means unlimited
	 * @param left number of coupons still available
	 * @param status take status of the coupon
	 * @param isBtnActive whether the take/check buttons respond to clicks
	 */
	public void initView(int total, int left,
			CouponTakeStatuItemView.Status status, boolean isBtnActive) {
		// A total of -1 hides the numeric count and shows the limitless text; for example total
		// 100 and left 37 instead show "37" and "100".
		if (total == -1) {
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.VISIBLE);
		} else {

			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.GONE);
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_coupon_leave_count))
					.setText(Integer.toString(left));
			((TextView) activity.findViewById(R.id.text_coupon_all_count))
					.setText(Integer.toString(total));
		}

		// Each status leaves one button visible and hides the other two, except RUSH_END, which
		// hides all three.
		switch (status) {
		case WAITING_BEGIN:
			btnWaitingCoupon.setVisibility(View.VISIBLE);
			btnCheckCoupon.setVisibility(View.GONE);
			btnTakeCoupon.setVisibility(View.GONE);
			break;
		case NOT_TAKE:
			btnTakeCoupon.setVisibility(View.VISIBLE);
			btnCheckCoupon.setVisibility(View.GONE);
			btnWaitingCoupon.setVisibility(View.GONE);
			break;
		case TAKED:
			btnCheckCoupon.setVisibility(View.VISIBLE);
			btnTakeCoupon.setVisibility(View.GONE);
			btnWaitingCoupon.setVisibility(View.GONE);
			break;
		// RUSH_END also overrides the count shown above: both count views are hidden and the
		// "none" text and rush-end button are shown, whatever total was.
		case RUSH_END:
			btnWaitingCoupon.setVisibility(View.GONE);
			btnCheckCoupon.setVisibility(View.GONE);
			btnTakeCoupon.setVisibility(View.GONE);
			activity.findViewById(R.id.btn_coupon_rush_end).setVisibility(
					View.VISIBLE);

			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_none).setVisibility(
					View.VISIBLE);
			break;
		}

		// The waiting button is never clickable, whatever isBtnActive is.
		btnWaitingCoupon.setClickable(false);
		// Attaching a listener makes an Android view clickable, so in the active case these
		// placeholder listeners enable both buttons until setTakeListener or
		// setCheckCouponListener replaces them.
		if (isBtnActive) {
			btnTakeCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			btnCheckCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			btnTakeCoupon.setClickable(false);
			btnCheckCoupon.setClickable(false);
		}

	}

	/**
	 * Repeats the count logic of initView without touching the buttons, so it can run after a take
	 * to show the new count.
	 */
	public void reloadLeft(int total, int left) {
		if (total == -1) {
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.VISIBLE);
		} else {

			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.GONE);
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_coupon_leave_count))
					.setText(Integer.toString(left));
			((TextView) activity.findViewById(R.id.text_coupon_all_count))
					.setText(Integer.toString(total));
		}
	}

	public void setTakeListener(View.OnClickListener takeCouponListener) {
		// Clickable is switched back on here to undo the setClickable(false) that initView applies
		// when isBtnActive is false.
		if (takeCouponListener != null) {
			btnTakeCoupon.setClickable(true);
		}
		btnTakeCoupon.setOnClickListener(takeCouponListener);
	}

	public void setCheckCouponListener(View.OnClickListener checkCouponListener) {
		if (checkCouponListener != null) {
			btnCheckCoupon.setClickable(true);
		}
		btnCheckCoupon.setOnClickListener(checkCouponListener);
	}
}
