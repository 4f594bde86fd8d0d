/*
 * Backs a region list with three kinds of row, chosen by position in getCount, getItemViewType and
 * getView: a placeholder when the list is empty, an optional search row at position 0, and region
 * rows that are shifted by one when the search row is present. selectRegionId starts as the
 * current user's region and changes when a region row is tapped. ViewHolder.setData highlights the
 * row whose id matches it and records that row's views in the cache fields, so a tap can clear the
 * old highlight before notifyDataSetChanged redraws the list. setList replaces the data and
 * records whether it came from a search, which decides whether the empty placeholder shows its
 * text.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐地区列表的adapter
 * 
 */
public class PortalRegionGuideListAdapter extends BaseAdapter {
	public final static int TYPE_ITEM = 0;
	public final static int TYPE_HEAD_EMPTY = 1;
	public final static int TYPE_HEAD_SEARCH = 2;
	private List<PortalRegion> portalRegionList;
	private LayoutInflater layoutInflater;
	/**
	 * When true, position 0 is the search row and every region index is one less than its list
	 * position.
	 */
	private final boolean needSearchItem;
	/**
	 * Id of the highlighted region, or empty when neither the constructor nor a tap has set it; it
	 * is also handed to the search dialog.
	 */
	private String selectRegionId = "";
	private ZhiyueApplication mapplication;
	private Activity activity;
	private MainMeta meta;
	private ZhiyueModel model;
	private User user;
	/**
	 * These three hold the check mark, row and name of the last highlighted row, so a tap can hide
	 * the old check mark and reset its text colour.
	 */
	private View cacheImageView;
	private View cacheView;
	private TextView cacheTextView;
	/**
	 * Read only by the empty placeholder, to decide whether its no-region text is visible.
	 */
	private boolean fromSearch;

	public PortalRegionGuideListAdapter(List<PortalRegion> portalRegionList,
			LayoutInflater layoutInflater, ZhiyueApplication mapplication,
			Activity activity, MainMeta meta, boolean needSearchItem) {
		this.portalRegionList = portalRegionList;
		// A null list becomes an empty one, so getCount and getItemViewType can call size()
		// without a null check.
		if (portalRegionList == null) {
			this.portalRegionList = new ArrayList<PortalRegion>();
		}
		this.layoutInflater = layoutInflater;
		this.mapplication = mapplication;
		this.activity = activity;
		this.meta = meta;
		this.needSearchItem = needSearchItem;
		this.fromSearch = false;
		// Each of model, user and region may be null; in that case selectRegionId keeps its empty
		// value.
		model = mapplication.getZhiyueModel();
		if (model != null) {
			user = model.getUser();
			if (user != null) {
				PortalRegion region = user.getRegion();
				if (region != null)
					selectRegionId = region.getId();
			}
		}
	}

	public void setList(List<PortalRegion> portalRegionList, boolean fromSearch) {
		this.portalRegionList = portalRegionList;
		if (portalRegionList == null) {
			this.portalRegionList = new ArrayList<PortalRegion>();
		}
		this.fromSearch = fromSearch;
		this.notifyDataSetChanged();
	}

	public String getSelectRegionId() {
		return selectRegionId;
	}

	/**
	 * An already empty list is left alone, so no redraw is triggered.
	 */
	public void clear() {
		if (portalRegionList != null && portalRegionList.size() > 0) {
			portalRegionList = new ArrayList<PortalRegion>();
			this.notifyDataSetChanged();
		}
	}

	public List<PortalRegion> getList() {
		return portalRegionList;
	}

	/**
	 * With 5 regions and the search row the count is 6; an empty list always gives 1 row, the
	 * placeholder, so the search row is not shown then.
	 */
	public int getCount() {
		if (portalRegionList.size() != 0)
			return needSearchItem ? portalRegionList.size() + 1 : portalRegionList
					.size();
		else
			// 列表为空时显示一个空白项
			return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The empty check comes first, so the single row of an empty list is the placeholder even
		// when needSearchItem is true.
		if (position == 0
				&& (portalRegionList == null || portalRegionList.size() == 0))
			return TYPE_HEAD_EMPTY;
		else if (position == 0 && needSearchItem)
			return TYPE_HEAD_SEARCH;
		else
			return TYPE_ITEM;
	}

