/*
 * Lists the group-buy products of one shop in a paged list and lets the owner start a new one.
 * onCreate keeps the shop's display values in the launching intent and passes them on when the add
 * button opens the product editor. It builds a load-more list controller: the row binder fills
 * title, time range, price and first image, and both load callbacks go through load. load asks for
 * one page of group products and tells the controller whether more pages remain. A new group
 * product reported back through onActivityResult reloads the list and marks this screen's result
 * as RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.util.List;

/**
 * 店铺的团购商品列表: 点击查看团购商品, 右上角发起新的团购。有新团购时以RESULT_OK返回。
 */
public class OrderGroupListActivity extends FrameActivity {

	static final String ITEM_ID = "ITEM_ID";
	static final String SHOP_IMAGE_ID = "SHOP_IMAGE_ID";
	static final String SHOP_NAME = "SHOP_NAME";
	static final String SHOP_SALES_VOLUME = "SHOP_SALES_VOLUME";
	static final String SHOP_SCORE = "SHOP_SCORE";
	static final String CAN_PAY = "CAN_PAY";
	static final String CAN_CASH = "CAN_CASH";

	/**
	 * Request code for the product editor; only its RESULT_OK triggers the reload in
	 * onActivityResult.
	 */
	static final int REQUEST_ADD_GROUP = 1;
	/** 商品类型: 团购 */
	static final String PRODUCT_TYPE_GROUP = "2";
	/** 团购状态: 全部 */
	static final String GROUP_STATUS_ALL = "-1";

	String itemId;
	OrderAsyncTask orderAsyncTask;
	GenericLoadMoreListController<OrderProductMeta> listController;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void start(Activity activity, String productId, String itemId, String shopImageId, String shopName,
			String shopSalesVolume, String shopScore, boolean canPay, boolean canCash, int requestCode) {
		Intent intent = new Intent(activity, OrderGroupListActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(SHOP_IMAGE_ID, shopImageId);
		intent.putExtra(SHOP_NAME, shopName);
		intent.putExtra(SHOP_SALES_VOLUME, shopSalesVolume);
		intent.putExtra(SHOP_SCORE, shopScore);
		intent.putExtra(CAN_PAY, canPay);
		intent.putExtra(CAN_CASH, canCash);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setHeaderTitle(R.string.group_list_title);

		final Intent intent = getIntent();
		itemId = intent.getStringExtra(ITEM_ID);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		orderAsyncTask = new OrderAsyncTask(application.getZhiyueModel());
		imageFetcher = application.createScopedImageFetcher();

		((TextView) findViewById(R.id.btn_ok)).setText(R.string.group_add);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop's id and display values are passed on unchanged from this screen's own
				// launch extras.
				OrderProductDetailEditActivity.start(getActivity(), null, itemId, intent.getStringExtra(SHOP_IMAGE_ID),
						intent.getStringExtra(SHOP_NAME), intent.getStringExtra(SHOP_SALES_VOLUME),
						intent.getStringExtra(SHOP_SCORE), intent.getBooleanExtra(CAN_PAY, false),
						intent.getBooleanExtra(CAN_CASH, false), true, REQUEST_ADD_GROUP);
			}
		});

		listController = new GenericLoadMoreListController<OrderProductMeta>(getActivity(), R.layout.list_item,
				(LoadMoreListView) findViewById(R.id.load_more_list), null, new SimpleSetViewCallBack<OrderProductMeta>() {
					@Override
					public void setData(View view, final OrderProductMeta meta) {
						((TextView) view.findViewById(R.id.item_title)).setText(meta.getName());
						((TextView) view.findViewById(R.id.item_desc)).setText(String.format(
								getString(R.string.group_item_desc), meta.getGroupStartTime(), meta.getGroupCloseTime()));
						((TextView) view.findViewById(R.id.item_extra)).setText(String.format(
								getString(R.string.order_shop_amount), meta.getGroupPrice()));
						// Only the first image is shown; with no images the view is hidden.
						ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
						List<ImageInfo> images = meta.getImages();
						if (images != null && images.size() > 0) {
							imageView.setVisibility(View.VISIBLE);
							imageFetcher.loadImage(images.get(0).getImageId(), imageView);
						} else {
							imageView.setVisibility(View.GONE);
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderProductDetailInfoActivity.start(getActivity(), meta.getId(), true, false);
							}
						});
					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean force) {
						load(true, force);
					}

					@Override
					public void loadMore(List<Object> datas) {
						load(false, false);
					}
				});
	}

	private void load(final boolean isNew, boolean force) {
		// The refresh argument is force || isNew, so it is true on every fresh load and false on
		// load-more, which always passes force as false. The tag and sequence constants come from
		// other screens, and type "2" with status "-1" restricts the query to all group products
		// of this shop.
		orderAsyncTask.loadOrderProducts(itemId, false, isNew, force || isNew, CreateProductPopWindow.ORDER_TAG_DEFAULT,
				ShopProductListActivity.ORDER_LIST_SEQUENCE, PRODUCT_TYPE_GROUP, GROUP_STATUS_ALL,
				new GenericAsyncTask.Callback<OrderProductMetas>() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderProductMetas result, int count) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// The controller's loading footer is removed before any outcome is
						// handled.
						listController.destoryLoading();
						if (e != null) {
							Notice.noticeException(getActivity(), e);
							// On error the footer is reset with false, so no further page is
							// offered until the list reloads.
							listController.resetFooter(false);
							return;
						}
						// A missing result is treated like an empty page: the list is cleared and
						// the empty text shown.
						List<OrderProductMeta> items = result == null ? null : result.getItems();
						if (items == null || items.isEmpty()) {
							listController.clear();
							listController.setNoData(getString(R.string.group_list_empty));
							return;
						}
						// Example with the page size of 20: a first page of 20 items offers more
						// and one of 13 does not; a load-more offers more while it returns a
						// positive count.
						listController.setData(items);
						// 一页20条, 第一页不满或加载更多没有新数据说明没有了
						listController.resetFooter(isNew ? items.size() >= 20 : count > 0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_GROUP && resultCode == Activity.RESULT_OK) {
			// Marking the result here lets the caller learn that a group product was added even if
			// this screen is later closed with back.
			setResult(Activity.RESULT_OK);
			listController.reload(true);
		}
	}
}
