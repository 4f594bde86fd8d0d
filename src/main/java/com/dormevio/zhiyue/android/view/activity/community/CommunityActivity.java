/*
 * Hosts the community post list and hands every lifecycle step to a CommunityActivityController.
 * onCreate reads the Meta through CommunityActivityFactory and finishes when none is found or when
 * the controller's onCreate returns false. The meta is passed to the first onResume only and then
 * cleared, so later resumes pass null and one-time requests such as opening the messages are
 * handled once per onCreate. Each later callback is forwarded only when a controller exists.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;

import java.io.Serializable;

/**
 * The community (discussion) screen: a filterable list of posts with post, like, comment and
 * share. All of it is done by CommunityActivityController.
 */
public class CommunityActivity extends FrameActivity {

	/**
	 * What the screen shows: title, whether to load fresh, whether posting and filtering are
	 * offered, whose posts, which list, and whether to open the messages at once.
	 */
	public static class Meta implements Serializable {
		private static final long serialVersionUID = 1L;

		final String title;
		final boolean isRemote;
		final boolean needPost;
		final boolean forbidFilter;
		final String userId;
		final ContribProvider.ContribType contribType;
		final boolean gotoSystemMsg;

		public Meta(String title, boolean isRemote, boolean needPost, boolean forbidFilter, String userId,
				ContribProvider.ContribType contribType, boolean gotoSystemMsg) {
			this.title = title;
			this.isRemote = isRemote;
			this.needPost = needPost;
			this.forbidFilter = forbidFilter;
			this.userId = userId;
			this.contribType = contribType;
			this.gotoSystemMsg = gotoSystemMsg;
		}
	}

	CommunityActivityController controller;
	Meta meta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_main);
		// Finishing and returning before the controller is made leaves controller null, so every
		// later lifecycle method skips it.
		meta = CommunityActivityFactory.readMeta(getActivity(), savedInstanceState);
		if (meta == null) {
			finish();
			return;
		}
		controller = new CommunityActivityController(getActivity());
		// A refused meta also finishes the activity, but controller stays set, so the remaining
		// callbacks still reach it until destruction.
		if (!controller.onCreate(savedInstanceState, meta))
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller == null)
			return;
		// 只在第一次显示时处理打开消息的要求
		controller.onResume(meta, true);
		// From now on onResume passes null. The meta is read again only when onCreate runs again.
		meta = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controller != null)
			controller.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The controller writes its state into outState before the superclass saves its own state.
		if (controller != null)
			controller.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (controller != null)
			controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before the superclass's onDestroy.
		if (controller != null)
			controller.onDestroy();
		super.onDestroy();
	}
}
