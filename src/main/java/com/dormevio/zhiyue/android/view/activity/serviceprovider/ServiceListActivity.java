/*
 * Shows the services published by one provider, using the ProviderMeta and boolean flag that
 * start() packs into the intent. onCreate first works out isMine by comparing the logged-in user
 * id with the provider's customer id, and only then builds the title, the list and the empty view,
 * since all three read it. The loaded list is handed to ServiceListController together with a
 * loading view that toggles the header progress bar. When the product editor returns RESULT_OK for
 * REQUESTCODE_SERVICE_EDIT_PRODUCT, the controller reloads the list.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.controller.ServiceListController;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameBaseActivity;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 *
 * 服务管理界面
 */
public class ServiceListActivity extends FrameBaseActivity {

	/**
	 * Intent extra keys written by start() and read back in onCreate and initList; the names on
	 * both sides must match.
	 */
	private static final String KEY_PROVIDER_META = "provider_meta";
	private static final String KEY_PROVIDER_FLAG = "provider_flag";

	/**
	 * The meta travels as a Serializable extra and is read back with getSerializableExtra in
	 * onCreate.
	 */
	public static void start(Activity activity, ProviderMeta meta,
			boolean flag) {
		Intent intent = new Intent(activity, ServiceListActivity.class);
		intent.putExtra(KEY_PROVIDER_META, meta);
		intent.putExtra(KEY_PROVIDER_FLAG, flag);
		activity.startActivity(intent);
	}

	private static final String KEY_PROVIDER_ID = "provider_Id";// intent传值的KEY
	/**
	 * The request code that onActivityResult checks before it reloads the list.
	 */
	public static final int REQUESTCODE_SERVICE_EDIT_PRODUCT = 10;

	private ServiceListController controller;

	/**
	 * Copied from the KEY_PROVIDER_FLAG extra in initList and passed on to the controller; when
	 * false, the title becomes "全部服务".
	 */
	private boolean flag;
	private ProviderMeta providerMeta;// 服务者信息
	/**
	 * True only when a provider is given and its customer id equals the current user id.
	 */
	private boolean isMine;// 本人标识

	private TextView tvHeaderTitle;// 头标题
	private Button btEmpty;
	private TextView tvEmpty;
	private ImageView ivEmpty;


	/**
	 * Handed to the controller so it can show and hide the header progress bar while it loads.
	 */
	private ILoadingView loadingView = new ILoadingView() {

		@Override
		public void showLoading() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void hideLoading() {
			findViewById(R.id.header_progress).setVisibility(View.GONE);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlidingMenu(false);
		providerMeta = (ProviderMeta) getIntent().getSerializableExtra(
				KEY_PROVIDER_META);
		String userId = ZhiyueApplication.getApplication().getZhiyueModel()
				.getUserId();
		// Without a provider meta nobody is treated as the owner, so the title, list and empty
		// view all use the visitor variant.
		isMine = providerMeta == null  ? false : StringUtils.equals(userId,
				providerMeta.getApp_customer_id());
		// initTitle must run before initList, because initList may overwrite the title that
		// initTitle sets.
		initTitle();
		initList();
		initEmpty();


	}

	/**
	 * 发布产品
	 */
	private void initEmpty() {
		// Only the owner gets the publish prompt and button in the empty layout from nullId().
		if (isMine) {
			tvEmpty = (TextView) findViewById(R.id.tv_lspn_desc);
			ivEmpty = (ImageView) findViewById(R.id.iv_lspn);
			btEmpty = (Button) findViewById(R.id.bt_lspn);
			if (isMine) {
				tvEmpty.setText(R.string.service_public_empty);
				ivEmpty.setImageResource(R.drawable.iv_service_public_null);
				// 发布产品
				btEmpty.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// The editor is opened with two empty strings and this list is then
						// finished, so this path does not come back through onActivityResult.
						ServiceProductEditActivity.start(
								ServiceListActivity.this, "", "");
						finish();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			btEmpty.setText(R.string.text_lspn_publish);
			showContent();
		}
	}

	@Override
	protected int contentId() {
		return R.layout.activity_service_list;
	}

	@Override
	protected int headerId() {
		return R.layout.in_frame_header_1btn;
	}

	@Override
	protected int nullId() {
		// The empty-state layout whose views initEmpty fills in.
		return R.layout.layout_service_publish_null;
	}

	/**
	 * 标题
	 */
	private void initTitle() {
		tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		if (isMine) {
			tvHeaderTitle.setText("我发布的服务");
		} else {
			tvHeaderTitle.setText("TA发布的服务");
		}
	}

	/**
	 * 初始化列表数据
	 */
	private void initList() {
		LoadMoreListView list = (LoadMoreListView) findViewById(R.id.lv_services);
		controller = new ServiceListController(this, list, providerMeta,
				isMine, loadingView);
		// A missing extra counts as false, so a caller that does not set it gets the "全部服务" title
		// in place of the owner or visitor title.
		flag = getIntent().getBooleanExtra(KEY_PROVIDER_FLAG, false);
		if (!flag) {
			tvHeaderTitle.setText("全部服务");
		}
		// The flag is passed to the controller before initList so the first load already uses it.
		controller.setFlag(flag);
		controller.initList();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the edit request triggers a reload; a cancel or any other
		// request code leaves the list as it is.
		if (requestCode == REQUESTCODE_SERVICE_EDIT_PRODUCT) {
			if (resultCode == RESULT_OK) {
				if (controller != null) {
					controller.reload();
				}
			}
		}
	}
}
