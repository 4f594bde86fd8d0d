/*
 * Opens the contribution message screen and wires its parts together. A click listener turns a
 * reply into opening the post's comment page. A ListViewController loads and shows the messages. A
 * HeaderController's confirmed clear empties that list. The extra read in onCreate tells the list
 * controller whether to load from the server.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

/**
 * Messages about the user's posts: who commented on them and who liked them. A comment can be
 * answered, and any message opens its post.
 */
public class ContribMessageActivity extends FrameActivity {
	private static final String EXTRA_HAS_REMOTE_MESSAGES = "hasRemoteMessages";

	/**
	 * hasRemoteMessages: there are new messages on the server, so the list is loaded from there.
	 */
	public static void start(Activity activity, boolean hasRemoteMessages) {
		Intent intent = new Intent(activity, ContribMessageActivity.class);
		intent.putExtra(EXTRA_HAS_REMOTE_MESSAGES, hasRemoteMessages);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contrib_message);

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		ContribMessageClickListener clickListener = new ContribMessageClickListener(application.getHtmlParserImpl());
		// The reply passes only the post id to the comment page, so the message is expected to
		// carry a post; its id is read directly.
		clickListener.setReplyListener(new ContribMessageClickListener.ReplyListener() {
			@Override
			public void onReply(Context context, ContribMessageBvo contribMessageBvo) {
				// 回复在帖子的评论页里进行
				CommentActivityFactory.start(getActivity(), null, null, contribMessageBvo.getPost().getId(), null,
						false);
			}
		});

		// Defaults to false when the activity is started without the extra, for example not
		// through start().
		final ListViewController listViewController = new ListViewController(getActivity(),
				getIntent().getBooleanExtra(EXTRA_HAS_REMOTE_MESSAGES, false),
				(LoadMoreListView) findViewById(R.id.contrib_message_list),
				new RefreshView(findViewById(R.id.btn_header_refresh), findViewById(R.id.header_progress)),
				application.getZhiyueModel(), application.createScopedImageFetcher(), clickListener);

		// A clear is confirmed inside the header controller and only then passed on to the list
		// controller.
		new HeaderController(getActivity(), (Button) findViewById(R.id.btn_clear), (Button) findViewById(R.id.btn_back))
				.setOnConfirmClearListener(new HeaderController.OnConfirmClearListener() {
					@Override
					public void onConfirmClear() {
						listViewController.clear();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Hands the list's image views to ImageWorker before the activity is torn down, while the
		// list can still be found by id.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.contrib_message_list));
		super.onDestroy();
	}
}
