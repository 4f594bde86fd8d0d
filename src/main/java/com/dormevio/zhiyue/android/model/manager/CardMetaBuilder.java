/*
 * Builds display cards, each a CardMeta holding one CardMetaAtom, and clip pages from feed and
 * clip-page VOs. Each path converts VOs to Articles through ArticleBuilder.make with the shared
 * abstract transform, HTML parser and maximum image width. In the feed and clip-page paths, items
 * whose conversion throws are skipped and reported through ZhiyueEventTrace. The clip for each
 * article is then resolved from the supplied clips, the app clip list or the clip manager.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleUrl;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class CardMetaBuilder {

    static final String TAG = "CardMetaBuilder";

    final ArticleManager articleManager;
    final AppClipManager appClipManager;
    final ClipManager clipManager;
    final ArticleAbstractTransform articleAbstractTransform;
    final HtmlParserImpl htmlParserImpl;
    /**
     * Maximum image width in pixels, passed to every ArticleBuilder.make call.
     */
    int maxArticleImageWidthPixels;

    public CardMetaBuilder(ArticleManager articleManager,
            AppClipManager appClipManager, ClipManager clipManager,
            ArticleAbstractTransform articleAbstractTransform,
            HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels) {
        super();
        this.articleManager = articleManager;
        this.appClipManager = appClipManager;
        this.clipManager = clipManager;
        this.articleAbstractTransform = articleAbstractTransform;
        this.htmlParserImpl = htmlParserImpl;
        this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
    }

    /**
     * 基于feed中的文章、频道数据产生CardMeta
     *
     * @param clipArticles
     *            文章列表
     * @param needSummary
     *            用于标记是否要产生摘要,true:需要摘要
     */
    public ArrayList<CardMeta> buildCardMetaList(
            List<FeedItemBvo> clipArticles, List<ClipMeta> appClips,
            boolean needSummary, String tagId) {
        // Supplied clips are indexed by item id and looked up with each feed item's clip id. A
        // null list gives an empty map.
        HashMap<String, ClipMeta> appClipMap = new HashMap<String, ClipMeta>(
                appClips == null ? 0 : appClips.size());
        if (appClips != null) {
            for (ClipMeta clipMeta : appClips) {
                appClipMap.put(clipMeta.getItemId(), clipMeta);
            }
        }
        // clipArticles must be non-null; the result holds one card per item that converted
        // successfully.
        ArrayList<CardMeta> result = new ArrayList<CardMeta>(
                clipArticles.size());

        ArticleWithNoteBvo articleVo = null;
        for (FeedItemBvo clipArticle : clipArticles) {
            articleVo = clipArticle.getArticle();
            Article article = null;
            try {
                // The abstract transform is passed only when needSummary is true. Both a null
                // article and a thrown exception skip the item, and only the exception is traced.
                article = ArticleBuilder.make(articleVo,
                        needSummary ? articleAbstractTransform : null,
                        htmlParserImpl, maxArticleImageWidthPixels);
                if (article == null) {
                    continue;
                }
            } catch (Exception e) {
                if (articleVo != null) {
                    ZhiyueEventTrace.foundArticleMakeException(articleVo.getId(), e);
                }
                continue;
            }

            // 优先使用当前提供的频道数据，其次在当前频道列表中查找，最后使用文章包中的频道简要信息
            ClipInfo clipInfo = clipArticle.getClip();
            // Clip metadata is resolved first from the supplied clips, then from the app clip
            // list, and last built from the feed item's ClipInfo. clipInfo must be non-null.
            ClipMeta clipMeta = appClipMap.get(clipInfo.getClipId());
            if (clipMeta == null) {
                clipMeta = appClipManager.getAppClips().getClip(
                        clipInfo.getClipId());
                if (clipMeta == null) {
                    clipMeta = ClipBuilder.build(clipInfo);
                }
            }

            // A clip not held by the clip manager for this tag is created with a null next cursor.
            // An existing clip gets its meta replaced only when it is a different, non-null
            // object.
            Clip clip = clipManager.getClip(clipInfo.getClipId(), tagId);
            if (clip == null) {
                clip = new Clip(clipMeta, null);
            }
            if (clip.getMeta() != clipMeta && clipMeta != null) {
                clip.setMeta(clipMeta);
            }

            CardMeta cardMeta = new CardMeta(1);
            // The hot flag is true for any non-zero value, and the feed id is used as the atom's
            // id.
            CardMetaAtom cardMetaAtom = new CardMetaAtom(
                    ( clipArticle.getHot() == 0 ? false : true ), // 是否热门
                    clipArticle.getFeedId(), article, clip, CardMetaAtom.ArticleType.ARTICLE);
            cardMeta.add(cardMetaAtom);
            result.add(cardMeta);
        }
        return result;
    }

    public ArrayList<CardMeta> buildCardMetaList(Clip clip,
            ArrayList<Article> articles) throws DataParserException,
            HttpException {
        // Wraps already built articles without conversion. Null entries are skipped, and each card
        // is marked not hot with the article's item id as its id.
        ArrayList<CardMeta> result = new ArrayList<CardMeta>(articles.size());
        Article article = null;
        for (int i = 0; i < articles.size(); i++) {
            article = articles.get(i);
            if (article != null) {
                CardMeta cardMeta = new CardMeta(1);
                CardMetaAtom cardMetaAtom = new CardMetaAtom(
                        false, article.getItemId(), article, clip,
                        CardMetaAtom.ArticleType.ARTICLE);
                cardMeta.add(cardMetaAtom);
                result.add(cardMeta);
            }
        }
        return result;
    }

    /**
     * 获取文章详情构造一个CardMetaAtom
     *
     * @param articleBvo
     *            文章数据VO
     * @return 构造好的CardMetaAtom
     */
    public CardMetaAtom buildCardMeta(ArticleBvo articleBvo) {
        // Returns null for a null VO, or when make returns null or throws; in this method that
        // exception is not traced. The abstract transform is always applied here.
        CardMetaAtom result = null;
        if (articleBvo != null) {
            Article article = null;
            try {
                article = ArticleBuilder.make(articleBvo,
                        articleAbstractTransform, htmlParserImpl,
                        maxArticleImageWidthPixels);
                if (article == null) {
                    return result;
                }
            } catch (Exception e) {
                return result;
            }

            // The clip comes only from the app clip list, with an empty next cursor; it is null
            // when the article's clip id is not listed there.
            ClipMeta clipMeta = appClipManager.getAppClips().getClip(
                    article.getClipId());
            result = new CardMetaAtom(false, article.getItemId(), article,
                    (clipMeta == null ? null : new Clip(clipMeta,
                            "")), CardMetaAtom.ArticleType.ARTICLE, true);
        }

        return result;
    }

    /**
     * Immutable holder for a clip page: the clip with its next cursor, the page headlines and the
     * converted articles.
     */
    public static class Result {

        final Clip clip;
        final List<HeadLine> headLines;
        final ArrayList<Article> articles;

        Result(Clip clip, ArrayList<String> articleIds,
                List<HeadLine> headLines, ArrayList<Article> articles) {
            super();
            this.clip = clip;
            this.headLines = headLines;
            this.articles = articles;
        }

        public ArrayList<Article> getArticles() {
            return articles;
        }

        public List<HeadLine> getHeadLines() {
            return headLines;
        }

        public Clip getClip() {
            return clip;
        }

    }

    /**
     * The page's own ClipInfo takes precedence. When it is absent, the cached clip for initClip
     * and tagId supplies the meta, which may remain null. The resulting Clip carries the page's
     * next cursor.
     */
    public Result buildClipAndArticles(ClipItemPage cpage,
            String initClip, boolean needSummary, String tagId) {

        ClipMeta clipMeta = null;

        // 频道clip的数据填充
        ClipInfo clipInfo = cpage.getClip();
        if (clipInfo == null) {
            Clip clip = clipManager.getClip(initClip, tagId);
            if (clip != null) {
                clipMeta = clip.getMeta();
            }
        } else {
            clipMeta = ClipBuilder.build(clipInfo);
        }
        String next = cpage.getNext();
        Clip clip = new Clip(clipMeta, next);
        List<VoArticleDetail> articleBvos = cpage.getArticles();
        ArrayList<String> orderedArticles = new ArrayList<String>(
                articleBvos == null ? 0 : articleBvos.size());
        ArrayList<Article> articles = new ArrayList<Article>(
                articleBvos == null ? 0 : articleBvos.size());
        if (articleBvos != null) {
            for (VoArticleDetail article : articleBvos) {
                Article ar = null;
                // The id is recorded before conversion, so articles that later throw still appear
                // in the ordered id list.
                orderedArticles.add(article.getId());
                // Every article gets a fresh ArticleUrl, which replaces its urls before make reads
                // them. The page's share-score value is copied only when the article's score
                // equals ARTICLE_SHARE_ADD_SCORE and the page value is non-blank.
                ArticleUrl articleUrl = new ArticleUrl();
                if (article.getShareExtScore() == ArticleMeta.ARTICLE_SHARE_ADD_SCORE) {
                    if (cpage.getUrl() != null
                            && StringUtils.isNotBlank(cpage.getUrl()
                                    .getShareExtScore())) {
                        articleUrl.setShareExtScore(cpage.getUrl()
                                .getShareExtScore());
                    }
                }
                article.setUrls(articleUrl);
                try {
                    // The abstract transform is used only when needSummary is true; a thrown
                    // exception is traced and the article is left out of the list.
                    ar = ArticleBuilder.make(article,
                            needSummary ? articleAbstractTransform : null,
                            htmlParserImpl, maxArticleImageWidthPixels);
                } catch (Exception e) {
                    if (article != null) {
                        ZhiyueEventTrace.foundArticleMakeException(article.getId(), e);
                    }
                    continue;
                }
                articles.add(ar);
            }
        }
        return new Result(clip, orderedArticles, cpage.getHeadlines(), articles);
    }

}
