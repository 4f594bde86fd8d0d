/*
 * Shows the reviews of one product in a list that can be refreshed and paged, with a bottom bar
 * for calling, messaging or ordering from the product's provider. start packs the product and
 * provider into the intent, and onCreate reads them back into fields. onCreate then builds a list
 * controller: its row binder fills each review row, and its load callback sends refreshes to
 * requestLoadNew and paging to requestLoadMore. Both requests fetch by product id, hide the header
 * spinner, end the controller's loading state and then fill or mark the list; only the first-page
 * request updates the title count. onClick handles the three bottom-bar buttons using the same
 * productMeta and providerMeta fields.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.controller.ServiceEvaluateController;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ImageReviews;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务评价列表界面
 * 
 */
public class ServiceEvaluateListActivity extends FrameActivity implements View.OnClickListener {

	/**
	 * Intent extra keys written by start and read back in onCreate; renaming one without the other
	 * leaves the matching field null.
	 */
	private static final String EVALUATE_PRODUCT = "evaluate_product";
	private static final String EVALUATE_PROVIDER = "evaluate_provider";

	private LinearLayout ll_lase_btn;// 底部联系服务商和预约下单
	private LoadMoreListView listView;
	private ServiceEvaluateController controller;

	private TextView header_title;
	private ProgressBar header_progress;

	/**
	 * Both are set once in onCreate from the intent extras and then read by the request methods
	 * and click handlers; start launches only when both are non-null.
	 */
	private ProductMeta productMeta;// 产品对象
	private ProviderMeta providerMeta;// 服务商对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_service_evaluate_list);

		Intent intent = getIntent();
		productMeta = (ProductMeta) intent.getSerializableExtra(EVALUATE_PRODUCT);
		providerMeta = (ProviderMeta) intent.getSerializableExtra(EVALUATE_PROVIDER);

		header_title = (TextView) findViewById(R.id.header_title);
		// The title shows a count of "0" until a first-page reply supplies the real total.
		header_title.setText(String.format(getString(R.string.service_evaluate_title), "0"));
		header_progress = (ProgressBar) findViewById(R.id.header_progress);

		listView = (LoadMoreListView) findViewById(R.id.lmlv_lase);
		ll_lase_btn = (LinearLayout) findViewById(R.id.ll_lase_btn);

