package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * Cell size of the district grid menus, four cells across the screen: a square picture area
 * with the name below it.
 */
public class DistrictSplitItemCalculater {
	private static final int ITEM_COUNT_PER_ROW = 4;

	public static ItemSize calculate(Context context) {
		// The application context must be a ZhiyueApplication, or the cast throws.
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		Resources res = application.getResources();
		int width = application.getDisplayMetrics().widthPixels / ITEM_COUNT_PER_ROW;
		int textSize = res.getDimensionPixelSize(R.dimen.font_size_normal);
		int textTop = res.getDimensionPixelSize(R.dimen.nav_split_district_item_text_top);
		int picPadding = res.getDimensionPixelSize(R.dimen.nav_split_district_pic_padding);
		// Example: width 1080 / 4 = 270, text top 10, text 30, padding 20 give 270 + 10 + 30 - 40
		// + 15 = 285 px.
		return new ItemSize(width, width + textTop + textSize - picPadding * 2 + 15);
	}
}
