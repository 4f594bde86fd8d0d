/*
 * Keeps the user's feed as one CardLink, built from VoUserFeeds pages by a CardMetaBuilder, with
 * the server cursor held in next. ifNullThenSetUserFeed seeds it from startup data, getNew reloads
 * the first page into a reset link, and getMore appends the page after next. Every change runs
 * under rwLocker's write lock and getCardLink under its read lock, so next and the link's contents
 * change together. The server calls in getNew and getMore also run under the write lock, so
 * concurrent loads wait for each other.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Keeps the user's feed as one paged CardLink; next is the server cursor, null meaning nothing
 * loaded yet and "-1" that there is no further page.
 */
public class UserFeedManager {
    /**
     * The id the single CardLink is created with.
     */
    static final String USER_FEED_CLIP_ID = "user_feed_clip_id";

    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

    final ZhiyueApi api;
    final AppClipManager appClipManager;
    final ClipManager clipManager;
    final ArticleManager articleManager;
    final CardMetaBuilder cardMetaBuilder;
    final boolean needSummary;

    /**
     * Stays null until a seed or a load creates it.
     */
    CardLink cardLink = null;
    String next = null;

    public UserFeedManager(ZhiyueApi api, AppClipManager appClipManager, ClipManager clipManager,
            ArticleManager articleManager, ArticleAbstractTransform articleAbstractTransform,
            HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels, boolean needSummary) {
        this.api = api;
        this.appClipManager = appClipManager;
        this.clipManager = clipManager;
        this.articleManager = articleManager;
        this.needSummary = needSummary;
        this.cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, clipManager,
                articleAbstractTransform, htmlParserImpl, maxArticleImageWidthPixels);
    }

    /**
     * Creates the link on first use; callers hold the write lock.
     */
    private CardLink grabCardLink() {
        if (cardLink == null) {
            cardLink = new CardLink(USER_FEED_CLIP_ID);
        }
        return cardLink;
    }

    /**
     * Returns null before any load; otherwise it is the live link, so later loads show through it.
     */
    public CardLink getCardLink() {
        try {
            rwLocker.readLock().lock();
            return cardLink;
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    private ArrayList<CardMeta> build(VoUserFeeds feeds) {
        // Null items give an empty list, so the link gains no cards and the count is 0.
        if (feeds.getItems() == null) {
            return new ArrayList<CardMeta>(0);
        }
        return cardMetaBuilder.buildCardMetaList(feeds.getItems(), null, needSummary, null);
    }

    /**
     * Takes the feed that came with startup, but only while no feed is held, so a later startup
     * never replaces what the user already sees.
     */
    public void ifNullThenSetUserFeed(VoUserFeeds feeds) {
        try {
            rwLocker.writeLock().lock();
            // Only a missing link counts as empty; a link already made by getNew, even with no
            // cards, is left alone.
            if (cardLink == null && feeds != null) {
                next = feeds.getNext();
                grabCardLink().addBeforeHead(build(feeds));
                grabCardLink().setNext(next);
            }
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    public CardLink getNew(ContentProviderTemplateMethod.ExcuteType type, ContentProviderTemplateMethod.ExcuteTrace trace)
            throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            VoUserFeeds feeds = api.getUserFeeds(null, type, trace);
            // A null answer keeps the old link, and the return still creates an empty link when
            // none exists.
            if (feeds != null) {
                next = feeds.getNext();
                // The link is reset first, so the new first page replaces the old cards instead of
                // stacking before them.
                grabCardLink().reset();
                grabCardLink().addBeforeHead(build(feeds));
                grabCardLink().setNext(next);
            }
            return grabCardLink();
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * Returns the number of cards added, -1 when there is no further page.
     */
    public int getMore(ContentProviderTemplateMethod.ExcuteTrace trace)
            throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            // A null next means nothing is loaded yet, and the null cursor below then asks for the
            // first page; "-1" returns -1 without any call.
            if (next != null && next.equals("-1")) {
                return -1;
            }
            VoUserFeeds feeds = api.getUserFeeds(next, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, trace);
            // A null answer leaves next unchanged, so the next getMore asks for the same page
            // again.
            if (feeds == null) {
                return 0;
            }
            ArrayList<CardMeta> cardMetas = build(feeds);
            next = feeds.getNext();
            grabCardLink().append(cardMetas);
            // The link's own next is kept equal to the field after each page.
            grabCardLink().setNext(next);
            return cardMetas.size();
        } finally {
            rwLocker.writeLock().unlock();
        }
    }
}
