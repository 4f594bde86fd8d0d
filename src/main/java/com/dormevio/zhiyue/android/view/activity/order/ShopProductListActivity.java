/*
 * Lists one shop's products for a merchant, with three sort tabs, pull-to-refresh, paging, a
 * checkbox edit mode for bulk delete, pin, unpin and shelf changes, and a per-row option panel.
 * Every load goes through OrderAsyncTask into GetProductsCallback, whether it comes at start, from
 * a tab, a refresh, a child screen's result or a finished action. That callback feeds
 * ProductListAdapter, stores lastResult and sets the load-more footer. The static isSelectedList
 * maps row positions to checked state and is shared by the adapter, its row holders and the bulk
 * buttons. currProductMeta marks the row whose panel is open, and that row's buttons act on it.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 商品列表
 */
public class ShopProductListActivity extends FrameActivityBase {
	/**
	 * Scoped image fetcher taken from the application. It is created in onCreate before the
	 * adapter, so rows can load product thumbnails through it.
	 */
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Pull-to-refresh list with a load-more footer. Its loading and refreshing flags gate both
	 * paging and refresh.
	 */
	LoadMoreListView listView;
	/**
	 * Items of lastResult, assigned only when edit mode is toggled, when the select-all box is
	 * clicked or when resetView runs. Bulk actions look up selected positions in it. The adapter
	 * holds its own filtered copy, so this is a separate reference.
	 */
	List<OrderProductMeta> productList;
	/**
	 * Most recent load that returned at least one item. A load with no items, or an error, leaves
	 * it unchanged, and it stays null until the first non-empty load.
	 */
	OrderProductMetas lastResult;
	/**
	 * The row whose option panel is open, or null. Rows compare it by reference, so an instance
	 * restored from saved state in onCreate matches no row of a freshly loaded list. The
	 * single-item delete, pin and unpin paths also overwrite it with the selected item before
	 * sending their request.
	 */
	OrderProductMeta currProductMeta;
	List<CheckBox> checkBoxList;

	/**
	 * Row position to checked flag, shared by the adapter, setSeletedList and every bulk button.
	 * Successful actions replace it with an empty map, and initDate points it at the adapter's map
	 * once rows exist. Code must therefore read the field each time rather than keep a reference.
	 */
	public static HashMap<Integer, Boolean> isSelectedList;
	/**
	 * True while the checkbox edit mode is on. Row binding reads it to show checkboxes and to
	 * disable taps on the row's info area.
	 */
	boolean checkStatus = false;

	ProductListAdapter adapter;

	/**
	 * Bundle key under which onSaveInstanceState stores currProductMeta as JSON and onCreate reads
	 * it back.
	 */
	static final String PRODUCT_META = "PRODUCT_META";
	/**
	 * Intent extra keys written by start and read back in onCreate; both sides must use these same
	 * constants.
	 */
	static final String ITEMID = "ITEMID";
	static final String ShopImageId = "shopImageId";
	static final String ShopName = "shopName";
	static final String ShopSalesVolume = "shopSalesVolume";
	static final String ShopScore = "shopScore";
	static final String CanPay = "CanPay";
	static final String CanCash = "CanCash";

	/**
	 * Sort keys sent as orderType to loadOrderProducts. Each tab sends its own, and reloadOrders
	 * and paging resend whichever was chosen last.
	 */
	public static final String ORDER_TAG_CREATE = "1";// 创建时间
	public static final String ORDER_TAG_SELL = "2";// 提货总数
	public static final String ORDER_TAG_STOCK = "3";// 库存

	/**
	 * Passed in the type and status slots of every load in this screen, so all loads send the same
	 * default for both.
	 */
	static final String ORDER_TYPE_DEFAULT = "-1";// 默认订单类型值

	static final String ORDER_STATUS_DEFAULT = "-1";// 默认订单状态值

	/**
	 * Sort direction values sent as tagAsc. The screen starts with ORDER_LIST_BACKWARDS, and a tab
	 * alternates between the two on repeated taps.
	 */
	static final String ORDER_LIST_BACKWARDS = "0";

	static final String ORDER_LIST_SEQUENCE = "1";

	/**
	 * Request codes for child screens: edit goes to OrderProductDetailEditActivity and clip to
	 * ShopProductApplyClipActivity. onActivityResult handles add and edit in one branch and clip
	 * in another.
	 */
	static final int REQUEST_CODE_ADD_PRODUCT = 1;
	static final int REQUEST_CODE_EDIT_PRODUCT = 2;
	static final int REQUEST_CODE_CLIP_PRODUCT = 3;

	/**
	 * Shop fields taken from the launch intent and forwarded unchanged to the create popup and the
	 * edit screen.
	 */
	String itemId;
	String shopImageId;
	String shopName;
	String shopSalesVolume;
	String shopScore;
	/**
	 * Online-pay flag. Child screens may return a new value under ONLINE_PAY_ENABLE, and finish
	 * hands the current value back to this screen's caller.
	 */
	boolean shopCanPayOnline;
	boolean shopCahPayEnable;

	/**
	 * Current sort key and direction. reloadOrders and load-more reuse them, so refreshed and
	 * paged data keep the chosen order.
	 */
	String orderType;
	String tagAsc;
	/**
	 * Per-tab direction toggles. A tap on a tab whose flag is true asks for ORDER_LIST_SEQUENCE
	 * and clears the flag; otherwise the tap asks for ORDER_LIST_BACKWARDS and sets it. Any tap
	 * clears the other two flags.
	 */
	boolean tagCreate;
	boolean tagSale;
	boolean tagStock;

