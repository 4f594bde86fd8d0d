/*
 * Shows an article's comment list and a comment input bar, and keeps a saved draft of the typed
 * comment. onCreate wires three main parts together. It builds the input view with any saved draft
 * text and then its controller, which loads the stored draft into the text field. Next it builds
 * the list controller with reply and delete callbacks that feed the input controller and the local
 * counters. Finally it hooks up the filter dialog and the new-comment callback. commentCount and
 * commentChanged travel through instance state and are returned to the caller on finish, and the
 * draft is written through the input controller in finish, onSaveInstanceState and
 * onRestoreInstanceState.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.CommentFilterDialogController;
import com.dormevio.zhiyue.android.view.activity.article.CommentListViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentItemClickDialog;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 评论页面，显示评论以及填写新评论的地方
 */
public class CommentActivity extends FrameActivity implements
		EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener,
		StickerGridFragment.OnStickerClickedListener,
		ForumPostAdapter.IForumEventHandle {

	private static final String TAG = "CommentActivity";

	public static final String ARTICLE_ID = "article_id";
	public static final String BUNDLE_COMMENT_LIST = "bundle_comment_list";
	public static final String BUNDLE_COMMENT_COUNT = "bundle_comment_count";
	public static final String BUNDLE_COMMENT_CHANGED = "bundle_comment_changed";

	/**
	 * Read from the launching intent. It identifies the article for the list, the input view,
	 * reply metadata and the stored drafts.
	 */
	private String articleId;

	/**
	 * Starts from the intent's count and is replaced by the saved value after recreation. It goes
	 * up on a successful upload and down on delete, never below zero.
	 */
	private int commentCount;

	static final int TAKE_PICTURE_FLAG = 21;
	static final int PEEK_PICTURE_FLAG = 22;
	static final int LOGIN_FOR_COMMENT_FLAG = 2;

	/**
	 * Becomes true after any successful new comment or deletion; only then does finish return a
	 * result to the caller.
	 */
	boolean commentChanged = false;

	private CommentInputViewV2Controller commentInputViewController;
	private ZhiyueScopedImageFetcher imageFetcher;
	private LoadMoreListView commentListView;
	private CommentListViewController commentListViewController;
	private ZhiyueModel zhiyueModel;
	/**
	 * The comment being replied to, used as the key for the stored draft; it stays "0" until the
	 * second reply listener sets it.
	 */
	String dbCommentId = "0";

	@Override
	public void onEmojiconClicked(Emoticon emoticon) {
		commentInputViewController.onEmojiconClicked(emoticon);
	}

	/**
	 * Left empty because needSticker returns false, so no sticker input is requested.
	 */
	@Override
	public void onStickerClicked(Sticker sticker) {
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);

		initHeader1Btn(R.string.title_activity_comment,
				R.drawable.ico_arrowleft);
		initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		zhiyueModel = application.getZhiyueModel();
		imageFetcher = application.createScopedImageFetcher();

		loadAvatar();

		Intent intent = getIntent();

		articleId = CommentActivityFactory.getInputArticleId(intent);
		commentCount = CommentActivityFactory.getCommentCount(intent);
		final View footer = findViewById(R.id.footer);

		// Draft text saved by onSaveInstanceState. It is read before the input view is built
		// because the constructor takes it.
		String commentState = "";
		if (savedInstanceState != null) {
			commentState = savedInstanceState.getString(BUNDLE_COMMENT_STATE);
		}

		// Saved values override the intent values; commentChanged falls back to false if the key
		// is missing.
		if (savedInstanceState != null) {
			commentCount = savedInstanceState.getInt(BUNDLE_COMMENT_COUNT,
					commentCount);
			commentChanged = savedInstanceState.getBoolean(
					BUNDLE_COMMENT_CHANGED, false);
		}

		RelativeLayout layStartRecord = (RelativeLayout) footer
				.findViewById(R.id.lay_start_record);
		RelativeLayout layCancelRecord = (RelativeLayout) footer
				.findViewById(R.id.lay_cancel_record);
		View voicePostBg = findViewById(R.id.voice_post_bg);
		// The back callback hides the keyboard and cancels any reply in progress before running
		// the normal back handling.
		final CommentInputViewV2 commentInputView = new CommentInputViewV2(
				footer, commentState, layStartRecord, layCancelRecord,
				voicePostBg, new EmoticonTextEdit.ArticleKeyDownBack() {

					@Override
					public void onBack() {
						ViewUtils
								.hideSoftInputMode(findViewById(R.id.text),
										getActivity(), true);
						commentInputViewController.onCancelReplyComment();
						onBackPressed();
					}
				}, zhiyueModel.getUserId(), articleId, "0", "article");
		commentInputViewController = new CommentInputViewV2Controller(
				(ZhiyueActivity) getActivity(), commentInputView,
				LOGIN_FOR_COMMENT_FLAG, false, new CommentInputViewController.ReplyMeta("", articleId,
						null), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, null);

		commentInputViewController.setVisible(true);

		/** 显示dbcomment */
		commentInputViewController
				.setDBCommentShowCallback(new CommentInputViewV2.DBCommentShowCallback() {

					@Override
					public void showComment(String comment) {
						((TextView) findViewById(R.id.text)).setText(comment);
					}

				});
		// Looks up the stored draft; when one is found, the callback above writes it into the text
		// field.
		commentInputViewController.findDBCommentContent();

		final RefreshView refreshView = new RefreshView(
				findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress));

		commentListView = (LoadMoreListView) findViewById(R.id.comment_list);

		commentListView
				.setOnTouchEventListener(new LoadMoreListView.onTouchEventListener() {

					@Override
					public boolean onTouchEvent(MotionEvent motionEvent) {
						// A touch-down on the list hides the keyboard. Returning false lets the
						// list still process the touch.
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							ViewUtils.hideSoftInputMode(commentListView,
									getActivity().getApplicationContext(), true);
						}
						return false;
					}
				});

		commentListViewController = new CommentListViewController(getActivity(),
				getLayoutInflater(), commentListView, refreshView, articleId,
				new CommentItemClickDialog.OnReplyClickListener() {
					@Override
					public void onReply(String commentId, String userName) {
						// This reply path keeps the full user name and leaves dbCommentId
						// unchanged, unlike the second reply listener below.
						String text = "回复 " + userName + "：";
						commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(
								text, articleId, commentId));
					}
				}, new CommentListViewController.Callback() {

					@Override
					public void onCommentDeleted() {
						commentChanged = true;
						// Guards against going negative: with a count of 0, a delete leaves it at
						// 0 but still marks the comments as changed.
						if (commentCount > 0)
							commentCount--;
					}
				}, commentInputViewController,new ForumPostItemMoreDialog.OnReplyClickListener() {
					@Override
					public void onReply(String commentId, String userName) {
						String userNameForHint = userName;
						// Names longer than 10 characters are cut to 10 and followed by "..". For
						// example, a 12-character "abcdefghijkl" becomes "abcdefghij..".
						if (userNameForHint.length() > 10) {
							userNameForHint = userNameForHint.substring(0, 10)
									+ "..";
						}
						// Recording the replied-to comment id here makes any later draft save
						// keyed to this reply, not to "0".
						commentInputView.setDBCommentId(commentId);
						dbCommentId = commentId;

						String text = "回复 " + userNameForHint + "：";
						commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(
								text, articleId, commentId));
					}
				}, new ForumPostItemMoreDialog.OnDeletedCommentCallback() {

					@Override
					public void onDeletedComment() {
						commentChanged = true;
						if (commentCount > 0)
							commentCount--;
					}
				}, this);

		new CommentFilterDialogController(getActivity(),
				findViewById(R.id.comment_filter),
				new CommentFilterDialogController.OnFilterClickListener() {
					@Override
					public void onSelect(int index) {
						commentListViewController.switch2filter(index);
					}
				});

		commentInputViewController
				.setCallback(new CommentInputViewController.Callback() {
					@Override
					public void onNewComment(ActionMessage message,
							boolean successUploaded) {
						// The list is always refreshed, but the count and changed flag move only
						// when the upload succeeded. The attached images and input panels are
						// cleared either way.
						commentListViewController.refresh();

						if (successUploaded) {
							commentChanged = true;
							commentCount++;
						}
						commentInputViewController.imageUploadController
								.clearImages(false);
						commentInputView.clearImage();
						commentInputView.hiddenAll();
					}
				});

		ZhiyueEventTrace.goComment(this);

	}

	public void finish() {
		// The comment list is handed over through the ZhiyueBundle singleton, and only its id goes
		// into the intent. The caller gets RESULT_OK only when something changed.
		if (commentChanged) {
			Intent intent = new Intent();
			long commentListId = ZhiyueBundle.getInstance().put(
					commentListViewController.getComments());
			intent.putExtra(BUNDLE_COMMENT_LIST, commentListId);
			intent.putExtra(ARTICLE_ID, articleId);
			intent.putExtra(BUNDLE_COMMENT_COUNT, commentCount);
			setResult(RESULT_OK, intent);
		}

		// The trimmed text is stored as a draft keyed by user, "article", article id and
		// dbCommentId, with the current time in milliseconds as a string. This happens on every
		// finish, including when the text is empty.
		String commnetText = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", articleId, dbCommentId,
				commnetText, System.currentTimeMillis() + ""));

		super.finish();
	}

	@Override
	protected void onDestroy() {
		ImageWorker.recycleImageViewChilds(commentListView);
		super.onDestroy();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		// Stores the current text as a draft, using the same key and steps as finish.
		String commnetText = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", articleId, dbCommentId,
				commnetText, System.currentTimeMillis() + ""));

	}

	@Override
	public void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the fetcher to stop pending work early and flushes its cache; onResume clears the
		// early-exit flag again.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
		commentListViewController.recycle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TAKE_PICTURE_FLAG:
		case PEEK_PICTURE_FLAG:
			commentInputViewController.onActivityResult(requestCode,
					resultCode, data);
			break;

		// After returning from login, the user id for drafts is refreshed and the default reply
		// target is restarted. The result code is not checked.
		case LOGIN_FOR_COMMENT_FLAG:
			commentInputViewController.setSnsBindShow(true);
			commentInputViewController.setDBUserId(zhiyueModel.getUserId());
			commentInputViewController.beginReplyMeta(commentInputViewController
					.getDefaultReplayMeta());
			break;
		}
	}

	private void loadAvatar() {
		User user = zhiyueModel.getUser();
		// The avatar is loaded only when the user exists and has a non-empty avatar string.
		if (user != null && user.getAvatar() != null
				&& user.getAvatar().length() > 0) {
			final ImageView avatar = new ImageView(this);
			imageFetcher.loadImage(user.getAvatar(), avatar);
		}
	}

	/**
	 * Key for the untrimmed text-field contents, which onCreate reads back to rebuild the input
	 * view.
	 */
	private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The raw text goes into the bundle, and the trimmed copy is written as a draft below;
		// super runs last.
		outState.putString(BUNDLE_COMMENT_STATE,
				((EditText) findViewById(R.id.text)).getText().toString());
		outState.putInt(BUNDLE_COMMENT_COUNT, commentCount);
		outState.putBoolean(BUNDLE_COMMENT_CHANGED, commentChanged);

		String commnetText = ((TextView) findViewById(R.id.text)).getText()
				.toString().trim();
		commentInputViewController.setDBCommentId(dbCommentId);
		commentInputViewController.setDBUserId(zhiyueModel.getUserId());
		commentInputViewController.addCommentContent(new DBCommentContent(
				zhiyueModel.getUserId(), "article", articleId, dbCommentId,
				commnetText, System.currentTimeMillis() + ""));

		super.onSaveInstanceState(outState);
	}

	public void onClose(View v) {
		finish();
	}

	@Override
	public void onViewItemTouched() {
		final View text = findViewById(R.id.text);
		ViewUtils.hideSoftInputMode(text, getActivity(), true);
		commentInputViewController.onCancelReplyComment();
	}

}
