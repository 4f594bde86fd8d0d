/*
 * Renders a single article screen. On creation it inflates the standard article layout, builds
 * helper view groups for the title line, owner note, creator card, comment preview and footer,
 * then fills them from the current card atom through show(). When the atom carries no body, the
 * body is fetched asynchronously. Each helper group hides its widgets when constructed and shows
 * them only once setData receives usable data. Actions taken on the screen (deleting, blocking,
 * commenting) only set flags, which finish() turns into a result code and extras for the calling
 * activity.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticle;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.CommentItemViewFactoryBase;
import com.dormevio.zhiyue.android.view.commen.TribleCommentsView;

import java.io.IOException;
import java.util.List;

public abstract class ArticleActivityBase extends ArticleActivityView {

    /**
     * Log tag shared by every log call in this class.
     */
    static final String TAG = "ArticleActivityBase";

    protected ArticleMetaView articleMetaView = null;

    protected NoteView noteView = null;

    protected CreatorView creatorView = null;

    protected CommentView commentView = null;

    /**
     * Audio players for voice comments, handed to the comment item factory and released in
     * onPause.
     */
    protected AudioPlayMap players = new AudioPlayMap();

    /**
     * Set when the more-menu delete call reports code 0; finish() reads it and gives it priority
     * over every other result.
     */
    private boolean deleted = false;
    /**
     * Set after the comment list screen returns a non-empty list; tells finish() to send that list
     * back to the caller.
     */
    private boolean commented = false;
    /**
     * Latest comment list and count received from the comment screen; finish() returns them with
     * the COMMENTED result.
     */
    List<ArticleComment> commentList = null;
    int commentCount = 0;

    /**
     * Set by the more-menu block callback and turned into BLOCK_USER or BOTH_DELETED_BLOCKE_USER
     * by finish().
     */
    private boolean blockUser = false;

    protected FontsizeDialog fontsizeDialog;

    /**
     * Title, date and source line above the article; its fields are looked up with findViewById,
     * so it must be built after setContentView.
     */
    protected class ArticleMetaView {
        final TextView articleTitle = (TextView) findViewById(R.id.article_title_field);;
        final TextView articleTime = (TextView) findViewById(R.id.publish_date);
        final TextView articleSource = (TextView) findViewById(R.id.article_source);

        private ArticleMetaView() {
            hide();
        }

        /**
         * A null article leaves all three fields hidden, because the constructor hid them and
         * visible() is never reached.
         */
        public void setData(ArticleMeta article) {
            if (article == null)
                return;

            articleTime.setText(DateUtils.friendDate(article.getArticleTime()));
            articleTitle.setText(article.getTitle());
            articleSource.setText(article.getSourceName());
            // All three fields are shown first, then the source field is hidden again whenever the
            // article has a creator, so only title and date remain.
            visible();
            if (article.getCreator() != null) {
                articleSource.setVisibility(View.GONE);
            }

        }

        private void hide() {
            articleTime.setVisibility(View.GONE);
            articleTitle.setVisibility(View.GONE);
            articleSource.setVisibility(View.GONE);
        }

        private void visible() {
            articleTime.setVisibility(View.VISIBLE);
            articleTitle.setVisibility(View.VISIBLE);
            articleSource.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Owner note block; whether the owner name may appear is fixed once at construction from the
     * application setting.
     */
    protected class NoteView {
        final View ownerView = findViewById(R.id.owner_field);
        final TextView ownerName = (TextView) findViewById(R.id.ownerName);
        final TextView note = (TextView) findViewById(R.id.ownerComment);

        final boolean showNoteUser;

        private NoteView(boolean showNoteUser) {
            this.showNoteUser = showNoteUser;
            hide();
        }

        public void setData(ArticleNote articleNote, Bitmap bitmap, UserInfo userInfo) {
            // A missing or empty note text returns before visible(), so the whole block stays
            // hidden.
            if (articleNote == null || articleNote.getNoteText() == null || articleNote.getNoteText().length() <= 0)
                return;

            note.setText(articleNote.getNoteText());
            if (articleNote.getNoteUserName() != null) {
                // The name gets a fixed suffix appended; a null name keeps whatever text the
                // layout already had.
                ownerName.setText(articleNote.getNoteUserName() + "\uff1a");
            }
            visible();
            if (userInfo != null && StringUtils.equals(userInfo.getName(), articleNote.getNoteUserName())) {
                // the note author is the creator, so the name is not repeated
                ownerName.setVisibility(View.GONE);
            }
        }

        private void hide() {
            ownerView.setVisibility(View.GONE);
            ownerName.setVisibility(View.GONE);
            note.setVisibility(View.GONE);
        }

        private void visible() {
            ownerView.setVisibility(View.VISIBLE);
            // The name is revealed only when the setting allows it; the note text and its
            // container are always shown.
            if (showNoteUser) {
                ownerName.setVisibility(View.VISIBLE);
            }
            note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creator card with name, level, avatar, location and a click target leading to the user's
     * profile.
     */
    protected class CreatorView {
        final View creatorView = findViewById(R.id.creator_field);
        final TextView name = (TextView) findViewById(R.id.creatorName);
        final TextView level = (TextView) findViewById(R.id.creatorLevel);
        final ImageView avatar = (ImageView) findViewById(R.id.creatorAvatar);
        final TextView loc = (TextView) findViewById(R.id.creatorLoc);

        private CreatorView() {
            hide();
        }

        public void setData(final UserInfo userInfo) {
            if (userInfo == null)
                return;

            if (userInfo.getName() != null) {
                name.setText(userInfo.getName());

            }
            // Level is always filled in through the level_text format string, even when the name
            // is null.
            level.setText(String.format(getString(R.string.level_text), userInfo.getLevel()));
            if (StringUtils.isNotBlank(userInfo.getAvatar())) {
                imageFetcher.loadCroppedAvatar(userInfo.getAvatar(), 0, 0, avatar);
            }

            // Location is the region name, with the address in parentheses when one exists; region
            // "Haidian" and address "Street 5" give "Haidian(Street 5)". With no region name the
            // location text is not set.
            if (userInfo.getRegion() != null && StringUtils.isNotBlank(userInfo.getRegion().getName())) {
                String locStr = userInfo.getRegion().getName();
                if (StringUtils.isNotBlank(userInfo.getAddr())) {
                    locStr += "(" + userInfo.getAddr() + ")";
                }
                loc.setText(locStr);
            }

            // The listener captures this userInfo, so each setData call replaces the profile
            // target with the latest creator.
            creatorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserInfoActivityFactory.start(getActivity(), userInfo.getUserId(), userInfo.getAvatar(), userInfo.getName(), false);
                }
            });

            // All five widgets are made visible, including any whose text was skipped above.
            visible();
        }

        private void hide() {
            creatorView.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            level.setVisibility(View.GONE);
            avatar.setVisibility(View.GONE);
            loc.setVisibility(View.GONE);
        }

        private void visible() {
            creatorView.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            level.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
            loc.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compact comment preview; taps on the block and on its view-more link both open the full
     * comment screen.
     */
    protected class CommentView {
        final CommentItemViewFactoryBase itemViewFactoryBase;
        final TribleCommentsView tribleCommentsView;

        private CommentView() {
            View rootView = findViewById(R.id.comment);
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startCommentActivity();
                }
            };
            // Empty string when the article has no creator; otherwise the creator's id is handed
            // to the item factory along with the shared player map and image fetcher.
            String creatorId = "";
            if (curAtom.getArticle() != null && curAtom.getArticle().getCreator() != null) {
                creatorId = curAtom.getArticle().getCreator().getUserId();
            }
            itemViewFactoryBase = new ArticleCommentItemViewFactory(ArticleActivityBase.this, zhiyueModel, imageFetcher, players, inflater, creatorId);
            tribleCommentsView = new TribleCommentsView(itemViewFactoryBase, rootView, onClickListener);
            tribleCommentsView.setViewMoreOnClickListener(onClickListener);

            hide();
        }

        public void setData(int commentCount, List<ArticleComment> comment, boolean reDrawList) {

            tribleCommentsView.setComments(commentCount, comment);

        }

        private void hide() {

            tribleCommentsView.hide();
        }

        /**
         * Resets the audio state of the comments stored on the current article; this needs curAtom
         * and its article to be non-null.
         */
        public void resetState() {
            tribleCommentsView.ressetCommentsAudioState(curAtom.getArticle().getComment());
        }

    }

    public void onFontsizeClick(View v) {
        fontsizeDialog.show();
    }

    public void onFinishClick(View v) {
        finish();
    }

    /**
     * Opens the article's own URL in the in-app browser with the article title; nothing happens
     * when no atom is loaded.
     */
    public void onLinkClick(View v) {
        if (curAtom != null) {
            InternalBrowserFactory.start(this, curAtom.getArticleTitle(), curAtom.getArticle().getUrl(), false, true, null, true);
        }
    }

    @Override
    protected int getShareImageIndex() {
        // The share image is always the first image of the article.
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // share binding results
        case BIND_SINA_FOR_SHARE_FLAG:
        case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
        case BIND_RENREN_FOR_SHARE_FLAG:
            // Results from binding a social account for sharing are passed on together with the
            // current article so the share can continue.
            onShareBindActivityResult(requestCode, resultCode, data, getArticle());
            break;

        // returning from the comment list
        case REQUEST_COMMENTS:
            if (resultCode == RESULT_OK) {
                // The comment screen passes the list through ZhiyueBundle by id rather than in the
                // Intent; peek reads the entry by that id.
                long commentsId = data.getLongExtra("bundle_comment_list", 0);
                commentList = (List<ArticleComment>) ZhiyueBundle.getInstance().peek(commentsId);
                // An empty or missing list changes nothing, so the preview, footer count and
                // commented flag keep their old values.
                if (commentList != null && commentList.size() > 0) {
                    String articleId = data.getStringExtra("article_id");
                    // If the extra is absent, the count falls back to the article's stored comment
                    // count.
                    commentCount = data.getIntExtra("bundle_comment_count", curAtom.getArticle().getStat().getCommentCount());
                    commentView.setData(commentCount, commentList, true);
                    footer.setCommentCount(commentCount);

                    // The new list and count are also written into the article model, so later
                    // redraws and resetState see them; commented makes finish() report them back.
                    if (curAtom != null) {
                        curAtom.getArticle().setComment(commentList);
                        curAtom.getArticle().getStat().setCommentCount(commentCount);
                        commented = true;
                    }
                }
            }
            break;
        }

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause(), cancel all");
        // Players are released and comment audio state is reset before the superclass pause, so no
        // playback continues once the screen is paused.
        players.recycle();
        commentView.resetState();
        super.onPause();
    }

    @Override
    public void finish() {

        Log.d(TAG, "finish()");
        // Result precedence: a deletion wins, combined with a block when both happened. Without a
        // deletion, BLOCK_USER is set first and then replaced by COMMENTED when comments changed,
        // because the later setResult call overrides the earlier one.
        if (deleted) {
            if (blockUser) {
                setResult(BOTH_DELETED_BLOCKE_USER);
            } else {
                setResult(DELETED);
            }
        } else {
            if (blockUser) {
                setResult(BLOCK_USER);
            }
            if (commented) {
                Intent intent = new Intent();
                // The comment list goes back through ZhiyueBundle and only its id travels in the
                // Intent, matching how the list arrived in onActivityResult.
                long commentListId = ZhiyueBundle.getInstance().put(commentList);
                intent.putExtra("BUNDLE_COMMENT_LIST", commentListId);
                intent.putExtra("BUNDLE_COMMENT_COUNT", commentCount);
                intent.putExtra("ARTICLE_ID", getArticle().getId());
                setResult(COMMENTED, intent);

            }
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before super.init and init, because the helper view classes
        // resolve their widgets with findViewById in their field initializers.
        setContentView(R.layout.article_standard);
        super.initSlidingMenu();

        setTitleView(ArticleActivityFactory.getInputTitle(getIntent()));
        super.init(findViewById(R.id.article_root));

        // init reads curAtom, not its argument, and builds nothing when no atom is present.
        init(curAtom);

        try {
            // A failure to write the local CSS file is only printed; the screen still opens.
            zhiyueApplication.getZhiyueModel().genLocalCssFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        showRelatedArticles();
    }

    // Shows the related article lists under the article
    private void showRelatedArticles() {
        CardMetaAtom curAtom = this.curAtom;
        if (curAtom == null) {
            return;
        }
        final Article article = curAtom.getArticle();
        if (article == null) {
            return;
        }
        List<RelatedArticleList> list = article.getRelated();
        if (list == null || list.isEmpty()) {
            return;
        }
        ViewGroup relateds = (ViewGroup) this.findViewById(R.id.relateds);
        relateds.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getLayoutInflater();
        for (final RelatedArticleList l : list) {
            // Each related list gets its own inflated group with a heading; its items are appended
            // below that heading.
            ViewGroup relatedsView = (ViewGroup) inflater.inflate(R.layout.article_related, null);
            List<RelatedArticle> coll = l.getItems();
            if (coll == null || coll.isEmpty()) {
                relatedsView.setVisibility(View.GONE);
                return;
            }
            TextView head = (TextView) relatedsView.findViewById(R.id.related_list_head);
            head.setText(l.getTitle());
            relateds.addView(relatedsView);
            for (final RelatedArticle ra : coll) {
                View itemView = inflater.inflate(R.layout.article_related_item, null);
                TextView txt = (TextView) itemView.findViewById(R.id.comment_text);
                txt.setText(ra.getTitle());
                // Items with action 0 hide the picture hint text; other action values keep it.
                if (ra.getAction() == 0) {
                    View picTip = itemView.findViewById(R.id.pic_hint_text);
                    picTip.setVisibility(View.GONE);
                }
                relatedsView.addView(itemView);
                // one-pixel separator line
                ImageView img = new ImageView(getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                img.setLayoutParams(params);
                img.setImageResource(R.color.shape_border);
                relatedsView.addView(img);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap logs a view with the source item id, the target id and the
                        // recommend entry position, then jumps to the target using its action
                        // value.
                        StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildEntityJump(article.getItemId(), ra.getId(), ViewArticleCommiter.EntryJumpPosition.ARTICLE_RECOMMEND));
                        articleJumper.gotoArticleAction(ra.getId(), false, 1, ra.getAction());
                    }
                });
            }
        }
    }

    /**
     * Preselects the dialog button that matches the stored font size script, then builds the three
     * buttons.
     */
    private void initFontsizeDialog() {

        FontsizeDialog.initFontSize(this);
        String articleFontSizeScript = zhiyueApplication.getUserSettings().getArticleFontSize();
        Log.d(TAG, "articleFontSizeScript = " + articleFontSizeScript);

        int selectedIndex = FontsizeDialog.matchIndex(articleFontSizeScript);
        Log.d(TAG, "selectedIndex = " + selectedIndex);

        // Button mapping: positive is index 2 with LARGER, neutral is index 1 with NORMAL,
        // negative is index 0 with SMALLER. Each button resizes the web view, records a trace
        // event and stores the script for that index in the user settings.
        fontsizeDialog = new FontsizeDialog.Builder(this).setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fontSize = FontsizeDialog.getFontSize(2);
                articleView.setFontSize(WebSettings.TextSize.LARGER);
                ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "large");
                zhiyueApplication.getUserSettings().setArticleFontSize(fontSize);
            }
        }).setNeutralButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fontSize = FontsizeDialog.getFontSize(1);
                articleView.setFontSize(WebSettings.TextSize.NORMAL);
                ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "normal");
                zhiyueApplication.getUserSettings().setArticleFontSize(FontsizeDialog.getFontSize(1));
            }
        }).setNegativeButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fontSize = FontsizeDialog.getFontSize(0);
                articleView.setFontSize(WebSettings.TextSize.SMALLER);
                ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "small");
                zhiyueApplication.getUserSettings().setArticleFontSize(FontsizeDialog.getFontSize(0));
            }
        }).setMarginTop(50).setSelectedBtn(selectedIndex).create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Image views under the article root are recycled only after the superclass has finished
        // its own teardown.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.article_root));
    }

    protected class FooterView extends FooterViewBase {
        ImageButton more;

        /**
         * The footer stays visible if any of more, like, share or comment is needed; when setMore
         * returns false and all three flags are false, the whole footer is hidden.
         */
        FooterView() {
            super();

            setNeedLikeAndShare(needLike, needShare, needComment);
            boolean hasMore = setMore();
            hasMore |= needLike;
            hasMore |= needShare;
            hasMore |= needComment;

            if (!hasMore) {
                findViewById(R.id.footer).setVisibility(View.GONE);
            }
        }

        /**
         * Returns false, with the button hidden, when the launching Intent does not ask for a more
         * button; otherwise it shows the button and attaches the menu.
         */
        private boolean setMore() {
            more = (ImageButton) findViewById(R.id.footer_more);

            boolean needMore = ArticleActivityFactory.getInputNeedMore(getIntent());
            if (!needMore) {
                more.setVisibility(View.GONE);
                return false;

            } else {
                more.setVisibility(View.VISIBLE);
            }

            more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Article article = ArticleActivityBase.this.getArticle();
                    String articleId = article.getId();
                    String creater = article.getCreater();
                    String articleContent = article.getContent().getRawText();

                    // Clip id stays empty unless a clip with meta is present.
                    String clipId = "";
                    Clip clip = getClip();
                    if (clip != null && clip.getMeta() != null) {
                        clipId = clip.getMeta().getId();
                    }
                    new MoreDialog(ArticleActivityBase.this.getActivity(), zhiyueModel, article.getItemId(), clipId, null, articleId, creater, articleContent,
                            article.getContent().getImageInfos(), ArticleActivityBase.this.getArticleType(), new DestoryPostAsyncTask.Callback() {
                        @Override
                        public void handle(ActionMessage am) {
                            // Code 0 marks the article as deleted for finish(); any other code
                            // shows the server message instead.
                            if (am.getCode() == 0) {
                                deleted = true;
                                Notice.notice(getActivity(), "\u5220\u9664\u6210\u529f");
                            } else {
                                Notice.notice(getActivity(), am.getMessage());
                            }
                        }

                    }, new MoreDialog.BlockUserCallback() {
                        @Override
                        public void onBlockUser(String userId) {
                            blockUser = true;
                        }
                    }).show();

                }
            });

            return true;
        }
    }

    /**
     * Creation order matters: show() calls setData on every helper view, so all of them and the
     * footer must exist before it runs. The return value tells whether an atom was present.
     */
    protected boolean init(CardMetaAtom atom) {
        if (curAtom != null) {

            initFontsizeDialog();
            noteView = new NoteView(zhiyueApplication.showNoteUser());
            creatorView = new CreatorView();
            commentView = new CommentView();
            footer = new FooterView();
            articleMetaView = new ArticleMetaView();

            show(curAtom, null, false);

            // When the atom carries no body, the article is fetched and the loading state is shown
            // while the request runs.
            if (curAtom.getArticle().isContentEmpty()) {
                ArticleJumper articleJumper = new ArticleJumper(getActivity());
                GenericAsyncTask.Callback<Article> callback = new GenericAsyncTask.Callback<Article>() {
                    @Override
                    public void onBegin() {
                        articleView.setLoading(true);
                    }

                    @Override
                    public void handle(Exception e, Article result, int total) {

                        // Results arriving after the activity began finishing are dropped, so no
                        // view is updated on a closing screen.
                        if (getActivity().isFinishing())
                            return;

                        articleView.setLoading(false);
                        if (e != null) {
                            notice(e.getMessage());
                        } else if (result == null) {
                            notice(R.string.load_data_failed);
                        } else {
                            // The loaded article keeps the pin value of the article it replaces
                            // before becoming the current one.
                            if (curAtom.getArticle() != null) {
                                result.setPin(curAtom.getArticle().getPin());
                            }
                            curAtom.setArticle(result);
                            articleView.setData(result, result.getContent());
                        }
                    }
                };

                articleJumper.loadArticleContent(curAtom.getArticle().getItemId(), false, 0, callback);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected LikeView getLikeView() {
        // Needs the footer built in init; before that it is null.
        return footer.getLikeView();
    }

    /**
     * Stores the atom as current, then fills every helper view from it; reDrawList is forwarded to
     * the comment view.
     */
    protected void show(CardMetaAtom atom, Bitmap iconBitmap, boolean reDrawList) {

        curAtom = atom;

        if (atom != null) {
            Article article = atom.getArticle();
            noteView.setData(atom.getNote(), iconBitmap, article.getCreator());
            ArticleStat stat = article.getStat();
            creatorView.setData(article.getCreator());
            articleMetaView.setData(article);
            articleView.setData(article, article.getContent());
            // A missing stat shows zero comments rather than failing.
            commentView.setData(stat != null ? stat.getCommentCount() : 0, article.getComment(), reDrawList);
            initFooter();

        } else {
            // A null atom leaves the views untouched and only shows an error notice.
            notice(R.string.error_article_data);
        }

    }

}