	/**
	 * Launches this screen for a result, with the shop fields as extras. The caller later receives
	 * RESULT_OK and the online-pay flag from finish.
	 */
	public static void start(Activity activity, String itemId,
			String shopImageId, String shopName, String shopSalesVolume,
			String shopScore, boolean shopCanPayOnline,
			boolean shopCahPayEnable, int requestCode) {
		Intent intent = new Intent(activity, ShopProductListActivity.class);
		intent.putExtra(ITEMID, itemId);
		intent.putExtra(ShopImageId, shopImageId);
		intent.putExtra(ShopName, shopName);
		intent.putExtra(ShopSalesVolume, shopSalesVolume);
		intent.putExtra(ShopScore, shopScore);
		intent.putExtra(CanPay, shopCanPayOnline);
		intent.putExtra(CanCash, shopCahPayEnable);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Keeps the online-pay flag in step with child screens, then reloads when the child reports
	 * success. Add and edit results only redraw, while a clip result also leaves edit mode through
	 * resetView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT_PRODUCT
				|| requestCode == REQUEST_CODE_ADD_PRODUCT) {
			// The flag is read whenever data is present, even if the child was cancelled, and a
			// missing extra resets it to false.
			if (data != null) {
				shopCanPayOnline = data
						.getBooleanExtra("ONLINE_PAY_ENABLE", false);
			}
			// Only a successful child result triggers a reload.
			if (resultCode == RESULT_OK) {
				reloadOrders();
				// Redraws the current rows at once; the reloaded rows arrive later through
				// GetProductsCallback.
				adapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_CODE_CLIP_PRODUCT) {
			if (data != null) {
				shopCanPayOnline = data
						.getBooleanExtra("ONLINE_PAY_ENABLE", false);
			}
			if (resultCode == RESULT_OK) {
				reloadOrders();
				// resetView dereferences lastResult, so this path expects a non-empty load to have
				// completed already.
				resetView();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this layout being set first.
		setContentView(R.layout.shop_product_list);

		initSlidingMenu(true);

		// The header spinner starts hidden; GetProductsCallback.onBegin shows it for each load.
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		// A missing string extra leaves its field null, and a missing boolean extra defaults to
		// false.
		itemId = getIntent().getStringExtra(ITEMID);
		shopImageId = getIntent().getStringExtra(ShopImageId);
		shopName = getIntent().getStringExtra(ShopName);
		shopSalesVolume = getIntent().getStringExtra(ShopSalesVolume);
		shopScore = getIntent().getStringExtra(ShopScore);
		shopCanPayOnline = getIntent().getBooleanExtra(CanPay, false);
		shopCahPayEnable = getIntent().getBooleanExtra(CanCash, false);

		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();

		// Restores the open row across recreation. A parse failure is swallowed and leaves
		// currProductMeta null.
		if (savedInstanceState != null) {
			String productMetaString = savedInstanceState
					.getString(PRODUCT_META);
			try {
				currProductMeta = JsonParser.getValueEx(productMetaString,
						OrderProductMeta.class);
			} catch (Exception e) {
			}
		}

		// Created before the adapter, so the adapter and the static field start out sharing this
		// one map instance.
		isSelectedList = new HashMap<Integer, Boolean>();
		checkBoxList = new ArrayList<CheckBox>();

		listView = (LoadMoreListView) findViewById(R.id.list_product);
		// productList is still null here, so the adapter reports zero rows until the first
		// setList.
		adapter = new ProductListAdapter(getActivity(), productList,
				imageFetcher, isSelectedList);

		// Opens the create popup anchored on the add button and passes it every shop field.
		findViewById(R.id.lay_btn_add).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						CreateProductPopWindow createPopWindow = new CreateProductPopWindow(
								getActivity(), itemId, shopImageId, shopName,
								shopSalesVolume, shopScore, shopCanPayOnline,
								shopCahPayEnable);
						createPopWindow
								.showPopupWindow(findViewById(R.id.lay_btn_add));
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		// Runs before any load result is shown, so the create tab is highlighted and orderType and
		// tagAsc hold the defaults that later reloads reuse.
		initTag();

		// The initial load sends the literal create key and the backwards direction, the same
		// values initTag just stored, so the first reload repeats this order.
		new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel())
				.loadOrderProducts(itemId, true, true, true, "1", "0",
						ORDER_STATUS_DEFAULT, ORDER_TYPE_DEFAULT,
						new GetProductsCallback());

		listView.setAdapter(adapter);
		// Refresh goes through RefreshListener, which skips the reload while a load-more is
		// running.
		listView.setOnRefreshListener(new RefreshListener());

		// Toggles edit mode. GetProductsCallback disables this button during every load, so the
		// mode cannot flip while rows are being replaced.
		findViewById(R.id.text_item_edit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						((CheckBox) findViewById(R.id.check_order_edit))
								.setChecked(false);

						// Select-all is cleared before either branch, so entering or leaving edit
						// mode starts with nothing checked.
						if (checkStatus) {
							findViewById(R.id.layout_check).setVisibility(
									View.GONE);
							findViewById(R.id.lot_product_order)
									.setVisibility(View.GONE);
							checkStatus = false;
						} else {
							findViewById(R.id.layout_check).setVisibility(
									View.VISIBLE);
							findViewById(R.id.lot_product_order)
									.setVisibility(View.VISIBLE);
							checkStatus = true;
						}
						// Skipped until a load has completed, since lastResult is only set after a
						// non-empty result.
						if (lastResult != null) {
							productList = lastResult.getItems();
							// initDate writes false for every adapter row, which clears all checks
							// on each toggle.
							adapter.initDate();
						}
						adapter.notifyDataSetChanged();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		((CheckBox) findViewById(R.id.check_order_edit))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						// Reads the box's state after the click has flipped it, then writes that
						// state for every index of lastResult's items. This expects a non-empty
						// load to have already set lastResult.
						boolean ischecked = ((CheckBox) findViewById(R.id.check_order_edit))
								.isChecked();
						productList = lastResult.getItems();
						if (ischecked) {
							for (int i = 0; i < productList.size(); i++) {
								isSelectedList.put(i, true);
							}
							// Reassigning the adapter's map keeps it pointing at the current
							// static map, which initDate or a finished action may have replaced.
							adapter.isSelected = isSelectedList;
							adapter.notifyDataSetChanged();
						} else {
							for (int i = 0; i < productList.size(); i++) {
								isSelectedList.put(i, false);
							}
							adapter.isSelected = isSelectedList;
							adapter.notifyDataSetChanged();
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		findViewById(R.id.text_item_del).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						// Selected positions, held in a final list so the dialog callback can read
						// them later. HashMap iteration order is unspecified, but only the set of
						// positions matters here.
						final List<Integer> templist = new ArrayList<Integer>();
						for (Entry<Integer, Boolean> entry : isSelectedList
								.entrySet()) {
							boolean isSeleted = entry.getValue();
							int position = entry.getKey();
							if (isSeleted) {
								templist.add(position);
							}
						}
						// Exactly one selection uses the single-item request and more than one
						// uses the batch request. With none, a prompt is shown and nothing is
						// sent.
						if (templist.size() > 0) {
							if (templist.size() == 1) {
								// Both branches show the same confirm dialog, and a request is
								// sent only from its confirm callback.
								CuttDialog
										.createDeleteDialog(
												getActivity(),
												getLayoutInflater(),
												getString(R.string.order_product_delete),
												getString(R.string.order_product_delete_confirm),
												new CuttDialog.ConfirmCallback() {

													@Override
													public void onClick(
															View sender) {
														NBSEventTraceEngine.onClickEventEnter(sender, this);
														// Loops over a one-element list, so this takes the
														// single selected row and keeps it in
														// currProductMeta for the request below.
														for (int i : templist) {
															currProductMeta = productList
																	.get(i);
														}
														new OrderAsyncTask(
																((ZhiyueApplication) getApplication())
																		.getZhiyueModel())
																.productRemove(
																		currProductMeta
																				.getId(),
																		currProductMeta
																				.getItemId(),
																		new GenericAsyncTask.Callback<ActionMessage>() {

																			@Override
																			public void onBegin() {
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.header_progress)
																						.setVisibility(
																								View.VISIBLE);
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.text_item_edit)
																						.setEnabled(
																								false);
																			}

																			@Override
																			public void handle(
																					Exception ex,
																					ActionMessage am,
																					int newCount) {
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.header_progress)
																						.setVisibility(
																								View.GONE);
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.text_item_edit)
																						.setEnabled(
																								true);
																				// Success needs no exception, a message and code 0.
																				// Only then is selection cleared and edit mode left.
																				if (ex == null
																						&& am != null
																						&& am.getCode() == 0) {
																					// resetView's initDate then points the static field
																					// back at the adapter's map, with every row set to
																					// false.
																					isSelectedList = new HashMap<Integer, Boolean>();
																					reloadOrders();
																					resetView();
																				} else {
																					// Example: with no exception and a message of "x",
																					// the notice is the action_fail text followed by
																					// ":x".
																					notice(getString(R.string.action_fail)
																							+ (ex != null ? ":"
																									+ ex.getMessage()
																									: "")
																							+ (am != null ? ":"
																									+ am.getMessage()
																									: ""));
																				}
																			}
																		});
														NBSEventTraceEngine.onClickEventExit();
													}
												});
							} else {
								CuttDialog
										.createDeleteDialog(
												getActivity(),
												getLayoutInflater(),
												getString(R.string.order_product_delete),
												getString(R.string.order_product_delete_confirm),
												new CuttDialog.ConfirmCallback() {

													@Override
													public void onClick(
															View sender) {
														NBSEventTraceEngine.onClickEventEnter(sender, this);
														// Maps each selected product id to its item id. Two
														// selected rows with the same id would merge into
														// one entry.
														Map<String, String> idList = new HashMap<String, String>();
														for (int i : templist) {
															String id = productList
																	.get(i)
																	.getId();
															String itemId = productList
																	.get(i)
																	.getItemId();
															idList.put(id,
																	itemId);
														}
														new OrderAsyncTask(
																((ZhiyueApplication) getApplication())
																		.getZhiyueModel())
																.productBatchRemove(
																		idList,
																		new GenericAsyncTask.Callback<ActionMessage>() {

																			@Override
																			public void onBegin() {
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.header_progress)
																						.setVisibility(
																								View.VISIBLE);
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.text_item_edit)
																						.setEnabled(
																								false);
																			}

																			@Override
																			public void handle(
																					Exception ex,
																					ActionMessage am,
																					int newCount) {
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.header_progress)
																						.setVisibility(
																								View.GONE);
																				ShopProductListActivity.this
																						.findViewById(
																								R.id.text_item_edit)
																						.setEnabled(
																								true);
																				if (ex == null
																						&& am != null
																						&& am.getCode() == 0) {
																					// Only the batch path shows a success notice; the
																					// single delete reloads without one.
																					notice(R.string.comment_delete_success);
																					isSelectedList = new HashMap<Integer, Boolean>();
																					reloadOrders();
																					resetView();
																				} else {
																					notice(getString(R.string.action_fail)
																							+ (ex != null ? ":"
																									+ ex.getMessage()
																									: "")
																							+ (am != null ? ":"
																									+ am.getMessage()
																									: ""));
																				}
																			}
																		});
														NBSEventTraceEngine.onClickEventExit();
													}
												});
							}
						} else {
							notice(R.string.less_choose_one);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		findViewById(R.id.text_order_top).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);

						final List<Integer> templist = new ArrayList<Integer>();
						for (Entry<Integer, Boolean> entry : isSelectedList
								.entrySet()) {
							boolean isSeleted = entry.getValue();
							int position = entry.getKey();
							if (isSeleted) {
								templist.add(position);
							}
						}

						// One selection pins through productPin with this screen's itemId. Several
						// selections go through productBatchPin with each row's own item id.
						if (templist.size() > 0) {
							if (templist.size() == 1) {
								for (int i : templist) {
									currProductMeta = productList.get(i);
								}
								new OrderAsyncTask(
										((ZhiyueApplication) getApplicationContext())
												.getZhiyueModel())
										.productPin(
												itemId,
												currProductMeta.getId(),
												true,
												new GenericAsyncTask.Callback<ActionMessage>() {

													@Override
													public void onBegin() {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.VISIBLE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		false);
													}

													@Override
													public void handle(
															Exception ex,
															ActionMessage am,
															int newCount) {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.GONE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		true);
														if (ex == null
																&& am != null
																&& am
																		.getCode() == 0) {
															notice(R.string.top_success);
															isSelectedList = new HashMap<Integer, Boolean>();
															reloadOrders();
															resetView();
														} else {

															// Unlike the delete handlers, these messages join
															// the parts with no separator.
															notice(getString(R.string.action_fail)
																	+ (ex != null ? ex.getMessage() : "")
																	+ (am != null ? am.getMessage() : ""));
														}
													}
												});
							} else {
								Map<String, String> idList = new HashMap<String, String>();
								for (int i : templist) {
									String id = productList.get(i).getId();
									String itemId = productList.get(i)
											.getItemId();
									idList.put(id, itemId);
								}
								new OrderAsyncTask(
										((ZhiyueApplication) getApplicationContext())
												.getZhiyueModel())
										.productBatchPin(
												idList,
												true,
												new GenericAsyncTask.Callback<ActionMessage>() {

													@Override
													public void onBegin() {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.VISIBLE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		false);
													}

													@Override
													public void handle(
															Exception ex,
															ActionMessage am,
															int newCount) {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.GONE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		true);
														if (ex == null
																&& am != null
																&& am
																		.getCode() == 0) {
															notice(R.string.top_success);
															isSelectedList = new HashMap<Integer, Boolean>();
															reloadOrders();
															resetView();
														} else {
															notice(getString(R.string.action_fail)
																	+ (ex != null ? ex.getMessage() : "")
																	+ (am != null ? am.getMessage() : ""));
														}
													}
												});
							}
						} else {
							notice(R.string.less_choose_one);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		findViewById(R.id.text_order_untop).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						final List<Integer> templist = new ArrayList<Integer>();
						for (Entry<Integer, Boolean> entry : isSelectedList
								.entrySet()) {
							boolean isSeleted = entry.getValue();
							int position = entry.getKey();
							if (isSeleted) {
								templist.add(position);
							}
						}

						if (templist.size() > 0) {
							if (templist.size() == 1) {
								for (int i : templist) {
									currProductMeta = productList.get(i);
								}
								// Same flow as the pin button, with the flag set to false.
								new OrderAsyncTask(
										((ZhiyueApplication) getApplicationContext())
												.getZhiyueModel())
										.productPin(
												itemId,
												currProductMeta.getId(),
												false,
												new GenericAsyncTask.Callback<ActionMessage>() {

													@Override
													public void onBegin() {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.VISIBLE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		false);
													}

													@Override
													public void handle(
															Exception ex,
															ActionMessage am,
															int newCount) {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.GONE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		true);
														if (ex == null
																&& am != null
																&& am
																		.getCode() == 0) {
															notice(R.string.untop_success);
															isSelectedList = new HashMap<Integer, Boolean>();
															reloadOrders();
															resetView();
														} else {
															notice(getString(R.string.action_fail)
																	+ (ex != null ? ex.getMessage() : "")
																	+ (am != null ? am.getMessage() : ""));
														}
													}
												});
							} else {
								Map<String, String> idList = new HashMap<String, String>();
								for (int i : templist) {
									String id = productList.get(i).getId();
									String itemId = productList.get(i)
											.getItemId();
									idList.put(id, itemId);
								}
								new OrderAsyncTask(
										((ZhiyueApplication) getApplicationContext())
												.getZhiyueModel())
										.productBatchPin(
												idList,
												false,
												new GenericAsyncTask.Callback<ActionMessage>() {

													@Override
													public void onBegin() {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.VISIBLE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		false);
													}

													@Override
													public void handle(
															Exception ex,
															ActionMessage am,
															int newCount) {
														ShopProductListActivity.this
																.findViewById(
																		R.id.header_progress)
																.setVisibility(
																		View.GONE);
														ShopProductListActivity.this
																.findViewById(
																		R.id.text_item_edit)
																.setEnabled(
																		true);
														if (ex == null
																&& am != null
																&& am
																		.getCode() == 0) {
															notice(R.string.untop_success);
															isSelectedList = new HashMap<Integer, Boolean>();
															reloadOrders();
															resetView();
														} else {
															notice(getString(R.string.action_fail)
																	+ (ex != null ? ex.getMessage() : "")
																	+ (am != null ? am.getMessage() : ""));
														}
													}
												});
							}
						} else {
							notice(R.string.less_choose_one);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		findViewById(R.id.text_order_putaway).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						final List<Integer> templist = new ArrayList<Integer>();
						for (Entry<Integer, Boolean> entry : isSelectedList
								.entrySet()) {
							boolean isSeleted = entry.getValue();
							int position = entry.getKey();
							if (isSeleted) {
								templist.add(position);
							}
						}

						if (templist.size() > 0) {
							Map<String, String> idList = new HashMap<String, String>();
							for (int i : templist) {
								String id = productList.get(i).getId();
								String itemId = productList.get(i).getItemId();
								idList.put(id, itemId);
							}
							// Sends productBatchOnline with false even for a single row, and on
							// success reports online_success.
							new OrderAsyncTask(
									((ZhiyueApplication) getApplicationContext())
											.getZhiyueModel())
									.productBatchOnline(
											idList,
											false,
											new GenericAsyncTask.Callback<ActionMessage>() {

												@Override
												public void onBegin() {
													ShopProductListActivity.this
															.findViewById(
																	R.id.header_progress)
															.setVisibility(
																	View.VISIBLE);
													ShopProductListActivity.this
															.findViewById(
																	R.id.text_item_edit)
															.setEnabled(false);
												}

												@Override
												public void handle(
														Exception ex,
														ActionMessage am,
														int newCount) {
													ShopProductListActivity.this
															.findViewById(
																	R.id.header_progress)
															.setVisibility(
																	View.GONE);
													ShopProductListActivity.this
															.findViewById(
																	R.id.text_item_edit)
															.setEnabled(true);
													if (ex == null
															&& am != null
															&& am.getCode() == 0) {
														notice(R.string.online_success);
														isSelectedList = new HashMap<Integer, Boolean>();
														// Only this handler also swaps the adapter's map for
														// the new empty one before reloading.
														adapter.isSelected = isSelectedList;
														reloadOrders();
														resetView();
													} else {
														notice(getString(R.string.action_fail)
																+ (ex != null ? ex.getMessage() : "")
																+ (am != null ? am.getMessage() : ""));
													}
												}
											});
						} else {
							notice(R.string.less_choose_one);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		findViewById(R.id.text_order_undercarriage).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						final List<Integer> templist = new ArrayList<Integer>();
						for (Entry<Integer, Boolean> entry : isSelectedList
								.entrySet()) {
							boolean isSeleted = entry.getValue();
							int position = entry.getKey();
							if (isSeleted) {
								templist.add(position);
							}
						}
						if (templist.size() > 0) {
							Map<String, String> idList = new HashMap<String, String>();
							for (int i : templist) {
								String id = productList.get(i).getId();
								String itemId = productList.get(i).getItemId();
								// Any selected row that is not editable cancels the whole action
								// before a request is sent. The trace exit is called first so that
								// enter and exit calls stay paired.
								if (!productList.get(i).isProductEditable()) {
									notice(R.string.product_can_not_pin);
									NBSEventTraceEngine.onClickEventExit();
									return;
								}
								idList.put(id, itemId);
							}
							// Sends productBatchOnline with true, and on success reports
							// offline_success.
							new OrderAsyncTask(
									((ZhiyueApplication) getApplicationContext())
											.getZhiyueModel())
									.productBatchOnline(
											idList,
											true,
											new GenericAsyncTask.Callback<ActionMessage>() {

												@Override
												public void onBegin() {
													ShopProductListActivity.this
															.findViewById(
																	R.id.header_progress)
															.setVisibility(
																	View.VISIBLE);
													ShopProductListActivity.this
															.findViewById(
																	R.id.text_item_edit)
															.setEnabled(false);
												}

												@Override
												public void handle(
														Exception ex,
														ActionMessage am,
														int newCount) {
													ShopProductListActivity.this
															.findViewById(
																	R.id.header_progress)
															.setVisibility(
																	View.GONE);
													ShopProductListActivity.this
															.findViewById(
																	R.id.text_item_edit)
															.setEnabled(true);
													if (ex == null
															&& am != null
															&& am.getCode() == 0) {
														notice(R.string.offline_success);
														isSelectedList = new HashMap<Integer, Boolean>();
														reloadOrders();
														resetView();
													} else {
														notice(getString(R.string.action_fail)
																+ (ex != null ? ex.getMessage() : "")
																+ (am != null ? am.getMessage() : ""));
													}
												}
											});
						} else {
							notice(R.string.less_choose_one);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

	}

	/**
	 * Makes the create tab active with direction ORDER_LIST_BACKWARDS and tagCreate true, then
	 * wires the three tabs. The active tab's label gets one color and the other two get another.
	 */
	private void initTag() {
		tagAsc = ORDER_LIST_BACKWARDS;

		final ImageView imgCreate = (ImageView) findViewById(R.id.img_tag_create);
		final ImageView imgSlae = (ImageView) findViewById(R.id.img_tag_sell);
		final ImageView imgStock = (ImageView) findViewById(R.id.img_tag_stock);

		((TextView) findViewById(R.id.text_tag_create)).setTextColor(
				getActivity().getResources().getColor(R.color.iOS7_c0));

		imgCreate.setVisibility(View.VISIBLE);

		tagCreate = true;
		tagSale = false;
		tagStock = false;

		orderType = ORDER_TAG_CREATE;

		findViewById(R.id.lay_tag_create).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						((TextView) findViewById(R.id.text_tag_create))
								.setTextColor(
										getActivity().getResources().getColor(
												R.color.iOS7_c0));
						((TextView) findViewById(R.id.text_tag_sell))
								.setTextColor(getActivity().getResources()
										.getColor(R.color.iOS7_a));
						((TextView) findViewById(R.id.text_tag_stock))
								.setTextColor(getActivity().getResources()
										.getColor(R.color.iOS7_a));
						imgCreate.setVisibility((View.VISIBLE));
						imgSlae.setVisibility((View.GONE));
						imgStock.setVisibility((View.GONE));
						// Example: the first tap on the active create tab sees tagCreate true,
						// loads ORDER_LIST_SEQUENCE, animates the arrow to up and clears the flag.
						// The next tap loads ORDER_LIST_BACKWARDS, animates the arrow down and
						// sets the flag again.
						if (tagCreate) {
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel())
									.loadOrderProducts(itemId, true, true,
											true, ORDER_TAG_CREATE,
											ORDER_LIST_SEQUENCE,
											ORDER_STATUS_DEFAULT,
											ORDER_TYPE_DEFAULT,
											new GetProductsCallback());
							tagAsc = ORDER_LIST_SEQUENCE;
							// The arrow animates only when this tab was already active. Coming
							// from another tab, the arrow is just set to the down icon.
							if (StringUtils.equals(orderType, ORDER_TAG_CREATE))
								setAsc(imgCreate, tagCreate);
							else
								imgCreate.setImageResource(R.drawable.ico_down_product);
							tagCreate = false;
						} else {
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel())
									.loadOrderProducts(itemId, true, true,
											true, ORDER_TAG_CREATE,
											ORDER_LIST_BACKWARDS,
											ORDER_STATUS_DEFAULT,
											ORDER_TYPE_DEFAULT,
											new GetProductsCallback());
							tagAsc = ORDER_LIST_BACKWARDS;
							if (StringUtils.equals(orderType, ORDER_TAG_CREATE))
								setAsc(imgCreate, tagCreate);
							else
								imgCreate.setImageResource(R.drawable.ico_down_product);
							tagCreate = true;
						}
						// orderType is updated after the arrow check above, because that check
						// needs the previous tab to tell a repeat tap from a switch.
						orderType = ORDER_TAG_CREATE;
						tagSale = false;
						tagStock = false;
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		findViewById(R.id.lay_tag_sales).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						((TextView) findViewById(R.id.text_tag_create))
								.setTextColor(getActivity().getResources()
										.getColor(R.color.iOS7_a));
						((TextView) findViewById(R.id.text_tag_sell))
								.setTextColor(
										getActivity().getResources().getColor(
												R.color.iOS7_c0));
						((TextView) findViewById(R.id.text_tag_stock))
								.setTextColor(getActivity().getResources()
										.getColor(R.color.iOS7_a));
						imgCreate.setVisibility((View.GONE));
						imgSlae.setVisibility((View.VISIBLE));
						imgStock.setVisibility((View.GONE));
						// Example: tapping sales while create is active finds tagSale false, loads
						// sales in ORDER_LIST_BACKWARDS, sets the down icon without animation and
						// sets tagSale. A second tap then loads ORDER_LIST_SEQUENCE and animates
						// the arrow to up.
						if (tagSale) {
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel())
									.loadOrderProducts(itemId, true, true,
											true, ORDER_TAG_SELL,
											ORDER_LIST_SEQUENCE,
											ORDER_STATUS_DEFAULT,
											ORDER_TYPE_DEFAULT,
											new GetProductsCallback());
							tagAsc = ORDER_LIST_SEQUENCE;
							if (StringUtils.equals(orderType, ORDER_TAG_SELL))
								setAsc(imgSlae, tagSale);
							else
								imgSlae.setImageResource(R.drawable.ico_down_product);
							tagSale = false;
						} else {
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel())
									.loadOrderProducts(itemId, true, true,
											true, ORDER_TAG_SELL,
											ORDER_LIST_BACKWARDS,
											ORDER_STATUS_DEFAULT,
											ORDER_TYPE_DEFAULT,
											new GetProductsCallback());
							tagAsc = ORDER_LIST_BACKWARDS;
							if (StringUtils.equals(orderType, ORDER_TAG_SELL))
								setAsc(imgSlae, tagSale);
							else
								imgSlae.setImageResource(R.drawable.ico_down_product);
							tagSale = true;
						}
						orderType = ORDER_TAG_SELL;
						tagCreate = false;
						tagStock = false;
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		findViewById(R.id.lay_tag_stock).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						((TextView) findViewById(R.id.text_tag_create))
								.setTextColor(getActivity().getResources()
										.getColor(R.color.iOS7_a));
						((TextView) findViewById(R.id.text_tag_sell))
								.setTextColor(getActivity().getResources()
										.getColor(R.color.iOS7_a));
						((TextView) findViewById(R.id.text_tag_stock))
								.setTextColor(
										getActivity().getResources().getColor(
												R.color.iOS7_c0));
						imgCreate.setVisibility((View.GONE));
						imgSlae.setVisibility((View.GONE));
						imgStock.setVisibility((View.VISIBLE));
						// Same toggle scheme as the other two tabs, using ORDER_TAG_STOCK.
						if (tagStock) {
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel())
									.loadOrderProducts(itemId, true, true,
											true, ORDER_TAG_STOCK,
											ORDER_LIST_SEQUENCE,
											ORDER_STATUS_DEFAULT,
											ORDER_TYPE_DEFAULT,
											new GetProductsCallback());
							tagAsc = ORDER_LIST_SEQUENCE;
							if (StringUtils.equals(orderType, ORDER_TAG_STOCK))
								setAsc(imgStock, tagStock);
							else
								imgStock.setImageResource(R.drawable.ico_down_product);
							tagStock = false;
						} else {
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel())
									.loadOrderProducts(itemId, true, true,
											true, ORDER_TAG_STOCK,
											ORDER_LIST_BACKWARDS,
											ORDER_STATUS_DEFAULT,
											ORDER_TYPE_DEFAULT,
											new GetProductsCallback());
							tagAsc = ORDER_LIST_BACKWARDS;
							if (StringUtils.equals(orderType, ORDER_TAG_STOCK))
								setAsc(imgStock, tagStock);
							else
								imgStock.setImageResource(R.drawable.ico_down_product);
							tagStock = true;
						}
						orderType = ORDER_TAG_STOCK;
						tagCreate = false;
						tagSale = false;
						NBSEventTraceEngine.onClickEventExit();
					}
				});

	}

	/**
	 * Plays the arrow animation and, when it ends, swaps in the up icon if doUp is true or the
	 * down icon otherwise. Both animations load the same resource, so only the final icon differs.
	 */
	private void setAsc(final View view, boolean doUp) {
		final Animation up = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shop_product_option_close);
		final Animation down = AnimationUtils.loadAnimation(getActivity(),
				R.anim.shop_product_option_close);
		if (doUp) {
			view.startAnimation(up);
		} else {
			view.startAnimation(down);
		}
		Animation.AnimationListener animationListenerUp = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((ImageView) view).setImageResource(R.drawable.ico_up_product);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};

		Animation.AnimationListener animationListenerDown = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				((ImageView) view).setImageResource(R.drawable.ico_down_product);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};

		// The listeners are attached right after startAnimation, in the same UI-thread call and
		// before any frame has run, so the end callback still reaches them.
		up.setAnimationListener(animationListenerUp);
		down.setAnimationListener(animationListenerDown);
	}

	/**
	 * True while a load-more request is running, as reported by the list view's own flag.
	 */
	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	/**
	 * Used by RefreshListener to end a refresh that it declined to start.
	 */
	private void destroy_2() {
		destoryLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the images held by the list's image views once the screen is destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.list_product));
	}

	/**
	 * Ends the pull-to-refresh indicator only if one is showing, so it can follow any kind of
	 * load.
	 */
	private void destoryLoading() {
		if (isRefreshing())
			listView.onRefreshComplete();
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Shared handler for every product load: initial, tab, refresh, reload and load-more.
	 */
	class GetProductsCallback implements
			GenericAsyncTask.Callback<OrderProductMetas> {

		@Override
		public void onBegin() {
			// Shows the spinner, puts the list in its loading state and disables the edit toggle
			// until handle runs.
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			listView.setLoadingData();
			findViewById(R.id.text_item_edit).setEnabled(false);
		}

		@Override
		public void handle(Exception ex, OrderProductMetas result, int newCount) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.text_item_edit).setEnabled(true);
			// Success needs no exception and a result; the item count then decides between the
			// list and the empty view.
			if (ex == null && result != null) {
				if (result.getItems() != null && result.getItems().size() > 0) {
					findViewById(R.id.lay_body).setVisibility(View.VISIBLE);
					findViewById(R.id.lay_none).setVisibility(View.GONE);
					boolean hasMore = false;
					// Paging continues only when a next cursor exists and its numeric value is
					// above zero, so a next of 0 ends paging.
					if (result.getNext() != null && result.getLongNext() > 0) {
						hasMore = true;
					}
					// setList replaces the adapter's rows with this response. Selection carries
					// over by position when the static map is non-empty.
					adapter.setList(result.getItems(), hasMore, isSelectedList);
					lastResult = result;
					resetFooter(hasMore);
				} else {
					// An empty result hides the list but leaves the adapter rows, lastResult and
					// the footer as they were.
					findViewById(R.id.lay_body).setVisibility(View.GONE);
					findViewById(R.id.lay_none).setVisibility(View.VISIBLE);
				}

				destoryLoading();
			} else {
				notice(getString(R.string.get_fail)
						+ (ex != null ? ex.getMessage() : ""));
				// On failure the footer keeps the previous hasMore, so paging can be tried again.
				resetFooter(adapter.hasMore);
				destoryLoading();
			}
		}
	}

	/**
	 * Adapter over a filtered copy of the latest response. It keeps its own selection map, which
	 * setList and initDate share with the static isSelectedList.
	 */
	class ProductListAdapter extends BaseAdapter {

		ZhiyueScopedImageFetcher imageFetcher;

		private List<OrderProductMeta> list;
		private HashMap<Integer, Boolean> isSelected;
		Activity activity;
		boolean hasMore;
		/**
		 * Positions currently checked, rebuilt from the static map by setSeletedList on every
		 * bind.
		 */
		List<Integer> allList;

		public ProductListAdapter(Activity activity, List<OrderProductMeta> l,
				ZhiyueScopedImageFetcher imageFetcher,
				HashMap<Integer, Boolean> isSelected) {
			this.imageFetcher = imageFetcher;
			list = l;
			this.isSelected = isSelected;
			this.activity = activity;
			allList = new ArrayList<Integer>();
		}

		/**
		 * Writes false for every row index into the adapter's map and points the static field at
		 * that map. Keys at or above the row count are left as they are, and with no rows the
		 * static field is not reassigned. The list is non-null once setList has run.
		 */
		private void initDate() {
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
				isSelectedList = getIsSelected();
			}
		}

		/**
		 * 收集已选中的位置，并据此同步全选框状态
		 */
		public void setSeletedList() {
			// Reads the static map, not this adapter's isSelected field. The two are usually the
			// same map but can differ after a finished action resets the static one.
			allList = new ArrayList<Integer>();
			for (Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
				int key = entry.getKey();
				boolean isSeleted = entry.getValue();
				if (isSeleted) {
					allList.add(key);
				}
			}

			// Example: with three rows all set to true the box is checked; unchecking one leaves
			// two and unchecks the box. With no rows and no true entries, 0 equals 0 and the box
			// is checked.
			if (allList.size() == list.size()) {
				((CheckBox) findViewById(R.id.check_order_edit))
						.setChecked(true);
			} else {
				((CheckBox) findViewById(R.id.check_order_edit))
						.setChecked(false);
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return this.isSelected;
		}

		@Override
		public int getCount() {
			// A null list, before the first setList, counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Frees images in a recycled row before it is rebound to another product.
			ImageWorker.recycleImageViewChilds(convertView);
			// Views without a holder tag are inflated fresh rather than reused.
			if (convertView == null || convertView.getTag() == null)
				convertView = createView();

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Runs for every bound row, which keeps allList and the select-all box in step with
			// the static map.
			setSeletedList();
			holder.setItemView(list.get(position), imageFetcher, position, allList,
					isSelected);
			return convertView;
		}

		private View createView() {
			View view = View.inflate(ShopProductListActivity.this,
					R.layout.shop_product_list_item, null);
			// setItemView replaces the maps passed here on every bind.
			ViewHolder holder = new ViewHolder(view, isSelected, allList);
			view.setTag(holder);
			return view;
		}

		/**
		 * Ignores negative positions; a position past the end throws from the list.
		 */
		public void remove(int pos) {
			if (pos >= 0) {
				list.remove(pos);
				notifyDataSetChanged();
			}
		}

		/**
		 * Replaces all rows with a filtered copy of l rather than appending to them, so a
		 * load-more page takes the place of the earlier rows.
		 */
		public void setList(List<OrderProductMeta> l, boolean hasMore,
				HashMap<Integer, Boolean> isSelected) {
			list = new ArrayList<OrderProductMeta>();
			addListData(l);
			this.hasMore = hasMore;
			// A non-empty map keeps checks by position. An empty one is swapped for a new map
			// seeded with false for each row, and initDate points the static field at it.
			if (isSelected.size() > 0) {
				this.isSelected = isSelected;
				setSeletedList();
			} else {
				this.isSelected = new HashMap<Integer, Boolean>();
				initDate();
				setSeletedList();
			}

			notifyDataSetChanged();
		}

		private void addListData(List<OrderProductMeta> l) {
			// Null entries are dropped, so adapter positions match the response's positions only
			// when the response contains no nulls.
			if (l == null || l.size() == 0)
				return;
			for (OrderProductMeta orderProductMeta : l) {
				if (orderProductMeta != null)
					list.add(orderProductMeta);
			}
		}
	}

	/**
	 * Reloads with the current sort. It sends true for all three flags, whereas load-more sends
	 * false for the last two.
	 */
	private void reloadOrders() {
		new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel())
				.loadOrderProducts(itemId, true, true, true, orderType,
						tagAsc, ORDER_STATUS_DEFAULT, ORDER_TYPE_DEFAULT,
						new GetProductsCallback());
	}

	/**
	 * Without more data the footer shows its end state; otherwise a load-more listener is
	 * installed to fetch the next page.
	 */
	private void resetFooter(boolean hasMore) {
		if (!hasMore) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// Returning false declines the request while a load or refresh is already
					// running, so this listener never starts a second overlapping load.
					if (isDataLoading() || isRefreshing())
						return false;

					new OrderAsyncTask(
							((ZhiyueApplication) getApplication())
									.getZhiyueModel()).loadOrderProducts(
							itemId, true, false, false, orderType, tagAsc,
							ORDER_STATUS_DEFAULT, ORDER_TYPE_DEFAULT,
							new GetProductsCallback());
					return true;
				}
			});
		}
	}

	/**
	 * Caches one row's views and binds a product into them. Inside this class its isSelectedList
	 * field shadows the activity's static map, and setItemView points that field at the adapter's
	 * map on each bind.
	 */
	class ViewHolder {
		final ImageView imageProduct;
		final TextView productName;
		final ImageView icoTop;
		final ImageView icoPutaway;
		final ImageView imgOption;
		final TextView productClip;
		final ImageView icoGroup;
		final TextView productEdit;
		final TextView productRecommend;
		final TextView productTop;
		final TextView productPutaway;
		final TextView productPrice;
		final TextView salesVolume;
		final TextView payedVolume;
		final TextView productStock;
		final CheckBox selectItem;
		View view;
		List<Integer> allList;
		HashMap<Integer, Boolean> isSelectedList;

		public ViewHolder(View view, HashMap<Integer, Boolean> isSelectedList,
				List<Integer> allList) {
			this.view = view;
			this.isSelectedList = isSelectedList;
			this.allList = allList;
			imageProduct = (ImageView) view.findViewById(R.id.image_product);
			productName = (TextView) view.findViewById(R.id.text_product_name);
			icoTop = (ImageView) view.findViewById(R.id.ico_top_product);
			icoPutaway = (ImageView) view
					.findViewById(R.id.ico_putaway_product);
			icoGroup = (ImageView) view.findViewById(R.id.ico_group_product);
			imgOption = (ImageView) view.findViewById(R.id.img_option);
			productClip = (TextView) view.findViewById(R.id.text_product_clip);
			productPrice = (TextView) view
					.findViewById(R.id.text_product_price);
			salesVolume = (TextView) view.findViewById(R.id.text_sales_volume);
			payedVolume = (TextView) view.findViewById(R.id.text_payed_volume);
			productStock = (TextView) view
					.findViewById(R.id.text_product_stock);
			productEdit = (TextView) view.findViewById(R.id.text_product_edit);
			productRecommend = (TextView) view
					.findViewById(R.id.text_product_recommend);
			productTop = (TextView) view.findViewById(R.id.text_product_top);
			productPutaway = (TextView) view
					.findViewById(R.id.text_product_putaway);
			selectItem = (CheckBox) view.findViewById(R.id.check_item_edit);
		}

		/**
		 * Writes the map back to the adapter and recomputes select-all. setSeletedList rebuilds
		 * allList at once, so the list passed in is not kept.
		 */
		public void setIsSelected(HashMap<Integer, Boolean> isSelected,
				List<Integer> allList) {
			adapter.isSelected = isSelected;
			adapter.allList = allList;
			adapter.setSeletedList();
		}

		/**
		 * Rebuilds every part of a recycled row, including its click listeners, so handlers left
		 * from an earlier product are replaced on each bind.
		 */
		public void setItemView(
				final OrderProductMeta orderProductMeta,
				ZhiyueScopedImageFetcher imageFetcher, final int position,
				final List<Integer> allList, HashMap<Integer, Boolean> isSelected) {
			this.allList = allList;
			isSelectedList = isSelected;
			if (orderProductMeta != null) {
				if (orderProductMeta.getProductTypeGroup()) {
					icoGroup.setVisibility(View.VISIBLE);
				} else {
					icoGroup.setVisibility(View.GONE);
				}
				// A pin value of "1" labels the button for unpinning and wires it to unpin; any
				// other value labels and wires it for pinning. The pinned icon is set again below
				// from isProductPin, which decides what is finally shown.
				if (StringUtils.equals(orderProductMeta.getPin(), "1")) {
					icoTop.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.text_product_top))
							.setText(R.string.btn_untop_product);
					view.findViewById(R.id.text_product_top).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// The button sits in the option panel, which is visible only
									// on the row equal to currProductMeta, so the request targets
									// this row's product.
									new OrderAsyncTask(
											((ZhiyueApplication) getApplicationContext())
													.getZhiyueModel())
											.productPin(
													itemId,
													currProductMeta.getId(),
													false,
													new GenericAsyncTask.Callback<ActionMessage>() {

														@Override
														public void onBegin() {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.VISIBLE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			false);
														}

														@Override
														public void handle(
																Exception ex,
																ActionMessage am,
																int newCount) {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.GONE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			true);
															if (ex == null
																	&& am != null
																	&& am
																			.getCode() == 0) {
																((TextView) view
																		.findViewById(R.id.text_product_top))
																		.setText(R.string.btn_top_product_shop);
																// The label was flipped just above, before the
																// reload delivers fresh rows.
																notice(R.string.untop_success);
																// Inside ViewHolder this name refers to the holder's
																// own field, so the activity's static map is left as
																// it was.
																isSelectedList = new HashMap<Integer, Boolean>();
																reloadOrders();
																adapter.notifyDataSetChanged();
															} else {
																notice(getString(R.string.action_fail)
																		+ (ex != null ? ex.getMessage() : "")
																		+ (am != null ? am.getMessage() : ""));
															}
														}
													});
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				} else {
					icoTop.setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.text_product_top))
							.setText(R.string.btn_top_product_shop);
					view.findViewById(R.id.text_product_top).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									new OrderAsyncTask(
											((ZhiyueApplication) getApplicationContext())
													.getZhiyueModel())
											.productPin(
													itemId,
													currProductMeta.getId(),
													true,
													new GenericAsyncTask.Callback<ActionMessage>() {

														@Override
														public void onBegin() {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.VISIBLE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			false);
														}

														@Override
														public void handle(
																Exception ex,
																ActionMessage am,
																int newCount) {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.GONE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			true);
															if (ex == null
																	&& am != null
																	&& am
																			.getCode() == 0) {
																((TextView) view
																		.findViewById(R.id.text_product_top))
																		.setText(R.string.btn_untop_product);
																notice(R.string.top_success);
																isSelectedList = new HashMap<Integer, Boolean>();
																reloadOrders();
																adapter.notifyDataSetChanged();
															} else {
																notice(getString(R.string.action_fail)
																		+ (ex != null ? ex.getMessage() : "")
																		+ (am != null ? am.getMessage() : ""));
															}
														}
													});
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				}

				// When status flag 1 is unset, the shelf icon is shown and the button is wired to
				// productBatchOnline with true. When the flag is set, the button is wired to
				// productBatchOnline with false. Both send a one-entry map built from
				// currProductMeta.
				if (!NumberUtils.getHaveFlag(orderProductMeta.getStatus(), 1)) {
					icoPutaway.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.text_product_putaway))
							.setText(R.string.btn_product_undercarriage);
					view.findViewById(R.id.text_product_putaway)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// Non-editable products stop here with a notice. The trace
									// exit is called before returning so that enter and exit calls
									// stay paired.
									if (!currProductMeta.isProductEditable()) {
										notice(R.string.product_can_not_pin);
										NBSEventTraceEngine.onClickEventExit();
										return;
									}
									Map<String, String> idList = new HashMap<String, String>();

									idList.put(currProductMeta.getId(),
											currProductMeta.getItemId());

									new OrderAsyncTask(
											((ZhiyueApplication) getApplicationContext())
													.getZhiyueModel())
											.productBatchOnline(
													idList,
													true,
													new GenericAsyncTask.Callback<ActionMessage>() {

														@Override
														public void onBegin() {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.VISIBLE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			false);
														}

														@Override
														public void handle(
																Exception ex,
																ActionMessage am,
																int newCount) {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.GONE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			true);
															if (ex == null
																	&& am != null
																	&& am
																			.getCode() == 0) {
																notice(R.string.offline_success);
																((TextView) view
																		.findViewById(R.id.text_product_putaway))
																		.setText(R.string.btn_product_putaway);
																isSelectedList = new HashMap<Integer, Boolean>();
																reloadOrders();
																adapter.notifyDataSetChanged();
															} else {
																notice(getString(R.string.action_fail)
																		+ (ex != null ? ex.getMessage() : "")
																		+ (am != null ? am.getMessage() : ""));
															}
														}
													});
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				} else {
					icoPutaway.setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.text_product_putaway))
							.setText(R.string.btn_product_putaway);
					view.findViewById(R.id.text_product_putaway)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									Map<String, String> idList = new HashMap<String, String>();
									idList.put(currProductMeta.getId(),
											currProductMeta.getItemId());
									// After this request starts, the handler sets the label to
									// putaway right away, and a success later sets it to
									// undercarriage.
									new OrderAsyncTask(
											((ZhiyueApplication) getApplicationContext())
													.getZhiyueModel())
											.productBatchOnline(
													idList,
													false,
													new GenericAsyncTask.Callback<ActionMessage>() {

														@Override
														public void onBegin() {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.VISIBLE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			false);
														}

														@Override
														public void handle(
																Exception ex,
																ActionMessage am,
																int newCount) {
															ShopProductListActivity.this
																	.findViewById(
																			R.id.header_progress)
																	.setVisibility(
																			View.GONE);
															ShopProductListActivity.this
																	.findViewById(
																			R.id.text_item_edit)
																	.setEnabled(
																			true);
															if (ex == null
																	&& am != null
																	&& am
																			.getCode() == 0) {
																notice(R.string.online_success);
																((TextView) view
																		.findViewById(R.id.text_product_putaway))
																		.setText(R.string.btn_product_undercarriage);
																isSelectedList = new HashMap<Integer, Boolean>();
																reloadOrders();
																adapter.notifyDataSetChanged();
															} else {
																notice(getString(R.string.action_fail)
																		+ (ex != null ? ex.getMessage() : "")
																		+ (am != null ? am.getMessage() : ""));
															}
														}
													});

									((TextView) view
											.findViewById(R.id.text_product_putaway))
											.setText(R.string.btn_product_putaway);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				}
				productName.setText(orderProductMeta.getName());
				// Group or rush products show the group price and all others the regular price,
				// both formatted with order_shop_amount.
				if (orderProductMeta.getProductTypeGroupOrRush()) {
					productPrice.setText(String.format(
							getString(R.string.order_shop_amount),
							orderProductMeta.getGroupPrice()));
				} else {
					productPrice.setText(String.format(
							getString(R.string.order_shop_amount),
							orderProductMeta.getPrice()));
				}
				// The paid count comes from the stat total and the sales count from the finished
				// total.
				payedVolume.setText("" + orderProductMeta.getStat().getTotal());
				salesVolume.setText(""
						+ orderProductMeta.getStat().getFinishTotal());
				int stockTotal = orderProductMeta.getStock();
				// Zero or negative stock shows the none text in its own color instead of a count.
				if (stockTotal > 0) {
					productStock.setText(String.format(
							getString(R.string.product_stock),
							orderProductMeta.getStock()));
					productStock.setTextColor(getResources().getColor(
							R.color.text_sub));
				} else {
					productStock.setText(R.string.product_stock_none);
					productStock.setTextColor(getResources().getColor(
							R.color.iOS7_f0));
				}
				if (orderProductMeta.isProductPin()) {
					icoTop.setVisibility(View.VISIBLE);
				} else {
					icoTop.setVisibility(View.GONE);
				}
				// Only the first image is loaded, at 150 by 150, and the progress bar is hidden
				// when the fetch callback runs.
				if (orderProductMeta.getImages() != null
						&& orderProductMeta.getImages().size() > 0) {
					view.findViewById(R.id.progress_bar).setVisibility(
							View.VISIBLE);
					imageProduct.setVisibility(View.VISIBLE);
					view.findViewById(R.id.image_loading).setVisibility(
							View.GONE);
					view.findViewById(R.id.image_null).setVisibility(View.GONE);
					imageFetcher.loadImage(orderProductMeta.getImages().get(0)
							.getImageId(), 150, 150, imageProduct,
							new ImageWorker.ImageQuery.Callback() {

								@Override
								public void handle(ImageWorker.ImageQuery query, Bitmap img) {
									view.findViewById(R.id.progress_bar)
											.setVisibility(View.GONE);
								}
							});
				} else {
					// Without images, the placeholder replaces both the picture and the progress
					// bar.
					view.findViewById(R.id.image_null).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.progress_bar).setVisibility(
							View.GONE);
					imageProduct.setVisibility(View.GONE);
				}

				final Animation up = AnimationUtils.loadAnimation(
						getActivity(), R.anim.shop_product_option_open);
				final Animation down = AnimationUtils.loadAnimation(
						getActivity(), R.anim.shop_product_option_close);
				// Shared by the open and close animations. When one ends, this row closes if it
				// was open, otherwise it becomes the open row. notifyDataSetChanged then rebinds,
				// so any other open row collapses. Example: with A open, tapping B plays the open
				// animation; at its end currProductMeta becomes B and A's panel hides.
				Animation.AnimationListener animationListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (currProductMeta == orderProductMeta) {
							currProductMeta = null;
							imgOption
									.setImageResource(R.drawable.product_item_option_down);
						} else {
							currProductMeta = orderProductMeta;
							imgOption
									.setImageResource(R.drawable.product_item_option_up);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				};

				// Attached before either animation is started, whether from the edit-mode branch
				// or from a tap.
				up.setAnimationListener(animationListener);
				down.setAnimationListener(animationListener);

				// In edit mode rows show checkboxes and ignore taps on the info area. An open row
				// plays the close animation, whose end clears currProductMeta.
				if (checkStatus) {
					selectItem.setVisibility(View.VISIBLE);
					view.findViewById(R.id.product_item_info).setEnabled(false);
					if (currProductMeta == orderProductMeta) {
						imgOption.startAnimation(down);
					}

				} else {
					selectItem.setVisibility(View.GONE);
					view.findViewById(R.id.product_item_info).setEnabled(true);
					// Taps alternate between the open and close animations; the panel state
					// changes only when the animation ends.
					view.findViewById(R.id.product_item_info)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									if (currProductMeta == orderProductMeta) {
										imgOption.startAnimation(down);
									} else {
										imgOption.startAnimation(up);
									}
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				}

				// Panel visibility and the arrow are set from currProductMeta on every bind, which
				// keeps recycled rows from showing a panel left over from another product.
				if (currProductMeta == orderProductMeta) {
					view.findViewById(R.id.lay_product_option).setVisibility(
							View.VISIBLE);
					imgOption
							.setImageResource(R.drawable.product_item_option_up);
				} else {
					view.findViewById(R.id.lay_product_option).setVisibility(
							View.GONE);
					imgOption
							.setImageResource(R.drawable.product_item_option_down);
				}

				view.findViewById(R.id.text_product_clip).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								// Whether the type is 2 is passed as the clip screen's boolean
								// flag, and the result comes back with REQUEST_CODE_CLIP_PRODUCT.
								ShopProductApplyClipActivity.start(
										getActivity(), currProductMeta.getId(),
										shopCanPayOnline, REQUEST_CODE_CLIP_PRODUCT,
										currProductMeta.getType() == 2);
								NBSEventTraceEngine.onClickEventExit();
							}
						});

				view.findViewById(R.id.text_product_edit).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								// Editing is refused for non-editable products before the edit
								// screen opens.
								if (!currProductMeta.isProductEditable()) {
									notice(R.string.product_can_not_eidt);
									NBSEventTraceEngine.onClickEventExit();
									return;
								}
								// Passes the shop fields and the open product's fields. Types 2
								// and 1 become two boolean flags, and the result comes back with
								// REQUEST_CODE_EDIT_PRODUCT.
								OrderProductDetailEditActivity.start(
										getActivity(), currProductMeta.getId(),
										itemId, shopImageId, shopName,
										shopSalesVolume, shopScore,
										shopCanPayOnline, shopCahPayEnable,
										currProductMeta.getImages(), currProductMeta
												.getName(), currProductMeta
												.getDesc(), currProductMeta
												.getPrice(), currProductMeta
												.getRegularPrice(),
										""+currProductMeta
										.getStock(), currProductMeta
												.isProductPin(),
										currProductMeta.getType() == 2,
										currProductMeta.getType() == 1,
										currProductMeta.getGroupPrice(),
										currProductMeta.getGroupMinAmount(),
										currProductMeta.getGroupMaxAmount(),
										currProductMeta.getGroupLimit(),
										currProductMeta.getGroupStartTime(),
										currProductMeta.getGroupCloseTime(),
										currProductMeta.getGroupNotice(),
										currProductMeta.getDeliveryTime(),
										currProductMeta.getDeliveryArea(),
										currProductMeta.getGroupStatus(),
										orderProductMeta.isProductEditable(),
										false, REQUEST_CODE_EDIT_PRODUCT);
								NBSEventTraceEngine.onClickEventExit();
							}
						});

				view.findViewById(R.id.text_product_recommend)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ProductRecommendActivity.start(getActivity(),
										currProductMeta.getId());
								NBSEventTraceEngine.onClickEventExit();
							}
						});

				// The checkbox is wired only while it is visible, that is, in edit mode.
				if (selectItem.getVisibility() == View.VISIBLE) {

					selectItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);

							// Unboxes the stored flag, so this position must already hold an
							// entry; initDate and setList seed one for each row.
							if (isSelectedList.get(position)) {
								isSelectedList.put(position, false);
								setIsSelected(isSelectedList, allList);
							} else {
								isSelectedList.put(position, true);
								setIsSelected(isSelectedList, allList);
							}
							NBSEventTraceEngine.onClickEventExit();
						}
					});

					// The checked state comes from the adapter's map, so a recycled row shows this
					// position's own flag.
					selectItem.setChecked(adapter.getIsSelected().get(
							position));

				}
			}
		}
	}

	/**
	 * Pull-to-refresh reloads unless a load-more is running, in which case the refresh indicator
	 * is ended at once.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isDataLoading())
				reloadOrders();
			else
				destroy_2();

		}

	}

	/**
	 * Saves the open product as JSON so that onCreate can restore it. Serialisation errors are
	 * ignored, and then nothing is stored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currProductMeta != null) {
			try {
				String productMetaString = JsonWriter.writeValue(currProductMeta);
				outState.putString(PRODUCT_META, productMetaString);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Leaves edit mode and clears all checks. It reads lastResult, so it expects a completed
	 * non-empty load, and it redraws the current rows while any reload started just before it is
	 * still running.
	 */
	private void resetView() {
		((CheckBox) findViewById(R.id.check_order_edit)).setChecked(false);
		findViewById(R.id.layout_check).setVisibility(View.GONE);
		findViewById(R.id.lot_product_order).setVisibility(View.GONE);
		checkStatus = false;
		productList = lastResult.getItems();
		adapter.initDate();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Always returns RESULT_OK with the current online-pay flag, whether or not anything changed,
	 * so the caller can pick up changes made in child screens.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("ONLINE_PAY_ENABLE", shopCanPayOnline);		
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
