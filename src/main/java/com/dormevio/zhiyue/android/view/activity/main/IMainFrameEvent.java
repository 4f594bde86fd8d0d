package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;

/**
 * One way of showing a column's feed inside the main frame (list, card, grid, forum...). The
 * frame keeps one instance per layout and drives it through load, refresh and load-more.
 */
public abstract class IMainFrameEvent implements ArticleActivityFrame.GotoArticle {

	/**
	 * Loads the feed into the frame. sameShowType is true when the previous feed used this same
	 * instance, so its views are still attached; remote asks for fresh data.
	 */
	public abstract void load(boolean sameShowType, boolean remote);

	/**
	 * A manual refresh only starts the pull animation, whose listener then calls refresh(false).
	 */
	public abstract void refresh(boolean menualRefresh);

	/**
	 * Called by the layout itself when the user nears the end of the feed.
	 */
	public abstract void loadMore();

	/**
	 * With sameShowType the next feed reuses this instance, so views in the content root may be
	 * kept for it.
	 */
	public abstract void destroy(boolean sameShowType);

	public abstract void onArticleStatChanged();

	/**
	 * Layouts without a headline carousel leave both of these empty.
	 */
	public abstract void pauseHeadLine();

	public abstract void resumeHeadLine();

	@Override
	public abstract void gotoArticle(CardMetaAtom atom);

	/**
	 * Called when the frame itself goes away.
	 */
	public void onDestroy() {
	}

	/**
	 * The statistics stamp of an article opened from this feed: its column and tag, whether it is
	 * pinned, how many pinned items lead the list and its 1-based position (0 when unknown).
	 */
	public static ViewArticleCommiter.ViewArticleStamp buildItemStamp(String articleId, MainMeta meta,
			boolean isPin, int pinCount, int index, ViewArticleCommiter.CatType cat) {
		// meta is dereferenced here, so it must not be null.
		return ViewArticleCommiter.buildClipArticleStamp(meta.getClipId(), meta.getTag(), articleId,
				isPin, pinCount, index, cat);
	}
}
