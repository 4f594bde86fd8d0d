/*
 * Shows all reviews of one product in a paged list, for the product id passed as an intent extra.
 * onCreate builds the async loader, an image fetcher and a load-more list controller. Both of the
 * controller's load callbacks go through load. load asks for a first page or continues from the
 * last result kept in current. Its handler then fills the list, shows the empty text, or reports
 * the error and drops the footer.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.util.List;

/**
 * 一个商品的全部评价, 分页加载。
 */
public class ProductCommentListActivity extends FrameActivity {

	static final String PRODUCT_ID = "PRODUCT_ID";

	String productId;
	OrderAsyncTask orderAsyncTask;
	GenericLoadMoreListController<ProductReviewMeta> listController;
	ProductReviewMetas current;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Opened for a result, so the caller's onActivityResult receives requestCode when this screen
	 * closes.
	 */
	public static void start(Activity activity, String productId, int requestCode) {
		Intent intent = new Intent(activity, ProductCommentListActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setHeaderTitle(R.string.product_review_title);
		// The shared list layout has an OK button, and this read-only screen hides it.
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		productId = getIntent().getStringExtra(PRODUCT_ID);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		orderAsyncTask = new OrderAsyncTask(application.getZhiyueModel());
		imageFetcher = application.createScopedImageFetcher();

		// Both load callbacks ignore their arguments and only choose between a first page and a
		// following page.
		listController = new GenericLoadMoreListController<ProductReviewMeta>(getActivity(),
				R.layout.product_comment_list_item, (LoadMoreListView) findViewById(R.id.load_more_list), null,
				new SimpleSetViewCallBack<ProductReviewMeta>() {
					@Override
					public void setData(View view, ProductReviewMeta meta) {
						// A new holder is built on every bind and is not kept here.
						new ProductCommentViewHolder(view, getActivity()).setItemView(meta, imageFetcher, getActivity());
					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean force) {
						load(true);
					}

					@Override
					public void loadMore(List<Object> datas) {
						load(false);
					}
				});
	}

	private void load(final boolean isNew) {
		// A first page sends null as the previous result so the request starts over. A following
		// page passes current so the request continues after it.
		orderAsyncTask.getReviews(productId, isNew, isNew ? null : current, true,
				new OrderAsyncTask.ProductReviewListCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, ProductReviewMetas result, int count, boolean hasMore) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// The progress indicator and the controller's loading state are cleared
						// before branching, so every outcome clears them.
						listController.destoryLoading();
						if (e != null) {
							Notice.noticeException(getActivity(), e);
							// After an error the footer stops offering more pages. Rows already
							// shown are not touched.
							listController.resetFooter(false);
							return;
						}
						// current is replaced even when the page is empty, and the next loadMore
						// continues from it.
						current = result;
						List<ProductReviewMeta> items = result == null ? null : result.getItems();
						// An empty page clears the whole list, including rows from earlier pages,
						// and shows the no-reviews text instead.
						if (items == null || items.isEmpty()) {
							listController.clear();
							listController.setNoData(getString(R.string.product_review_none));
							return;
						}
						listController.setData(items);
						// The server's hasMore flag decides whether the footer offers another
						// page.
						listController.resetFooter(hasMore);
					}
				});
	}
}
