/*
 * Pages through account history entries, with pull-to-refresh and load-more. loadNew always
 * requests from offset "0" and replaces the list, while loadMore requests from the stored offset
 * and appends to it. Each successful response stores the server's next value in offset, where "-1"
 * means there are no more pages, and resetFooter uses this to decide whether a load-more listener
 * is installed. The adapter reads the shared list directly, and tapping a row opens
 * RemainingDetailActivity with that item.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.AccountHistory;
import com.dormevio.zhiyue.android.model.meta.AccountHistoryItem;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.BaseSimpleCallBack;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 明细列表
 * @see MyRemainingActivity 
 *
 */
public class RemainingListActivity extends FrameActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LoadMoreListView listView;
	private RemainingAdapter adapter;

	/**
	 * Paging cursor sent to the server. "0" starts over and "-1" marks the end. It changes only in
	 * the two callbacks.
	 */
	private String offset = "0";

	/**
	 * Backing data for the adapter. It is changed only in the callbacks, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<AccountHistoryItem> list = new ArrayList<AccountHistoryItem>();

	private BaseSimpleCallBack<AccountHistory> loadNewCallBack;
	private BaseSimpleCallBack<AccountHistory> loadMoreCallBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_activity_remaining_list);
		initHeader();
		
		listView = (LoadMoreListView) findViewById(R.id.lv_remaining_list);
		adapter = new RemainingAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setNoData();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//刷新
				if (!listView.isLoadingMore()) {
					loadNew();
				} else if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				
			}
		});
		
		loadNewCallBack = new BaseSimpleCallBack<AccountHistory>(true) {
			@Override
			public void onPost(AccountHistory result) {
				super.onPost(result);

				if (result != null && result.getItems() != null) {
					
					int size = result.getItems().size();
					// An empty page shows the no-data state, yet the list is still cleared and the
					// offset still stored below.
					if (size == 0) {
						listView.setNoData();
					}

					list.clear();
					list.addAll(result.getItems());
					
					offset = result.getNext();
					// For example, a next value of "-1" leaves no load-more listener, while a
					// value such as "20" installs one that continues from 20.
					if (StringUtils.equals(offset, "-1")) {
						resetFooter(false);
					}else {
						resetFooter(true);
					}

					adapter.notifyDataSetChanged();
				} else {
					// When there are no items and the result carries an error, the error is shown
					// and the current list is kept. Otherwise the offset resets to "0", the list
					// empties and the no-data view shows.
					if (result != null && result.getE() != null) {
						Notice.notice(RemainingListActivity.this, result.getE().toString());
					}else {
						offset = "0";
						list.clear();
						adapter.notifyDataSetChanged();
						listView.setNoData();
					}
				}

				// The indicator is left alone while a load-more is in progress, so only the loader
				// that owns it ends it.
				if (!listView.isLoadingMore())
					listView.onRefreshComplete();
			}
		};

		loadMoreCallBack = new BaseSimpleCallBack<AccountHistory>(false) {
			@Override
			public void onPost(AccountHistory result) {
				super.onPost(result);
				// An empty or failed page leaves the list, the offset and the footer unchanged.
				if (result != null && result.getItems() != null && result.getItems().size() > 0) {
					list.addAll(result.getItems());
					offset = result.getNext();
					adapter.notifyDataSetChanged();
					if (StringUtils.equals(offset, "-1")) {
						resetFooter(false);
					}else {
						resetFooter(true);
					}
				}

				if (!listView.isRefreshing())
					listView.onRefreshComplete();
			}
		};
		
		loadNew();
		// Runs right after the request starts, while the adapter is still empty, so it changes
		// nothing. The footer is then set by the response.
		resetFooter(false);

	}

	private void loadNew() {
		new OrderAsyncTask(ZhiyueApplication.getApplication().getZhiyueModel()).getAccountHistory("0", loadNewCallBack);
	}

	private void loadMore() {
		new OrderAsyncTask(ZhiyueApplication.getApplication().getZhiyueModel()).getAccountHistory(offset, loadMoreCallBack);
		
	}

	private void initHeader() {
		findViewById(R.id.btn_header_left).setOnClickListener(this);

		TextView headerTitle = (TextView) findViewById(R.id.header_title);

		headerTitle.setText(R.string.vip_my_remaining);
		
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (view.getId() == R.id.btn_header_left) {
			this.finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Reads the list directly. getItem returns null and getItemId returns 0, so onItemClick
	 * indexes the list itself instead of going through the adapter.
	 */
	class RemainingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup group) {

			HoldView holdView;
			// Rows are recycled. A new row inflates the layout and caches its text views in a
			// HoldView tag, and a reused row takes them back from the tag.
			if (view == null) {
				view = View.inflate(RemainingListActivity.this, R.layout.vip_item_remaining_list, null);
				holdView = new HoldView();
				holdView.title = (TextView) view.findViewById(R.id.tv_remaining_title);
				holdView.money_change = (TextView) view.findViewById(R.id.tv_remaining_money_add);
				holdView.time = (TextView) view.findViewById(R.id.tv_remaining_time);

				view.setTag(holdView);
			} else {
				holdView = (HoldView) view.getTag();
			}

			AccountHistoryItem item = list.get(i);
			if (item != null) {
				String type = item.getType();
				String money = item.getAmount();
				// Same conversion as the detail screen: "-300" shows as -3.0 in one color, and a
				// positive type gets a plus sign and the other color.
				double moneyD = Double.valueOf(money) / 100;
				Integer moneyType = Integer.valueOf(type);
				if (moneyType > 0) {
					holdView.money_change.setTextColor(getResources().getColor(R.color.iOS7_d__district));
					holdView.money_change.setText("+" + String.valueOf(moneyD));

				} else {
					holdView.money_change.setTextColor(getResources().getColor(R.color.iOS7_a__district));
					holdView.money_change.setText(String.valueOf(moneyD));
				}
				holdView.time.setText(DateUtils.dateyyyy_MM_dd_HH_mm(Long.parseLong(item.getTime())));
				holdView.title.setText(item.getTitle());

			}

			return view;
		}
	}

	class HoldView {
		TextView title;
		TextView money_change;
		TextView time;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		if (list != null) {
			// 列表带有下拉刷新头部，位置需减一
			AccountHistoryItem item = list.get(position - 1);

			if (item != null) {
				Intent intent = new Intent(RemainingListActivity.this, RemainingDetailActivity.class);
				intent.putExtra(RemainingDetailActivity.ACCOUNT_HISTORY_ITEM, (Serializable) item);
				startActivity(intent);
			}
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	/**
	 * With false, the no-more footer is shown only when rows exist, so an empty list keeps its
	 * no-data view. With true, a listener starts loadMore only when neither a load-more nor a
	 * refresh is running, and returns whether it started one.
	 */
	public void resetFooter(boolean isHasMore) {

		if (!isHasMore) {
			if (adapter != null && adapter.getCount() > 0) {
				listView.setNoMoreData();
			}
		} else {	
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				
				@Override
				public boolean onLoadMore() {
					boolean doingLoad = false;
					if (!listView.isLoadingMore() && !listView.isRefreshing()) {

						loadMore();
						doingLoad = true;
					}

					return doingLoad;
				}
			});
		}

	}

}
