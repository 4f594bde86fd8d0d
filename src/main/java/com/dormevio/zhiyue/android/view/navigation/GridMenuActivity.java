/*
 * Builds the grid navigation screen: initViewController sets the header to the app's name, creates
 * a footer controller and a pager controller, and links them through a PageChangeListener so
 * swipes move the footer's dots. Both controllers are registered to hear of a new column list, and
 * the footer is also registered for user changes. The pager's current item and the footer's
 * current page are written to the saved state and read back when the screen is recreated.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;

/**
 * Grid navigation: the app's columns as pages of a 3 x 3 grid over the full-screen background,
 * with a footer that follows the pager's page.
 */
public class GridMenuActivity extends AbstractMenuActivity {

	PageMenuFooterViewController menuFooterViewController;
	SplitMenuPapersController paperController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onAbstractCreate(savedInstanceState, R.layout.nav_grid);
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.header_title)).setText(application.getAppChName());

		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		menuFooterViewController = new PageMenuFooterViewController(footer, this.application, menuAction,
				this.scopedImageFetcher);

		ViewPager paper = (ViewPager) findViewById(R.id.nav_grid_pager);
		// Here the pager takes 0.7 of the user frame height, with 3 columns per row, no coloured
		// cell backgrounds, and the default picture for columns that have no icon.
		paperController = new SplitMenuPapersController(this, this.scopedImageFetcher, paper, menuAction, application
				.getZhiyueModel().getAppCountsManager(), 0.7f, 3, false, true);
		// Setting the listener at once pushes the current page count and selected page to the
		// footer, so the dots appear before any swipe.
		paperController.setOnPageChangeListener(new PageChangeListener(menuFooterViewController));

		addUserInfo(menuFooterViewController);
		addChanger(paperController);
		addChanger(menuFooterViewController);

		// Restoring happens after the listener is linked; the pager's item and the footer's page
		// are restored separately from their own keys.
		if (savedInstanceState != null) {
			paperController.resetCurrentItem(savedInstanceState);
			menuFooterViewController.resetCurrentPage(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The factory's meta data is saved next to the pager and footer positions in the same
		// Bundle.
		MainActivityFactory.onSaveInstanceState(this.metaData, outState);
		paperController.onSaveInstanceState(outState);
		menuFooterViewController.onSaveInstanceState(outState);
	}
}
