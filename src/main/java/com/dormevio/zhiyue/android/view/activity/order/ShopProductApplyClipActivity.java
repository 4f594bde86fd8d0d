/*
 * Shows the clips that one product, or a batch of products, can be placed in, lets the user tick
 * clips by tapping rows, and submits the ticked clip ids as an application. Either static start
 * launches the screen for a result; onCreate reads the extras and loadData fetches the clip list.
 * In single-product mode the result goes to initData, where the application status decides which
 * rows start ticked, the status text and whether editing is locked. In list mode it goes to
 * initView, which always allows editing. The canChangeCheckbox flag and the listCheckBox list are
 * shared between the row taps and the confirm button.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 申请专栏
 */
public class ShopProductApplyClipActivity extends FrameActivityBase {

	/**
	 * Intent extra keys, written by the start methods and read back in onCreate.
	 */
	static final String PRODUCT_ID = "PRODUCT_ID";
	static final String CanPay = "CanPay";
	static final String IsGroup = "isGroup";
	static final String ProductIdList = "ProductIdList";

	/**
	 * Only one of productId and productIdList is set, depending on which start method was used;
	 * that choice decides whether initData or initView builds the list.
	 */
	String productId;
	List<String> productIdList;
	ZhiyueModel zhiyueModel;
	/**
	 * Rebuilt on each load. Each box's tag holds its clip id, and the confirm button reads the
	 * ticked tags from here.
	 */
	ArrayList<CheckBox> listCheckBox;
	boolean canPay;
	boolean isGroup;
	/**
	 * While false, row taps are ignored. It becomes false when an application is pending or after
	 * a successful submit.
	 */
	boolean canChangeCheckbox = true;

	// 7天阈值
	static final long APPLY_THRESHOLD = 86400000 * 7;

	public static void start(Activity activity, String productId,
			boolean canPay, int requestCode, boolean isGroup) {
		// Single-product mode: productIdList stays null, so initData handles the result.
		Intent intent = new Intent(activity, ShopProductApplyClipActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		intent.putExtra(CanPay, canPay);
		intent.putExtra(IsGroup, isGroup);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity activity, List<String> productIds,
			boolean canPay, int requestCode) {
		// The list is cast to Serializable, so callers must pass a serializable list such as
		// ArrayList. IsGroup is not put here, so onCreate reads false.
		Intent intent = new Intent(activity, ShopProductApplyClipActivity.class);
		intent.putExtra(ProductIdList, (Serializable) productIds);
		intent.putExtra(CanPay, canPay);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_clip_list);

		// 初始化topbar
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.product_apply_clip_title);
		initSlidingMenu(true);

		isGroup = getIntent().getBooleanExtra(IsGroup, false);
		canPay = getIntent().getBooleanExtra(CanPay, false);
		productId = getIntent().getStringExtra(PRODUCT_ID);
		productIdList = (List<String>) getIntent().getSerializableExtra(
				ProductIdList);

