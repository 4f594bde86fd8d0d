/*
 * Shows a paged list of reviews for one service provider, with a contact button for viewers other
 * than the provider. start puts the provider id, user id and name into the intent, and onCreate
 * reads them back. A ServiceEvaluateController binds each review row through setData and calls
 * loadNew or loadMore, which forward to requestLoadNew and requestLoadMore. Both requests send
 * providerId to ServiceProviderAsync. On a reply with code 0, they hand the review list to the
 * controller and mark the end when the page object is absent or reports no more pages. Only the
 * first-page load updates the review count in the title, and onClick opens a private chat or asks
 * a guest to log in.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.controller.ServiceEvaluateController;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ImageReviews;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ServiceProviderEvaluateListActivity extends FrameActivity implements View.OnClickListener {

	/**
	 * Intent extra keys: start writes them and onCreate reads them. If one side is renamed alone,
	 * the matching field arrives as null.
	 */
	private static final String PROVIDER_ID = "PROVIDER_ID";
	private static final String PROVIDER_USER_ID = "PROVIDER_USER_ID";
	private static final String PROVIDER_USER_NAME = "PROVIDER_USER_NAME";

	private TextView header_title;
	private ProgressBar header_progress;

	private LoadMoreListView listView;

	private ServiceEvaluateController controller;

	private String providerId;
	private String providerUserId;
	private String providerUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_service_evaluate_list);
		Intent intent = getIntent();
		providerId = intent.getStringExtra(PROVIDER_ID);
		providerUserId = intent.getStringExtra(PROVIDER_USER_ID);
		providerUserName = intent.getStringExtra(PROVIDER_USER_NAME);

		header_title = (TextView) findViewById(R.id.header_title);
		// The title shows a count of "0" until requestLoadNew receives a page object and replaces
		// it with total_count.
		header_title.setText(String.format(getString(R.string.service_evaluate_title), "0"));
		header_progress = (ProgressBar) findViewById(R.id.header_progress);

		listView = (LoadMoreListView) findViewById(R.id.lmlv_lase);

		// 自己进入页面不供系统与自己聊天
		if (StringUtils.equals(providerUserId, ZhiyueApplication.getApplication().getZhiyueModel().getUserId())) {
			// When the viewer is the provider, the whole button bar is hidden and no click
			// listener is attached. onClick can then never fire for the contact button.
			findViewById(R.id.ll_lase_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_lase_btn).setVisibility(View.VISIBLE);

			findViewById(R.id.tv_lasel_contact).setOnClickListener(this);

			// Other viewers see the bar with only the contact button; the order button is always
			// hidden here.
			findViewById(R.id.tv_lase_order).setVisibility(View.GONE);
		}

		// The controller calls setData for each row view, and the view's tag must hold a
		// HoldeViewEvaluate. It also calls loadNew and loadMore, which ignore their arguments and
		// start the matching request.
		controller = new ServiceEvaluateController<>(this, R.layout.item_service_evaluate, listView, null,
				new SimpleSetViewCallBack<ReviewMeta>() {
					@Override
					public void setData(View view, final ReviewMeta data) {
						super.setData(view, data);
						ServiceEvaluateController.HoldeViewEvaluate holdeView = (ServiceEvaluateController.HoldeViewEvaluate) view.getTag();
						holdeView.tvName.setText(data.getAuthor());
						holdeView.tvDesc.setText(data.getText());
						String commenterAvatarUrl = data.getAvatar_image_url();
						// A blank avatar URL falls back to a fixed drawable URI with the same
						// avatar options, so the portrait never keeps an empty slot.
						if (StringUtils.isNotBlank(commenterAvatarUrl)) {
							ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(data.getAvatar_image_url(),
									holdeView.rivPortriat, ImageLoaderZhiyue.getUserAvatarImageOptions());

						} else {
							ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838008",
									holdeView.rivPortriat, ImageLoaderZhiyue.getUserAvatarImageOptions());
						}
						// 从服务器拿到图片id或者imageId，
						// 如果拿到图片则显示，不拿则为空，最多放五张图片
						List<ImageReviews> list = data.getImages();
						if (list != null && list.size() > 0) {
							// All five thumbnails are hidden first, and only the slots this review
							// fills are shown again. Thumbnails set by an earlier binding of the
							// same row view therefore do not carry over.
							holdeView.scrollView.setVisibility(View.VISIBLE);
							holdeView.rivPortriat1.setVisibility(View.GONE);
							holdeView.rivPortriat2.setVisibility(View.GONE);
							holdeView.rivPortriat3.setVisibility(View.GONE);
							holdeView.rivPortriat4.setVisibility(View.GONE);
							holdeView.rivPortriat5.setVisibility(View.GONE);
							// imageIds keeps only the non-blank image ids, in list order. The
							// click listener captures this list, so the viewer always gets every
							// collected id, even ids beyond the fifth.
							final ArrayList<String> imageIds = new ArrayList<>();
							View.OnClickListener imgListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// The tapped view's id maps to a start index, for example
									// riv_ise_4 gives 3. The first thumbnail and any unlisted id
									// fall through with 0.
									int startIndex = 0;
									switch (v.getId()) {
									case R.id.riv_ise_2:
										startIndex = 1;
										break;
									case R.id.riv_ise_3:
										startIndex = 2;
										break;
									case R.id.riv_ise_4:
										startIndex = 3;
										break;
									case R.id.riv_ise_5:
										startIndex = 4;
										break;
									}
									gotoImageViewerActivity(imageIds, startIndex);
									NBSEventTraceEngine.onClickEventExit();
								}
							};

							// The slot is chosen by the position i in the server list. A review
							// with 7 images fills 5 thumbnails, while all 7 ids reach the viewer;
							// entries at index 5 and later get no slot.
							for (int i = 0; i < list.size(); i++) {
								ImageReviews image = list.get(i);
								if (image != null && StringUtils.isNotBlank(image.getImage())) {
									String id = image.getImage();
									imageIds.add(id);
									switch (i) {
									case 0:
										holdeView.rivPortriat1.setVisibility(View.VISIBLE);
										holdeView.rivPortriat1.setOnClickListener(imgListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(id,
												holdeView.rivPortriat1,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;
									case 1:
										holdeView.rivPortriat2.setVisibility(View.VISIBLE);
										holdeView.rivPortriat2.setOnClickListener(imgListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(id,
												holdeView.rivPortriat2,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;
									case 2:
										holdeView.rivPortriat3.setVisibility(View.VISIBLE);
										holdeView.rivPortriat3.setOnClickListener(imgListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(id,
												holdeView.rivPortriat3,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;
									case 3:
										holdeView.rivPortriat4.setVisibility(View.VISIBLE);
										holdeView.rivPortriat4.setOnClickListener(imgListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(id,
												holdeView.rivPortriat4,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;
									case 4:
										holdeView.rivPortriat5.setVisibility(View.VISIBLE);
										holdeView.rivPortriat5.setOnClickListener(imgListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(id,
												holdeView.rivPortriat5,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;
									}
								}
							}
						} else {
							// INVISIBLE keeps the image strip's space, so rows with and without
							// images keep the same height for that area.
							holdeView.scrollView.setVisibility(View.INVISIBLE);
						}

						// date_added is parsed into milliseconds and shown as a relative time. If
						// parsing fails, the stack trace is printed and tvHour keeps whatever text
						// it already had.
						try {
							holdeView.tvHour.setText(
									DateUtils.friendDate(DateUtils.genTimeMillisForDateTime(data.getDate_added())));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean updateIndicator) {
						requestLoadNew();
					}

					@Override
					public void loadMore(List<Object> existItems) {
						requestLoadMore();
					}
				});
	}

	/**
	 * The viewer also receives the screen width in pixels, read from the application's display
	 * metrics.
	 */
	private void gotoImageViewerActivity(List<String> imageIds, int startIndex) {
		ImgViewerActivityFactory.start(getActivity(), imageIds, startIndex,
				((ZhiyueApplication) getActivity().getApplication()).getSystemManager().getDisplayMetrics().widthPixels);
	}

	private void requestLoadNew() {
		// Requests the first page of reviews for providerId. onBegin shows the header spinner, and
		// handle hides it and calls destoryLoading before it checks the result.
		new ServiceProviderAsync(ZhiyueApplication.getApplication()).loadFirstProviderReviews(true, providerId, "0", 0,
				"", new GenericAsyncTask.Callback<ReviewMetas>() {
					@Override
					public void onBegin() {
						header_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, ReviewMetas result, int totalCount) {
						header_progress.setVisibility(View.INVISIBLE);
						controller.destoryLoading();
						// A reply counts as success only with no exception, a non-null result and
						// code 0. Any other reply shows the "暂无数据" empty state.
						if (ex == null && result != null && result.getCode() == 0) {
							// A successful reply with null or empty data changes nothing in the
							// list, but the title is still updated below.
							if (result.getData() != null && result.getData().size() > 0) {
								List<ReviewMeta> reviewMeta = result.getData();
								if (reviewMeta != null && reviewMeta.size() > 0) {
									controller.setData(reviewMeta);
									// A missing page object counts as no more pages; the title
									// update below also checks it for null.
									if (result.getPage() == null || !result.getPage().hasMore()) {
										controller.setNoMoreData();
									}
								} else {
									controller.setNoData("暂无数据");
								}
							}
							// The total count comes from the page object, for example total_count
							// 12 is formatted into the title as "12".
							if (result.getPage() != null) {
								header_title.setText(String.format(getString(R.string.service_evaluate_title),
										result.getPage().getTotal_count() + ""));
							} else {
								header_title.setText(String.format(getString(R.string.service_evaluate_title), "0"));
							}

						} else {
							controller.setNoData("暂无数据");
						}
					}
				});
	}

	private void requestLoadMore() {
		// Loads the next page for the same providerId. It handles the reply the same way as
		// requestLoadNew but leaves the title unchanged.
		new ServiceProviderAsync(ZhiyueApplication.getApplication()).loadMoreProviderReviews(providerId, "0", 0, "",
				new GenericAsyncTask.Callback<ReviewMetas>() {
					@Override
					public void onBegin() {
						header_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, ReviewMetas result, int totalCount) {
						header_progress.setVisibility(View.INVISIBLE);
						controller.destoryLoading();
						if (ex == null && result != null && result.getCode() == 0) {
							if (result.getData() != null && result.getData().size() > 0) {
								List<ReviewMeta> reviewMeta = result.getData();
								if (reviewMeta != null && reviewMeta.size() > 0) {
									controller.setData(reviewMeta);

									// As in the first load, a missing page object is treated as
									// the last page.
									if (result.getPage() == null || !result.getPage().hasMore()) {
										controller.setNoMoreData();
									}
								} else {
									controller.setNoData("暂无数据");
								}
							}
						} else {
							controller.setNoData("暂无数据");
						}
					}
				});
	}

	/**
	 * Entry point for other screens. orgUserId and orgUserName are stored as the provider user id
	 * and name, and later drive the self-check and the chat target.
	 */
	public static void start(Context context, String providerId, String orgUserId, String orgUserName) {
		Intent intent = new Intent(context, ServiceProviderEvaluateListActivity.class);
		intent.putExtra(PROVIDER_ID, providerId);
		intent.putExtra(PROVIDER_USER_ID, orgUserId);
		intent.putExtra(PROVIDER_USER_NAME, orgUserName);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Only the contact button is handled here; clicks on any other view just pass through the
		// trace calls.
		switch (v.getId()) {
		case R.id.tv_lasel_contact:
			// 联系服务商
			User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
			// Chat is offered only to a logged-in, non-anonymous user.
			if (user != null && !user.isAnonymous()) {
				// 自己进入页面不供系统与自己聊天
				if (!StringUtils.equals(ZhiyueApplication.getApplication().getZhiyueModel().getUserId(),
						providerUserId)) {
					// The id comparison is repeated from onCreate, so pressing contact on your own
					// provider page does nothing.
					ChattingActivityFactory.startPrivateChatting(this, providerUserName, providerUserId);
				}
			} else {
				// Guests get a confirm dialog whose button opens VipLoginActivity. The chat is not
				// started from here after logging in.
				CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(),
						getActivity().getString(R.string.ask_login), getActivity().getString(R.string.action_ask_login),
						getActivity().getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								VipLoginActivity.start(getActivity());
								NBSEventTraceEngine.onClickEventExit();
							}
						});
			}
			break;

		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
