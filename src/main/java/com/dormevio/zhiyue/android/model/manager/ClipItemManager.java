package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.link.LinkNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Keeps the pages of one column as one CardLink; next is the server cursor of the last page,
 * null meaning nothing loaded yet and "-1" that the column has no further page.
 */
public class ClipItemManager {
    /**
     * Guards cardLink and next. getNew, getMore and clear take the write lock; getCardLink takes
     * the read lock.
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

    final ZhiyueApi api;
    final ArticleManager articleManager;
    final UserManager userManager;
    final AppCountsManager appCountsManager;
    final CardMetaBuilder cardMetaBuilder;
    final String clipId;
    final boolean articleLoadImg;

    CardLink cardLink = null;
    Clip clip = null;
    String next = null;

    public ClipItemManager(ZhiyueApi api, ArticleManager articleManager, UserManager userManager,
            AppCountsManager appCountsManager, CardMetaBuilder cardMetaBuilder, String clipId, boolean articleLoadImg) {
        this.api = api;
        this.articleManager = articleManager;
        this.userManager = userManager;
        this.appCountsManager = appCountsManager;
        this.cardMetaBuilder = cardMetaBuilder;
        this.clipId = clipId;
        this.articleLoadImg = articleLoadImg;
    }

    /**
     * Callers hold the write lock. It makes an empty link for the column, so getNew and getMore
     * never return or read a null link.
     */
    private CardLink grabCardLink() {
        if (this.cardLink == null) {
            this.cardLink = new CardLink(clipId);
        }
        return this.cardLink;
    }

    public CardLink getCardLink() {
        try {
            rwLocker.readLock().lock();
            return cardLink;
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    public Clip getClip() {
        return clip;
    }

    public String getClipId() {
        return clipId;
    }

    /**
     * Loads the first page and makes it the whole list. A column the server marked as changed is
     * asked of the server first even when the caller would take the stored page.
     */
    public CardLink getNew(ContentProviderTemplateMethod.ExcuteType type, ContentProviderTemplateMethod.ExcuteTrace trace,
            String tagId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            // Only LOCAL_FIRST is raised. Any other type stays as the caller asked.
            if (type == ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST && appCountsManager != null
                    && appCountsManager.isClipModified(clipId)) {
                type = ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST;
            }
            ClipItemPage page = api.getClip(userManager.getUserId(), clipType(), clipId, null, true, type, trace, tagId);
            if (page != null) {
                CardMetaBuilder.Result result = cardMetaBuilder.buildClipAndArticles(page, clipId, true, tagId);
                ArrayList<CardMeta> cardMetas = cardMetaBuilder.buildCardMetaList(result.getClip(), result.getArticles());
                this.clip = result.getClip();
                this.next = page.getNext();
                // a new link, not the shown one emptied and refilled here off the main thread
                CardLink link = new CardLink(clipId);
                link.addBeforeHead(cardMetas);
                link.setNext(next);
                link.setHeadLines(result.getHeadLines());
                this.cardLink = link;
                // A null trace counts as a remote answer. A page served from the device leaves the
                // column marked as changed, so the next LOCAL_FIRST call still asks the server.
                if (trace == null || trace.isFromRemote()) {
                    appCountsManager.clearModifiedClip(userManager.getUserId(), clipId);
                }
            }
            // When no page came, the link held stays, or an empty one is made.
            return grabCardLink();
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * Appends the next page and returns how many cards it added: -1 when the column has no
     * further page, 0 when the page was empty.
     */
    public int getMore(ContentProviderTemplateMethod.ExcuteTrace trace, String tagId)
            throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            // A null next means nothing is loaded yet, so the request below goes out with a null
            // cursor, as in getNew.
            if (next != null && next.equals("-1")) {
                return -1;
            }
            ClipItemPage page = api.getClip(userManager.getUserId(), clipType(), clipId, next, true,
                    ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, trace, tagId);
            if (page == null) {
                return 0;
            }
            CardMetaBuilder.Result result = cardMetaBuilder.buildClipAndArticles(page, clipId, true, tagId);
            ArrayList<CardMeta> cardMetas = cardMetaBuilder.buildCardMetaList(
                    clip != null ? clip : result.getClip(), result.getArticles());
            this.next = page.getNext();
            // the shown link stays as it is until the list takes the longer one
            CardLink link = new CardLink(clipId);
            // Copies the shown cards into the new link instead of appending to the shown one,
            // which the list may still be reading.
            ArrayList<CardMeta> shown = new ArrayList<CardMeta>();
            for (LinkNode<CardMeta> n = grabCardLink().firstNode(); n != null; n = n.getNext())
                shown.add(n.getData());
            link.append(shown);
            link.append(cardMetas);
            link.setNext(next);
            // The held link's headlines are carried over. Those of the further page are not used.
            link.setHeadLines(grabCardLink().getHeadLines());
            this.cardLink = link;
            // Counts only the added cards, so 0 means an empty page, not an empty list.
            return cardMetas.size();
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * clip is kept, so getClip still answers after a clear.
     */
    public void clear() {
        try {
            rwLocker.writeLock().lock();
            cardLink = null;
            next = null;
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    private ClipItemPage.ClipType clipType() {
        // The kind of page asked for follows the article image setting.
        return articleLoadImg ? ClipItemPage.ClipType.NORMAL : ClipItemPage.ClipType.NO_IMAGE;
    }
}
