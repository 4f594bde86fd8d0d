/*
 * Bundles the services a main-frame screen needs so they can be passed around as one object:
 * context, application, image fetcher, inflater, model, resources, menu controller and loading
 * view. Loading start and end are forwarded to the IFrameLoadingView. gotoArticle turns a card
 * into an article screen: it reads the article's flags, works out a show type, picks a title and
 * starts the article activity for a result. It shows an error notice when the card has no article
 * or the start reports invalid data.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

public class MainFrameContext {
    public final Context context;
    final ZhiyueApplication application;
    final ZhiyueScopedImageFetcher imageFetcher;
    final LayoutInflater inflater;
    final ZhiyueModel zhiyueModel;
    final Resources resources;
    final IFrameLoadingView loadingView;
    final SystemManagers systemManagers;
    /**
     * Passed unchanged as the last argument of each ArticleActivityFactory.startForResult call in
     * gotoArticle.
     */
    final int ARTICLE_STATUS_CHANGE;
    final MainMenuController menuController;

    public MainFrameContext(Context context, ZhiyueApplication application,
                            ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
                            ZhiyueModel zhiyueModel, Resources resources,
                            int ARTICLE_STATUS_CHANGE, MainMenuController menuController,
                            IFrameLoadingView loadingView) {
        super();
        this.context = context;
        this.application = application;
        this.imageFetcher = imageFetcher;
        this.inflater = inflater;
        this.zhiyueModel = zhiyueModel;
        this.resources = resources;
        this.loadingView = loadingView;

        // Read from the application once at construction, so application must not be null.
        this.systemManagers = application.getSystemManager();
        this.ARTICLE_STATUS_CHANGE = ARTICLE_STATUS_CHANGE;

        this.menuController = menuController;
    }

    public void onBeginLoading() {
        loadingView.onBeginLoading();
    }

    public void onEndLoading() {
        loadingView.onEndLoading();
    }

    public MainMenuController getMenuController() {
        return menuController;
    }

    public DisplayMetrics getDisplayMetrics() {
        return systemManagers.getDisplayMetrics();
    }

    public SystemManagers getSystemManagers() {
        return systemManagers;
    }

    public Context getContext() {
        return context;
    }

    public ZhiyueApplication getApplication() {
        return application;
    }

    public ZhiyueScopedImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Preconditions: context must be an Activity, since it is cast for startForResult, and meta
     * must be non-null whenever card has an article.
     */
    public void gotoArticle(CardMetaAtom card, MainMeta meta) {
        ZhiyueApplication appContext = ZhiyueApplication.getApplication();

        if (null != card && null != card.getArticle()) {
            // forward needs href equal to 1, and commentable and likeable need their flags equal
            // to 1. Any non-zero share value makes the article shareable.
            boolean forward = card.getArticle().getHref() == 1;
            boolean shareable = card.getArticle().getShare() != 0;
            boolean commentable = card.getArticle().getCmtAble() == 1;
            boolean likeable = card.getArticle().getLikeAble() == 1;
            ArticleActivityFactory.ShowType showType = ArticleActivityFactory.ShowType.getArticleShowType(meta.showType);
            int action = card.getArticle().getAction();
            // Only a NORMAL show type taken from meta can be replaced by one derived from the
            // clip's template; any other type is kept as is.
            if (showType == ArticleActivityFactory.ShowType.NORMAL) {
                String clipId = card.getArticle().getClipId();
                // A blank article clip id falls back to the id in the card's clip meta, when the
                // clip and its meta are both present.
                if (StringUtils.isBlank(clipId) && card.getClip() != null) {
                    if (card.getClip().getMeta() != null)
                        clipId = card.getClip().getMeta().getId();
                }
                if (StringUtils.isNotBlank(clipId)) {
                    ClipMetaList clipMetaList = appContext.getZhiyueModel()
                            .getAppClips();
                    ClipMeta clip = null == clipMetaList ? null : clipMetaList
                            .getClip(clipId);
                    // If the clip list is missing or has no clip with that id, showType stays
                    // NORMAL.
                    if (null != clip) {
                        CardLink.ShowType linkShowType = CardLink.ShowType
                                .getType(clip.getTemplate(),
                                        appContext.getDefaultShowType());
                        showType = ArticleActivityFactory.ShowType.getArticleShowType(linkShowType);
                    }
                }
            }

            // The three branches differ only in the title. MYLIKE_FEED and any non-NORMAL type use
            // meta.title, while a NORMAL type uses the application's channel name. Example: a card
            // whose clip template yields a non-NORMAL type opens with meta.title.
            if (meta.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED) {
                boolean versionValid = ArticleActivityFactory
                        .startForResult((Activity) context, meta.title, card, likeable,
                                shareable, forward, commentable, true,
                                true, action, showType,
                                ARTICLE_STATUS_CHANGE);
                if (!versionValid)
                    Notice.notice(context, R.string.error_article_data);
            } else {
                if (showType != ArticleActivityFactory.ShowType.NORMAL) {
                    boolean versionValid = ArticleActivityFactory
                            .startForResult((Activity) context, meta.title, card, likeable,
                                    shareable, forward, commentable, true,
                                    true, action, showType,
                                    ARTICLE_STATUS_CHANGE);
                    if (!versionValid)
                        Notice.notice(context, R.string.error_article_data);
                } else {
                    boolean versionValid = ArticleActivityFactory
                            .startForResult((Activity) context,
                                    appContext.getAppChName(), card, likeable,
                                    shareable, forward, commentable, true,
                                    true, action, showType,
                                    ARTICLE_STATUS_CHANGE);
                    if (!versionValid)
                        Notice.notice(context, R.string.error_article_data);
                }
            }
        } else {
            // Covers a null card and a card without an article.
            Notice.notice(context, R.string.error_article_data);
        }
    }
}
