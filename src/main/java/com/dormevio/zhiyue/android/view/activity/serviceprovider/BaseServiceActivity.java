/*
 * Base for service pages: it names the layout shown when there is no data, and its close finishes
 * the page with a right slide-out.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameBaseActivity;

/**
 * 服务相关页面的基类: 页面可以由标题栏、内容和空数据提示拼成(见FrameBaseActivity),
 * 自己管理空数据提示的页面把它放在contentEmpty中; close()关闭页面并向右滑出。
 */
public class BaseServiceActivity extends FrameBaseActivity {

	/**
	 * 子类自己创建的空数据提示视图
	 */
	protected View contentEmpty;

	@Override
	protected int nullId() {
		return R.layout.layout_service_publish_null;
	}

	public void close() {
		finish();
		// Called after finish so it replaces the exit animation.
		overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
	}
}
