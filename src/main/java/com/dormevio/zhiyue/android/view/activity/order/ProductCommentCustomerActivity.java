/*
 * Lets a customer rate and review one product of an order, or view the review they already wrote.
 * start passes the product as a Serializable extra and any review as JSON text. When onCreate can
 * parse a review, it switches to a read-only display and skips all editing setup. Otherwise it
 * wires the picture picker and the publish button: picked pictures go into the images list with
 * removable thumbnails, and submit sends the product id, order id, text, pictures and star score
 * through addReview, finishing with RESULT_OK when the reply code is 0.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾客评价订单中的一件商品: 打分、写评价、附图片后发表, 成功时以RESULT_OK返回。
 * 已经评价过时显示自己的评价。
 */
public class ProductCommentCustomerActivity extends FrameActivity {

	/**
	 * Intent extra keys written by start and read in onCreate.
	 */
	static final String PRODUCT = "PRODUCT";
	static final String REVIEW = "REVIEW";
	static final String ORDER_ID = "ORDER_ID";

	/**
	 * Request codes for the camera and gallery flows; onActivityResult handles only these two.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	/**
	 * At most eight pictures per review. Both the add button and onActivityResult enforce this
	 * limit.
	 */
	static final int MAX_IMAGES = 8;

	OrderProductCountMeta product;
	String orderId;
	ArrayList<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
	PictureDialogController pictureDialogController;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Raised in onBegin and lowered in handle, so submit ignores taps while a review is being
	 * sent.
	 */
	boolean commiting = false;

	public static void start(Activity activity, OrderProductCountMeta product, ProductReviewMeta review,
			String orderId, int requestCode) {
		Intent intent = new Intent(activity, ProductCommentCustomerActivity.class);
		intent.putExtra(PRODUCT, product);
		if (review != null) {
			// If the review cannot be written as JSON, the extra is left out and the screen opens
			// as an empty form instead of showing the review.
			try {
				intent.putExtra(REVIEW, JsonWriter.writeValue(review));
			} catch (Exception e) {
			}
		}
		intent.putExtra(ORDER_ID, orderId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_review_edit);

		product = (OrderProductCountMeta) getIntent().getSerializableExtra(PRODUCT);
		orderId = getIntent().getStringExtra(ORDER_ID);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();

		if (product != null) {
			((TextView) findViewById(R.id.review_product_name)).setText(product.getName());
		}

		ProductReviewMeta review = null;
		String reviewJson = getIntent().getStringExtra(REVIEW);
		if (StringUtils.isNotBlank(reviewJson)) {
			// A parse failure likewise leaves review null and falls through to the editable form.
			try {
				review = JsonParser.getValueEx(reviewJson, ProductReviewMeta.class);
			} catch (Exception e) {
			}
		}
		if (review != null) {
			showReview(review);
			// Returning here skips all editing setup, so in display mode the picture controller
			// and the OK listener are never created.
			return;
		}

		setHeaderTitle(R.string.review_title);
		pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		final PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(getActivity(),
				pictureDialogController);
		findViewById(R.id.review_add_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (images.size() >= MAX_IMAGES) {
					notice(String.format(getString(R.string.product_images_full), MAX_IMAGES));
					return;
				}
				pictureDialogBuilder.show(false, MAX_IMAGES - images.size(), new ArrayList<ImageDraftImpl>(0));
			}
		});
		((TextView) findViewById(R.id.btn_ok)).setText(R.string.review_publish);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 已有的评价只显示不修改
	 */
	private void showReview(ProductReviewMeta review) {
		setHeaderTitle(R.string.review_show_title);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);
		findViewById(R.id.review_add_image).setVisibility(View.GONE);
		TextView status = (TextView) findViewById(R.id.review_status);
		// A status of "0" shows the reviewed text; any other status shows the removed text.
		status.setText(StringUtils.equals(review.getStatus(), "0") ? R.string.product_comment_done_text
				: R.string.product_comment_remove);
		status.setVisibility(View.VISIBLE);
		RatingBar rating = (RatingBar) findViewById(R.id.review_rating);
		// The rating bar becomes an indicator and the text field is disabled below, so neither can
		// be changed.
		rating.setRating(review.getRating());
		rating.setIsIndicator(true);
		EditText text = (EditText) findViewById(R.id.review_text);
		text.setText(review.getReview());
		text.setEnabled(false);
		if (review.getImages() != null) {
			for (ImageInfo image : review.getImages()) {
				// Review pictures are shown without remove handlers and are not added to images.
				addImageView(new ImageDraftImpl(image), false);
			}
		}
	}

	private void addImageView(final ImageDraftImpl image, boolean removable) {
		final LinearLayout container = (LinearLayout) findViewById(R.id.review_images);
		final ImageView imageView = new ImageView(getActivity());
		// Thumbnails are 64 dp square; at density 3.0 that is 192 px, with a 24 px right margin.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView);
		if (image.isLocal()) {
			imageFetcher.loadLocalImage(image.getPath(), size, size, imageView, new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					if (bitmap == null) {
						notice(R.string.select_image_fail);
					}
				}
			});
		} else {
			imageFetcher.loadImage(image.getPath(), imageView);
		}
		// Only thumbnails of newly picked pictures can be removed. One tap removes the draft and
		// its view at once, with no confirmation.
		if (removable) {
			// 点击去掉这张图片
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					images.remove(image);
					container.removeView(imageView);
				}
			});
		}
	}

	private void submit() {
		// Ignored while a request is running or when no product came with the intent.
		if (commiting || product == null) {
			return;
		}
		// The rating is truncated to a whole number; e.g. 3.5 stars sends 3, and anything under
		// one star, including 0.5, is rejected.
		int score = (int) ((RatingBar) findViewById(R.id.review_rating)).getRating();
		if (score <= 0) {
			notice(R.string.review_rating_empty);
			return;
		}
		// An empty review text is allowed; only the score is required.
		String text = ((EditText) findViewById(R.id.review_text)).getText().toString().trim();
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).addReview(product.getId(),
				orderId, text, images, score, new GenericAsyncTask.Callback<ActionMessage>() {
					@Override
					public void onBegin() {
						commiting = true;
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, ActionMessage result, int count) {
						commiting = false;
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						if (e != null) {
							Notice.noticeException(getActivity(), e);
						} else if (result == null || result.getCode() != 0) {
							notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
									: getString(R.string.action_fail));
						} else {
							notice(R.string.review_success);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only successful camera or gallery results; a successful result with no usable
		// picture shows the failure notice.
		if ((requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) && resultCode == Activity.RESULT_OK) {
			List<ImageDraftImpl> picked = pictureDialogController.onActivityResult(requestCode, resultCode, data);
			if (picked == null || picked.isEmpty()) {
				notice(R.string.select_image_fail);
				return;
			}
			for (ImageDraftImpl image : picked) {
				if (image != null && images.size() < MAX_IMAGES) {
					// The caller adds the draft to images here, because addImageView only builds
					// the thumbnail; display mode reuses addImageView without touching the list.
					images.add(image);
					addImageView(image, true);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps held by the thumbnails in the review pictures row.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.review_images));
	}
}
