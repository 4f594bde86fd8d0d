/*
 * Shows VIP messages under three tabs, with type strings "-1" for all, "3" for comments and "10"
 * for push, plus an inline reply input. onCreate builds the comment input view and its controller
 * before VipMessageCenterController, since the list controller receives that view and its reply
 * listener drives the input controller. Tab changes go through changeType, which saves any
 * unfinished reply, hides the input, passes the type to the list controller and restyles the tab
 * headers. saveReplyMessage stores a draft as DBCommentContent keyed by user, article and comment
 * id, and runs on back, finish, tab change and instance-state save and restore. Picture results
 * and placed-order confirmations come back through onActivityResult.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.MessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingInputView;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

public class VipMessageCenterActivity extends FrameActivity implements EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener {

	public static final int RESULT_CODE_GO_VIPCENTER = 1;

	/**
	 * Intent extra telling onCreate whether to open on the push tab instead of the all tab.
	 */
	static final String SHOW_LIST_PUSH = "SHOW_LIST_PUSH";
	static final int REQUEST_FOR_PLACED_ORDER = 1;
	/**
	 * This code and TAKE_PICTURE_FLAG are handed to the comment input controller as its picture
	 * request codes; onActivityResult forwards matching results back to it.
	 */
	static final int PEEK_PICTURE_FLAG = 22;
	static final int TAKE_PICTURE_FLAG = 21;
	/**
	 * Request code the comment input controller receives for its login step.
	 */
	protected static final int LOGIN_FOR_COMMENT_FLAG = 0;


	ChattingInputView inputView;

	LoadMoreListView listViewAll;
	LoadMoreListView listViewComment;
	LoadMoreListView listViewPush;

	ViewGroup allTypeLayOut;
	ViewGroup commentTypeLayOut;
	ViewGroup pushTypeLayOut;

	VipMessageCenterController controller;

	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	ZhiyueApplication application;

	ZhiyueModel zhiyueModel;

	public CommentInputViewV2Controller commentInputViewController;

	CommentInputViewV2 commentReservedView;

	String userId;

	AudioPlayMap audioPlayMap;

	boolean showPush;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed order is marked confirmed in the current user's message manager, then only
		// the adapter stored under "-1" (the all tab) is refreshed.
		if (requestCode == REQUEST_FOR_PLACED_ORDER && resultCode == RESULT_OK) {
			if (OrderPlacedDetailActivity.hasOrderIdForResult(data)) {
				String orderId = OrderPlacedDetailActivity.getOrderIdForResult(data);
				MessageManager messageManager = zhiyueModel.getMessageManagers().grabManager(zhiyueModel.getUserId());
				messageManager.setOrderStatus(orderId, OrderMessageMeta.OrderStatus.confirmed);
				controller.adapters.get("-1").notifyDataSetChanged();
			}
		} else if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
			// After the picture result is forwarded, the input is reopened and its callback
			// replaced so a posted comment hides it again.
			commentInputViewController.onActivityResult(requestCode, resultCode, data);

			commentInputViewController.setVisible(true);
			commentInputViewController.setCallback(new CommentInputViewController.Callback() {

				@Override
				public void onNewComment(ActionMessage comment, boolean successUploaded) {
					commentInputViewController.setVisible(false);
				}
			});
		}
	}

	public static void start(Context context) {
		// Opens on the all tab.
		start(context, false);
	}

	public static void start(Context context, boolean showPush) {
		Intent intent = new Intent(context, VipMessageCenterActivity.class);
		intent.putExtra(SHOW_LIST_PUSH, showPush);
		context.startActivity(intent);
	}

	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, VipMessageCenterActivity.class);
		// No SHOW_LIST_PUSH extra is added, so onCreate reads false and opens on the all tab.
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message_center);
		// Called after setContentView; it prepares the menu field used next, and TOUCHMODE_MARGIN
		// limits opening the menu to drags from the screen edge.
		super.initSlidingMenu();
		// The margin touch mode is passed to the sliding menu above the content.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		application = (ZhiyueApplication) getApplicationContext();
		zhiyueModel = application.getZhiyueModel();
		userId = zhiyueModel.getUserId();
		zhiyueScopedImageFetcher = application.createScopedImageFetcher();

		findViewById(R.id.start_comment);
		// Shared with the list controller and recycled in onPause.
		audioPlayMap = new AudioPlayMap();

		listViewAll = ((LoadMoreListView) findViewById(R.id.msg_list_all));
		listViewComment = ((LoadMoreListView) findViewById(R.id.msg_list_comment));
		listViewPush = ((LoadMoreListView) findViewById(R.id.msg_list_push));

		allTypeLayOut = (ViewGroup) findViewById(R.id.type_all_lay);
		commentTypeLayOut = (ViewGroup) findViewById(R.id.type_comment_lay);
		pushTypeLayOut = (ViewGroup) findViewById(R.id.type_push_lay);

		// 初始化评论相关
		initCommentViews(zhiyueModel.getUser());

		// Built after initCommentViews because it takes commentReservedView, and the reply
		// listener below uses commentInputViewController.
		controller = new VipMessageCenterController(application, getActivity(), userId, listViewAll, listViewComment,
				listViewPush, commentReservedView,
				(ProgressBar) findViewById(R.id.header_progress), audioPlayMap, new VipMessageCenterAdapter.OnReplyClickListener() {
			@Override
			public void onReply(String dbCommentId, String sourceCommentId, String receiverName) {
				// Pending images are cleared in both the controller and the view before a reply
				// starts. Names longer than 10 characters are cut: a 12-character name
				// "abcdefghijkl" yields the hint "回复 abcdefghij..：".
				commentInputViewController.imageUploadController.clearImages(false);
				commentReservedView.clearImage();
				if (receiverName.length() > 10) {
					receiverName = receiverName.substring(0, 10) + "..";
				}
				String commentHint = "回复 " + receiverName + "：";
				commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(commentHint, dbCommentId, sourceCommentId));
			}
		}, new VipMessageCenterAdapter.OnActivityCallback() {
			@Override
			public void onBack() {
				// Back from the adapter keeps any unsent reply as a draft.
				VipMessageCenterActivity.this.saveReplyMessage();
			}
		});
		// All three lists start hidden before changeType picks the initial type.
		listViewAll.setVisibility(View.GONE);
		listViewComment.setVisibility(View.GONE);
		listViewPush.setVisibility(View.GONE);

		showPush = getIntent().getBooleanExtra(SHOW_LIST_PUSH, false);
		if (showPush) {
			changeType("10");
		} else {
			changeType("-1");
		}

		((TextView) allTypeLayOut.findViewById(R.id.name)).setText(getString(R.string.vip_message_type_all));
		allTypeLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeType("-1");
			}
		});
		((TextView) commentTypeLayOut.findViewById(R.id.name)).setText(getString(R.string.vip_message_type_comment));
		commentTypeLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeType("3");
			}
		});
		((TextView) pushTypeLayOut.findViewById(R.id.name)).setText(getString(R.string.vip_message_type_push));
		pushTypeLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeType("10");

			}
		});
	}

	private void changeType(String type) {
		// Saving must come before setVisible(false), because saveReplyMessage stores nothing once
		// the input is no longer visible.
		saveReplyMessage();
		commentInputViewController.setVisible(false);
		ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(), true);
		controller.setType(type);
		// The selected tab gets its border and the highlight color, and the other two lose the
		// border and take the normal color. A type other than these three leaves the headers
		// unchanged.
		if (StringUtils.equals(type, "-1")) {
			allTypeLayOut.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) allTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_d__district));
			pushTypeLayOut.findViewById(R.id.border).setVisibility(View.GONE);
			commentTypeLayOut.findViewById(R.id.border).setVisibility(View.GONE);
			((TextView) pushTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_a__district));
			((TextView) commentTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_a__district));
		} else if (StringUtils.equals(type, "3")) {
			commentTypeLayOut.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) commentTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_d__district));
			pushTypeLayOut.findViewById(R.id.border).setVisibility(View.GONE);
			allTypeLayOut.findViewById(R.id.border).setVisibility(View.GONE);
			((TextView) pushTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_a__district));
			((TextView) allTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_a__district));
		} else if (StringUtils.equals(type, "10")) {
			pushTypeLayOut.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) pushTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_d__district));
			allTypeLayOut.findViewById(R.id.border).setVisibility(View.GONE);
			commentTypeLayOut.findViewById(R.id.border).setVisibility(View.GONE);
			((TextView) allTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_a__district));
			((TextView) commentTypeLayOut.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.iOS7_a__district));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the unsent reply when the system saves state.
		saveReplyMessage();
	}

	/**
	 * Builds the reply input. Its key-back handler hides the keyboard and input and cancels the
	 * reply; the controller starts with an empty ReplyMeta, hidden, and hides itself again after
	 * each new comment.
	 */
	private void initCommentViews(User user) {
		View inputView = findViewById(R.id.start_comment);
		RelativeLayout recordingAnimatView = (RelativeLayout) inputView.findViewById(R.id.lay_start_record);
		RelativeLayout recordingCancelView = (RelativeLayout) inputView.findViewById(R.id.lay_cancel_record);
		View recordBg = findViewById(R.id.voice_post_bg);
		commentReservedView = new CommentInputViewV2(inputView, "", recordingAnimatView, recordingCancelView,
				recordBg, new EmoticonTextEdit.ArticleKeyDownBack() {

			@Override
			public void onBack() {
				// 结束回复评论，收起输入框
				ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(), true);
				findViewById(R.id.start_comment).setVisibility(View.GONE);
				commentInputViewController.onCancelReplyComment();
			}
		}, zhiyueModel.getUserId(), "", "", "article");
		commentInputViewController = new CommentInputViewV2Controller(this, commentReservedView,
				LOGIN_FOR_COMMENT_FLAG, true, new CommentInputViewController.ReplyMeta("", null, null), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
				null);
		commentInputViewController.setVisible(false);
		commentInputViewController.setCallback(new CommentInputViewController.Callback() {

			@Override
			public void onNewComment(ActionMessage comment, boolean successUploaded) {
				commentInputViewController.setVisible(false);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Recycles the audio map shared with the list controller each time the screen pauses.
		audioPlayMap.recycle();
	}

	@Override
	public void finish() {
		// Saves the draft while the input view still holds its text, before the activity finishes.
		saveReplyMessage();
		super.finish();
	}

	@SuppressWarnings("unused")
	public void btnActionHeaderRight0(View btn) {
		// Header button handler; it only shows a notice that clearing is not supported.
		notice("暂不支持清空");
	}

	@Override
	public void onEmojiconClicked(Emoticon emoticon) {
		commentInputViewController.onEmojiconClicked(emoticon);
	}

	@Override
	public void onStickerClicked(Sticker id) {

	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		// Sticker input is turned off, so onStickerClicked is left empty.
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		// Also saves the draft after the state is restored.
		saveReplyMessage();
	}

	public void saveReplyMessage() {
		View inputView = findViewById(R.id.start_comment);
		TextView inputTextView = ((TextView) inputView.findViewById(R.id.text));
		String content = inputTextView.getText().toString().trim();
		// Saves only while the input is visible and the reserved view holds non-blank comment and
		// article ids. The trimmed text is stored with the current time in milliseconds as a
		// string.
		if (inputView.getVisibility() == View.VISIBLE && commentInputViewController != null
				&& commentReservedView != null && StringUtils.isNotBlank(commentReservedView.getCommentId())
				&& StringUtils.isNotBlank(commentReservedView.getArticleId())) {
			commentInputViewController.setDBCommentId(commentReservedView.getCommentId());
			commentInputViewController.setDBUserId(zhiyueModel.getUserId());
			commentInputViewController.addCommentContent(new DBCommentContent(zhiyueModel.getUserId(),
					"article", commentReservedView.getArticleId(), commentReservedView.getCommentId(), content, System.currentTimeMillis()
					+ ""));
		}
	}

}
