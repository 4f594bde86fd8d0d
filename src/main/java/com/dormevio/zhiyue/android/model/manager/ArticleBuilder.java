/*
 * Converts server value objects into the client Article model. The contribution-item path fills
 * most Article constructor slots with fixed defaults, and turns the item's summary text plus its
 * attached images into paragraphs. The ArticleBvo path maps fields one to one. It then builds the
 * content either by parsing HTML, with an optional abstract and a video hint, or by splitting
 * plain text into paragraphs. After that it attaches stats, a note, per-user state, comments and
 * users. genImageInfoMap builds the image-id lookup that both the content and the cover-image
 * check read, and the comment transforms scale creation times from seconds to milliseconds.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.VideoBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleCreatorInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.ArticleCommonTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlDocumentReader;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NodeList;

public class ArticleBuilder {

    private static final String TAG = "ArticleBuilder";

    /**
     * Longest note text kept before "..." is appended; for example a 200-character note becomes
     * its first 145 characters plus "...", 148 characters in all.
     */
    private static final int MAX_NOTE_LENGTH = 145;

    /**
     * Returns null for a null item; otherwise contribItem.getContent() is dereferenced without a
     * check, so the item must carry content. Both link and share URL come from the item's share
     * URL, and the source is empty.
     */
    public static Article make(ContribItem contribItem) {
        Article article = null;
        if (contribItem != null) {
            ContribContent contribContent = contribItem.getContent();
            String link = contribItem.getShareUrl(), shareUrl = contribItem
                    .getShareUrl();
            String shareText = contribItem.getShareText();
            String source = "";
            String imageId = contribItem.getContent().getImageId();
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(contribItem.getCreater());
            userInfo.setAvatar(contribItem.getCreaterImageId());
            userInfo.setLevel(contribItem.getCreaterLevel());
            userInfo.setName(contribItem.getCreaterName());
            // Fixed flags for contribution posts: share, commenting and liking are enabled with 1,
            // while show type, href and action stay 0.
            int show_type = 0, href = 0, share = 1, cmt_able = 1, like_able = 1, action = 0;
            String title = contribItem.getTitle();
            // A blank title falls back to the creator name followed by a fixed suffix, so the
            // title is never blank when a creator name exists.
            if (StringUtils.isBlank(title)) {
                title = contribItem.getCreaterName() + " 的发帖";
            }

            // Arguments are positional and must follow Article's constructor order. Create and
            // update times are passed unchanged here, unlike the ArticleBvo path, which multiplies
            // seconds by 1000.
            article = new Article(contribItem.getId(), contribItem.getItemId(),
                    title, contribItem.getCreateTime(),
                    contribItem.getUpdateTime(), link, shareText, source,
                    imageId, show_type, shareUrl, contribItem.getType(), href,
                    share, cmt_able, like_able, action, 0, null,
                    contribItem.isPin() ? 1 : 0, 1, null, userInfo, 0, "", "",
                    null, 0, new ArticleCreatorInfo(), new CommentBvos(), null,
                    null, null, 0L, 0L, 0L, 0L, 0, 0, 0, null, 0, null, 0, 0,
                    0, null, false, "", "", "", 0L, 0L, 0, 0, 0, 0, "", null,
                    0, "", "");
            UserStat userStat = contribItem.getUserStat();
            article.setUserStat(userStat);
            article.setCreater(contribItem.getCreater());
            String content = contribContent.getSummary();
            String articleAbstract = "";
            // Text paragraphs come first; one image paragraph per attached image is appended after
            // them, so images always follow the text in list order.
            List<Paragraph> paragraphs = ArticleCommonTransform.split(content);

            List<ImageInfo> images = contribItem.getContent().getImageInfos();
            if (images == null) {
                images = new ArrayList<ImageInfo>(0);
            }
            // imageMap is keyed by image id, so a duplicated id keeps only its last ImageInfo
            // while each duplicate still gets its own paragraph.
            HashMap<String, ImageInfo> imageMap = null;
            if (images.size() > 0) {
                imageMap = new HashMap<String, ImageInfo>(images.size());
                for (ImageInfo imageInfo : images) {
                    paragraphs.add(new Paragraph().add(imageInfo));
                    imageMap.put(imageInfo.getImageId(), imageInfo);
                }
            } else {
                imageMap = new HashMap<String, ImageInfo>(0);
            }
            // Content length is 0 when the summary is null, and the abstract is always empty for
            // contribution items.
            ArticleContent articleContent = new ArticleContent(
                    content == null ? 0 : content.length(),
                    ArticleContent.Type.RAW_WITH_IMAGE, content,
                    articleAbstract, imageMap, paragraphs, images);
            article.setContent(articleContent);
            ArticleStat articleStat = contribItem.getStat();
            article.setStat(articleStat);

            // Contribution items never carry a note.
            article.setNote(null);

            List<ArticleComment> comments = contribItem.getComments();
            article.setComment(comments);
            // Flags the article as built from a contribution item rather than from an ArticleBvo.
            article.setClientContribItem(true);
        }
        return article;
    }

    /**
     * 根据articleBvo 构造Article实例
     *
     * @param articleBvo
     *            文章表现对象，用于转换
     * @param transform
     *            如果需要摘要，则传入转换对象，如果不需要传入null
     * @param htmlParser
     *            解析html的类，如果不是HTML文章，这里传入空
     * @param maxArticleImageWidthPixels
     *            文章图片的最大宽度
     */
    public static Article make(ArticleBvo articleBvo,
            ArticleAbstractTransform transform, HtmlParserImpl htmlParser,
            int maxArticleImageWidthPixels) throws Exception {
        // Returns null for a null VO, and also when the type is above 2 and the content is
        // non-blank; callers treat null as "skip". For example, type 3 with HTML content gives
        // null, while type 3 with blank content gives an article with empty HTML content.
        Article article = null;
        if (articleBvo != null && (articleBvo.getType() <= 2 || StringUtils.isBlank(articleBvo.getContent()))) {

            String source = "";
            // Source stays empty when the VO has no VoSource.
            VoSource voSource = articleBvo.getSource();
            if (voSource != null) {
                source = voSource.getName();
            }

            // Every argument is positional and must match Article's constructor order exactly.
            article = new Article(articleBvo.getId(), articleBvo.getItemId(),
                    articleBvo.getTitle(),
                    articleBvo.getArticleTime() * 1000L, // 服务器端为秒，这里需要乘于1000
                    articleBvo.getUpdateTime() * 1000L, // 服务器端为秒，这里需要乘于1000
                    articleBvo.getUrl(), articleBvo.getShareText(), source,
                    articleBvo.getImageId(), articleBvo.getShowType(),
                    articleBvo.getCuttURL(), articleBvo.getType(),
                    articleBvo.getHref(), articleBvo.getShare(),
                    articleBvo.getCmtAble(), articleBvo.getLikeAble(),
                    articleBvo.getAction(), articleBvo.getCat(),
                    articleBvo.getEntity(), articleBvo.getPin(),
                    articleBvo.getPinType(), articleBvo.getSellItem(),
                    articleBvo.getCreator(), articleBvo.getDirect(),
                    articleBvo.getOrgUrl(), articleBvo.getClipId(),
                    articleBvo.getAd(), articleBvo.getClosed(),
                    articleBvo.getContact(), articleBvo.getCmts(),
                    articleBvo.getPrefix(), articleBvo.getCmtWords(),
                    articleBvo.getDesc(),
                    articleBvo.getStartTime(), articleBvo.getEndTime(),
                    articleBvo.getRemainSeconds(), articleBvo.getEndSeconds(),
                    articleBvo.getAmount(), articleBvo.getFee(),
                    articleBvo.getStatus(), articleBvo.getWinners(),
                    articleBvo.getSubscribed(), articleBvo.getImageIds(),
                    articleBvo.getRead(), articleBvo.getLike(),
                    articleBvo.getCommented(), articleBvo.getRule(),
                    articleBvo.isWin(),
                    articleBvo.getIssueUrl(), articleBvo.getCanContribute(),
                    articleBvo.getContentShowType(),
                    articleBvo.getClientStartTime(),
                    articleBvo.getClientEndTime(), articleBvo.isStarred(),
                    articleBvo.isAgreed(), articleBvo.getAgreeUsers(),
                    articleBvo.getShared(), articleBvo.getTimes(),
                    articleBvo.getRequireShare(), articleBvo.getExtraTimes(),
                    articleBvo.getOwner(), articleBvo.getWins(),
                    articleBvo.getRemainTimes(), articleBvo.getSecondHand(),
                    articleBvo.getShareTitle(), articleBvo.getShareExtScore(),
                    articleBvo.getUrls(), articleBvo.getWeiboShareText(),
                    articleBvo.getSummary(), articleBvo.getRecommends());
            article.setRelated(articleBvo.getRelated());
            article.setTradeType(articleBvo.getTradeType());
            // The creator id is set only when a creator object is present; otherwise it stays at
            // the constructor's value.
            if (articleBvo.getCreator() != null) {
                article.setCreater(articleBvo.getCreator().getUserId());
            }
            // imageInfos is passed through as received and may be null, whereas genImageInfoMap
            // always returns a non-null map.
            List<ImageInfo> imageInfos = articleBvo.getImages();
            HashMap<String, ImageInfo> imageInfoMap = genImageInfoMap(articleBvo);
            String content = articleBvo.getContent();
            ArticleContent.Type type = ArticleContent.getType(articleBvo
                    .getType());
            ArticleContent articleContent = null;

            // Blank content always produces empty HTML-typed content, whatever type the article
            // declares.
            if (StringUtils.isBlank(content)) {
                articleContent = new ArticleContent(0, ArticleContent.Type.HTML,
                        "", "", imageInfoMap, "", imageInfos);
            } else {
                if (type == ArticleContent.Type.HTML) {
                    // Without a parser, HTML content cannot be processed, so the else branch
                    // stores empty HTML content of the declared type.
                    if (StringUtils.isNotBlank(content) && htmlParser != null) {
                        // 对文章内容进行处理，生成适合画面上显示的内容
                        HtmlDocumentReader reader = htmlParser.build(content);
                        String articleAbstract = null;
                        // 包含有文章主体内容的div节点
                        NodeList partNode = reader.getNodeList();
                        // Both the content id and the abstract depend on the body node list; when
                        // it is null, the abstract stays null even if a transform was supplied.
                        if (partNode != null) {
                            htmlParser.setContentId(partNode);
                            if (transform != null) {
                                // 产生摘要
                                articleAbstract = transform.transform(partNode);
                            }
                        }
                        // Uses the same parsed document and the image map, with the maximum image
                        // width passed as screenWidth.
                        VideoHint videoHint = extractVideoInfo(articleBvo,
                                htmlParser, imageInfoMap, reader,
                                maxArticleImageWidthPixels);
                        // 处理后的html代码
                        String htmlContent = htmlParser.documentToHtmlString(reader
                                .getDocument());
                        // 将内容中的原生域名替换为当前域名
                        if (!ZhiyueUrl.nativeDomain().equals(
                                ZhiyueUrl.domain())) {
                            htmlContent = htmlContent.replace(
                                    ZhiyueUrl.nativeDomain(),
                                    ZhiyueUrl.domain());
                        }
                        // 产生article content对象
                        articleContent = new ArticleContent(content.length(),
                                type, content, articleAbstract, imageInfoMap,
                                htmlContent, imageInfos);
                        // The reader is closed only after the document has been serialized and the
                        // content object built; nothing reads it afterwards.
                        reader.close();
                        // The hint is attached only if the VO lists at least one video and the
                        // cover imageId is non-blank. This check sees the cover id before the
                        // reset further below.
                        if (videoHint != null) {
                            List<VideoBvo> videoList = articleBvo.getVideos();
                            if (videoList != null && !videoList.isEmpty() && StringUtils.isNotBlank(article.getImageId())) {
                                // 是否存在视频地址
                                articleContent.setVideoHint(videoHint);
                            }
                        }
                    } else {
                        articleContent = new ArticleContent(0, type, "", "",
                                imageInfoMap, "", imageInfos);
                    }
                } else {
                    // Non-HTML content is split into paragraphs; an abstract is produced from
                    // those paragraphs only when a transform is given.
                    List<Paragraph> paragraphs = ArticleCommonTransform
                            .split(content);
                    String articleAbstract = null;
                    if (transform != null) {
                        articleAbstract = transform.transform(paragraphs);
                    }
                    articleContent = new ArticleContent(content.length(), type,
                            content, articleAbstract, imageInfoMap,
                            paragraphs, imageInfos);
                }
            }
            article.setContent(articleContent);

            ArticleStatBvo articleStatBvo = articleBvo.getStat();
            // A missing stat block is replaced by a default ArticleStatBvo, so the counters take
            // that class's default values.
            if (articleStatBvo == null) {
                articleStatBvo = new ArticleStatBvo();
            }
            ArticleStat articleStat = new ArticleStat(
                    articleStatBvo.getViews(), articleStatBvo.getLikes(),
                    articleStatBvo.getShares(), articleStatBvo.getComments(),
                    articleStatBvo.getSubscribe(), articleStatBvo.getAgrees());

            String noteName = articleBvo.getNote();
            // A note is built only when its text is non-blank and a note user is present;
            // otherwise the note stays at the constructor's value.
            if (StringUtils.isNotBlank(noteName)) {
                UserInfo userInfo = articleBvo.getNoteUser();
                if (userInfo != null) {
                    if (noteName.length() > MAX_NOTE_LENGTH) {
                        noteName = noteName.substring(0, MAX_NOTE_LENGTH)
                                + "...";
                    }
                    ArticleNote articleNote = new ArticleNote(noteName,
                            userInfo.getName(), userInfo.getAvatar());
                    article.setNote(articleNote);
                }
            }

            int read = articleBvo.getRead(), like = articleBvo.getLike(), commented = articleBvo
                    .getCommented();
            boolean isLike = articleBvo.isAgreed(), isStarred = articleBvo
                    .isStarred();
            // The like count is passed through, while read and commented become booleans that are
            // true only when greater than 0.
            UserStat userStat = new UserStat(like, read > 0, commented > 0,
                    isLike, isStarred);
            article.setUserStat(userStat);

            List<CommentBvo> comments = articleBvo.getComments();
            if (comments != null) {
                // Comments keep their order. The stat comment count is raised to at least the
                // number of returned comments; for example, stat 3 with 5 comments gives 5.
                List<ArticleComment> articleComments = transform(comments);
                article.setComment(articleComments);
                // fix member comment> stat comment
                if (articleStat.getCommentCount() < articleComments.size()) {
                    articleStat.setCommentCount(articleComments.size());
                }
            }
            article.setStat(articleStat);
            // 当文章imageId不存在于images中
            if (StringUtils.isNotBlank(article.getImageId())
                    && imageInfoMap.get(article.getImageId()) == null) {
                Log.d(TAG, "reset article title image");
                Log.d(TAG, "article id = " + article.getId());
                Log.d(TAG, "cover image id = " + article.getImageId());
                if (article.getCat() != 7) {
                    article.setImageId("");
                }
            }
            // Users are keyed by user id, and a later duplicate overwrites an earlier one. The
            // users map is left unset when the list is null or empty.
            List<VoUserMe> userMes = articleBvo.getUsers();
            if (userMes != null && userMes.size() > 0) {
                HashMap<String, User> users = new HashMap<String, User>(userMes.size());
                for (VoUserMe voUserMe : userMes) {
                    users.put(voUserMe.getUserId(), new User(voUserMe));
                }
                article.setUsers(users);
            }
        }
        return article;
    }

    /**
     * 获取可用的ImageInfo Map
     */
    public static HashMap<String, ImageInfo> genImageInfoMap(
            ArticleBvo articleBvo) {
        // Always returns a non-null map keyed by image id. When the cover image id is non-blank
        // and missing from the images, an entry built from imgDim may be added.
        HashMap<String, ImageInfo> imageMap = null;
        List<ImageInfo> imageInfos = articleBvo.getImages();

        if (imageInfos != null) {
            // 加入imageId 的映射
            imageMap = new HashMap<String, ImageInfo>(imageInfos.size() * 2);
            for (ImageInfo imageInfo : imageInfos) {
                imageMap.put(imageInfo.getImageId(), imageInfo);
            }
        } else {
            imageMap = new HashMap<String, ImageInfo>(0);
        }

        if (StringUtils.isNotBlank(articleBvo.getImageId())) {
            loadImageInfoFromDim(imageMap, articleBvo.getImageId(), articleBvo);
        }

        return imageMap;
    }

    /**
     * 如果未能取到ImageInfo ，则尝试从ImgDim中解析宽高，生成一个新的Info对象，ImageId取 initImageId 参数
     */
    private static void loadImageInfoFromDim(
            HashMap<String, ImageInfo> imageMap, String initImageId,
            ArticleBvo articleBvo) {

        // Only acts when initImageId is absent from the map. For example, imgDim "640x480" yields
        // width 640 and height 480 stored under initImageId. "640" splits into one part and
        // returns, and split is case-sensitive, so "640X480" is not split.
        if (StringUtils.isBlank(initImageId)) {
            return;
        }

        ImageInfo matchedImageInfo = imageMap.get(initImageId);
        if (matchedImageInfo == null) {// 如果未能取到ImageInfo
            String imgDim = articleBvo.getImgDim();
            if (imgDim == null) {
                return;
            }

            String[] dim = imgDim.split("x");
            if (dim == null || dim.length != 2) {
                return;
            }

            ImageInfo imageInfo = new ImageInfo();
            // If either part is not an integer, parseInt throws before the put, so the map is left
            // unchanged and the exception is ignored.
            try {
                imageInfo.setWidth(Integer.parseInt(dim[0]));
                imageInfo.setHeight(Integer.parseInt(dim[1]));
                imageInfo.setImageId(initImageId);

                imageMap.put(initImageId, imageInfo);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 分析帖子内的视频标记，返回最合适的视频提示，优先选择与封面图片相同的
     */
    private static VideoHint extractVideoInfo(ArticleBvo articleBvo,
            HtmlParserImpl htmlParser, HashMap<String, ImageInfo> imgMap,
            HtmlDocumentReader reader, int screenWidth) {
        // Returns null when the parser yields no list; an empty or all-invalid list also ends in
        // null through getBestVideoHint.
        List<VideoHint> hints = htmlParser.extractVideoImage(reader, imgMap,
                screenWidth);
        if (hints == null) {
            return null;
        }
        return getBestVideoHint(hints, articleBvo.getImageId());
    }

    private static VideoHint getBestVideoHint(List<VideoHint> hints,
            String initImageId) {
        // The first valid hint is the fallback, and a valid hint whose imageId equals the cover id
        // ignoring case wins at once. For example, hints [invalid, A, B] with cover "b" return B,
        // and a blank cover returns A.
        VideoHint defaultVideoHint = null;
        for (VideoHint hint : hints) {
            if (!hint.isValid()) {
                continue;
            } else {
                if (defaultVideoHint == null) {// 始终存在一个有效的默认Hint
                    defaultVideoHint = hint;
                }
                if (StringUtils.isNotBlank(initImageId)
                        && hint.getImageId()
                                .equalsIgnoreCase(initImageId)) {// 与封面ID相同
                    return hint;
                }
            }
        }
        return defaultVideoHint;
    }

    /**
     * 转换评论
     */
    public static List<ArticleComment> transform(
            List<CommentBvo> articleComment) {
        // Produces one ArticleComment per input in the same order; the input list must be non-null
        // because its size is read first.
        ArrayList<ArticleComment> articleComments = new ArrayList<ArticleComment>(
                articleComment.size());
        for (CommentBvo comment : articleComment) {
            articleComments.add(transform(comment));
        }
        return articleComments;
    }

    public static ArticleComment transform(CommentBvo comment) {
        // Creation time is converted from seconds to milliseconds, for example 60 becomes 60000;
        // the other fields are copied positionally.
        return new ArticleComment(comment.getId(), comment.getUserId(),
                comment.getName(), comment.getImage(), comment.getText(),
                comment.getSource(), comment.getCreateTime() * 1000L,
                comment.getType(), comment.getSeconds(), comment.getBlocked(),
                comment.getPin(), comment.getQuote(), comment.getFloor(),
                comment.getImages(), comment.getUserLevel(),
                comment.getLikes(), comment.getLiked(),
                comment.getHot(), comment.getAgreeUsers());
    }

}
