/*
 * Shows four sort options (default, rating, sales volume, location) as tagged items inside the
 * lay_product_order child of the supplied view, with the default selected at construction. Tapping
 * a different option recolors the items through setOrderType and tells the OrderChangeHandler to
 * reload. For the location option the reload waits for a location fix, a location-disabled report,
 * or a 3000 ms timeout, whichever comes first, and the fix is kept as a "longitude,latitude"
 * string returned by getLbs. onDestory releases the location controller.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ListViewOrderController {
	public static final String ORDER_TYPE_MULT = "0";
	public static final String ORDER_TYPE_RATE = "1";
	public static final String ORDER_TYPE_SELL = "2";
	public static final String ORDER_TYPE_LOCATION = "3";
	static final String TAG = "ListViewOrderController";
	MainFrameContext context;
	ViewGroup orderView;
	List<ViewGroup> orderItemViews;
	String orderType;
	String lbs;
	ListViewOrderLocationController listViewOrderLocationController;
	OrderChangeHandler handler;
	/**
	 * Handler and runnable of the latest location timeout, kept so that switching to another
	 * option can cancel it before it fires.
	 */
	Handler pendingTimeoutHandler;
	Runnable pendingTimeout;

	public ListViewOrderController(MainFrameContext context,
			OrderChangeHandler handler, ViewGroup productOrderRoot) {
		this.context = context;
		this.handler = handler;
		this.orderView = productOrderRoot;
		// Created before initOrderView because the click listeners it installs call into this
		// location controller.
		this.listViewOrderLocationController = new ListViewOrderLocationController(context.getContext());
		initOrderView();
		setOrderType(ORDER_TYPE_MULT);
	}

	public View getOrderView() {
		return orderView;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getLbs() {
		// Returns the stored coordinates only while location sorting is selected, so a stale fix
		// is never sent with another sort order; otherwise the result is the empty string.
		return ORDER_TYPE_LOCATION.equals(orderType) ? lbs : "";
	}

	private void initOrderView() {
		List<ClipMeta.Tag> orderList = new ArrayList<ClipMeta.Tag>();
		orderList.add(new ClipMeta.Tag(ORDER_TYPE_MULT, context.getContext().getString(
				R.string.product_clip_order_default)));
		orderList.add(new ClipMeta.Tag(ORDER_TYPE_RATE, context.getContext().getString(
				R.string.product_clip_order_rate)));
		orderList.add(new ClipMeta.Tag(ORDER_TYPE_SELL, context.getContext().getString(
				R.string.product_clip_order_sales_volume)));
		orderList.add(new ClipMeta.Tag(ORDER_TYPE_LOCATION, context.getContext()
				.getString(R.string.product_clip_order_lbs)));

		orderItemViews = new ArrayList<ViewGroup>();
		// Items go into the lay_product_order child, not into orderView itself.
		ViewGroup productOrderRoot = (ViewGroup) orderView
				.findViewById(R.id.lay_product_order);
		for (ClipMeta.Tag orderTag : orderList) {
			ViewGroup orderItem = (LinearLayout) context.getInflater().inflate(
					R.layout.product_list_order_item, productOrderRoot, false);
			((TextView) orderItem.findViewById(R.id.text_order_name)).setText(orderTag.getName());
			orderItem.setTag(orderTag.getId());
			orderItemViews.add(orderItem);
			orderItem.setOnClickListener(new View.OnClickListener() {
				// One flag per item listener, shared by the timeout and by the location callbacks
				// of that item, so that handle() runs at most once for each selection of the
				// location option.
				boolean haveHandled = false;

				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					String newOrderType = (String) view.getTag();
					// Tapping the option that is already selected does nothing, and the handler is
					// not called.
					if (!StringUtils.equals(newOrderType, orderType)) {
						if (pendingTimeout != null) {
							// Removes a timeout left by an earlier location selection so that it
							// cannot call handle() after the user has switched sorts.
							pendingTimeoutHandler.removeCallbacks(pendingTimeout);
							pendingTimeout = null;
						}
						setOrderType(newOrderType);
						// Reset so that the timeout or the location callbacks of this new
						// selection may trigger one reload.
						haveHandled = false;
						if (StringUtils.equals(newOrderType, ORDER_TYPE_LOCATION)) {
							// The no-argument Handler binds to the current thread's looper, here
							// the UI thread that delivers the click, so the timeout runs on that
							// thread.
							final Handler handler = new Handler();
							final Runnable runnable = new Runnable() {
								@Override
								public void run() {
									// On timeout the flag is set first, so a fix that arrives
									// later only updates lbs and does not reload a second time.
									haveHandled = true;
									if (ListViewOrderController.this.handler != null)
										ListViewOrderController.this.handler.handle();
								}
							};
							handler.postDelayed(runnable, 3000);
							pendingTimeoutHandler = handler;
							pendingTimeout = runnable;
							listViewOrderLocationController.startLocation(new ListViewOrderLocationController.Callback() {
			                    @Override
			                    public void onNotEnable() {
			                    	// With location unavailable lbs is cleared; the reload still
			                    	// runs if it has not happened yet, and the pending timeout is
			                    	// cancelled.
			                    	ListViewOrderController.this.lbs = "";
			                		if (!haveHandled) {
		                				haveHandled = true;
		                				if (ListViewOrderController.this.handler != null)
		                					ListViewOrderController.this.handler.handle();
		                				if (handler != null)
		                					handler.removeCallbacks(runnable);
				            		}
			                    }

			                    @Override
			                    public void onGetLocation(AMapLocation location) {
			                    	// Longitude comes first: a fix at longitude 120.5 and latitude
			                    	// 30.25 gives "120.5,30.25". Later fixes keep overwriting lbs,
			                    	// but only the first one before the timeout triggers handle().
			                    	ListViewOrderController.this.lbs = Double.toString(location.getLongitude()) + "," + Double.toString(location.getLatitude());
				            		if (!haveHandled) {
				            			if (ListViewOrderController.this.handler != null)
				            				ListViewOrderController.this.handler.handle();
				            			if (handler != null)
				            				handler.removeCallbacks(runnable);
				            			haveHandled = true;
				            		}
			                    }

			                    @Override
			                    public void beginLocationUpdate() {
			                    	// Lets the handler react when location updating begins,
			                    	// separately from the later reload.
			                    	if (ListViewOrderController.this.handler != null)
			                    		ListViewOrderController.this.handler.beginLocation();
			                    }
			                });
						} else {
							// Leaving location sorting stops updates and reloads at once, since
							// there is nothing to wait for.
							ListViewOrderController.this.listViewOrderLocationController.stopLocationUpdate();
							haveHandled = true;
							if (ListViewOrderController.this.handler != null)
								ListViewOrderController.this.handler.handle();
						}
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			productOrderRoot.addView(orderItem);
		}
	}

	private void setOrderType(String newOrderType) {
		for (ViewGroup orderItemView : orderItemViews) {
			String orderType = (String) orderItemView.getTag();
			// The selected item's text turns iOS7_c0 and all others iOS7_a; the field is updated
			// only after the loop.
			if (StringUtils.equals(orderType, newOrderType)) {
				((TextView) orderItemView.findViewById(R.id.text_order_name))
						.setTextColor(context.getResources().getColor(R.color.iOS7_c0)); // 选中
			} else {
				((TextView) orderItemView.findViewById(R.id.text_order_name))
						.setTextColor(context.getResources().getColor(R.color.iOS7_a)); // 没有选中
			}
		}

		this.orderType = newOrderType;
	}

	public void onDestory() {
		if (listViewOrderLocationController != null)
			listViewOrderLocationController.destory();
	}

	/**
	 * handle() requests a reload with the current order type and getLbs(); beginLocation() reports
	 * that a location request has started.
	 */
	public interface OrderChangeHandler {
		public void handle();
		public void beginLocation();
	}
}
