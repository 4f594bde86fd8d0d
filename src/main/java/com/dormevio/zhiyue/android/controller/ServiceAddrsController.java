/*
 * Drives a ListView of addresses in two modes and reports results through three listener
 * interfaces. In selection mode (swichManage false) each row shows a radio button, and tapping an
 * address makes it the only selected position and calls onAddrSelectListener. In manage mode rows
 * show delete, a default checkbox and an arrow, and tapping opens the edit screen. Delete and
 * set-default requests go through ServiceAccountAsync, with iLoadingView shown while a request
 * runs. The list itself changes only through setDatas.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.AddrCreateActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务供应商地址管理的控制器
 */
public class ServiceAddrsController {

	private final ServiceAccountAsync task;
	private final ZhiyueApplication application;
	private final LayoutInflater inflater;
	/**
	 * The list the adapter reads; setDatas copies into it instead of keeping the caller's list.
	 */
	private List<AddressDetailMeta> datas;
	private ServiceAddrsAdapter adapter;
	private Context context;
	private OnDeleteAddrListener onDeleteAddrListener;
	private OnDefaultAddrListener onDefaultAddrListener;
	private OnAddrSelectListener onAddrSelectListener; // 地址的选中的接口
	private ListView list;
	private boolean swichManage = false; // 是否切换到管理状态。false--完成，true--管理
	/**
	 * Keyed by list position, not address id. After any selection it holds at most one entry, and
	 * a missing key reads as unchecked.
	 */
	private Map<Integer,Boolean> isSelectedMap = new HashMap<>();// 拿来当作RadioButton是否选中的标记
	private ILoadingView iLoadingView;

	/**
	 * The context must be an Activity: it is cast to reach the application and later to start the
	 * edit screen. The adapter is attached here, so the list is live, and empty, before setDatas
	 * is first called.
	 */
	public ServiceAddrsController(Context context, ListView list,
			OnDeleteAddrListener onDeleteAddrListener,
			OnDefaultAddrListener onDefaultAddrListener,
			OnAddrSelectListener onAddrSelectListener, ILoadingView iLoadingView) {
		this.context = context;
		this.onDeleteAddrListener = onDeleteAddrListener;
		this.onDefaultAddrListener = onDefaultAddrListener;
		this.onAddrSelectListener = onAddrSelectListener;
		this.iLoadingView = iLoadingView;
		inflater = LayoutInflater.from(context);
		application = (ZhiyueApplication) ((Activity) context)
				.getApplication();
		task = new ServiceAccountAsync(application);
		this.list = list;
		datas = new ArrayList<>();
		adapter = new ServiceAddrsAdapter();
		list.setAdapter(adapter);
	}

