/*
 * Dialog built by its Builder that shows one vertical column of rows, each produced by an Adapter,
 * at the top of the window at full width and pushed down by marginTop. Rows are kept in adapter
 * order, so getItemView(i) returns the row made for adapter index i. Touching outside the dialog
 * cancels it.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down filter list hanging under the header: one row per filter, built by the adapter.
 */
public class CommunityFilterDialog extends Dialog {

	private final List<View> itemViews = new ArrayList<View>();

	public CommunityFilterDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The row built for the given filter position.
	 */
	public View getItemView(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to count minus 1, and for any
		// index when no adapter was set.
		return itemViews.get(index);
	}

	public static class Builder {

		public interface Adapter {
			View getView(int index);

			int getCount();
		}

		private Adapter adapter;
		/**
		 * Window offset in pixels from the top edge. The default of 0 places the dialog flush
		 * against the top.
		 */
		private int marginTop = 0;

		public Builder setAdapter(Adapter adapter) {
			this.adapter = adapter;
			return this;
		}

		public Builder setMarginTop(int marginTop) {
			this.marginTop = marginTop;
			return this;
		}

		public CommunityFilterDialog create(Context context) {
			CommunityFilterDialog dialog = new CommunityFilterDialog(context, R.style.common_dialog);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Without an adapter the dialog shows an empty layout.
			if (adapter != null) {
				// getCount is called on each pass, and each row is recorded before it is added so
				// that indexes match.
				for (int i = 0; i < adapter.getCount(); i++) {
					View item = adapter.getView(i);
					dialog.itemViews.add(item);
					layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			dialog.setContentView(layout);

			// 从标题栏下方垂下
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
			attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			attributes.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			// With TOP gravity, y is measured down from the top edge; for example, marginTop 120
			// places the dialog 120 pixels below it.
			attributes.y = marginTop;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
