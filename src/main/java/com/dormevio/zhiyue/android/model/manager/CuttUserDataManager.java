/*
 * Loads and pages three remote lists for a target user (liked articles, commented articles and
 * posts) into one CardLink per DataType, all under one read-write lock. getNew replaces a list
 * with its first page, getMore appends the next page using the cursor saved in CardLinkMeta, and
 * getCardLink reads the current list. query makes the API call and builds the cards for both
 * getNew and getMore. A cursor of "-1" means the last page has been reached.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class CuttUserDataManager {
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    final boolean needSummary;
    /**
     * One slot per DataType, indexed by ordinal, each holding a list and its next-page cursor. The
     * constructor fills every slot, so a slot itself is never null.
     */
    CuttUserDataManager.CardLinkMeta[] cardLinkMetas = new CuttUserDataManager.CardLinkMeta[DataType.values().length];
    final ZhiyueApi api;
    final CardMetaBuilder cardMetaBuilder;

    public CuttUserDataManager(ZhiyueApi api, CardMetaBuilder cardMetaBuilder, boolean needSummary) {
        this.api = api;
        this.needSummary = needSummary;
        this.cardMetaBuilder = cardMetaBuilder;

        for(int i = 0; i < DataType.values().length; ++i) {
            this.cardLinkMetas[i] = new CuttUserDataManager.CardLinkMeta();
        }

    }

    /**
     * Fetches from the start with a null cursor. When a page came back, the list is cleared before
     * the new cards are added, so a refresh never mixes old and new items. When query returns null
     * (the UNKOWN type, or no page from the API), the list is left as it was but is still
     * returned, and is created if it did not exist.
     */
    public CardLink getNew(DataType type, String targetUserId, String pageName) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            this.rwLocker.writeLock().lock();
            ArrayList<CardMeta> cardMetas = this.query(type, null, targetUserId, pageName);
            if(cardMetas != null) {
                this.grabCardLink(type).reset();
                this.grabCardLink(type).addBeforeHead(cardMetas);
            }

            return this.grabCardLink(type);
        } finally {
            this.rwLocker.writeLock().unlock();
        }
    }

    /**
     * Returns -1 when the saved cursor is "-1", 0 when no page came back, and otherwise the number
     * of cards appended. A page without articles appends an empty list and so returns 0.
     */
    public int getMore(DataType type, String targetUserId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            this.rwLocker.writeLock().lock();
            String next = this.cardLinkMetas[type.ordinal()].next;
            if(next != null && next.equals("-1")) {
                return -1;
            }

            int oldSize = this.grabCardLink(type).size();
            ArrayList<CardMeta> cardMetas = this.query(type, next, targetUserId, "");
            if(cardMetas == null) {
                return 0;
            }

            this.grabCardLink(type).append(cardMetas);
            return cardMetas.size();
        } finally {
            this.rwLocker.writeLock().unlock();

        }
    }

    /**
     * Runs only under the write lock that getNew and getMore take. Posts arrive as VoArticles and
     * are wrapped into a ClipItemPage, so all three types share the same building path.
     */
    private ArrayList<CardMeta> query(DataType type, String next, String targetUserId, String pageName) throws NetworkUnusableException, IOException, HttpException, DataParserException {
        ClipItemPage clipItemPage = null;
        ArrayList<CardMeta> result = null;
        switch(type) {
            case LIKE:
                clipItemPage = this.api.getUserLiked(targetUserId, next, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, pageName);
                break;
            case COMMENT:
                clipItemPage = this.api.getUserCommentArticles(targetUserId, next, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, pageName);
                break;
            case POST:
                VoArticles arts = this.api.getUserPosts(targetUserId, next, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, pageName);
                clipItemPage = new ClipItemPage();
                clipItemPage.setNext(arts.getNext());
                clipItemPage.setArticles(arts.getItems());
                break;
            default:
                break;
        }

        if(clipItemPage != null) {
            CardMetaBuilder.Result buildResult = this.cardMetaBuilder.buildClipAndArticles(clipItemPage, "cutt_user_data_clip_id", this.needSummary, null);
            // The cursor is saved even for a page with no articles, so a final empty page carrying
            // "-1" still stops later getMore calls. The CardLink's own next is updated only when
            // articles arrived.
            this.cardLinkMetas[type.ordinal()].next = clipItemPage.getNext();
            ArrayList<Article> articles = buildResult.getArticles();
            if(articles != null && articles.size() > 0) {
                this.grabCardLink(type).setNext(clipItemPage.getNext());
                this.cardLinkMetas[type.ordinal()].next = clipItemPage.getNext();
                result = this.cardMetaBuilder.buildCardMetaList(null, articles);
            } else {
                // An empty list rather than null tells the caller the request succeeded but had
                // nothing to add.
                result = new ArrayList<>(0);
            }
        }

        return result;
    }

    /**
     * Drops every list and cursor. The next getNew or getMore recreates the list through
     * grabCardLink, and the null cursor makes paging start from the first page.
     */
    public void clear() {
        try {
            this.rwLocker.writeLock().lock();

            for(int i = 0; i < DataType.values().length; ++i) {
                this.cardLinkMetas[i].next = null;
                this.cardLinkMetas[i].cardLink = null;
            }

        } finally {
            this.rwLocker.writeLock().unlock();
        }
    }

    public CardLink getCardLink(DataType type) {
        CardLink cardLink;
        try {
            this.rwLocker.readLock().lock();
            cardLink = this.cardLinkMetas[type.ordinal()].cardLink;
        } finally {
            this.rwLocker.readLock().unlock();
        }

        return cardLink;
    }

    /**
     * Creates the list lazily and clears the cursor whenever it does, so a newly created list
     * always pages from the beginning. Callers hold the write lock.
     */
    private CardLink grabCardLink(DataType type) {
        CardLink cl = this.cardLinkMetas[type.ordinal()].cardLink;
        if(cl == null) {
            cl = new CardLink("cutt_user_data_clip_id");
            this.cardLinkMetas[type.ordinal()].cardLink = cl;
            this.cardLinkMetas[type.ordinal()].next = null;
        }

        return cl;
    }

    public static enum DataType {
        LIKE,
        COMMENT,
        POST,
        UNKOWN;

        private DataType() {
        }
    }

    private class CardLinkMeta {
        CardLink cardLink;
        String next;

        private CardLinkMeta() {
            this.cardLink = null;
            this.next = null;
        }
    }
}
