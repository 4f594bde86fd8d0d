/*
 * Shows one forum post with its comment thread, and lets the user like, share, star, reply to,
 * delete, block, report or trade-toggle it. onCreate takes the post from curAtom and builds the
 * header views, the like, share, agree and recommend sections, the comment input controller and
 * the ForumPostController that pages comments. reFreshArticle reloads the post and replaces both
 * the article field and curAtom's article before redrawing those sections. Comment order is kept
 * in isReverse and passed on as 0 for reverse and 1 for normal. The unsent comment is saved to the
 * local store under dbCommentId on finish, on save-state and on restore. The inner MoreActions
 * builds the more-actions dialog from flags worked out once in onCreate.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserMeAdminUrls;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareSNSManager;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.utils.Share.ShareWX;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.InformActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostAdapter;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.activity.article.likeview.AgreeController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.ArticleAgreeUsersActivity;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.StarController;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ForumHeaderView;
import com.dormevio.zhiyue.android.view.activity.utils.SharreButtonInActivityView;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.TradeForum;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.DragView;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.ListViewForEmbed;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子类型的文章页面
 */

public class ArticleForumActivity extends ArticleActivityView implements EmoticonGridFragment.OnEmojiconClickedListener,
        EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener,
        ForumPostAdapter.IForumEventHandle {

    /**
     * Keys for the comment draft state that onSaveInstanceState writes and onCreate reads back:
     * the reply meta's getResevedText value, whether a comment was posted, the pending images as
     * JSON, the comment id being replied to, and the raw input text.
     */
    private static final String BUNDLE_COMMENT_RESEVED_TEXT = "bundle_comment_reseved_text";
    private static final String BUNDLE_COMMENTED = "bundle_commented";
    private static final String BUNDLE_COMMENT_IMAGES = "bundle_comment_images";
    private static final String BUNDLE_COMMENT_ID = "bundle_comment_id";
    private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
    /**
     * Passed as the upper-bound argument to likeView.setLikeCount, both when the screen is built
     * and after each refresh.
     */
    private static final int MAX_COUNT_COMMENT = 999999;
    /**
     * When a result with RESULT_OK comes back under this request code, onActivityResult adds one
     * to the local share count and redraws the share badge.
     */
    public static final int REQUEST_CODE_SHARE_WEIBO_SAHREACTIVITY = 9;

    /**
     * Intent extra key under which buildIntent stores the item id.
     */
    static final String ITEM_ID = "ITEM_ID";

    /**
     * Assigned in onCreate only for the five theme styles checked there; any other theme leaves it
     * at this null initial value.
     */
    LikeView likeView = null;
    /**
     * Set by a successful delete. finish then returns result code 2, which takes precedence over
     * the commented result.
     */
    private boolean deleted = false;
    /**
     * Set when a comment is posted or deleted, and restored from saved state. Unless deleted or
     * sellStateChanged is set, finish returns COMMENTED with the article id.
     */
    private boolean commented = false;
    /**
     * Set after the trade state is successfully opened or closed from the more-actions dialog.
     * finish then returns result code 2.
     */
    private boolean sellStateChanged = false;
    /**
     * Flipped, not set, on each click of either order tab, so two clicks bring it back to false.
     * onDestroy saves the order preferences only when it is true.
     */
    private boolean isReverseChanged = false;

    /**
     * The post being shown. It starts as curAtom's article and is replaced by each successful
     * reFreshArticle.
     */
    Article article;
    UserInfo userInfo;
    UserStat userStat;
    View articleViewItem;
    int themeRes;
    MoreActions moreActions = null;
    /**
     * Mirrors MoreActions.isOwner through resetOwner. It is passed to MoreActions.reload when the
     * order tabs are clicked.
     */
    boolean isOwner = false;
    /**
     * True when the intent carried a floor value or the user picked the newest-first tab. It is
     * mapped to 0, and normal order to 1, in every list and load request.
     */
    boolean isReverse = false;
    /**
     * Key for the saved comment draft. "0" means a comment on the post itself.
     * OnReplyClickListener sets it to the id of the comment being answered, so the draft saved in
     * finish is filed under that comment.
     */
    String dbCommentId = "0";

    /**
     * Created only inside onCreate's branch where both the article stat and the user stat exist.
     * Every handler that touches the list depends on that branch having run.
     */
    ForumPostController forumPostController;
    public CommentInputViewV2Controller commentInputViewController;
    AudioPlayMap audioPlayMap;
    ForumHeaderView forumHeaderView;
    ForumHeaderView activityHeaderView;
    ArticleLoadFailedView articleLoadFailedView;
    /**
     * Set to null in onCreate and never assigned elsewhere here. It is passed through to every
     * setDataOwner call.
     */
    LinearLayout layout_owner_group_product;

    TextView tvShareCount;
    GridViewForEmbed agreeImagesLayout;
    ViewGroup agreeLayout;
    ArticleLikeUsersAdapter articleLikeUsersAdapter;

    CommentInputViewV2 commentInputView;

    /**
     * URL for sharing with points. When it is non-blank, a tap on the floating share button opens
     * shareAddScore instead of the plain share dialog.
     */
    String descOfScoreUrl;
    OnDeletedCommentCallback onDeletedCommentCallback;
    OnReplyClickListener onReplyClickListener;
    /**
     * Floor number from the intent. A non-empty value selects reverse order and a delayed scroll
     * of the comment list.
     */
    private String floor;
    /**
     * Floating share button. setShareInfo shows it only for posts that allow sharing with points.
     * The retry handler hides it.
     */
    DragView imgBtnArticleShare;
    ImageView btnLike;
    private BaseAdapter resultAdapter;


    /**
     * Returns null for a blank item id, so callers must check the result. The atom is stored in
     * ZhiyueBundle, and only the long id from put goes into the intent, under the key "atom".
     */
    public static Intent buildIntent(Context context, String itemId, CardMetaAtom atom) {
        if (StringUtils.isBlank(itemId)) {
            return null;
        } else {
            Intent intent = new Intent(context, ArticleForumActivity.class);

            intent.putExtra(ITEM_ID, itemId);
            long atomId = ZhiyueBundle.getInstance().put(atom);
            intent.putExtra("atom", atomId);
            return intent;
        }
    }

    /**
     * Builds the whole screen in a fixed order. The footer is inflated before the comment input
     * view looks up its record buttons inside it. setFootCommentView runs before the header-share
     * handler is set. Restored state is applied only after the comment controller and MoreActions
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // curAtom comes from the bundle id put into the intent by buildIntent. If it is missing,
        // the error is shown and the screen closes, as the superclass already called finish().
        if (curAtom == null) {
            notice(R.string.error_article_data);
            return;
        }
        setContentView(R.layout.article_forum);
        super.initSlidingMenu(false);

        setTitleView("");
        // Inflated with no parent. Post-body lookups such as the title, the agree area and the
        // recommend list go through this view rather than the activity. It is also handed to
        // ForumPostController.
        articleViewItem = getLayoutInflater().inflate(R.layout.forum_article_item_normal, null);
        imgBtnArticleShare = (DragView) findViewById(R.id.img_btn_share_sorce);
        initView();
        // The retry handler reloads the post, keeps the failed view visible with the true flag
        // while loading, and hides the floating share button. The view itself starts hidden.
        articleLoadFailedView = new ArticleLoadFailedView((ViewGroup) findViewById(R.id.ll_article_load_failed),
                new ArticleLoadFailedView.ILoadTryHandle() {

                    @Override
                    public void handle() {
                        reFreshArticle();
                        articleLoadFailedView.setVisibility(View.VISIBLE, true);
                        imgBtnArticleShare.setVisibility(View.GONE);

                    }

                });
        articleLoadFailedView.setVisibility(View.GONE, false);
        // Used by the recommend rows to open other posts.
        articleJumper = new ArticleJumper(this, ArticleActivityFactory.getInputNeedAd(getIntent()));
        layout_owner_group_product = null;
        // Two header views show the same creator data: one inside the post body and one in the
        // activity's top bar. reSetUserView and reFreshArticle always update both.
        forumHeaderView = new ForumHeaderView(articleViewItem.findViewById(R.id.creator_field), curAtom);

        activityHeaderView = new ForumHeaderView(findViewById(R.id.user_info), curAtom);

        themeRes = ((ZhiyueApplication) getApplication()).getThemeRes();

        btnLike = (ImageView) findViewById(R.id.btn__to_like);
        // Takes the points-share URL from the starting article, but only when it is non-blank, so
        // an earlier value is never cleared.
        if (curAtom.getArticle().getUrls() != null && StringUtils.isNotBlank(curAtom.getArticle().getUrls().getShareExtScore()))
            descOfScoreUrl = curAtom.getArticle().getUrls().getShareExtScore();
        // Each theme gets its own pair of like drawables, given as the not-liked icon followed by
        // the liked icon. The District and Grey styles share one outer branch and differ only in
        // the liked icon.
        if (themeRes == R.style.cuttThemeStyle_District || themeRes == R.style.cuttThemeStyle_Grey)
            if (themeRes == R.style.cuttThemeStyle_District)
                likeView = new LikeView(findViewById(R.id.lay_like_view), btnLike, (TextView) findViewById(R.id.count_article_like), R.drawable.ico_like_article_header_up, R.drawable.ico_zan_article_down, false);
            else
                likeView = new LikeView(findViewById(R.id.lay_like_view), btnLike, (TextView) findViewById(R.id.count_article_like), R.drawable.ico_like_article_header_up, R.drawable.ico_like_article_header_down, false);
        else if (themeRes == R.style.cuttThemeStyle_Blue)
            likeView = new LikeView(findViewById(R.id.lay_like_view), btnLike, (TextView) findViewById(R.id.count_article_like), R.drawable.ico_zan_article_up, R.drawable.ico_zan_article_down, false);

        else if (themeRes == R.style.cuttThemeStyle_Pink)
            likeView = new LikeView(findViewById(R.id.lay_like_view), btnLike, (TextView) findViewById(R.id.count_article_like), R.drawable.icon_like_article_pink, R.drawable.icon_liked_article_pink, false);
        else if (themeRes == R.style.cuttThemeStyle_Red_ckxx01)
            likeView = new LikeView(findViewById(R.id.lay_like_view), btnLike, (TextView) findViewById(R.id.count_article_like), R.drawable.icon_like_article_ckxx, R.drawable.icon_liked_article_ckxx, false);
        super.init(articleViewItem);

        article = curAtom.getArticle();
        ArticleStat stat = article.getStat();

        ((TextView) articleViewItem.findViewById(R.id.article_title_field)).setText(article.getTitle());
        articleView.setData(article, article.getContent());
        isReverse = false;
        // 用intent带过来的，判断是正序还是逆序
        floor = ArticleActivityFactory.getFloorNum(getIntent());
        if (!TextUtils.isEmpty(floor)) { // 非空的情况下，刷新为逆序的
            isReverse = true;
        }
        // 帖子的发送人，用来判断是否可以进行删除操作
        userInfo = article.getCreator();
        userStat = article.getUserStat();

        // The delete option is shown to admins and to the creator. Block and report are hidden
        // only on the user's own post. A sell state other than CAN_NOT_OPERATE appears only when
        // the user owns the post and the intent marks it as a trade. For example, the owner of a
        // closed trade post gets CLOSED.
        boolean canDelete = false;
        boolean canBlockOrInform = true;
        User user = zhiyueModel.getUser();
        if (article != null && user != null
                && (user.isAdmin() || userInfo != null && StringUtils.equals(user.getId(), userInfo.getUserId())))
            canDelete = true;
        SellStateType sellStateType = SellStateType.CAN_NOT_OPERATE;
        if (user != null && userInfo != null && StringUtils.equals(user.getId(), userInfo.getUserId())) {
            canBlockOrInform = false;
            if (ArticleActivityFactory.getInputIsTrade(getIntent())) {
                sellStateType = SellStateType.OPENED;
                if (article.isTradeClosed())
                    sellStateType = SellStateType.CLOSED;
            }
        }
        setAgreeLayout(article.getAgreeUsers(), stat.getAgrees(), 6);
        setShareBtnCount();
        setShareLayout();
        setRecommendArticleLayout();//设置推荐帖子

        // Tapping the agree area opens the full list of users who liked this post.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ArticleAgreeUsersActivity.start(getActivity(), article.getId());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The first argument is the creator's user id, not a display name. MoreActions uses it
        // both as the owner-only list filter and as the target of block.
        moreActions = new MoreActions(userInfo != null ? userInfo.getUserId() : null, userStat != null ? userStat.getLiked() > 0 : false, isReverse, canDelete, canBlockOrInform, sellStateType, article, user);
        // Must run before the footer lookups below, because it replaces the footer's children with
        // a freshly inflated layout.
        initFooterView();
        // Comment input, the comment list and all header handlers are built only when both stats
        // are present. Otherwise the screen shows just the post content.
        if (stat != null && userStat != null) {
            reSetUserView();
            likeView.setLikeCount(stat.getAgrees(), MAX_COUNT_COMMENT);
            if (userStat.isAgreed())
                likeView.setLiked();
            // 交易内容创建后被关闭
            if (ArticleActivityFactory.getInputIsTrade(getIntent()) && getArticle().isTradeClosed()) {
                articleViewItem.findViewById(R.id.text_sell_out).setVisibility(View.VISIBLE);
            }
            View footer = findViewById(R.id.footer);
            String savedTextComment = "";
            if (savedInstanceState != null) {
                savedTextComment = savedInstanceState.getString(BUNDLE_COMMENT_STATE);
            }

            RelativeLayout startRecord = (RelativeLayout) footer.findViewById(R.id.lay_start_record);
            RelativeLayout cancelRecord = (RelativeLayout) footer.findViewById(R.id.lay_cancel_record);
            View recordBg = findViewById(R.id.voice_post_bg);
            // The back-key callback collapses the input to the placeholder bar. Only for a
            // post-level draft (dbCommentId "0") is the typed text copied into the placeholder, or
            // the reply-owner hint restored when the text is blank. The last two arguments, "0"
            // and "article", match the pair used for DBCommentContent in finish.
            commentInputView = new CommentInputViewV2(footer, savedTextComment, startRecord, cancelRecord,
                    recordBg, new EmoticonTextEdit.ArticleKeyDownBack() {
                        @Override
                        public void onBack() {
                            ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(), true);
                            commentInputViewController.onCancelReplyComment();
                            commentInputViewController.setTextVisible(false);
                            handleFooterStatus(false);
                            findViewById(R.id.text).setFocusable(false);
                            if (StringUtils.equals(dbCommentId, "0")) {
                                String text = ((EmoticonTextEdit) findViewById(R.id.text)).getText().toString().trim();
                                if (StringUtils.isNotBlank(text)) {
                                    ((EmoticonTextEdit) findViewById(R.id.false_text)).setText(text);
                                } else {
                                    ((EmoticonTextEdit) findViewById(R.id.false_text)).setText("");
                                    ((EmoticonTextEdit) findViewById(R.id.false_text)).setHint(getString(R.string.hint_reply_owner));
                                }
                            }
                        }
                    }, zhiyueModel.getUserId(), article.getId(), "0", "article");
            // The request codes given here are the ones handled in onActivityResult.
            commentInputViewController = new CommentInputViewV2Controller(this, commentInputView,
                    LOGIN_FOR_COMMENT_FLAG, false,
                    new CommentInputViewController.ReplyMeta("", article.getId(), null),
                    TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, null);
            commentInputViewController.setVisible(true);

            audioPlayMap = new AudioPlayMap();
            onReplyClickListener = new OnReplyClickListener();
            onDeletedCommentCallback = new OnDeletedCommentCallback();
            // Order flag isReverse ? 0 : 1 uses the same mapping as reFreshArticle and
            // MoreActions.reload. The creator's user id is passed again as the owner filter
            // candidate. The refresh hook reloads the whole post through reFreshArticle.
            forumPostController = new ForumPostController(this, (LoadMoreListView) findViewById(R.id.list),
                    articleViewItem, commentInputViewController, article.getId(), article.getCreator(),
                    onReplyClickListener, onDeletedCommentCallback, audioPlayMap,
                    isReverse ? 0 : 1,
                    1, "", getString(R.string.forum_no_more_comment), article.getCmts(),
                    true, true, userInfo != null ? userInfo.getUserId() : null,
                    !article.isClientContribItem(), new ForumPostController.HandleRefresh() {

                        @Override
                        public void onRefresh() {
                            reFreshArticle();
                        }

                    }, this, ArticleActivityFactory.getFloorNum(getIntent()));
            // When opened at a floor, the list jumps to position 2 after 1.5 seconds, giving the
            // list time to fill first.
            if (!TextUtils.isEmpty(floor)) {
                articleViewItem.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forumPostController.resetListViewSelection(2);
                    }
                }, 1500L);
            }
            // An article with no content yet is loaded from the network at once.
            if (article.isContentEmpty())
                reFreshArticle();
            setFootCommentView();
            initOwner();
            setShareInfo();
            setCommentCount(article.getStat().getCommentCount());
            // Restores the posted flag, the pending images (also opening the more panel), an
            // unfinished reply and the MoreActions filter and order, which reload the list. Any
            // exception is ignored, leaving whatever was already restored.
            if (savedInstanceState != null) {
                try {
                    commented = savedInstanceState.getBoolean(BUNDLE_COMMENTED, false);

                    String json = savedInstanceState.getString(BUNDLE_COMMENT_IMAGES);
                    if (StringUtils.isNotBlank(json)) {
                        List<ImageDraftImpl> imageDraftList = JsonParser.getArrayEx(json, ImageDraftImpl.class);
                        if (imageDraftList != null) {
                            commentInputViewController.setImageList(imageDraftList);
                            commentInputViewController.setMoreViewPanelVisible(true);
                        }
                    }

                    String replyCommentId = savedInstanceState.getString(BUNDLE_COMMENT_ID);
                    if (StringUtils.isNotBlank(replyCommentId)) {
                        String commentResevedText = savedInstanceState.getString(BUNDLE_COMMENT_RESEVED_TEXT);
                        commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(
                                commentResevedText, article.getId(), replyCommentId));
                    }
                    moreActions.onRestoreInstanceState(savedInstanceState);
                } catch (Exception ignored) {
                }
            }
            // In normal order the whole list is refreshed. In reverse order the comment JSON in
            // the message extra is parsed, given the current user, and added locally. The comment
            // count rises only when the upload succeeded; for example, 5 becomes 6 in both the
            // stored stat and the badge.
            commentInputViewController.setCallback(new CommentInputViewController.Callback() {

                @Override
                public void onNewComment(ActionMessage message, boolean successUploaded) {
                    if (!moreActions.isReverse)
                        forumPostController.refresh();
                    else {

                        if (StringUtils.isNotBlank(message.getExtra()))
                            try {
                                ArticleComment articleComment = JsonParser.getValueEx(message.getExtra(), ArticleComment.class);
                                if (articleComment != null) {
                                    articleComment.setUser(new UserInfo(zhiyueModel.getUser()));
                                }
                                forumPostController.addNewComment(articleComment);
                            } catch (Exception e1) {
                            }
                    }

                    commented = true;

                    if (successUploaded && curAtom.getArticle().getStat() != null) {
                        int cnt = curAtom.getArticle().getStat().getCommentCount() + 1;
                        curAtom.getArticle().getStat().setCommentCount(cnt);
                        setCommentCount(cnt);
                    }
                    commentInputViewController.imageUploadController.clearImages(false);
                    commentInputView.clearImage();
                    Notice.notice(getActivity(), message.getMessage());
                }
            });
            // The more button is only made visible here, so it stays hidden when the stats were
            // missing.
            findViewById(R.id.header_more).setVisibility(View.VISIBLE);
            findViewById(R.id.header_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    moreActions.show();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });


            // Registered after setFootCommentView, so this plain share handler replaces the
            // points-aware handler that method attached to the same view.
            findViewById(R.id.header_share).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    onShareAction();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // onLikeClick comes from the superclass. Its callback redraws the agree avatars and
            // count from the article returned with the like result.
            findViewById(R.id.lay_like_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    onLikeClick(getActivity(), new AgreeController.AgreeCallback() {
                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void handler(boolean isAgree, LikeResult result, Article article) {
                            List<AgreeUser> data = article.getAgreeUsers();
                            setAgreeLayout(data, article.getStat().getAgrees(), 6);
                        }
                    });
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // A press anywhere on the post body collapses the comment footer. Returning false lets
            // the touch carry on to the view's own handling.
            articleViewItem.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        handleFooterStatus(false);
                    }
                    return false;
                }
            });

            // The same collapse on press for the web content. Returning false keeps scrolling and
            // link taps in the web view working.
            articleView.webView.setOnTouchListener(new View.OnTouchListener() {
                boolean visibable = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            visibable = true;
                            handleFooterStatus(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            visibable = false;
                            break;


                    }
                    return false;
                }
            });

            // Writes the local CSS file for the web content. An IOException is only printed, and
            // the screen goes on.
            try {
                zhiyueApplication.getZhiyueModel().genLocalCssFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The web view takes focus so the keyboard stays hidden at start. While it holds focus the
        // window pans for the keyboard; once focus leaves, the window resizes instead.
        articleView.webView.setFocusable(true);
        articleView.webView.setFocusableInTouchMode(true);
        articleView.webView.requestFocus();
        articleView.webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
        // 检查是否有commentFirst字段
        if (ArticleActivityFactory.getCommentFirst(getIntent())) {
            // Scrolls to list position 2 after two seconds when the intent asks for comments
            // first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    forumPostController.resetListViewSelection(2);
                }
            }, 2000);
        }
    }

    /**
     * Makes the comment section visible. With hot comments it builds a ForumPostAdapter in hot
     * mode (true) for them. With none it hides the hot parts and shows the all-comments tag only
     * when hasConment is true. The all-comments tag keeps its current visibility when hot comments
     * exist.
     */
    public void setHotCommentLayout(List<ArticleComment> data, boolean hasConment) {
        ((LinearLayout) articleViewItem.findViewById(R.id.lay_comment_article)).setVisibility(View.VISIBLE);
        RelativeLayout hotCommentArticleArea = (RelativeLayout) articleViewItem.findViewById(R.id.lay_hot_comment_tag);
        ListViewForEmbed rootCommentArticleArea = (ListViewForEmbed) articleViewItem.findViewById(R.id.lay_root_article_hot_comment);
        rootCommentArticleArea.setDivider(null);
        rootCommentArticleArea.setDividerHeight(0);
        RelativeLayout allCommentArticleArea = (RelativeLayout) articleViewItem.findViewById(R.id.lay_all_comment_tag);


        if (data != null && data.size() > 0) {
            hotCommentArticleArea.setVisibility(View.VISIBLE);
            rootCommentArticleArea.setVisibility(View.VISIBLE);
            articleViewItem.findViewById(R.id.line_hot_layout_article).setVisibility(View.VISIBLE);
            articleViewItem.findViewById(R.id.view_hot_article_comment).setVisibility(View.VISIBLE);
            ((TextView) hotCommentArticleArea.findViewById(R.id.text_comment_article)).setText(getString(R.string.hot_article_comment));

            ForumPostAdapter articleCommentAdapter = new ForumPostAdapter(getActivity(), null, this, userInfo, audioPlayMap, data, onReplyClickListener, onDeletedCommentCallback, true, userInfo != null ? userInfo.getUserId() : null);
            rootCommentArticleArea.setAdapter(articleCommentAdapter);
        } else {
            articleViewItem.findViewById(R.id.line_hot_layout_article).setVisibility(View.GONE);
            articleViewItem.findViewById(R.id.view_hot_article_comment).setVisibility(View.GONE);
            hotCommentArticleArea.setVisibility(View.GONE);
            rootCommentArticleArea.setVisibility(View.GONE);
            if (hasConment)
                allCommentArticleArea.setVisibility(View.VISIBLE);
            else
                allCommentArticleArea.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the recommend rows from scratch each time, so a refresh never duplicates them. Each
     * row is 94dp high. The divider is hidden on the row whose index is the last list index. Null
     * entries are skipped but still counted, so if the last entry is null the previous row keeps
     * its divider.
     */
    private void setRecommendArticleLayout() {


        if (article.getRecommends() != null && article.getRecommends().size() > 0) {
            articleViewItem.findViewById(R.id.lay_recommend_articles).setVisibility(View.VISIBLE);
            LinearLayout recommendArticlesRootView = (LinearLayout) articleViewItem.findViewById(R.id.lay_root_articles);
            recommendArticlesRootView.removeAllViews();


            for (int i = 0; i < article.getRecommends().size(); i++) {

                final ArticleRecommend articleRecommend = article.getRecommends().get(i);
                if (articleRecommend != null) {

                    View recommendArticleView = View.inflate(getActivity(), R.layout.recommend_article_item, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.height = DensityUtil.dp2px(getActivity(), 94);
                    recommendArticleView.setLayoutParams(layoutParams);

                    TextView recommendTitle = (TextView) recommendArticleView.findViewById(R.id.tv_title_recommend_article);
                    TextView recommendCountLike = (TextView) recommendArticleView.findViewById(R.id.tv_count_recommend_article_like);
                    TextView recommendCountComment = (TextView) recommendArticleView.findViewById(R.id.tv_count_recommend_article_comment);
                    ImageView recommendArticleImg = (ImageView) recommendArticleView.findViewById(R.id.iv_img_recommend_article);

                    View recommendLine = recommendArticleView.findViewById(R.id.line_recommend_article);

                    recommendTitle.setText(articleRecommend.getTitle());
                    recommendCountLike.setText(articleRecommend.getStat().getLikes() + "");
                    recommendCountComment.setText(articleRecommend.getStat().getComments() + "");

                    if (StringUtils.isNotBlank(articleRecommend.getImageId())) {

                        ImageLoaderZhiyue.getInstance().displayImagePortrait70dpto70dp(articleRecommend.getImageId(), recommendArticleImg);
                        recommendArticleImg.setVisibility(View.VISIBLE);

                    } else {

                        recommendArticleImg.setVisibility(View.GONE);
                    }

                    if (i == article.getRecommends().size() - 1) {

                        recommendLine.setVisibility(View.GONE);
                    } else {

                        recommendLine.setVisibility(View.VISIBLE);
                    }

                    recommendArticleView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // Opens the recommended post through the shared jumper, with false and
                            // 1 as its last two arguments.
                            articleJumper.gotoArticleAction(articleRecommend.getId(), false, 1);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                    recommendArticlesRootView.addView(recommendArticleView);
                }
            }
        } else {

            articleViewItem.findViewById(R.id.lay_recommend_articles).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the embedded share bar below the post. Its image comes from the image at
     * getShareImageIndex (always 0 here), and only when the post has images. After a share the
     * bar's callback adds one to the local share count.
     */
    private void setShareLayout() {

        List<ImageInfo> candiateImageInfos = article.getContent().getImageInfos();
        ShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(), article.getId(), article.getItemId(),
                article.getShareText(), getShareImageIndex(), article.getShareUrl(), candiateImageInfos, null,
                zhiyueApplication.getBaseAppParams().appChName());
        if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
            ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
            shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
        }

        final SharreButtonInActivityView shareView = new SharreButtonInActivityView(getActivity(), shareInfo,
                0, new ShareToSNSAction.ShareActionActivityCallback() {

            @Override
            public void onBackActivityDo() {
                if (article != null && article.getStat() != null) {
                    article.getStat().setShareCount(article.getStat().getShareCount() + 1);
                    setShareBtnCount();
                }

            }
        }, null, 1);
        ((LinearLayout) articleViewItem.findViewById(R.id.lay_article_share)).removeAllViews();
        ((LinearLayout) articleViewItem.findViewById(R.id.lay_article_share)).addView(shareView.getView());
    }

    /**
     * Looks up the share count and agree views and attaches the avatar adapter. This must run
     * before setAgreeLayout, which uses both.
     */
    private void initView() {

        tvShareCount = (TextView) findViewById(R.id.count_article_share);
        agreeLayout = (ViewGroup) articleViewItem.findViewById(R.id.agree_layout);
        agreeImagesLayout = (GridViewForEmbed) articleViewItem.findViewById(R.id.agree_images_layout);
        articleLikeUsersAdapter = new ArticleLikeUsersAdapter(getActivity());
        agreeImagesLayout.setAdapter(articleLikeUsersAdapter);

    }

    /**
     * Counts from 1 to 999 are shown as they are. Anything above, for example 1000, shows " +999".
     * Zero or a negative count clears the text. Nothing changes when the article or its stat is
     * null.
     */
    private void setShareBtnCount() {
        if (article != null && article.getStat() != null) {
            int shareCount = article.getStat().getShareCount();
            if (shareCount > 0 && shareCount <= 999)
                tvShareCount.setText(shareCount + "");
            else if (shareCount > 999)
                tvShareCount.setText(" +999");
            else
                tvShareCount.setText("");
        }
    }

    /**
     * true hides the placeholder bar so the real input shows. false brings the placeholder back,
     * hides the keyboard and cancels any reply in progress. Needs commentInputViewController to
     * exist.
     */
    protected void handleFooterStatus(boolean isReplying) {
        if (isReplying) {
            findViewById(R.id.false_comment_keyboard).setVisibility(View.GONE);
        } else {
            findViewById(R.id.false_comment_keyboard).setVisibility(View.VISIBLE);
            ViewUtils.hideSoftInputMode(findViewById(R.id.false_comment_keyboard), getActivity(), true);
            commentInputViewController.onCancelReplyComment();
        }
    }

    /**
     * Replaces all footer children with a new inflation, so views found in the footer before this
     * call are no longer attached.
     */
    protected void initFooterView() {
        ((ViewGroup) findViewById(R.id.footer)).removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.article_forum_footer_normal, null);
        ((ViewGroup) findViewById(R.id.footer)).addView(view);
    }

    /**
     * Loads the post again with the current order flag. The callback returns early once the
     * activity is finishing. On failure the error view appears only if the current post has no
     * content, so a post already on screen stays visible. On success every section is redrawn from
     * the new article.
     */
    private void reFreshArticle() {
        ArticleJumper jumper = new ArticleJumper(getActivity());
        GenericAsyncTask.Callback<Article> callback = new GenericAsyncTask.Callback<Article>() {
            @Override
            public void onBegin() {
                articleView.setLoading(true);
                forumPostController.setLoading(true);
            }

            @Override
            public void handle(Exception e, Article article, int newCount) {
                // The result can arrive after the user has left. Touching views then would act on
                // a finishing activity.
                if (getActivity().isFinishing())
                    return;

                articleView.setLoading(false);
                forumPostController.destoryLoading();
                if (e != null) {
                    notice(e.getMessage());
                    // ArticleForumActivity.this.article is the post still on screen, because the
                    // callback's own parameter hides the field.
                    if (ArticleForumActivity.this.article.isContentEmpty())
                        articleLoadFailedView.setVisibility(View.VISIBLE, false);
                } else if (article == null) {
                    notice(R.string.load_data_failed);
                    if (ArticleForumActivity.this.article.isContentEmpty()) {
                        articleLoadFailedView.setVisibility(View.VISIBLE, false);
                    }

                } else {
                    articleView.setData(article, article.getContent());
                    setAgreeLayout(article.getAgreeUsers(), article.getStat().getAgrees(), 6);
                    forumPostController.resetComment(article.getCmts());
                    userInfo = article.getCreator();
                    reSetUserView();
                    if (article.getCreator() == null) {
                        forumHeaderView.setRegion(null, null);
                        activityHeaderView.setRegion(null, null);
                    } else {
                        forumHeaderView.setRegion(article.getCreator().getRegion(), article.getCreator().getAddr());
                        activityHeaderView.setRegion(article.getCreator().getRegion(), article.getCreator().getAddr());
                    }
                    forumHeaderView.setContact(getActivity(), article.getContact());
                    activityHeaderView.setContact(getActivity(), article.getContact());
                    setCommentCount(article.getStat().getCommentCount());
                    likeView.setLikeCount(article.getStat().getAgrees(), MAX_COUNT_COMMENT);

                    // The pin value is carried over from the old article, so it is kept after the
                    // refresh.
                    if (ArticleForumActivity.this.article != null) { // 设置pin
                        // position
                        article.setPin(ArticleForumActivity.this.article.getPin());
                    }

                    // Replaces both the field and curAtom's article. Later reads through either
                    // one, such as the comment counts, use the new data.
                    ArticleForumActivity.this.article = article;
                    curAtom.setArticle(article);
                    articleLoadFailedView.setVisibility(View.GONE, false);
                    setShareInfo();
                    setShareBtnCount();
                    setRecommendArticleLayout();
                    setShareLayout();

                }

            }
        };
        // 判断正序逆序，进行网络请求
        if (isReverse) {
            jumper.loadArticleContent(article.getItemId(), true, 0, callback);
        } else {
            jumper.loadArticleContent(article.getItemId(), true, 1, callback);
        }

    }

    /**
     * The floating button appears only when the post's points-share flag equals 1. A press counts
     * as a tap only if ACTION_UP comes within 200 ms of ACTION_DOWN; for example, 150 ms opens
     * sharing and 300 ms is taken as a drag. Returning false lets the DragView keep handling the
     * motion.
     */
    private void setShareInfo() {
        if (article != null) {
            if (article.getShareExtScore() == 1) {
                if (article.getUrls() != null && StringUtils.isNotBlank(article.getUrls().getShareExtScore()))
                    descOfScoreUrl = article.getUrls().getShareExtScore();
                if (imgBtnArticleShare.getVisibility() != View.VISIBLE) {
                    imgBtnArticleShare.setVisibility(View.VISIBLE);
                }

                imgBtnArticleShare.setOnTouchListener(new View.OnTouchListener() {
                    long currTime = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                currTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_UP:
                                if ((System.currentTimeMillis() - currTime) < 200) {
                                    if (StringUtils.isNotBlank(descOfScoreUrl))
                                        shareAddScore();
                                    else
                                        onShareAction();
                                }
                                break;
                        }
                        return false;
                    }
                });
                imgBtnArticleShare.setClickable(true);
            } else {
                imgBtnArticleShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the same share info as onShareAction but opens the dialog with the true flag, the
     * post's points-share URL and its Weibo text. It has no share-count callback.
     */
    private void shareAddScore() {
        List<ImageInfo> candiateImageInfos = article.getContent().getImageInfos();
        ShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(), article.getId(), article.getItemId(),
                article.getShareText(), getShareImageIndex(), article.getShareUrl(), candiateImageInfos, null,
                zhiyueApplication.getBaseAppParams().appChName());
        if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
            ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
            shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
        }
        if (shareTargetList == null)
            shareTargetList = new ShareTargetList(getActivity());
        List<ShareButton> shareButtons = shareTargetList.getArticleSahreList();
        CuttDialog.createShareToSNSDialog(zhiyueApplication, getActivity(), inflater, "", 204, 20, 26, 20, 26, 0,
                shareButtons, 5, 0, 0, 45, 3, 20, 3, shareInfo, 0, null, null,
                1, true, article.getUrls().getShareExtScore(), article.getWeiboShareText());
    }

    /**
     * Collects only the non-null users with a non-blank avatar. The area is hidden when the user
     * list is null or empty, even if likes is above zero; for example, 3 likes with an empty list
     * hides it. The label shows the likes argument, not the number of avatars.
     */
    private void setAgreeLayout(List<AgreeUser> data, int likes, int maxShowItem) {
        List<String> imageIds = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (AgreeUser user : data) {
                if (user != null && StringUtils.isNotBlank(user.getAvatar())) {
                    imageIds.add(user.getAvatar());
                }
            }

            articleLikeUsersAdapter.setList(imageIds, likes);

            agreeLayout.setVisibility(View.VISIBLE);
            ((TextView) agreeLayout.findViewById(R.id.count_article_agree)).setText("赞:" + likes);

        } else {
            agreeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Checks for a pending WeChat share result for this post. Only error code 0 clears the entry
     * and reports the share for points. A server reply with code 0 then adds one to the local
     * share count. Other codes leave the entry for a later resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (article != null) {
            ShareSNSManager manager = zhiyueModel.getShareSNSManager();
            if (manager.existItem(article.getId())) {
                ShareWX wx = manager.findErrCode(article.getId());
                if (wx != null) {
                    switch (Integer.valueOf(wx.getErrCode())) {
                        case 0:
                            manager.clear(wx.getArticleId());
                            new UserScore(zhiyueModel).shareArticle(wx.getArticleId(), "", wx.getTarget(),
                                    wx.getShareText(), null, 1, new GenericAsyncTask.Callback<ActionMessage>() {
                                        @Override
                                        public void onBegin() {

                                        }

                                        @Override
                                        public void handle(Exception e, ActionMessage message, int newCount) {
                                            if (e == null && message != null && message.getCode() == 0) {
                                                if (article != null && article.getStat() != null) {
                                                    article.getStat()
                                                            .setShareCount(article.getStat().getShareCount() + 1);
                                                    setShareBtnCount();
                                                }
                                            }
                                        }
                                    });
                            break;
                    }
                }
            }
        }
    }

    /**
     * Colours the two order tabs and the underline to match isReverse. Each tab click sets the
     * order, records it in the reverse manager, flips isReverseChanged and reloads the list
     * through MoreActions with the current owner filter.
     */
    private void initOwner() {

        final TextView btnShowAllComment = (TextView) articleViewItem.findViewById(R.id.btn_show_all_comment);
        final TextView btnShowNewComment = (TextView) articleViewItem.findViewById(R.id.btn_show_new_comment);
        final View lineShowNewComment = articleViewItem.findViewById(R.id.line_new_comment);
        final View lineShowAllComment = articleViewItem.findViewById(R.id.line_all_comment);

        if (isReverse) {
            btnShowAllComment.setTextColor(getResources().getColor(R.color.iOS7_b__district));
            btnShowNewComment.setTextColor(getResources().getColor(R.color.iOS7_a__district));
            lineShowNewComment.setVisibility(View.VISIBLE);
            lineShowAllComment.setVisibility(View.INVISIBLE);

        } else {
            btnShowNewComment.setTextColor(getResources().getColor(R.color.iOS7_b__district));
            btnShowAllComment.setTextColor(getResources().getColor(R.color.iOS7_a__district));
            lineShowAllComment.setVisibility(View.VISIBLE);
            lineShowNewComment.setVisibility(View.INVISIBLE);
        }

        btnShowNewComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                isReverse = true;
                moreActions.resetReverse(isReverse);
                moreActions.reload(isOwner, isReverse);
                zhiyueModel.getMyArticleReverseManager().setArticleReverse(getArticle().getId());
                if (isReverseChanged)
                    isReverseChanged = false;
                else
                    isReverseChanged = true;

                btnShowAllComment.setTextColor(getResources().getColor(R.color.iOS7_b__district));
                btnShowNewComment.setTextColor(getResources().getColor(R.color.iOS7_a__district));
                lineShowNewComment.setVisibility(View.VISIBLE);
                lineShowAllComment.setVisibility(View.INVISIBLE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        btnShowAllComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                isReverse = false;
                moreActions.resetReverse(isReverse);
                moreActions.reload(isOwner, isReverse);
                zhiyueModel.getMyArticleReverseManager().resetArticleReverse(getArticle().getId());
                if (isReverseChanged)
                    isReverseChanged = false;
                else
                    isReverseChanged = true;

                btnShowNewComment.setTextColor(getResources().getColor(R.color.iOS7_b__district));
                btnShowAllComment.setTextColor(getResources().getColor(R.color.iOS7_a__district));
                lineShowAllComment.setVisibility(View.VISIBLE);
                lineShowNewComment.setVisibility(View.INVISIBLE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * Starts with the footer collapsed. It asks the controller for a saved draft, shown in the
     * placeholder through the callback. A tap on the placeholder opens the post-level reply.
     */
    private void setFootCommentView() {
        handleFooterStatus(false);
        commentInputViewController.setDBCommentShowCallback(new CommentInputViewV2.DBCommentShowCallback() {
            @Override
            public void showComment(final String comment) {
                ((TextView) findViewById(R.id.false_text)).setText(comment);
            }
        });
        commentInputViewController.findDBCommentContent();

        findViewById(R.id.false_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                showReply();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Sends points-enabled posts with a points URL to shareAddScore, and all others to the
        // plain share dialog.
        findViewById(R.id.header_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (article.getShareExtScore() == 1) {
                    if (article.getUrls() != null && StringUtils.isNotBlank(article.getUrls().getShareExtScore()))
                        shareAddScore();
                    else
                        onShareAction();
                } else {
                    onShareAction();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * Does nothing when article is null. Otherwise it builds share info with the first image (when
     * there are images) and opens the share dialog, whose return callback adds one to the local
     * share count.
     */
    private void onShareAction() {
        if (article != null) {
            List<ImageInfo> candiateImageInfos = article.getContent().getImageInfos();
            ShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(), article.getId(), article.getItemId(),
                    article.getShareText(), getShareImageIndex(), article.getShareUrl(), candiateImageInfos, null,
                    zhiyueApplication.getBaseAppParams().appChName());
            if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
                ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
                shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
            }
            if (shareTargetList == null) {
                shareTargetList = new ShareTargetList(getActivity());
            }
            List<ShareButton> shareButtons = shareTargetList.getArticleSahreList();
            CuttDialog.createShareToSNSDialog(zhiyueApplication, getActivity(), inflater, "", 204, 20, 26, 20, 26, 0,
                    shareButtons, 5, 0, 0, 45, 3, 20, 3, shareInfo, 0,
                    new ShareToSNSAction.ShareActionActivityCallback() {
                        @Override
                        public void onBackActivityDo() {
                            if (article != null && article.getStat() != null) {
                                article.getStat().setShareCount(article.getStat().getShareCount() + 1);
                                setShareBtnCount();
                            }
                        }
                    }, null, 1, false, "", (article.getWeiboShareText()));
        }
    }

    /**
     * Opens the input for a comment on the post itself. A leftover reply to a comment is cleared
     * first, and the controller's draft id is set to "0". The dbCommentId field is not changed
     * here.
     */
    protected void showReply() {
        handleFooterStatus(true);
        if (!commentInputViewController.isDefaultReplayMeta())
            commentInputViewController.clearReplyComment();
        commentInputViewController.setDBCommentId("0");
        commentInputViewController.beginReplyMeta(commentInputViewController.getDefaultReplayMeta());

    }

    /**
     * Called by MoreActions when the owner-only filter is switched.
     */
    public void resetOwner(boolean isOnwer) {
        this.isOwner = isOnwer;
    }

    /**
     * Toggles the star through StarController. Whether a share is generated follows the
     * application's autoShare setting.
     */
    public void starArticle(StarController.OnStarListener onStarListener) {
        StarController starController = new StarController(getActivity(), zhiyueModel);
        boolean isGenerateShare = zhiyueApplication.autoShare();
        starController.star(article, isGenerateShare, onStarListener);
    }

    /**
     * Counts above 99, for example 150, show "99+". Counts of 1 to 99 are shown as they are. Zero
     * or negative hides the label.
     */
    private void setCommentCount(int cnt) {
        String strCount = cnt + "";
        if (cnt > 99) {
            strCount = 99 + "+";
        }
        if (cnt > 0) {
            ((TextView) findViewById(R.id.text_count_comment)).setText(String.format(
                    getString(R.string.text_count_comment), strCount));
            ((TextView) findViewById(R.id.text_count_comment)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.text_count_comment)).setVisibility(View.GONE);
        }
    }

    /**
     * Recycles image views in the root and the post body. When the order was left changed, it
     * saves the reverse preferences on a background task, since onDestroy runs on the UI thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        findViewById(R.id.list);
        ImageWorker.recycleImageViewChilds(findViewById(R.id.article_root));
        ImageWorker.recycleImageViewChilds(articleViewItem);
        if (isReverseChanged)
            new GenericAsyncTask<Boolean>() {
                @Override
                protected void query(Result result) throws Exception {
                    zhiyueModel.getMyArticleReverseManager().saveMyArticleReverse();
                }
            }.execute();
    }

    /**
     * The superclass handles the result first. This method then checks its own request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two request codes go to the Tencent SDK's result handler, unless the user
        // cancelled, in which case an interrupted-share notice is shown.
        if (requestCode == 10103 || requestCode == 10104) {
            if (resultCode == RESULT_CANCELED) {
                notice(getString(R.string.text_share_break_off));
            } else {
                Tencent.onActivityResultData(requestCode, resultCode, data, null);
            }
        }
        switch (requestCode) {
            case BIND_SINA_FOR_SHARE_FLAG:
            case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
            case BIND_RENREN_FOR_SHARE_FLAG:
                onShareBindActivityResult(requestCode, resultCode, data, getArticle());
                break;
            case REQUEST_CODE_SHARE_WEIBO_SAHREACTIVITY:
                if (resultCode == RESULT_OK && article != null && article.getStat() != null) {
                    article.getStat().setShareCount(article.getStat().getShareCount() + 1);
                    setShareBtnCount();
                }
                break;
            case LOGIN_FOR_COMMENT_FLAG:
                // Only RESULT_FIRST_USER resumes the reply with the current user id and the
                // default reply target. Any other result collapses the footer.
                if (resultCode != RESULT_FIRST_USER) {
                    handleFooterStatus(false);
                } else {
                    commentInputViewController.setSnsBindShow(false);
                    commentInputViewController.setDBUserId(zhiyueModel.getUserId());
                    commentInputViewController.beginReplyMeta(commentInputViewController.getDefaultReplayMeta());
                }
                break;
            // Picture results go to the comment controller, which owns the pending image list.
            case TAKE_PICTURE_FLAG:
            case PEEK_PICTURE_FLAG:
                commentInputViewController.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Releases audio players so comment audio does not keep playing after the screen is paused.
     */
    @Override
    protected void onPause() {
        Log.d("ArticleActivityView", "onPause(), cancel all");
        super.onPause();
        if (audioPlayMap != null)
            audioPlayMap.recycle();
    }

    public void onFinishClick(View v) {
        finish();
    }

    public void onLinkClick(View v) {
        if (curAtom != null) {
            InternalBrowserFactory.start(getActivity(), curAtom.getArticleTitle(), curAtom.getArticle().getUrl(), false,
                    true, null, true);
        }
    }

    /**
     * When curAtom is null, onCreate stopped early and the views below were never built, so only
     * the plain finish runs. Otherwise it sets the result code for the caller and saves the input
     * text as a draft filed under the user, "article", the post id and dbCommentId.
     */
    @Override
    public void finish() {

        Intent intent;
        Log.d("ArticleActivityView", "finish()");
        if (curAtom == null) {
            super.finish();
            return;
        }
        ViewUtils.hideSoftInputMode(findViewById(R.id.text), getActivity(), true);
        ImageFetcher.recycleImageViewChilds(findViewById(R.id.list));
        // Result code 2 takes precedence over COMMENTED, so a caller sees a deletion or trade
        // change even if a comment was also posted.
        if (deleted || sellStateChanged) {
            setResult(2);
        } else if (commented) {
            intent = new Intent();
            intent.putExtra("ARTICLE_ID", getArticle().getId());

            setResult(COMMENTED, intent);
        }
        String databaseComment = ((TextView) findViewById(R.id.text)).getText().toString().trim();
        commentInputViewController.setDBCommentId(dbCommentId);
        commentInputViewController.setDBUserId(zhiyueModel.getUserId());
        commentInputViewController.addCommentContent(new DBCommentContent(zhiyueModel.getUserId(), "article", article.getId(), dbCommentId, databaseComment, System.currentTimeMillis() + ""));
        super.finish();
    }

    /**
     * Saves the comment text, the posted flag, the pending images as JSON, the reply target and
     * MoreActions' filter state. It also writes the draft to the local store. Any exception is
     * ignored so that saving state never fails.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString(BUNDLE_COMMENT_STATE, ((EditText) findViewById(R.id.text)).getText().toString());
            outState.putBoolean(BUNDLE_COMMENTED, commented);
            if (commentInputViewController != null && commentInputViewController.getImageInfos() != null
                    && commentInputViewController.getImageInfos().size() > 0) {
                String json = JsonWriter.writeValue(commentInputViewController.getImageInfos());
                outState.putString(BUNDLE_COMMENT_IMAGES, json);
            }
            CommentInputViewController.ReplyMeta replyMeta = commentInputViewController.getReplyMeta();
            if (replyMeta != null && StringUtils.isNotBlank(replyMeta.getCommentId())) {
                outState.putString(BUNDLE_COMMENT_ID, replyMeta.getCommentId());
                outState.putString(BUNDLE_COMMENT_RESEVED_TEXT, replyMeta.getResevedText());
            }
            String databaseComment = ((TextView) findViewById(R.id.text)).getText().toString().trim();
            commentInputViewController.setDBCommentId(dbCommentId);
            commentInputViewController.setDBUserId(zhiyueModel.getUserId());
            commentInputViewController.addCommentContent(new DBCommentContent(zhiyueModel.getUserId(), "article", article.getId(), dbCommentId, databaseComment, System.currentTimeMillis() + ""));
            moreActions.onSaveInstanceState(outState);
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the current input text to the draft store under dbCommentId, the same way finish
     * does.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        String databaseComment = ((TextView) findViewById(R.id.text)).getText().toString().trim();
        commentInputViewController.setDBCommentId(dbCommentId);
        commentInputViewController.setDBUserId(zhiyueModel.getUserId());
        commentInputViewController.addCommentContent(new DBCommentContent(zhiyueModel.getUserId(), "article", article.getId(), dbCommentId, databaseComment, System.currentTimeMillis() + ""));
    }

    @Override
    protected LikeView getLikeView() {
        return likeView;
    }

    /**
     * Index 0 selects the first image. The share builders read it only after checking that the
     * image list is non-empty.
     */
    @Override
    protected int getShareImageIndex() {
        return 0;
    }


    @Override
    public void onEmojiconClicked(Emoticon emoticon) {
        commentInputViewController.onEmojiconClicked(emoticon);
    }

    @Override
    public void onEmoticonBackspaceClicked(View v) {
        commentInputViewController.onEmoticonBackspaceClicked(v);
    }

    /**
     * Stickers are not offered in this input, and sticker clicks are ignored.
     */
    @Override
    public boolean needSticker() {
        return false;
    }

    @Override
    public void onStickerClicked(Sticker sticker) {

    }

    /**
     * Called by ForumPostAdapter when a comment row is touched. It collapses the footer like a
     * press on the post body does.
     */
    @Override
    public void onViewItemTouched() {
        handleFooterStatus(false);
    }

    /**
     * With a creator, both headers get the creator's data and date. A header tap opens the VIP
     * centre for the user's own post and the profile page otherwise. Without a creator, both show
     * the admin name with a fixed drawable avatar, and no click handler is attached.
     */
    private void reSetUserView() {
        if (userInfo != null) {
            forumHeaderView.setDataOwner(getActivity(), zhiyueModel, userInfo.getName(), userInfo.getAvatar(), false,
                    DateUtils.friendDate(article.getArticleTime()), userInfo.getRegion(), userInfo.getAddr(),
                    userInfo.getLevel(), userInfo.getProduct(), userInfo.getGender(), article.getContact(),
                    layout_owner_group_product);

            articleViewItem.findViewById(R.id.lay_user_info).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (StringUtils.equals(userInfo.getUserId(), zhiyueModel.getUserId())) {
                        VipCenterActivity.start(getActivity(), new VipCenterActivity.Meta(), 99);
                    } else {
                        UserInfoActivityFactory.start(getActivity(), userInfo.getUserId(), userInfo.getAvatar(),
                                userInfo.getName(), false);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            activityHeaderView.setDataOwner(getActivity(), zhiyueModel, userInfo.getName(), userInfo.getAvatar(), false,
                    DateUtils.friendDate(article.getArticleTime()), userInfo.getRegion(), userInfo.getAddr(),
                    userInfo.getLevel(), userInfo.getProduct(), userInfo.getGender(), article.getContact(),
                    layout_owner_group_product);

            findViewById(R.id.lay_user_info).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (StringUtils.equals(userInfo.getUserId(), zhiyueModel.getUserId())) {
                        VipCenterActivity.start(getActivity(), new VipCenterActivity.Meta(), 99);
                    } else {
                        UserInfoActivityFactory.start(getActivity(), userInfo.getUserId(), userInfo.getAvatar(),
                                userInfo.getName(), false);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            forumHeaderView.setDataOwner(getActivity(), zhiyueModel, getString(R.string.admin_name),
                    "drawable://2130838083", true, DateUtils.friendDate(article.getArticleTime()), null, null,
                    0, null, null, null, layout_owner_group_product);
            activityHeaderView.setDataOwner(getActivity(), zhiyueModel, getString(R.string.admin_name),
                    "drawable://2130838083", true, DateUtils.friendDate(article.getArticleTime()), null, null,
                    0, null, null, null, layout_owner_group_product);
        }
    }

    /**
     * Marks the screen as commented so finish reports it. The stored count is lowered by one but
     * never below 0. The badge gets the raw value, so a count of 0 becomes -1 and the label is
     * hidden.
     */
    class OnDeletedCommentCallback implements ForumPostItemMoreDialog.OnDeletedCommentCallback {
        @Override
        public void onDeletedComment() {
            commented = true;
            if (curAtom.getArticle().getStat() != null) {
                int cnt = curAtom.getArticle().getStat().getCommentCount() - 1;
                curAtom.getArticle().getStat().setCommentCount(cnt >= 0 ? cnt : 0);
                setCommentCount(cnt);
            }
        }
    }

    /**
     * Names longer than 10 characters are cut to 10 followed by "..". For example, a 12-character
     * name keeps its first 10. Setting dbCommentId here means the draft saved on exit is filed
     * under the answered comment.
     */
    class OnReplyClickListener implements ForumPostItemMoreDialog.OnReplyClickListener {
        @Override
        public void onReply(String commentId, String userName) {
            String truncatedName = userName;
            if (truncatedName.length() > 10)
                truncatedName = truncatedName.substring(0, 10) + "..";
            String infoText = String.format("回复 %s：", truncatedName);

            handleFooterStatus(true);
            commentInputView.setDBCommentId(commentId);
            dbCommentId = commentId;
            commentInputViewController.setReplyMeta(new CommentInputViewController.ReplyMeta(infoText, article.getId(),
                    commentId));
            commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(infoText,
                    article.getId(), commentId));

        }
    }

    /**
     * Holds the state and actions of the more-actions dialog. Its isReverse and isOwner drive
     * every list reload. The sell state and star flag decide which buttons show, and they are
     * updated after a trade or star change.
     */
    class MoreActions {
        private static final String BUNDLE_IS_OWNER = "bundle_is_owner";
        private static final String BUNDLE_IS_REVERSE = "bundle_is_reverse";

        View managerAction;
        boolean isLike;
        String ownerName;
        public boolean isReverse;
        boolean isStar;
        LinearLayout laySecond;
        boolean isOwner;
        User user;
        boolean canDelete;
        boolean canBlockOrInform;
        SellStateType sellState;
        Article article;

        /**
         * Owner filtering always starts off. The starred flag is read from the article's user
         * stat, so that stat must be present.
         */
        MoreActions(String ownerName, boolean isLike, boolean isReverse, boolean canDelete,
                    boolean canBlockOrInform, SellStateType sellState, Article article, User user) {
            this.ownerName = ownerName;
            this.isLike = isLike;
            this.isOwner = false;
            this.isReverse = isReverse;
            this.user = user;
            this.canDelete = canDelete;
            this.canBlockOrInform = canBlockOrInform;
            this.sellState = sellState;
            this.article = article;
            this.isStar = article.getUserStat().isStarred();
        }

        public void onSaveInstanceState(Bundle bundle) {

            try {
                bundle.putBoolean(BUNDLE_IS_OWNER, isOwner);
                bundle.putBoolean(BUNDLE_IS_REVERSE, isReverse);
            } catch (Exception ignored) {
            }

        }

        /**
         * Restores the filter and order and reloads the list at selection 0. Exceptions are
         * ignored, which keeps the defaults.
         */
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                try {
                    isOwner = savedInstanceState.getBoolean(BUNDLE_IS_OWNER, false);
                    isReverse = savedInstanceState.getBoolean(BUNDLE_IS_REVERSE, false);
                    reload(isOwner, isReverse, 0);
                } catch (Exception ignored) {
                }
            }
        }

        public void resetReverse(boolean isReverse) {
            this.isReverse = isReverse;
        }

        /**
         * Passes the creator id as the filter only when owner-only is on, the order as 0 or 1, and
         * page 1. This overload also passes the list selection to move to.
         */
        public void reload(boolean isOwner, boolean isReverse, int selection) {
            forumPostController.reload(isOwner ? ownerName : null,
                    isReverse ? 0 : 1,
                    1, selection);
        }

        public void reload(boolean isOwner, boolean isReverse) {
            forumPostController.reload(isOwner ? ownerName : null,
                    isReverse ? 0 : 1,
                    1);
        }

        public void resetInfo(String ownerName, Article article) {
            this.ownerName = ownerName;
            this.article = article;
        }

        public void resetStar(boolean isStar) {
            this.isStar = isStar;
        }

        public void resetCanDel(boolean canDel) {
            this.canDelete = canDel;
        }

        /**
         * The full-screen dialog is sized from the display both as the minimum size of the
         * background and in the window attributes. Only a tap on the background layout closes it,
         * since outside taps are turned off. Image views are recycled on dismiss.
         */
        public void show() {
            final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final View moreRoot = inflater.inflate(R.layout.article_more_action, null);
            moreRoot.findViewById(R.id.lay_more_action).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ImageWorker.recycleImageViewChilds(moreRoot);
                }
            });

            Window dialogWindow = dialog.getWindow();
            WindowManager m = getActivity().getWindowManager();
            Display d = m.getDefaultDisplay();
            ((LinearLayout) moreRoot.findViewById(R.id.lay_more_action)).setMinimumHeight(d.getHeight());
            ((LinearLayout) moreRoot.findViewById(R.id.lay_more_action)).setMinimumWidth(d.getWidth());
            initView(dialog, moreRoot);
            dialog.setContentView(moreRoot);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = d.getWidth();
            p.height = d.getHeight();
            dialogWindow.setAttributes(p);
            dialog.show();
        }

        View block;
        View close;
        View delete;
        View inform;
        View open;
        View owner;
        View ownerCancel;
        View replaceMent1;
        View replaceMent2;
        View replaceMent3;
        View star;
        View starCancel;
        View share;

        View managerDelete;
        View managerMove;
        View managerSystem;

        /**
         * Wires every button and then sets visibility from the flags. The admin block appears only
         * when the user's admin URLs include the article link. Every admin URL is that admin link
         * followed by "?itemIds=" and the item id. The move and system-block links add "&flag=0",
         * and the general manage link does not.
         */
        private void initView(final Dialog dialog, final View moreRoot) {
            owner = moreRoot.findViewById(R.id.lay_owner);
            ownerCancel = moreRoot.findViewById(R.id.lay_owner_cancel);
            star = moreRoot.findViewById(R.id.lay_star);
            starCancel = moreRoot.findViewById(R.id.lay_star_cancel);
            delete = moreRoot.findViewById(R.id.lay_delete);
            replaceMent1 = moreRoot.findViewById(R.id.lay_replacement_1);
            replaceMent2 = moreRoot.findViewById(R.id.lay_replacement_2);
            replaceMent3 = moreRoot.findViewById(R.id.lay_replacement_3);
            block = moreRoot.findViewById(R.id.lay_block);
            share = moreRoot.findViewById(R.id.lay_share);
            inform = moreRoot.findViewById(R.id.lay_inform);
            open = moreRoot.findViewById(R.id.lay_open);
            close = moreRoot.findViewById(R.id.lay_close);
            laySecond = (LinearLayout) moreRoot.findViewById(R.id.lay_article_more);
            // 有管理链接时才显示管理操作
            UserMeAdminUrls userMeAdminUrls = zhiyueModel.getUser() != null ? zhiyueModel.getUser().getAdminUrls() : null;
            if (userMeAdminUrls != null && userMeAdminUrls.getArticleMC() != null) {
                moreRoot.findViewById(R.id.ll_ama_container).setVisibility(View.VISIBLE);

                managerDelete = moreRoot.findViewById(R.id.lay_open_delete_manager);
                managerMove = moreRoot.findViewById(R.id.lay_move);
                managerSystem = moreRoot.findViewById(R.id.lay_replacement_black);
                managerAction = moreRoot.findViewById(R.id.lay_replacement_manager);

                final String url = "?itemIds=" + article.getItemId();

                managerDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        delete(dialog);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                managerMove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // 获取域名
                        String domain = userMeAdminUrls.getMove();
                        // 拼接
                        String resultUrl = domain + url + "&flag=0";

                        // 加载进activity
                        ScoreMallBrowserFactory.start(ArticleForumActivity.this,
                                ArticleForumActivity.this.getString(R.string.move_block), resultUrl, false);
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                managerSystem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // 系统拉黑
                        String domain = userMeAdminUrls.getBlocking();
                        String resultUrl = domain + url + "&flag=0";

                        // 加载进activity，webview
                        ScoreMallBrowserFactory.start(ArticleForumActivity.this, getString(R.string.forum_system_black), resultUrl, false);
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                managerAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        String domain = userMeAdminUrls.getArticleMC();

                        String resultUrl = domain + url;

                        ScoreMallBrowserFactory.start(ArticleForumActivity.this, getString(R.string.forum_manager_action), resultUrl, false);
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });


            } else
                findViewById(R.id.ll_ama_container).setVisibility(View.GONE);
            // Turns on owner-only and reloads from selection 0. The outer isOwner is updated too,
            // for the order tabs' reloads.
            owner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    isOwner = true;
                    resetOwner(isOwner);
                    reload(isOwner, isReverse, 0);

                    owner.setVisibility(View.GONE);
                    ownerCancel.setVisibility(View.VISIBLE);

                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            ownerCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    isOwner = false;
                    resetOwner(isOwner);
                    reload(isOwner, isReverse, 0);

                    owner.setVisibility(View.VISIBLE);
                    ownerCancel.setVisibility(View.GONE);

                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // isStar changes before the server answers. The buttons are then set from the result:
            // success shows the cancel button, failure shows star again.
            star.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    isStar = true;
                    starArticle(new StarController.OnStarListener() {

                        @Override
                        public void success() {
                            star.setVisibility(View.GONE);
                            starCancel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void fail() {
                            star.setVisibility(View.VISIBLE);
                            starCancel.setVisibility(View.GONE);
                        }
                    });
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // On success it sets result code 11. A later finish may replace it with 2 or
            // COMMENTED.
            starCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    isStar = false;
                    starArticle(new StarController.OnStarListener() {

                        @Override
                        public void success() {
                            star.setVisibility(View.VISIBLE);
                            starCancel.setVisibility(View.GONE);
                            setResult(11);
                        }

                        @Override
                        public void fail() {
                            star.setVisibility(View.GONE);
                            starCancel.setVisibility(View.VISIBLE);
                        }
                    });
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    delete(dialog);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Blocks the creator id held in ownerName. Success needs no exception, a message, and
            // code 0.
            block.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    AuthBlockList authBlockList = new AuthBlockList(zhiyueModel);
                    authBlockList.blockAuth(ownerName, new AuthBlockList.CommitCallback() {

                        @Override
                        public void handle(AuthBlockList.CommitResult result) {
                            if (result.e == null && result.message != null && result.message.getCode() == 0) {
                                Notice.notice(getActivity(), "屏蔽成功。你不会再看到该作者的帖子。");
                            } else {
                                Notice.notice(getActivity(), "屏蔽失败。请稍后重试。");
                            }
                        }
                    });
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    onShareAction();
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            inform.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    InformActivity.start(getActivity(), getArticle().getItemId(), 3);
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Asks the server to reopen the trade (false). The answer counts only if it says the
            // trade is not closed. On success it swaps the buttons, hides the sold-out label, sets
            // sellStateChanged for finish, and rebuilds the article from the answer for curAtom
            // and the web content. The activity's article field is not replaced.
            open.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    TradeForum trade = new TradeForum(zhiyueModel);
                    trade.tradeArticle(getArticle(), false, new GenericAsyncTask.Callback<ArticleBvo>() {
                        @Override
                        public void onBegin() {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        @Override
                        public void handle(Exception e, ArticleBvo result, int newCount) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            if (e != null) {
                                Notice.noticeException(getActivity(), e);
                                return;
                            } else if (result == null || result.isTradeClosed()) {
                                notice(R.string.error_unknown);
                                return;
                            }
                            open.setVisibility(View.GONE);
                            close.setVisibility(View.VISIBLE);
                            articleViewItem.findViewById(R.id.text_sell_out).setVisibility(View.GONE);
                            article.setClosed(result.getClosed());
                            notice(R.string.forum_trade_opened);
                            sellStateChanged = true;
                            sellState = SellStateType.OPENED;
                            try {
                                Article article = ArticleBuilder.make(result, null,
                                        zhiyueApplication.getHtmlParserImpl(), zhiyueModel.getMaxArticleImageWidth());
                                curAtom.setArticle(article);
                                articleView.setData(article, article.getContent());
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // The mirror of open. It sends true and needs the answer to say the trade is closed,
            // then shows the sold-out label and records CLOSED.
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    TradeForum trade = new TradeForum(zhiyueModel);
                    trade.tradeArticle(getArticle(), true, new GenericAsyncTask.Callback<ArticleBvo>() {
                        @Override
                        public void onBegin() {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        @Override
                        public void handle(Exception e, ArticleBvo result, int newCount) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            if (e != null) {
                                Notice.noticeException(getActivity(), e);
                                return;
                            } else if (result == null || !result.isTradeClosed()) {
                                notice(R.string.error_unknown);
                                return;
                            }
                            close.setVisibility(View.GONE);
                            open.setVisibility(View.VISIBLE);
                            articleViewItem.findViewById(R.id.text_sell_out).setVisibility(View.VISIBLE);
                            article.setClosed(result.getClosed());
                            notice(R.string.forum_trade_closed);
                            sellStateChanged = true;
                            sellState = SellStateType.CLOSED;
                            try {
                                Article article = ArticleBuilder.make(result, null,
                                        zhiyueApplication.getHtmlParserImpl(), zhiyueModel.getMaxArticleImageWidth());
                                curAtom.setArticle(article);
                                articleView.setData(article, article.getContent());
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // The first row counts delete, the owner toggle, block and share. The second counts
            // report, the trade button and the star toggle. The difference is 1, plus 1 if delete
            // shows, minus 1 if a trade state is set, so it ranges from 0 to 2. Spacer views fill
            // the shorter second row; for example, an admin on someone else's non-trade post gets
            // 4 against 2, so two spacers.
            int line1BtnCount = 0;
            int line2BtnCount = 0;

            if (canDelete) {
                delete.setVisibility(View.VISIBLE);
                line1BtnCount++;
            } else {
                delete.setVisibility(View.GONE);
            }

            if (isOwner) {
                owner.setVisibility(View.GONE);
                ownerCancel.setVisibility(View.VISIBLE);
                line1BtnCount++;
            } else {
                owner.setVisibility(View.VISIBLE);
                ownerCancel.setVisibility(View.GONE);
                line1BtnCount++;
            }

            if (canBlockOrInform) {
                block.setVisibility(View.VISIBLE);
                inform.setVisibility(View.VISIBLE);
                line1BtnCount++;
                line2BtnCount++;
            } else {
                block.setVisibility(View.GONE);
                inform.setVisibility(View.GONE);
            }

            share.setVisibility(View.VISIBLE);
            line1BtnCount++;

            // Only the owner of a trade post sees a trade button, and the button offers the
            // opposite of the current state.
            switch (sellState) {
                case CAN_NOT_OPERATE:
                    open.setVisibility(View.GONE);
                    close.setVisibility(View.GONE);
                    break;
                case OPENED:
                    open.setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                    line2BtnCount++;
                    break;
                case CLOSED:
                    open.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    line2BtnCount++;
                    break;

            }

            if (isStar) {
                star.setVisibility(View.GONE);
                starCancel.setVisibility(View.VISIBLE);
                line2BtnCount++;
            } else {
                star.setVisibility(View.VISIBLE);
                starCancel.setVisibility(View.GONE);
                line2BtnCount++;
            }

            if ((line1BtnCount - line2BtnCount) == 3) {
                replaceMent1.setVisibility(View.VISIBLE);
                replaceMent2.setVisibility(View.VISIBLE);
                replaceMent3.setVisibility(View.VISIBLE);
            } else if ((line1BtnCount - line2BtnCount) == 2) {
                replaceMent1.setVisibility(View.VISIBLE);
                replaceMent2.setVisibility(View.VISIBLE);
                replaceMent3.setVisibility(View.GONE);
            } else if ((line1BtnCount - line2BtnCount) == 1) {
                replaceMent1.setVisibility(View.VISIBLE);
                replaceMent2.setVisibility(View.GONE);
                replaceMent3.setVisibility(View.GONE);
            } else if ((line1BtnCount - line2BtnCount) == 0) {
                replaceMent1.setVisibility(View.GONE);
                replaceMent2.setVisibility(View.GONE);
                replaceMent3.setVisibility(View.GONE);
            } else if ((line1BtnCount - line2BtnCount) >= 4) {
                laySecond.setVisibility(View.GONE);
            }
        }

        /**
         * deleteArticle comes from the superclass. The dialog is dismissed at once. A success sets
         * deleted and finishes the activity, which returns result code 2. Failures show either the
         * exception or the server's message.
         */
        private void delete(final Dialog dialog) {
            deleteArticle(article.getItemId(), article.getTitle(), new ActionTask.ActionCallback() {
                @Override
                public void onBegin() {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void handle(Exception e, ActionMessage am) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    if (e != null || am == null) {
                        Notice.noticeException(getActivity(), e);
                    } else if (am.getCode() != 0) {
                        Notice.notice(getActivity(), am.getMessage());

                    } else {
                        deleted = true;
                        Notice.notice(getActivity(), "删除成功");
                        ArticleForumActivity.this.finish();
                    }
                }
            });
            dialog.dismiss();
        }
    }

    /**
     * CAN_NOT_OPERATE covers every viewer who is not the owner and every post not opened as a
     * trade. OPENED and CLOSED follow the article's trade-closed flag.
     */
    public enum SellStateType {
        CAN_NOT_OPERATE, OPENED, CLOSED
    }
}
