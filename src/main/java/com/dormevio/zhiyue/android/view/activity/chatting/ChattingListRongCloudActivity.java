package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * The chat list: the user's conversations, the people and groups to find, and the message centre.
 * ChattingTaskListActivityController does the work.
 */
public class ChattingListRongCloudActivity extends FrameActivity {

	/**
	 * The list's title and, when the list was opened for one conversation, that conversation.
	 */
	public static class Meta {
		String targetId;
		String title;
		boolean isGroup;

		private Meta() {
		}

		public Meta(String targetId, String title, boolean isGroup) {
			this.targetId = targetId;
			this.title = title;
			this.isGroup = isGroup;
		}

		public boolean isGroup() {
			return isGroup;
		}
	}

	ChattingTaskListActivityController controller;
	Meta meta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_list);
		// readMeta is given the saved state as well as the activity, so a recreated screen gets
		// its meta back through the same call.
		meta = ChattingActivityFactory.readMeta(getActivity(), savedInstanceState);
		controller = new ChattingTaskListActivityController(getActivity());
		// When the controller turns the meta down, the screen closes at once.
		if (!controller.onCreate(savedInstanceState, meta))
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 打开时指定的会话只跳转一次
		controller.onResume(meta, true);
		// Every later onResume hands the controller null, so returning from another screen does
		// not open the first conversation again.
		meta = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The controller writes its state before the base class saves the bundle.
		controller.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down while the activity is still alive.
		controller.onDestroy();
		super.onDestroy();
	}
}