		// With neither id nor list, the model is never fetched and nothing loads, so only the
		// static layout shows.
		if (productId != null || productIdList != null) {
			zhiyueModel = ((ZhiyueApplication) getApplication())
					.getZhiyueModel();
			loadData();
		}
	}

	private void loadData() {
		// In list mode productId is null here, so the fetch receives a null product id along with
		// isGroup.
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		orderAsyncTask.productListClips(productId, isGroup,
				new GenericAsyncTask.Callback<ProductListClipsMeta>() {
					@Override
					public void onBegin() {
						// Body and empty views are both hidden first, so after handle at most one
						// of them is shown.
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						findViewById(R.id.lay_body).setVisibility(View.GONE);
						findViewById(R.id.lay_none_clip).setVisibility(
								View.GONE);

					}

					@Override
					public void handle(Exception ex,
							ProductListClipsMeta productListClipsMeta, int arg2) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						// On error, only a notice appears and the body stays hidden.
						if (ex != null) {
							notice(getString(R.string.action_fail)
									+ ex.getMessage());
						} else if (productListClipsMeta == null
								|| productListClipsMeta.getAll() == null
								|| productListClipsMeta.getAll().size() <= 0) {
							findViewById(R.id.lay_none_clip).setVisibility(
									View.VISIBLE);
						} else {
							// A non-null productIdList means list mode, which ignores the status
							// fields of the result.
							if (productIdList != null) {
								initView(productListClipsMeta.getAll());
							} else {
								initData(productListClipsMeta.getAll(),
										productListClipsMeta);
							}
							findViewById(R.id.lay_body).setVisibility(
									View.VISIBLE);
						}

					}
				});
	}

	private void initData(List<ClipBasic> clipMetas,
			ProductListClipsMeta productListClipsMeta) {
		View.OnClickListener itemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canChangeCheckbox) {
					return;
				}

				CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_clip);
				if (checkBox != null) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			}
		};
		// Any previous box list is replaced, so the confirm button only sees boxes from this load.
		listCheckBox = new ArrayList<CheckBox>();
		boolean first = true;
		String appClipsName = "";
		TreeMap<String, ClipBasic> approvedClipMap = new TreeMap<String, ClipBasic>();
		List<ClipBasic> approvedClipList = null;
		String appClipStatus = "";
		// Status 0 uses getClips() (pending clips) and status 1 uses getApproved(). Status 2 shows
		// the none text. Any other status leaves the text empty and ticks nothing.
		if (productListClipsMeta.getStatus() == 0) {
			approvedClipList = productListClipsMeta.getClips();
			if (approvedClipList == null || approvedClipList.size() <= 0) {
				appClipStatus = getString(R.string.product_apply_clip_none);
			} else {
				appClipStatus = getString(R.string.product_apply_clip_confirm);
			}
		} else if (productListClipsMeta.getStatus() == 1) {
			approvedClipList = productListClipsMeta.getApproved();
		} else if (productListClipsMeta.getStatus() == 2) {
			approvedClipList = null;
			appClipStatus = getString(R.string.product_apply_clip_none);
		}

		// The map is keyed by clip id, so a row is pre-ticked when its id matches an approved or
		// pending clip.
		if (approvedClipList != null && approvedClipList.size() > 0) {
			for (ClipBasic clipBasic : approvedClipList) {
				approvedClipMap.put(clipBasic.getId(), clipBasic);
			}
		}

		for (ClipBasic clipMeta : clipMetas) {
			View itemView = getLayoutInflater().inflate(
					R.layout.shop_product_clip_list_item, null);
			((TextView) itemView.findViewById(R.id.text_clip)).setText(clipMeta
					.getName());
			CheckBox checkBox = (CheckBox) itemView
					.findViewById(R.id.check_clip);
			checkBox.setTag(clipMeta.getId());
			if (approvedClipMap != null
					&& approvedClipMap.containsKey(clipMeta.getId())) {
				checkBox.setChecked(true);
				appClipsName += clipMeta.getName() + " ";
			}
			itemView.setOnClickListener(itemListener);
			listCheckBox.add(checkBox);

			// Only the first row hides its separator line.
			if (first) {
				itemView.findViewById(R.id.line_space).setVisibility(View.GONE);
			}
			first = false;
			((ViewGroup) findViewById(R.id.lay_clip)).addView(itemView);
		}

		// For status 1 the text becomes the ticked names, each followed by a space, e.g. clips "A"
		// and "B" give "A B ".
		if (productListClipsMeta.getStatus() == 1) {
			appClipStatus = appClipsName;
		}

		((TextView) findViewById(R.id.text_product_clip_status))
				.setText(appClipStatus);

		// Editing is locked when status 0 has pending clips, or when status 1 was applied 7 days
		// ago or less. Otherwise the button submits a new application.
		if ((productListClipsMeta.getStatus() == 0
				&& productListClipsMeta.getClips() != null && productListClipsMeta
					.getClips().size() > 0)
				|| (productListClipsMeta.getStatus() == 1 && !isThroughThreshold(productListClipsMeta
						.getApplyTime()))) {
			findViewById(R.id.btn_confirm).setOnClickListener(null);
			findViewById(R.id.btn_confirm).setEnabled(false);
			canChangeCheckbox = false;
		} else {
			canChangeCheckbox = true;
			findViewById(R.id.btn_confirm).setEnabled(true);
			// 保存申请专栏
			findViewById(R.id.btn_confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Disabled first to block a second submit. It is re-enabled on an
							// empty selection or a failed request.
							findViewById(R.id.btn_confirm).setEnabled(false);

							ArrayList<String> listClip = new ArrayList<String>();
							if (listCheckBox != null && listCheckBox.size() > 0) {
								for (CheckBox checkBox : listCheckBox) {
									if (checkBox.isChecked()) {
										listClip.add((String) checkBox.getTag());
									}
								}
							}

							// An empty selection sends nothing and only shows a prompt.
							if (listClip.size() <= 0) {
								notice(R.string.product_apply_clip_need);
								findViewById(R.id.btn_confirm).setEnabled(true);
								return;
							}

							// The single id is wrapped in a list so both modes use the same
							// request method.
							List<String> pidList = new ArrayList<String>();
							pidList.add(productId);

							OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
									zhiyueModel);
							orderAsyncTask
									.productApplyClip(
											pidList,
											listClip,
											new GenericAsyncTask.Callback<ActionMessage>() {
												@Override
												public void onBegin() {
													findViewById(
															R.id.header_progress)
															.setVisibility(
																	View.VISIBLE);
												}

												@Override
												public void handle(Exception ex,
														ActionMessage actionMessage,
														int arg2) {
													findViewById(
															R.id.header_progress)
															.setVisibility(
																	View.GONE);

													// A non-zero code counts as failure. The notice
													// appends the exception message and the server
													// message, using "" for whichever is missing.
													if (ex != null
															|| actionMessage == null
															|| actionMessage
																	.getCode() != 0) {
														findViewById(
																R.id.btn_confirm)
																.setEnabled(
																		true);
														notice(getString(R.string.action_fail)
																+ (ex != null ? ex
																		.getMessage()
																		: "")
																+ (actionMessage != null ? actionMessage
																		.getMessage()
																		: ""));
													} else {
														// On success the button stays disabled and rows
														// lock. No result is set here; finish supplies it.
														notice(R.string.product_apply_clip_confirm_notice);
														((TextView) findViewById(R.id.text_product_clip_status))
																.setText(R.string.product_apply_clip_confirm);
														canChangeCheckbox = false;
													}
												}
											});
						}
					});
		}
	}
	
	/**
	 * Same row building and submit as initData, but with no status handling: nothing is pre-ticked
	 * by the empty map, and editing always starts unlocked.
	 */
	private void initView(List<ClipBasic> clipMetas) {
		View.OnClickListener itemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canChangeCheckbox) {
					return;
				}

				CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_clip);
				if (checkBox != null) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			}
		};
		listCheckBox = new ArrayList<CheckBox>();
		boolean first = true;
		String appClipsName = "";
		TreeMap<String, ClipBasic> approvedClipMap = new TreeMap<String, ClipBasic>();

		for (ClipBasic clipMeta : clipMetas) {
			View itemView = getLayoutInflater().inflate(
					R.layout.shop_product_clip_list_item, null);
			((TextView) itemView.findViewById(R.id.text_clip)).setText(clipMeta
					.getName());
			CheckBox checkBox = (CheckBox) itemView
					.findViewById(R.id.check_clip);
			checkBox.setTag(clipMeta.getId());
			if (approvedClipMap != null
					&& approvedClipMap.containsKey(clipMeta.getId())) {
				checkBox.setChecked(true);
				appClipsName += clipMeta.getName() + " ";
			}
			itemView.setOnClickListener(itemListener);
			listCheckBox.add(checkBox);

			if (first) {
				itemView.findViewById(R.id.line_space).setVisibility(View.GONE);
			}
			first = false;
			((ViewGroup) findViewById(R.id.lay_clip)).addView(itemView);
		}

		canChangeCheckbox = true;
		findViewById(R.id.btn_confirm).setEnabled(true);
		// 保存申请专栏
		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						findViewById(R.id.btn_confirm).setEnabled(false);

						ArrayList<String> listClip = new ArrayList<String>();
						if (listCheckBox != null && listCheckBox.size() > 0) {
							for (CheckBox checkBox : listCheckBox) {
								if (checkBox.isChecked()) {
									listClip.add((String) checkBox.getTag());
								}
							}
						}

						if (listClip.size() <= 0) {
							notice(R.string.product_apply_clip_need);
							findViewById(R.id.btn_confirm).setEnabled(true);
							return;
						}

						OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
								zhiyueModel);
						// The whole productIdList is sent with the same ticked clip ids.
						orderAsyncTask
								.productApplyClip(
										productIdList,
										listClip,
										new GenericAsyncTask.Callback<ActionMessage>() {
											@Override
											public void onBegin() {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.VISIBLE);
											}

											@Override
											public void handle(Exception ex,
													ActionMessage actionMessage,
													int arg2) {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.GONE);

												if (ex != null
														|| actionMessage == null
														|| actionMessage
																.getCode() != 0) {
													findViewById(
															R.id.btn_confirm)
															.setEnabled(true);
													notice(getString(R.string.action_fail)
															+ (ex != null ? ex
																	.getMessage()
																	: "")
															+ (actionMessage != null ? actionMessage
																	.getMessage()
																	: ""));
												} else {
													notice(R.string.product_apply_clip_confirm_notice);
													((TextView) findViewById(R.id.text_product_clip_status))
															.setText(R.string.product_apply_clip_confirm);
													canChangeCheckbox = false;
													// finish later calls setResult again with RESULT_OK
													// and an intent, and that later call is the result
													// the caller receives.
													setResult(RESULT_OK);
												}
											}
										});
					}
				});
	}

	// 申请时间加7天，超过7天则可以重新申请
	private boolean isThroughThreshold(long applyTime) {
		// Example: with applyTime T, a new application is allowed only when now > T + 604,800,000
		// ms; exactly at the boundary it returns false.
		long nowTime = System.currentTimeMillis();
		if (nowTime > (applyTime + APPLY_THRESHOLD)) {
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		// Each call to finish returns RESULT_OK with ONLINE_PAY_ENABLE set to the canPay value
		// passed in, whether or not anything was submitted.
		Intent intent = new Intent();
		intent.putExtra("ONLINE_PAY_ENABLE", canPay);
		this.setResult(RESULT_OK, intent);
		super.finish();
	}

}
