/*
 * Builds a row of tab views inside a layout's lay_tag container, one per status/name item. It
 * tracks which tab is selected. A tap, or the initial position given to initView, selects a tab
 * and reports its status and name to the callback. The tags, tagViews and position fields must
 * stay index-aligned.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表上方的切换栏：每个标签对应一个状态值，点击时回调新的状态
 */
public class ListTagView {

	public static class OrderPlacedListTagItem {
		final int status;
		final String name;

		public OrderPlacedListTagItem(int status, String name) {
			this.status = status;
			this.name = name;
		}

		public int getStatus() {
			return status;
		}

		public String getName() {
			return name;
		}
	}

	public interface TagChangeCallback {
		void handle(int newStatus, String newTagName);
	}

	final Activity activity;
	final TagChangeCallback callback;
	final List<OrderPlacedListTagItem> tags = new ArrayList<OrderPlacedListTagItem>();
	final List<View> tagViews = new ArrayList<View>();
	/**
	 * Index of the selected tab; -1 means none is selected.
	 */
	int position = -1;

	public ListTagView(Activity activity, TagChangeCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * 在 root 中的 lay_tag 里放入标签，选中第 position 个
	 */
	public void initView(List<OrderPlacedListTagItem> items, View root, int position) {
		ViewGroup container = (ViewGroup) root.findViewById(R.id.lay_tag);
		tags.clear();
		tagViews.clear();
		// Reset before building so the initial doTagChange is not skipped as "same position" and
		// does not deselect a view from the old list.
		this.position = -1;
		container.removeAllViews();
		// With no items the container is hidden and no tab is selected, so the callback is not
		// called.
		if (items == null || items.isEmpty()) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);
		tags.addAll(items);
		for (int i = 0; i < tags.size(); i++) {
			View view = activity.getLayoutInflater().inflate(R.layout.order_manager_tab_item, container, false);
			((TextView) view.findViewById(R.id.name)).setText(tags.get(i).getName());
			// Both marks start hidden; setSelect shows the border only on the chosen tab.
			view.findViewById(R.id.cue_number).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.border).setVisibility(View.INVISIBLE);
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doTagChange(index);
				}
			});
			tagViews.add(view);
			container.addView(view);
		}
		// Selecting the initial tab also fires the callback. A position outside 0..size-1 leaves
		// nothing selected and calls nothing.
		doTagChange(position);
	}

	public void doTagChange(int position) {
		// Out-of-range indexes and taps on the already selected tab are ignored, so the callback
		// fires only on a real change.
		if (position < 0 || position >= tags.size() || position == this.position) {
			return;
		}
		if (this.position >= 0) {
			setSelect(tagViews.get(this.position), false);
		}
		setSelect(tagViews.get(position), true);
		this.position = position;
		if (callback != null) {
			callback.handle(tags.get(position).getStatus(), tags.get(position).getName());
		}
	}

	private static void setSelect(View view, boolean selected) {
		view.findViewById(R.id.border).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		// The selected tab's name is disabled and the others enabled; the border shows only on the
		// selected one.
		view.findViewById(R.id.name).setEnabled(!selected);
	}
}
