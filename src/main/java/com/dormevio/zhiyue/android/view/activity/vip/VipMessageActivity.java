/*
 * Shows one personal comment list chosen by the TYPE extra. For reply_comment it pages through
 * comments addressed to the user with a server cursor; for the other types it pages through one
 * user's comments by page number. load picks the path. Both paths pass through onLoaded, which
 * hides the progress bar, stops pull-to-refresh and fills the adapter. They then pass through
 * resetFooter, which shows no data, a load-more trigger or the end of the list. Pull-to-refresh
 * reloads from the start, and the load-more trigger calls load(false).
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人的评论列表: my_comment/user_comment为某个用户发表的评论, reply_comment为别人回复我的评论(可以再回复)。
 */
public class VipMessageActivity extends FrameActivity {

	static final String TYPE = "TYPE";
	static final String TITLE = "TITLE";
	static final String USER_ID = "USER_ID";
	/**
	 * Page size for both paths; loadComments also uses it to judge whether another page may exist.
	 */
	static final int PAGE_SIZE = 20;

	PersonalAdapter.Type type;
	String userId;
	ZhiyueModel zhiyueModel;
	LoadMoreListView listView;
	PersonalAdapter adapter;
	CommentReservedView commentReservedView;
	AudioPlayMap audioPlayMap;
	/** 已加载的页数(我的评论) */
	int page = 0;
	/** 下一页的位置(回复我的) */
	String next = "0";

	public static void start(Context context, PersonalAdapter.Type type, String title, String userId) {
		Intent intent = new Intent(context, VipMessageActivity.class);
		intent.putExtra(TYPE, type.ordinal());
		intent.putExtra(TITLE, title);
		intent.putExtra(USER_ID, userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		// A missing TYPE extra falls back to my_comment, and the ordinal is mapped back to the
		// enum through PersonalAdapter.getType.
		type = PersonalAdapter.getType(getIntent().getIntExtra(TYPE, PersonalAdapter.Type.my_comment.ordinal()));
		userId = getIntent().getStringExtra(USER_ID);
		setHeaderTitle(getIntent().getStringExtra(TITLE));

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		audioPlayMap = new AudioPlayMap();
		commentReservedView = new CommentReservedView(getActivity(), findViewById(R.id.reply_bar));
		listView = (LoadMoreListView) findViewById(R.id.load_more_list);
		adapter = new PersonalAdapter(listView, new ArrayList<Object>(), getLayoutInflater(), getActivity(),
				application.createScopedImageFetcher(), application, type, commentReservedView, audioPlayMap);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(true);
			}
		});
		load(true);
	}

	private void load(final boolean isNew) {
		if (type == PersonalAdapter.Type.reply_comment) {
			loadReplies(isNew);
		} else {
			loadComments(isNew);
		}
	}

	/**
	 * 某个用户发表的评论, 按页加载
	 */
	private void loadComments(final boolean isNew) {
		// 自己的评论和别人的评论来源不同
		final String entry = StringUtils.equals(zhiyueModel.getUserId(), userId) ? "1013" : "person";
		// On a refresh, the manager's cached comments for userId are cleaned before the first page
		// loads. On load-more, page+1 is requested and the result is the manager's whole
		// accumulated list, not just the new page.
		new GenericAsyncTask<List<MyCommentBvo>>() {
			@Override
			protected void query(Result result) throws Exception {
				if (isNew) {
					zhiyueModel.getOtherCenterCommentsManager().clean(userId);
					result.result = zhiyueModel.getOtherCenterCommentsManager().loadCommentsNew(userId,
							PAGE_SIZE + "", entry);
				} else {
					zhiyueModel.getOtherCenterCommentsManager().loadCommentsMore(userId, (page + 1) + "",
							PAGE_SIZE + "", entry);
					result.result = zhiyueModel.getOtherCenterCommentsManager().getComments(userId);
				}
			}
		}.setCallback(new GenericAsyncTask.Callback<List<MyCommentBvo>>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, List<MyCommentBvo> result, int count) {
				// Read before onLoaded replaces the adapter's list, so it is the item count from
				// before this load.
				int before = adapter.getCount();
				if (onLoaded(e, result)) {
					// page counts pages after the first: 0 after a refresh, then 1, 2 and so on
					// with each successful load-more.
					page = isNew ? 0 : page + 1;
					// 每页20条, 加载到的总数正好是整页时可能还有
					boolean more = result.size() > 0 && result.size() % PAGE_SIZE == 0
							&& (isNew || result.size() > before);
					// Example: a refresh that returns 20 items gives more, since 20 % 20 == 0. A
					// load-more that leaves the total at 20, no more than before=20, ends the
					// list. A total of 35 is not a multiple of 20, so it ends the list too.
					resetFooter(result.isEmpty(), more);
				}
			}
		}).execute();
	}

	/**
	 * 回复我的评论
	 */
	private void loadReplies(final boolean isNew) {
		new GenericAsyncTask<CommentMessageListBvo>() {
			@Override
			protected void query(Result result) throws Exception {
				// A refresh always starts from cursor "0"; a load-more sends the next value saved
				// from the previous answer.
				result.result = zhiyueModel.getComment2Me(ContentProviderTemplateMethod.ExcuteType.REMOTE,
						isNew ? "0" : next, PAGE_SIZE, userId);
			}
		}.setCallback(new GenericAsyncTask.Callback<CommentMessageListBvo>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, CommentMessageListBvo result, int count) {
				// The server returns one page at a time, so for load-more that page is appended to
				// a copy of the adapter's current list, and onLoaded then sets the combined list.
				List items = result == null ? null : result.getItems();
				if (!isNew && items != null) {
					List all = new ArrayList(adapter.getList());
					all.addAll(items);
					items = all;
				}
				if (onLoaded(e, items)) {
					// result cannot be null here: items is null whenever result is, and onLoaded
					// refuses a null list.
					next = result.getNext();
					// A blank next or "-1" ends the list; any other value shows the load-more
					// trigger.
					resetFooter(items.isEmpty(), StringUtils.isNotBlank(next) && !StringUtils.equals(next, "-1"));
				}
			}
		}).execute();
	}

	/**
	 * @return 是否加载成功
	 */
	private boolean onLoaded(Exception e, List items) {
		// Runs for success and failure alike, so the progress bar and the refresh spinner always
		// stop.
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		listView.onRefreshComplete();
		// A null list without an exception shows no notice but still ends the list.
		if (e != null || items == null) {
			if (e != null) {
				Notice.noticeException(getActivity(), e);
			}
			listView.setNoMoreData();
			return false;
		}
		adapter.setList(items);
		return true;
	}

	private void resetFooter(boolean empty, boolean more) {
		// empty takes priority over more, so an empty list shows the no-data view even when a next
		// page is reported.
		if (empty) {
			listView.setNoData();
		} else if (more) {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// The footer switches to loading before the next page is requested.
					listView.setLoadingMore();
					load(false);
					return true;
				}
			});
		} else {
			listView.setNoMoreData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// audioPlayMap is recycled every time the activity pauses, not only when it is destroyed.
		audioPlayMap.recycle();
	}
}
