package com.dormevio.zhiyue.android.view.activity.article.collect;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectHeaderView;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectTitleView;

/**
 * Fades the title bar of a collection in as its header scrolls out of the list: transparent while
 * the header is in full view, opaque once it is gone.
 */
public class ArticleCollectScrollController {
	final ArticleCollectTitleView titleView;
	final ArticleCollectHeaderView headerView;
	final ListView list;

	public ArticleCollectScrollController(ArticleCollectTitleView titleView, ArticleCollectHeaderView headerView,
			ListView list) {
		this.titleView = titleView;
		this.headerView = headerView;
		this.list = list;
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Recomputed on every scroll callback, including those from layout changes.
				computeScrollY();
			}
		});
	}

	/**
	 * Sets the title bar's opacity from how far the header has scrolled up.
	 */
	public void computeScrollY() {
		View header = headerView.getRoot();
		View title = titleView.getRoot();
		float alpha;
		// A detached header, or any first visible row past it, means the header has scrolled away,
		// so the title bar is opaque.
		if (header.getParent() == null || list.getFirstVisiblePosition() > 0) {
			// 头部已滚出列表
			alpha = 1f;
		} else {
			// The fade runs until the header's bottom meets the title bar's. With a 300 px header
			// and a 100 px title, 100 px of scroll gives alpha 0.5.
			int headerHeight = header.getHeight() - title.getHeight();
			int scrolled = -header.getTop();
			// A header no taller than the title switches fully on at the first pixel of scroll.
			alpha = headerHeight <= 0 ? (scrolled > 0 ? 1f : 0f)
					: Math.max(0f, Math.min(1f, (float) scrolled / headerHeight));
		}
		title.setAlpha(alpha);
	}
}
