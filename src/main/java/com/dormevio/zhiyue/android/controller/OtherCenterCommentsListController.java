/*
 * Shows a user's comments in a load-more list whose header is the user-info header view. reLoad
 * throws away and rebuilds a GenericLoadMoreListController. Its load callbacks run loadComments on
 * a background task against the OtherCenterCommentsManager of the shared ZhiyueModel. The result
 * handler then pushes the manager's list into the controller and chooses between an empty-state
 * header and a footer that offers more. The page field is shared by the callbacks and the handler,
 * so loadNew resets it and loadMore advances it before each load.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.vip.OtherUserInfoHeaderView;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.CommentImageView;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class OtherCenterCommentsListController {
	private Activity activity;
	private LoadMoreListView listView;
	private GenericLoadMoreListController<MyCommentBvo> controller;
	private OtherUserInfoHeaderView headerView;
	private ILoadingView loadingView;
	private ZhiyueModel zhiyueModel;
	private String userId;
	/**
	 * Zero-based index of the most recently requested page. loadNew resets it to 0, loadMore
	 * increments it before loading, and handle reads it to guess whether another page exists.
	 */
	private int page = 0;
	/**
	 * Created once per list controller and handed to every row's CommentImageView.
	 */
	private ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	public OtherCenterCommentsListController(Activity activity,
			LoadMoreListView listView, OtherUserInfoHeaderView headerView,
			String userId, ILoadingView loadingView) {
		this.activity = activity;
		this.listView = listView;
		this.headerView = headerView;
		this.userId = userId;
		this.loadingView = loadingView;
		zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
		zhiyueScopedImageFetcher = ZhiyueApplication.getApplication()
				.createScopedImageFetcher();

	}

	/**
	 * Builds the list controller only when none exists, so a fresh list needs clean first, as
	 * reLoad does. headerView must be non-null here because getHeaderView is called on it, even
	 * though the load callbacks later check it for null.
	 */
	private void initList() {
		if (controller == null) {
			controller = new GenericLoadMoreListController<MyCommentBvo>(
					activity, R.layout.vip_profile_item, listView, headerView.getHeaderView(),
					new SimpleSetViewCallBack<MyCommentBvo>() {

						@Override
						public void setData(View item,
								final MyCommentBvo data) {
							super.setData(item, data);
							item.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// A deleted article only shows a notice. Otherwise the numeric
									// article id is turned into a string for ArticleJumper.
									if (data.isArticleDeleted()) {
										Notice.notice(activity, "原文已删除，无法查看");

									} else {
										ArticleJumper jumper = new ArticleJumper(activity);
										jumper.gotoArticleAction(data.getArticleId() + "", true, 0, 0);
									}
									NBSEventTraceEngine.onClickEventExit();
								}
							});
							// The cast assumes the row's tag is the CommentsViewHolder built by
							// genericHolderView below.
							final CommentsViewHolder viewHolder = (CommentsViewHolder) item
									.getTag();
							viewHolder.comment_text.setText(data.getText());
							// createTime is in seconds and is multiplied by 1000L to give the
							// milliseconds DateUtils takes; for example, 1,500,000,000 becomes
							// 1,500,000,000,000 in long arithmetic.
							viewHolder.articleTime.setText(DateUtils
									.dateFormat(data.getCreateTime() * 1000L));
							viewHolder.item_clip_name.setText(data
									.getArticleTitle());
							// Type 0 is shown as text. Any other type hides the text view and
							// shows the voice field with the reply text, a formatted duration and
							// a play handler keyed by the comment id.
							if (data.getType() == 0) {
								viewHolder.audioView.setVisibility(View.GONE);
								viewHolder.comment_text
										.setVisibility(View.VISIBLE);
								viewHolder.comment_text.setText(data.getText());
							} else {
								viewHolder.audioView
										.setVisibility(View.VISIBLE);
								viewHolder.comment_text.setVisibility(View.GONE);
								viewHolder.commentAudioView
										.setTextVoiceReply(data.getText());
								viewHolder.commentAudioView
										.setAudioLength(AudioRecorder
												.formatSecond(data.getSeconds()));
								viewHolder.commentAudioView
										.getView()
										.registePlayEvent(activity,
												new AudioPlayMap(),
												null,
												data.getId(), false);
							}
							// Rows are reused, so images from the row's previous comment are
							// cleared before new ones are set.
							viewHolder.commentImageView.resetView();

							// Images come as one semicolon-separated string; for example, "a;b"
							// gives two entries. An image-only comment with blank text also hides
							// the text view, even for type 0.
							if (StringUtils.isNotBlank(data.getImages())) {
								String[] images = StringUtils.split(
										data.getImages(), ";");
								viewHolder.commentImageView.setImages(images,
										20);
								if (StringUtils.isBlank(data.getText())) {
									viewHolder.comment_text
											.setVisibility(View.GONE);
								}
							}

							viewHolder.line.setVisibility(View.VISIBLE);
						}

					}, new GenericLoadMoreListController.LoadCallBack() {

						@Override
						public void loadNew(boolean force) {
							if (headerView != null) {
								headerView.loadInfo();
							}
							page = 0;
							loadComments(userId, true, true);
						}

						@Override
						public void loadMore(List<Object> data) {
							// Advanced before loading so loadCommentsMore receives the next page
							// index.
							page++;
							loadComments(userId, false, true);
						}
					}) {

				@Override
				public GenericListController.BaseHolderView genericHolderView(View convertView) {
					CommentsViewHolder holder = new CommentsViewHolder();
					holder.comment_text = (TextView) convertView
							.findViewById(R.id.comment_text);
					holder.item_clip_name = (TextView) convertView
							.findViewById(R.id.item_clip_name);
					holder.articleTime = (TextView) convertView
							.findViewById(R.id.item_date);
					holder.audioView = convertView
							.findViewById(R.id.voice_field);
					holder.commentAudioView = new CommentAudioView(convertView);
					holder.commentImageView = new CommentImageView(convertView,
							activity, zhiyueScopedImageFetcher,
							ZhiyueApplication.getApplication());
					holder.line = convertView.findViewById(R.id.line);
					return holder;
				}

			};

		}

	}

	/**
	 * Drops any existing controller, builds a new one, shows the loading-more state and asks it to
	 * reload with the given flag.
	 */
	public void reLoad(boolean forceRemote) {
		clean();
		initList();
		controller.setLoadingMore();
		controller.reload(forceRemote);
	}

	/**
	 * Clears and forgets the controller so the next initList builds a new one. Does nothing when
	 * no controller exists.
	 */
	public void clean() {
		if (controller != null) {
			controller.clear();
			controller = null;
		}

	}

	/**
	 * Filled in genericHolderView and read back in setData through the row's tag.
	 */
	public class CommentsViewHolder extends GenericListController.BaseHolderView {
		TextView comment_text;
		TextView articleTime;
		TextView item_clip_name;
		View line;
		View audioView;
		CommentAudioView commentAudioView;
		CommentImageView commentImageView;
	}

	/**
	 * query runs the load and handle applies the result. A new load returns the first page, and
	 * count is its size, or 0 for null. A load-more takes its count from the manager and then
	 * fetches the manager's whole list for the user, so the list always receives every comment
	 * loaded so far.
	 */
	private void loadComments(final String userId, final boolean isNew,
			final boolean forceRemote) {
		new GenericAsyncTask<List<MyCommentBvo>>() {
			@Override
			protected void query(Result result) throws Exception {
				// Page size; the same 20 is hard-coded in the havaNext check below.
				String loadSize = "20";
				if (isNew) {
					if (forceRemote) {
						zhiyueModel.getOtherCenterCommentsManager().clean(
								userId);
					}
					// A different list kind is requested when the viewed user is the model's own
					// user than when it is another person.
					if (StringUtils.equals(zhiyueModel.getUserId(), userId)) {
						result.result = zhiyueModel.getOtherCenterCommentsManager()
								.loadCommentsNew(userId, loadSize, "1013");
					} else {
						result.result = zhiyueModel.getOtherCenterCommentsManager()
								.loadCommentsNew(userId, loadSize, "person");
					}
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					if (StringUtils.equals(zhiyueModel.getUserId(), userId)) {
						result.count = zhiyueModel.getOtherCenterCommentsManager()
								.loadCommentsMore(userId, page + "", loadSize,
										"1013");
					} else {
						result.count = zhiyueModel.getOtherCenterCommentsManager()
								.loadCommentsMore(userId, page + "", loadSize,
										"person");
					}
					result.result = zhiyueModel.getOtherCenterCommentsManager()
							.getComments(userId);
				}
			}

		}.setCallback(new GenericAsyncTask.Callback<List<MyCommentBvo>>() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception ex, List<MyCommentBvo> result,
					int newCount) {
				// The loading indicator is removed before any branch, so it also goes away on
				// failure.
				controller.destoryLoading();
				if (ex == null && result != null) {
					controller.setData(result);
					boolean havaData = result.size() > 0;
					// Only a count that exactly fills every page so far means more may exist.
					// After page 1 (the second page), 40 comments give 40 == 2*20, so more is
					// offered; 35 ends the list.
					boolean havaNext = result.size() == (page + 1)
							* 20;
					// An empty result shows the header's default view with the comments picture
					// and text instead of a footer.
					if (havaData == false) {
						controller.setNoData("");
						if (headerView != null
								&& headerView.getDefaultView() != null) {
							headerView.getDefaultView()
									.setVisibility(View.VISIBLE);
							headerView
									.setDefaultView(R.drawable.pic_comments_default);
							headerView.setDefaultText("不要惜字如金嘛");
						}
					} else {
						controller.resetFooter(havaNext);
						if (headerView != null
								&& headerView.getDefaultView() != null) {
							headerView.getDefaultView()
									.setVisibility(View.GONE);
						}
					}
				} else {
					// On an exception or a null result, the list is left as it is and a notice
					// shows the get_fail text plus the exception message, if any.
					Notice.notice(
							activity,
							activity.getString(R.string.get_fail)
									+ (ex != null ? ex.getMessage() : ""));
				}
			}
		}).execute();
	}

}
