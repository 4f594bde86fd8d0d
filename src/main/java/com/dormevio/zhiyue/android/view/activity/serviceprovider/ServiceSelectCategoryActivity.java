/*
 * Hosts SubjectTypeFragment under a category title and passes it the click mode read from the
 * start intent. start opens the page plainly; startForResult opens it from a fragment so the
 * result goes back to that fragment.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.fragment.subject.SubjectTypeFragment;

/**
 * 选择服务分类。选中后做什么由itemClickType决定(见SubjectTypeFragment): 打开该分类的服务列表,
 * 或者以RESULT_OK返回所选的分类。
 */
public class ServiceSelectCategoryActivity extends FrameActivity {

	/**
	 * Intent key for the int click mode that is passed on to SubjectTypeFragment.
	 */
	static final String ITEM_CLICK_TYPE = "ITEM_CLICK_TYPE";

	public static void start(Activity activity, int itemClickType) {
		activity.startActivity(buildIntent(activity, itemClickType));
	}

	public static void startForResult(Fragment fragment, int requestCode, int itemClickType) {
		fragment.startActivityForResult(buildIntent(fragment.getActivity(), itemClickType), requestCode);
	}

	private static Intent buildIntent(Activity activity, int itemClickType) {
		Intent intent = new Intent(activity, ServiceSelectCategoryActivity.class);
		intent.putExtra(ITEM_CLICK_TYPE, itemClickType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		setHeaderTitle(R.string.select_category_title);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);
		// Skipped on recreation, when the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// Both start methods set this extra; the default list mode applies only when some
			// other intent launches the page without it.
			int itemClickType = getIntent().getIntExtra(ITEM_CLICK_TYPE, SubjectTypeFragment.GO_SERVICE_PRODUCT_LIST);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, SubjectTypeFragment.newInstance(itemClickType)).commit();
		}
	}
}
