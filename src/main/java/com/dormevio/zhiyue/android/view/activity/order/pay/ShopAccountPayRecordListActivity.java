/*
 * Lists the withdrawal records of the shop account whose id comes in the intent. A load-more list
 * controller binds each record to the generic list_item row, and both of its load callbacks call
 * load. The handler fills the list, shows the empty text, or reports an error and drops the
 * footer. Whether another page exists is judged only from how many records came back compared with
 * PAGE_SIZE.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.util.List;

/**
 * 店铺账户的提现记录。
 */
public class ShopAccountPayRecordListActivity extends FrameActivity {

	static final String ITEM_ID = "ITEM_ID";
	/** 一页50条 */
	static final int PAGE_SIZE = 50;

	String itemId;
	OrderAsyncTask orderAsyncTask;
	GenericLoadMoreListController<OrderWithdrawMeta> listController;

	public static void start(Activity activity, String itemId) {
		Intent intent = new Intent(activity, ShopAccountPayRecordListActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setHeaderTitle(R.string.withdraw_record_title);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		itemId = getIntent().getStringExtra(ITEM_ID);
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		// Each row shows the amount as its title, the time as its description and the status
		// message as its extra text.
		listController = new GenericLoadMoreListController<OrderWithdrawMeta>(getActivity(), R.layout.list_item,
				(LoadMoreListView) findViewById(R.id.load_more_list), null, new SimpleSetViewCallBack<OrderWithdrawMeta>() {
					@Override
					public void setData(View view, OrderWithdrawMeta meta) {
						((TextView) view.findViewById(R.id.item_title)).setText(String.format(
								getString(R.string.withdraw_record_amount), meta.getAmount()));
						// A blank time shows as empty text.
						String time = "";
						if (StringUtils.isNotBlank(meta.getTime())) {
							try {
								// A numeric time is formatted as year-month-day hour:minute. A
								// value that does not parse as a long is shown unchanged.
								time = DateUtils.dateyyyy_MM_dd_HH_mm(Long.parseLong(meta.getTime()));
							} catch (NumberFormatException e) {
								time = meta.getTime();
							}
						}
						((TextView) view.findViewById(R.id.item_desc)).setText(time);
						((TextView) view.findViewById(R.id.item_extra)).setText(meta.getStatusMessage());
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
		// Only isNew is passed, and no page cursor is kept in this activity.
		orderAsyncTask.loadOrderWithdrawRecords(itemId, isNew, new GenericAsyncTask.Callback<OrderWithdrawMetas>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, OrderWithdrawMetas result, int count) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// Progress and the controller's loading state are cleared on every outcome before
				// branching.
				listController.destoryLoading();
				if (e != null) {
					Notice.noticeException(getActivity(), e);
					// After an error the footer stops offering more. Rows already shown stay.
					listController.resetFooter(false);
					return;
				}
				List<OrderWithdrawMeta> items = result == null ? null : result.getItems();
				// An empty page clears the whole list, including earlier pages, and shows the
				// empty-record text.
				if (items == null || items.isEmpty()) {
					listController.clear();
					listController.setNoData(getString(R.string.withdraw_record_empty));
					return;
				}
				// A page of 50 records keeps the load-more footer, while a page of 37 ends the
				// list.
				listController.setData(items);
				// 第一页或加载更多取满一页时可能还有
				listController.resetFooter(count >= PAGE_SIZE);
			}
		});
	}
}
