/*
 * Builds one scrolling grid that holds every app column. The constructor works out the cell and
 * picture sizes from the screen and fills a MenuAdapterContext with them and the tap action. It
 * then gives that context, with a single page of all columns, to a SplitMenuAdapter set on the
 * given grid.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;

/**
 * All the app's columns in one grid that scrolls with its page: columnCount cells across, three
 * rows filling heightRatio of the screen's frame height, more rows below.
 */
public class SplitMenuScrollController {
	/**
	 * Only the cell height is derived from this. Rows past the third get the same height and
	 * scroll below.
	 */
	private static final int ROW_COUNT = 3;

	private final MenuAdapterContext menuContext = new MenuAdapterContext();

	/**
	 * @param withBg
	 *            cells get the split menu's coloured backgrounds
	 */
	public SplitMenuScrollController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, GridViewForEmbed grid,
			MenuAction menuAction, AppCountsManager appCountsManager, float heightRatio, int columnCount,
			boolean withBg) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		// Example: a frame height of 1200 and a heightRatio of 0.5 give a menuHeight of 600, so
		// itemHeight is 200. The int cast and the divisions truncate.
		int menuHeight = (int) (application.getSystemManager().getUserFrameHeight() * heightRatio);
		// columnCount must be positive, since zero throws ArithmeticException. At 1080 pixels wide
		// and four columns, each cell is 270 wide.
		int itemWidth = application.getDisplayMetrics().widthPixels / columnCount;
		int itemHeight = menuHeight / ROW_COUNT;
		int picPadding = application.getResources().getDimensionPixelSize(R.dimen.nav_split_district_pic_padding);
		// Leaves room of two normal font sizes for the column name.
		int textHeight = application.getResources().getDimensionPixelSize(R.dimen.font_size_normal) * 2;
		// The picture is square. It fits both the cell width and the height left after the text,
		// less padding on each side: min(270, 200 - 60) - 2 × 10 = 120. Math.max holds it at zero
		// when the text and padding are taller than the cell.
		int imgSize = Math.max(0, Math.min(itemWidth, itemHeight - textHeight) - picPadding * 2);

		menuContext.setContext(activity);
		menuContext.setMenuAction(menuAction);
		menuContext.setInflater(activity.getLayoutInflater());
		menuContext.setResIds(new ItemResIds(R.layout.nav_district_menu_pager_grid_item_round));
		menuContext.setImgResIds(SplitImgGetter.get());
		menuContext.setBgResIds(withBg ? SplitBgGetter.get() : null);
		menuContext.setItemSize(new ItemSize(itemWidth, itemHeight));
		menuContext.setImgSize(new ImageSize(new ItemSize(imgSize)));
		menuContext.setForceDefaultIm(true);
		menuContext.setAppCountsManager(appCountsManager);
		menuContext.setZhiyueModel(application.getZhiyueModel());

		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		// One page holding every column.
		ClipMetaPage page = new ClipMetaPage(clips, Math.max(1, clips == null ? 0 : clips.size()));
		// This must be the same columnCount the screen width was divided by, or the cells will not
		// span the grid.
		grid.setNumColumns(columnCount);
		grid.setAdapter(new SplitMenuAdapter(menuContext, page, 0));
	}
}
