/*
 * Builds a two-label status switcher inside the supplied view group, one label for groups in
 * progress and one for groups waiting, each inflated from the same item layout and tagged with its
 * status id. The constructor inflates both labels and then selects the in-progress one. Tapping a
 * label restyles every label through setOrderStatus when the status differs, stores the new
 * status, and then calls the StatusChangeHandler, so getGroupStatus already returns the new value
 * inside that callback.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ListViewGroupController {
	/**
	 * Status ids double as view tags; the in-progress id is selected when the controller is built.
	 */
	public static final String ORDER_STATUS_WAIT = "1";
	public static final String ORDER_STATUS_PROGRESS = "2";
	static final String TAG = "ListViewOrderController";
	MainFrameContext context;
	ViewGroup orderView;
	List<ViewGroup> orderItemViews;
	String orderStatus;
	String lbs;
	ListViewOrderLocationController listViewOrderLocationController;
	StatusChangeHandler handler;

	public ListViewGroupController(MainFrameContext context,
			ViewGroup productOrderRoot, StatusChangeHandler handler) {
		this.context = context;
		this.orderView = productOrderRoot;
		this.handler = handler;
		// initOrderView must run first because setOrderStatus walks orderItemViews, which stays
		// null until initOrderView creates it.
		initOrderView();
		setOrderStatus(ORDER_STATUS_PROGRESS);
	}

	public View getOrderView() {
		return orderView;
	}

	public String getGroupStatus() {
		return orderStatus;
	}

	private void initOrderView() {
		// The order of this list is the on-screen order: the in-progress label comes before the
		// waiting label.
		List<ClipMeta.Tag> orderList = new ArrayList<ClipMeta.Tag>();
		orderList.add(new ClipMeta.Tag(ORDER_STATUS_PROGRESS, context.getContext()
				.getString(R.string.text_title_group_doing)));
		orderList.add(new ClipMeta.Tag(ORDER_STATUS_WAIT, context.getContext()
				.getString(R.string.text_title_group_waiting)));

		orderItemViews = new ArrayList<ViewGroup>();
		ViewGroup root = this.orderView;
		for (ClipMeta.Tag orderTag : orderList) {
			RelativeLayout orderItem = (RelativeLayout) context.getInflater()
					.inflate(R.layout.group_status_label_item, root, false);
			((TextView) orderItem.findViewById(R.id.name)).setText(orderTag.getName());
			// The tag carries the status id that both the click listener and setOrderStatus
			// compare against.
			orderItem.setTag(orderTag.getId());
			orderItemViews.add(orderItem);
			orderItem.setOnClickListener(new View.OnClickListener() {
				boolean haveHandled = false;

				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					String newGroupStatus = (String) view.getTag();
					// Only a different status restyles the labels, yet the handler below is called
					// on every tap, including a repeat tap on the selected label.
					if (!StringUtils.equals(newGroupStatus, orderStatus)) {
						setOrderStatus(newGroupStatus);
						haveHandled = false;
        			}
        			haveHandled = true;
        			if (handler != null)
        				handler.handle();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			root.addView(orderItem);
		}
	}

	private void setOrderStatus(String newOrderStatus) {
		for (ViewGroup orderItemView : orderItemViews) {
			String orderType = (String) orderItemView.getTag();
			// The matching label gets the themed iOS7_d color and a visible border; every other
			// label gets iOS7_b and a border set to GONE. If no tag matches, all labels look
			// unselected but the value is still stored.
			if (StringUtils.equals(orderType, newOrderStatus)) {
				((TextView) orderItemView.findViewById(R.id.name))
						.setTextColor(context.getResources()
								.getColor(ThemeUtils.themingResInFrame(context.getContext(), R.color.iOS7_d))); // 选中
				orderItemView.findViewById(R.id.border).setVisibility(View.VISIBLE);
			} else {
				((TextView) orderItemView.findViewById(R.id.name))
						.setTextColor(context.getResources()
								.getColor(ThemeUtils.themingResInFrame(context.getContext(), R.color.iOS7_b))); // 没有选中
				orderItemView.findViewById(R.id.border).setVisibility(View.GONE);
			}
		}

		this.orderStatus = newOrderStatus;
	}

	public void onDestory() {
	}

	/**
	 * Called after each label tap, once any status change has been applied.
	 */
	public interface StatusChangeHandler {
		public void handle();
	}
}
