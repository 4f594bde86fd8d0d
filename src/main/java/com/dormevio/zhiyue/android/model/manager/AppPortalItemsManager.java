/*
 * Builds and caches the portal feed as a list of card metas, paging through
 * ZhiyueApi.getAppPortalItems. getNew returns cached items or loads the first page local-first;
 * getMore loads the first page remote-first when nothing is cached, otherwise fetches the page
 * named by the stored next token until that token is "-1". Every page goes through
 * appendAppPortalItems, which turns articles into cards with CardMetaBuilder and records the
 * page's next token. Loads and resets synchronize on locker, while ads are kept separately.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppPortalItems;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.FeedAdMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class AppPortalItemsManager {

	static final String TAG = "AppPortalItemsManager";

	final ZhiyueApi api;
	final AppClipManager appClipManager;
	CardMetaBuilder cardMetaBuilder;

	/**
	 * Guards appPortalItems while pages are loaded or reset; getAppPortalItems reads the field
	 * without it.
	 */
	Object locker = new Object();
	AppPortalItems appPortalItems;

	List<FeedAdMeta> ads;

	public AppPortalItemsManager(ZhiyueApi api, AppClipManager appClipManager, CardMetaBuilder cardMetaBuilder) {
		this.api = api;
		this.appClipManager = appClipManager;
		this.cardMetaBuilder = cardMetaBuilder;
	}

	public AppPortalItems getAppPortalItems() {
		return appPortalItems;
	}

	public void setAppPortalItems(ClipItemPage ai) {
		// Clears the existing list then appends the page; a null page or one without articles
		// leaves the list empty rather than unchanged.
		synchronized (locker) {
			if (appPortalItems != null)
				appPortalItems.clear();
			appendAppPortalItems(ai);
		}
	}

	public void setAds(List<FeedAdMeta> ads) {
		this.ads = ads;
	}

	public List<FeedAdMeta> getAds() {
		// Never returns null; an empty list stands in for no ads.
		return ads == null ? new ArrayList<FeedAdMeta>() : ads;
	}

	public AppPortalItems getNew(boolean asPoints, boolean onlyImageRich) throws NetworkUnusableException,
			IOException, GetClipFailedException, DataParserException, HttpException {

		// appPortalItems非空说明已经获取过数据，直接返回

		synchronized (locker) {

			// An existing but empty list counts as not loaded, so the first page is requested
			// again.
			if (appPortalItems == null || appPortalItems.getAppPortalItems() == null
					|| appPortalItems.getAppPortalItems().size() <= 0) {
				ClipItemPage clipItemPage = api.getAppPortalItems(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
						"0", asPoints, onlyImageRich);
				appendAppPortalItems(clipItemPage);
				// getAds() is only read from a non-null page, as appendAppPortalItems also
				// tolerates null.
				if (clipItemPage != null)
					setAds(clipItemPage.getAds());
			}
			return appPortalItems;
		}
	}

	/**
	 * Load the next page of portal items, or the first page if nothing is
	 * loaded yet. Return number of new items, or -1 if there are no more.
	 * 
	 * @return
	 * @throws NetworkUnusableException
	 * @throws IOException
	 * @throws GetClipFailedException
	 * @throws DataParserException
	 * @throws HttpException
	 */
	public int getMore(boolean asPoints, boolean onlyImageRich) throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException {

		synchronized (locker) {
			// Returns the number of articles in the fetched page, 0 when nothing came back, or -1
			// once the last page was reached, e.g. a second page of 20 articles returns 20.
			if (appPortalItems == null || appPortalItems.getAppPortalItems() == null
					|| appPortalItems.getAppPortalItems().size() <= 0) {
				// 如果本地缓存为空，强制获取数据，使用REMOTE_FIRST策略

				ClipItemPage clipItemPage = api.getAppPortalItems(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,
						"0", asPoints, onlyImageRich);
				appendAppPortalItems(clipItemPage);
				return clipItemPage != null ? (clipItemPage.getArticles() != null ? clipItemPage.getArticles().size()
						: 0) : 0;
			} else if ("-1".equals(appPortalItems.getNext())) {
				// The server marks the last page with the next token "-1", so no further request
				// is made.
				return -1;
			} else {
				// 使用 REMOTE_ONLY 获取下一页
				ClipItemPage more = api.getAppPortalItems(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY,
						appPortalItems.getNext(), asPoints, onlyImageRich);
				// REMOTE_ONLY添加new item到尾部
				if (more != null && more.getArticles() != null) {
					// A null page or one without articles returns 0 and keeps the old next token,
					// so the next call retries the same page.
					appendAppPortalItems(more);
					return more.getArticles().size();
				} else {
					return 0;
				}
			}
		}
	}

	private void appendAppPortalItems(ClipItemPage ai) {
		if (ai != null && ai.getArticles() != null) {
			if (appPortalItems == null)
				appPortalItems = new AppPortalItems();
			// Articles for which buildCardMeta returns null are skipped, so fewer cards may be
			// added than the article count getMore reports.
			ArrayList<CardMetaAtom> tmpList = new ArrayList<CardMetaAtom>();
			for (VoArticleDetail articleItem : ai.getArticles()) {
				CardMetaAtom cma = cardMetaBuilder.buildCardMeta(articleItem);
				if (cma != null) {
					tmpList.add(cma);
				}
			}
			appPortalItems.getAppPortalItems().addAll(tmpList);
			// Each appended page overwrites the next token, which getMore uses to request the
			// following page.
			appPortalItems.setNext(ai.getNext());
		}
	}
}