	/**
	 * Must cover the three TYPE constants 0 to 2, or the list view cannot keep separate recycled
	 * views per type.
	 */
	public int getViewTypeCount() {
		return 3;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		int type = getItemViewType(i);
		switch (type) {
		case TYPE_HEAD_EMPTY:
			// Both header rows are inflated fresh on every call and ignore the recycled view.
			view = layoutInflater.inflate(R.layout.region_empty_item, null);
			if (fromSearch)
				view.findViewById(R.id.no_region_text).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.no_region_text).setVisibility(View.INVISIBLE);
			break;
		case TYPE_HEAD_SEARCH:
			view = layoutInflater
					.inflate(R.layout.region_search_guide_item, null);
			if (view != null)
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						new PortalRegionSearchDialog(layoutInflater,
								mapplication, activity).createSearchDialog(meta,
								selectRegionId);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			break;
		default:
			// With the search row present, position 3 maps to list index 2.
			int pos = i;
			if (needSearchItem)
				pos--;
			final PortalRegion item = portalRegionList.get(pos);
			// Only views built by createView carry a ViewHolder tag, so anything else is replaced
			// rather than reused.
			if ((view == null) || !(view.getTag() instanceof ViewHolder)) {
				view = createView();
			}
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.setData(item);
			break;
		}
		return view;
	}

	class ViewHolder {
		View view;
		TextView name;
		View layItem;
		ImageView image_checked;

		public ViewHolder(View view) {
			this.view = view;
			this.name = (TextView) view.findViewById(R.id.text_name);
			this.layItem = view.findViewById(R.id.move_area);
			this.image_checked = (ImageView) view
					.findViewById(R.id.image_checked);
		}

		public void setData(final PortalRegion item) {
			name.setText(item.getName());
			// The selected row gets no click listener, so tapping it does nothing, and the cache
			// fields point at its views.
			if (StringUtils.equals(selectRegionId, item.getId())) {
				layItem.setOnClickListener(null);
				cacheImageView = image_checked;
				cacheView = layItem;
				cacheTextView = name;
				name.setTextColor(activity.getResources().getColor(R.color.iOS7_g__district));
				layItem.setBackgroundColor(Color.parseColor("#eeeeee"));
				image_checked.setVisibility(View.VISIBLE);
			} else {
				name.setTextColor(activity.getResources().getColor(
						R.color.font_black));
				layItem.setBackgroundColor(activity.getResources().getColor(
						R.color.bg_white));
				image_checked.setVisibility(View.GONE);
				layItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// Regions without an app id ignore the tap.
						if (StringUtils.isBlank(item.getAppId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						// Guards against re-selecting the region that is already selected.
						if (StringUtils.equals(selectRegionId, item.getId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						// The old highlight is cleared directly; notifyDataSetChanged then rebinds
						// the visible rows through setData, which applies the new selectRegionId.
						if (cacheImageView != null)
							cacheImageView.setVisibility(View.GONE);
						if (cacheTextView != null)
							cacheTextView.setTextColor(activity
									.getResources().getColor(
											R.color.font_black));
						cacheImageView = image_checked;
						cacheView = layItem;
						cacheTextView = name;
						selectRegionId = item.getId();
						PortalRegionGuideListAdapter.this.notifyDataSetChanged();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
		}
	}

	/**
	 * The holder is stored as the view's tag, which getView relies on when it reuses the view.
	 */
	private View createView() {
		View view = layoutInflater.inflate(R.layout.region_guide_list_item,
				null);
		PortalRegionGuideListAdapter.ViewHolder holder = new PortalRegionGuideListAdapter.ViewHolder(
				view);
		view.setTag(holder);
		return view;
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

}
