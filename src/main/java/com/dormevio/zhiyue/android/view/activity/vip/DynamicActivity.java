/*
 * Lists activity items for the signed-in user. onCreate sets the layout and header and looks up
 * the list and the header progress bar. It then passes them to an OtherCenterDongtaiListController
 * keyed by the current user's id and starts a reload. The controller reports loading through
 * loadingView, which toggles the progress bar.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.controller.OtherCenterDongtaiListController;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

public class DynamicActivity extends FrameActivity {
	
	private ZhiyueModel zhiyueModel;
	private LoadMoreListView lvDynamic;
	private ProgressBar progress;
	OtherCenterDongtaiListController dongtaiListController;
	
	/**
	 * Uses progress, so it works only after findView has run, and the controller receives it in
	 * onCreate after that call.
	 */
	private ILoadingView loadingView = new ILoadingView() {
		
		@Override
		public void showLoading() {
			progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void hideLoading() {
			progress.setVisibility(View.GONE);
		}
	};
	
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, DynamicActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);
		initHeader(R.string.article_issue_tab);
		// findView must run before the controller is built, since the controller receives
		// lvDynamic and loadingView touches progress.
		findView();
		zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
		User user = zhiyueModel.getUser();
		dongtaiListController = new OtherCenterDongtaiListController(this, lvDynamic, null, user.getId(), loadingView);
		dongtaiListController.reLoad(true);
	}
	
	
	private void findView() {
		lvDynamic = (LoadMoreListView) findViewById(R.id.lv_dynamic);
		progress = (ProgressBar) findViewById(R.id.header_progress);
		
	}
}
