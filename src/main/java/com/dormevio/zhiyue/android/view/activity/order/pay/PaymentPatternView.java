/*
 * Builds a list of selectable payment channel rows inside a given container and tracks which row
 * is chosen. init filters the items by the install flags and adds one row per kept item. Each
 * row's click is wired to setCurrentChannel, and the first kept item is preselected.
 * getSelectPayItem then maps the chosen id back to its AppPayItem. itemViews, items and
 * currentChannelId are shared state, so init must run before the other methods.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.PaymentComponentItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class PaymentPatternView {

	Activity activity;
	List<AppPayItem> items;
	String currentChannelId;
	List<PaymentComponentItem> itemViews;

	public PaymentPatternView(Activity activity) {
		this.activity = activity;
	}

	public void init(List<AppPayItem> items, ViewGroup root,
			boolean isAplInstall, boolean isWeixinInstall) {
		// Returns without touching root or any field when there is nothing to show, so itemViews
		// and currentChannelId keep their earlier values.
		if (items == null || items.size() <= 0 || root == null) {
			return;
		}
		this.items = items;
		itemViews = new ArrayList<PaymentComponentItem>();
		String channelId = "";
		int index = 0;
		// Rows are added in list order. A row with id "101" is kept only when isAplInstall is
		// true, and one with id "102" only when isWeixinInstall is true.
		for (final AppPayItem item : items) {
			if (StringUtils.equals(item.getId(), "101") && !isAplInstall) {
				continue;
			}

			if (StringUtils.equals(item.getId(), "102") && !isWeixinInstall) {
				continue;
			}

			PaymentComponentItem view = new PaymentComponentItem(activity);
			if (StringUtils.equals(item.getId(), "101")) {
				view.setText(item.getName(),R.drawable.iv_payment_zhifubao);
				view.setChannalId(item.getId());
			} else if (StringUtils.equals(item.getId(), "102")) {
				view.setText(item.getName(),R.drawable.iv_payment_weixin);
				view.setChannalId(item.getId());
			}
			// The handler selects by the item's own id, so tapping a row checks it and unchecks
			// every row with a different id.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					setCurrentChannel(item.getId());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			root.addView(view);
			itemViews.add(view);
			// Only the first kept item fills channelId, so it becomes the default selection. If
			// every item is skipped, channelId stays empty and no row is checked.
			if (StringUtils.isBlank(channelId)) {
				channelId = item.getId();
			}
			if (index == items.size() - 1) {
				view.showBottomLine(false);
			}
			index++;
		}
		setCurrentChannel(channelId);
	}

	/**
	 * Checks the rows whose channel id equals channelId and unchecks the rest. For example, with
	 * rows "101" and "102" and channelId "102", only the second row ends up checked.
	 */
	private void setCurrentChannel(String channelId) {
		currentChannelId = channelId;
		for (PaymentComponentItem item : itemViews) {
			String id = item.getChannalId();
			if (!StringUtils.equals(id, currentChannelId)) {
				item.setCheck(false);
			} else {
				item.setCheck(true);
			}
		}
	}

	/**
	 * Looks the chosen id up in the full item list, not only the shown rows. Returns null when
	 * nothing is chosen or no item has that id.
	 */
	public AppPayItem getSelectPayItem() {
		if (!StringUtils.isBlank(currentChannelId)) {
			for (AppPayItem item : items) {
				if (StringUtils.equals(item.getId(), currentChannelId)) {
					return item;
				}
			}
		}
		return null;
	}

}
