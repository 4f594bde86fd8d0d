/*
 * Shows an order preview panel with an optional coupon row and an optional member row. setData
 * decides which rows appear and sets each one to open its own screen. The panel starts hidden and
 * becomes visible only when at least one row qualifies. The joined flag is kept in savedJoined,
 * which changeJoinedStatus can update after setData.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.coupon.ShopCouponListForCustomerActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberFunctionViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class OrderPreviewCouponMemberView {

	Activity activity;
	View root;
	View couponView;
	TextView couponCountView;
	View memberView;
	TextView memberMsgView;
	
	/**
	 * The member click listener reads this when clicked, so it gets the latest value rather than
	 * the one passed to setData.
	 */
	boolean savedJoined;
	
	
	public OrderPreviewCouponMemberView(Activity activity, View couponAndMemberView) {
		this.activity = activity;
		this.root = couponAndMemberView;
		
		couponView = couponAndMemberView.findViewById(R.id.lay_coupon);
		couponCountView = (TextView) couponView.findViewById(R.id.text_coupon_count);
		
		memberView = couponAndMemberView.findViewById(R.id.lay_member);
		memberMsgView = (TextView) memberView.findViewById(R.id.text_member_msg);
		
		couponAndMemberView.setVisibility(View.GONE);
	}
	
	/**
	 * Updates both the message and the flag sent on the next member click, without changing
	 * visibility.
	 */
	public void changeJoinedStatus(boolean isJoined) {
		savedJoined = isJoined;
		if (!isJoined) {
			memberMsgView.setText(R.string.member_join_notice);
		} else {
			memberMsgView.setText(R.string.member_joined_status_notice);
		}
	}
	
	public void setData(final String itemId, String couponCount, final String memberIntro, final boolean joined, 
			String shopOwnerUserId, String memberEnable, final int REQUEST_CODE_MEMBER) {
		savedJoined = joined;
		
		int couponCnt = 0;
		// A null or non-numeric count throws and leaves couponCnt at 0, so abc hides the row just
		// as 0 does.
		try {
			couponCnt = Integer.valueOf(couponCount);
		} catch (Exception e) {
		}
		// setData never sets root back to GONE, so once a row has shown the panel, it stays
		// visible even if a later call hides both rows.
		if (!StringUtils.isNotBlank(couponCount) || couponCnt == 0) {
			couponView.setVisibility(View.GONE);
			root.findViewById(R.id.hidden_with_coupon).setVisibility(View.GONE);
		} else {
			root.setVisibility(View.VISIBLE);
			root.findViewById(R.id.hidden_with_coupon).setVisibility(View.VISIBLE);
			
			// Shows the original count string, not the parsed number.
			couponCountView.setText(String.format(activity.getString(R.string.coupon_count), couponCount));
			couponView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					((ZhiyueApplication)activity.getApplication()).getZhiyueModel().getUserId();
					ShopCouponListForCustomerActivity.start(activity, itemId);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		
		// The member row needs a non-null intro and a memberEnable of exactly the string 1; an
		// empty intro still qualifies.
		if (memberIntro == null || !StringUtils.equals(memberEnable, "1")) {
			memberView.setVisibility(View.GONE);
			root.findViewById(R.id.hidden_with_member).setVisibility(View.GONE);
		} else {
			root.setVisibility(View.VISIBLE);
			root.findViewById(R.id.hidden_with_member).setVisibility(View.VISIBLE);
			
			if (!joined) {
				memberMsgView.setText(R.string.member_join_notice);
			} else {
				memberMsgView.setText(R.string.member_joined_status_notice);
			}
			
			memberView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Passes the current savedJoined and REQUEST_CODE_MEMBER to the member screen.
					MemberFunctionViewActivity.start(activity, itemId, savedJoined, memberIntro, REQUEST_CODE_MEMBER);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

}
