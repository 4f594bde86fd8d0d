/*
 * Lists the products of one order and lets the customer open a review screen for each. The product
 * list and order id arrive through the start intent. Reviews for the order are fetched
 * asynchronously and indexed by product id, and each row's label shows whether that product has a
 * review. Tapping a row opens ProductCommentCustomerActivity with the product and its review, if
 * any. When that screen returns RESULT_OK, this one sets RESULT_OK as its own result and fetches
 * the reviews again.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单中的商品列表, 逐个评价。评价过商品后以RESULT_OK返回。
 */
public class OrderProductCommentListActivity extends FrameActivity {

	/**
	 * Intent extra keys used by start and onCreate, and the request code for each product's review
	 * screen.
	 */
	static final String PRODUCTS = "PRODUCTS";
	static final String ORDER_ID = "ORDER_ID";
	static final int REQUEST_REVIEW = 1;

	String orderId;
	List<OrderProductCountMeta> products;
	Map<String, ProductReviewMeta> reviews = new HashMap<String, ProductReviewMeta>();
	GenericListController<OrderProductCountMeta> listController;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void start(Activity activity, List<OrderProductCountMeta> products, String orderId, int requestCode) {
		Intent intent = new Intent(activity, OrderProductCommentListActivity.class);
		// The list travels as a Serializable extra, so the caller's list and its elements must be
		// serializable; onCreate casts it back unchecked.
		intent.putExtra(PRODUCTS, (Serializable) products);
		intent.putExtra(ORDER_ID, orderId);
		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		setHeaderTitle(R.string.review_title);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		orderId = getIntent().getStringExtra(ORDER_ID);
		products = (List<OrderProductCountMeta>) getIntent().getSerializableExtra(PRODUCTS);
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();

		ListView listView = (ListView) findViewById(R.id.simple_list);
		listController = new GenericListController<OrderProductCountMeta>(getActivity(), R.layout.list_item, null,
				null, listView, new SimpleSetViewCallBack<OrderProductCountMeta>() {
					@Override
					public void setData(View view, final OrderProductCountMeta product) {
						((TextView) view.findViewById(R.id.item_title)).setText(product.getName());
						((TextView) view.findViewById(R.id.item_desc)).setText(product.getPrice() + "元 ×"
								+ product.getNum());
						// Looked up on every bind, so once loadReviews refills the map and
						// notifies the adapter, each row shows either the go-to-review label or
						// the reviewed label.
						final ProductReviewMeta review = reviews.get(product.getId());
						((TextView) view.findViewById(R.id.item_extra)).setText(review == null
								? R.string.product_commnet_goto : R.string.product_comment_done_text);
						ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
						if (StringUtils.isNotBlank(product.getImage())) {
							imageView.setVisibility(View.VISIBLE);
							imageFetcher.loadImage(product.getImage(), imageView);
						} else {
							imageView.setVisibility(View.GONE);
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The review found at bind time is passed along, so a reviewed
								// product opens the read-only display and an unreviewed one opens
								// the form.
								ProductCommentCustomerActivity.start(getActivity(), product, review, orderId,
										REQUEST_REVIEW);
							}
						});
					}
				});
		// Rows appear at once with every product unreviewed; loadReviews fills in the labels
		// later.
		listController.setData(products);
		loadReviews();
	}

	private void loadReviews() {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getReviews(orderId, true, null,
				false, new OrderAsyncTask.ProductReviewListCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, ProductReviewMetas result, int count, boolean hasMore) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						if (e != null) {
							Notice.noticeException(getActivity(), e);
							return;
						}
						// The map is cleared only after a successful fetch, so an error keeps the
						// previous labels. If two reviews share a product id, the later one in the
						// list wins.
						reviews.clear();
						if (result != null && result.getItems() != null) {
							for (ProductReviewMeta review : result.getItems()) {
								reviews.put(review.getProductId(), review);
							}
						}
						listController.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful review makes this screen report RESULT_OK as well; other results change
		// nothing.
		if (requestCode == REQUEST_REVIEW && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			loadReviews();
		}
	}
}
