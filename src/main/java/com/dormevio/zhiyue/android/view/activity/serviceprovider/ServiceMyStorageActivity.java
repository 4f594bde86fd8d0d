/*
 * Opens the service personal center as a fragment inside a plain host layout, with a title and no
 * OK button.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.fragment.subject.PersonCenterFragment;

/**
 * 我的服务: 服务的个人中心(我的订单、接到的订单、我的服务、收藏等)。
 */
public class ServiceMyStorageActivity extends FrameActivity {

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ServiceMyStorageActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		setHeaderTitle(R.string.my_service);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, PersonCenterFragment.newInstance()).commit();
		}
	}
}
