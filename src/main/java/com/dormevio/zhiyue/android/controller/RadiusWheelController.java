/*
 * Shows a bottom popup with a wheel of service radius choices and passes the chosen entry to a
 * listener. showPop inflates the layout, dims the host Activity window to alpha 0.7 and restores
 * it to 1.0 when the popup is dismissed. initContentView wires the two buttons and fills the wheel
 * through initRadius. The ok button reads datas at the wheel's current index, so showPop must run
 * before any click reaches onClick. The context passed in must be an Activity, because it is cast
 * to reach the application and the window.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 半径滚轮的控制器
 */
public class RadiusWheelController implements View.OnClickListener {

	private View root;
	private Context context;
	private WheelView wheelRadius;
	private final ServiceAccountAsync task;
	private final ZhiyueApplication application;
	private PopupWindow popupWindow;
	ArrayList<IdNameMeta> datas;
	private OnRadiusSelectListener onRadiusSelectListener;
	private IdNameMeta mCurrentRadiusData;

	/**
	 * The context is cast to Activity here and in showPop, so passing any other Context throws
	 * ClassCastException.
	 */
	public RadiusWheelController(Context context, View root) {
		this.context = context;
		this.application = (ZhiyueApplication) ((Activity) context)
				.getApplication();
		this.root = root;
		task = new ServiceAccountAsync(application);
	}

	public void showPop() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_radius_wheel, null);
		// The last argument makes the popup focusable, so it takes touch and key input while it is
		// shown.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		initContentView(contentView);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.popupwindow_animation2);
		// 弹出时使背景变暗
		((Activity) context).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(lp);
		// Undoes the dimming set just above; without it the Activity window would stay at alpha
		// 0.7 after the popup closes.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) context).getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void initContentView(View contentView) {
		TextView btnCancel = (TextView) contentView
				.findViewById(R.id.btn_cancel);
		TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
		wheelRadius = (WheelView) contentView.findViewById(R.id.wheel_radius);
		setWheelBackground(wheelRadius); // 设置半径轮子的背景
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		// Placeholder adapter over an empty list; initRadius on the next line builds datas and
		// replaces it.
		wheelRadius.setViewAdapter(new ListWheelAdpter(context,
				new ArrayList<IdNameMeta>()));
		initRadius();
		wheelRadius.setVisibleItems(5);
	}

	/**
	 * 设置半径轮子的背景
	 */
	private void setWheelBackground(WheelView wheelView) {
		wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.btn_ok:
			if (onRadiusSelectListener != null) {
				// datas is the list built by initRadius, and its indexes match the wheel items one
				// to one, so the current item maps straight to its IdNameMeta.
				onRadiusSelectListener.OnRadius(datas.get(wheelRadius
						.getCurrentItem()));
			}
			popupWindow.dismiss();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public interface OnRadiusSelectListener {
		public void OnRadius(IdNameMeta radiusName);
	}

	public void setOnRadiusSelectListener(
			OnRadiusSelectListener onRadiusSelectListener) {
		this.onRadiusSelectListener = onRadiusSelectListener;
	}

	// 产品半径
	private void initRadius() {
		// The step grows with r: 0.5 up to 3, then 1 up to 5, then 5. Traced: 0.5, 1.0, 1.5, 2.0,
		// 2.5, 3.0, 4.0, 5.0, 10.0, 15.0, 20.0, and the break at 20 stops the loop after 11 of the
		// 20 allowed passes. Each id is the Float.toString value, such as "2.5", and each name
		// adds a space and the kilometre string.
		datas = new ArrayList<>();
		float r = 0.0f;
		for (int i = 0; i < 20; i++) {
			if (r < 3.0) {
				r += 0.5f;
			} else if (r < 5.0) {
				r += 1.0f;
			} else {
				r += 5.0f;
			}

			datas.add(new IdNameMeta(Float.toString(r), Float.toString(r) + " "
					+ context.getString(R.string.kilometre)));
			if (r >= 20) {
				break;
			}
		}
		// The twelfth and last entry carries the no-limit constant as its id.
		datas.add(new IdNameMeta(
				Float.toString(ProductMeta.SERVICE_RADIUS_NO_LIMIT), context
						.getString(R.string.service_no_limit)));// 不限半径
		// 向滚轮中添加内容并实例化半径adapter
		ListWheelAdpter radiusNameAdapter;
		radiusNameAdapter = new ListWheelAdpter(context, datas);
		wheelRadius.setViewAdapter(radiusNameAdapter);
		// With 12 entries, 12 / 2 = 6 selects "4.0".
		wheelRadius.setCurrentItem(datas.size() / 2);// 默认选中中间一项
	}

	/**
	 * Wheel adapter over its own list reference, which shadows the outer datas. It renders each
	 * entry's name into tv_wheel_name of layout_wheel_text.
	 */
	class ListWheelAdpter extends AbstractWheelTextAdapter {

		public ArrayList<IdNameMeta> datas;

		protected ListWheelAdpter(Context context, ArrayList<IdNameMeta> datas) {
			super(context, R.layout.layout_wheel_text, NO_RESOURCE);
			this.datas = datas;
			setItemTextResource(R.id.tv_wheel_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected CharSequence getItemText(int index) {
			// An out-of-range index, a null list or a null entry gives null text instead of
			// throwing.
			String resultStr = null;
			if (datas != null && index >= 0 && index < datas.size()) {
				IdNameMeta szRegionLevelMeta = datas.get(index);
				if (szRegionLevelMeta != null) {
					resultStr = szRegionLevelMeta.getName();
				}
			}
			return resultStr;
		}

		@Override
		public int getItemsCount() {
			return datas == null ? 0 : datas.size();
		}
	}

}
