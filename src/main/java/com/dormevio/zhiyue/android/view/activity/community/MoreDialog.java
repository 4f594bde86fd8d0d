/*
 * Shows a post's action menu, which is built from the current user's relation to the post's
 * creator. The choice is then handed on. Delete asks for confirmation and then runs
 * DestoryPostAsyncTask with the given callback. Report opens InformActivity for the item. Block
 * calls AuthBlockList and, on success, tells the BlockUserCallback so callers can drop that
 * author's posts.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.InformActivity;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of a post: its author (or an administrator) may delete it; anyone else may
 * report it or block its author.
 */
public class MoreDialog {

	/**
	 * Called only after the block request has succeeded, with the creator id that was blocked.
	 */
	public interface BlockUserCallback {
		void onBlockUser(String userId);
	}

	// 举报类型：帖子
	private static final int INFORM_TYPE_POST = 3;

	final Activity activity;
	final ZhiyueModel zhiyueModel;
	final String itemId;
	final String articleId;
	final String creater;
	final CardMetaAtom.ArticleType articleType;
	final DestoryPostAsyncTask.Callback destoryCallback;
	final BlockUserCallback blockUserCallback;

	/**
	 * The clip id, tag id, content and images are accepted but not kept.
	 */
	public MoreDialog(Activity activity, ZhiyueModel zhiyueModel, String itemId, String clipId, String tagId,
			String articleId, String creater, String articleContent, List<ImageInfo> images,
			CardMetaAtom.ArticleType articleType, DestoryPostAsyncTask.Callback destoryCallback,
			BlockUserCallback blockUserCallback) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
		this.itemId = itemId;
		this.articleId = articleId;
		this.creater = creater;
		this.articleType = articleType;
		this.destoryCallback = destoryCallback;
		this.blockUserCallback = blockUserCallback;
	}

	public void show() {
		User user = zhiyueModel.getUser();
		// A blank creator never counts as the owner, even when the user id is also blank.
		boolean isOwner = user != null && StringUtils.isNotBlank(creater)
				&& StringUtils.equals(creater, zhiyueModel.getUserId());
		// Anonymous users are never admins here, whatever the user object reports.
		boolean isAdmin = user != null && !user.isAnonymous() && user.isAdmin();

		// The labels depend on the user. An owner gets delete and cancel. An admin who is not the
		// owner gets delete, report, block and cancel. Anyone else gets report and cancel, and
		// block too if the creator is known.
		final List<String> labels = new ArrayList<String>();
		if (isOwner || isAdmin)
			labels.add("删除");
		if (!isOwner) {
			labels.add("举报");
			if (StringUtils.isNotBlank(creater))
				labels.add("屏蔽作者");
		}
		labels.add("取消");

		new AlertDialog.Builder(activity).setItems(labels.toArray(new String[labels.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The click is matched by label text rather than position, because
						// positions shift with the role. The cancel label matches no branch and
						// only dismisses.
						String label = labels.get(which);
						if ("删除".equals(label)) {
							confirmDelete();
						} else if ("举报".equals(label)) {
							InformActivity.start(activity, itemId, INFORM_TYPE_POST);
						} else if ("屏蔽作者".equals(label)) {
							blockCreater();
						}
						dialog.dismiss();
					}
				}).show();
	}

	private void confirmDelete() {
		new AlertDialog.Builder(activity).setMessage("确定删除这条帖子吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after the second dialog is confirmed, and its outcome
						// goes to destoryCallback.
						new DestoryPostAsyncTask(zhiyueModel, articleId, itemId, articleType, destoryCallback).execute();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void blockCreater() {
		AuthBlockList.blockAuth(zhiyueModel, creater, new AuthBlockList.CommitCallback() {
			@Override
			public void handle(AuthBlockList.CommitResult result) {
				// A block counts as failed on an exception, a missing message or any non-zero
				// code. A non-blank server message is shown in place of the default failure text.
				if (result.e != null || result.message == null || result.message.getCode() != 0) {
					if (result.message != null && StringUtils.isNotBlank(result.message.getMessage()))
						Notice.notice(activity, result.message.getMessage());
					else
						Notice.notice(activity, "屏蔽失败。请稍后重试。");
				} else {
					Notice.notice(activity, "屏蔽成功。你不会再看到该作者的帖子。");
					// The callback is optional, so the success notice is shown even when there is
					// none.
					if (blockUserCallback != null)
						blockUserCallback.onBlockUser(creater);
				}
			}
		});
	}
}
