package com.dormevio.zhiyue.android.view.utils.listener.page;

import android.support.v4.view.ViewPager;

import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;

/**
 * Keeps a paged menu's footer on the pager's page: the page count when the pages are rebuilt, the
 * current page when it changes.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
	private final PageMenuFooterViewController footerController;

	public PageChangeListener(PageMenuFooterViewController footerController) {
		this.footerController = footerController;
	}

	/**
	 * This is not part of ViewPager's interface; the controllers call it themselves after
	 * rebuilding pages.
	 */
	public void onPageCountChanged(int pageCount) {
		footerController.setPageCount(pageCount);
	}

	@Override
	public void onPageSelected(int position) {
		footerController.setCurrentPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
