/*
 * Loads one article's comments through ArticleCommentLoader into a ForumPostAdapter shown in a
 * LoadMoreListView. The constructor starts the first page. Pull-to-refresh, refresh(), the refresh
 * view and switch2filter all lead to a full reload from the start with the current filter, while
 * the load-more footer requests the page after the last comment held. Each request gets a
 * LoaderCallback whose loadMore flag decides whether results replace or extend the adapter's data,
 * after which resetFooter picks the no-data, no-more or load-more footer. During a load-more the
 * list's refresh listener is removed and handle puts it back, so a pull cannot start a second load
 * at the same time.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentItemClickDialog;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class CommentListViewController {

    /**
     * Kept as one instance so that handle can reattach it after a load-more has detached it.
     */
    final RefreshListener refreshListener = new RefreshListener();

    final Context context;

	final RefreshView refreshView;
	final LoadMoreListView commentListView;

	final ArticleCommentLoader loader;

	// 选中的过滤条件
	int filter;

	Callback callback;

	final AudioPlayMap players;

    final ForumPostAdapter commentListAdapter;

    public CommentListViewController(final Context context,
                                     final LayoutInflater inflater,
                                     final LoadMoreListView commentListView,
                                     final RefreshView refreshView,
                                     final String articleId,
                                     final CommentItemClickDialog.OnReplyClickListener onReplyClickListener,
                                     Callback callback,
                                     CommentInputViewV2Controller commentInputViewV2Controller,
                                     ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
                                     ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
                                     ForumPostAdapter.IForumEventHandle iForumEventHandle) {
		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
				.getApplicationContext();
		final ZhiyueModel zhiyueModel = zhiyueApplication.getZhiyueModel();
		zhiyueApplication.createScopedImageFetcher();
		
		this.context = context;
		this.commentListView = commentListView;
		this.refreshView = refreshView;

		this.loader = new ArticleCommentLoader(zhiyueModel, articleId);

		this.players = new AudioPlayMap();

		// The first load uses filter 0, so calling switch2filter(0) before any other switch does
		// nothing.
		this.filter = 0;
		this.callback = callback;

		//获取上下文
		Activity activity = (Activity) context;
		// context is cast to Activity just above, so this controller only works with an Activity
		// context. The adapter starts empty and is filled when the first load returns.
		commentListAdapter = new ForumPostAdapter(activity,  null,  iForumEventHandle, null,players,  new ArrayList<ArticleComment>(),replyClickListener,deletedCommentCallback,true,null);
		this.commentListView.setAdapter(commentListAdapter);

		this.commentListView.setOnRefreshListener(refreshListener);
		this.commentListView.setNoDataText(context
				.getString(R.string.no_comment_message));

        //首次加载评论列表
		loader.load(null, filter, null, 0, 1, new LoaderCallback(false));
		this.refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// Nothing is loaded here directly; a reload comes only through the list's refresh
				// listener.
				refreshView.setRefreshing();
				CommentListViewController.this.commentListView.setRefreshing();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

    public void refresh() {
        refreshView.setRefreshing();
        CommentListViewController.this.commentListView.setRefreshing();
    }

	public void recycle() {
		// Releases the audio players created in the constructor; the adapter was given the same
		// map.
		players.recycle();
	}

	public void switch2filter(int filter) {
		// Reselecting the current filter is ignored and triggers no reload.
		if (this.filter == filter)
			return;
        this.filter = filter;

		refreshView.setRefreshing();
		this.commentListView.setRefreshing();
	}

	private void resetFooter(List<ArticleComment> articleCommentList,
			boolean noMore) {
		// Receives the adapter's whole list after merging, not just the new page. A null or empty
		// list shows the no-data footer before noMore is looked at, so a first load with zero
		// comments shows no data rather than no more.
		if (articleCommentList != null) {
			if (articleCommentList.size() == 0) {
				commentListView.setNoData();
			} else {
				final ArticleComment lastComment = articleCommentList
						.get(articleCommentList.size() - 1);

				// The cursor is fixed when the footer is set, so the next load-more always asks
				// for the page after the comment that was last at that moment.
				final String next = lastComment.getId();
				if (noMore) {
					commentListView.setNoMoreData();
				} else {
					commentListView
							.setMore(new LoadMoreListView.OnLoadMoreListener() {
								@Override
								public boolean onLoadMore() {
									// Returning false while a refresh runs refuses the load-more,
									// so a full reload and an append never overlap.
									if (commentListView.isRefreshing()) {
										return false;
									} else {
										// Detaching stops a pull from starting a reload in the
										// middle of a load-more; handle restores refreshListener
										// when the page arrives.
										commentListView
												.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);

										loader.load(next, filter, null, 0, 1,
												new LoaderCallback(true));
										return true;
									}
								}
							});
				}
			}
		} else {
			commentListView.setNoData();
		}
	}

	class LoaderCallback implements ArticleCommentLoader.Callback {

		final boolean loadMore;

		public LoaderCallback(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		public void beginLoad() {
			refreshView.setRefreshing();
		}

		@Override
		public void handle(
				List<ArticleComment> commentList,
				String bottomLine, boolean bottomFlag,
				List<GrabWinnerMeta> winners,
				int credits, List<ArticleComment> bestComment,
				Exception exception) {
			// These steps run on success and on failure alike, so both spinners stop and
			// pull-to-refresh is reattached after every request.
			refreshView.setNotRefreshing();

			commentListView.onRefreshComplete();
			commentListView.setOnRefreshListener(refreshListener);
			// On failure the adapter data and footer are left as they were, and only a notice is
			// shown.
			if (exception != null || commentList == null) {
				Notice.notice(context, R.string.action_fail);
			} else {
				if (loadMore)
					commentListAdapter.appendData(commentList);
				else
					commentListAdapter.setData(commentList);

				// noMore is true only when the page just returned is empty. A page of 20 followed
				// by a page of 0 therefore shows no-more only after that second, empty request.
				resetFooter(commentListAdapter.getComments(),
						commentList.size() == 0);
			}
		}
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// If a load-more is running, the pull is only ended and no reload starts.
			if (commentListView.isLoadingMore()) {
				commentListView.onRefreshComplete();
			} else {
				// A null cursor and LoaderCallback(false) reload from the first page and replace
				// the adapter data.
				loader.load(null, filter, null, 0, 1, new LoaderCallback(false));
			}
		}
	}

	public interface Callback {
		public void onCommentDeleted();
	}

	public List<ArticleComment> getComments() {
		return commentListAdapter.getComments();
	}
}
