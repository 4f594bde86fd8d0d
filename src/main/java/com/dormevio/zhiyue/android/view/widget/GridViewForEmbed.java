package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid inside a scrolling parent: it takes the height of all its rows and does not scroll
 * itself.
 */
public class GridViewForEmbed extends GridView {

	public GridViewForEmbed(Context context) {
		super(context);
	}

	public GridViewForEmbed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewForEmbed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes GridView measure every row; shifted by 2 because a spec
		// keeps its mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
