/*
 * Hosts the VIP login screen as a thin shell: it loads the layout and hands lifecycle calls,
 * activity results and the right header button to a VipLoginActivityController, which does the
 * login work. A static list keeps at most one live instance, so each new instance finishes the one
 * before it. The static start helpers launch it either plainly or for a result, then log a
 * registration-entry statistic. The forms without a type use RegEntryType.OTHER and item id "0".
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP登录
 */

public class VipLoginActivity extends FrameActivity implements FrameActivity.FrameHeader2btn{

	/**
	 * Shared by every instance and holds a reference to the current live login activity; onCreate
	 * keeps its size at zero or one.
	 */
	private static List<Activity> mList = new ArrayList<Activity>(1);

	VipLoginActivityController controller;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// 多次加载登陆页面的时候只保留一个登陆页面
		if (mList != null && mList.size() > 0) {
			// The old instance is taken out of ActivityManager before it is finished. Its finish()
			// still runs through its own controller, which sets its result code.
			ActivityManager.getInstance().remove(mList.get(0));
			mList.get(0).finish();
			mList.clear();
		} else if (mList == null) {
			mList = new ArrayList<Activity>(1);
		}
		mList.add(this);
		
		controller = new VipLoginActivityController(this.getActivity());
		// A false return finishes the screen at once. The controller shown here always returns
		// true.
		if (!controller.onCreate(savedInstanceState, null)) {
			finish();
		}else{
			overridePendingTransition(R.anim.fade_in_bottom_to_top_300, R.anim.fade_out_top_to_bottom_300);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume(null, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// The controller sets RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN before super.finish(), so
		// the caller receives that code in place of any result set earlier.
		controller.finish();
		super.finish();
		overridePendingTransition(R.anim.fade_in_bottom_to_top_300, R.anim.fade_out_top_to_bottom_300);
	}

	public static void start(Context pctx) {
		start(pctx, TraceActionCommiterBuilder.RegEntryType.OTHER, "0");
	}

	public static void start(Context pctx, TraceActionCommiterBuilder.RegEntryType regEntryType, String itemId) {
		pctx.startActivity(buildIntent(pctx));
		StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder.buildRegEntryStamp(regEntryType, itemId));
			}

	public static void startForResult(Activity pactivity, int requestCode, TraceActionCommiterBuilder.RegEntryType regEntryType, String itemId) {
		pactivity.startActivityForResult(buildIntent(pactivity), requestCode);
		StatisticalUtil.traceActionUpdata(TraceActionCommiterBuilder.buildRegEntryStamp(regEntryType, itemId));
			}

	public static void startForResult(Activity pactivity, int requestCode) {
		startForResult(pactivity, requestCode, TraceActionCommiterBuilder.RegEntryType.OTHER, "0");
		}

	private static Intent buildIntent(Context pctx) {
		return new Intent(pctx, VipLoginActivity.class);
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		controller.btnActionHeaderRight0();
	}
}
