/*
 * Keeps the current user's liked articles as one CardLink with a next-page cursor, fetched through
 * the API and turned into cards by CardMetaBuilder. getNew clears the cursor and loads the first
 * page, while getMore appends the following page. likeArticle and cancelLikeArticle change the
 * list locally, so it follows the user's actions without a new fetch. getData, the getNew
 * variants, getMore and the two like methods use one read-write lock, and getMoreMyLiked and
 * grabCardLink run inside the write lock their callers take.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MyLikedManager {
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    boolean needSummary;
    CardLink cardLink = null;
    /**
     * Next-page cursor. It stays null until a page with articles has been loaded, and "-1" marks
     * the last page.
     */
    String myLikedNext = null;
    final UserManager userManager;
    final ZhiyueApi api;
    final ArticleManager articleManager;
    final CardMetaBuilder cardMetaBuilder;

    public MyLikedManager(ZhiyueApi api, UserManager userManager, ArticleManager articleManager, CardMetaBuilder cardMetaBuilder, boolean needSummary) {
        this.api = api;
        this.articleManager = articleManager;
        this.userManager = userManager;
        this.needSummary = needSummary;
        this.cardMetaBuilder = cardMetaBuilder;
    }

    /**
     * Replaces the list with an empty one instead of null, so getData still returns a CardLink
     * after a clear.
     */
    public void clear() {
        this.cardLink = new CardLink("my_liked_clip_id");
        this.myLikedNext = null;
    }

    private CardLink grabCardLink() {
        if(this.cardLink == null) {
            this.cardLink = new CardLink("my_liked_clip_id");
        }

        return this.cardLink;
    }

    public CardLink getData() {
        CardLink data;
        try {
            this.rwLocker.readLock().lock();
            data = this.cardLink;
        } finally {
            this.rwLocker.readLock().unlock();
        }

        return data;
    }

    /**
     * getNew reads with LOCAL_FIRST and getNewRemote with REMOTE, while getMore always uses
     * REMOTE_ONLY.
     */
    public CardLink getNew() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        return this.getNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
    }

    public CardLink getNewRemote() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        return this.getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE);
    }

    public CardLink getNew(ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            this.rwLocker.writeLock().lock();
            // Clearing the cursor first makes getMoreMyLiked ask for the first page and, because
            // tail is false, replace the list instead of appending to it.
            this.myLikedNext = null;
            return this.getMoreMyLiked(false, excuteType);
        } finally {
            this.rwLocker.writeLock().unlock();
        }
    }

    /**
     * Returns -1 once the cursor is "-1", and otherwise the growth in cards. Example: 12 cards
     * before and 20 after returns 8, and an empty page returns 0.
     */
    public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            this.rwLocker.writeLock().lock();
            if(this.myLikedNext != null && this.myLikedNext.equals("-1")) {
                return -1;
            }

            int oldSize = this.grabCardLink().size();
            CardLink cl = this.getMoreMyLiked(true, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
            // Counts the cards added to the link, not articles returned.
            int added = cl.size() - oldSize;
            return added;
        } finally {
            this.rwLocker.writeLock().unlock();
        }
    }

    /**
     * A null cursor means the liked list has not been loaded, so the whole list is fetched instead
     * of inserted into. Otherwise the article goes in at the head as a one-atom card, unless an
     * atom with the same item id is already there, which keeps duplicates out. A null article is
     * ignored.
     */
    public void likeArticle(Article art) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        if(this.myLikedNext == null) {
            this.getNew();
        } else {
            try {
                this.rwLocker.writeLock().lock();
                if(art != null) {
                    CardMetaAtom existing = this.grabCardLink().getAtom(art.getItemId());
                    if(existing == null) {
                        CardMeta cardMeta = new CardMeta(1);
                        cardMeta.add(new CardMetaAtom(art.getItemId(), art, null, CardMetaAtom.ArticleType.MYLIKED));
                        this.grabCardLink().addBeforHead(cardMeta);
                    }
                }

            } finally {
                this.rwLocker.writeLock().unlock();
            }

        }
    }

    /**
     * Removal is skipped when the list has no atoms. checkCardLink runs before and after it, and
     * does nothing while no list exists.
     */
    public void cancelLikeArticle(String articleId) {
        try {
            this.rwLocker.writeLock().lock();
            this.checkCardLink();
            if(this.grabCardLink().atomSize() > 0) {
                this.grabCardLink().removeAtom(articleId);
            }

            this.checkCardLink();
        } finally {
            this.rwLocker.writeLock().unlock();
        }
    }

    /**
     * With tail true the new cards are appended. With tail false the list is reset and refilled,
     * and its headlines are replaced. A null page leaves both the list and the cursor as they
     * were.
     */
    private CardLink getMoreMyLiked(boolean tail, ContentProviderTemplateMethod.ExcuteType excuteType) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        this.checkCardLink();
        ClipItemPage items = this.api.getMyLiked(this.userManager.getUserId(), this.myLikedNext, excuteType);
        if(items != null) {
            CardMetaBuilder.Result moreClip = this.cardMetaBuilder.buildClipAndArticles(items, "my_liked_clip_id", this.needSummary, null);
            ArrayList<Article> articles = moreClip.getArticles();
            if(articles != null && articles.size() > 0) {
                this.myLikedNext = items.getNext();
                this.grabCardLink().setNext(this.myLikedNext);
                ArrayList<CardMeta> cardMetas = this.cardMetaBuilder.buildCardMetaList(null, articles);
                if(tail) {
                    this.grabCardLink().append(cardMetas);
                } else {
                    this.grabCardLink().reset();
                    this.grabCardLink().addBeforeHead(cardMetas);
                }
            } else if (tail) {
                // An empty further page ends the list; the likes shown stay.
                this.myLikedNext = items.getNext();
                this.grabCardLink().setNext(this.myLikedNext);
            } else {
                // An empty first page: no likes.
                this.cardLink = new CardLink("my_liked_clip_id");
            }

            // Only a refresh replaces the headlines; appended pages keep the ones set by the last
            // refresh.
            if(!tail) {
                this.grabCardLink().setHeadLines(moreClip.getHeadLines());
            }
        }

        this.checkCardLink();
        return this.grabCardLink();
    }

    /**
     * Calls check only when a list exists, and never creates one.
     */
    private void checkCardLink() {
        if(this.cardLink != null) {
            this.cardLink.check();
        }

    }
}
