/*
 * Loads a shop's delivery settings into the form, lets the owner edit them and sends them back to
 * the server. onCreate starts the fetch with getOrderDelivery and wires the OK button to save.
 * setData fills the checkboxes and fields from the fetched meta. save validates the form, builds a
 * new OrderDeliveryMeta and posts it. Both delivery modes travel as the strings "1" and "0" in
 * each direction, and the commiting flag is shared between save and its callback.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 店铺的配送设置: 到店自提(自提地址)、送货上门(起送金额、配送范围)。
 */
public class DispatchingSettingActivity extends FrameActivity {

	/**
	 * Intent extra key under which start passes the shop's item id.
	 */
	static final String ITEM_ID = "ITEM_ID";

	String itemId;
	OrderAsyncTask orderAsyncTask;
	/**
	 * Set true in the save callback's onBegin and back to false in handle, whatever the outcome,
	 * so save returns at once while a post is running.
	 */
	boolean commiting = false;

	public static void start(Activity activity, String itemId) {
		Intent intent = new Intent(activity, DispatchingSettingActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatching_setting);
		setHeaderTitle(R.string.delivery_title);

		itemId = getIntent().getStringExtra(ITEM_ID);
		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		orderAsyncTask = new OrderAsyncTask(zhiyueModel);

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(zhiyueModel);
			}
		});

		// A failed fetch only shows the error and leaves the form empty; the user can still fill
		// it in and save.
		orderAsyncTask.getOrderDelivery(itemId, new GenericAsyncTask.Callback<OrderDeliveryMeta>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, OrderDeliveryMeta result, int count) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					Notice.noticeException(getActivity(), e);
				} else if (result != null) {
					setData(result);
				}
			}
		});
	}

	/**
	 * Only the string "1" checks a box; "0", null or any other value leaves it unchecked.
	 */
	private void setData(OrderDeliveryMeta meta) {
		((CheckBox) findViewById(R.id.delivery_self)).setChecked(StringUtils.equals("1", meta.getSelf()));
		((EditText) findViewById(R.id.delivery_address)).setText(meta.getAddress());
		((CheckBox) findViewById(R.id.delivery_to_home)).setChecked(StringUtils.equals("1", meta.getToHome()));
		((EditText) findViewById(R.id.delivery_min_amount)).setText(meta.getMinAmount());
		((EditText) findViewById(R.id.delivery_area)).setText(meta.getArea());
	}

	/**
	 * Trimmed so that input made only of spaces counts as blank in the checks in save.
	 */
	private String text(int viewId) {
		return ((TextView) findViewById(viewId)).getText().toString().trim();
	}

	private void save(final ZhiyueModel zhiyueModel) {
		if (commiting) {
			return;
		}
		boolean self = ((CheckBox) findViewById(R.id.delivery_self)).isChecked();
		boolean toHome = ((CheckBox) findViewById(R.id.delivery_to_home)).isChecked();
		// At least one delivery mode must be chosen; with both unchecked nothing is sent.
		if (!self && !toHome) {
			notice(R.string.delivery_none);
			return;
		}
		// The pickup address is required only when pickup is offered; home delivery has no
		// required fields here.
		if (self && StringUtils.isBlank(text(R.id.delivery_address))) {
			notice(R.string.delivery_address_empty);
			return;
		}
		final OrderDeliveryMeta meta = new OrderDeliveryMeta();
		meta.setSelf(self ? "1" : "0");
		meta.setAddress(text(R.id.delivery_address));
		meta.setToHome(toHome ? "1" : "0");
		meta.setMinAmount(text(R.id.delivery_min_amount));
		meta.setArea(text(R.id.delivery_area));
		orderAsyncTask.setOrderDelivery(itemId, meta, new GenericAsyncTask.Callback<ActionMessage>() {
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
					// 本地缓存的配送信息一起更新
					zhiyueModel.updateOrderDelivery(meta, itemId);
					notice(R.string.action_success);
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
	}
}
