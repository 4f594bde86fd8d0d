// Replacement for the PLA library's staggered grid (com.huewu.pla.lib.MultiColumnListView): lays the adapter's item
// views out in columns of equal width (two by default), each item going to the column that is shortest so far.
package com.huewu.pla.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {

	private static final int DEFAULT_COLUMNS = 2;

	/**
	 * Fixed at two here; the PLA library reads the count from its plaColumnNumber and
	 * plaLandscapeColumnNumber attributes.
	 */
	private final int columnCount = DEFAULT_COLUMNS;

	public MultiColumnListView(Context context) {
		super(context);
	}

	@Override
	protected int layoutItems(int width) {
		int inner = width - getPaddingLeft() - getPaddingRight();
		int columnWidth = Math.max(0, inner / columnCount);
		int[] bottoms = new int[columnCount];
		for (int c = 0; c < columnCount; c++) {
			bottoms[c] = getPaddingTop();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int heightSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);
			int column = 0;
			for (int c = 1; c < columnCount; c++) {
				if (bottoms[c] < bottoms[column]) {
					column = c;
				}
			}
			int left = getPaddingLeft() + column * columnWidth;
			int top = bottoms[column];
			child.layout(left, top, left + columnWidth, top + child.getMeasuredHeight());
			bottoms[column] = top + child.getMeasuredHeight();
		}
		int content = 0;
		for (int b : bottoms) {
			content = Math.max(content, b);
		}
		return content + getPaddingBottom();
	}
}
