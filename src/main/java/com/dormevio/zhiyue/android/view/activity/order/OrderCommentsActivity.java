/*
 * Shows the comments of one order item and lets the user post, reply to and delete them. onCreate
 * builds the comment input view and its controller and hands the controller to a
 * ForumPostController that drives the list. It then restores saved draft state and installs the
 * post callback. The post and delete callbacks update commented and commentCount.
 * onSaveInstanceState writes the draft text, images and reply target that onCreate reads back.
 * finish returns the updated count under result code COMMENTED only when something changed.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController.ReplyMeta;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class OrderCommentsActivity extends FrameActivity
		implements EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener, ForumPostAdapter.IForumEventHandle {
	private static final String TAG = "OrderCommentsActivity";
	/**
	 * Result code sent by finish. It shares the value 1 with LOGIN_FOR_COMMENT_FLAG, but result
	 * codes and request codes are separate spaces.
	 */
	public static final int COMMENTED = 1;
	static final int LOGIN_FOR_COMMENT_FLAG = 1;
	static final int TAKE_PICTURE_FLAG = 2;
	static final int PEEK_PICTURE_FLAG = 3;
	/**
	 * These bundle keys are written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String BUNDLE_COMMENTED = "bundle_commented";
	private static final String BUNDLE_COMMENT_COUNT = "bundle_comment_count";
	private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
	private static final String BUNDLE_COMMENT_IMAGES = "bundle_comment_images";
	private static final String BUNDLE_COMMENT_ID = "bundle_comment_id";
	private static final String BUNDLE_COMMENT_RESEVED_TEXT = "bundle_comment_reseved_text";

	public static final String COMMENT_COUNT = "comment_count";

	/**
	 * Becomes true after a successful post or a delete. Only then does finish set a result.
	 */
	private boolean commented = false;
	private int commentCount = 0;

	CommentInputViewV2Controller commentInputViewController;
	ForumPostController forumPostController;
	AudioPlayMap audioPlayMap;

	static final String OrderItemId = "orderItemId";

	/**
	 * Uses startActivityForResult so the caller receives COMMENT_COUNT back through finish.
	 */
	public static void start(Activity context, String orderItemId,
			int commentCount, int requestCode) {
		Intent intent = new Intent(context, OrderCommentsActivity.class);
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(COMMENT_COUNT, commentCount);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comments);
		super.initSlidingMenu(false);

		final String orderItemId = getIntent().getStringExtra(OrderItemId);
		commentCount = getIntent().getIntExtra(COMMENT_COUNT, 0);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.title_activity_comment);

		final View footer = findViewById(R.id.footer);
		// On a fresh start the input begins with an empty string.
		String savedTextComment = savedInstanceState != null ? savedInstanceState
				.getString(BUNDLE_COMMENT_STATE) : "";

		RelativeLayout startRecord = (RelativeLayout) findViewById(R.id.lay_start_record);
		RelativeLayout cancelRecord = (RelativeLayout) findViewById(R.id.lay_cancel_record);
		View commentBtn = findViewById(R.id.voice_post_bg);

		final CommentInputViewV2 commentInputView = new CommentInputViewV2(
				footer, savedTextComment, startRecord, cancelRecord,
				commentBtn, null);

		// An empty hint text and a null comment id make the default target a top-level comment on
		// the item.
		commentInputViewController = new CommentInputViewV2Controller(this,
				commentInputView, LOGIN_FOR_COMMENT_FLAG, false,
				new ReplyMeta("", orderItemId, null), TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG, CommentDraft.COMMENT_TYPE_SHOP, null);
		commentInputViewController.setVisible(true);
		audioPlayMap = new AudioPlayMap();
		forumPostController = new ForumPostController(getActivity(),
				(LoadMoreListView) findViewById(R.id.list), null,
				commentInputViewController, orderItemId, null,
				new ForumPostItemMoreDialog.OnReplyClickListener() {
					@Override
					public void onReply(String commentId, String userName) {
						String nameInHint = userName;
						// Long names are cut for the hint. A 14-character name keeps its first 10
						// characters plus "..". A null userName would throw here.
						if (nameInHint.length() > 10)
							nameInHint = nameInHint.substring(0, 10)
									+ "..";
						String infoText = "回复 " + nameInHint + "：";
						commentInputViewController
								.beginReplyMeta(new ReplyMeta(infoText,
										orderItemId, commentId));
					}
				}, new ForumPostItemMoreDialog.OnDeletedCommentCallback() {
					@Override
					public void onDeletedComment() {
						commented = true;
						// The count is floored at 0, so a delete never makes it negative.
						if (commentCount > 0)
							commentCount--;
					}
				}, audioPlayMap,
				LOGIN_FOR_COMMENT_FLAG, TAKE_PICTURE_FLAG, getString(R.string.order_none_comment),
				getString(R.string.order_no_more_comment), null,false,this);

		// State is restored in order: flag, count, images, then reply target. An exception stops
		// the remaining steps silently.
		if (savedInstanceState != null) {
			try {
				commented = savedInstanceState.getBoolean(BUNDLE_COMMENTED,
						false);
				// If the key is missing, the count read from the intent is kept.
				commentCount = savedInstanceState.getInt(BUNDLE_COMMENT_COUNT,
						commentCount);

				String json = savedInstanceState
						.getString(BUNDLE_COMMENT_IMAGES);
				if (StringUtils.isNotBlank(json)) {
					List<ImageDraftImpl> imageDraftList = JsonParser
							.getArrayEx(json, ImageDraftImpl.class);
					// The image panel is opened only when the saved JSON parsed into a list.
					if(imageDraftList!=null){
						commentInputViewController.setImageList(imageDraftList);
						commentInputViewController.setMoreViewPanelVisible(true);
					}

				}

				String replyCommentId = savedInstanceState
						.getString(BUNDLE_COMMENT_ID);
				// A reply target is restored only when a non-blank comment id was saved.
				if (StringUtils.isNotBlank(replyCommentId)) {
					String commentResevedText = savedInstanceState
							.getString(BUNDLE_COMMENT_RESEVED_TEXT);
					commentInputViewController.beginReplyMeta(new ReplyMeta(
							commentResevedText, orderItemId, replyCommentId));
				}
			} catch (Exception e) {
			}
		}
		// Images are cleared whether or not the upload succeeded. The list refresh and the count
		// increment happen only on success.
		commentInputViewController.setCallback(new CommentInputViewController.Callback() {
			@Override
			public void onNewComment(ActionMessage actionMessage,
					boolean successUploaded) {
				if (successUploaded) {
					forumPostController.refresh();
					commented = true;
					commentCount += 1;
					noticeCustom(R.string.forum_comment_post_success, Gravity.CENTER, 0, 0);
				}
				commentInputViewController.imageUploadController.clearImages(false);
				commentInputView.clearImage();

			}
		});

		final View headerMore = findViewById(R.id.header_more);
		headerMore.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Recycles image views under the root after the superclass has torn down.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.activity_root));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login result only hides the SNS bind prompt. Picture results are forwarded to the
		// input controller. Other request codes are ignored.
		switch (requestCode) {
		case LOGIN_FOR_COMMENT_FLAG:
			commentInputViewController.setSnsBindShow(false);
			break;
		case TAKE_PICTURE_FLAG:
		case PEEK_PICTURE_FLAG:
			commentInputViewController.onActivityResult(requestCode, resultCode,
					data);
			break;
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause(), cancel all");
		super.onPause();

		// Audio playback state is recycled every time the activity pauses, not only on destroy.
		audioPlayMap.recycle();
	}

	public void onFinishClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish()");
		// When nothing changed, no result is set, so the caller gets RESULT_CANCELED.
		if (commented) {
			Intent intent = new Intent();
			intent.putExtra(COMMENT_COUNT, commentCount);
			setResult(COMMENTED, intent);
		}
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Exceptions are swallowed, so a failure partway through leaves only the earlier values
		// saved.
		try {
			outState.putBoolean(BUNDLE_COMMENTED, commented);
			outState.putInt(BUNDLE_COMMENT_COUNT, commentCount);
			// The draft text is read from the EditText with id text, which is the field the
			// restored text seeds in onCreate.
			outState.putString(BUNDLE_COMMENT_STATE,
					((EditText) findViewById(R.id.text)).getText().toString());
			// Images are saved only when the list is non-empty. JsonWriter output is read back by
			// JsonParser.getArrayEx in onCreate.
			if (commentInputViewController != null
					&& commentInputViewController.getImageInfos() != null
					&& commentInputViewController.getImageInfos().size() > 0) {
				String json = JsonWriter.writeValue(commentInputViewController
						.getImageInfos());
				outState.putString(BUNDLE_COMMENT_IMAGES, json);
			}
			ReplyMeta replyMeta = commentInputViewController.getReplyMeta();
			// The reply target is saved only when it has a non-blank comment id, which matches the
			// check in onCreate.
			if (replyMeta != null
					&& StringUtils.isNotBlank(replyMeta.getCommentId())) {
				outState.putString(BUNDLE_COMMENT_ID, replyMeta.getCommentId());
				outState.putString(BUNDLE_COMMENT_RESEVED_TEXT,
						replyMeta.getResevedText());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}


	/**
	 * Returns false, and sticker clicks below are ignored.
	 */
	@Override
	public boolean needSticker() {
		return false;
	}

	@Override
	public void onStickerClicked(Sticker sticker) {

	}

	@Override
	public void onViewItemTouched() {
		// Touching a list item hides the keyboard and drops any pending reply target.
		ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(),
				true);
		commentInputViewController.onCancelReplyComment();
	}

}
