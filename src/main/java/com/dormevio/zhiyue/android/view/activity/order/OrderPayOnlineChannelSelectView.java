/*
 * Fills a container with one checkable row per payment channel and keeps exactly one row checked.
 * It skips channel 101 when Alipay is not installed and 102 when WeChat is not installed. init
 * must run before getSelectPayItem, because it sets the item list and row list that the other
 * methods read.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPayOnlineChannelSelectView {

	LayoutInflater inflater;

	List<AppPayItem> items;

	List<ViewGroup> itemViews;

	String currentChannelId;

	public OrderPayOnlineChannelSelectView(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void init(List<AppPayItem> items, ViewGroup itemsContainer, boolean installedAlipay, boolean installedWechat) {
		// With null or empty items, or no container, nothing is built and the fields stay unset.
		if(items != null && items.size() > 0 && itemsContainer != null){
			this.items = items;
			this.itemViews = new ArrayList<ViewGroup>();
			// Records the id of the first row actually shown as the default choice; for items 101,
			// 102 with Alipay missing, 102 is preselected.
			String firstId = "";

			for(final AppPayItem item : items){
				if(StringUtils.equals(item.getId(), "101") && !installedAlipay){
					continue;
				}
				if(StringUtils.equals(item.getId(), "102") && !installedWechat){
					continue;
				}
				ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.pay_order_online_channel_select_list_item, null);
				((TextView) itemView.findViewById(R.id.text_pay_channel_name)).setText(item.getName());
				((TextView) itemView.findViewById(R.id.text_pay_channel_id)).setText(item.getId());
				itemView.findViewById(R.id.lay_pay_channel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setCurrentChannel(item.getId());
					}
				});
				itemsContainer.addView(itemView);
				itemViews.add(itemView);
				// An item with a blank id never becomes the default, so the next shown item is
				// used instead.
				if(StringUtils.isBlank(firstId)){
					firstId = item.getId();
				}
			}

			setCurrentChannel(firstId);

		}
	}

	private void setCurrentChannel(String channelId) {
		this.currentChannelId = channelId;
		// Compares each row's stored id with the chosen one, so rows that share an id are checked
		// together.
		for(ViewGroup view : itemViews){
			String id = ((TextView) view.findViewById(R.id.text_pay_channel_id)).getText().toString();
			if(!StringUtils.equals(id, currentChannelId)){
				((CheckBox) view.findViewById(R.id.check_pay_channel)).setChecked(false);
			}else {
				((CheckBox) view.findViewById(R.id.check_pay_channel)).setChecked(true);
			}
		}
	}
	public AppPayItem getSelectPayItem(){
		// Searches the full item list, including skipped channels, and returns the first item
		// whose id matches; no selection gives null.
		if(!StringUtils.isBlank(currentChannelId)){
			for(AppPayItem item : items){
				if(StringUtils.equals(item.getId(), currentChannelId)){
					return item;
				}
			}

			return null;
		}else {
			return null;
		}
	}

}