	public void setDatas(List<AddressDetailMeta> datas) {
		// A null argument is ignored and keeps the current rows; an empty list clears them.
		if (datas != null) {
			this.datas.clear();
			this.datas.addAll(datas);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * This only redraws the rows. Marks in isSelectedMap are kept, so switching back to selection
	 * mode shows the same radio checked.
	 */
	public void switchManage(boolean swichManage) {
		this.swichManage = swichManage;
		adapter.notifyDataSetChanged();
	}

	class ServiceAddrsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			ServiceAddrsViewHolder holder;
			View view = convertView;
			if (view != null) {
				holder = (ServiceAddrsViewHolder) view.getTag();
			} else {
				holder = new ServiceAddrsViewHolder();
				view = inflater.inflate(R.layout.service_addr_manager_item,
						parent, false);
				holder.tvCustomName = (TextView) view
						.findViewById(R.id.tv_service_order_name);
				holder.tvCustomTel = (TextView) view
						.findViewById(R.id.tv_service_order_tel);
				holder.tvCustomAddr = (TextView) view
						.findViewById(R.id.tv_service_order_addr);
				holder.btnDelete = (TextView) view
						.findViewById(R.id.tv_delete);
				holder.tvTagDefault = (TextView) view
						.findViewById(R.id.tv_default_tag);
				holder.ivArrow = (ImageView) view
						.findViewById(R.id.iv_arrow);
				holder.cbDefault = (CheckBox) view
						.findViewById(R.id.cb_default);
				holder.rbSelect = (RadioButton) view
						.findViewById(R.id.rb_select);
				holder.rlManage = (RelativeLayout) view.findViewById(R.id.rl_manage);
				holder.flAddrInfo = (FrameLayout) view.findViewById(R.id.fl_addr_info);
				view.setTag(holder);
			}
			setData(holder, position);
			return view;
		}

		private void setData(final ServiceAddrsViewHolder holder, final int position) {
			// Every listener set below captures this position and address. Each bind must set them
			// again, or a recycled row would act on the entry it showed before.
			final AddressDetailMeta addressDetailMeta = datas.get(position);
			final String address_id = addressDetailMeta.getAddress_id();
			String customName = addressDetailMeta.getFullname();
			String customTell = addressDetailMeta.getShipping_telephone();
			String zone = addressDetailMeta.getZone(); // 省
			String city = addressDetailMeta.getCity(); // 市
			String district = addressDetailMeta.getRegion(); // 区
			String address = addressDetailMeta.getAddress(); // 详细地址
			final boolean isDefault = addressDetailMeta.isDefault();
			holder.tvCustomName.setText(customName);
			holder.tvCustomTel.setText(customTell);
			holder.tvCustomAddr.setText(spliceAddr(zone, city, district,
					address));
			// Runs before this bind sets the checkbox listener. Any listener left from an
			// earlier bind on a recycled row is removed first, so this does not fire it.
			holder.cbDefault.setOnCheckedChangeListener(null);
			holder.cbDefault.setChecked(isDefault);
			if (isDefault) {
				holder.tvTagDefault.setVisibility(View.VISIBLE);
			} else {
				holder.tvTagDefault.setVisibility(View.GONE);
			}
			if (!swichManage) { // 不是在管理界面 （选折界面）显示单选框
				holder.rlManage.setVisibility(View.GONE);
				holder.ivArrow.setVisibility(View.GONE);
				holder.rbSelect.setVisibility(View.VISIBLE);
				holder.rbSelect.setChecked(isSelectedMap.get(position) == null ? false : isSelectedMap.get(position));
				// 监听选择地址的操作
				holder.flAddrInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// Clearing before the put keeps one selection at a time. The full redraw
						// then unchecks the radio on every other visible row.
						isSelectedMap.clear();
						isSelectedMap.put(position, true);
						adapter.notifyDataSetChanged();
						if (onAddrSelectListener != null) {
							onAddrSelectListener.onSelect(addressDetailMeta);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else { // 在管理页面显示箭头
				holder.rlManage.setVisibility(View.VISIBLE);
				holder.ivArrow.setVisibility(View.VISIBLE);
				holder.rbSelect.setVisibility(View.GONE);
				// 删除地址
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						deleteAddr(address_id);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				// 设置默认地址
				holder.cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Passes the row's own checkbox so setDefaultAddr can lock or unlock it.
						setDefaultAddr(address_id, isChecked,holder.cbDefault);
					}
				});
				holder.flAddrInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						editAddr(addressDetailMeta);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
		}

		/**
		 * 编辑现有的地址
		 */
		private void editAddr(AddressDetailMeta addressDetailMeta) {
			AddrCreateActivity.startForResult((Activity) context, addressDetailMeta, AddrCreateActivity.REQUESTCODE_ADDR_EDIT);
		}

		/**
		 * Only checking sends a request; unchecking just makes the box clickable again. The box is
		 * locked as soon as setDefaultAddress returns, whatever the later result, and reporting is
		 * left to onDefaultAddrListener.
		 */
		private void setDefaultAddr(String address_id, boolean isDeafault, final CheckBox checkBox) {
			if (isDeafault) {
				task.setDefaultAddress(address_id,
						new GenericAsyncTask.Callback<ActionMessage>() {

							@Override
							public void onBegin() {
								if (iLoadingView != null) {
									iLoadingView.showLoading();
								}
							}

							@Override
							public void handle(Exception e,
											   ActionMessage result, int arg2) {
								// Loading is hidden before the result is inspected, so it closes
								// on success, on a server error code and on an exception alike.
								if (iLoadingView != null) {
									iLoadingView.hideLoading();
								}
								// Code 0 means success. Any other code passes the server message
								// to onFail, and an exception or a null result passes null, so
								// listeners must accept a null message.
								if (e == null && result != null) {
									switch (result.getCode()) {
										case 0:
											if (onDefaultAddrListener != null) {
												onDefaultAddrListener.onSuccess();
											}
											break;

										default:
											if (onDefaultAddrListener != null) {
												onDefaultAddrListener.onFail(result.getMessage());
											}
											break;
									}
								} else {
									if (onDefaultAddrListener != null) {
										onDefaultAddrListener.onFail(null);
									}
								}
							}
						});
				checkBox.setClickable(false); // 勾选后不允许再点击，否则还会发送请求
			} else {
				checkBox.setClickable(true); // 取消勾选后恢复可点击
			}
		}

		private void deleteAddr(final String address_id) {
			// The delete request is sent only from this dialog's confirm callback.
			CuttDialog.createConfirmDialog(context, inflater, "确认要删除该地址吗?", null,
					"删除", true, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View view) {
							NBSEventTraceEngine.onClickEventEnter(view, this);
							task.deleteAddress(address_id,
									new GenericAsyncTask.Callback<ActionMessage>() {

										@Override
										public void onBegin() {
											if (iLoadingView != null) {
												iLoadingView.showLoading();
											}
										}

										@Override
										public void handle(Exception e,
												ActionMessage result, int arg2) {
											if (iLoadingView != null) {
												iLoadingView.hideLoading();
											}
											// Uses the same mapping as setDefaultAddr: code 0
											// calls onDeleteSuccess, any other code calls
											// onDeleteFail with the message, and an exception or a
											// null result calls onDeleteFail(null). datas is left
											// as is, so the row stays until setDatas is called
											// again.
											if (e == null && result != null) {
												switch (result.getCode()) {
												case 0:
													if (onDeleteAddrListener != null) {
														onDeleteAddrListener
																.onDeleteSuccess();
													}
													break;

												default:
													if (onDeleteAddrListener != null) {
														onDeleteAddrListener
																.onDeleteFail(result.getMessage());
													}
													break;
												}
											} else {
												if (onDeleteAddrListener != null) {
													onDeleteAddrListener
															.onDeleteFail(null);
												}
											}
										}
									});
							NBSEventTraceEngine.onClickEventExit();
						}
					});
		}

		/**
		 * Blank parts are skipped, and each remaining part gets its unit suffix after the fixed
		 * prefix. For example, zone "A", a blank city, district "B" and address "C" give
		 * "我的地址:A省B区(县)C".
		 */
		private String spliceAddr(String zone, String city, String district,
				String address) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("我的地址:");
			if (StringUtils.isNotBlank(zone))
				buffer.append(zone + "省");
			if (StringUtils.isNotBlank(city))
				buffer.append(city + "市");
			if (StringUtils.isNotBlank(district))
				buffer.append(district + "区(县)");
			if (StringUtils.isNotBlank(address))
				buffer.append(address);
			return buffer.toString();
		}

	}

	/**
	 * Holds one row's child views; getView stores it as the row's tag.
	 */
	class ServiceAddrsViewHolder {
		TextView tvCustomName;
		TextView tvCustomTel;
		TextView tvCustomAddr;
		TextView tvTagDefault;
		TextView btnDelete;
		CheckBox cbDefault;
		ImageView ivArrow;
		RadioButton rbSelect;
		RelativeLayout rlManage;
		FrameLayout flAddrInfo;
	}

	/**
	 * Called once for each confirmed delete request: success for code 0, otherwise failure with
	 * the server message or null.
	 */
	public interface OnDeleteAddrListener {
		public void onDeleteSuccess();

		public void onDeleteFail(String msg);
	}

	public interface OnDefaultAddrListener {
		public void onSuccess();

		public void onFail(String msg);
	}

	/**
	 * Called only in selection mode, after the tapped row is marked selected and the list is
	 * redrawn.
	 */
	public interface OnAddrSelectListener {
		public void onSelect(AddressDetailMeta addressDetailMeta);
	}
}
