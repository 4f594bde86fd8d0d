/*
 * Shows one service product with its provider, first review, description images, the same
 * provider's other products and nearby recommended products, and handles buying, calling,
 * chatting, sharing and favoriting it. Loading runs as a chain: onCreate fetches the product,
 * getProvider supplies the provider from the intent or the server, and only then does
 * initServiceData reveal the scroll view and fill every section. The activity fields product and
 * providerMeta are set by that chain, and every filler and click handler reads them afterwards. A
 * static stack caps how many of these pages are open at once.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanFavorMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ImageStruct;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.ServiceShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.ProductScrollController;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.adapter.DetailAdapter;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttDialog.ConfirmCallback;
import com.dormevio.zhiyue.android.view.widget.CuttDialog.TelephoneCallback;
import com.dormevio.zhiyue.android.view.widget.ListViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;
import com.dormevio.zhiyue.android.view.widget.ViewPagerClazz;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.tauth.Tencent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ServiceDetailInfoActivity extends BaseServiceActivity
		implements
			OnClickListener {

	/**
	 * Intent extra keys used by start and read back in onCreate; the provider extra may be absent,
	 * in which case the provider is fetched by the product's provider id.
	 */
	public static final String PROVIDER_META = "PROVIDER_META";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	View btnServiceBuyFake;
	/**
	 * Created lazily on the first share click and then reused by both share entry points.
	 */
	ShareTargetList shareTargetList;
	/**
	 * Request code for phone binding; onActivityResult opens order confirmation when this request
	 * returns RESULT_OK.
	 */
	private static final int REQUESTCODE_BIND_PHONE = 10;

	/** 该页面栈管理 **/
	private static LinkedList<Activity> serviceList = new LinkedList<Activity>();

	/**
	 * Kept INVISIBLE from onCreate until both product and provider have loaded, so a half-filled
	 * page is never shown.
	 */
	private VerticalScrollView scrollView;
	/**
	 * Its selected state records whether the product is currently favorited, and onClick reads it
	 * to choose between favor and undo-favor.
	 */
	ImageView ivCollect;
	private View viewTel;

	/**
	 * meta may be null; getProvider then loads the provider from the server using the product's
	 * provider id.
	 */
	public static void start(Activity context, ProviderMeta meta,
			String productId) {
		Intent intent = new Intent(context, ServiceDetailInfoActivity.class);
		intent.putExtra(PROVIDER_META, meta);
		intent.putExtra(PRODUCT_ID, productId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set, so a fourth page can finish the oldest one straight away.
		controllActivity();
		setContentView(R.layout.activity_service_detail);
		super.initSlidingMenu();

		// Margin touch mode limits the sliding-menu swipe to the screen edge, which keeps
		// horizontal swipes in the image pager from opening the menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		productId = getIntent().getStringExtra(PRODUCT_ID);
		providerMeta = (ProviderMeta) getIntent().getSerializableExtra(
				PROVIDER_META);

		// With a blank product id nothing is loaded and the scroll view stays invisible; view
		// fields are bound only in this branch, so they stay null otherwise.
		if (StringUtils.isNotBlank(productId)) {
			initView();
			new ServiceProviderAsync(ZhiyueApplication.getApplication())
					.getProduct(productId, "",
							new Callback<ProductRespMeta>() {

								@Override
								public void onBegin() {

								}

								@Override
								public void handle(
										Exception currentException,
										ProductRespMeta result,
										int newCount) {
									// Any exception, missing result or nonzero code shows a
									// failure notice and stops the chain, leaving the page hidden.
									if (currentException != null
											|| result == null
											|| result.getCode() != 0) {
										notice(getString(R.string.service_get_product_fail));
									} else {
										if (result.getData() != null
												&& result.getCode() == 0) {
											product = result.getData();
											// The provider is resolved only after product is set,
											// because initServiceData reads both.
											getProvider();
										}
									}

								}
							});
		}
		ViewGroup vg = (ViewGroup) findViewById(R.id.header_service_detail);
		scrollView = (VerticalScrollView) findViewById(R.id.vsv_sd_container);
		scrollView.setVisibility(View.INVISIBLE);
		// The header layout must have a plain color background for this cast; its color is
		// reapplied as a fresh background before ProductScrollController takes the header together
		// with the scroll view.
		ColorDrawable cd = (ColorDrawable) vg.getBackground();
		vg.setBackgroundColor(cd.getColor());
		scrollController = new ProductScrollController(vg, scrollView);
	}

	/**
	 * 功能： 限制列表
	 */
	private void controllActivity() {
		// Keeps at most three instances in the process-wide stack. Example: with A, B and C open,
		// creating D finishes A and leaves B, C, D; A's own finish then tries to remove it again,
		// which does nothing.
		if (serviceList == null) {
			serviceList = new LinkedList<Activity>();
		}
		if (serviceList.size() >= 3) {
			serviceList.removeFirst().finish();
		}
		serviceList.add(this);
	}

	/**
	 * Skips the network call when the provider came with the intent; if the fetch fails nothing is
	 * shown and the page stays hidden.
	 */
	private void getProvider() {
		if (providerMeta != null) {
			initServiceData();
		} else {
			new ServiceProviderAsync(ZhiyueApplication.getApplication())
					.getProvider(product.getProvider_id(),
							new Callback<ProviderRespMeta>() {

								@Override
								public void onBegin() {

								}

								@Override
								public void handle(Exception currentException,
										ProviderRespMeta result, int newCount) {
									if (currentException == null
											&& result != null
											&& result.getCode() == 0
											&& result.getData() != null) {
										providerMeta = result.getData();
										initServiceData();
									}

								}
							});
		}

	}

	public void onFinishClick(View view) {
		finish();
	}

	/**
	 * Order matters: the scroll view is revealed first, and every step after it reads both product
	 * and providerMeta, which must both be set by now.
	 */
	private void initServiceData() {
		scrollView.setVisibility(View.VISIBLE);
		canFavor();
		ImageView ib = (ImageView) findViewById(R.id.ib_asd_close);
		// The top-left button is reused as a share button; its clicks go to onClick under the
		// ib_asd_close case.
		ib.setOnClickListener(this);
		ib.setImageResource(R.drawable.img_service_share_nobg);
		setServiceAndOwnerInfo();
		setScope();
		setDetailAndOther();
		setCallOwnerAndBuy();
		requestTalk();
	}

	/**
	 * 网络查询服务是否已收藏
	 * */
	private void canFavor() {
		// Sets ivCollect selected when the server reports the product cannot be favored, which
		// means it is already favorited; a missing result or missing data leaves it unselected.
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.productsCanFavor(productId, new Callback<CanFavorMeta>() {

					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception currentException,
							CanFavorMeta result, int newCount) {
						if (result == null || result.getData() == null) {
							ivCollect.setSelected(false);
							return;
						}
						if (result.getData().isCan_favor()) {
							// 收藏
							ivCollect.setSelected(false);
						} else {
							// 取消
							ivCollect.setSelected(true);
						}
					}
				});
	}

	/**
	 * 查询第一条评论
	 * */
	private void requestTalk() {
		// Fetches the first page of reviews; failure hides the review list, while a successful
		// reply with null data leaves the section untouched.
		new ServiceProviderAsync(ZhiyueApplication.getApplication())
				.loadFirstProductReviews(true, productId, "0", 0, "",
						new Callback<ReviewMetas>() {

							@Override
							public void onBegin() {

							}

							@Override
							public void handle(Exception currentException,
									ReviewMetas result, int newCount) {
								if (currentException != null
										|| result == null
										|| result.getCode() != 0) {
									setServiceComment(null);
								} else {
									if (result.getData() != null) {
										List<ReviewMeta> reviewMeta = result
												.getData();
										setServiceComment(reviewMeta);
									}
								}

							}
						});

	}

	/**
	 * 初始化第一条评论
	 * 
	 * @param reviewMeta
	 *            第一条评论
	 */
	private void setServiceComment(List<ReviewMeta> reviewMeta) {
		// Only the first review is displayed; the count shown comes from product.getTotal_review,
		// not from the list size.
		if (reviewMeta != null && reviewMeta.size() > 0) {
			tvServiceCommentCount.setText("(" + product.getTotal_review() + ")");
			String commenterAvatarUrl = reviewMeta.get(0).getAvatar_image_url();
			if (StringUtils.isNotBlank(commenterAvatarUrl)) {
				ImageLoaderZhiyue.getInstance()
						.displayImagePortrait60to60(commenterAvatarUrl,
								serviceCommenterAvatar,
								ImageLoaderZhiyue.getUserAvatarImageOptions());
			} else {
				// Without an avatar URL a bundled drawable is shown through the same loader and
				// options as a real avatar.
				ImageLoaderZhiyue.getInstance().displayImage(
						"drawable://2130838008",
						serviceCommenterAvatar,
						ImageLoaderZhiyue.getUserAvatarImageOptions());
			}
			tvServiceCommenterName.setText(reviewMeta.get(0).getAuthor());
			tvServiceCommenterText.setText(reviewMeta.get(0).getText());
			// Tapping the review row opens the full review list for this product and provider.
			findViewById(R.id.rl_asd_reply).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							ServiceEvaluateListActivity.start(
									ServiceDetailInfoActivity.this, product,
									providerMeta);
						}
					});
		} else {
			// An empty or missing list hides the list row and arrow and shows a "none yet" count.
			findViewById(R.id.rl_sd_talk_list).setVisibility(View.GONE);
			findViewById(R.id.iv_sd_arrow).setVisibility(View.GONE);
			tvServiceCommentCount.setText("(暂无)");
		}
	}

	/**
	 * 设置底部按钮
	 * */
	private void setCallOwnerAndBuy() {
		// The bottom button group is hidden when the provider's customer id equals the current
		// user's id, so users never contact or buy from themselves.
		if (StringUtils.equals(providerMeta.getApp_customer_id(),
				ZhiyueApplication.getApplication().getZhiyueModel().getUserId())) {
			btnGroupLay.setVisibility(View.GONE);
		} else {
			btnGroupLay.setVisibility(View.VISIBLE);
		}
		// 联系Ta
		findViewById(R.id.tv_asd_contact).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						User user = ZhiyueApplication.getApplication()
								.getZhiyueModel().getUser();
						// Anonymous or missing users get a login prompt instead of a chat;
						// logged-in users open a private chat addressed by the provider's name and
						// customer id.
						if (user == null || user.isAnonymous()) {
							CuttDialog.createConfirmDialog(
									getActivity(),
									getActivity().getLayoutInflater(),
									getActivity().getString(
											R.string.ask_login),
									getActivity().getString(
											R.string.action_ask_login),
									getActivity().getString(
											R.string.btn_login), true,
									new ConfirmCallback() {
										@Override
										public void onClick(View view) {
											VipLoginActivity
													.start(getActivity());
										}
									});
						} else {
							ChattingActivityFactory.startPrivateChatting(
									getActivity(), providerMeta.getName(),
									providerMeta.getApp_customer_id());
						}
					}
				});
		viewTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				call(providerMeta);
			}
		});
	}

	/**
	 * 拨号选择
	 * 
	 * @param productMeta
	 * */
	private void call(final ProviderMeta productMeta) {
		// Only the first provider detail entry supplies phone numbers; with no entries the method
		// returns before dialing or counting anything.
		if (productMeta.getDetail() == null
				|| productMeta.getDetail().size() < 1) {
			return;
		}
		final String mobilePhone = productMeta.getDetail().get(0)
				.getTelephone();
		final String telephone = productMeta.getDetail().get(0).getLandline();

		// With both a mobile and a landline number the user picks one in a dialog; with only one
		// it is dialed directly. ACTION_CALL places the call at once and needs the CALL_PHONE
		// permission.
		if (!TextUtils.isEmpty(mobilePhone) && !TextUtils.isEmpty(telephone)) {
			CuttDialog.createTelephoneDialog(this, mobilePhone, telephone,
					new TelephoneCallback() {
						@Override
						public void mobile() {
							Uri uri = Uri.parse("tel:" + mobilePhone);
							Intent intent = new Intent(
									Intent.ACTION_CALL, uri);
							startActivity(intent);

							// 记录拨打次数
							new UserClickCommiter(
									ZhiyueApplication.getApplication())
									.commitCall(mobilePhone, productId);
						}

						@Override
						public void telephone() {
							Uri uri = Uri.parse("tel:" + telephone);
							Intent intent = new Intent(
									Intent.ACTION_CALL, uri);
							startActivity(intent);

							// 记录拨打次数
							new UserClickCommiter(
									ZhiyueApplication.getApplication())
									.commitCall(telephone, productId);
						}
					}).show();
		} else if (!TextUtils.isEmpty(mobilePhone)) {
			Uri uri = Uri.parse("tel:" + mobilePhone);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);

			// 记录拨打次数
			new UserClickCommiter(ZhiyueApplication.getApplication())
					.commitCall(mobilePhone, productId);
		} else if (!TextUtils.isEmpty(telephone)) {
			Uri uri = Uri.parse("tel:" + telephone);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);

			// 记录拨打次数
			new UserClickCommiter(ZhiyueApplication.getApplication())
					.commitCall(telephone, productId);
		}
		// The provider call counter is reported whenever a detail entry exists, even when neither
		// number is set and before the user has chosen in the dialog.
		new ServiceProviderAsync(ZhiyueApplication.getApplication())
				.addProviderCalls(productMeta.getProvider_id(), null);
	}

	/**
	 * Description images load one after another starting at index 0; the provider's other products
	 * and nearby products load in parallel and fill their own sections independently.
	 */
	private void setDetailAndOther() {
		List<ImageStruct> imageStructs = product.getDescription_images();
		if (imageStructs != null && imageStructs.size() > 0) {
			serviceDetailRoot.setVisibility(View.VISIBLE);
			ImageStruct imageStruct = product.getDescription_images().get(0);

			getImage(0, imageStructs, imageStruct.getImage());
		}

		loadProviderProductsNew(false, providerMeta.getProvider_id());
		loadNeibourProduct();
	}

	/**
	 * 根据图片id加载服务详情图片
	 * 
	 * @param imageStructs
	 * */
	private void getImage(int pos, List<ImageStruct> imageStructs, String imageId) {
		// Requests the image at a square target size of the screen width; DetailListener then
		// sizes the view from the real bitmap and requests the next image.
		ImageLoaderZhiyue.getInstance().loadImageId(
				imageId,
				new ImageSize(getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().widthPixels), null,
				new DetailListener(pos, imageStructs));
	}

	/**
	 * 根据经纬度加载 更多服务
	 * */
	private void loadNeibourProduct() {
		
		// Nearby products need the last known location; without it the request is skipped and the
		// nearby section keeps its layout visibility.
		AMapLocation location = ZhiyueApplication.getApplication()
				.getZhiyueModel().getLocation();
		if(location != null)
			new ServiceProviderAsync(ZhiyueApplication.getApplication())
					.listRecommendedProducts(String.valueOf(location.getLatitude())
							, String.valueOf(location.getLongitude())
							, productId, new Callback<ProductMetas>() {

								@Override
								public void onBegin() {

								}

								@Override
								public void handle(Exception currentException,
										ProductMetas result, int newCount) {
									if (result == null || currentException != null
											|| result.getCode() != 0) {
										// Failures only show a toast-style notice; the nearby
										// section is left unchanged.
										Notice.notice(ServiceDetailInfoActivity.this, "请求失败");
									} else {
										neibourDetail(result.getData());
									}
								}
							});
		
	}

	/**
	 * 根据服务商id加载该店更多服务
	 * 
	 * @param forceRemote
	 */
	private void loadProviderProductsNew(boolean forceRemote,
			final String providerId) {
		// forceRemote is passed through to the loader; initServiceData passes false.
		ServiceProviderAsync providerTask = new ServiceProviderAsync(
				ZhiyueApplication.getApplication());
		providerTask.loadFirstProviderProducts(forceRemote, providerId, "", 1,
				new Callback<ProductMetas>() {
					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception currentException,
							ProductMetas result, int newCount) {
						// The section is hidden when the reply is missing, empty or has no page
						// info; a thrown exception is not checked separately and ends up here only
						// through a null result.
						if (result == null || result.getData() == null
								|| result.getData().size() == 0
								|| result.getPage() == null) {
							// 服务请求失败
							serviceOtherRoot.setVisibility(View.GONE);
						} else {
							otherDetail(result.getData());
						}

					}
				});
	}

	/**
	 * 显示更多服务
	 * 
	 * @param metas
	 */
	private void otherDetail(List<ProductMeta> metas) {
		// Filters out the product being shown. Example: metas with ids 5, 7 and 9 on the page for
		// 7 give realList with 5 and 9; if nothing remains, the section's visibility is left as it
		// was.
		if (metas != null && metas.size() > 0) {
			LinearLayout llContainer = (LinearLayout) findViewById(R.id.layout_group_content);

			// 去除当前详情的服务
			List<ProductMeta> realList = new ArrayList<ProductMeta>();
			for (ProductMeta meta : metas) {
				if (meta != null) {
					if (!TextUtils.equals(productId, meta.getProduct_id())) {
						realList.add(meta);
					}
				} else {
					realList.add(meta);
				}
			}

			if (realList.size() > 0) {
				serviceOtherRoot.setVisibility(View.VISIBLE);
				// Each call appends a new embedded list to the container instead of replacing an
				// old one, so calling twice would show the items twice.
				com.dormevio.zhiyue.android.view.widget.ListViewForEmbed lv = new ListViewForEmbed(
						this);
				DetailAdapter adapter = new DetailAdapter(this, providerMeta);
				adapter.setData(realList);
				lv.setAdapter(adapter);
				lv.setDividerHeight(0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llContainer.addView(lv, params);
			}

		} else {
			serviceOtherRoot.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示附近服务
	 * 
	 * @param metas
	 */
	private void neibourDetail(List<ProductMeta> metas) {
		if (metas != null && metas.size() > 0) {
			LinearLayout llContainer = (LinearLayout) findViewById(R.id.layout_group_content_neibour);
			findViewById(R.id.lay_service_neibour).setVisibility(View.VISIBLE);
			com.dormevio.zhiyue.android.view.widget.ListViewForEmbed lv = new ListViewForEmbed(
					this);
			lv.setDividerHeight(0);
			// The adapter gets null instead of providerMeta for these items.
			DetailAdapter adapter = new DetailAdapter(this, null);
			adapter.setData(metas);
			lv.setAdapter(adapter);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llContainer.addView(lv, params);
		}

	}

	/**
	 * Loads the description images in sequence, so they are added in list order; each completion
	 * adds one view and starts the next load. Example with three images: 0 is added and 1
	 * requested, 1 is added and 2 requested, 2 is last and gets no bottom margin plus a 10dp white
	 * spacer.
	 */
	class DetailListener extends SimpleImageLoadingListener {

		private int position;
		List<ImageStruct> imageStructs;
		/**
		 * Total image count, fixed when the listener is built, used to recognise the last
		 * position.
		 */
		int max;

		public DetailListener(int position, List<ImageStruct> imageStructs) {
			this.position = position;
			this.imageStructs = imageStructs;
			max = imageStructs.size();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The next image is requested only after a non-null bitmap, so a null bitmap ends the
			// sequence at that position.
			if (loadedImage != null) {
				int originalWidth = loadedImage.getWidth();
				int originalHeight = loadedImage.getHeight();
				ImageView imageView = inflateImageView(originalWidth,
						originalHeight);
				imageView.setImageBitmap(loadedImage);
				if ((position + 1) != max) {
					serviceDetailImgsRoot.addView(imageView);
					getImage(position + 1, imageStructs, imageStructs.get(
							position + 1).getImage());
				} else {
					((LinearLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = 0;
					serviceDetailImgsRoot.addView(imageView);
					View view2 = new View(getActivity());
					view2.setBackgroundColor(Color.WHITE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							DensityUtil.dp2px(getActivity(), 10));
					serviceDetailImgsRoot.addView(view2, layoutParams);
				}
			}
		}
	}

	/**
	 * 动态加载图片
	 * 
	 * @param originalWidth
	 *            图片原始宽度
	 * @param originalHeight
	 *            图片原始高度
	 * @return 图片控件
	 */
	private ImageView inflateImageView(int originalWidth, int originalHeight) {

		// 按屏幕宽度等比计算需要的高度
		float scale = DensityUtil.width / (float) originalWidth;
		// Keeps the aspect ratio relative to DensityUtil.width. Example: if that width is 1080 and
		// the bitmap is 720×1440, scale is 1.5 and the height is 2160.
		float needHight = originalHeight * scale;
		// The view width comes from the display metrics, while the height was scaled against
		// DensityUtil.width, so the two must agree for the ratio to hold.
		float needWidth = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics().widthPixels;

		// 设置高度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) needWidth, (int) needHight);
		// 设置底部margin
		params.bottomMargin = DensityUtil.dp2px(getActivity(), 10);

		ImageView imageShow = new ImageView(getActivity());
		imageShow.setLayoutParams(params);
		// CENTER_CROP fills the computed box and crops any remainder when the box ratio differs
		// from the bitmap's.
		imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageShow.setFocusable(false);
		return imageShow;
	}

	/**
	 * 服务范围时间，地址
	 * */
	private void setScope() {
		// km
		tvServiceScopekm.setText(ProductMeta.SERVICE_RADIUS_NO_LIMIT == product
				.getService_radius() ? getString(R.string.service_no_limit)
				: Float.toString(product.getService_radius()) + "km");

		// 时间
		if (StringUtils.isNotBlank(product.getService_time_from())
				&& StringUtils.isNotBlank(product.getService_time_to())) {
			// An unknown time type gives no prefix. Example: from "09:00" to "18:00" on work days
			// shows 工作日09:00-18:00, and with an unmatched type just 09:00-18:00.
			String serviceTimeDes = "";
			if (product.getService_time_type() == product.SERVICE_IN_WORK_DAY) {// 工作日
				serviceTimeDes = "工作日";
			} else if (product.getService_time_type() == product.SERVICE_IN_WEEKEND_DAY) {// 休息日
				serviceTimeDes = "休息日";
			} else if (product.getService_time_type() == product.SERVICE_IN_ALL_DAY) {// 每天
				serviceTimeDes = "每天";
			}

			String serviceTimeSpace = product.getService_time_from() + "-"
					+ product.getService_time_to();
			tvServiceScopeTime.setText(serviceTimeDes + serviceTimeSpace);
		}

		// 地址 距离
		location();
	}

	/**
	 * 位置信息
	 * */
	private void location() {
		// Uses the user's last known location and the first provider detail entry; without a
		// detail entry the distance label is hidden.
		final AMapLocation location = ZhiyueApplication.getApplication()
				.getZhiyueModel().getLocation();
		List<ProviderDetailMeta> detailMetas = providerMeta.getDetail();
		if (detailMetas != null && detailMetas.size() > 0) {
			ProviderDetailMeta providerDetailMeta = detailMetas.get(0);
			tvServiceScopeLocation.setText(providerDetailMeta
					.getLocation_where());

			final String longl = providerDetailMeta.getLocation_longitude();
			final String latl = providerDetailMeta.getLocation_latitude();

			// The distance is shown only when the user's location and both provider coordinates
			// are present; both strings must parse as decimal numbers.
			if (location == null || TextUtils.isEmpty(longl)
					|| TextUtils.isEmpty(latl)) {
				tvServiceScopeLocationValue.setVisibility(View.GONE);
				return;
			}
			float distance = AMapUtils.calculateLineDistance(
					new LatLng(Double.parseDouble(latl), Double
							.parseDouble(longl)),
					new LatLng(location.getLatitude(), location.getLongitude()));

			View locationView = findViewById(R.id.ll_asd_location);
			tvServiceScopeLocationValue.setText("相距" + getDistance(distance));

			// Coordinates travel to the click handler as view tags; setTag with a key needs a
			// resource id, so drawable ids serve as the two distinct keys.
			locationView.setTag(R.drawable.icon_article, longl);
			locationView.setTag(R.drawable.icon_ask, latl);
			locationView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String lng = (String) v.getTag(R.drawable.icon_article);
					String lat = (String) v.getTag(R.drawable.icon_ask);
					ServiceMapLocationActivity.start(getActivity(),
							providerMeta.getName(), Double.parseDouble(lng),
							Double.parseDouble(lat));
				}

			});
		} else {
			tvServiceScopeLocationValue.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns meters into a label: negative gives "0", under 1000 gives whole meters, up to 100 km
	 * gives one decimal, and anything further gives ">100km". Examples: 850.7 gives 850m, 2500
	 * gives 2.5km, 150000 gives >100km.
	 */
	private String getDistance(float s) {
		String distance = "0";
		if (!(s < 0)) {
			if (s / 1000 < 1) {
				distance = (int) s + "m";
			} else if (s / 1000 <= 100) {
				DecimalFormat df = new DecimalFormat("#.0");
				distance = df.format(s / 1000) + "km";
			} else {
				distance = ">100km";
			}
		}
		return distance;
	}

	/**
	 * Returns null for a null list and skips null entries, so the result can be shorter than the
	 * input.
	 */
	private List<ImageDraftImpl> toImageDraft(List<ImageInfo> images) {
		if (images == null) {
			return null;
		}
		List<ImageDraftImpl> imageDraftList = new ArrayList<ImageDraftImpl>(images.size());
		for (ImageInfo imageInfo : images) {
			if (imageInfo != null) {
				imageDraftList.add(new ImageDraftImpl(imageInfo));
			}
		}
		return imageDraftList;
	}

	/**
	 * 设置服务基本信息和服务商信息
	 * */
	private void setServiceAndOwnerInfo() {// 服务基本信息
		// The image pager is built only when product images exist; when there are none the pager
		// area gets no content here.
		if (product != null && product.getProduct_images() != null
				&& product.getProduct_images().size() > 0) {
			ViewPagerClazz<ImageStruct> viewPagerClazz = new ViewPagerClazz<ImageStruct>(
					(LinearLayout) serviceImgsRoot, this,
					product.getProduct_images()) {
				@Override
				public ImageView initItem(Context context, ViewGroup container,
						final int position,
						final List<ImageStruct> product_images) {

					// Each page is a screen-width square view; a tap rebuilds the full id list
					// from the product images and opens the viewer at the tapped position.
					ImageView imageView = new ImageView(context);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
							for (int i = 0; i < product.getProduct_images()
									.size(); i++) {
								ImageInfo imageInfo = new ImageInfo();
								imageInfo.setImageId(product
										.getProduct_images().get(i).getImage());
								imageInfoList.add(imageInfo);
							}

							List<ImageDraftImpl> imageDraftList = new ArrayList<ImageDraftImpl>();
							if (imageInfoList != null
									&& imageInfoList.size() > 0) {
								imageDraftList = toImageDraft(imageInfoList);
							}

							ImgViewerActivityFactory
									.start(ServiceDetailInfoActivity.this,
											imageDraftList,
											position,
											null,
											null,
											null,
											false,
											((ZhiyueApplication) getApplication())
													.getSystemManager()
													.getDisplayMetrics().widthPixels);
						}
					});
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					int width = container.getResources().getDisplayMetrics().widthPixels;
					container.addView(imageView, width, width);
					ImageLoaderZhiyue.getInstance().displayImageSize(imageView,
							product_images.get(position).getImage(), width,
							width);
					return imageView;
				}
			};
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The pager indicator sits at the bottom right, with a 30dp bottom margin converted to
			// pixels and a 10px right margin.
			params.bottomMargin = (int) (30 * getResources()
					.getDisplayMetrics().density);
			params.rightMargin = 10;
			viewPagerClazz.setNavLayoutParams(params);
			// The pager is handed the outer scroll container, presumably so it can coordinate
			// touch events with it.
			viewPagerClazz.getPager().setRequestEventView(
					(ViewGroup) findViewById(R.id.vsv_sd_container));
		}

		// 立即购买
		if (product.isSuspendedEx1()) {
			btnServiceBuyFake.setVisibility(View.VISIBLE);
			btnServiceBuy.setVisibility(View.GONE);
		} else {
			btnServiceBuyFake.setVisibility(View.GONE);
			btnServiceBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					User user = ZhiyueApplication.getApplication()
							.getZhiyueModel().getUser();
					// Buying requires a logged-in user with a bound phone; an unbound user goes to
					// phone binding and returns through onActivityResult with
					// REQUESTCODE_BIND_PHONE.
					if (user == null || user.isAnonymous()) {
						VipLoginActivity.start(getActivity(),
								TraceActionCommiterBuilder.RegEntryType.CALLSERVICEORDER,
								product.getProduct_id());
					} else {
						if (!user.isBinded()) {
							VipBindPhoneActivity.startForResult(getActivity(),
									REQUESTCODE_BIND_PHONE, null, "bind");
						} else {
							ServiceOrderConfirmActivity.start(getActivity(),
									product, providerMeta);
						}
					}
				}
			});
		}

		// 已售单数
		int saleCount = product.getTotal_sold();
		if (saleCount > 0) {
			tvServiceSaleCount.setText("已售" + saleCount + "单");
		} else {
			tvServiceSaleCount.setText("");
		}

		// 服务价格-sp
		String price = StringUtils.formatPrice(product.getPrice());
		// Branches on the formatted price string. Example: "0.00" shows 免费 without a unit; "12.50"
		// gets 24sp on "12" and 17sp on ".50"; any string containing "-" shows 面议 and hides the
		// buy button; other strings appear as they are.
		if ("0.00".equals(price)) {
			tvServicePrice.setText("免费");
			findViewById(R.id.text_service_price_unit).setVisibility(View.GONE);
		} else if (price.contains(".") && !price.contains("-")) {// 带小数的价格
			int index = price.indexOf(".");
			Spannable priceSpan = new SpannableString(price);
			int bigPriceSize = DensityUtil.sp2px(getActivity(), 24);// 整数部分大号数字
			int smallbigPriceSize = DensityUtil.sp2px(getActivity(), 17);// 小数部分小号数字
			priceSpan.setSpan(
					new AbsoluteSizeSpan(bigPriceSize),
					0,
					index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceSpan
					.setSpan(
							new AbsoluteSizeSpan(smallbigPriceSize),
							index,
							price.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvServicePrice.setText(priceSpan);
		} else if (price.contains("-")) {
			tvServicePrice.setText("面议");
			btnServiceBuy.setVisibility(View.INVISIBLE);
			findViewById(R.id.text_service_price_unit).setVisibility(View.GONE);
		} else {// 整数价
			tvServicePrice.setText(price);
		}

		// 分享
		btnServiceShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareTargetList == null) {
					shareTargetList = new ShareTargetList(getActivity());
				}
				// The share image is the first product image, else the first description image,
				// else none; this block is repeated in onClick for the top-left button.
				List<ImageInfo> candiateImages = null;
				if (product.getProduct_images() != null
						&& product.getProduct_images().size() > 0) {
					candiateImages = ShareInfo.buildSingleImageList(product
							.getProduct_images().get(0).getImage());
				} else if (product.getDescription_images() != null
						&& product.getDescription_images().size() > 0) {
					candiateImages = ShareInfo.buildSingleImageList(product
							.getDescription_images().get(0).getImage());
				}
				ShareInfo shareInfo = new ServiceShareInfo("",
						product.getTitle(), product.getProduct_id(), "",
						String.format(getString(R.string.share_desc),
								ZhiyueApplication.getApplication()
										.getBaseAppParams().appChName()), 0,
						product.getShare_url(), candiateImages, null,
						ZhiyueApplication.getApplication().getBaseAppParams()
								.appChName());
				CuttDialog.createShareToSNSDialog(ZhiyueApplication
						.getApplication(), getActivity(),
						getLayoutInflater(), "", 204, 20, 26, 20, 26, 0,
						shareTargetList.getArticleSahreList(), 5, 0, 0, 45, 3,
						20, 3, shareInfo, 0);
			}
		});

		// 服务标题-sp
		tvServiceTitle.setText(product.getTitle());

		// 服务简介
		tvServiceDes.setText(product.getDescription());

		// 服务部分简介
		tvServiceDesPart.setText(product.getDescription());

		// Both description views are measured at most the screen width with unbounded height; when
		// the full text measures taller than the part view, the part view and a "more" button are
		// shown, and the button swaps in the full text.
		int w = View.MeasureSpec.makeMeasureSpec(
				((ZhiyueApplication) getApplication()).getDisplayMetrics().widthPixels,
				View.MeasureSpec.AT_MOST);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvServiceDesPart.measure(w, h);
		int ellipsisHeight = tvServiceDesPart.getMeasuredHeight();
		tvServiceDes.measure(w, h);
		int height = tvServiceDes.getMeasuredHeight();

		if (height > ellipsisHeight) {
			tvServiceDesPart.setVisibility(View.VISIBLE);
			tvServiceDes.setVisibility(View.GONE);
			btnServiceDesMore.setVisibility(View.VISIBLE);
			btnServiceDesMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tvServiceDesPart.setVisibility(View.GONE);
					tvServiceDes.setVisibility(View.VISIBLE);
					btnServiceDesMore.setVisibility(View.GONE);
				}
			});
		} else {
			tvServiceDesPart.setVisibility(View.GONE);
			tvServiceDes.setVisibility(View.VISIBLE);
			btnServiceDesMore.setVisibility(View.GONE);
		}

		// 服务商头像
		String ownerAvatarUrl = providerMeta.getAvatar_image_url();
		if (StringUtils.isNotBlank(ownerAvatarUrl)) {
			ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(
					ownerAvatarUrl, serviceOwnerAvatar,
					ImageLoaderZhiyue.getUserAvatarImageOptions());
		} else {
			ImageLoaderZhiyue.getInstance().displayImage(
					"drawable://2130838007", serviceOwnerAvatar,
					ImageLoaderZhiyue.getUserAvatarImageOptions());
		}

		// 服务商名字
		tvServiceOwnername.setText(providerMeta.getName());
		// 服务商性别
		if (providerMeta.getSex() != null) {
			if (StringUtils.equals("1", providerMeta.getSex())) {
				tvServiceOwnername.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_man, 0);
			} else if (StringUtils.equals("2", providerMeta.getSex())) {
				tvServiceOwnername.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_woman, 0);
			}
		} else {
			tvServiceOwnername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
		}
		// 服务商级别
		tvUserLevel.setText(String.format(getString(R.string.level_text),
				providerMeta.getLevel()));
		// Tapping the avatar of one's own provider profile opens the VIP center; any other
		// provider opens that user's profile.
		serviceOwnerAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtils.equals(providerMeta.getApp_customer_id(),
						((ZhiyueApplication) getApplication())
								.getZhiyueModel().getUserId())) {
					VipCenterActivity
							.start(getActivity(), new VipCenterActivity.Meta(), 99);
				} else {
					UserInfoActivityFactory.start(ServiceDetailInfoActivity.this,
							providerMeta.getApp_customer_id(), false);
				}
			}
		});
	}

	/**
	 * 服务收藏
	 * 
	 * @param view
	 * */
	private void requestFaver(final View view) {
		// The selected state follows the server reply only: code 0 marks the product favorited,
		// and a missing reply or other code leaves it unselected.
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.productsDoFavor(productId, new Callback<ActionMessage>() {

					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception currentException,
							ActionMessage result, int newCount) {
						if (result == null || result.getCode() != 0) {
							view.setSelected(false);
						} else {
							view.setSelected(true);
						}
					}
				});
	}

	/**
	 * 服务取消收藏
	 * 
	 * @param view
	 * */
	private void requestUndoFaver(final View view) {
		// Reverses requestFaver: success clears the selection, while failure keeps the view
		// selected.
		new ServiceAccountAsync(ZhiyueApplication.getApplication())
				.productsUndoFavor(productId, new Callback<ActionMessage>() {

					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception currentException,
							ActionMessage result, int newCount) {
						if (result == null || result.getCode() != 0) {
							view.setSelected(true);
						} else {
							view.setSelected(false);
						}
					}
				});
	}

	/**
	 * Binds every view field the fillers use; it must run before any callback from the load chain
	 * fills the page.
	 */
	private void initView() {
		serviceImgsRoot = (ViewGroup) findViewById(R.id.images_root);
		serviceDelRoot = findViewById(R.id.images_root_shade);
		serviceNoneImgs = findViewById(R.id.images_none);
		serviceCommentRoot = findViewById(R.id.lay_service_comment);
		serviceDetailRoot = findViewById(R.id.lay_service_detail);
		serviceDetailImgsRoot = (LinearLayout) findViewById(R.id.lay_root_service_imgs);
		serviceOtherRoot = findViewById(R.id.lay_service_other);

		tvServicePrice = (TextView) findViewById(R.id.text_service_price);// 服务价格-sp
		tvServiceSaleCount = (TextView) findViewById(R.id.text_service_sale_count);// 已售单数-sp
		btnServiceCollect = (ImageView) findViewById(R.id.btn_service_collect);
		ivCollect = (ImageView) findViewById(R.id.iv_asd_collect);
		// The collect row and its icon share one handler, so tapping either toggles the favorite.
		findViewById(R.id.ll_asd_collect).setOnClickListener(this);

		ivCollect.setOnClickListener(this);
		btnServiceShare = (ImageView) findViewById(R.id.btn_service_share);

		serviceOwnerAvatar = (ImageView) findViewById(R.id.service_owner_avatar);
		tvServiceOwnername = (TextView) findViewById(R.id.service_owner_name);
		tvUserLevel = (TextView) findViewById(R.id.tv_asd_service_user_level);// 服务商等级
		tvAge = (TextView) findViewById(R.id.service_owner_age);

		tvServiceTitle = (TextView) findViewById(R.id.text_service_title);// 服务标题-sp
		tvServiceDes = (TextView) findViewById(R.id.text_service_des);
		tvServiceDesPart = (TextView) findViewById(R.id.text_service_des_part);
		btnServiceDesMore = (TextView) findViewById(R.id.btn_service_des_more);

		tvServiceScopekm = (TextView) findViewById(R.id.service_scope_km);// 服务范围-km
		tvServiceScopeTime = (TextView) findViewById(R.id.service_scope_time);
		tvServiceScopeLocation = (TextView) findViewById(R.id.service_scope_location);
		tvServiceScopeLocationValue = (TextView) findViewById(R.id.tv_asd_location_value);

		tvServiceCommentCount = (TextView) findViewById(R.id.service_comment_num);// 评论与回复-sp
		serviceCommenterAvatar = (ImageView) findViewById(R.id.service_comment_avatar);
		tvServiceCommenterName = (TextView) findViewById(R.id.service_commenter_name);
		tvServiceCommenterText = (TextView) findViewById(R.id.service_commenter_text);

		btnServiceCallOwner = findViewById(R.id.btn_call_service_owner);// 联系服务商
		btnServiceBuy = findViewById(R.id.btn_buy);// -sp

		btnServiceBuyFake = findViewById(R.id.btn_buy_fake);
		btnGroupLay = findViewById(R.id.btn_group_lay);
		viewTel = findViewById(R.id.tv_asd_tel);

	}

	ViewGroup serviceImgsRoot;// 服务图片们
	View serviceDelRoot;
	View serviceNoneImgs;// 服务图片控件

	TextView tvServicePrice;// 服务价格
	TextView tvServiceSaleCount;// 已售单数
	ImageView btnServiceCollect;// 收藏
	ImageView btnServiceShare;// 分享

	ImageView serviceOwnerAvatar;// 服务商头像
	TextView tvServiceOwnername;// 服务商名字
	TextView tvAge;// 服务商年龄

	TextView tvServiceTitle;// 服务标题
	TextView tvServiceDes;// 服务简介
	TextView tvServiceDesPart;// 服务部分简介
	TextView btnServiceDesMore;// 服务简介more按钮

	TextView tvServiceScopekm;// 服务范围-km
	TextView tvServiceScopeTime;// 服务范围-时间
	TextView tvServiceScopeLocation;// 服务范围-地址
	TextView tvServiceScopeLocationValue;// 服务范围-距离

	View serviceCommentRoot;// 评论模块
	TextView tvServiceCommentCount;// 评论数量
	ImageView serviceCommenterAvatar;// 评论人头像
	TextView tvServiceCommenterName;// 评论人名字
	TextView tvServiceCommenterText;// 评论人评论
	TextView tvUserLevel;

	View serviceDetailRoot;// 服务商详情控件组
	LinearLayout serviceDetailImgsRoot;// 服务详情图片

	View serviceOtherRoot;// 更多服务
	View serviceOwnerInfoRoot;// 服务商信息

	View btnServiceCallOwner;// 联系服务商
	View btnServiceBuy;// 立即购买
	View btnGroupLay;

	ProviderMeta providerMeta;
	ProductMeta product;

	private ProductScrollController scrollController;
	String productId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Share path for the top-left button that initServiceData turns into a share icon; it
			// builds the same share info as the share button.
			case R.id.ib_asd_close :
				if (shareTargetList == null) {
					shareTargetList = new ShareTargetList(getActivity());
				}
				List<ImageInfo> candiateImages = null;
				if (product.getProduct_images() != null
						&& product.getProduct_images().size() > 0) {
					candiateImages = ShareInfo.buildSingleImageList(product
							.getProduct_images().get(0).getImage());
				} else if (product.getDescription_images() != null
						&& product.getDescription_images().size() > 0) {
					candiateImages = ShareInfo.buildSingleImageList(product
							.getDescription_images().get(0).getImage());
				}
				ShareInfo shareInfo = new ServiceShareInfo("",
						product.getTitle(), product.getProduct_id(), "",
						String.format(getString(R.string.share_desc),
								ZhiyueApplication.getApplication()
										.getBaseAppParams().appChName()), 0,
						product.getShare_url(), candiateImages, null,
						ZhiyueApplication.getApplication().getBaseAppParams()
								.appChName());
				CuttDialog.createShareToSNSDialog(ZhiyueApplication
						.getApplication(), getActivity(),
						getLayoutInflater(), "", 204, 20, 26, 20, 26, 0,
						shareTargetList.getArticleSahreList(), 5, 0, 0, 45, 3,
						20, 3, shareInfo, 0);
				break;
			case R.id.ll_asd_collect :
			case R.id.iv_asd_collect :
				User user = ZhiyueApplication.getApplication()
						.getZhiyueModel().getUser();
				// Favoriting requires login; otherwise the current selected state of ivCollect
				// picks favor or undo.
				if (user == null || user.isAnonymous()) {
					CuttDialog.createConfirmDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getActivity().getString(R.string.ask_login),
							getActivity().getString(R.string.action_ask_login),
							getActivity().getString(R.string.btn_login),
							true, new ConfirmCallback() {
								@Override
								public void onClick(View view) {
									VipLoginActivity.start(getActivity());
								}
							});
				} else {
					if (!ivCollect.isSelected()) {
						requestFaver(ivCollect);
					} else {
						requestUndoFaver(ivCollect);
					}
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Removes this page from the static stack on every finish, including when controllActivity
	 * finishes the oldest page.
	 */
	@Override
	public void finish() {
		super.finish();
		if (serviceList != null) {
			serviceList.remove(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 腾讯分享回调
		if (requestCode == 10103 || requestCode == 10104) {
			// A canceled share shows an interrupted notice; any other result is passed to the
			// Tencent SDK.
			if (resultCode == Activity.RESULT_CANCELED) {
				notice(getString(R.string.text_share_break_off));
			} else {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						null);
			}
		} else if (requestCode == REQUESTCODE_BIND_PHONE) {
			// After phone binding succeeds, the purchase continues straight to order confirmation;
			// a canceled bind does nothing.
			if (resultCode == Activity.RESULT_OK) {
				ServiceOrderConfirmActivity.start(getActivity(), product,
						providerMeta);
			}
		}

	}
}
