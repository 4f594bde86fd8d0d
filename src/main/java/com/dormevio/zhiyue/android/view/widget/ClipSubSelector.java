/*
 * Builds, on first request, a horizontally scrolling row with one text button per tag, and hands
 * the tapped tag to the Handle. The view is built once from the application context and cached, so
 * later getView calls return the same instance and later changes to the list do not show.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * The sub-columns (tags) of a column as a row of buttons above its list; a tap hands the tag to
 * the Handle.
 */
public class ClipSubSelector {

	public interface Handle {
		void onclick(ClipMeta.Tag tag);
	}

	private final List<ClipMeta.Tag> tags;
	private final Handle handle;
	/**
	 * Built lazily by getView and reused after that.
	 */
	private View view;

	public ClipSubSelector(List<ClipMeta.Tag> tags, Handle handle) {
		this.tags = tags;
		this.handle = handle;
	}

	public View getView() {
		if (view == null) {
			// Uses the application context, not an activity, to create the views.
			view = build(ZhiyueApplication.getApplication());
		}
		return view;
	}

	private View build(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
				.getDisplayMetrics());
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.setHorizontalScrollBarEnabled(false);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// A null list gives an empty scroll row instead of failing.
		if (tags != null) {
			// final so each click listener keeps its own tag.
			for (final ClipMeta.Tag tag : tags) {
				TextView button = new TextView(context);
				button.setText(tag.getName());
				button.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				button.setPadding(pad, pad, pad, pad);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handle.onclick(tag);
					}
				});
				row.addView(button);
			}
		}
		// WRAP_CONTENT width lets the row grow past the screen so the scroll view has something to
		// scroll.
		scroll.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return scroll;
	}
}
