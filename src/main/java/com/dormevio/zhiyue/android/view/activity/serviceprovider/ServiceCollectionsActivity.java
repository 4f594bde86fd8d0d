/*
 * Shows the account's favorited service products in a paged load-more list and lets the user open,
 * order, share or unfavor each one. onCreate builds a ServiceCollectionsController whose row
 * callback binds each ProductMeta by its status, and whose load callbacks both lead into load(),
 * which pages through listFavors using the shared nextPage field. Unfavoring runs cacelFavor's
 * confirm dialog, then requestUndoFaver, then load(true), so the list reloads from page zero after
 * each successful change. An empty result switches to the empty-state view that initEmpty sets up.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.controller.ServiceCollectionsController;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.PageInfo;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.community.ServiceShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.Collections;
import java.util.List;

/**
 * Screen for the favorites list; the base class inflates the layouts named by contentId, headerId
 * and nullId.
 */
public class ServiceCollectionsActivity extends BaseServiceActivity {

	/**
	 * Intent extra key; start() writes it and onCreate reads it back.
	 */
	static String PROVIDER_ID = "PROVIDER_ID";
	
	ServiceCollectionsController collectionsController;

	/**
	 * Provider id passed in by the caller; rows whose product belongs to this provider get no pay
	 * button.
	 */
	String providerId;
	ShareTargetList shareTargetList;
	
	/**
	 * Page index for the next listFavors request: reset to 0 on refresh, then set to the returned
	 * cur_page plus one after each non-empty page.
	 */
	int nextPage = 0;

	private TextView tvEmpty;

	private ImageView ivEmpty;

