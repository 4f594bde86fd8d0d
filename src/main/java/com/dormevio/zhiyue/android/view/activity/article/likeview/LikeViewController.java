package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

/**
 * Likes an article, or takes the like back when it is already liked, in the background, then
 * updates the like view and tells the callback the new state.
 */
public class LikeViewController {

	public interface Callback {
		void handle(boolean liked);
	}

	final Activity activity;
	final LikeView likeView;
	final ZhiyueModel zhiyueModel;

	public LikeViewController(Activity activity, LikeView likeView, ZhiyueModel zhiyueModel) {
		this.activity = activity;
		this.likeView = likeView;
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * share: also share the liked article to the user's bound accounts.
	 */
	public void like(final Article article, final boolean share, final Callback callback) {
		// 请求前的状态决定方向
		final boolean liked = article.getUserStat() != null && article.getUserStat().getLiked() == 1;
		new GenericAsyncTask<Integer>() {
			@Override
			protected void query(GenericAsyncTask<Integer>.Result result) throws Exception {
				result.result = liked ? zhiyueModel.dislikeArticle(article) : zhiyueModel.likeArticle(article, share);
			}
		}.setCallback(new GenericAsyncTask.Callback<Integer>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception ex, Integer code, int count) {
				// A null code counts as a failed fetch, the same as an exception.
				if (ex != null || code == null) {
					Notice.notice(activity, "获取数据失败");
					return;
				}
				// Any nonzero code is a refusal: the view stays as it was and the callback is not
				// called.
				if (code != 0) {
					Notice.notice(activity, "操作失败");
					return;
				}
				// The new state is taken as the opposite of the snapshot, not re-read from the
				// article.
				boolean nowLiked = !liked;
				if (likeView != null) {
					if (nowLiked)
						likeView.setLiked();
					else
						likeView.reset();
					// With a null stat the shown count stays unchanged.
					if (article.getStat() != null)
						likeView.setLikeCount(article.getStat().getLikeCount());
				}
				Notice.notice(activity, nowLiked ? "已喜欢" : "已取消喜欢");
				if (callback != null)
					callback.handle(nowLiked);
			}
		}).execute();
	}
}