		// When the provider's customer id equals the logged-in user's id, the whole bottom bar is
		// hidden and no button listeners are set. Otherwise the phone, contact and order views all
		// get this activity as their listener, and onClick dispatches on their ids.
		if (StringUtils.equals(providerMeta.getApp_customer_id(), ZhiyueApplication.getApplication()
				.getZhiyueModel().getUserId())) {// 如果是服务商自己看自己则不显示任何按钮
			ll_lase_btn.setVisibility(View.GONE);

		} else {
			findViewById(R.id.tv_lasel_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_lasel_phone).setOnClickListener(this);

			ll_lase_btn.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_lase_contact).setOnClickListener(this);
			findViewById(R.id.tv_lase_order).setOnClickListener(this);
		}

		// Each row is filled from a ReviewMeta by the binder below; the load callback forwards
		// refresh to requestLoadNew and paging to requestLoadMore.
		controller = new ServiceEvaluateController<ReviewMeta>(this, R.layout.item_service_evaluate, listView,
				null, new SimpleSetViewCallBack<ReviewMeta>() {

					@Override
					public void setData(View item, final ReviewMeta data) {
						super.setData(item, data);

						// The row's tag must be a ServiceEvaluateController.HoldeViewEvaluate; any
						// other tag makes this cast throw ClassCastException.
						ServiceEvaluateController.HoldeViewEvaluate holdeViewEvaluate = (ServiceEvaluateController.HoldeViewEvaluate) item.getTag();
						holdeViewEvaluate.tvName.setText(data.getAuthor());
						holdeViewEvaluate.tvDesc.setText(data.getText());

						String commenterAvatarUrl = data.getAvatar_image_url();
						// Each branch sets both the avatar image and its click listener, so
						// whatever a reused row view held before is replaced; the blank-avatar
						// branch also clears the listener so the gray placeholder is not
						// clickable.
						if (StringUtils.isNotBlank(commenterAvatarUrl)) {
							ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(
									data.getAvatar_image_url(), holdeViewEvaluate.rivPortriat,
									ImageLoaderZhiyue.getUserAvatarImageOptions());
							holdeViewEvaluate.rivPortriat.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// Compares the reviewer's customer id with the current user's
									// id: the user's own review opens VipCenterActivity, and any
									// other review opens that reviewer's user info screen.
									if (StringUtils.equals(data.getApp_customer_Id(), ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId())) {// 如果是点评人自己看自己则跳到我的主页
										VipCenterActivity.start(getActivity(), new VipCenterActivity.Meta(), 99);
									} else {
										UserInfoActivityFactory.start(getActivity(), data.getApp_customer_Id(),
												false);
									}
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						} else {
							holdeViewEvaluate.rivPortriat.setOnClickListener(null);
							ImageLoaderZhiyue.getInstance().displayImage("drawable://" + R.drawable.avatar_gray,
									holdeViewEvaluate.rivPortriat, ImageLoaderZhiyue.getUserAvatarImageOptions());
						}

						List<ImageReviews> list = data.getImages();// 点评的照片
						// A null or empty image list sets the strip INVISIBLE rather than GONE, so
						// the row keeps the strip's space.
						if (list != null && list.size() > 0) {
							holdeViewEvaluate.scrollView.setVisibility(View.VISIBLE);

							// All five thumbnails are hidden first, so a reused row shows only the
							// slots this review fills.
							holdeViewEvaluate.rivPortriat1.setVisibility(View.GONE);
							holdeViewEvaluate.rivPortriat2.setVisibility(View.GONE);
							holdeViewEvaluate.rivPortriat3.setVisibility(View.GONE);
							holdeViewEvaluate.rivPortriat4.setVisibility(View.GONE);
							holdeViewEvaluate.rivPortriat5.setVisibility(View.GONE);

							// imageIds gathers only non-blank images, in list order. The click
							// listener reads it later, after the loop below has filled it, and
							// hands it to the viewer.
							ArrayList<String> imageIds = new ArrayList<>();
							View.OnClickListener imageClickListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// Maps the tapped thumbnail's view id to the viewer's start
									// index. For example, a tap on riv_ise_3 opens at index 2,
									// while riv_ise_1 and any other id fall through to 0.
									int index = 0;
									switch (v.getId()) {
									case R.id.riv_ise_2:
										index = 1;
										break;
									case R.id.riv_ise_3:
										index = 2;
										break;
									case R.id.riv_ise_4:
										index = 3;
										break;
									case R.id.riv_ise_5:
										index = 4;
										break;
									}
									gotoImageViewerActivity(imageIds, index);
									NBSEventTraceEngine.onClickEventExit();
								}
							};

							// The slot is chosen by position k, so only the first five entries can
							// show a thumbnail. A null or blank entry leaves its slot hidden.
							// Entries at position 5 or later are still added to imageIds and
							// passed to the viewer, but get no thumbnail.
							for (int k = 0; k < list.size(); k++) {
								ImageReviews imageReviews = list.get(k);
								if (imageReviews != null && StringUtils.isNotBlank(imageReviews.getImage())) {
									String imageId = imageReviews.getImage();
									imageIds.add(imageId);
									switch (k) {
									case 0:
										holdeViewEvaluate.rivPortriat1.setVisibility(View.VISIBLE);
										holdeViewEvaluate.rivPortriat1.setOnClickListener(imageClickListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(imageId,
												holdeViewEvaluate.rivPortriat1,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;

									case 1:
										holdeViewEvaluate.rivPortriat2.setVisibility(View.VISIBLE);
										holdeViewEvaluate.rivPortriat2.setOnClickListener(imageClickListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(imageId,
												holdeViewEvaluate.rivPortriat2,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;

									case 2:
										holdeViewEvaluate.rivPortriat3.setVisibility(View.VISIBLE);
										holdeViewEvaluate.rivPortriat3.setOnClickListener(imageClickListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(imageId,
												holdeViewEvaluate.rivPortriat3,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;

									case 3:
										holdeViewEvaluate.rivPortriat4.setVisibility(View.VISIBLE);
										holdeViewEvaluate.rivPortriat4.setOnClickListener(imageClickListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(imageId,
												holdeViewEvaluate.rivPortriat4,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;

									case 4:
										holdeViewEvaluate.rivPortriat5.setVisibility(View.VISIBLE);
										holdeViewEvaluate.rivPortriat5.setOnClickListener(imageClickListener);
										ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(imageId,
												holdeViewEvaluate.rivPortriat5,
												ImageLoaderZhiyue.getSquareLoadingImageOptions());
										break;
									}
								}
							}
						} else {
							holdeViewEvaluate.scrollView.setVisibility(View.INVISIBLE);
						}

						// date_added is parsed to milliseconds and then formatted as relative
						// text. On ParseException the stack trace is printed and tvHour keeps
						// whatever text it already had.
						try {
							holdeViewEvaluate.tvHour.setText(DateUtils.friendDate(DateUtils
									.genTimeMillisForDateTime(data.getDate_added())));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean dragDown) {
						// The dragDown flag and currentData are ignored; both paths re-query the
						// server by product id alone.
						requestLoadNew();
					}

					@Override
					public void loadMore(List<Object> currentData) {
						requestLoadMore();
					}
				});

	}

	/**
	 * Opens the image viewer at the given index, passing the screen width in pixels read from the
	 * application's system manager.
	 */
	private void gotoImageViewerActivity(List<String> imageIds, int index) {

		ImgViewerActivityFactory.start(getActivity(), imageIds, index, ((ZhiyueApplication) getActivity()
				.getApplication()).getSystemManager().getDisplayMetrics().widthPixels);

	}

	/**
	 * 获取第一页评价数据
	 */
	private void requestLoadNew() {
		// Requests the first page for the product with a leading true flag and the fixed arguments
		// "0", 1 and "". onBegin shows the header spinner and handle hides it again.
		new ServiceProviderAsync(ZhiyueApplication.getApplication()).loadFirstProductReviews(true,
				productMeta.getProduct_id(), "0", 1, "", new GenericAsyncTask.Callback<ReviewMetas>() {

					@Override
					public void onBegin() {
						header_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, ReviewMetas data, int arg2) {
						header_progress.setVisibility(View.INVISIBLE);
						// The controller's loading state is ended before the result is checked, so
						// the list leaves loading on errors as well.
						controller.destoryLoading();
						// Success needs no exception, a non-null reply and code 0; anything else
						// shows the no-data text. A successful reply with an empty data list skips
						// the list update and only sets the title.
						if (e == null && data != null && data.getCode() == 0) {
							if (data.getData() != null && data.getData().size() > 0) {
								List<ReviewMeta> reviewMeta = data.getData();
								if (reviewMeta != null && reviewMeta.size() > 0) {
									controller.setData(reviewMeta);
									// Without page info, as the title update below also allows
									// for, the footer is treated as having no more pages.
									controller.resetFooter(data.getPage() != null && data.getPage().hasMore());
								} else {
									controller.setNoData("暂无数据");
								}
							}

							// The title shows the page's total_count; for example, a total of 12
							// formats the title with "12". When there is no page info the title
							// goes back to "0".
							if (data.getPage() != null) {
								header_title.setText(String.format(getString(R.string.service_evaluate_title),
										data.getPage().getTotal_count() + ""));
							} else {
								header_title.setText(String.format(getString(R.string.service_evaluate_title), "0"));
							}

						} else {
							controller.setNoData("暂无数据");
						}
					}
				});
	}

	/**
	 * 获取更多评价数据
	 */
	private void requestLoadMore() {
		// Uses the same fixed arguments as the first-page request, without the leading flag; the
		// activity passes no cursor or page number of its own.
		new ServiceProviderAsync(ZhiyueApplication.getApplication()).loadMoreProductReviews(
				productMeta.getProduct_id(), "0", 1, "", new GenericAsyncTask.Callback<ReviewMetas>() {

					@Override
					public void onBegin() {
						header_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, ReviewMetas data, int arg2) {
						header_progress.setVisibility(View.INVISIBLE);
						controller.destoryLoading();
						if (e == null && data != null && data.getCode() == 0) {
							if (data.getData() != null && data.getData().size() > 0) {
								List<ReviewMeta> reviewMeta = data.getData();
								if (reviewMeta != null && reviewMeta.size() > 0) {
									controller.setData(reviewMeta);
									// Missing page info, or page info with hasMore false, marks
									// the list as having no more data. This path never changes the
									// title.
									if (data.getPage() == null || !data.getPage().hasMore()) {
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
	 * Starts the screen only when both product and provider are non-null; otherwise it returns
	 * without starting anything.
	 */
	public static void start(Context context, ProductMeta product, ProviderMeta provider) {
		Intent intent = new Intent(context, ServiceEvaluateListActivity.class);
		if (product != null) {
			intent.putExtra(EVALUATE_PRODUCT, product);
			if (provider != null) {
				intent.putExtra(EVALUATE_PROVIDER, provider);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The enter and exit trace calls bracket every click, because each break leaves only the
		// switch and still reaches the exit call.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.tv_lase_contact:// 联系服务商
			User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
			// A null or anonymous user gets a login confirm dialog whose button opens
			// VipLoginActivity; the break then skips opening the chat.
			if (user == null || user.isAnonymous()) {
				CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(),
						getActivity().getString(R.string.ask_login),
						getActivity().getString(R.string.action_ask_login),
						getActivity().getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View tv) {
								NBSEventTraceEngine.onClickEventEnter(tv, this);
								VipLoginActivity.start(getActivity());
								NBSEventTraceEngine.onClickEventExit();
							}
						});
				break;
			}
			// Opens a private chat keyed by the provider's customer id, with the provider's name
			// as its title.
			ChattingActivityFactory.startPrivateChatting(getActivity(), providerMeta.getName(),
					providerMeta.getApp_customer_id());
			break;

		case R.id.tv_lasel_phone:// 打电话
			// Both numbers come only from the first entry of the provider's detail list.
			if (providerMeta != null && providerMeta.getDetail() != null && providerMeta.getDetail().size() > 0) {
				final String mobilePhone = providerMeta.getDetail().get(0).getTelephone();
				final String telephone = providerMeta.getDetail().get(0).getLandline();

				// With both numbers present the user picks one in a dialog; with one present it is
				// dialled at once; with neither, nothing is dialled. ACTION_CALL places the call
				// directly instead of opening the dialer, which on Android needs the CALL_PHONE
				// permission. Each dialled number is reported together with the product id through
				// commitCall.
				if (!TextUtils.isEmpty(mobilePhone) && !TextUtils.isEmpty(telephone)) {// 如果手机和座机都存在
					CuttDialog.createTelephoneDialog(this, mobilePhone, telephone, new CuttDialog.TelephoneCallback() {
						@Override
						public void mobile() {
							Uri uri = Uri.parse("tel:" + mobilePhone);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);
							new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(mobilePhone,
									productMeta.getProduct_id());
						}

						@Override
						public void telephone() {
							Uri uri = Uri.parse("tel:" + telephone);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);
							new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(telephone,
									productMeta.getProduct_id());
						}
					}).show();
				} else if (!TextUtils.isEmpty(mobilePhone)) {
					Uri uri = Uri.parse("tel:" + mobilePhone);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
					new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(mobilePhone,
							productMeta.getProduct_id());
				} else if (!TextUtils.isEmpty(telephone)) {
					Uri uri = Uri.parse("tel:" + telephone);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
					new UserClickCommiter(ZhiyueApplication.getApplication()).commitCall(telephone,
							productMeta.getProduct_id());
				}
				// Runs whenever the detail list is non-empty: even when no number exists, and
				// before the user has picked one in the dialog. It passes a null callback.
				new ServiceProviderAsync(ZhiyueApplication.getApplication()).addProviderCalls(
						productMeta.getProvider_id(), null);

			}
			break;

		case R.id.tv_lase_order:// 预约下单
			// Hands both the product and provider objects to the order confirmation screen.
			ServiceOrderConfirmActivity.start(getActivity(), productMeta, providerMeta);
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
