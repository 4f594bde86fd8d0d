/*
 * One tab of a paged list of grab records, chosen by the type argument. onCreateView inflates the
 * root, and onActivityCreated then reads the type and builds the OrderAsyncTask, image fetcher and
 * list controller. The controller's loadNew and loadMore both go through load, which asks the task
 * for a page and pushes the outcome into the controller, the progress view and the empty view.
 * root must exist before onActivityCreated runs. onActivityResult forces a fresh reload when a
 * child screen returns RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.grab.GrabArticleMetas;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.util.List;

/**
 * 我的抢楼中的一个标签页, type区分标签; 点击打开抢楼的帖子。
 */
public class MyGrabFragment extends Fragment {

	/**
	 * Bundle key that newInstance writes the tab type under and onActivityCreated reads back.
	 */
	static final String TYPE = "TYPE";
	/** 一页20条 */
	static final int PAGE_SIZE = 20;

	/**
	 * Tab type from the arguments, passed unchanged to loadMyGrab on every load.
	 */
	String type;
	/**
	 * Set in onCreateView; every later view lookup, including the ones in async callbacks, goes
	 * through it.
	 */
	View root;
	OrderAsyncTask orderAsyncTask;
	GenericLoadMoreListController<Article> listController;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Stores the type in the arguments bundle rather than a constructor, so it is still there when
	 * the system recreates the fragment.
	 */
	public static MyGrabFragment newInstance(String type) {
		MyGrabFragment fragment = new MyGrabFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		root = inflater.inflate(R.layout.fragment_list, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on the fragment having been made by newInstance; otherwise getArguments returns
		// null.
		type = getArguments().getString(TYPE);
		ZhiyueApplication application = (ZhiyueApplication) getActivity().getApplication();
		orderAsyncTask = new OrderAsyncTask(application.getZhiyueModel());
		imageFetcher = application.createScopedImageFetcher();
		// A single jumper is shared by every row's click handler, so it is final to be captured by
		// the anonymous classes.
		final ArticleJumper articleJumper = new ArticleJumper(getActivity(), application.showAd());
		((TextView) root.findViewById(R.id.list_empty_text)).setText(R.string.list_empty_record);

		// The controller draws rows from list_item through the set-view callback and asks for data
		// through the load callback.
		listController = new GenericLoadMoreListController<Article>(getActivity(), R.layout.list_item,
				(LoadMoreListView) root.findViewById(R.id.load_more_list), null, new SimpleSetViewCallBack<Article>() {
					@Override
					public void setData(View view, final Article article) {
						((TextView) view.findViewById(R.id.item_title)).setText(article.getTitle());
						((TextView) view.findViewById(R.id.item_desc)).setText(article.getDesc());
						((TextView) view.findViewById(R.id.item_extra)).setText("");
						ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
						// Rows can be recycled, so visibility is set in both branches; without the
						// GONE branch a reused row could keep an earlier row's image slot.
						if (StringUtils.isNotBlank(article.getImageId())) {
							imageView.setVisibility(View.VISIBLE);
							imageFetcher.loadImage(article.getImageId(), imageView);
						} else {
							imageView.setVisibility(View.GONE);
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the grabbed post by article id; the false and 1 arguments
								// go to ArticleJumper as given.
								articleJumper.gotoArticleAction(article.getId(), false, 1);
							}
						});
					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean force) {
						// First load and pull-down refresh; the controller's force flag is
						// forwarded unchanged.
						load(true, force);
					}

					@Override
					public void loadMore(List<Object> datas) {
						// Paging ignores the rows the controller passes in and is never forced.
						load(false, false);
					}
				});
	}

	/**
	 * Shared by refresh and paging; isNew tells the task whether to fetch a first page or the next
	 * one.
	 */
	private void load(final boolean isNew, boolean force) {
		orderAsyncTask.loadMyGrab(type, isNew, force, new GenericAsyncTask.Callback<GrabArticleMetas>() {
			@Override
			public void onBegin() {
				root.findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, GrabArticleMetas result, int count) {
				// The callback can arrive after the fragment has been detached; the result is then
				// dropped, because touching the activity or views would fail.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				root.findViewById(R.id.list_progress).setVisibility(View.GONE);
				// The controller's loading state is cleared before branching, so neither the error
				// path nor the data path leaves it spinning.
				listController.destoryLoading();
				if (e != null) {
					Notice.noticeException(getActivity(), e);
					// After an error the footer offers no load-more until the next refresh.
					listController.resetFooter(false);
					return;
				}
				// A null result and an empty item list are treated alike: the empty view is shown
				// and the controller is cleared.
				List<Article> items = result == null ? null : result.getItems();
				boolean empty = items == null || items.isEmpty();
				root.findViewById(R.id.list_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
				if (empty) {
					listController.clear();
					return;
				}
				listController.setData(items);
				// Load-more is offered only when next is not the string "-1" and the page was
				// full. For example, count 20 with next "40" shows the footer, while count 13, or
				// next "-1", hides it.
				listController.resetFooter(!StringUtils.equals(result.getNext(), "-1") && count >= PAGE_SIZE);
			}
		});
	}

	/**
	 * 由MyGrabActivity转来的结果: 打开的帖子有变化时重新加载
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null listController means onActivityCreated has not run yet, so there is nothing to
		// reload. Otherwise the reload is forced.
		if (resultCode == Activity.RESULT_OK && listController != null) {
			load(true, true);
		}
	}
}
