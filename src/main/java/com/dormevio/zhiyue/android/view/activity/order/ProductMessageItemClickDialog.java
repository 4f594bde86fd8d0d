/*
 * Builds the menu shown when a product message is tapped, with choices that depend on whether the
 * signed-in user wrote the comment. The click handler finds the chosen action by comparing the
 * tapped label with the localized strings. It then does one of three things: passes a reply to the
 * listener, copies the text to the clipboard, or runs an ArticleCommentDeleter that reports to
 * deleteCallback.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentDeleter;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击商品留言时的菜单: 回复、复制, 自己的留言还可以删除。
 */
public class ProductMessageItemClickDialog {

	/**
	 * Receives the tapped comment's id and author name when reply is chosen.
	 */
	public interface OnReplyClickListener {
		void onReply(String commentId, String userName);
	}

	public static Dialog create(final Activity activity, final ArticleComment comment,
			final OnReplyClickListener listener, LayoutInflater inflater,
			final ArticleCommentDeleter.Callback deleteCallback) {
		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
		// A comment counts as the user's own when its creator matches the signed-in user's id.
		final boolean isMine = StringUtils.equals(comment.getCreater(), zhiyueModel.getUserId());
		final String reply = activity.getString(R.string.message_reply);
		final String copy = activity.getString(R.string.message_copy);
		final String delete = activity.getString(R.string.message_delete);
		// The list is either reply and copy for someone else's comment, or copy and delete for
		// one's own, always in that order.
		final List<CharSequence> items = new ArrayList<CharSequence>();
		if (!isMine) {
			items.add(reply);
		}
		items.add(copy);
		if (isMine) {
			items.add(delete);
		}
		return CuttListDialog.createDialog(activity, inflater, comment.getUserName(),
				items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which indexes the same list given to the dialog, so the label is looked
						// up and compared instead of relying on positions that shift with
						// ownership.
						CharSequence item = items.get(which);
						if (reply.equals(item)) {
							if (listener != null) {
								listener.onReply(comment.getId(), comment.getUserName());
							}
						} else if (copy.equals(item)) {
							ClipboardManager clipboard = (ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							// Only the comment text is copied, with no clip label.
							clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.getText()));
							Notice.notice(activity, R.string.message_copied);
						} else if (delete.equals(item)) {
							// The list is not updated here, so any refresh after deleting is up to
							// deleteCallback.
							new ArticleCommentDeleter(zhiyueModel, comment.getId(), deleteCallback).execute();
						}
					}
				});
	}
}
