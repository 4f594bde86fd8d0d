/*
 * Routes each call, by column id and tag id, to a ClipItemManager held in ClipItemManagers, and
 * that manager keeps the loaded pages. One CardMetaBuilder is made here and shared by all the
 * column managers, and it receives this ClipManager instance. getNew and getMore go through grab,
 * while getClip and getCardLink go through get. Dropping a column's manager is how its loaded
 * pages are forgotten.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The columns' contents: one ClipItemManager per column and tag, each keeping the pages it loaded.
 */
public class ClipManager {

    /**
     * A size value passed to ClipItemManagers when it is built.
     */
    static final int INIT_SIZE = 16;

    final ZhiyueApi api;
    final AppClipManager appClipManager;
    final CardMetaBuilder cardMetaBuilder;
    final ClipItemManagers clipItemManagers;

    public ClipManager(ZhiyueApi api, ArticleManager articleManager, UserManager userManager,
            AppCountsManager appCountsManager, AppClipManager appClipManager,
            ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl,
            int maxArticleImageWidthPixels) {
        this.api = api;
        this.appClipManager = appClipManager;
        this.cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, this,
                articleAbstractTransform, htmlParserImpl, maxArticleImageWidthPixels);
        this.clipItemManagers = new ClipItemManagers(INIT_SIZE, articleManager, userManager,
                appCountsManager, appClipManager, cardMetaBuilder, api);
    }

    /**
     * The column as last loaded, or else as the app's column list describes it; null for a column
     * the app does not know.
     */
    public Clip getClip(String clipId, String tagId) {
        ClipItemManager manager = clipItemManagers.get(clipId, tagId);
        // A manager that exists but has loaded nothing yet has a null clip, so it falls through to
        // the app's column list.
        if (manager != null && manager.getClip() != null) {
            return manager.getClip();
        }
        ClipMetaList appClips = appClipManager.getAppClips();
        // A missing column list and a column id absent from it both give null.
        ClipMeta meta = appClips == null ? null : appClips.getClip(clipId);
        return meta == null ? null : new Clip(meta, null);
    }

    public CardLink getCardLink(String clipId, String tagId) {
        ClipItemManager manager = clipItemManagers.get(clipId, tagId);
        return manager == null ? null : manager.getCardLink();
    }

    public CardLink getNew(String clipId, String tagId, ContentProviderTemplateMethod.ExcuteType type,
            ContentProviderTemplateMethod.ExcuteTrace trace) throws DataParserException, HttpException,
            NetworkUnusableException, IOException {
        // The tag id picks the manager and is also passed on, since the manager sends it with
        // every request to the server.
        return clipItemManagers.grab(clipId, tagId).getNew(type, trace, tagId);
    }

    public int getMore(String clipId, String tagId, ContentProviderTemplateMethod.ExcuteTrace trace)
            throws DataParserException, HttpException, NetworkUnusableException, IOException {
        // The result is the manager's count: -1 when the column has no further page, otherwise the
        // number of cards added.
        return clipItemManagers.grab(clipId, tagId).getMore(trace, tagId);
    }

    /**
     * Forgets what was loaded of the column, so the next load starts from its first page.
     */
    public void invalidData(String clipId, String tagId) {
        clipItemManagers.remove(clipId, tagId);
    }

    /**
     * Also forgets the column's loaded pages, since they may hold what was removed.
     */
    public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
        // Dropping the loaded pages comes first, so they are already gone even if removing the
        // stored copy throws IOException.
        invalidData(clipId, tagId);
        api.removeStoredClip(userId, clipId, tagId);
    }
}
