/*
 * Lists the current user's shops and opens order editing or group-buy set-up from them. An
 * OrderListLoader fetches order items through the application's ZhiyueModel and hands each
 * non-empty batch to OrderListAdapter, which binds rows through OrderShopAdapterViewHolder. When
 * the activity is started in group-product mode, tapping a row loads that shop's products, and
 * GetProductsCallback opens either the product editor or the group list. A RESULT_OK from any
 * activity started here makes the list refresh, so edits show up on return.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FrameActivity {
	/**
	 * Request codes passed to the editors started from this screen; onActivityResult ignores them
	 * and refreshes on any RESULT_OK.
	 */
	static final int REQUEST_CREATE = 0;
	static final int REQUEST_LIST = 1;
	static final int REQUEST_ADD_PRODUCT = 2;
	static final String CREATE_GROUP_PRODUCT = "CREATE_GROUP_PRODUCT";

	OrderListLoader orderListLoader;
	OrderListAdapter adapter;
	LoadMoreListView listView;
	Dialog loadingDialog;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Read once from the launch intent in onCreate; it decides whether getView attaches row click
	 * listeners.
	 */
	boolean isCreateGroupProduct = false;

	/**
	 * Default entry point, which shows the plain shop list with no group-product row action.
	 */
	public static void start(Context context) {
		start(context, false);
	}

	public static void start(Context context, boolean isCreateGroupProduct) {

		Intent intent = new Intent(context, OrderListActivity.class);
		intent.putExtra(CREATE_GROUP_PRODUCT, isCreateGroupProduct);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Setting the list to refreshing starts a reload through the loader, so a created shop or
		// an added product appears without a manual pull.
		if (resultCode == Activity.RESULT_OK) {
			listView.setRefreshing();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_order_list);
		super.initSlidingMenu();
		// The sliding menu's touch mode is set right after initSlidingMenu, which must run
		// first so that menu exists.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Falls back to false when the extra is absent, which matches the one-argument start
		// overload.
		isCreateGroupProduct = getIntent().getBooleanExtra(CREATE_GROUP_PRODUCT, false);

		listView = (LoadMoreListView) findViewById(R.id.list_order);
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();

		((TextView) findViewById(R.id.text_header_title)).setText(R.string.my_shop);
		((TextView) findViewById(R.id.text_action_name)).setText(String.format(getString(R.string.order_create_order),
				getString(R.string.shop)));

		findViewById(R.id.btn_header_post_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OrderDetailEditActivity.start(getActivity(), null, REQUEST_CREATE);
			}
		});
		// Starts with an empty list so getCount returns 0 until the loader delivers its first
		// batch.
		adapter = new OrderListAdapter(new ArrayList<OrderItemMeta>(0), getLayoutInflater(), getActivity());
		listView.setAdapter(adapter);

		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		orderListLoader = new OrderListLoader(zhiyueModel, listView, findViewById(R.id.header_progress),
				new OrderListLoader.Callback() {
					@Override
					public void onNewData(OrderItemMetas result, boolean reset) {
						List<OrderItemMeta> itemMetas = result.getItems();
						// An empty or null batch leaves the current rows in place; the reset flag
						// is not consulted, so each non-empty batch replaces the whole list
						// through setList.
						if (itemMetas == null || itemMetas.size() == 0)
							return;

						adapter.setList(result.getItems());
					}

					@Override
					public void onFail(String desc) {
						notice("获取订单失败:" + desc);
					}
				});
	}

	/**
	 * 显示loading框
	 * 
	 * @param msgId
	 *            框上显示的内容
	 */
	private void showLoadingDialog(int msgId) {
		// Each call builds a new dialog and overwrites the field, so GetProductsCallback.handle
		// can only dismiss the most recent one.
		loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), msgId);
		loadingDialog.show();
	}

	@SuppressWarnings("rawtypes")
	class OrderListAdapter extends BaseAdapter {

		private List typeList;
		private LayoutInflater layoutInflater;
		private Activity activity;

		/**
		 * Adds to whatever list was set last, so that list must accept addAll; after setList it is
		 * the list from the loader's result.
		 */
		public void append(List result) {
			typeList.addAll(result);
			notifyDataSetChanged();
		}

		public void setList(List list) {
			typeList = list;
			notifyDataSetChanged();
		}

		public List getList() {
			return this.typeList;
		}

		public OrderListAdapter(@SuppressWarnings("rawtypes") List typeList, LayoutInflater layoutInflater,
				Activity activity) {
			this.typeList = typeList;
			this.layoutInflater = layoutInflater;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;

			@SuppressWarnings("rawtypes")
			final OrderItemMeta orderItemMeta = (OrderItemMeta) typeList.get(position);

			// Image children of the recycled row are released before it is rebound, so the row
			// does not keep the previous shop's bitmaps.
			ImageWorker.recycleImageViewChilds(convertView);
			// A recycled view without a holder tag is replaced, because the cast below needs an
			// OrderShopAdapterViewHolder.
			if (itemView == null || itemView.getTag() == null) {
				itemView = createView();
			}
			OrderShopAdapterViewHolder holder = (OrderShopAdapterViewHolder) itemView.getTag();

			holder.setData(orderItemMeta, getActivity(), null, false, imageFetcher, true,
					1, null);

			// 进入拼团
			if (isCreateGroupProduct) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).loadOrderProducts(
								orderItemMeta.getItemId(), true, true, true, "0", "1", "2", "3", new GetProductsCallback(
										orderItemMeta));
					}
				});
			}
			return itemView;
		}

		private View createView() {
			View itemView = layoutInflater.inflate(R.layout.shop_list_item, null);
			OrderShopAdapterViewHolder holder = new OrderShopAdapterViewHolder(itemView);
			itemView.setTag(holder);
			return itemView;
		}
	}

	/**
	 * Keeps the tapped shop's meta so that, once its products arrive, the next screen can be
	 * opened with that shop's id, owner and payment flags.
	 */
	class GetProductsCallback implements GenericAsyncTask.Callback<OrderProductMetas> {
		OrderItemMeta orderItemMeta;

		GetProductsCallback(OrderItemMeta orderItemMeta) {
			this.orderItemMeta = orderItemMeta;
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			showLoadingDialog(R.string.order_dealing_refund_text);
		}

		@Override
		public void handle(Exception e, OrderProductMetas result, int reason) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (e == null && result != null) {
				// A null or empty product list sends the user to create the first product;
				// otherwise the group list opens. Both use REQUEST_ADD_PRODUCT, so a RESULT_OK
				// from either refreshes this list.
				if (result.getItems() == null || result.getItems().size() <= 0) {
					OrderProductDetailEditActivity.start(getActivity(), null, orderItemMeta.getItemId(),
							orderItemMeta.getOwnerAvatar(), orderItemMeta.getOwnerUserName(), "0", "0",
							orderItemMeta.canPay(), orderItemMeta.canCash(), true, REQUEST_ADD_PRODUCT);
				} else {
					OrderGroupListActivity.start(getActivity(), null, orderItemMeta.getItemId(),
							orderItemMeta.getOwnerAvatar(), orderItemMeta.getOwnerUserName(), "0", "0",
							orderItemMeta.canPay(), orderItemMeta.canCash(), REQUEST_ADD_PRODUCT);
				}
			} else {
				// Reached when an exception occurred or the result is null; the exception text is
				// appended only when one exists.
				Notice.notice(
						getActivity(),
						getActivity().getString(R.string.get_fail) + (e != null ? e.getMessage() : ""));
			}
		}
	}
}
