/*
 * Builds a split-grid navigation menu screen with a headline strip above the grid.
 * initViewController builds the headline first, then the footer and grid controllers, joins them
 * through a page change listener, registers both with the base class, and finally restores saved
 * page positions. The headline strip is shown only when the app resource holds at least one
 * headline; otherwise a background title image is shown. If no resource is cached, or app startup
 * did not succeed, the resource is loaded again in the background and the same display logic runs
 * on the result. Pause and resume are forwarded to the headline, and saved state is written by the
 * metadata helper, the grid and the footer.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.List;

public class SplitMenuWithHeadLineActivity extends AbstractMenuActivity {

	static final String TAG = "SplitMenuWithHeadLineActivity";

	/**
	 * Created in initHeadline; onPause and onResume call it directly, so they depend on
	 * initViewController having run first.
	 */
	MainListHeadLine mainListHeadLine;
	PageMenuFooterViewController menuFooterViewController;
	SplitMenuPapersController paperController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onAbstractCreate(savedInstanceState, R.layout.nav_split_grid_with_headline);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainListHeadLine.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainListHeadLine.onResume();
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {
		initHeadline();

		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		menuFooterViewController = new PageMenuFooterViewController(footer,
				this.application, menuAction, this.scopedImageFetcher);

		ViewPager paper = (ViewPager) findViewById(R.id.nav_grid_pager);
		paperController = new SplitMenuPapersController(
				this, this.scopedImageFetcher, paper, menuAction, application
						.getZhiyueModel().getAppCountsManager(), 0.59375f, 2,
				false, false);
		paperController.setOnPageChangeListener(new PageChangeListener(
				menuFooterViewController));

		addUserInfo(menuFooterViewController);
		addChanger(paperController);
		addChanger(menuFooterViewController);

		// Runs last because it writes into the grid and footer controllers created above.
		restoreInstaceState(savedInstanceState);
	}

	protected void initHeadline() {
		ViewGroup headline_root = (ViewGroup) findViewById(R.id.headline_root);
		// The headline strip is given the full display width in pixels.
		mainListHeadLine = new MainListHeadLine(getActivity(),
				this.application.getDisplayMetrics().widthPixels, 4000,
				new MainListHeadLine.Listerner() {
					@Override
					public void onPageScrollStateChanged(int state, int currentPosition) {
					}

					@Override
					public void onPageClick(CardMetaAtom card, int position) {
						// Article flags are ints where 1 means enabled; any other value maps to
						// false.
						boolean like = card.getArticle().getLikeAble() == 1;
						boolean share = card.getArticle().getShare() == 1;
						int starId = card.getArticle().getAction();
						card.getArticle().getTitle();
						boolean showlink = card.getArticle().getHref() == 1;
						boolean canCmt = card.getArticle().getCmtAble() == 1;
						String clipId = card.getArticle().getClipId();
						// The clip's own meta id is used only when the article has a blank clip id
						// and both the clip and its meta exist; otherwise clipId keeps the
						// article's value.
						if (StringUtils.isBlank(clipId)
								&& card.getClip() != null
								&& card.getClip().getMeta() != null)
							clipId = card.getClip().getMeta().getId();
						// The view is recorded before the article opens, using a one-based
						// position, so the first headline page (position 0) is logged as 1.
						StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildHeadLineArticleStamp(
								ViewArticleCommiter.HeadLineClip.HOME_PAGE, card.getArticleId(), position + 1,
								ViewArticleCommiter.getCatByArticle(card.getArticle())));
						ArticleActivityFactory.start(getActivity(),
								application.getAppChName(), card, like, share,
								showlink, canCmt, true, clipId, starId);
					}
				});
		headline_root.addView(mainListHeadLine.getView());

		// check app resource
		AppResource appResource = this.application.getZhiyueModel()
				.getAppResource();
		// The cached state is shown at once, even when it is null, so the screen has a visible
		// layout before any reload finishes.
		onGotAppResource(appResource);
		// The resource is reloaded even when one is cached if startup did not succeed, and the
		// callback then redraws with the loaded data.
		if (appResource == null || !this.application.isAppStartupSuccess())
			reloadAppRes();
	}

	/**
	 * Headlines take precedence: a non-empty list shows the strip and hides the image. A null
	 * resource or an empty list hides the strip, shows the image, and loads the title image only
	 * when its value is not blank.
	 */
	private void onGotAppResource(AppResource appResource) {
		ImageView imgBg = (ImageView) findViewById(R.id.nav_grid_bg);
		if (appResource != null) {
			List<HeadLine> headLines = appResource.getHeadLines();
			if (headLines != null && headLines.size() > 0) {
				mainListHeadLine.setData(headLines);
				imgBg.setVisibility(View.GONE);
				mainListHeadLine.getView().setVisibility(View.VISIBLE);
				return;
			}
		}
		mainListHeadLine.getView().setVisibility(View.GONE);
		imgBg.setVisibility(View.VISIBLE);
		if (appResource != null
				&& StringUtils.isNotBlank(appResource.getNaviTitleImg()))
			this.scopedImageFetcher.loadImage(appResource.getNaviTitleImg(),
					imgBg);
	}

	private void reloadAppRes() {
		AppResLoader loader = new AppResLoader(application)
				.setCallback(new AppResLoader.Callback() {
					@Override
					public void handle(Exception e, AppResource appResource) {
						if (e != null)
							Log.e(TAG, e);
						else
							onGotAppResource(appResource);
					}
				});
		// The loader takes no arguments; an AsyncTask loader is run through the instrumentation
		// helper instead of its own execute.
		Void[] vs = new Void[0];
		if (!(loader instanceof AsyncTask)) {
			loader.execute(vs);
		} else {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, vs);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The metadata is saved next to both controllers' positions, while restoreInstaceState
		// reads back only the grid item and the footer page.
		MainActivityFactory.onSaveInstanceState(this.metaData, outState);
		paperController.onSaveInstanceState(outState);
		menuFooterViewController.onSaveInstanceState(outState);
	}

	protected void restoreInstaceState(Bundle outState) {
		// The bundle is null on a fresh start, and then both controllers are left as they were
		// built.
		if (outState != null) {
			paperController.resetCurrentItem(outState);
			menuFooterViewController.resetCurrentPage(outState);
		}
	}

}
