package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivityController;

/**
 * Puts badges on views: a TextView (cue_number) shows the count, any other view (cue, cue_round)
 * is a mark shown while the count is above zero. A row or cell (a ViewGroup) uses its own
 * cue_number or cue_round / cue child, or gets a small count label added.
 */
public class BadgeRegister {

	private static BadgeBroadcastReceiver getReceiver(Context context) {
		return ((ZhiyueApplication) context.getApplicationContext()).getBadgeReceiver();
	}

	private static void register(Context context, BadgeType type, String id, View anchor, int position,
			BadgeBroadcastReceiver.Badge badge) {
		BadgeBroadcastReceiver receiver = getReceiver(context);
		if (receiver != null) {
			receiver.register(context, type, id, anchor, position, badge);
		}
	}

	/**
	 * A mark, shown while the count is above zero.
	 */
	static class DotBadge implements BadgeBroadcastReceiver.Badge {
		final View view;

		DotBadge(View view) {
			this.view = view;
		}

		@Override
		public void setCount(int count) {
			view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The badge of a row or cell.
	 */
	static BadgeBroadcastReceiver.Badge badgeOf(ViewGroup group, boolean showCount) {
		View number = group.findViewById(R.id.cue_number);
		if (showCount && number instanceof TextView) {
			return new TextBadgeView((TextView) number);
		}
		View dot = group.findViewById(R.id.cue_round);
		if (dot == null) {
			dot = group.findViewById(R.id.cue);
		}
		if (dot != null) {
			return new DotBadge(dot);
		}
		if (number instanceof TextView) {
			return new TextBadgeView((TextView) number);
		}
		return new TextBadgeView(addLabel(group));
	}

	private static TextView addLabel(ViewGroup group) {
		Context context = group.getContext();
		TextView label = new TextView(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
				.getDisplayMetrics()));
		bg.setColor(Color.RED);
		label.setBackgroundDrawable(bg);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		label.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources()
				.getDisplayMetrics());
		label.setPadding(pad, 0, pad, 0);
		label.setVisibility(View.GONE);
		group.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return label;
	}

	/**
	 * The cell at a position of a grid; the cell being bound is not yet in the grid, so it is
	 * looked up after layout.
	 */
	static class GridCellBadge implements BadgeBroadcastReceiver.Badge {
		final GridView grid;
		final int position;
		final boolean showCount;

		GridCellBadge(GridView grid, int position, boolean showCount) {
			this.grid = grid;
			this.position = position;
			this.showCount = showCount;
		}

		@Override
		public void setCount(final int count) {
			grid.post(new Runnable() {
				@Override
				public void run() {
					View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
					if (cell instanceof ViewGroup) {
						badgeOf((ViewGroup) cell, showCount).setCount(count);
					}
				}
			});
		}
	}

	/* menus */

	public static void registerMenuHome(Context context, ImageView cue) {
		register(context, BadgeType.menu_home, null, cue, -1, new DotBadge(cue));
	}

	/**
	 * A menu row: its column's count (types without a badge show none).
	 */
	public static void registerMenuItemBadge(Context context, ViewGroup view, ClipMeta clip) {
		if (clip == null) {
			return;
		}
		BadgeType type = BadgeType.getType(clip.getColumnType());
		if (type == null) {
			return;
		}
		String id = type == BadgeType.clip_item || type == BadgeType.privated_clip_item || type == BadgeType.article ? clip
				.getId() : null;
		register(context, type, id, view, -1, badgeOf(view, true));
	}

	public static void registerFixNavMore(Context context, ImageView cue) {
		register(context, BadgeType.fixnav_more, null, cue, -1, new DotBadge(cue));
	}

	public static void registerContribLabel(Context context, TextView view) {
		register(context, BadgeType.contrib_lable, null, view, -1,
				new CommunityActivityController.ContribLabelBadge(context, view));
	}

	/* user centre */

	public static void resisterUserCenterMessage(Context context, TextView cue) {
		register(context, BadgeType.user_center_message, null, cue, -1, new TextBadgeView(cue));
	}

	public static void resisterUserCenterShops(Context context, TextView cue) {
		register(context, BadgeType.user_center_shops, null, cue, -1, new TextBadgeView(cue));
	}

	public static void resisterUserCenterOrders(Context context, TextView cue) {
		register(context, BadgeType.user_center_orders, null, cue, -1, new TextBadgeView(cue));
	}

	public static void resisterUserCenterMore(Context context, ImageView cue) {
		register(context, BadgeType.vip_center_more, null, cue, -1, new DotBadge(cue));
	}

	public static void registerVipCenterGrab(Context context, ImageView cue) {
		register(context, BadgeType.vip_center_grabs, null, cue, -1, new DotBadge(cue));
	}

	public static void registerVipCenterService(Context context, TextView cue, BadgeType type) {
		register(context, type, null, cue, -1, new TextBadgeView(cue));
	}

	/* street / group columns */

	/**
	 * The entry to the street's (or group's) further columns: a mark while any of them has new
	 * content.
	 */
	public static void registerStreetMoreBadge(Context context, ViewGroup view, boolean inStreet, boolean inGroup) {
		register(context, inGroup ? BadgeType.group_more : BadgeType.select_more, null, view, -1, badgeOf(view,
				false));
	}

	/**
	 * A street column in a grid cell. grid may be null when the column has no cell here.
	 */
	public static void registerStreetItemBadge(Context context, GridView grid, int position, ClipMeta clip,
			boolean inStreet, boolean inGroup, boolean showCount) {
		if (grid == null || clip == null) {
			return;
		}
		register(context, BadgeType.clip_item, clip.getId(), grid, position, new GridCellBadge(grid, position,
				showCount));
	}

	/**
	 * A further column of the street (or group), shown in the "more" grid. grid may be null when
	 * the column has no cell here.
	 */
	public static void registerStreetMoreItemBadge(Context context, GridView grid, int position, ClipMeta clip,
			boolean inStreet, boolean inGroup, boolean showCount) {
		if (grid == null || clip == null) {
			return;
		}
		register(context, inGroup ? BadgeType.group_more_item : BadgeType.select_more_item, clip.getId(), grid,
				position, new GridCellBadge(grid, position, showCount));
	}
}
