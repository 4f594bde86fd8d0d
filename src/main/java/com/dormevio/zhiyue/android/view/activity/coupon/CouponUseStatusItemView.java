/*
 * Shows a taken coupon's use status and code in an activity's layout and lets the user copy the
 * code. initView first hides all status labels and the code layout, then shows one label chosen by
 * status, so repeated calls never leave two labels visible. The code layout is made visible again
 * only after its text and copy listener are set.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.ClipboardManager;
import com.dormevio.zhiyue.android.utils.Notice;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CouponUseStatusItemView {
	
	Activity activity;
	
	public CouponUseStatusItemView(Activity activity) {
		super();
		this.activity = activity;
	}

	
	public void initView(int status, final String num) {
		activity.findViewById(R.id.text_coupon_status_unused).setVisibility(View.GONE);
		activity.findViewById(R.id.text_coupon_status_used).setVisibility(View.GONE);
		activity.findViewById(R.id.text_coupon_status_expired).setVisibility(View.GONE);
		activity.findViewById(R.id.lay_coupon_code).setVisibility(View.GONE);
		// Status 0 shows "unused", 1 shows "used", and any other value, including negative ones,
		// shows "expired".
		if (status == 0)
			activity.findViewById(R.id.text_coupon_status_unused).setVisibility(View.VISIBLE);
		else if(status==1)
			activity.findViewById(R.id.text_coupon_status_used).setVisibility(View.VISIBLE);
		else
			activity.findViewById(R.id.text_coupon_status_expired).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.text_coupon_code))
				.setText(num);
		// The click handler copies num (final so the listener can capture it) through
		// ClipboardManager, then shows the copy_success notice.
		activity.findViewById(R.id.copy_coupon_code).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						ClipboardManager cm = new ClipboardManager(activity);
						cm.copy(num);
						Notice.notice(activity, R.string.copy_success);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		activity.findViewById(R.id.lay_coupon_code).setVisibility(View.VISIBLE);
	}
}
