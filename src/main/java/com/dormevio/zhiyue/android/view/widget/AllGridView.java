package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that shows all its cells at once (e.g. hot search words on a scrolling page) and does not scroll
 * itself.
 */
public class AllGridView extends GridView {

	public AllGridView(Context context) {
		super(context);
	}

	public AllGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid measure every row, so it takes its full height
		// inside a scrolling parent. The shift by 2 keeps the size clear of the two top bits,
		// which hold the MeasureSpec mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
