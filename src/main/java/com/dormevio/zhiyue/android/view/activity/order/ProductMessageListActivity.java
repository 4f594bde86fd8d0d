/*
 * Message board for one product: a message list above an input bar that posts new messages or
 * replies. The input controller starts with a ReplyMeta aimed at the product. The list's reply
 * listener swaps in one aimed at a single message. The input callback refreshes the list after a
 * successful post. Results from login, camera and gallery screens return through onActivityResult
 * and are routed by the request codes declared here. Emoticon clicks from the input fragments are
 * forwarded to the input controller.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController.ReplyMeta;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

/**
 * 商品留言: 留言列表和留言输入框, 可以回复别人的留言、删除自己的留言。
 * writeNow为true时打开后直接弹出输入框。
 */
public class ProductMessageListActivity extends FrameActivity implements
		EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener,
		StickerGridFragment.OnStickerClickedListener {

	static final String PRODUCT_ID = "PRODUCT_ID";
	static final String WRITE_NOW = "WRITE_NOW";
	/**
	 * Request codes the input controller uses for login and for taking or picking a picture.
	 * onActivityResult routes by them, so they must stay distinct.
	 */
	static final int LOGIN_FOR_COMMENT_FLAG = 1;
	static final int TAKE_PICTURE_FLAG = 2;
	static final int PEEK_PICTURE_FLAG = 3;

	CommentInputViewV2Controller commentInputViewController;
	ProductMessageListViewController messageListViewController;

	public static void start(Activity activity, String productId, boolean writeNow) {
		Intent intent = new Intent(activity, ProductMessageListActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		intent.putExtra(WRITE_NOW, writeNow);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comments);
		super.initSlidingMenu(false);

		final String productId = getIntent().getStringExtra(PRODUCT_ID);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.product_message_list_title);
		findViewById(R.id.header_more).setVisibility(View.GONE);

		// The input view is built from views inside order_comments, so setContentView must run
		// first.
		final CommentInputViewV2 commentInputView = new CommentInputViewV2(findViewById(R.id.footer), "",
				(RelativeLayout) findViewById(R.id.lay_start_record), (RelativeLayout) findViewById(R.id.lay_cancel_record),
				findViewById(R.id.voice_post_bg), null);
		// The starting ReplyMeta has an empty hint and no comment id, so a plain post goes to the
		// product rather than replying to a message. Drafts use the article comment type.
		commentInputViewController = new CommentInputViewV2Controller(this, commentInputView, LOGIN_FOR_COMMENT_FLAG,
				false, new ReplyMeta("", productId, null), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
				CommentDraft.COMMENT_TYPE_ARTICLE, null);
		commentInputViewController.setVisible(true);

		messageListViewController = new ProductMessageListViewController(getActivity(), getLayoutInflater(), title,
				(LoadMoreListView) findViewById(R.id.list), productId,
				new ProductMessageItemClickDialog.OnReplyClickListener() {
					@Override
					public void onReply(String commentId, String userName) {
						// Long names are shortened for the hint. A 14-character name becomes its
						// first 10 characters plus "..", and a name of 10 characters or fewer is
						// kept whole.
						String nameInHint = userName;
						if (nameInHint != null && nameInHint.length() > 10) {
							nameInHint = nameInHint.substring(0, 10) + "..";
						}
						// The next post now replies to this message, with the author's name shown
						// in the hint.
						commentInputViewController.beginReplyMeta(new ReplyMeta("回复 " + nameInHint + "：", productId,
								commentId));
					}
				}, null);

		commentInputViewController.setCallback(new CommentInputViewController.Callback() {
			@Override
			public void onNewComment(ActionMessage actionMessage, boolean successUploaded) {
				// A failed upload neither refreshes the list nor shows the success notice.
				if (successUploaded) {
					messageListViewController.refresh();
					noticeCustom(R.string.forum_comment_post_success, Gravity.CENTER, 0, 0);
				}
				// Attached images are cleared whether or not the upload succeeded, so the next
				// post starts with none.
				commentInputViewController.imageUploadController.clearImages(false);
				commentInputView.clearImage();
			}
		});

		// With writeNow set, the text field takes focus at once so the user can start typing.
		if (getIntent().getBooleanExtra(WRITE_NOW, false)) {
			View text = findViewById(R.id.text);
			text.requestFocus();
			ViewUtils.hideSoftInputMode(text, getActivity(), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOGIN_FOR_COMMENT_FLAG:
			// Whatever the login screen returns, the input controller's sns bind prompt is turned
			// off.
			commentInputViewController.setSnsBindShow(false);
			break;
		case TAKE_PICTURE_FLAG:
		// Picture results reach the input controller with their own request code, so it can tell
		// the camera apart from the gallery. Other request codes are ignored.
		case PEEK_PICTURE_FLAG:
			commentInputViewController.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Image views under the activity root have their bitmaps recycled once the activity is
		// destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.activity_root));
	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		// Emoticon input goes straight to the input controller, which owns the text field.
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	/**
	 * 留言不用贴图, 贴图面板不显示, onStickerClicked也就不会被调用
	 */
	@Override
	public boolean needSticker() {
		return false;
	}

	@Override
	public void onStickerClicked(Sticker sticker) {
	}
}
