/*
 * Shows the review status of each product in one order, as a list of rows. start() passes the
 * order id and the order's product list as intent extras. onCreate reads the order id and asks
 * OrderAsyncTask for that order's reviews. GetReviewsCallback then either shows an error notice or
 * calls initData. initData pairs each product with its review by product id and calls
 * insertProduct, which inflates one row per product into valuation_list. Thumbnails load through a
 * scoped image fetcher created per call, and onDestroy passes the row container to ImageWorker for
 * recycling.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductExtMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCommentShopActivity extends FrameActivity
{

	/**
	 * Intent extra key for the order id, shared by start() and onCreate.
	 */
	final static String OrderId = "OrderId";

	/**
	 * Intent extra key for the product list, written by start() and read back in initData.
	 */
	final static String ProductCountMetaList = "ProductCountMetaList";

	/**
	 * Set again by every row that has a product image, so after initData it holds the id of the
	 * last such row.
	 */
	String imageId;

	OrderProductMeta item;

	/**
	 * The list is cast to Serializable, so the runtime list must implement it (an ArrayList does),
	 * or the cast throws before the activity starts; the result comes back to the caller under
	 * requestCode.
	 */
	public static void start(Activity context, String orderId,
			List<OrderProductCountMeta> orderProductCountMetaList, int requestCode)
	{
		Intent intent = new Intent(context, ProductCommentShopActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(ProductCountMetaList, (Serializable) orderProductCountMetaList);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, which would otherwise find
		// nothing.
		setContentView(R.layout.product_shop_comment_details);

		super.initSlidingMenu();
		// TOUCHMODE_MARGIN: above the content, only a swipe from the edge opens the sliding menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.product_comment_details_title);
		String orderId = getIntent().getStringExtra(OrderId);

		// With a missing or blank order id no request is made, so the page shows only its title
		// and no product rows.
		if (!StringUtils.isBlank(orderId))
		{
			OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
			// The reply arrives in GetReviewsCallback, which hides the header progress and hands
			// the reviews to initData.
			task.getReviews(orderId, true, null, false, new GetReviewsCallback());
		}

	}

	/**
	 * 初始话数据
	 *
	 * @param metas
	 */
	private void initData(ProductReviewMetas metas)
	{
		// Read back from the extra written by start(); if the extra is absent this is null and no
		// rows are drawn.
		List<OrderProductCountMeta> orderProductCountMetaList = (List<OrderProductCountMeta>) getIntent().getSerializableExtra(ProductCountMetaList);

		// 如果商品列表不为空的话
		if (orderProductCountMetaList != null)
		{

			// 商品id为键，countMeta对象为值的哈希表
			Map<String, Object> countList = new HashMap<String, Object>();
			// 商品id为键，reviewMeta对象为值的哈希表
			Map<String, Object> reviewList = new HashMap<String, Object>();

			List<ProductExtMeta> productExtMetaList = new ArrayList<ProductExtMeta>();

			// Product ids are keys, so with duplicate ids the later entry wins, and every row with
			// that id is built from the last entry.
			for (OrderProductCountMeta productCountMeta : orderProductCountMetaList)
			{
				countList.put(productCountMeta.getId(), productCountMeta);
			}

			List<ProductReviewMeta> metaList = metas.getItems();

			// With no reviews the map is dropped to null, and the loop at 138 gives every product
			// a null review, which shows as the "no review" text.
			if (metaList.size() > 0)
			{
				for (ProductReviewMeta productReviewMeta : metaList)
				{
					reviewList.put(productReviewMeta.getProductId(), productReviewMeta);
				}
			}
			else
			{
				reviewList = null;
			}

			for (OrderProductCountMeta productCountMeta : orderProductCountMetaList)
			{
				ProductExtMeta productExtMeta = new ProductExtMeta();

				productExtMeta.setOrderProductCountMeta(((OrderProductCountMeta) countList.get(productCountMeta.getId())));

				productExtMeta.setProductId(productCountMeta.getId());

				productExtMetaList.add(productExtMeta);
			}

			if (reviewList == null)
			{
				for (ProductExtMeta productExtMeta : productExtMetaList)
				{
					productExtMeta.setProductReviewMeta(null);
				}
			}
			else
			{
				// Each product gets the review whose product id matches, or null if none matches;
				// reviews for products not in the intent list are never shown.
				for (ProductExtMeta productExtMeta : productExtMetaList)
				{
					productExtMeta.setProductReviewMeta((ProductReviewMeta) reviewList.get(productExtMeta.getProductId()));
				}
			}
			// Rows are appended in the order of the intent's product list.
			for (ProductExtMeta productExtMeta : productExtMetaList)
			{
				insertProduct(productExtMeta);
			}
		}

	}

	/***
	 * 初始化布局
	 * 
	 * @param productExtMeta
	 */

	private void insertProduct(ProductExtMeta productExtMeta)
	{

		OrderProductCountMeta orderProductCountMeta = productExtMeta.getOrderProductCountMeta();
		ProductReviewMeta reviewMeta = productExtMeta.getProductReviewMeta();

		// Inflated with no parent, so the layout params are set explicitly below before the row is
		// added.
		View view = getLayoutInflater().inflate(R.layout.product_shop_comment_item, null);

		((TextView) view.findViewById(R.id.order_commodity_name)).setText(orderProductCountMeta.getName());
		((TextView) view.findViewById(R.id.order_commodity_price)).setText(orderProductCountMeta.getPrice() + "元");
		((TextView) view.findViewById(R.id.order_commodity_count)).setText("×" + Integer.valueOf(orderProductCountMeta.getNum()).toString());

		// A null review shows the "no review" text and hides the whole review body.
		if (reviewMeta == null)
		{
			((TextView) view.findViewById(R.id.status_comment_text)).setText(R.string.product_comment_none_text);
			view.findViewById(R.id.review_body).setVisibility(View.GONE);

		}
		else
		{

			// Status "0" shows the reviewed text; any other status shows the removed text, and the
			// body stays visible in both cases.
			if (StringUtils.equals(reviewMeta.getStatus(), "0"))
			{
				((TextView) view.findViewById(R.id.status_comment_text)).setText(R.string.product_comment_done_text);
				view.findViewById(R.id.review_body).setVisibility(View.VISIBLE);

			}
			else
			{
				((TextView) view.findViewById(R.id.status_comment_text)).setText(R.string.product_comment_remove);
				view.findViewById(R.id.review_body).setVisibility(View.VISIBLE);
			}
			((TextView) view.findViewById(R.id.comment_date)).setText(DateUtils.format(reviewMeta.getCreateTime()));

			((RatingBar) view.findViewById(R.id.product_comment_score)).setRating(reviewMeta.getRating());
			// Blank review text hides only the text view; the images and the whole content block
			// are handled separately below.
			if (StringUtils.isBlank(reviewMeta.getReview()))
			{
				((TextView) view.findViewById(R.id.comment_text)).setVisibility(View.GONE);
			}
			else
			{
				((TextView) view.findViewById(R.id.comment_text)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.comment_text)).setText(reviewMeta.getReview());
			}
			if (reviewMeta.getImages() == null || reviewMeta.getImages().size() <= 0)
			{
				view.findViewById(R.id.comment_pic).setVisibility(View.GONE);
			}
			else
			{
				view.findViewById(R.id.comment_pic).setVisibility(View.VISIBLE);
				initShopPics(reviewMeta.getImages(), view);
			}

			// 没有图片也没有文字时隐藏评价内容
			if ((reviewMeta.getImages() == null || reviewMeta.getImages().size() == 0) && StringUtils.isBlank(reviewMeta.getReview()))
			{
				view.findViewById(R.id.comment_content).setVisibility(View.GONE);
			}
		}
		// 50 dp in pixels, used as both the width and the height of the thumbnail; e.g. density
		// 2.0 gives 100 px.
		int needWidth = (int) (50 * ((ZhiyueApplication) getApplication()).getDisplayMetrics().density);

		// The check is on getImage(), but when it is not blank the first entry of getImages() is
		// used as the thumbnail id.
		if (StringUtils.isBlank(orderProductCountMeta.getImage()))
		{
			// 显示无图
			view.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
		}
		else
		{
			imageId = orderProductCountMeta.getImages()[0];
			initImageView(((ImageView) view.findViewById(R.id.img_order_commodity_item)), imageId, needWidth, needWidth);
		}

		// Full width, with a 10 dp bottom margin between rows; e.g. at density 1.5 that is 15 px.
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.setMargins(0, 0, 0, dipToPixels(10));
		view.setLayoutParams(layParams);

		((LinearLayout) findViewById(R.id.valuation_list)).addView(view);

	}

	/**
	 * Inner class, so it can reach the activity's views and initData; it shows the header progress
	 * on begin and hides it on completion.
	 */
	class GetReviewsCallback implements OrderAsyncTask.ProductReviewListCallback
	{

		@Override
		public void onBegin()
		{
			ProductCommentShopActivity.this.findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception error, ProductReviewMetas result, int newCount, boolean hasMore)
		{

			ProductCommentShopActivity.this.findViewById(R.id.header_progress).setVisibility(View.GONE);
			// A null result without an error gives the failure text followed by ":" and an empty
			// message.
			if ((error != null) || (result == null))
			{
				Notice.notice(getActivity(), getString(R.string.product_alert_get_message_faile) + ":" + ((error != null) ? error.getMessage() : ""));
			}
			else
			{
				initData(result);
			}
		}
	}

	/*
	 * 初始商品缩略图的方法
	 */
	private void initImageView(ImageView imageView, String imagId, int needWidth, int needHeight)
	{
		// A blank id loads nothing, so the ImageView keeps whatever its layout gives it.
		if (!StringUtils.isBlank(imagId))
		{
			// The requested pixel size is part of the generated URL, so the server is asked for a
			// thumbnail of that size.
			String url = ZhiyueUrl.genImageUrl0(imagId, needWidth, needHeight);
			final ZhiyueScopedImageFetcher fetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
			// The callback does nothing, so no row state changes when the bitmap arrives.
			fetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback()
			{
				@Override
				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap)
				{

				}
			});
		}
	}

	/**
	 * applyDimension multiplies by the display density and the result is truncated; e.g. 10 dp at
	 * density 2.625 gives 26.25, returned as 26.
	 */
	private int dipToPixels(int dip)
	{
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return (int) px;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		View view = findViewById(R.id.valuation_list);
		// Passes the container of every inflated row to ImageWorker so the row images are handled
		// together after the activity is destroyed.
		ImageWorker.recycleImageViewChilds(view);

	}

	// 显示评价中的图片方法
	private void initShopPics(List<ImageInfo> pics, View view)
	{
		// The caller has already checked for images, so this guard only matters for other callers.
		if (pics == null || pics.size() == 0)
		{
			view.findViewById(R.id.comment_pic).setVisibility(View.GONE);
			return;
		}
		view.findViewById(R.id.comment_pic).setVisibility(View.VISIBLE);
		// Eight image slots in the row layout; the loop below indexes this array by image
		// position, so a review must carry no more than eight images.
		int[] picIds = new int[] { R.id.comment_pics_inc1, R.id.comment_pics_inc2, R.id.comment_pics_inc3, R.id.comment_pics_inc4, R.id.comment_pics_inc5, R.id.comment_pics_inc6,
				R.id.comment_pics_inc7, R.id.comment_pics_inc8, };

		List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
		for (ImageInfo imageInfo : pics)
		{
			// Each ImageInfo is wrapped as an ImageDraftImpl so the same list can feed both the
			// thumbnails and PagerImagesDialog.
			ImageDraftImpl imageDraft = new ImageDraftImpl(imageInfo);
			images.add(imageDraft);
		}

		for (int i = 0; i < images.size(); i++)
		{
			int picId = picIds[i];

			final ImageDraftImpl imageDraft = images.get(i);
			showImage(view.findViewById(picId), i, imageDraft, images);
		}

	}

	/**
	 * Makes one slot visible, makes a tap open the full image list in PagerImagesDialog starting
	 * at this slot's index, and loads its 50 dp thumbnail.
	 */
	private void showImage(final View viewRoot, final int index, final ImageDraftImpl imageDraft, final List<ImageDraftImpl> pics)
	{
		final ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		int picHeight = (int) (50 * ((ZhiyueApplication) getApplication()).getDisplayMetrics().density);

		// 显示imageslayout
		viewRoot.setVisibility(View.VISIBLE);

		viewRoot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				NBSEventTraceEngine.onClickEventEnter(view, this);
				PagerImagesDialog.createDialog(getActivity(), getActivity().getLayoutInflater(), pics, index, null);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		ImageView imageView = (ImageView) viewRoot.findViewById(R.id.shop_pics1);

		// Local drafts load from a file path and others from the network; in both cases the slot's
		// progress bar is hidden only when a bitmap arrives, so it stays visible if loading fails.
		if (imageDraft.isLocal())
		{
			// set local image, maybe text. display process view
			imageFetcher.loadLocalImage(imageDraft.getPath(), picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback()
			{
				@Override
				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap)
				{

					if (bitmap != null)
					{
						// hide progress view
						viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					}
				}
			});
		}
		else
		{
			// set image url, maybe text, display progress view
			imageFetcher.loadImage(imageDraft.getPath(), picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback()
			{
				@Override
				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap)
				{
					// 图片加载完成，隐藏progressbar
					if (bitmap != null)
					{
						// hide progress view
						viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					}
				}
			});
		}

	}
}
