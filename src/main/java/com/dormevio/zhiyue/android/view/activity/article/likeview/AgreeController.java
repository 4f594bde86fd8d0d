/*
 * Toggles the user's like on an article in the background. The outcome is shown in an optional
 * LikeView, an optional AgreeCallback and a toast. The state sent is the opposite of what the
 * article reports when agree is called. The callback's handler fires only when the server returns
 * code 0.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.content.Context;

import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

public class AgreeController {

	public interface AgreeCallback {
		void onBegin();
		void handler(boolean agreed, LikeResult result, Article article);
	}

	AgreeCallback callback;
	ZhiyueModel zhiyueModel;
	LikeView likeView;
	Context context;

	public AgreeController(Context context, ZhiyueModel zhiyueModel,
			LikeView likeView, AgreeCallback callback) {
		this.zhiyueModel = zhiyueModel;
		this.likeView = likeView;
		this.context = context;
		this.callback = callback;
	}

	public void agree(final Article article) {
		article.getId();
		// Captured before the request, so both the query and the result handling use the state as
		// it was at call time; the request asks for the opposite.
		final boolean agreed = article.getUserStat().isAgreed();

		new GenericAsyncTask<LikeResult>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.agreeArticle(article, !agreed);
			}

		}.setCallback(new GenericAsyncTask.Callback<LikeResult>() {

			@Override
			public void onBegin() {
				if (callback != null)
					callback.onBegin();
			}

			@Override
			public void handle(Exception ex, LikeResult result,
					int taskId) {
				if (ex == null && result != null) {
					switch (result.getCode()) {
					case 0:
						// Code 0 with agreed true means the like was removed. The icon reverts,
						// the count is reread from the article's stat, and the callback receives
						// false.
						if (agreed) {
							if (likeView != null) {
								likeView.reset();
								likeView.setLikeCount(article.getStat().getAgrees());
							}
							
							if (callback != null) {
								callback.handler(false, result, article);
							}
							
							Notice.notice(context, "已取消点赞");
						} else {
							if (likeView != null) {
								likeView.setLiked();
								likeView.setLikeCount(article.getStat()
										.getAgrees());
							}
							
							if (callback != null) {
								callback.handler(true, result, article);
							}
							
							Notice.notice(context, "点赞成功");
						}
						break;
					// Any other code shows the server's message and leaves the view and the
					// callback untouched.
					default:
						Notice.notice(context, result.getMessage());
						break;

					}
				} else {
					Notice.notice(context, "获取数据失败");
				}
			}
		}).execute();

	}

}
