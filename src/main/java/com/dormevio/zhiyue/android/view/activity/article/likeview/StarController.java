/*
 * star reads the article's state once, before the request, and both the server call and the
 * messages use that same toStar direction. The call runs through GenericAsyncTask, and handle gets
 * either an exception or a LikeResult. Success needs no exception, a result, and code 0; in any
 * other case the server's message is shown if it has one, otherwise a fixed failure text, and then
 * fail is called.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.app.Activity;

import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

/**
 * Stars (collects) an article, or takes the star back when it is already starred, in the
 * background.
 */
public class StarController {

	public interface OnStarListener {
		void success();

		void fail();
	}

	final Activity activity;
	final ZhiyueModel zhiyueModel;

	public StarController(Activity activity, ZhiyueModel zhiyueModel) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
	}

	public void star(final Article article, final boolean share, final OnStarListener listener) {
		// 已收藏则取消收藏
		final boolean toStar = article.getUserStat() == null || !article.getUserStat().isStarred();
		new GenericAsyncTask<LikeResult>() {
			@Override
			protected void query(GenericAsyncTask<LikeResult>.Result result) throws Exception {
				result.result = zhiyueModel.starArtcle(article, toStar, share);
			}
		}.setCallback(new GenericAsyncTask.Callback<LikeResult>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception ex, LikeResult result, int count) {
				if (ex == null && result != null && result.getCode() == 0) {
					Notice.notice(activity, toStar ? "收藏成功" : "已取消收藏");
					if (listener != null)
						listener.success();
				} else {
					if (result != null && result.getMessage() != null)
						Notice.notice(activity, result.getMessage());
					else
						Notice.notice(activity, toStar ? "收藏失败" : "取消收藏失败");
					if (listener != null)
						listener.fail();
				}
			}
		}).execute();
	}
}
