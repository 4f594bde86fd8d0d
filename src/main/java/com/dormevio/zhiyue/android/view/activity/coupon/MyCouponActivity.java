/*
 * Lists the current user's coupons in a paged list split into three tabs by status, with status 0
 * shown as unused, 1 as used and 2 as expired. The status field is the shared state: tab clicks
 * change it, the row binder reads it to pick a layout, the load callbacks pass it to
 * CouponAsyncTask, and it is saved and restored with the instance state. Each load gets a
 * MyCouponCallback that remembers the status it was made for and drops results that arrive after
 * the tab has changed. Rows can be swiped left to reveal a delete button or tapped to open the
 * detail screen. After a confirmed delete, or a RESULT_OK from the detail screen, the list is
 * refilled from the coupon manager's items for the current status.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LeftSlipDeleteAnimation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 我的优惠券
 * 
 */
public class MyCouponActivity extends FrameActivityBase {

	/**
	 * Read at bind time and at load time, so it must be changed before the list is reloaded.
	 */
	int status = 0; // 0-未使用，1-已使用，2-失效

	/**
	 * Passed to the detail screen and matched in onActivityResult.
	 */
	final static int REQUEST_DETAIL_INFO = 1;

	private static final String STATUS = "STATUS";

	public static void start(Activity context) {
		Intent intent = new Intent(context, MyCouponActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_DETAIL_INFO: {
			// Only a successful result that carries data triggers the refresh.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String couponItemId = data.getStringExtra("couponItemId");
				onDeleteItem(couponItemId);
			}
			break;
		}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		super.initSlidingMenu(false);
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_header_title))
				.setText(R.string.coupon_my_getlist);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// Status is restored before showSwitch so the highlighted tab and the later loads use the
		// saved tab.
		if (savedInstanceState != null) {
			this.status = savedInstanceState.getInt(STATUS, 0);
		}
		showSwitch();
		listController = new GenericLoadMoreListController<CouponItemMeta>(
				getActivity(), R.layout.coupon_list_item_customer,
				(LoadMoreListView) findViewById(R.id.list), null,
				new SimpleSetViewCallBack<CouponItemMeta>() {
					@Override
					public void setData(View view, CouponItemMeta item) {
						// Both halves of the row are reset on each bind so the result does not
						// depend on what an earlier bind of the same view left visible.
						if (item != null) {
							final CouponItemMeta couponItemMeta = item;
							initTouchController(couponItemMeta, view);
							view.findViewById(R.id.not_expired).setVisibility(
									View.VISIBLE);
							view.findViewById(R.id.expired).setVisibility(
									View.GONE);
							((TextView) view
									.findViewById(R.id.text_coupon_name))
									.setText(item.getTitle());
							TextView tvTime = (TextView) view
									.findViewById(R.id.text_coupon_valid_time_all);
							LinearLayout layTime = (LinearLayout) view
									.findViewById(R.id.lay_coupon_valid_time);
							TextView tvTimeStart = (TextView) view
									.findViewById(R.id.text_coupon_valid_time_begin);
							TextView tvTimeEnd = (TextView) view
									.findViewById(R.id.text_coupon_valid_time_end);
							TextView tvUsed = (TextView) view
									.findViewById(R.id.text_coupon_used);
							// Status 0 shows either a single validity text, when getFrom is blank,
							// or a from/to range; status 1 shows only the "used" mark; status 2
							// swaps the whole row to the expired layout and writes the title into
							// its own name view.
							switch (status) {
							case 0:
								if (StringUtils.isBlank(item.getFrom())) {
									tvTime.setVisibility(View.VISIBLE);
									layTime.setVisibility(View.GONE);
									tvUsed.setVisibility(View.GONE);
								} else {
									tvTime.setVisibility(View.GONE);
									layTime.setVisibility(View.VISIBLE);
									tvUsed.setVisibility(View.GONE);
									tvTimeStart.setText(item.getFrom());
									tvTimeEnd.setText(item.getTo());
								}
								break;
							case 1:
								tvUsed.setVisibility(View.VISIBLE);
								layTime.setVisibility(View.GONE);
								tvTime.setVisibility(View.GONE);
								break;
							case 2:
								view.findViewById(R.id.not_expired)
										.setVisibility(View.GONE);
								view.findViewById(R.id.expired).setVisibility(
										View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_coupon_name_expired))
										.setText(item.getTitle());
								break;
							}
						}
					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean force) {
						// A fresh task is made per request, and the callback captures the status
						// at request time so a late reply for another tab can be recognised.
						CouponAsyncTask task = new CouponAsyncTask(
								application.getZhiyueModel());
						task.loadMyCouponsNew(status, new MyCouponCallback(
								status));
					}

					@Override
					public void loadMore(List<Object> dataList) {
						CouponAsyncTask task = new CouponAsyncTask(application.getZhiyueModel());
						task.loadMyCouponsMore(status, new MyCouponCallback(status));
					}
				});
		// The footer starts reset to false; handle turns it on only when a page reports a further
		// page.
		listController.resetFooter(false);
	}
	
	/**
	 * Refreshes the whole list from the items the coupon manager holds for the current status,
	 * rather than removing a single row.
	 */
	private void onDeleteItem(String couponId) {
		CouponItemMetas metas = ((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel()
				.getMyExtensionDataManager()
				.getMyCouponManager()
				.getItems(status);
		listController.setData(metas.getItems());
	}

	/**
	 * Each bound row gets its own slip controller. The reveal distance is 75 dp converted to
	 * pixels, for example 150 px at a density of 2.0.
	 */
	private void initTouchController(final CouponItemMeta couponItemMeta,
			View convertView) {
		final ZhiyueApplication application = (ZhiyueApplication) this
				.getApplication();
		final LeftSlipDeleteAnimation slipController = new LeftSlipDeleteAnimation(
				(int) (75 * application.getDisplayMetrics().density),
				convertView.findViewById(R.id.btn_delete),
				convertView.findViewById(R.id.msg_item_left),
				new LeftSlipDeleteAnimation.ClickCallback() {
					// A plain tap opens the detail screen for a result, which onActivityResult
					// handles.
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						CouponCustomerInfoQrcodeActivity.start(getActivity(),
								couponItemMeta, true, REQUEST_DETAIL_INFO);
						NBSEventTraceEngine.onClickEventExit();
					}

					@Override
					public void onAnimation(View linearHidden) {
					}

					@Override
					public void onDelete(View v) {
						// Deletion asks for confirmation first. It sends the coupon's num and
						// status to the server, shows the header progress while the request runs,
						// and refreshes the list only when no exception comes back.
						CuttDialog.createDeleteDialog(getActivity(),
								getLayoutInflater(),
								getString(R.string.coupon_delete),
								getString(R.string.ask_coupon_delete),
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View v) {
										NBSEventTraceEngine.onClickEventEnter(v, this);
										CouponAsyncTask task = new CouponAsyncTask(
												((ZhiyueApplication) getApplicationContext())
														.getZhiyueModel());
										task.removeCouponForCustomer(
												couponItemMeta.getNum(),
												couponItemMeta.getStatus(),
												new CouponAsyncTask.CouponItemCallback() {
													@Override
													public void onBegin() {
														findViewById(
																R.id.header_progress)
																.setVisibility(
																		View.VISIBLE);
													}

													@Override
													public void handle(
															Exception e,
															CouponItemMeta msg) {
														findViewById(
																R.id.header_progress)
																.setVisibility(
																		View.GONE);
														if (e == null) { // 成功
															onDeleteItem(couponItemMeta
																	.getId());
														}
													}
												});
										NBSEventTraceEngine.onClickEventExit();
									}
								});
					}
				});

		// Every touch on the row goes to the slip controller, and its return value decides whether
		// the event is consumed.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return slipController.onTouch(v, event);
			}
		});
	}

	/**
	 * Set once in onCreate; tab clicks and callbacks use it, so they rely on onCreate having
	 * finished.
	 */
	GenericLoadMoreListController<CouponItemMeta> listController;

	/**
	 * Runs from onCreate and again after each tab change. Each run resets the labels and
	 * listeners, then clears all borders and colours before marking the current status tab; a
	 * status outside 0 to 2 leaves no tab highlighted.
	 */
	private void showSwitch() {
		View unuse = findViewById(R.id.type_unuse);
		View used = findViewById(R.id.type_used);
		View expired = findViewById(R.id.type_expired);

		((TextView) unuse.findViewById(R.id.name))
				.setText(R.string.status_unused);
		((TextView) used.findViewById(R.id.name)).setText(R.string.status_used);
		((TextView) expired.findViewById(R.id.name))
				.setText(R.string.status_expired);

		unuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Tapping the active tab returns early, but it still calls onClickEventExit so the
				// enter and exit calls stay paired.
				if (status == 0) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Status is set before clear and reload so the reload's callbacks load the new
				// tab; clearing first keeps the old tab's rows from showing while the new tab
				// loads.
				status = 0;
				listController.clear();
				listController.reload(false);
				showSwitch();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (status == 1) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				status = 1;
				listController.clear();
				listController.reload(false);
				showSwitch();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		expired.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (status == 2) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				status = 2;
				listController.clear();
				listController.reload(false);
				showSwitch();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		unuse.findViewById(R.id.border).setVisibility(View.GONE);
		used.findViewById(R.id.border).setVisibility(View.GONE);
		expired.findViewById(R.id.border).setVisibility(View.GONE);
		((TextView) unuse.findViewById(R.id.name)).setTextColor(getResources()
				.getColor(R.color.iOS7_a));
		((TextView) used.findViewById(R.id.name)).setTextColor(getResources()
				.getColor(R.color.iOS7_a));
		((TextView) expired.findViewById(R.id.name)).setTextColor(getResources()
				.getColor(R.color.iOS7_a));
		switch (status) {
		case 0:
			unuse.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) unuse.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_c0));
			break;
		case 1:
			used.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) used.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_c0));
			break;
		case 2:
			expired.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) expired.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_c0));
			break;
		}
	}

	// ====================================================
	// 生命周期管理
	// ====================================================

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so the selected tab survives recreation.
		outState.putInt(STATUS, status);
	}

	/**
	 * Receives the results of both new and load-more requests for the status captured in myStatus.
	 */
	class MyCouponCallback implements CouponAsyncTask.CouponListCallback {

		int myStatus;

		MyCouponCallback(int status) {
			this.myStatus = status;
		}

		@Override
		public void onBegin() {
			// 显示刷新进度
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception ex, CouponItemMetas meta, int more) {
			// Drops stale replies. For example, if the user switches from 0 to 1 while a status-0
			// page is loading, myStatus 0 differs from status 1, so the reply is ignored and the
			// progress bar stays for the newer request.
			if (myStatus != status) {
				return;
			}
			findViewById(R.id.header_progress).setVisibility(View.GONE); // 刷新完成
			listController.destoryLoading();
			if (ex == null && meta != null) {
				// A null or empty item list shows the "nothing here" text.
				if (meta.getItems() == null || meta.getItems().size() == 0) {
					findViewById(R.id.text_no_any).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.text_no_any).setVisibility(View.GONE);
				}
				// When more is 0, only the footer is reset and the list data is left as it is.
				// Otherwise the footer is enabled when getLongNext is 0 or more, disabled when it
				// is negative (for example -1), and the items are handed to the list.
				if (more == 0) {
					listController.resetFooter(false);
				} else {
					if(meta.getLongNext()<0){
						listController.resetFooter(false);
					}else{
						listController.resetFooter(true);
					}
					listController.setData(meta.getItems());
				}
			} else {
				// An exception or a null meta shows the failure notice and disables the footer.
				notice(R.string.get_fail);
				listController.resetFooter(false);
			}
		}
	}
}
