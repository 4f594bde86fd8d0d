/*
 * Shows the articles a user has liked in a load-more list under the user-info header, rebuilt on
 * each reLoad. The load callbacks run loadMyLike on a GenericAsyncTask against the model's
 * OtherCenterLikeManager. That manager is called without a page index, so no page counter is kept
 * here. Each row shows title, date, creator (linked to the creator's profile), comment count, and
 * the first image with a count of all images. The result handler sets the list and uses the page's
 * next marker to decide whether more can be loaded.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.OtherUserInfoHeaderView;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class OtherCenterLikeListController {
	private Activity activity;
	private LoadMoreListView listView;
	private GenericLoadMoreListController<VoArticleDetail> controller;
	private OtherUserInfoHeaderView headerView;
	private ILoadingView loadingView;
	private ZhiyueModel zhiyueModel;
	private String userId;

	public OtherCenterLikeListController(Activity activity,
			LoadMoreListView listView, OtherUserInfoHeaderView headerView,
			String userId, ILoadingView loadingView) {
		this.activity = activity;
		this.listView = listView;
		this.headerView = headerView;
		this.userId = userId;
		this.loadingView = loadingView;
		zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
	}

	/**
	 * Builds the controller only when none exists; reLoad calls clean first so a new one is always
	 * made. headerView must be non-null because getHeaderView is called on it here.
	 */
	private void initList() {
		if (controller == null) {
			controller = new GenericLoadMoreListController<VoArticleDetail>(
					activity, R.layout.forum_item_normal, listView,
					headerView.getHeaderView(),
					new SimpleSetViewCallBack<VoArticleDetail>() {
						@Override
						public void setData(View item,
								final VoArticleDetail data) {
							super.setData(item, data);
							item.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// A deleted article only shows a notice; otherwise
									// ArticleJumper opens it by its id.
									if (data.isDeleted()) {
										Notice.notice(activity, "原文已删除，无法查看");

									} else {
										ArticleJumper jumper = new ArticleJumper(activity);
										jumper.gotoArticleAction(data.getId(), true, 0, 0);
									}
									NBSEventTraceEngine.onClickEventExit();
								}
							});
							// The cast assumes the row's tag is the MyLikeViewHolder built by
							// genericHolderView below.
							final MyLikeViewHolder holder = (MyLikeViewHolder) item
									.getTag();

							holder.tvTitle.setText(data.getTitle());
							// The date field shows the update time, given in seconds and
							// multiplied by 1000L to milliseconds before friendDate formats it.
							holder.tvCreateDate.setText(DateUtils
									.friendDate(data.getUpdateTime() * 1000L));

							// With a creator, both name and avatar open the creator's profile with
							// id, avatar and name. Without one, the admin name and a fixed
							// drawable avatar are shown. Clickable is set in both branches because
							// rows are reused and a row may switch between the two cases.
							if (data.getCreator() != null) {
								holder.tvUserName.setText(data.getCreator()
										.getName());
								holder.tvUserName.setClickable(true);
								holder.ivUserAvatar.setClickable(true);
								holder.tvUserName
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												NBSEventTraceEngine.onClickEventEnter(v, this);
												UserInfoActivityFactory
														.start(activity, data
																.getCreator()
																.getUserId(),
																data.getCreator()
																		.getAvatar(),
																data.getCreator()
																		.getName(),
																false);
												NBSEventTraceEngine.onClickEventExit();
											}
										});
								holder.ivUserAvatar
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												NBSEventTraceEngine.onClickEventEnter(v, this);
												UserInfoActivityFactory
														.start(activity, data
																.getCreator()
																.getUserId(),
																data.getCreator()
																		.getAvatar(),
																data.getCreator()
																		.getName(),
																false);
												NBSEventTraceEngine.onClickEventExit();
											}
										});
								// Loads the creator's avatar as a 25-by-25 portrait with the
								// thumbnail options.
								ImageLoaderZhiyue.getInstance()
										.displayImagePortrait25to25(
												data.getCreator().getAvatar(),
												holder.ivUserAvatar,
												ImageLoaderZhiyue
														.getThumbnailImageOptions());
							} else {
								holder.tvUserName
										.setText(R.string.admin_name);
								holder.tvUserName.setClickable(false);
								holder.ivUserAvatar.setClickable(false);
								ImageLoaderZhiyue
										.getInstance()
										.displayImagePortrait25to25(
												"drawable://2130838083",
												holder.ivUserAvatar);

							}

							// getStat must return non-null here. A count of zero sets null text,
							// so the label shows nothing instead of "0".
							int commentCount = data.getStat().getComments();
							holder.tvCommentsCount
									.setText(commentCount == 0 ? null
											: String.valueOf(commentCount));

							// Only the first image is shown, at 60 by 60. The count label appears
							// only for more than one image and is formatted with the total, so
							// three images pass 3 to forum_images_count. Visibility is set in
							// every branch so a reused row never keeps stale images.
							List<String> images = data.getImageIds();
							if (images != null && images.size() > 0) {

								holder.layImages.setVisibility(View.VISIBLE);
								
								String imageUri = images.get(0);
								ImageLoaderZhiyue.getInstance()
										.displayImagePortrait60to60(imageUri,
												holder.ivPic);

								if (images.size() > 1) {
									holder.tvImageCount
											.setVisibility(View.VISIBLE);
									holder.tvImageCount
											.setText(String.format(
													activity.getString(R.string.forum_images_count),
													images.size()));
								} else {
									holder.tvImageCount
											.setVisibility(View.GONE);
								}
							} else {
								holder.layImages.setVisibility(View.GONE);
							}
						}

					}, new GenericLoadMoreListController.LoadCallBack() {

						@Override
						public void loadNew(boolean force) {
							if (headerView != null) {
								headerView.loadInfo();
							}
							loadMyLike(true, force);
						}

						@Override
						public void loadMore(List<Object> data) {
							loadMyLike(false, false);
						}
					}) {

				@Override
				public GenericListController.BaseHolderView genericHolderView(View convertView) {
					MyLikeViewHolder holder = new MyLikeViewHolder();
					holder.tvTitle = (TextView) convertView
							.findViewById(R.id.text_title);
					holder.tvUserName = (TextView) convertView
							.findViewById(R.id.text_user_name);
					holder.tvCreateDate = (TextView) convertView
							.findViewById(R.id.text_date);
					holder.tvCommentsCount = (TextView) convertView
							.findViewById(R.id.text_comments_count);
					holder.tvImageCount = (TextView) convertView
							.findViewById(R.id.text_images_count);
					holder.ivPic = (ImageView) convertView
							.findViewById(R.id.image_1);
					holder.ivUserAvatar = (ImageView) convertView
							.findViewById(R.id.image_user_avatar);
					holder.layImages = (ViewGroup) convertView.findViewById(R.id.lay_images);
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
	class MyLikeViewHolder extends GenericListController.BaseHolderView {

		TextView tvTitle;
		TextView tvUserName;
		TextView tvCreateDate;
		TextView tvCommentsCount;
		TextView tvImageCount;
		ImageView ivPic;
		ImageView ivUserAvatar;
		ViewGroup layImages;
	}

	/**
	 * query runs the load and handle applies the result. A new load optionally clears the cache
	 * and returns the first page; count is its article count, or 0 when the page or its list is
	 * null. A load-more takes its count from the manager and then fetches the manager's whole page
	 * for the user, so the list receives every article loaded so far.
	 */
	private void loadMyLike(final boolean isNew, final boolean isNeedDelete) {
		new GenericAsyncTask<ClipItemPage>() {
			@Override
			protected void query(Result result) throws Exception {
				String loadSize = "20";
				if (isNew) {
					if (isNeedDelete) {
						zhiyueModel.getOtherCenterLikeManager().clean(userId);
					}
					// A different list kind is requested when the viewed user is the model's own
					// user than when it is another person.
					if (StringUtils.equals(userId,
							zhiyueModel.getUserId())) {
						result.result = zhiyueModel.getOtherCenterLikeManager()
								.loadLikeNew(userId, loadSize, "1013");
					} else {
						result.result = zhiyueModel.getOtherCenterLikeManager()
								.loadLikeNew(userId, loadSize, "person");
					}
					
					result.count = result.result != null && result.result.getArticles() != null
							? result.result.getArticles().size() : 0;
				} else {
					if (StringUtils.equals(userId,
							zhiyueModel.getUserId())) {
						result.count = zhiyueModel.getOtherCenterLikeManager()
								.loadLikeMore(userId, loadSize, "1013");
					} else {
						result.count = zhiyueModel.getOtherCenterLikeManager()
								.loadLikeMore(userId, loadSize, "person");
					}
					result.result = zhiyueModel.getOtherCenterLikeManager()
							.getLike(userId);
				}
			}
		}.setCallback(new GenericAsyncTask.Callback<ClipItemPage>() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception ex, ClipItemPage result, int newCount) {
				// The loading indicator is removed before any branch, so it also goes away on
				// failure.
				controller.destoryLoading();
				if (ex == null && result != null) {
					// The article list may be null, which havaData below treats the same as empty.
					controller.setData(result.getArticles());
					boolean havaData = result.getArticles() != null
							&& result.getArticles().size() > 0;
					// More pages exist unless the page's next marker equals "-1". For example,
					// next "-1" closes the footer, while any other marker keeps load-more
					// available.
					boolean havaNext = !StringUtils.equals(result.getNext(),
							String.valueOf(-1));
					// An empty result shows the header's default view with the likes picture and
					// text instead of a footer.
					if (havaData == false) {
						controller.setNoData("");
						if (headerView != null
								&& headerView.getDefaultView() != null) {
							headerView.getDefaultView()
									.setVisibility(View.VISIBLE);
							headerView
									.setDefaultView(R.drawable.pic_like_defaullt);
							headerView.setDefaultText("经鉴定，TA是一个没有收藏癖的人");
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
