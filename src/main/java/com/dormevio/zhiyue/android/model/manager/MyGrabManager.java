/*
 * Keeps two caches of grab lists keyed by grab type: the grab column and the user's own grabs.
 * Each page from the api is turned into Article objects by build, and grabs that fail to convert
 * are skipped. The load...New methods return a list already held without asking the server, so a
 * fresh first page needs clearGrabClip, clearMyGrab or clear first. The load...More methods page
 * from the held next marker, stop when it is "-1" and append under this object's lock.
 * getGrabWinners and grabSubscribe go straight to the api and leave both caches as they are.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.grab.GrabArticleMetas;
import com.dormevio.zhiyue.android.model.meta.grab.GrabResultMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMetas;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Grabs (lucky draws): the grab column's list and the user's own grabs, page after page per grab
 * type, with the grabs turned into articles for the lists.
 */
public class MyGrabManager {

    /**
     * Used only for the grab column; the user's own grabs take their page size from the caller.
     */
    static final String PAGE_SIZE = "20";

    final ZhiyueApi api;
    final HtmlParserImpl htmlParserImpl;
    final int maxWidthPixels;
    final CardMetaBuilder cardMetaBuilder;
    final boolean needSummary;

    /**
     * Both maps are read and written only under this object's lock.
     */
    final Map<String, GrabArticleMetas> grabClips = new HashMap<String, GrabArticleMetas>();
    final Map<String, GrabArticleMetas> myGrabs = new HashMap<String, GrabArticleMetas>();

    public MyGrabManager(ZhiyueApi api, HtmlParserImpl htmlParserImpl, int maxWidthPixels,
            CardMetaBuilder cardMetaBuilder, boolean needSummary) {
        this.api = api;
        this.htmlParserImpl = htmlParserImpl;
        this.maxWidthPixels = maxWidthPixels;
        this.cardMetaBuilder = cardMetaBuilder;
        this.needSummary = needSummary;
    }

    /**
     * Grabs that cannot be made into articles are left out.
     */
    private List<Article> build(GrabResultMeta page) {
        List<Article> articles = new ArrayList<Article>();
        if (page == null || page.getItems() == null) {
            return articles;
        }
        for (ArticleBvo bvo : page.getItems()) {
            // the countdowns run on the client's clock from the seconds left that the server sends
            bvo.refreshClientStartTime();
            bvo.refreshClientEndTime();
            Article article = null;
            try {
                // needSummary picks the route: the card builder when set, otherwise ArticleBuilder
                // with the html parser and maxWidthPixels.
                if (needSummary) {
                    CardMetaAtom atom = cardMetaBuilder.buildCardMeta(bvo);
                    article = atom == null ? null : atom.getArticle();
                } else {
                    article = ArticleBuilder.make(bvo, null, htmlParserImpl, maxWidthPixels);
                }
            } catch (Exception e) {
                article = null;
            }
            if (article != null) {
                articles.add(article);
            }
        }
        return articles;
    }

    /**
     * Called only while holding the lock. The next marker moves on even when no grab converted,
     * and the count is articles built, not grabs received: 20 grabs with 2 failing adds 18 and
     * returns 18.
     */
    private int append(GrabArticleMetas base, GrabResultMeta page) {
        List<Article> articles = build(page);
        base.getItems().addAll(articles);
        base.setNext(page.getNext());
        return articles.size();
    }

    public synchronized GrabArticleMetas getGrabClipMetas(String type) {
        return grabClips.get(type);
    }

    public synchronized void clearGrabClip(String type) {
        grabClips.remove(type);
    }

    /**
     * The first page of the grab column; a list held already is returned as it is.
     */
    public GrabArticleMetas loadGrabClipNew(String type) throws HttpException, DataParserException {
        GrabArticleMetas held = getGrabClipMetas(type);
        // A held list short-circuits the request, so repeated calls keep returning the same object
        // with whatever loadGrabClipMore appended.
        if (held != null) {
            return held;
        }
        // Argument order here is type, size, offset, while getMyGrabMetas takes type, offset,
        // size.
        GrabResultMeta page = api.getGrabList(type, PAGE_SIZE, "0");
        if (page == null) {
            return null;
        }
        // Articles are built before the lock is taken, so conversion does not hold up other
        // readers.
        GrabArticleMetas metas = new GrabArticleMetas(build(page), page.getNext());
        synchronized (this) {
            grabClips.put(type, metas);
        }
        return metas;
    }

    public int loadGrabClipMore(String type) throws HttpException, DataParserException {
        GrabArticleMetas base = getGrabClipMetas(type);
        if (base == null) {
            GrabArticleMetas first = loadGrabClipNew(type);
            return first == null ? 0 : first.size();
        }
        // A next marker of "-1" means the server has no further page, so no request is made and 0
        // is returned.
        if ("-1".equals(base.getNext())) {
            return 0;
        }
        GrabResultMeta page = api.getGrabList(type, PAGE_SIZE, base.getNext());
        if (page == null) {
            return 0;
        }
        synchronized (this) {
            return append(base, page);
        }
    }

    public synchronized GrabArticleMetas getMyGrabMetas(String type) {
        return myGrabs.get(type);
    }

    public synchronized void clearMyGrab(String type) {
        myGrabs.remove(type);
    }

    public GrabArticleMetas loadMyGrabNew(String type, String size) throws HttpException, DataParserException {
        GrabArticleMetas held = getMyGrabMetas(type);
        if (held != null) {
            return held;
        }
        // Offset "0" starts the user's own grabs, and the page size is the caller's.
        GrabResultMeta page = api.getMyGrabMetas(type, "0", size);
        if (page == null) {
            return null;
        }
        GrabArticleMetas metas = new GrabArticleMetas(build(page), page.getNext());
        synchronized (this) {
            myGrabs.put(type, metas);
        }
        return metas;
    }

    public int loadMyGrabMore(String type, String size) throws HttpException, DataParserException {
        GrabArticleMetas base = getMyGrabMetas(type);
        if (base == null) {
            GrabArticleMetas first = loadMyGrabNew(type, size);
            return first == null ? 0 : first.size();
        }
        if ("-1".equals(base.getNext())) {
            return 0;
        }
        GrabResultMeta page = api.getMyGrabMetas(type, base.getNext(), size);
        if (page == null) {
            return 0;
        }
        synchronized (this) {
            return append(base, page);
        }
    }

    public GrabWinnerMetas getGrabWinners(String id) throws HttpException, DataParserException {
        return api.getGrabWinners(id);
    }

    public VoActionResult grabSubscribe(String grabId) throws HttpException, DataParserException {
        return api.grabSubscribe(grabId);
    }

    /**
     * Both caches are emptied, so the next load of either kind fetches its first page again.
     */
    public synchronized void clear() {
        grabClips.clear();
        myGrabs.clear();
    }
}