	private Button btEmpty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.service_collections);

		providerId = getIntent().getStringExtra(PROVIDER_ID);
		// The controller inflates item_service_collection rows into the load-more list, binds them
		// through the SetViewCallBack below and asks for pages through the LoadCallBack.
		collectionsController = new ServiceCollectionsController<ProductMeta>(
				this, R.layout.item_service_collection,
				(LoadMoreListView) findViewById(R.id.llv_asc), null,
				new GenericListController.SetViewCallBack<ProductMeta>() {

					// Set to true only while binding an expired row and to false in every other
					// branch, so the clear-expired action appears only when the row just bound is
					// expired and sits last in the list.
					private boolean flag = false;

					@Override
					public void setData(View convertView,final ProductMeta data, GenericListController.ViewStamp stamp) {
						if (data != null) {

							// Tapping a row fetches the provider first, because the detail screen
							// needs the provider data as well as the product id; expired rows
							// later drop this listener.
							convertView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											new ServiceProviderAsync(
													ZhiyueApplication
															.getApplication())
													.getProvider(
															data.getProvider_id(),
															new GenericAsyncTask.Callback<ProviderRespMeta>() {

																@Override
																public void onBegin() {
																	notice(R.string.loading);
																}

																@Override
																public void handle(
																		Exception ex,
																		ProviderRespMeta result,
																		int newCount) {
																	if (ex != null) {
																		notice(ex
																				.getMessage());
																	} else {
																		// Code 0 means success; a successful reply with no
																		// data still counts as a load failure.
																		if (result != null && result.getCode() == 0) {
																			if (result.getData() != null) {
																				ServiceDetailInfoActivity.start(getActivity(), result.getData(),data.getProduct_id());
																			} else {
																				notice(R.string.load_fail);
																			}
																		} else if (result != null) {
																			notice(result.getMessage());
																		} else {
																			notice(R.string.load_fail);
																		}
																	}

																}
															});
										}
									});

							// Rows are recycled, so the holder kept in the row's tag is reused and
							// every field below must be set on each bind.
							ServiceCollectionsController.HoldeViewEvaluate hv = (ServiceCollectionsController.HoldeViewEvaluate) convertView
									.getTag();

							if (StringUtils.isNotBlank(data
									.getAvatar_image_url())) {
								ImageLoaderZhiyue.getInstance()
										.displayImagePortrait25to25(
												data.getAvatar_image_url(),
												hv.rivPortriat,
												ImageLoaderZhiyue
														.getUserAvatarImageOptions());
							} else {
								// With no avatar URL, a bundled drawable is shown so a recycled
								// row never keeps an older avatar.
								ImageLoaderZhiyue
										.getInstance()
										.displayImagePortrait25to25(
												"drawable://2130838007",
												hv.rivPortriat,
												ImageLoaderZhiyue
														.getUserAvatarImageOptions());
							}

							hv.tvName.setText(data.getProvider_name());

							ImageLoaderZhiyue.getInstance()
									.displayImagePortrait90to90(
											data.getImage(),
											hv.rivPortriatBig);

							hv.tvDesc.setText(data.getDescription());

							// A formatted price that contains a minus sign is shown as the
							// negotiable label rather than a yuan amount; the same negative price
							// also hides the pay button further down.
							String money = StringUtils.formatPrice(
									data.getPrice());
							if(money.contains("-")){
								hv.tvMoney.setText("面议");
							}else{
								hv.tvMoney.setText("￥" + money);
							}

							// Reset the buttons to their default state before the status branches,
							// since a recycled row may have had them hidden or relabelled.
							hv.btCancle.setVisibility(View.VISIBLE);
							hv.btPay.setVisibility(View.VISIBLE);
							hv.btShare.setVisibility(View.VISIBLE);
							hv.btCancle.setText(R.string.shop_favorited_cancel);

							// Status 0 is shown as expired, 2 as under review, a suspended product
							// as stopped, and anything else gets the normal cancel, pay and share
							// actions.
							if (data.getStatus() == 0) {
								flag = true;
								hv.btPay.setVisibility(View.GONE);
								hv.btShare.setVisibility(View.GONE);

								hv.tvStatus.setVisibility(View.VISIBLE);
								hv.tvStatus
										.setTextColor(getResources().getColor(
												R.color.iOS7_c));
								hv.tvStatus.setText(R.string.expired);

								// Expired products cannot be opened, so the row click set above is
								// removed.
								convertView.setOnClickListener(null);
								// Example: with 5 loaded items, only an expired row at position 4
								// shows the action bar, relabelled to clear all expired services.
								if (flag && stamp.getPosition()==(collectionsController
										.getData().size() - 1)) {
									hv.viewAction.setVisibility(View.VISIBLE);
									hv.btCancle.setText("清空失效服务");
									hv.btCancle
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													new ServiceAccountAsync(
															ZhiyueApplication
																	.getApplication())
															.accountFavorsInvalid(new GenericAsyncTask.Callback<ActionMessage>() {

																@Override
																public void onBegin() {

																}

																@Override
																public void handle(
																		Exception ex,
																		ActionMessage result,
																		int newCount) {

																	// On success the list reloads from the first page so
																	// the removed entries disappear.
																	if (ex == null
																			&& result
																					.getCode() == 0) {

																		load(true);

																	} else {
																		Notice.notice(
																				ServiceCollectionsActivity.this,
																				"清除失败");
																	}

																}
															});

												}
											});
								} else {
									hv.viewAction.setVisibility(View.GONE);
								}
							} else if (data.getStatus() == 2) {
								flag = false;
								hv.viewAction.setVisibility(View.VISIBLE);
								hv.btCancle.setTag(data.getProduct_id());
								hv.btCancle.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The product id is read from the button's tag, so a
										// recycled button acts on the product it was last bound
										// to.
										cacelFavor((String) v.getTag());
									}
								});
								hv.btPay.setVisibility(View.GONE);
								hv.btShare.setVisibility(View.GONE);

								hv.tvStatus.setVisibility(View.VISIBLE);
								hv.tvStatus
										.setTextColor(getResources().getColor(
												R.color.iOS7_d0));
								hv.tvStatus.setText(R.string.service_checking);
							} else if (data.isSuspendedEx1()) {
								flag = false;
								hv.viewAction.setVisibility(View.VISIBLE);
								hv.btCancle.setTag(data.getProduct_id());
								hv.btCancle.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cacelFavor((String) v.getTag());
									}
								});

								hv.btPay.setVisibility(View.GONE);
								hv.btShare.setVisibility(View.GONE);

								hv.tvStatus.setVisibility(View.VISIBLE);
								hv.tvStatus
										.setTextColor(getResources().getColor(
												R.color.iOS7_d0));
								hv.tvStatus
										.setText(R.string.btn_stop);
							} else {
								flag = false;
								hv.viewAction.setVisibility(View.VISIBLE);
								hv.tvStatus.setVisibility(View.GONE);

								hv.btCancle.setTag(data.getProduct_id());
								hv.btCancle.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cacelFavor((String) v.getTag());
									}
								});

								if (StringUtils.equals(data.getProvider_id(),
										providerId)
										|| data.getPrice() < 0) {
									// No ordering from one's own provider or for negotiable prices
									hv.btPay.setVisibility(View.GONE);
								} else {
									// The product travels in the button's tag so the click handler
									// sees the row's current data.
									hv.btPay.setTag(data);
									hv.btPay.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											final ProductMeta meta = (ProductMeta) v
													.getTag();

											new ServiceProviderAsync(
													ZhiyueApplication
															.getApplication())
													.getProvider(
															meta.getProvider_id(),
															new GenericAsyncTask.Callback<ProviderRespMeta>() {

																@Override
																public void onBegin() {
																	notice(R.string.loading);
																}

																@Override
																public void handle(
																		Exception ex,
																		ProviderRespMeta result,
																		int newCount) {
																	// Each failure path shows the load-failed text, with
																	// the exception or server message appended when
																	// there is one.
																	if (ex != null) {
																		notice(getString(R.string.load_fail)
																				+ ":"
																				+ ex.getMessage());
																	} else if (result == null) {
																		notice(getString(R.string.load_fail));
																	} else if (result
																			.getCode() == 0
																			&& result
																					.getData() != null) {
																		// The order screen gets both the product and the
																		// provider data that was just fetched.
																		ServiceOrderConfirmActivity
																				.start(getActivity(),
																						meta,
																						result.getData());
																	} else {
																		notice(getString(R.string.load_fail)
																				+ ":"
																				+ result.getMessage());
																	}

																}
															});

										}
									});
								}

								hv.btShare.setTag(data);
								hv.btShare
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ProductMeta product = (ProductMeta) v
														.getTag();
												// The share target list is built lazily on the first
												// share and then reused for later shares.
												if (shareTargetList == null) {
													shareTargetList = new ShareTargetList(
															getActivity());
												}

												// Share image choice: the first product image, else
												// the first description image, else no image list.
												List<ImageInfo> list = null;
												if (product
														.getProduct_images() != null
														&& product
																.getProduct_images()
																.size() > 0) {
													list = ShareInfo
															.buildSingleImageList(product
																	.getProduct_images()
																	.get(0)
																	.getImage());
												} else {
													if (product
															.getDescription_images() != null
															&& product
																	.getDescription_images()
																	.size() > 0) {
														list = ShareInfo
																.buildSingleImageList(product
																		.getDescription_images()
																		.get(0)
																		.getImage());
													}
												}

												// The share text is the share_desc template filled
												// in with the app's Chinese name, and the link is
												// the product's share URL.
												ShareInfo shareInfo = new ServiceShareInfo(
														"", product.getTitle(),
														product.getProduct_id(),
														"",
														String.format(
																getString(R.string.share_desc),
																ZhiyueApplication
																		.getApplication()
																		.getBaseAppParams()
																		.appChName()),
														0,
														product.getShare_url(),
														list,
														null,
														ZhiyueApplication
																.getApplication()
																.getBaseAppParams()
																.appChName());
												CuttDialog.createShareToSNSDialog(
														ZhiyueApplication
																.getApplication(),
														getActivity(),
														getLayoutInflater(),
														"",
														204,
														20,
														26,
														20,
														26,
														0,
														shareTargetList
																.getArticleSahreList(),
														5, 0, 0, 45, 3, 20, 3,
														shareInfo, 0);
											}
										});

							}

							// Final guard: any status other than 1 hides pay and share, including
							// rows that fell into the normal branch above, so for example a
							// status-3 product that is not suspended keeps only its cancel button.
							if (data.getStatus() != 1) {
								hv.btPay.setVisibility(View.GONE);
								hv.btShare.setVisibility(View.GONE);
							}
						}

					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean force) {
						// A pull-to-refresh restarts paging; load(true) would also reset nextPage
						// on its own.
						nextPage = 0;
						load(true);
					}

					@Override
					public void loadMore(List<Object> dataList) {
						// The already-loaded list is ignored; the next page comes from nextPage.
						load(false);
					}
				});
		initEmpty();
	}
	/**
	 * Fills in the empty-state view's text, image and button, then starts on the content view;
	 * load() switches to the empty view when a page comes back empty.
	 */
	private void initEmpty() {
		tvEmpty = (TextView) findViewById(R.id.tv_lspn_desc);
		ivEmpty = (ImageView) findViewById(R.id.iv_lspn);
		btEmpty = (Button) findViewById(R.id.bt_lspn);
		
		tvEmpty.setText(R.string.text_empty_collections);
		ivEmpty.setImageResource(R.drawable.iv_service_empty_collection);
		
		btEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-state button opens the service splash screen for a result, using the
				// fixed-navigation login request code.
				ServiceSplashActivity.startForResult(getActivity(), FixNavActivity.REQUEST_LOGIN_FOR_SERVICE);
			}
		});
		btEmpty.setText(R.string.text_empty_look);
		showContent();
	}
	/**
	 * Layout for the list body, inflated by the base class.
	 */
	@Override
	protected int contentId() {
		return R.layout.activity_service_collecitons;
	}

	@Override
	protected int headerId() {
		return R.layout.in_frame_header_1btn;
	}
	/**
	 * Layout shown by showEmpty() when there are no favorites.
	 */
	@Override
	protected int nullId() {
		return R.layout.layout_service_publish_null;
	}

	/**
	 * Opens this screen; providerId controls which products are treated as the caller's own.
	 */
	public static void start(Context context, String providerId) {
		Intent intent = new Intent(context, ServiceCollectionsActivity.class);
		intent.putExtra(PROVIDER_ID, providerId);
		context.startActivity(intent);
	}

	/**
	 * Sends the unfavor request; only a non-null result with code 0 counts as success and triggers
	 * a full reload, and any other outcome, including a failed request, shows the failure notice.
	 */
	private void requestUndoFaver(String id) {
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.productsUndoFavor(id,
						new GenericAsyncTask.Callback<ActionMessage>() {

							@Override
							public void onBegin() {
							}

							@Override
							public void handle(Exception ex,
									ActionMessage result, int newCount) {
								if (result != null && result.getCode() == 0) {
									Notice.notice(ServiceCollectionsActivity.this,
											"取消收藏成功");
									load(true);
								} else {
									Notice.notice(ServiceCollectionsActivity.this,
											"取消收藏失败");
								}

							}
						});
	}

	/**
	 * Loads one page of favorites: isNew restarts at page 0 and replaces the list, otherwise the
	 * page at nextPage is appended.
	 */
	private void load(final boolean isNew) {
		if (isNew) {
			nextPage = 0;
		}
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.listFavors(nextPage,
						new GenericAsyncTask.Callback<ProductMetas>() {

							@Override
							public void onBegin() {

							}

							@Override
							public void handle(Exception ex,
									ProductMetas result, int newCount) {
								// The loading indicator is cleared first so it goes away whatever
								// the outcome.
								collectionsController.destoryLoading();
								if (result != null) {
									PageInfo page = result.getPage();
									List<ProductMeta> list = result.getData();
									if (list != null) {
										// Sorting relies on ProductMeta's natural ordering and
										// applies to this page alone, so appended pages are not
										// merged into one sorted order.
										Collections.sort(list);
									}
									// A missing page object, a null list or an empty list all
									// count as no data and switch to the empty view, whether this
									// was a refresh or a load-more.
									if (page != null && list != null
											&& list.size() > 0) {
										if (isNew) {
											collectionsController.setData(list);
										} else {
											collectionsController
													.appendData(list);
										}
										// Example: a reply with cur_page 2 sets nextPage to 3, and
										// hasMore decides whether the footer keeps offering more.
										nextPage = page.getCur_page() + 1;
										collectionsController
												.resetFooter(page.hasMore());
									} else {
										collectionsController.setNoData("");
										showEmpty();
									}
								} else {
									// A null result, as when the request failed, shows only a
									// generic error and leaves the current list in place.
									Notice.notice(
											ServiceCollectionsActivity.this, "出错了");
								}
							}
						});
	}

	/**
	 * Asks for confirmation before unfavoring; OK sends the request for this product id, and the
	 * cancel callback does nothing, so the dialog just closes.
	 */
	private void cacelFavor(final String id) {
		CuttDialog.createConfirmDialog(getActivity(),
				getLayoutInflater(),
				getString(R.string.service_confirm_unfavor), null,
				getString(R.string.btn_ok), new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						requestUndoFaver(id);
					}
				}, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {

					}
				});
	}

}
