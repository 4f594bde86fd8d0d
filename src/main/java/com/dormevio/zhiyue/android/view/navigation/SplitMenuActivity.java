/*
 * Builds a split-grid navigation menu screen. The base class's onAbstractCreate sets things up
 * with this screen's layout. initViewController joins a paging grid controller to a footer
 * controller so that page changes in the grid reach the footer, then registers both with the base
 * class. The background title image comes from the cached app resource, or, when none is cached
 * yet, is fetched in the background and applied in the loader's callback.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

public class SplitMenuActivity extends AbstractMenuActivity {

	private static final String TAG = "SplitMenuActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All setup is handed to the base class together with this screen's grid layout id.
		onAbstractCreate(savedInstanceState, R.layout.nav_split_grid);
	}

	/**
	 * Left empty so the base class adds no background; the grid background image is set by
	 * reloadImg instead.
	 */
	@Override
	protected void setBackGround() {
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {
		reloadImg();
		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		PageMenuFooterViewController menuFooterViewController = new PageMenuFooterViewController(
				footer, this.application, menuAction, this.scopedImageFetcher);

		ViewPager paper = (ViewPager) findViewById(R.id.nav_grid_pager);
		SplitMenuPapersController paperController = new SplitMenuPapersController(
				this, this.scopedImageFetcher, paper, menuAction, application
				.getZhiyueModel().getAppCountsManager(), 0.59375f, 2, false,
				false);
		// The listener wraps the footer controller, so each page change in the grid is passed on
		// to the footer.
		paperController.setOnPageChangeListener(new PageChangeListener(
				menuFooterViewController));

		// The footer gets the user info, and both controllers are registered as changers with the
		// base class.
		addUserInfo(menuFooterViewController);
		addChanger(paperController);
		addChanger(menuFooterViewController);
	}

	private void reloadImg() {
		final ImageView imageView = (ImageView) findViewById(R.id.nav_grid_bg);

		AppResource appResource = application.getZhiyueModel()
				.getAppResource();
		// A cached resource is used at once; otherwise it is loaded in the background and the
		// image is set in the callback, where an error is only logged and the image stays unset.
		if (appResource != null) {
			this.scopedImageFetcher.loadImage(appResource.getNaviTitleImg(),
					imageView);
		} else {
			AppResLoader imgLoader = new AppResLoader(application);
			imgLoader.setCallback(new AppResLoader.Callback() {
				@Override
				public void handle(Exception e, AppResource appResource) {
					if (e != null)
						Log.e(TAG, e);
					else
						scopedImageFetcher.loadImage(
								appResource.getNaviTitleImg(), imageView);
				}
			});
			// The loader takes no arguments, hence the empty array; when it is an AsyncTask it
			// runs through NBSAsyncTaskInstrumentation.execute rather than its own execute.
			Void[] vs = new Void[0];
			if (!(imgLoader instanceof AsyncTask)) {
				imgLoader.execute(vs);
			} else {
				NBSAsyncTaskInstrumentation.execute((AsyncTask) imgLoader, vs);
			}
		}
	}

}
