/*
 * Shows an article's comment list in a LoadMoreListView and fills it page by page through an
 * ArticleCommentLoader. The constructor builds a ForumPostAdapter and seeds it from a prefetched
 * CommentBvos page. Full reloads go through newCb, which replaces the adapter's data. Paging goes
 * through startLoadMore and moreCb, which append comments after the id of the last one shown. Both
 * callbacks end in setHasMore, which picks the footer text and, through onLoadMoreFinish and
 * resetFooter, either marks the list as finished or installs a load-more listener. The author,
 * sort and entityType of the last reload are kept so that later pages and pull-to-refresh repeat
 * the same query.
 */
package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleSecondHandActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class ForumPostController {
	final LoadMoreListView listView;
	final Activity activity;

	/**
	 * Whether the server reported further pages; it is written through setHasMore so the footer
	 * state follows it.
	 */
	boolean hasMore;
	private String floor;
	final AudioPlayMap players;
	ForumPostAdapter adapter;
	View headerViewItem;
	/**
	 * Scroll offsets saved when scrolling settles; the three-argument reload scrolls back to them.
	 */
	int listScrolledX;
	int listScrolledY;
	ArticleForumNewActivity.ArticleGrabAdapter articleGrabAdapter;

	/**
	 * Query of the last reload, reused by reload(), reloadSele and startLoadMore; entityType stays
	 * 0 until a reload sets it.
	 */
	String author;
	int sort;
	int entityType;

	CommentBvos cmts;
	ArticleCommentLoader loader;
	CommentInputViewV2Controller commentInputViewController;
	String noneCommentText;
	String noMoreCommentText;
	/**
	 * Hot comments from the latest non-empty load; addNewComment passes them back to the activity,
	 * and they are null before any such load.
	 */
	List<ArticleComment> hot;

	/**
	 * Delegates with needLoadForumPost true and ownerId null.
	 */
	public ForumPostController(Activity activity,
							   LoadMoreListView listView, View headerViewItem,
							   CommentInputViewV2Controller commentInputViewController,
							   String articleId,
							   UserInfo owner,
							   ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
							   ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
							   AudioPlayMap players,
							   int sort, int type, String noneCommentText,
							   String noMoreCommentText, CommentBvos cmts, boolean fromArticle,
							   ForumPostAdapter.IForumEventHandle forumEventHandle) {
		this(activity, listView, headerViewItem, commentInputViewController, articleId, owner, replyClickListener, deletedCommentCallback, players, sort, type, noneCommentText, noMoreCommentText, cmts, true, fromArticle, null, forumEventHandle);
	}

	/**
	 * Delegates with pull-to-refresh disabled.
	 */
	public ForumPostController(Activity activity,
							   LoadMoreListView listView, View headerViewItem,
							   CommentInputViewV2Controller commentInputViewController,
							   String articleId,
							   UserInfo owner,
							   ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
							   ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
							   AudioPlayMap players,
							   int sort, int type, String noneCommentText,
							   String noMoreCommentText, CommentBvos cmts,
							   boolean needLoadForumPost, boolean fromArticle, String ownerId, ForumPostAdapter.IForumEventHandle forumEventHandle) {
		this(activity, listView, headerViewItem, commentInputViewController, articleId, owner, replyClickListener, deletedCommentCallback, players, sort, type, noneCommentText, noMoreCommentText, cmts, needLoadForumPost, fromArticle, ownerId, false, forumEventHandle);
	}

	/**
	 * Delegates with no HandleRefresh, so a pull falls back to reload().
	 */
	public ForumPostController(Activity activity,
							   LoadMoreListView listView, View headerViewItem,
							   CommentInputViewV2Controller commentInputViewController,
							   String articleId,
							   UserInfo owner,
							   ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
							   ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
							   AudioPlayMap players,
							   int sort, int type, String noneCommentText,
							   String noMoreCommentText, CommentBvos cmts,
							   boolean needLoadForumPost, boolean fromArticle, String ownerId, boolean refreshEnable, ForumPostAdapter.IForumEventHandle forumEventHandle) {
		this(activity, listView, headerViewItem, commentInputViewController, articleId, owner, replyClickListener, deletedCommentCallback, players, sort, type, noneCommentText, noMoreCommentText, cmts, needLoadForumPost, fromArticle, ownerId, refreshEnable, null, forumEventHandle);
	}


	/**
	 * Delegates with no floor, so no initial selection is made.
	 */
	public ForumPostController(Activity activity,
							   LoadMoreListView listView, View headerViewItem,
							   CommentInputViewV2Controller commentInputViewController,
							   String articleId,
							   UserInfo owner,
							   ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
							   ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
							   AudioPlayMap players,
							   int sort, int type, String noneCommentText,
							   String noMoreCommentText, CommentBvos cmts,
							   boolean needLoadForumPost, boolean fromArticle, String ownerId, boolean refreshEnable, HandleRefresh handleRefresh, ForumPostAdapter.IForumEventHandle forumEventHandle) {
		this(activity, listView, headerViewItem, commentInputViewController, articleId, owner, replyClickListener, deletedCommentCallback, players, sort, type, noneCommentText, noMoreCommentText, cmts, needLoadForumPost, fromArticle, ownerId, refreshEnable, handleRefresh, forumEventHandle, null);
	}

	public ForumPostController(Activity activity,
							   LoadMoreListView listView, View headerViewItem,
							   CommentInputViewV2Controller commentInputViewController,
							   String articleId,
							   UserInfo owner,
							   ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
							   ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
							   AudioPlayMap players,
							   int sort, int type, String noneCommentText,
							   String noMoreCommentText, CommentBvos cmts,
							   boolean needLoadForumPost, boolean fromArticle, String ownerId, boolean refreshEnable, HandleRefresh handleRefresh, ForumPostAdapter.IForumEventHandle forumEventHandle, String floor) {
		this.activity = activity;
		this.listView = listView;
		this.cmts = cmts;
		ZhiyueApplication app = (ZhiyueApplication) activity
				.getApplicationContext();
		ZhiyueModel zhiyue = app.getZhiyueModel();

		this.headerViewItem = headerViewItem;
		this.commentInputViewController = commentInputViewController;
		this.players = players;
		// Every load is bound to this article id unless setLoader replaces the loader.
		this.loader = new ArticleCommentLoader(zhiyue, articleId);

		// The adapter starts with an empty list; the prefetched page below or the first load fills
		// it.
		this.adapter = new ForumPostAdapter(activity,
				headerViewItem,
				forumEventHandle,
				owner, players, new ArrayList<ArticleComment>(),
				replyClickListener,deletedCommentCallback, fromArticle, ownerId);

		listView.setAdapter(adapter);

		hasMore = false;
		this.sort = sort;
		this.noneCommentText = noneCommentText;
		this.noMoreCommentText = noMoreCommentText;
		// If a load-more is running when the user pulls, the pull is ended at once, so a refresh
		// and a page load never overlap. Otherwise the footer goes to its no-more state before the
		// refresh starts.
		listView.setPullToRefreshEnabled(refreshEnable);
		if (refreshEnable) {
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (!listView.isLoadingMore()) {
						listView.setNoMoreData();
						if (handleRefresh != null)
							handleRefresh.onRefresh();
						else
							reload();
					} else {
						destoryLoading();
					}

				}
			});
		}
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
			// Kept per listener instance, starting at 0, and compared with each new first visible
			// row.
			int lastVisibleItemPosition = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Runs only on ArticleForumActivity when line_user_info exists. Both bars show
				// once the first visible row index is above 0 and hide at index 0. line_user_info
				// uses GONE, while user_info uses INVISIBLE and so keeps its space.
				if (activity instanceof ArticleForumActivity && activity.findViewById(R.id.line_user_info) != null) {
					if (firstVisibleItem > 0) {
						activity.findViewById(R.id.line_user_info).setVisibility(View.VISIBLE);

					} else {
						activity.findViewById(R.id.line_user_info).setVisibility(View.GONE);

					}
					if (firstVisibleItem > lastVisibleItemPosition) {// 如果本次索引大于最后的索引向下滚动效果 
						if (firstVisibleItem > 0) {
							activity.findViewById(R.id.user_info).setVisibility(View.VISIBLE);
						} else {
							activity.findViewById(R.id.user_info).setVisibility(View.INVISIBLE);

						}
					} else if (firstVisibleItem <= lastVisibleItemPosition) {
						if(firstVisibleItem > 0){
							activity.findViewById(R.id.user_info).setVisibility(View.VISIBLE);

						}else{
							activity.findViewById(R.id.user_info).setVisibility(View.INVISIBLE);

						}
					}
					// 更新最后的索引
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Offsets are taken only when the list is idle, so they describe a settled
				// position.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					listScrolledX = listView.getScrollX();
					listScrolledY = listView.getScrollY();
				}
			}

		});
		// Sets the initial footer with hasMore false and empty text; the seeding branch below sets
		// it again through setHasMore.
		onLoadMoreFinish("");

		// Seeds the list from the prefetched page, turning its items and hot list into
		// ArticleComment through ArticleBuilder.transform. A next value of "-1" marks the last
		// page: for example, next "-1" gives setHasMore(false), and next "12345" gives true.
		if (cmts != null && cmts.getItems() != null && cmts.getItems().size() > 0) {
			ArticleComments comments = new ArticleComments();
			comments.setNext(cmts.getNext());
			comments.setTotal(cmts.getTotal());
			comments.setWinners(cmts.getWinners());
			comments.setLikes(cmts.getLikes());
			comments.setItems(cmts.getItems() == null ? null : ArticleBuilder
					.transform(cmts.getItems()));
			comments.setUsers(cmts.getUsers());
			comments.setHot(cmts.getHot() == null ? null : ArticleBuilder
					.transform(cmts.getHot()));

			if (activity instanceof ArticleForumActivity || activity instanceof ArticleSecondHandActivity) {
				((ArticleForumActivity) activity).setHotCommentLayout(
						comments.getHot(), cmts!=null?cmts.size()!=0:false);
			}

			adapter.setData(comments.getItems());

			// The footer is visible only when seeded items exist.
			listView.footer.footer.setVisibility(View.VISIBLE);
			setHasMore(!StringUtils.equals(cmts.getNext(),
					"-1"));
		} else {
			listView.footer.footer.setVisibility(View.GONE);
			setHasMore(false);
		}

		// Fetches the first page even after seeding; newCb then replaces the seeded items.
		if(needLoadForumPost){
			reload(null, sort, type, 0);
		}

		// A digit-only floor such as "5" selects row 5; an empty value or one like "3a" is
		// ignored.
		if (!TextUtils.isEmpty(floor) && TextUtils.isDigitsOnly(floor))
			listView.setSelection(Integer.parseInt(floor));
	}

	/**
	 * Repeats the last query from the first page and jumps to row 0.
	 */
	public void reload() {
		reload(author, sort, entityType, 0);
	}
	public void reloadSele(int selection) {
		reload(author, sort, entityType, selection);
	}
	public void resetListViewSelection(int position){
		listView.setSelection(position);
	}
	/**
	 * A null cursor makes the loader start from the first page. The selection is applied at once,
	 * before the load's callback arrives.
	 */
	public void reload(String author, int sort, int type, int selection) {
		this.author = author;
		this.sort = sort;
		this.entityType = type;
		loader.load(null, 0, author, sort, type, newCb);
		listView.setSelection(selection);
	}
	/**
	 * Instead of jumping to a row, restores the scroll offsets saved when scrolling last went
	 * idle.
	 */
	public void reload(String author, int sort, int type) {
		this.author = author;
		this.sort = sort;
		this.entityType = type;
		loader.load(null, 0, author, sort, type, newCb);
		listView.scrollTo(listScrolledX,listScrolledY);
	}

	public void setReplyButtonShow(boolean replyButtonShow){
		adapter.setReplyButtonShow(replyButtonShow);
	}

	/**
	 * Ends the pull-to-refresh spinner if it is showing; both load callbacks call this as their
	 * last step.
	 */
	public void destoryLoading() {
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	/**
	 * With no more data, sets the footer text and no-more state. On the three listed activities,
	 * when the adapter holds no comments, it also hides the no-data image. Otherwise it installs a
	 * load-more listener that returns false, and so starts nothing, while a load or refresh is
	 * running.
	 */
	private void resetFooter(boolean hasMore, String noDataText) {
		if (!hasMore) {
			listView.setNoMoreText(noDataText);
			listView.setNoMoreData();

			if (activity instanceof ArticleForumNewActivity
				|| activity instanceof ArticleForumActivity
				|| activity instanceof TougaoPreviewActivity) {
				if (adapter == null || adapter.getComments() == null || adapter.getComments().size() <= 0){
					listView.setNoDataImageVisible(false);
				}
			}
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					boolean result = false;
					if (!listView.isLoadingMore() && !listView.isRefreshing()) {
						startLoadMore(loader);
						result = true;
					}
					return result;
				}
			});
		}
	}

	/**
	 * Picks the footer text. For example, with 3 comments shown it uses noMoreCommentText. With
	 * none shown on ArticleForumActivity it also uses noMoreCommentText, and elsewhere it uses
	 * noneCommentText. When hasMore is true the text stays empty, and resetFooter does not use it.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		String noDataText = "";
		if (!hasMore) {
			if (adapter != null && adapter.getComments() != null && adapter.getComments().size() > 0) {
				noDataText = noMoreCommentText;
			} else {
				if (activity instanceof ArticleForumNewActivity
					|| activity instanceof ArticleForumActivity) {
					noDataText = noMoreCommentText;
				} else {
					noDataText = noneCommentText;
				}
			}
		}
		onLoadMoreFinish(noDataText);
	}

	/**
	 * Fetches the page after the last shown comment through moreCb; it does not restart from the
	 * first page.
	 */
	public void refresh() {
		startLoadMore(loader);
	}

	/**
	 * Puts the new comment at the top. The count is then at least 1, so the hot-comment layout is
	 * told that comments exist.
	 */
	public void addNewComment(ArticleComment comment) {
		adapter.getComments().add(0, comment);
		adapter.notifyDataSetChanged();

		if (activity instanceof ArticleForumActivity || activity instanceof ArticleSecondHandActivity) {
			((ArticleForumActivity) activity).setHotCommentLayout(hot,
					adapter.getCount() > 0 ? true : false);
		}
	}

	public void setGrabWinnerAdapter(ArticleForumNewActivity.ArticleGrabAdapter grabWinnerAdapter){

		this.articleGrabAdapter = grabWinnerAdapter;
	}

	/**
	 * Seeds the list like the constructor but copies no winners, likes or hot list. Empty input
	 * hides the footer and clears the adapter's loading flag but leaves the current comments in
	 * place.
	 */
	public void resetComment(CommentBvos cmts) {

		if (cmts != null && cmts.getItems() != null && cmts.getItems().size() > 0) {
			ArticleComments comments = new ArticleComments();
			comments.setNext(cmts.getNext());
			comments.setTotal(cmts.getTotal());
			comments.setItems(cmts.getItems() == null ? null : ArticleBuilder
					.transform(cmts.getItems()));
			comments.setUsers(cmts.getUsers());
			adapter.setData(comments.getItems());

			listView.footer.footer.setVisibility(View.VISIBLE);
			setHasMore(!StringUtils.equals(cmts.getNext(),
					"-1"));
		} else {
			listView.footer.footer.setVisibility(View.GONE);
			setHasMore(false);
			adapter.setLoading(false);
		}
	}
	public void setLoading(boolean isLoading){
		adapter.setLoading(isLoading);
	}


	void onLoadMoreFinish(String noDataText) {
		resetFooter(hasMore, noDataText);
	}

	/**
	 * The id of the last shown comment is the paging cursor. For example, with ids a, b, c, the
	 * request asks for comments after c. An empty or null list gives a null cursor, so the first
	 * page is fetched and moreCb appends it.
	 */
	public void startLoadMore(ArticleCommentLoader loader) {
		List<ArticleComment> items = adapter.getComments();

		String lastId = null;
		if (items != null && items.size() > 0) {
			lastId = items.get(items.size() - 1).getId();
		}

		loader.load(lastId, 0, author, sort, entityType, moreCb);
	}

	/**
	 * Handles first-page loads and replaces the adapter's data.
	 */
	ArticleCommentLoader.Callback newCb = new ArticleCommentLoader.Callback() {

		@Override
		public void beginLoad() {
			listView.setLoadingMore();
		}

		@Override
		public void handle(final List<ArticleComment> comments, String total, boolean hasMore,
						   List<GrabWinnerMeta> winners, int totalLike, final List<ArticleComment> hot, Exception e) {
			// Network and HTTP failures set hasMore to true, which keeps a load-more listener
			// installed so the user can retry. Other exceptions only show a notice.
			if (e != null) {
				Notice.noticeException(activity, e);
				if (e instanceof NetworkUnusableException
						|| e instanceof HttpException) {
					setHasMore(true);
				}
			} else if (comments == null) {
				Notice.notice(activity, R.string.no_more);
				setHasMore(false);
			} else if(comments.size() == 0) {
				listView.footer.footer.setVisibility(View.GONE);
				setHasMore(false);

				adapter.setData(comments);

				if (activity instanceof ArticleForumActivity || activity instanceof ArticleSecondHandActivity) {
					((ArticleForumActivity) activity).setHotCommentLayout(hot, comments != null && comments.size() != 0);
				}
			} else{
				// For a non-empty page, stores the hot list, updates the grab winners when that
				// adapter is set, and takes hasMore from the server.
				ForumPostController.this.hot = hot;

				if (activity instanceof ArticleForumActivity || activity instanceof ArticleSecondHandActivity) {
					((ArticleForumActivity) activity).setHotCommentLayout(hot, comments!=null&&comments.size()!=0);
				}

				adapter.setData(comments);
				if(articleGrabAdapter!=null) {
					articleGrabAdapter.setList(winners);
				}
				setHasMore(hasMore);
			}

			// Runs after every branch, including errors.
			destoryLoading();
		}
	};

	/**
	 * Handles next-page loads and appends to the adapter's data.
	 */
	ArticleCommentLoader.Callback moreCb = new ArticleCommentLoader.Callback() {

		@Override
		public void beginLoad() {
			listView.setLoadingMore();
		}

		@Override
		public void handle(final List<ArticleComment> comments, String total, boolean hasMore,
						   List<GrabWinnerMeta> winners, int totalLike, final List<ArticleComment> hot, Exception e) {
			if (e != null) {
				Notice.noticeException(activity, e);
				if (e instanceof NetworkUnusableException
						|| e instanceof HttpException) {
					setHasMore(true);
				}
			} else if (comments == null || comments.size() == 0) {
				setHasMore(false);
			} else {
				ForumPostController.this.hot = hot;

				if (activity instanceof ArticleForumActivity || activity instanceof ArticleSecondHandActivity) {
					((ArticleForumActivity) activity).setHotCommentLayout(hot, comments!=null&&comments.size()!=0);
				}

				adapter.appendData(comments);

				if (articleGrabAdapter != null) {
					articleGrabAdapter.setList(winners);
				}
				setHasMore(hasMore);
			}

			// Runs after every branch, including errors.
			destoryLoading();
		}
	};

	/**
	 * Non-empty data replaces the list without touching footer visibility. Empty or null data
	 * refetches the last query from the first page and selects row 2.
	 */
	public void reSetData(CommentBvos data) {
		if (data != null && data.getItems() != null && data.getItems().size() > 0) {
			ArticleComments comments = new ArticleComments();
			comments.setNext(data.getNext());
			comments.setTotal(data.getTotal());
			comments.setItems(data.getItems() == null ? null : ArticleBuilder
					.transform(data.getItems()));
			comments.setUsers(data.getUsers());
			adapter.setData(comments.getItems());

			setHasMore(!StringUtils.equals(data.getNext(),
					"-1"));
		} else {
			reloadSele(2);
		}

	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Later reloads and refresh() use the new loader; startLoadMore uses whichever loader it is
	 * given.
	 */
	public void setLoader(ArticleCommentLoader loader) {
		this.loader = loader;
	}


	/**
	 * Installs the same pull handler as the constructor. Passing false disables the pull but
	 * leaves any earlier listener attached.
	 */
	public void setRefreshEnable(boolean refreshEnable, HandleRefresh handleRefresh) {
		listView.setPullToRefreshEnabled(refreshEnable);
		if (refreshEnable) {
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (!listView.isLoadingMore()) {
						listView.setNoMoreData();
						if (handleRefresh != null)
							handleRefresh.onRefresh();
						else
							reload();
					} else {
						destoryLoading();
					}

				}
			});
		}
	}

	/**
	 * When supplied, replaces the default reload() on pull-to-refresh.
	 */
	public interface HandleRefresh {
		public void onRefresh();
	}
}
