/*
 * Drives a reply bar for comments. show() records the comment to answer and opens the bar. The
 * send button posts the trimmed text, off the UI thread, as a reply to that comment's article and
 * comment ids. A success clears and hides the bar. replyTo and commiting are the state shared by
 * show, clear and the send task.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

/**
 * 回复评论的输入栏: show()打开并对准要回复的评论, 发送后收起; clear()收起并清空。
 */
public class CommentReservedView {

	final Activity activity;
	final View bar;
	final EditText text;
	CommentMessage replyTo;
	/**
	 * Set in onBegin and reset in handle, so taps on send are ignored while a reply is in flight.
	 */
	boolean commiting = false;

	/**
	 * @param bar 包含g2_reply_text和g2_reply_send的输入栏
	 */
	public CommentReservedView(Activity activity, View bar) {
		this.activity = activity;
		this.bar = bar;
		this.text = (EditText) bar.findViewById(R.id.reply_text);
		bar.findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * @param keepText 为true时保留已经输入的文字(继续回复同一条评论)
	 */
	public void show(CommentMessage commentMessage, boolean keepText) {
		replyTo = commentMessage;
		if (!keepText) {
			text.setText("");
		}
		// The hint names the author of the comment being answered, filled into the reply_hint
		// format string.
		text.setHint(String.format(activity.getString(R.string.reply_hint), commentMessage.getDisplayName()));
		bar.setVisibility(View.VISIBLE);
		text.requestFocus();
		ViewUtils.hideSoftInputMode(text, activity, false);
	}

	public void clear() {
		replyTo = null;
		text.setText("");
		bar.setVisibility(View.GONE);
		ViewUtils.hideSoftInputMode(text, activity, true);
	}

	private void send() {
		// No target means the bar was cleared or never shown, so there is nothing to reply to.
		if (commiting || replyTo == null) {
			return;
		}
		final String content = text.getText().toString().trim();
		if (StringUtils.isBlank(content)) {
			Notice.notice(activity, R.string.reply_empty);
			return;
		}
		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
		// Concatenating with an empty string turns the ids into the string form that
		// commentArticle takes.
		final String articleId = replyTo.getArticleId() + "";
		final String commentId = replyTo.getCommentId() + "";
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.commentArticle(articleId, commentId, content, false, "",
						CommentDraft.COMMENT_TYPE_ARTICLE);
			}
		}.setCallback(new GenericAsyncTask.Callback<ActionMessage>() {
			@Override
			public void onBegin() {
				commiting = true;
			}

			@Override
			public void handle(Exception e, ActionMessage result, int count) {
				commiting = false;
				// Errors and non-zero codes keep the bar and the text, so the user can try again.
				// The server's message is shown when present, otherwise the generic action_fail
				// text.
				if (e != null) {
					Notice.noticeException(activity, e);
				} else if (result == null || result.getCode() != 0) {
					Notice.notice(activity, result != null && StringUtils.isNotBlank(result.getMessage())
							? result.getMessage() : activity.getString(R.string.action_fail));
				} else {
					Notice.notice(activity, R.string.reply_success);
					clear();
				}
			}
		}).execute();
	}
}
