/*
 * Wires a comment input view to login checks, block checks and comment uploading for an article or
 * a reply to a comment. The constructor attaches touch, editor-action and post listeners to the
 * view, and every one of them gates on isNotAnonymous and VenderLoader.checkBlocked before doing
 * anything. Text posted from the editor goes to DraftUploadService, while posts from the post
 * listener run a DraftUploaderTask whose result goes to the optional Callback. The mutable
 * replyMeta field holds the current target: beginReplyMeta sets it, each upload reads its article
 * and comment ids, and each post resets it to the default.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import org.apache.http.HttpException;

public class CommentInputViewController {
	public CommentInputView commentInputView;
	/**
	 * The view's context is cast to Activity, so the view must be hosted directly in an Activity
	 * or construction throws ClassCastException.
	 */
	final Activity context;
	final boolean needHide;
	final ZhiyueModel zhiyueModel;
	final ReplyMeta defaultReplyMeta;
	/**
	 * Set by isNotAnonymous and cleared about a second later; while true, the touch listener skips
	 * the login check so repeated touches do not prompt again.
	 */
	boolean snsBindShow = false;
	long showTime = 0;
	ReplyMeta replyMeta = null;
	Callback callback = null;
	/**
	 * Request code passed to VipLoginActivity.startForResult when a login is demanded.
	 */
	final int LOGIN_FOR_COMMENT_FLAG;
	String commentType = CommentDraft.COMMENT_TYPE_ARTICLE;

	public CommentInputViewController(CommentInputView commentInputView,
			int LOGIN_FOR_COMMENT_FLAG, final boolean needHide,
			final ReplyMeta _defaultReplyMeta) {
		this.context = (Activity) commentInputView.getContext();
		this.commentInputView = commentInputView;
		this.LOGIN_FOR_COMMENT_FLAG = LOGIN_FOR_COMMENT_FLAG;
		this.needHide = needHide;

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		this.zhiyueModel = application.getZhiyueModel();
		this.defaultReplyMeta = _defaultReplyMeta;

		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Short-circuit order matters: when snsBindShow is true, isNotAnonymous and its
				// notice and login launch are skipped. The touch is consumed (true) only for a
				// logged-in, unblocked user.
				if (!snsBindShow && isNotAnonymous()
						&& !VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
					return true;
				}
				return false;
			}
		};

		this.commentInputView.setEditOnTouchListener(onTouchListener);
		this.commentInputView.setAudioOnRecordListener(onTouchListener);

		this.commentInputView
				.setEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (isNotAnonymous()) {
							if (VenderLoader.checkBlocked(
									zhiyueModel.getUser(), context)) {
								return true;
							}
							// Only the send and done IME actions post; other actions fall through
							// to false so the editor handles them normally.
							if (actionId == EditorInfo.IME_ACTION_SEND
									|| actionId == EditorInfo.IME_ACTION_DONE) {
								String txt = v.getText().toString();
								// Blank text shows a notice and returns false, leaving the event
								// unconsumed.
								if (StringUtils.isNotBlank(txt)) {
									TextCommentDraft textCommentDraft = new TextCommentDraft(
											System.currentTimeMillis(),
											replyMeta.articleId,
											replyMeta.commentId, txt, false,
											UploadStat.UN_PROCESS);
									DraftUploadService.start(context,
											textCommentDraft, false);
									return true;
								} else {
									Notice.notice(context, "评论内容不能为空");
								}
							}
						}
						return false;
					}
				});

		this.commentInputView
				.setOnCommentPostListener(new CommentInputView.OnCommentPostListener() {

					@Override
					public void onPost(final String audioFile,
							final long duration, String text) {

						if (isNotAnonymous()
								&& !VenderLoader.checkBlocked(
										zhiyueModel.getUser(), context)) {

							// Draft values are snapshotted here; the duration is turned into a
							// string, e.g. 3500 becomes "3500". The comment type is read from the
							// field at post time, so a value set by the second constructor after
							// this listener was created still applies.
							final AudioCommentDraft audioCommentDraft = new AudioCommentDraft(
									System.currentTimeMillis(),
									replyMeta.articleId, replyMeta.commentId,
									text, "m4a", audioFile, duration + "",
									UploadStat.UN_PROCESS, commentType);
							if (audioCommentDraft.isFileValid()) {
								ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
										.getApplicationContext();
								DraftUploaderTask uploadAudioTask = new DraftUploaderTask(
										zhiyueModel, audioCommentDraft, context, zhiyueApplication
												.getDraftManager(),
										(NotificationManager) zhiyueApplication
												.getSystemService(Context.NOTIFICATION_SERVICE),
										false, zhiyueApplication
												.getSystemManager(),
										new DraftUploaderTask.Callback() {

											@Override
											public void onPostExecute(
													boolean result,
													ActionMessage actionMessage) {
												if (callback != null) {
													callback.onNewComment(
															actionMessage,
															result);
												}
											}

											// Turns uploadAudio's result into an ActionMessage:
											// null gives code -1, anything else gives code 0 with
											// the comment serialized as JSON in the extra. A
											// serialization error is swallowed, leaving a success
											// message with no extra.
											@Override
											public ActionMessage upload()
													throws HttpException,
													DataParserException {
												ArticleComment articleComment = zhiyueModel
														.uploadAudio(
																audioCommentDraft
																		.getAudioFile(),
																audioCommentDraft
																		.getCommentType(),
																audioCommentDraft
																		.getDuration(),
																audioCommentDraft
																		.getArticleId(),
																audioCommentDraft
																		.getCommentId(),
																audioCommentDraft
																		.getPostText());
												ActionMessage actionMessage = null;
												if (articleComment == null) {
													actionMessage = new ActionMessage(
															-1, "上传失败");
												} else {
													actionMessage = new ActionMessage(
															0, "上传成功");
													try {
														String extra = JsonWriter
																.writeValue(articleComment);
														actionMessage
																.setExtra(extra);
													} catch (Exception e) {
													}
												}

												return actionMessage;
											}

										});
								uploadAudioTask.execute();
							} else {
								// Three forum and order activities get a centered notice; any
								// other activity gets the default notice.
								if(context != null){
									if(context instanceof ArticleForumNewActivity ||
											context instanceof OrderCommentsActivity || 
											context instanceof ArticleForumActivity){
										Notice.noticeCustom(
												context,
												context.getString(R.string.audio_file_invalid),
												Gravity.CENTER, 0, 0);
									}else{
										Notice.notice(context,
												context.getString(R.string.audio_file_invalid));
									}
								}
								
							}

						}

						// Runs whether or not the checks passed or the upload started, so the
						// input is hidden (subject to needHide) and the target returns to the
						// default after every post attempt.
						setVisible(false);
						replyMeta = defaultReplyMeta;
					}

					@Override
					public void onPost(String text) {
						if (isNotAnonymous()
								&& !VenderLoader.checkBlocked(
										zhiyueModel.getUser(), context)) {
							final TextCommentDraft textCommentDraft = new TextCommentDraft(
									System.currentTimeMillis(),
									replyMeta.articleId, replyMeta.commentId,
									text, false, UploadStat.UN_PROCESS,
									commentType);
							ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
									.getApplicationContext();
							DraftUploaderTask uploadAudioTask = new DraftUploaderTask(
									zhiyueModel, textCommentDraft, context,
									zhiyueApplication.getDraftManager(),
									(NotificationManager) zhiyueApplication
											.getSystemService(Context.NOTIFICATION_SERVICE),
									false,
									zhiyueApplication.getSystemManager(),
									new DraftUploaderTask.Callback() {

										@Override
										public void onPostExecute(
												boolean result,
												ActionMessage actionMessage) {
											if (callback != null) {
												callback.onNewComment(
														actionMessage, result);
											}
										}

										@Override
										public ActionMessage upload()
												throws HttpException,
												DataParserException {
											// The text comment is sent through commentArticle with
											// an empty string in the fifth argument, and the
											// server's ActionMessage is returned unchanged to
											// onPostExecute.
											ActionMessage actionMessage = zhiyueModel
													.commentArticle(
															textCommentDraft
																	.getArticleId(),
															textCommentDraft
																	.getCommentId(),
															textCommentDraft
																	.getPostText(),
															textCommentDraft
																	.isShare(),
															"",
															textCommentDraft
																	.getCommentType());
											return actionMessage;
										}

									});
							uploadAudioTask.execute();
						}

						setVisible(false);
						replyMeta = defaultReplyMeta;
					}
				});
		// The initial target is the default passed in, so a post with no prior beginReplyMeta
		// targets it.
		this.replyMeta = defaultReplyMeta;
	}

	public void setReplyMeta(ReplyMeta replyMeta) {
		this.replyMeta = replyMeta;
	}

	/**
	 * Delegates to the main constructor and then overrides the comment type; the listeners already
	 * created read the field later, so they pick up this value.
	 */
	public CommentInputViewController(CommentInputView commentInputView,
			int LOGIN_FOR_COMMENT_FLAG, final boolean needHide,
			final ReplyMeta _defaultReplyMeta, String commentType) {
		this(commentInputView, LOGIN_FOR_COMMENT_FLAG, needHide,
				_defaultReplyMeta);
		this.commentType = commentType;
	}

	public void setSnsBindShow(boolean snsBindShow) {
		this.snsBindShow = snsBindShow;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Returns true and opens the reply only for a logged-in, unblocked user. In the anonymous or
	 * blocked case it still stores the new target but returns false without calling beginReply.
	 */
	public boolean beginReplyMeta(ReplyMeta replyMeta) {
		boolean result = true;
		if (isNotAnonymous()) {
			if (VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
				result = false;
				this.replyMeta = replyMeta;
			}
		} else {
			result = false;
			this.replyMeta = replyMeta;
		}

		if (result) {
			// These three activities also make the text part of the input visible before the reply
			// begins.
			if (context instanceof ArticleForumNewActivity
					|| context instanceof ArticleForumActivity 
			        || context instanceof TougaoPreviewActivity) {
				commentInputView.setTextVisible(true);
			}
			this.replyMeta = replyMeta;

			// In the two message-center activities the view is cast to CommentInputViewV2 and its
			// beginReply is used, so the view there must be that subclass.
			if (context instanceof VipMessageCommentInfoActivity
					|| context instanceof VipMessageCenterActivity) {
				((CommentInputViewV2) commentInputView)
						.beginReply(replyMeta.resevedText);
			} else {
				commentInputView.beginReply(replyMeta.resevedText);
			}
		}
		return result;

	}

	public void setCommentEditVisibility(boolean visible) {
		commentInputView.setCommentEditVisibility(visible);
	}

	/**
	 * Hides only when needHide is set and visible is false; any other call forces the view
	 * visible. For example, with needHide false, setVisible(false) still shows it.
	 */
	public void setVisible(boolean visible) {

		if (needHide && !visible) {
			commentInputView.setVisible(visible);
		} else {
			commentInputView.setVisible(true);
		}
	}

	public void setTextVisible(boolean visible) {
		commentInputView.setTextVisible(visible);
	}

	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputView.onEmojiconClicked(emojicon);
	}

	public void onEmoticonBackspaceClicked(View view) {
		commentInputView.onEmoticonBackspaceClicked(view);
	}

	/**
	 * Returns true for a logged-in, non-anonymous user. Otherwise it has side effects: it starts
	 * the snsBindShow window, shows a notice and launches the login screen for a result.
	 */
	protected boolean isNotAnonymous() {
		User user = zhiyueModel.getUser();
		if (user == null || user.isAnonymous()) {
			snsBindShow = true;
			showTime = System.currentTimeMillis();
			// Clears the flag after 1000 ms only if no later call moved showTime. For example,
			// calls at 0 and 500 ms: the first runnable runs at 1000, and 1000 > 1300 is false, so
			// the flag stays; the second runs at 1500, 1500 > 1300, and it clears.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					long end = System.currentTimeMillis();
					if (end > (showTime + 800)) {
						snsBindShow = false;
					}
				}
			}, 1000);
			Notice.notice(context, "必须先登录才能评论");

			// Login source id: "0" with no target, "articleId,commentId" when a comment id is
			// present (e.g. "12,34"), otherwise just the article id. The target read here is the
			// one stored before this call.
			String sourceEntryId = "0";
			if (getReplyMeta() != null
					&& StringUtils.isNotBlank(getReplyMeta().getCommentId())) {
				sourceEntryId = getReplyMeta().getArticleId() + ","
						+ getReplyMeta().commentId;
			} else if (getReplyMeta() != null) {
				sourceEntryId = getReplyMeta().getArticleId();
			}
			VipLoginActivity.startForResult(context, LOGIN_FOR_COMMENT_FLAG,
					TraceActionCommiterBuilder.RegEntryType.COMMENT, sourceEntryId);
			return false;
		}
		return true;
	}

	public ReplyMeta getReplyMeta() {
		return replyMeta;
	}
	
	/**
	 * Reference identity check: true only while replyMeta is the exact default object, as it is
	 * after construction or any post.
	 */
	public boolean isDefaultReplayMeta(){
		return (replyMeta == defaultReplyMeta);
	}
	
	public ReplyMeta getDefaultReplayMeta(){
		return defaultReplyMeta;
	}

	public static interface Callback {
		/**
		 * @param actionMessage
		 *            : 服务端发送评论时的反馈
		 * @param successUploaded
		 *            : 发表评论时，是否上传成功
		 */
		public void onNewComment(ActionMessage actionMessage,
				boolean successUploaded);
	}

	/**
	 * Immutable reply target: text to prefill the input plus the article id and the comment id
	 * being replied to; the comment id may be blank when the target is the article itself.
	 */
	public static class ReplyMeta {
		public final String resevedText;
		public final String articleId;
		public final String commentId;

		public ReplyMeta(String resevedText, String articleId, String commentId) {
			super();
			this.resevedText = resevedText;
			this.articleId = articleId;
			this.commentId = commentId;
		}

		public String getCommentId() {
			return commentId;
		}

		public String getResevedText() {
			return resevedText;
		}

		public String getArticleId() {
			return articleId;
		}
		

	}
	
	/**
	 * Forwards the maximum text length to the view.
	 */
	public  void setInputLimit(int textLimit){
		commentInputView.setInputLimit(textLimit);
	}

}
