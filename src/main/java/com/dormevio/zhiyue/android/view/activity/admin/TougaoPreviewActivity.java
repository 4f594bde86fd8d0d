/*
 * Previews a draft post while it uploads, then turns the screen into the live article once the
 * server returns an article id. onCreate reads the draft and clipId from the intent, builds the
 * preview header, footer and comment list, registers a receiver, and starts doPost. doPost uploads
 * images and posts the text, keeps the local post row for clipId and a single system notification
 * in step with the upload state, and broadcasts each state. The receiver handles only broadcasts
 * whose clip id matches: it shows a sending banner or a retry label, and on success loads the
 * article through transformToArticle. That step wires comment input, like, share, the order toggle
 * and the MoreActions dialog, so article, moreActions and commentInputViewController stay null
 * until then.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.TougaoActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserMeAdminUrls;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.sqlite.manager.DBPostInfoManager;
import com.dormevio.zhiyue.android.sqlite.model.DBPostInfo;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.activity.article.likeview.AgreeController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.ArticleAgreeUsersActivity;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.StarController;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ForumPreView;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.ayncio.PostInfoTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.AgreeImagesLayout;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class TougaoPreviewActivity extends FrameActivity
		implements
			ForumPostAdapter.IForumEventHandle,
			ForumPostItemMoreDialog.OnDeletedCommentCallback,
			ForumPostItemMoreDialog.OnReplyClickListener,
			EmoticonGridFragment.OnEmojiconClickedListener,
			EmotionInputFragment.OnEmoticonBackspaceClickedListener,
			View.OnClickListener,
			ForumPostController.HandleRefresh {

	/**
	 * Joined after append_failed to form the content text of the failed-upload notification.
	 */
	private static final String append_draft = "，点击进入草稿箱";
	private static final String append_failed = "上传失败";

	/**
	 * Local post rows keyed by clipId; read by hasDraftData and onFinishClick, and updated or
	 * deleted by the upload callbacks in doPost.
	 */
	private DBPostInfoManager dbPostInfoManager;

	/**
	 * Every notification here uses tag "10001" and id 10001, so each upload state replaces the
	 * previous one instead of stacking.
	 */
	private NotificationManager mNotificationMgr;

	/**
	 * Deserialized from the DRAFT extra; it supplies the text, images, title, contact, tag, entry
	 * and issue sent in doPost, and the name and text shown in notifications.
	 */
	private TougaoDraft draft;

	/**
	 * Identifies this upload: it is the key of the local post row, it is sent to postArticle, and
	 * uploadStatReceiver ignores broadcasts whose clip id differs from it.
	 */
	private String clipId;
	/**
	 * Extra keys shared by start, which writes them, and initData, which reads them back.
	 */
	public static final String DRAFT = "draft";
	public static final String CLIPID = "clipId";

	/**
	 * Created in initList without a comment loader; transformToArticle attaches an
	 * ArticleCommentLoader once the article id is known.
	 */
	private ForumPostController forumPostController;

	private LoadMoreListView listView;
	/**
	 * Inflated lazily from a ViewStub by inflateStubUpload on the first UPLOADING or
	 * UPLOAD_SUCCESS broadcast.
	 */
	private View uploadMessageView;
	private TextView tvUploadMessage, tvUploadFailed;
	ZhiyueModel zhiyueModel;
	private UserInfo owner;
	private ForumPreView forumPreView;

	private LikeView likeView;
	private Article article;
	/**
	 * Comment order flag; every reload call maps true to 0 and false to 1 for the controller's
	 * order argument.
	 */
	private boolean isReverse = false;
	/**
	 * Flipped on every click of either header order button, so it records whether an odd number of
	 * toggles has happened.
	 */
	private boolean isReverseChanged = false;
	boolean isOwner = false;
	/**
	 * Null until transformToArticle succeeds; the new-comment callback reads its isReverse to
	 * decide between a full refresh and an in-place append.
	 */
	private MoreActions moreActions;
	/**
	 * Empty until an upload succeeds; set from the upload result or from the success broadcast,
	 * and read by transformToArticle, initOwner and onReply.
	 */
	private String articleId;

	private CommentInputViewV2Controller commentInputViewController;
	private ImageView btnLike;

	/**
	 * Handed to the comment input controller as its login request code, and also set as this
	 * activity's result code after a successful unstar.
	 */
	protected static final int LOGIN_FOR_COMMENT_FLAG = 11;
	/**
	 * Picture request codes handed to the comment input controller; onActivityResult forwards only
	 * these two back to it.
	 */
	static final int TAKE_PICTURE_FLAG = 21;
	static final int PEEK_PICTURE_FLAG = 22;
	private int themeRes;

	/**
	 * The draft travels as an extra and is read back with getSerializableExtra in initData, so it
	 * must round-trip through the intent.
	 */
	public static void start(Activity activity, TougaoDraft draft, String clipId) {
		Intent i = new Intent(activity, TougaoPreviewActivity.class);
		i.putExtra(DRAFT, draft);
		i.putExtra(CLIPID, clipId);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: initData loads the draft and owner that findView and initList read,
		// and findView creates forumPreView, whose root initFooterView and initList use. doPost
		// runs last, once every view its callbacks touch exists and the upload receiver is
		// registered, so no upload broadcast is sent before it listens.
		setContentView(R.layout.activity_tougao_preview);
		initSlidingMenu(false);
		setTitleView(getResources().getString(R.string.article_info));
		initData();
		findView();
		initFooterView();
		initList();
		registerReceiver();
		doPost();
	}

	private void setTitleView(String title) {
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(title);
	}

	/**
	 * Called on each transformToArticle run, so the share button always shares the most recently
	 * built article.
	 */
	private void setShareClick(final Article article) {
		findViewById(R.id.lay_share_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onShareClick(article);
					}
				});
	}

	/**
	 * 点击分享按钮的回调
	 */
	protected void onShareClick(final Article article) {

		final ArticleContentTransform transform = ((ZhiyueApplication) getApplication())
				.getArticleContentTransform();
		final List<ImageInfo> candiateImageInfos = article.getContent()
				.getImageInfos();
		ShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(),
				article.getId(), article.getItemId(), article.getShareText(),
				0,
				article.getShareUrl(), candiateImageInfos, null, ZhiyueApplication
						.getApplication().getBaseAppParams().appChName());

		// Only the first image becomes the share image; with no images the share info keeps no
		// image URL.
		if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
			final ImageInfo imageInfo = candiateImageInfos.get(0);
			shareInfo.setImageUrl(transform.getImageUrl(
					imageInfo.getImageId(), imageInfo));
		}

		ShareTargetList shareTargetListBuilder = new ShareTargetList(
				getActivity());
		List<ShareButton> shareToSNSButtons = shareTargetListBuilder
				.getArticleSahreList();
		CuttDialog.createShareToSNSDialog(ZhiyueApplication.getApplication(),
				getActivity(), getLayoutInflater(), "", 204, 20, 26, 20, 26, 0,
				shareToSNSButtons, 5, 0, 0, 45, 3, 20, 3, shareInfo, 0, null,
				null, 1, false, "", article.getWeiboShareText());
	}

	/**
	 * Draws up to six agree avatars once, then each tap makes a fresh AgreeController. Its
	 * callback redraws the avatars from the returned article and only then makes the avatar row
	 * open the agree-user list, so the row does nothing until the first agree result arrives.
	 */
	private void setLikeClick(final Article article) {
		final List<AgreeUser> agreeUsers = article.getAgreeUsers();
		setAgreeLayout(agreeUsers, article.getStat().getAgrees(), 6);
		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreeController agreeController = new AgreeController(
						getApplicationContext(), zhiyueModel, likeView,
						new AgreeController.AgreeCallback() {

							@Override
							public void onBegin() {
							}

							@Override
							public void handler(boolean isAgree,
									LikeResult result, final Article article) {
								List<AgreeUser> agreeUsers = article
										.getAgreeUsers();
								setAgreeLayout(agreeUsers, article.getStat()
										.getAgrees(), 6);
								agreeLayout
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ArticleAgreeUsersActivity
														.start(getActivity(),
																article.getId());
											}
										});
							}
						});
				agreeController.agree(article);

			}
		});

	}

	/**
	 * Both are looked up inside the preview root in findView, not in the activity layout.
	 */
	ViewGroup agreeLayout;
	AgreeImagesLayout agreeImagesLayout;

	/**
	 * Collects one avatar id per agree user and passes them with the total count and the cap to
	 * the images layout. For example, 3 users, agrees 10 and maxCount 6 give addImages of 3 ids
	 * with 10 and 6, and the row is shown. A null or empty list hides the row even when agrees is
	 * above zero.
	 */
	private void setAgreeLayout(List<AgreeUser> agreeusers, int agrees,
			int maxCount) {
		final List<String> imageIds = new ArrayList<String>();
		if (agreeusers != null && agreeusers.size() > 0) {
			for (AgreeUser agreeUser : agreeusers) {
				imageIds.add(agreeUser.getAvatar());
			}
		}
		agreeImagesLayout.addImages(imageIds, agrees, maxCount);
		if (agreeusers != null && agreeusers.size() > 0) {
			agreeLayout.setVisibility(View.VISIBLE);
		} else {
			agreeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs owner from initData and forumPreView from findView. The preview root and this
	 * activity, as several handlers, go to the controller along with the owner's user id; the
	 * order argument is 0 when reversed and 1 otherwise.
	 */
	private void initList() {
		forumPostController = new ForumPostController(getActivity(), listView,
				forumPreView.getRoot(), null, null,
				owner, this, this, new AudioPlayMap(), isReverse ? 0 : 1, 1,
				"", getString(R.string.forum_no_more_comment), null, false,
				true, owner.getUserId(), false, this, this);
	}

	/**
	 * forumPreView is built from the draft before the agree views are searched for in its root.
	 * Clicking the failed-upload label reaches onClick, which restarts doPost.
	 */
	private void findView() {
		listView = (LoadMoreListView) findViewById(R.id.lv_tgpre);
		forumPreView = new ForumPreView(getActivity(), draft);
		tvUploadFailed = (TextView) findViewById(R.id.tv_message_upload_failed);
		agreeLayout = ((ViewGroup) forumPreView.getRoot().findViewById(
				R.id.agree_layout));
		agreeImagesLayout = (AgreeImagesLayout) forumPreView.getRoot()
				.findViewById(R.id.agree_images_layout);
		tvUploadFailed.setOnClickListener(this);
	}

	/**
	 * A ViewStub is replaced by its layout after the first inflate, so later calls find no stub
	 * and reuse the uploadMessageView kept from that first call.
	 */
	private void inflateStubUpload() {
		ViewStub stubUploadMessage = (ViewStub) findViewById(R.id.stub_upload_message);
		if (stubUploadMessage != null) {
			uploadMessageView = stubUploadMessage.inflate();
		}
		tvUploadMessage = (TextView) uploadMessageView
				.findViewById(R.id.tv_message_upload);
	}

	/**
	 * owner is wrapped from the model's current user; initList and initCommentInput read its user
	 * id, so this must run first.
	 */
	public void initData() {
		draft = (TougaoDraft) getIntent().getSerializableExtra(DRAFT);
		clipId = getIntent().getStringExtra(CLIPID);
		mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		dbPostInfoManager = new DBPostInfoManager(getApplicationContext());
		zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
		User user = zhiyueModel.getUser();
		owner = new UserInfo(user);
	}

	/**
	 * True only when clipId is non-blank and a local post row exists for it; a successful upload
	 * deletes that row, so afterwards this is false.
	 */
	private boolean hasDraftData() {
		return StringUtils.isNotBlank(clipId) && dbPostInfoManager.has(clipId);
	}

	/**
	 * 
	 * 评论输入框控制
	 * 
	 */
	private void initCommentInput(String articleId) {

		View footer = findViewById(R.id.footer);
		String savedTextComment = "";
		RelativeLayout startRecord = (RelativeLayout) footer
				.findViewById(R.id.lay_start_record);
		RelativeLayout cancelRecord = (RelativeLayout) footer
				.findViewById(R.id.lay_cancel_record);
		View recordBg = findViewById(R.id.voice_post_bg);

		final CommentInputViewV2 commentInputView = new CommentInputViewV2(
				footer, savedTextComment, startRecord, cancelRecord, recordBg,
				new EmoticonTextEdit.ArticleKeyDownBack() {
					@Override
					public void onBack() {
						ViewUtils.hideSoftInputMode(
								findViewById(R.id.text),
								TougaoPreviewActivity.this.getActivity(), true);
						commentInputViewController.onCancelReplyComment();
						commentInputViewController.setTextVisible(false);

						handleFooterStatus(false);
						findViewById(R.id.text).setFocusable(false);
						((EmoticonTextEdit) findViewById(R.id.false_text))
								.setText("");
						((EmoticonTextEdit) findViewById(R.id.false_text))
								.setHint(getString(R.string.hint_reply_owner));
					}
				}, owner.getUserId(), articleId, "0", "article");
		commentInputViewController = new CommentInputViewV2Controller(this,
				commentInputView, LOGIN_FOR_COMMENT_FLAG, false,
				new CommentInputViewController.ReplyMeta(null, articleId, null), TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG, null);
		commentInputViewController.setVisible(true);

		commentInputViewController.setCallback(new CommentInputViewController.Callback() {

			@Override
			public void onNewComment(ActionMessage actionMessage,
					boolean successUploaded) {
				try {
					// When comments are in normal order, the list is refreshed. When reversed, the
					// server's extra JSON is parsed into the new comment, stamped with the current
					// user, and appended without a reload.
					if (!moreActions.isReverse) {
						forumPostController.refresh();
					} else if (StringUtils.isNotBlank(actionMessage.getExtra())) {
						ArticleComment articleComment = JsonParser.getValueEx(
								actionMessage.getExtra(), ArticleComment.class);
						if (articleComment != null) {
							articleComment.setUser(new UserInfo(zhiyueModel
									.getUser()));
						}
						forumPostController.addNewComment(articleComment);
					}
					// Runs only if parsing did not throw; a DataParserException skips clearing the
					// attached images.
					commentInputViewController.imageUploadController
							.clearImages(false);
					commentInputView.clearImage();
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
		});

		handleFooterStatus(false);

		findViewById(R.id.false_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showReply();
			}
		});

		// A finger down anywhere on the preview collapses the footer; returning false leaves the
		// touch to the view's normal handling.
		forumPreView.getRoot().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handleFooterStatus(false);
				}
				return false;
			}
		});

	}

	/**
	 * Opens the real input and resets the reply target to the default article-level meta with
	 * comment id "0", dropping any earlier reply-to-comment target.
	 */
	private void showReply() {
		handleFooterStatus(true);
		if (!commentInputViewController.isDefaultReplayMeta())
			commentInputViewController.clearReplyComment();
		commentInputViewController.setDBCommentId("0");
		commentInputViewController.beginReplyMeta(commentInputViewController
				.getDefaultReplayMeta());
	}

	/**
	 * true hides the fake input bar for typing; false shows it again, hides the soft keyboard and
	 * cancels any pending reply. It uses commentInputViewController, which exists only after
	 * transformToArticle.
	 */
	protected void handleFooterStatus(boolean isReplying) {
		if (isReplying) {
			findViewById(R.id.false_comment_keyboard).setVisibility(View.GONE);
		} else {
			findViewById(R.id.false_comment_keyboard).setVisibility(
					View.VISIBLE);
			ViewUtils.hideSoftInputMode(
					findViewById(R.id.false_comment_keyboard),
					TougaoPreviewActivity.this.getActivity(), true);
			commentInputViewController.onCancelReplyComment();
		}
	}

	/**
	 * Shows whichever header button matches isReverse. Each click sets the flag, syncs it into
	 * moreActions, reloads comments with selection 2, and stores the choice for this article
	 * through the model's reverse manager.
	 */
	private void initOwner() {

		final View reverse = findViewById(R.id.header_btn_owner);
		final View reverseCancel = findViewById(R.id.header_btn_owner_seletcted);
		if (isReverse) {
			reverse.setVisibility(View.GONE);
			reverseCancel.setVisibility(View.VISIBLE);
		} else {
			reverse.setVisibility(View.VISIBLE);
			reverseCancel.setVisibility(View.GONE);
		}
		reverse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isReverse = true;
				moreActions.resetReverse(isReverse);
				moreActions.reload(isOwner, isReverse, 2);
				zhiyueModel.getMyArticleReverseManager().setArticleReverse(
						articleId);
				if (isReverseChanged) {
					isReverseChanged = false;
				} else {
					isReverseChanged = true;
				}
				reverse.setVisibility(View.GONE);
				reverseCancel.setVisibility(View.VISIBLE);
			}
		});
		reverseCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isReverse = false;
				moreActions.resetReverse(isReverse);
				moreActions.reload(isOwner, isReverse, 2);
				zhiyueModel.getMyArticleReverseManager()
						.resetArticleReverse(articleId);
				if (isReverseChanged) {
					isReverseChanged = false;
				} else {
					isReverseChanged = true;
				}
				reverse.setVisibility(View.VISIBLE);
				reverseCancel.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Replaces the footer's content with the normal footer layout and builds the LikeView with
	 * icons chosen by theme. District and Grey use the same icon pair; for a theme not listed, no
	 * LikeView is created here. The footer ends in its collapsed state, with the fake input shown
	 * and the real keyboard row gone.
	 */
	protected void initFooterView() {

		((ViewGroup) findViewById(R.id.footer)).removeAllViews();
		View view = getLayoutInflater().inflate(
				R.layout.article_forum_footer_normal, null);
		((ViewGroup) findViewById(R.id.footer)).addView(view);

		btnLike = (ImageView) findViewById(R.id.btn__to_like);

		themeRes = ((ZhiyueApplication) getApplication()).getThemeRes();

		if (themeRes == R.style.cuttThemeStyle_District
				|| themeRes == R.style.cuttThemeStyle_Grey) {
			if (themeRes == R.style.cuttThemeStyle_District) {
				likeView = new LikeView(
						findViewById(R.id.lay_like_view),
						btnLike,
						(TextView) findViewById(R.id.count_article_like),
						R.drawable.ico_like_article_header_up,
						R.drawable.ico_like_article_header_down, false);
			} else {
				likeView = new LikeView(
						findViewById(R.id.lay_like_view),
						btnLike,
						(TextView) findViewById(R.id.count_article_like),
						R.drawable.ico_like_article_header_up,
						R.drawable.ico_like_article_header_down, false);
			}

		} else if (themeRes == R.style.cuttThemeStyle_Blue) {
			likeView = new LikeView(
					findViewById(R.id.lay_like_view),
					btnLike,
					(TextView) findViewById(R.id.count_article_like),
					R.drawable.ico_zan_article_up, R.drawable.ico_zan_article_down,
					false);
		} else if (themeRes == R.style.cuttThemeStyle_Pink) {
			likeView = new LikeView(findViewById(R.id.lay_like_view),
					btnLike,
					(TextView) findViewById(R.id.count_article_like),
					R.drawable.icon_like_article_pink,
					R.drawable.icon_liked_article_pink, false);
		} else if (themeRes == R.style.cuttThemeStyle_Red_ckxx01) {
			likeView = new LikeView(findViewById(R.id.lay_like_view),
					btnLike,
					(TextView) findViewById(R.id.count_article_like),
					R.drawable.icon_like_article_ckxx,
					R.drawable.icon_liked_article_ckxx, false);
		}

		forumPreView.getRoot().setFocusable(true);
		forumPreView.getRoot().setFocusableInTouchMode(true);
		forumPreView.getRoot().requestFocus();

        findViewById(R.id.false_comment_keyboard).setVisibility(View.VISIBLE);
        findViewById(R.id.comment_keyboard).setVisibility(View.GONE);
    }

	/**
	 * A positive count is formatted into the comment-count string, so 5 becomes the text with "5"
	 * and the view is shown; zero or a negative count hides the view.
	 */
	private void setCommentCount(int commentCount) {
		String strCommentCount = commentCount + "";
		if (commentCount > 0) {
			((TextView) findViewById(R.id.text_count_comment))
					.setText(String.format(
							getString(R.string.text_count_comment),
							strCommentCount));
			((TextView) findViewById(R.id.text_count_comment))
					.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.text_count_comment))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 显示文章信息
	 * 
	 */
	private void transformToArticle() {
		new AsyncTask<Void, Void, VoArticleDetail>() {
			@Override
			protected VoArticleDetail doInBackground(Void... paramArrayOfParams) {

				ArticleInfoLoader loader = new ArticleInfoLoader(zhiyueModel);
				String articleResult;
				VoArticleDetail vo = null;
				articleResult = loader.getArticleJson(articleId, false, 0);

				try {
					vo = loader.loadArticle(articleResult);
				} catch (DataParserException e1) {
				}

				return vo;
			}

			@Override
			protected void onPostExecute(VoArticleDetail vo) {
				super.onPostExecute(vo);
				try {
					final HtmlParserImpl htmlParserImpl = ZhiyueApplication
							.getApplication().getHtmlParserImpl();
					// ArticleBuilder needs an abstract transform sized by the HTML parser and the
					// model's maximum article image width.
					article = ArticleBuilder
							.make(vo,
									new ArticleAbstractTransform(
											htmlParserImpl.getSize(),
											htmlParserImpl),
									htmlParserImpl, ZhiyueApplication
											.getApplication().getZhiyueModel()
											.getMaxArticleImageWidth());

					initCommentInput(article.getId());
					setLikeClick(article);
					setShareClick(article);
					// The owner's user id goes in as ownerName and later acts as the owner-only
					// filter in reload. Delete is allowed, block and inform are not, and the sell
					// state disables the open and close buttons.
					moreActions = new MoreActions(
							owner != null ? owner.getUserId() : null, false,
							isReverse, true, false, SellStateType.CAN_NOT_OPERATE,
							article, zhiyueModel.getUser());

					// The comment loader can be set only here, because the article id exists only
					// after the upload succeeds.
					forumPostController.setLoader(new ArticleCommentLoader(
							zhiyueModel, article.getId()));
					forumPostController.setRefreshEnable(true,
							TougaoPreviewActivity.this);

					initOwner();

					findViewById(R.id.header_more).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									moreActions.show();
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	/**
	 * Acts only on the upload action for this clipId, so broadcasts from other uploads are
	 * ignored.
	 */
	private BroadcastReceiver uploadStatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtils.equals(intent.getAction(),
					"post.intent.action.UiUpdateService")
					&& StringUtils.equals(clipId,
							DraftActivityFactory.getIntentClipId(intent))) {

				UploadStat uploadStat = DraftActivityFactory
						.getIntentUploadStat(intent);

				Log.d("uploadstat", uploadStat == null ? null : uploadStat
						.toString());
				switch (uploadStat) {
					// Hides the retry label and shows the banner with the sending text.
					case UPLOADING :
						tvUploadFailed.setVisibility(View.GONE);
						inflateStubUpload();
						tvUploadMessage.setText("正在发送...");
						uploadMessageView.setVisibility(View.VISIBLE);
						break;
					// The banner shows the success text for 3000 ms and then hides. An article id
					// in the broadcast overrides articleId; otherwise the value set by
					// uploadSuccess stays. The article is then loaded.
					case UPLOAD_SUCCESS :
						inflateStubUpload();
						tvUploadMessage.setText("发送成功");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								uploadMessageView.setVisibility(View.GONE);
							}
						}, 3000);
						if (StringUtils.isNotBlank(DraftActivityFactory
								.getIntentArticleId(intent))) {
							articleId = DraftActivityFactory
									.getIntentArticleId(intent);
						}
						transformToArticle();

						break;
					// Hides the banner and shows the tappable retry label.
					case UPLOAD_FAILED :
						uploadMessageView.setVisibility(View.GONE);
						tvUploadFailed.setVisibility(View.VISIBLE);
						break;

					default :
						break;
				}
			}
		}
	};

	/**
	 * Registered in onCreate before the upload starts and unregistered in onDestroy, so each
	 * register is paired with exactly one unregister and broadcasts sent while paused are handled.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("post.intent.action.UiUpdateService");
		registerReceiver(uploadStatReceiver, filter);
	}

	/**
	 * Only the picture request codes are forwarded to the comment input controller; other request
	 * codes stop at the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TAKE_PICTURE_FLAG :
			case PEEK_PICTURE_FLAG :
				commentInputViewController.onActivityResult(requestCode,
						resultCode, data);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadStatReceiver);
	}

	/**
	 * A touch on a list item collapses the footer, the same as touching the preview.
	 */
	@Override
	public void onViewItemTouched() {
		handleFooterStatus(false);
	}

	@Override
	public void onDeletedComment() {
	}

	/**
	 * A name longer than 10 characters is cut to its first 10 plus "..", so "abcdefghijklmno"
	 * shows as "abcdefghij..". The result goes between the reply prefix and a full-width colon to
	 * make the hint, and the reply targets commentId on this article.
	 */
	@Override
	public void onReply(String commentId, String userName) {
		String infoText = null;
		String nameInHint = userName;
		if (nameInHint.length() > 10) {
			nameInHint = nameInHint.substring(0, 10) + "..";
		}
		String replyToText = "回复 ";
		infoText = replyToText + nameInHint + "：";
		handleFooterStatus(true);
		commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(infoText,
				articleId, commentId));
	}

	/**
	 * Back goes through onFinishClick so it gets the same confirmation as the close button.
	 */
	@Override
	public void onBackPressed() {
		onFinishClick(null);
	}

	/**
	 * Decides by the local row's stored state. While uploading, a dialog either closes the screen
	 * or, on the second button, does nothing and keeps sending. After a failure, an alert closes
	 * the screen on acknowledgement. With no row, which is the case after success, or with any
	 * other state, it finishes at once.
	 */
	public void onFinishClick(View v) {
		if (hasDraftData()) {
			DBPostInfo postinfo = dbPostInfoManager.getPostinfo(clipId);

			if (StringUtils.equals(postinfo.uploadStat,
					UploadStat.UPLOADING.toString())) {
				CuttDialog.createConfirmDialog(getActivity(),
						getLayoutInflater(), "正在发送中", "是否关闭窗口", "关闭窗口",
						"继续发送", false, new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View view) {
								finish();
							}
						}, new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View view) {
							}
						});
			} else if (StringUtils.equals(postinfo.uploadStat,
					UploadStat.UPLOAD_FAILED.toString())) {
				CuttDialog.createAlertDialog(getActivity(),
						getLayoutInflater(), "已保存草稿", "再次发帖时会自动恢复", "知道了",
						false, false, new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
			} else {
				finish();
			}

		} else {
			finish();
		}

	}

	/**
	 * Hides the soft keyboard of the comment text view before the activity goes away.
	 */
	@Override
	public void finish() {
		ViewUtils.hideSoftInputMode(findViewById(R.id.text),
				TougaoPreviewActivity.this.getActivity(), true);
		super.finish();
	}

	/**
	 * Emoticon picks and backspaces from the emoticon fragments are forwarded to the comment input
	 * controller.
	 */
	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		return false;
	}

	/**
	 * Only the failed-upload label is handled; a tap reruns the whole doPost, images included.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_message_upload_failed :
				doPost();
				break;
		}
	}

	/**
	 * True when a contact exists and at least one of address, name or phone is non-blank; doPost
	 * sends it to postArticle as 1 or 0.
	 */
	private boolean hasContact(TougaoDraft draft) {
		return draft.getContact() != null
				&& (StringUtils.isNotBlank(draft.getContact().getAddress())
						|| StringUtils.isNotBlank(draft.getContact().getName()) || StringUtils
							.isNotBlank(draft.getContact().getPhone()));
	}

	/**
	 * Runs the upload through PostInfoTask with a result callback and a progress callback. In
	 * upload, images are sent first. A non-null message from the image helper is returned as the
	 * result without posting. Otherwise the text plus the helper's generated image text and image
	 * ids is posted with the draft's fields and clipId.
	 */
	private void doPost() {

		new PostInfoTask(new PostInfoTask.Callback() {

			@Override
			public ActionMessage upload() throws HttpException,
					DataParserException {

				DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();
				ActionMessage actionMessage = imageHelper.uploadAndGenText(
						zhiyueModel, draft.getImages());

				if (actionMessage == null) {
					String postContent = draft.getPostText()
							+ imageHelper.imageText;
					actionMessage = zhiyueModel.postArticle(postContent,
							imageHelper.imageId, "0", draft.getTitle(), null,
							null, clipId, hasContact(draft) ? 1 : 0,
							draft.getTagId(), draft.getEntry(), draft.getIssueId());
				}
				return actionMessage;
			}

			@Override
			public void onPostExecute(boolean successUploaded,
					ActionMessage actionMessage) {

				// On success the local row is removed, and a TougaoActionMessage with result 1
				// makes the preview show its check tips. On failure the row is marked
				// UPLOAD_FAILED.
				if (successUploaded) {
					TougaoPreviewActivity.this.dbPostInfoManager
							.deletePostInfo(clipId);

					if (actionMessage instanceof TougaoActionMessage
							&& ((TougaoActionMessage) actionMessage).result == 1) {
						forumPreView.showCheckTips(true);
					}
				} else {
					TougaoPreviewActivity.this.dbPostInfoManager
							.updateUploadstat(UploadStat.UPLOAD_FAILED, clipId);
				}

			}
		}, new PostInfoTask.UploadCallback() {

			// Marks an existing row as UPLOADING, cancels the earlier notification in the shared
			// slot, posts an ongoing one, and broadcasts UPLOADING, which uploadStatReceiver picks
			// up because the clip id matches.
			@Override
			public void uploading() {
				if (hasDraftData()) {
					dbPostInfoManager.updateUploadstat(UploadStat.UPLOADING,
							clipId);
				}
				mNotificationMgr
						.cancel("10001", 10001);
				updateNotification(draft, UploadStat.UPLOADING, null);
				sendUploadStatUpdate(UploadStat.UPLOADING);
			}

			// Takes the new article id from a TougaoActionMessage's data before broadcasting, so
			// the receiver can load the article. The message's extra goes to the notification,
			// where "1" selects the wait-for-verification text.
			@Override
			public void uploadSuccess(ActionMessage actionMessage) {
				if (hasDraftData()) {
					dbPostInfoManager.deletePostInfo(clipId);
				}

				if (actionMessage instanceof TougaoActionMessage) {
					articleId = ((TougaoActionMessage) actionMessage).data.itemId;
				}
				sendUploadStatUpdate(UploadStat.UPLOAD_SUCCESS, articleId);

				updateNotification(draft, UploadStat.UPLOAD_SUCCESS,
						actionMessage.getExtra());
			}

			// Marks an existing row as failed, broadcasts UPLOAD_FAILED so the retry label
			// appears, and replaces the notification with the failure one.
			@Override
			public void uploadFail() {
				if (hasDraftData()) {
					dbPostInfoManager.updateUploadstat(UploadStat.UPLOAD_FAILED,
							clipId);
				}
				sendUploadStatUpdate(UploadStat.UPLOAD_FAILED);
				updateNotification(draft, UploadStat.UPLOAD_FAILED, null);
			}
		}).execute();
	}

	private void sendUploadStatUpdate(UploadStat uploadStat) {
		sendBroadcast(DraftActivityFactory.buildReceiverInetent(clipId,
				uploadStat));
	}

	/**
	 * Overload whose broadcast also carries the article id, which the receiver reads on success.
	 */
	private void sendUploadStatUpdate(UploadStat uploadStat, String articleId) {
		sendBroadcast(DraftActivityFactory.buildReceiverInetent(clipId,
				uploadStat, articleId));
	}

	/**
	 * Each state sets its own icon and content text, overwriting the post text set by build, and a
	 * status text. The title and ticker are the draft name followed by that text. For a failure
	 * with a reason X, the text is the failed string plus ":X". Notifying in the shared slot
	 * replaces any earlier state.
	 */
	private void updateNotification(Draft upload, UploadStat stat,
			String extraCode) {
		NotificationCompat.Builder mNotificationBuilder = build(upload, stat);

		String text = "";
		if (stat == UploadStat.UPLOAD_FAILED) {
			mNotificationBuilder.setSmallIcon(R.drawable.attitude_falseinfo_icon);
			text = getString(R.string.notification_upload_failed);
			if (StringUtils.isNotBlank(upload.getReason()))
				text += ":" + upload.getReason();
			mNotificationBuilder.setContentText(append_failed + append_draft);
		} else if (stat == UploadStat.UPLOADING) {
			mNotificationBuilder.setSmallIcon(R.drawable.upload_gif3);
			text = getApplicationContext().getString(
					R.string.notification_uploading_progress);
			mNotificationBuilder.setContentText("正在上传："
					+ upload.viewPostText());
		} else if (stat == UploadStat.UPLOAD_SUCCESS) {
			mNotificationBuilder.setSmallIcon(R.drawable.post_success);
			if (StringUtils.equals(extraCode, "1"))
				text = getString(R.string.notification_uploadsuccess_post_wait_verify);
			else
				text = getString(R.string.notification_uploadsuccess_post);
			// The success content text always reports one item.
			mNotificationBuilder.setContentText(" 1 " + "条上传成功");
			mNotificationBuilder.setAutoCancel(true);
		}

		mNotificationBuilder.setWhen(System.currentTimeMillis());
		String prtext = upload.name() + text;
		mNotificationBuilder.setContentTitle(prtext);
		mNotificationBuilder.setTicker(prtext);

		mNotificationMgr.notify("10001", 10001,
				mNotificationBuilder.build());
	}

	/**
	 * An uploading notification is ongoing, so it cannot be swiped away; the other states
	 * auto-cancel. Only a failure gets a tap intent built from the draft; the others get an empty
	 * Intent. Request code 10001 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
	 * its extras.
	 */
	private NotificationCompat.Builder build(Draft upload, UploadStat stat) {
		NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
				getApplicationContext());
		mNotificationBuilder.setContentText(upload.viewPostText());

		if (stat == UploadStat.UPLOADING)
			mNotificationBuilder.setOngoing(true);
		else
			mNotificationBuilder.setAutoCancel(true);

		Intent notificationIntent = new Intent();

		if (stat == UploadStat.UPLOAD_FAILED) {
			notificationIntent = SplashActivityFactory.buildIntentFromDraft(
					getApplicationContext(), upload);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 10001, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotificationBuilder.setContentIntent(contentIntent);
		return mNotificationBuilder;
	}

	/**
	 * Both the star and unstar buttons call this same method with only the article and the
	 * auto-share setting, so the direction is left to StarController.
	 */
	public void starArticle(StarController.OnStarListener starListener) {
		StarController starController = new StarController(getActivity(),
				zhiyueModel);
		boolean share = ZhiyueApplication.getApplication().autoShare();
		starController.star(article, share, starListener);
	}

	/**
	 * Keeps the activity's isOwner in step with the owner toggle in MoreActions.
	 */
	public void resetOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	/**
	 * Shows a delete confirmation with the item title; the confirm callback receives the item id
	 * and the action callback supplied by MoreActions.delete.
	 */
	protected void deleteArticle(final String itemId, final String itemTitle,
			final ActionTask.ActionCallback callback) {

		CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(),
				getString(R.string.ask_article_delete), itemTitle,
				new TougaoDeleteConfirmCallback(this, itemId, callback));
	}

	/**
	 * Pull-to-refresh reloads comments with no owner filter, the current order and selection 0,
	 * then rebuilds the article and its bindings through transformToArticle.
	 */
	@Override
	public void onRefresh() {
		forumPostController.reload(null, isReverse ? 0 : 1, 1, 0);
		transformToArticle();
	}

	
	/**
	 * Holds the state behind the full-screen more-actions dialog: owner-only filter, comment order
	 * and star state. show inflates a new dialog each time, and initView rebinds every view field
	 * from it, so the fields point only at the latest dialog.
	 */
	class MoreActions {

		boolean isLike;
		public boolean isReverse;
		boolean isOwner, isStar, canDelete, canBlockOrInform;
		SellStateType sellState;
		String ownerName;
		User user;

		/**
		 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the owner filter
		 * and order flags.
		 */
		private static final String BUNDLE_IS_OWNER = "bundle_is_owner";

		private static final String BUNDLE_IS_REVERSE = "bundle_is_reverse";

		View managerDelete;
		View managerMove;
		View managerSystem;
		View managerAction;
		View owner;
		View ownerCancel;
		View star;
		View starCancel;
		View delete;
		View block;
		View inform;
		View share;
		View open;
		View close;
		View replaceMent1;
		View replaceMent2;
		View replaceMent3;
		LinearLayout laySecond;

		Article article;

		MoreActions(String ownerName, boolean isOrigLike, boolean isReverse,
				boolean canDelete, boolean canBlockOrInform,
				SellStateType sellState, Article article, User user) {
			this.ownerName = ownerName;
			this.isLike = isOrigLike;
			this.isOwner = false;
			this.isReverse = isReverse;
			this.user = user;
			this.canDelete = canDelete;
			this.canBlockOrInform = canBlockOrInform;
			this.sellState = sellState;
			this.article = article;
			this.isStar = article.getUserStat().isStarred();
		}

		public void onSaveInstanceState(Bundle outState) {
			try {
				outState.putBoolean(BUNDLE_IS_OWNER, isOwner);
				outState.putBoolean(BUNDLE_IS_REVERSE, isReverse);
			} catch (Exception e) {
			}
		}

		/**
		 * Restoring also reloads the list with selection 0 so the restored filters take effect; a
		 * null bundle changes nothing.
		 */
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				try {

					isOwner = savedInstanceState.getBoolean(BUNDLE_IS_OWNER,
							false);
					isReverse = savedInstanceState.getBoolean(
							BUNDLE_IS_REVERSE, false);
					reload(isOwner, isReverse, 0);
				} catch (Exception e) {
				}
			}
		}

		public void resetReverse(boolean isReverse) {
			this.isReverse = isReverse;
		}

		/**
		 * The owner filter passes ownerName only when isOwner is set. For example, reload(true,
		 * false, 0) calls the controller with the owner id, order 1, 1 and selection 0.
		 */
		public void reload(boolean isOwner, boolean isReverse, int selection) {
			forumPostController.reload(isOwner ? ownerName : null,
					isReverse ? 0 : 1, 1, selection);
		}

		/**
		 * The dialog is stretched to the display size, so the outer layout covers the screen and a
		 * tap on it dismisses. setCanceledOnTouchOutside(false) is therefore not the way out. On
		 * dismiss, the images inside the inflated views are recycled.
		 */
		public void show() {
			final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			final View moreRoot = getLayoutInflater().inflate(
					R.layout.article_more_action, null);

			moreRoot.findViewById(R.id.lay_more_action).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					ImageWorker.recycleImageViewChilds(moreRoot);
				}
			});

			Window dialogWindow = dialog.getWindow();
			WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

			((LinearLayout) moreRoot.findViewById(R.id.lay_more_action))
					.setMinimumHeight(d.getHeight());
			((LinearLayout) moreRoot.findViewById(R.id.lay_more_action))
					.setMinimumWidth(d.getWidth());

			initView(dialog, moreRoot);
			dialog.setContentView(moreRoot);
			dialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			p.width = d.getWidth();
			p.height = d.getHeight();
			dialogWindow.setAttributes(p);
			dialog.show();
		}

		private void initView(final Dialog dialog, final View moreRoot) {
			owner = moreRoot.findViewById(R.id.lay_owner);
			ownerCancel = moreRoot.findViewById(R.id.lay_owner_cancel);
			star = moreRoot.findViewById(R.id.lay_star);
			starCancel = moreRoot.findViewById(R.id.lay_star_cancel);
			delete = moreRoot.findViewById(R.id.lay_delete);
			replaceMent1 = moreRoot.findViewById(R.id.lay_replacement_1);
			replaceMent2 = moreRoot.findViewById(R.id.lay_replacement_2);
			replaceMent3 = moreRoot.findViewById(R.id.lay_replacement_3);
			block = moreRoot.findViewById(R.id.lay_block);
			share = moreRoot.findViewById(R.id.lay_share);
			inform = moreRoot.findViewById(R.id.lay_inform);
			open = moreRoot.findViewById(R.id.lay_open);
			close = moreRoot.findViewById(R.id.lay_close);
			laySecond = (LinearLayout) moreRoot
					.findViewById(R.id.lay_article_more);

			// The manager section appears only when the user's admin URLs include an article
			// entry; in that section, only the manager delete button gets a listener.
			UserMeAdminUrls urls = zhiyueModel.getUser().getAdminUrls();
			if (urls != null && urls.getArticleMC() != null) {
				moreRoot.findViewById(R.id.ll_ama_container).setVisibility(
						View.VISIBLE);
				managerDelete = moreRoot.findViewById(R.id.lay_open_delete_manager);
				managerMove = moreRoot.findViewById(R.id.lay_move);
				managerSystem = moreRoot.findViewById(R.id.lay_replacement_black);
				managerAction = moreRoot.findViewById(R.id.lay_replacement_manager);

				final String s = "?itemIds=" + article.getItemId();
				managerDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delete(dialog);
					}
				});
			} else {
				moreRoot.findViewById(R.id.ll_ama_container).setVisibility(View.GONE);
			}

			// Turns on the owner-only filter in both this object and the activity, and reloads
			// from the top.
			owner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isOwner = true;
					resetOwner(isOwner);
					reload(isOwner, isReverse, 0);
					owner.setVisibility(View.GONE);
					ownerCancel.setVisibility(View.VISIBLE);

					dialog.dismiss();
				}
			});

			ownerCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isOwner = false;
					resetOwner(isOwner);
					reload(isOwner, isReverse, 0);
					owner.setVisibility(View.VISIBLE);
					ownerCancel.setVisibility(View.GONE);

					dialog.dismiss();
				}
			});

			// isStar is set before the server answers. The listener flips the buttons of a dialog
			// that has already been dismissed, so the next show decides from isStar alone.
			star.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isStar = true;
					starArticle(new StarController.OnStarListener() {

						@Override
						public void success() {
							star.setVisibility(View.GONE);
							starCancel.setVisibility(View.VISIBLE);
						}

						@Override
						public void fail() {
							star.setVisibility(View.VISIBLE);
							starCancel.setVisibility(View.GONE);
						}
					});
					dialog.dismiss();
				}
			});

			starCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isStar = false;
					starArticle(new StarController.OnStarListener() {

						@Override
						public void success() {
							star.setVisibility(View.VISIBLE);
							starCancel.setVisibility(View.GONE);
							// Reports the unstar to the caller through the activity result code.
							setResult(LOGIN_FOR_COMMENT_FLAG);
						}

						@Override
						public void fail() {
							star.setVisibility(View.GONE);
							starCancel.setVisibility(View.VISIBLE);
						}
					});
					dialog.dismiss();

				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delete(dialog);
				}
			});

			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onShareClick(article);
					dialog.dismiss();
				}
			});

			// line1 counts delete, the owner toggle, block and share; line2 counts inform, open or
			// close, and the star toggle. Placeholders fill the shorter second row. With the
			// values from transformToArticle, line1 is 3 and line2 is 1, so the difference of 2
			// shows the first two placeholders and hides the third. A negative difference leaves
			// them as the layout had them.
			int line1BtnCount = 0, line2BtnCount = 0;
			// 再判断需要推到第二行的东西

			if (canDelete) {
				delete.setVisibility(View.VISIBLE);
				line1BtnCount++;
			} else {
				delete.setVisibility(View.GONE);
			}

			if (isOwner) {
				owner.setVisibility(View.GONE);
				ownerCancel.setVisibility(View.VISIBLE);
				line1BtnCount++;
			} else {
				owner.setVisibility(View.VISIBLE);
				ownerCancel.setVisibility(View.GONE);
				line1BtnCount++;
			}

			if (canBlockOrInform) {
				block.setVisibility(View.VISIBLE);
				inform.setVisibility(View.VISIBLE);
				line1BtnCount++;
				line2BtnCount++;
			} else {
				block.setVisibility(View.GONE);
				inform.setVisibility(View.GONE);
			}

			share.setVisibility(View.VISIBLE);
			line1BtnCount++;

			switch (sellState) {
				case CAN_NOT_OPERATE :
					open.setVisibility(View.GONE);
					close.setVisibility(View.GONE);
					break;
				case OPENED :
					open.setVisibility(View.GONE);
					close.setVisibility(View.VISIBLE);
					line2BtnCount++;
					break;
				case CLOSED :
					open.setVisibility(View.VISIBLE);
					close.setVisibility(View.GONE);
					line2BtnCount++;
					break;
			}

			if (isStar) {
				star.setVisibility(View.GONE);
				starCancel.setVisibility(View.VISIBLE);
				line2BtnCount++;
			} else {
				star.setVisibility(View.VISIBLE);
				starCancel.setVisibility(View.GONE);
				line2BtnCount++;
			}

			// 按两行按钮数之差显示占位视图
			if (line1BtnCount - line2BtnCount == 3) {
				replaceMent1.setVisibility(View.VISIBLE);
				replaceMent2.setVisibility(View.VISIBLE);
				replaceMent3.setVisibility(View.VISIBLE);
			} else if (line1BtnCount - line2BtnCount == 2) {
				replaceMent1.setVisibility(View.VISIBLE);
				replaceMent2.setVisibility(View.VISIBLE);
				replaceMent3.setVisibility(View.GONE);
			} else if (line1BtnCount - line2BtnCount == 1) {
				replaceMent1.setVisibility(View.VISIBLE);
				replaceMent2.setVisibility(View.GONE);
				replaceMent3.setVisibility(View.GONE);
			} else if (line1BtnCount - line2BtnCount == 0) {
				replaceMent1.setVisibility(View.GONE);
				replaceMent2.setVisibility(View.GONE);
				replaceMent3.setVisibility(View.GONE);
			} else if (line1BtnCount - line2BtnCount >= 4) {
				laySecond.setVisibility(View.GONE);
			}
		}

		/**
		 * Both callbacks hide the progress bar. A zero code shows the success notice and closes
		 * the activity, a non-zero code shows the server message, and an exception or a null
		 * message goes to noticeException. The more dialog is dismissed right after the
		 * confirmation is shown.
		 */
		private void delete(final Dialog dialog) {
			deleteArticle(article.getItemId(), article.getTitle(),
					new ActionTask.ActionCallback() {
						@Override
						public void onBegin() {
							findViewById(R.id.progress_bar)
									.setVisibility(View.GONE);
						}

						@Override
						public void handle(Exception e,
								ActionMessage actionMessage) {
							findViewById(R.id.progress_bar)
									.setVisibility(View.GONE);
							if (e == null && actionMessage != null) {
								if (actionMessage.getCode() != 0) {
									Notice.notice(getActivity(),
											actionMessage.getMessage());
								} else {
									Notice.notice(getActivity(), "删除成功");
									finish();
								}

							} else {
								Notice.noticeException(getActivity(), e);
							}
						}
					});
			dialog.dismiss();
		}
	}

	/**
	 * Chooses which of the open and close buttons MoreActions shows; the only construction in this
	 * activity passes CAN_NOT_OPERATE, which hides both.
	 */
	public enum SellStateType {
		CAN_NOT_OPERATE, OPENED, CLOSED
	}
}
